/*
 * Rewrites a memcmp call according to which of its two buffer arguments are tracked string
 * identifiers. When both are tracked it uses stralloc_memcmp, when one is tracked it uses plain
 * memcmp with that side's ->s buffer, and when neither is tracked it returns the call unchanged.
 * Only a plain identifier argument can count as tracked. Other calls or node kinds throw
 * STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class MemcmpNodeReplacer extends NodeReplacer {

	@Override
	public String description() {
		return "Replace calls to function memcmp.";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (node instanceof CFunctionCallExpression) {
			// The callee must be a plain identifier named memcmp.
			if (((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText()
					.equals("memcmp")) {
				String toReturn = "";
				String firstId = "";
				String secondId = "";
				// The byte count is copied as written, and reading it requires at least three
				// arguments.
				final String numBytes = ((CFunctionCallExpression) node)
						.getArgumentExpressionList().get(2).toString();
				// Set only for a plain identifier in identifiers, so an expression such as a + 1
				// stays untracked even if a is tracked.
				boolean isStralloc1 = false;
				boolean isStralloc2 = false;

				// Each argument is considered on its own; only a plain identifier can be tracked.
				if (((CFunctionCallExpression) node).getArgumentExpressionList().get(0)
						instanceof CIdentifierExpression
						&& identifiers
							.contains(((CIdentifierExpression) ((CFunctionCallExpression) node)
									.getArgumentExpressionList().get(0)).getIdentifier().getText())) {
					isStralloc1 = true;
					firstId = ((CIdentifierExpression) ((CFunctionCallExpression) node).getArgumentExpressionList()
							.get(0)).getIdentifier().getText();
				}
				if (((CFunctionCallExpression) node).getArgumentExpressionList().get(1)
						instanceof CIdentifierExpression
						&& identifiers
							.contains(((CIdentifierExpression) ((CFunctionCallExpression) node)
									.getArgumentExpressionList().get(1)).getIdentifier().getText())) {
					isStralloc2 = true;
					secondId = ((CIdentifierExpression) ((CFunctionCallExpression) node).getArgumentExpressionList()
							.get(1)).getIdentifier().getText();
				}

				// When both sides are tracked, the stralloc variant takes the two variables
				// themselves rather than their buffers.
				if (isStralloc1 && isStralloc2) {
					toReturn = "stralloc_memcmp(" + firstId + "," + secondId + "," + numBytes + ")";
				} else if (isStralloc1) {
					// With only the first side tracked, memcmp(a, buf, 4) becomes
					// memcmp(a->s,buf,4).
					toReturn = "memcmp(" + firstId + "->s," + ((CFunctionCallExpression) node)
							.getArgumentExpressionList().get(1).toString() + "," + numBytes + ")";
				} else if (isStralloc2) {
					toReturn = "memcmp(" + ((CFunctionCallExpression) node)
							.getArgumentExpressionList().get(0).toString() + "," + secondId + "->s," + numBytes + ")";
				} else {
					toReturn = node.toString();
				}

				return toReturn;
			} else {
				// not allowed to replace this function
				throw (new STRException("MemcmpNodeReplacer can only replace function memcmp."));
			}
		} else {
			throw (new STRException("MemcmpNodeReplacer can only replace function memcmp."));
		}
	}

}
