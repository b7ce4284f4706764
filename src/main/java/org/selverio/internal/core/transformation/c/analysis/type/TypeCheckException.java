package org.selverio.internal.core.transformation.c.analysis.type;

import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/**
 * Exceptions that occur during type checking.
 */
public class TypeCheckException extends Exception {

	/**
	 * constructor of TypeCheckException; sets the error message.
	 * @param offendingExpression the source of the typecheck error.
	 * @param expectedType the type the expression was expected to have.
	 * @param actualType the actual type of the expression.
	 */
	public TypeCheckException(final ICExpression offendingExpression, final Type expectedType, final Type actualType) {
		// Builds a three-line message; null types appear as "null".
		super("Type checking error: " + offendingExpression + "\n"
				+ "Expected type: " + expectedType + "\n"
				+ "Actual type:   " + actualType);
	}

}
