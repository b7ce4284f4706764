/*
 * Records the length expression of a malloc-style assignment into mallocLens under the assigned
 * identifier, and produces no replacement text. It expects an assignment whose left side is a
 * plain identifier and whose right side is a cast over a function call. Other node kinds and
 * non-identifier left sides throw STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class MallocDeclarationNodeReplacer extends NodeReplacer {

	@Override
	public String description() {
		return "replace calls to malloc or alloca";
	}
	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers, final CFunctionDefinition rootNode,
			final HashMap<String, Type> allIdentifierTypes, final HashMap<String, String> mallocLens)
					throws STRException {
		String newLen = "";
		String identifier = "";
		if (node instanceof CAssignmentExpression) {
			final CAssignmentExpression nodeAsExpression = (CAssignmentExpression) node;
			if (nodeAsExpression.getUnaryExpression() instanceof CIdentifierExpression) {
				identifier = ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText();
				// The right side is read as a cast wrapping a call, as in (char *) malloc(n + 1),
				// and a length is recorded only when the call's first argument is a binary
				// expression.
				if (((CFunctionCallExpression) ((CCastExpression) nodeAsExpression.getAssignmentExpression())
						.getCastExpression()).getArgumentExpressionList().get(0) instanceof CBinaryExpression) {
					// Token texts are joined with no separators, so n + 1 records "n+1" and
					// replaces any earlier entry for the same identifier.
					for (final Token token : ((CFunctionCallExpression)
							((CCastExpression) nodeAsExpression.getAssignmentExpression())
							.getCastExpression()).getArgumentExpressionList().get(0).findAllTokens()) {
						if (token.getText() == "sizeof(char)") {
							newLen += "1";
						} else {
							newLen += token.getText();
						}
					}
					mallocLens.put(identifier, newLen);
				}
				// Null is returned whether or not a length was recorded, and a constant size such
				// as malloc(10) records nothing.
				return null;
			} else {
				throw (new STRException("Lhs of malloc assignment must be an identifier"));
			}
		} else {
			throw (new STRException("Error replacing malloc or alloca function."));
		}
	}
}
