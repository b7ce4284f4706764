package org.selverio.internal.core.transformation.c.eval;

/**
 * Evaluator exceptions.
 *
 */
public class CEvaluatorException extends Exception {

	/**
	 * Construct a {@code CEvaluatorException} object with the given string as an error message.
	 *
	 * @param msg an error message
	 */
	public CEvaluatorException(final String msg) {
		// Used for failures that carry just a message.
		super(msg);
	}

	/**
	 * Construct a {@code CEvaluatorException} object with a given error message
	 * and a cause.
	 *
	 * @param msg an error message
	 * @param cause the cause
	 */
	public CEvaluatorException(final String msg, final Throwable cause) {
		// Keeps the underlying exception as the cause so its stack trace is not lost.
		super(msg, cause);
	}
}
