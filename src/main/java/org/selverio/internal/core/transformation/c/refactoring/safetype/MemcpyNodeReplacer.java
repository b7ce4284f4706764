/*
 * Rewrites a three-argument memcpy into stralloc_copybuf, building the text argument by argument.
 * The destination must be a plain identifier and is emitted bare. The source and length each
 * become a tracked identifier's ->s buffer, literal text, a simplified binary expression, or their
 * own text. Wrong function names, argument counts or destination shapes throw STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class MemcpyNodeReplacer extends NodeReplacer {
	@Override
	public String description() {
		return "replace memcpy function";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (node instanceof CFunctionCallExpression) {
			final CFunctionCallExpression nodeAsFunction = (CFunctionCallExpression) node;
			if (!((CIdentifierExpression) nodeAsFunction.getFunction()).getIdentifier().getText().equals("memcpy")) {
				throw (new STRException("Error: memcpy replacer must replace function memcpy"));
			}
			// Exactly three arguments are required, so the three get calls below stay in range.
			if (nodeAsFunction.getArgumentExpressionList().size() != 3) {
				throw (new STRException("Error: memcpy function must have exactly 3 arguments."));
			}

			String newText = "stralloc_copybuf(";
			final IASTNode arg0 = nodeAsFunction.getArgumentExpressionList().get(0);
			final IASTNode arg1 = nodeAsFunction.getArgumentExpressionList().get(1);
			final IASTNode arg2 = nodeAsFunction.getArgumentExpressionList().get(2);
			// The destination is emitted without ->s even when it is tracked.
			if (arg0 instanceof CIdentifierExpression) {
				newText += ((CIdentifierExpression) arg0).getIdentifier().getText();
			} else {
				throw (new STRException("Error: first argument of memcpy must be an identifier"));
			}
			newText += ",";
			// A tracked source passes its ->s buffer, so memcpy(d, s, n) with s tracked becomes
			// stralloc_copybuf(d,s->s,n).
			if (arg1 instanceof CIdentifierExpression) {
				newText += ((CIdentifierExpression) arg1).getIdentifier().getText();
				if (identifiers.contains(((CIdentifierExpression) arg1).getIdentifier().getText())) {
					newText += "->s";
				}
			} else if (arg1 instanceof CStringLiteralExpression) {
				// Source literals go through STRUtil.literalText, while a literal length below
				// uses the text of its first literal token.
				newText += STRUtil.literalText((CStringLiteralExpression) arg1);
			} else if (arg1 instanceof CBinaryExpression) {
				// The simplifier gets false and null for the removed-identifier set and the
				// increment map, unlike the dereference path in CUnaryExpressionReplacer.
				newText += STRUtil.simplifyBinaryExpression((CBinaryExpression) arg1, identifiers, false,
						null, null);
			} else {
				newText += arg1.toString();
			}
			newText += ",";

			// The length argument is handled the same way as the source, so a tracked identifier
			// here also gains ->s.
			if (arg2 instanceof CIdentifierExpression) {
				newText += ((CIdentifierExpression) arg2).getIdentifier().getText();
				if (identifiers.contains(((CIdentifierExpression) arg2).getIdentifier().getText())) {
					newText += "->s";
				}
			} else if (arg2 instanceof CStringLiteralExpression) {
				newText += ((CStringLiteralExpression) arg2).getLiterals().get(0).getText();
			} else if (arg2 instanceof CBinaryExpression) {
				newText += STRUtil.simplifyBinaryExpression((CBinaryExpression) arg2, identifiers, false,
						null, null);
			} else {
				newText += arg2.toString();
			}
			newText += ")";
			return newText;
		} else {
			throw (new STRException("Error replacing function memcpy."));
		}
	}

}
