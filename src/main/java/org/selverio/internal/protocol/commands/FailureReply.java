/*
 * Signals a failure reply, built from a message or a stack trace.
 */
package org.selverio.internal.protocol.commands;

public class FailureReply extends ErrorFailureReply {

	public FailureReply(String message) {
		super(message);
	}
	
	
	public FailureReply(Throwable e) {
		super(toString(e));
	}


	
}
