/*
 * Checked exception that carries the message the replacers report when a call cannot be rewritten.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

public class STRException extends Exception {

	private static final long serialVersionUID = 1L;
	public STRException() {}

	public STRException(String message) {
		super(message);
	
	}
}
