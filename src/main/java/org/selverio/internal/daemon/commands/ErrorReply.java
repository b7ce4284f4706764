/*
 * Exception whose message is either given text or a throwable's printed stack trace.
 */
package org.selverio.internal.daemon.commands;

@SuppressWarnings("serial")
public class ErrorReply extends ErrorFailureReply {
    public ErrorReply(String message) {
        super(message);
    }

    public ErrorReply(Throwable e) {
        super(toString(e));
    }
}
