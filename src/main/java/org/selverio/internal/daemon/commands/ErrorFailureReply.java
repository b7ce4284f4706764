/*
 * Checked exception base for command failures that carry a reply message; toString renders a
 * throwable's stack trace into that message text.
 */
package org.selverio.internal.daemon.commands;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@SuppressWarnings("serial")
public abstract class ErrorFailureReply extends Exception {
    public ErrorFailureReply(String message) {
        super(message);
    }

    protected static String toString(Throwable e) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
        e.printStackTrace(new PrintStream(bs));
        return bs.toString();
    }
}
