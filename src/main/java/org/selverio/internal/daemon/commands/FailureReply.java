/*
 * Exception carrying either a given message or a throwable's full printed stack trace as its
 * message.
 */
package org.selverio.internal.daemon.commands;

@SuppressWarnings("serial")
public class FailureReply extends ErrorFailureReply {
    public FailureReply(String message) {
        super(message);
    }

    public FailureReply(Throwable e) {
        super(toString(e));
    }
}
