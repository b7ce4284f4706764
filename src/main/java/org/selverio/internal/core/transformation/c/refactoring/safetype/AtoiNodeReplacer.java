/*
 * Produces replacement source text for an atoi or atof call, keeping the function name and only
 * the first argument. An identifier argument whose name is in identifiers gets "->s" appended. Any
 * other argument is copied as its printed text. Other node types and other functions raise
 * STRException, and the remaining parameters are not read.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class AtoiNodeReplacer extends NodeReplacer {

	public AtoiNodeReplacer() {
	}

	@Override
	public String description() {
		return "Replace atoi function.";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (!(node instanceof CFunctionCallExpression)) {
			throw new STRException("AtoiNodeReplacer can only replace atoi function.");
		}

		String toReturn = null;
		if (((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText()
				.equals("atoi")
				|| ((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText()
						.equals("atof")) {
			toReturn = ((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText()
					+ "(";

			// Only the first argument is used. With "str" in identifiers, atoi(str) gives
			// "atoi(str->s)", while atoi(argv[1]) gives "atoi(" plus the argument's printed text
			// plus ")".
			IASTNode paramNode = (IASTNode) ((CFunctionCallExpression) node).getArgumentExpressionList().get(0);
			if (paramNode instanceof CIdentifierExpression) {
				toReturn += ((CIdentifierExpression) paramNode).getIdentifier().getText();
				if (identifiers.contains(((CIdentifierExpression) paramNode).getIdentifier().getText())) {
					toReturn += "->s";
				}
			} else {
				toReturn += paramNode.toString();
			}
			toReturn += ")";
		} else {
			throw new STRException("AtoiNodeReplacer can only replace atoi function.");
		}
		return toReturn;
	}
}
