/*
 * Rewrites a function call into stralloc_memset with every argument copied as written and a
 * trailing argument of 0 appended; identifiers and the other inputs are not consulted.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class MemsetNodeReplacer extends NodeReplacer {

	@Override
	public String description() {
		return "memset -> stralloc_memset";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		int curPos = 0;
		// Any function call is accepted, because the callee's name is not checked.
		if (node instanceof CFunctionCallExpression) {
			String newText = "stralloc_memset(";

			for (final ICExpression curNode : ((CFunctionCallExpression) node).getArgumentExpressionList()) {
				newText += curNode.toString();
				// A comma follows every argument except the last, counted by curPos, so
				// memset(buf, 0, 10) gives stralloc_memset(buf,0,10,0).
				if (((CFunctionCallExpression) node).getArgumentExpressionList().size() - 1 != curPos) {
					newText += ",";
				}
				curPos++;
			}
			newText += ",0)";
			return newText;
		} else {
			throw (new STRException("Invalid type selected."));
		}
	}

}
