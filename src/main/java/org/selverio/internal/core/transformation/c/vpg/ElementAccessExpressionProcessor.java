/*
 * Maps a C expression to one token. Identifiers and member accesses give their identifier. Array
 * accesses and prefix or postfix unary expressions recurse into their operand through
 * ElementAccess. Casts give the first primitive type specifier's token. Calls give the callee's
 * name only when the callee is a plain identifier. Every other expression kind gives null.
 */
package org.selverio.internal.core.transformation.c.vpg;

import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeName;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Error as the thrown type means processing declares no checked exception.
 */
public class ElementAccessExpressionProcessor implements ICExpressionProcessor<Token, Error> {

	@Override
	public Token process(CArrayAccessExpression node) throws Error {
		// resolve through the array operand
		ICExpression expr = node.getArray();
		// Recurses until it reaches a case that gives a token or null. For example, arr[3]
		// resolves through arr to the token arr.
		return ElementAccess.getStructNode(expr);
	}

	@Override
	public Token process(CAssignmentExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CBinaryExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CCastExpression node) throws Error {
		// Cast expression
        if(node.getTypeName() != null) {
        	// For a cast such as (int) x, the result is the token of the first primitive type
        	// specifier found in the type name, here int, and not x. A type name with no primitive
        	// specifier gives null.
        	CTypeName typeName = node.getTypeName();
			CPrimitiveTypeSpecifier typeSpecifier = typeName.findFirst(CPrimitiveTypeSpecifier.class);
        	if(typeSpecifier != null) {
                return typeSpecifier.getType();
            }
        } 
        return null;
	}

	@Override
	public Token process(CCommaExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CCompoundLiteralExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CConstantExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CDefinedExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CElementAccessExpression node) throws Error {
        // Stops at the access expression's own identifier token and does not recurse into its
        // operand.
        return node.getIdentifier();
	}

	@Override
	public Token process(CFunctionCallExpression node) throws Error {
		ICExpression functionExpression = node.getFunction();
        // Only a plain identifier callee yields a name. For (*fp)(y) the callee is not an
        // identifier, so the result is null.
        if(functionExpression instanceof CIdentifierExpression) {
            Token functionName = ((CIdentifierExpression)functionExpression).getIdentifier();
            return functionName;
        } 
        return null;
	}

	@Override
	public Token process(CIdentifierExpression node) throws Error {
        return node.getIdentifier();
	}

	/**
	 * Operators such as p++ are looked through, so the result is p's token.
	 */
	@Override
	public Token process(CPostfixUnaryExpression node) throws Error {
		// postfix expression
		return ElementAccess.getStructNode(node.getSubexpression());

	}

	/**
	 * Works like the postfix case; for example, ++p gives p's token.
	 */
	@Override
	public Token process(CPrefixUnaryExpression node) throws Error {
		// prefix expression
		return ElementAccess.getStructNode(node.getSubexpression());

	}

	@Override
	public Token process(CSizeofExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CTernaryExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CCompoundStatementExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

	@Override
	public Token process(CStringLiteralExpression node) throws Error {
		// NOT POSSIBLE
		return null;
	}

}
