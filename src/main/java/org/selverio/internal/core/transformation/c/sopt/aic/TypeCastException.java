package org.selverio.internal.core.transformation.c.sopt.aic;

import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * This class represents a type casting error in an expression.
 * 
 */
public class TypeCastException extends Exception {
	
	
	/**
	 * The message is built from both arguments' string forms, so either may be null and the
	 * message will then read "null".
	 */
	public TypeCastException(Token offendingToken, ICExpression offendingExpression) {
		super("Type casting error in: " + offendingExpression + '\n' +
				"For Token: " + offendingToken);
	}

	
	
}
