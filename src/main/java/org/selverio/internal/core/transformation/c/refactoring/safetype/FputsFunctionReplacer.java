/*
 * Rewrites an fputs call so that a tracked string identifier given as the first argument is passed
 * as its ->s buffer. Any other call name or node kind throws STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class FputsFunctionReplacer extends NodeReplacer {

	@Override
	public String description() {
		// No description text is provided, so callers receive null.
		return null;
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (node instanceof CFunctionCallExpression) {
			if (((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText()
					.equals("fputs")) {
				String toReturn = "";

				// Only a plain identifier as the first argument is rebuilt; any other first
				// argument returns the call's own text unchanged.
				if (((CFunctionCallExpression) node)
						.getArgumentExpressionList().get(0) instanceof CIdentifierExpression) {
					String id = ((CIdentifierExpression)
							((CFunctionCallExpression) node).getArgumentExpressionList().get(0)).getIdentifier().getText();

					// A tracked name passes its ->s buffer, so fputs(s, out) becomes
					// fputs(s->s,out), while an untracked name is rebuilt as it was.
					if (identifiers.contains(id)) {
						id += "->s";
					}
					// Only the first two arguments are read, matching the string and stream
					// parameters of fputs.
					toReturn = "fputs(" + id + "," + ((CFunctionCallExpression) node).getArgumentExpressionList().get(1)
							+ ")";
				} else {
					toReturn = node.toString();
				}

				return toReturn;
			} else {
				// not allowed to replace this function
				throw (new STRException("FputsReplacer can only replace function fputs."));
			}
		} else {
			throw (new STRException("FputsReplacer can only replace function fputs."));
		}
	}

}
