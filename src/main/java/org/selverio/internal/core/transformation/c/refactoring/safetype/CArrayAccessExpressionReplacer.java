/*
 * Rewrites an assignment as source text. When the target is an array element, the assignment
 * becomes a stralloc_dereference_replace_by(array, subscript, value, flag) call. A value read from
 * an array named in identifiers is first copied into a newly declared char variable, and the flag
 * is then 1; otherwise the raw value text is passed with flag 0. Any other target keeps the form
 * "target op value". Non-assignments and failed declarations raise STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class CArrayAccessExpressionReplacer extends NodeReplacer {
	/**
	 * The array name is appended to this prefix, so reading from src declares ssss_char_src.
	 */
	private final String NEW_VAR_PREFIX = "ssss_char_";

	public CArrayAccessExpressionReplacer() {
	}

	@Override
	public String description() {
		return "dst[i] = src[i] -> " + "stralloc_dereference_replace_by(dst,i," + "stralloc_get_dereferenced_char_at(src,i))";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		if (!(node instanceof CAssignmentExpression)) {
			throw new STRException("Invalid type selected");
		}
		CAssignmentExpression nodeAsExpression = (CAssignmentExpression) node;
		String newNodeText = "";
		// This is "=" or a compound form such as "+=". The compound form decides whether the
		// element's current value is read first.
		String operator = nodeAsExpression.getAssignmentOperator().getOperator().getText();

		if (nodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression) {
			if (((CArrayAccessExpression) nodeAsExpression.getUnaryExpression()).getArray() instanceof CIdentifierExpression) {
				newNodeText += "stralloc_dereference_replace_by("
						+ ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getUnaryExpression())
								.getArray()).getIdentifier().getText()
						+ "," + ((CArrayAccessExpression) nodeAsExpression.getUnaryExpression()).getSubscript().toString()
						+ ",";
				// A compound operator such as += reads the element first, so dst[i] += c passes
				// stralloc_get_dereferenced_char_at(dst,i) + (c); the parenthesis is closed below.
				if (!operator.equals("=")) {
					newNodeText += "stralloc_get_dereferenced_char_at("
							+ ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getUnaryExpression())
									.getArray()).getIdentifier().getText()
							+ "," + ((CArrayAccessExpression) nodeAsExpression.getUnaryExpression()).getSubscript().toString()
							+ ") " + operator.substring(0, operator.length() - 1) + " (";
				}
			} else if (nodeAsExpression.getUnaryExpression() instanceof CElementAccessExpression) {
				// TODO: Implement
			}
		} else {
			// A plain target keeps the form target op; the ",0)" or ",1)" added below is removed
			// again before returning.
			newNodeText += nodeAsExpression.getUnaryExpression().toString() + " "
					+ nodeAsExpression.getAssignmentOperator().getOperator().getText() + " ";
		}

		// Allocate a new variable
		if (nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression) {
			// Newlines and spaces are stripped so the array's printed text can match a plain name
			// in identifiers.
			String id = ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray().toString()
					.replaceAll("\n", "").replaceAll(" ", "");
			// For dst[i] = src[j] with src listed, "char ssss_char_src =
			// stralloc_get_dereferenced_char_at(src,j)" is declared, and the text becomes
			// "stralloc_dereference_replace_by(dst,i,ssss_char_src,1)".
			if (identifiers.contains(id)) {
				String newFunctionLine = "char " + NEW_VAR_PREFIX
						+ ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression())
								.getArray()).getIdentifier().getText()
						+ " = stralloc_get_dereferenced_char_at("
						+ ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression())
								.getArray()).getIdentifier().getText()
						+ ","
						+ ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getSubscript().toString()
						+ ")";
				try {
					// Any failure while adding the declaration is printed and rethrown as
					// STRException, so the caller sees a single exception type.
					STRUtil.addNewDeclaration(node.getParent(), newFunctionLine, true);
				} catch (Exception e) {
					e.printStackTrace();
					throw new STRException("Error parsing function statement.");
				}
				newNodeText += NEW_VAR_PREFIX
						+ ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression())
								.getArray()).getIdentifier().getText()
						+ ",1)";
			} else {
				newNodeText += nodeAsExpression.getAssignmentExpression().toString() + ",0)";
			}

		} else {
			newNodeText += nodeAsExpression.getAssignmentExpression().toString() + ",0)";
		}
		if (!(nodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression)) {
			// Each path above ends in a three-character ",0)" or ",1)", so cutting three
			// characters restores plain form: x = y builds "x = y,0)" and returns "x = y".
			return newNodeText.substring(0, newNodeText.length() - 3);
		}
		// Closes the parenthesis a compound operator opened around the value, before the flag.
		if (!operator.equals("=") && newNodeText.startsWith("stralloc_dereference_replace_by(")) {
			// dst[i] += c builds
			// "stralloc_dereference_replace_by(dst,i,stralloc_get_dereferenced_char_at(dst,i) +
			// (c,0)", and the ")" is spliced in to give "... + (c),0)".
			return newNodeText.substring(0, newNodeText.length() - 3) + ")" + newNodeText.substring(newNodeText.length() - 3);
		}
		return newNodeText;
	}

}
