/*
 * Declarations valid as block items or external declarations, accepting tokens at either end.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICDeclaration extends IASTNode, ICBlockItem, ICExternalDeclaration {

	public void prependToken(Token t);
	
	public void appendToken(Token t);

}
