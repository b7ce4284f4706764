/*
 * Rewrites calls to fread, fwrite, fopen, stat, rename and fclose so that a plain identifier
 * argument found in identifiers passes its ->s buffer. fread is renamed stralloc_fread and its
 * arguments are copied as written; any other function name or non-call node throws STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class FileFunctionReplacer extends NodeReplacer {

	@Override
	public String description() {
		return "Replaces C library functions used for file I/O.";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (node instanceof CFunctionCallExpression) {
			// The callee must be a plain identifier, and its text picks the branch.
			final String functionName = ((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction())
					.getIdentifier().getText();
			if (functionName.equals("fread") || functionName.equals("fwrite") || functionName.equals("fopen")
					|| functionName.equals("stat") || functionName.equals("rename") || functionName.equals("fclose")) {
				// Names other than fread keep their own name, so only the arguments can change.
				String toReturn = functionName + "(";
				if (functionName.equals("fread")) {
					toReturn = "stralloc_fread(";
				}
				// For fread no argument gains ->s, so fread(buf,1,n,f) becomes stralloc_fread with
				// buf passed as written.
				for (final ICExpression curNode : ((CFunctionCallExpression) node).getArgumentExpressionList()) {
					// A plain identifier argument in identifiers is emitted as its ->s buffer; any
					// other argument is copied as written.
					if (curNode instanceof CIdentifierExpression && !functionName.equals("fread")
							&& identifiers.contains(((CIdentifierExpression) curNode).getIdentifier().getText())) {
						toReturn += ((CIdentifierExpression) curNode).getIdentifier().getText() + "->s";
					} else {
						toReturn += curNode.toString();
					}
					toReturn += ",";
				}
				// Every argument leaves a trailing comma, which is swapped for the closing
				// parenthesis: fwrite(buf,1,n,f) with buf tracked builds "fwrite(buf->s,1,n,f,"
				// and returns "fwrite(buf->s,1,n,f)".
				if (toReturn.charAt(toReturn.length() - 1) == ',') {
					toReturn = toReturn.substring(0, toReturn.length() - 1) + ")";
				}
				return toReturn;
			} else {
				// not allowed to replace this function
				throw (new STRException("FileFunctionReplacer cannot replace function " + functionName + "."));
			}
		} else {
			throw (new STRException("FileFunctionReplacer can only replace function nodes."));
		}
	}

}
