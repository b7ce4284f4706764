/*
 * Rewrites a C prefix or postfix unary expression over a tracked string pointer into calls to
 * stralloc helpers. The operators are peeled from the outside in into a prefix list and a postfix
 * list. The net ++/-- count on each side decides the text, and a dereference becomes
 * stralloc_get_dereferenced_char_at with the net prefix count as its offset. Side effects that
 * cannot stay inline are added as separate statements through STRUtil.addNewFunctionStatement on
 * the node's parent. A dereferenced binary operand is handed to STRUtil.simplifyBinaryExpression
 * along with one IncTuple per identifier, whose amounts become such statements.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class CUnaryExpressionReplacer extends NodeReplacer {
	@Override
	public String description() {
		return "Replace prefix and postfix incrementer operators";
	}

	@Override
	public String getReplacementNode(final IASTNode node, final ArrayList<String> identifiers,
			final CFunctionDefinition rootNode, final HashMap<String, Type> allIdentifierTypes,
			final HashMap<String, String> mallocLens) throws STRException {
		// Stays empty when the operators net to nothing, as in -p or ++--p, and the method then
		// returns null instead of text.
		String nodeText = "";
		// Operator texts are kept in the order met, outermost first, so for *++p the list holds
		// "*" and then "++".
		final ArrayList<String> prefixes = new ArrayList<String>();
		final ArrayList<String> postfixes = new ArrayList<String>();

		// Only the two unary node kinds are accepted; any other node, including a bare identifier,
		// is refused before any work is done.
		if (!(node instanceof CPrefixUnaryExpression) && !(node instanceof CPostfixUnaryExpression)) {
			throw (new STRException(
					"Error: CUnaryExpressionReplacer can only replace a CPrefixUnaryExpression "
							+ "or a CPostfixUnaryExpression.")
					);
		} else {
			IASTNode temp = node;
			// Peels unary operators from the outside in until an identifier is reached. A binary
			// subexpression under a dereference either returns early or leaves the loop through the
			// labelled break; any other binary subexpression is refused below.
			loop: while (!(temp instanceof CIdentifierExpression)) {
				if (temp instanceof CPrefixUnaryExpression) {
					prefixes.add(((CPrefixUnaryExpression) temp).getOperator().getText());
					temp = ((CPrefixUnaryExpression) temp).getSubexpression();
				} else if (temp instanceof CPostfixUnaryExpression) {
					postfixes.add(((CPostfixUnaryExpression) temp).getOperator().getText());
					temp = ((CPostfixUnaryExpression) temp).getSubexpression();
				} else if (temp instanceof CBinaryExpression && prefixes.contains("*")) {
					String expression;
					Set<String> identifiersRemoved = new HashSet<String>();
					HashMap<String, IncTuple> incAmounts = new HashMap<String, IncTuple>();

					// Every identifier starts with amount zero and putBefore false, so an
					// identifier whose amount is never changed produces no statement below.
					for (String identifier : identifiers) {
						incAmounts.put(identifier, new IncTuple(0, false));
					}

					expression = STRUtil.simplifyBinaryExpression((CBinaryExpression) temp, identifiers, true,
							identifiersRemoved, incAmounts);

					try {
						// Only nonzero amounts add a statement: an amount of 2 on q gives
						// stralloc_increment_by(q,2), and -2 gives stralloc_decrement_by(q,2) with
						// the sign dropped.
						for (String name : incAmounts.keySet()) {
							if (incAmounts.get(name).getAmount() > 0) {
								STRUtil.addNewFunctionStatement(node.getParent(),
										"stralloc_increment_by(" + name + "," + incAmounts.get(name).getAmount() + ")",
										incAmounts.get(name).getPutBefore());
							} else if (incAmounts.get(name).getAmount() < 0) {
								STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_decrement_by(" + name + ","
										+ (-incAmounts.get(name).getAmount()) + ")", incAmounts.get(name).getPutBefore());
							}
						}
						// The method returns once every map entry is handled. The identifier used is
						// the stralloc the simplifier removed from the expression.
						return "stralloc_get_dereferenced_char_at(" + identifiersRemoved.toArray()[0] + "," + expression
								+ ")";
					} catch (Exception e) {
						e.printStackTrace();
						break loop;
					}
				} else {
					// Any other operand shape is refused, such as a binary expression with no
					// dereference above it, or a function call.
					throw new STRException("Unary expression " + node.toString() + "cannot be replaced.");
				}
			}

			final String curIdentifier = ((CIdentifierExpression) temp).getIdentifier().getText();
			int preAmountToIncrement = 0;
			int postAmountToIncrement = 0;

			// The innermost identifier must be one of the tracked string identifiers, or no
			// replacement is attempted.
			if (!identifiers.contains(curIdentifier)) {
				throw (new STRException("Invalid identifier selected."));
			}

			// Only ++ and -- count, and "*" or any other operator text adds nothing, so *++p nets
			// a prefix of 1 and --p nets -1.
			for (final String prefix : prefixes) {
				if (prefix.equals("++")) {
					preAmountToIncrement++;
				} else if (prefix.equals("--")) {
					preAmountToIncrement--;
				}
			}

			for (final String postfix : postfixes) {
				if (postfix.equals("++")) {
					postAmountToIncrement++;
				} else if (postfix.equals("--")) {
					postAmountToIncrement--;
				}
			}

			// The dereference uses the net prefix amount as an index offset. A postfix amount on
			// the pointer, as in *p++ where the dereference is outermost, becomes a statement after
			// the parent.
			if (prefixes.contains("*")) {
				// postfix increments of the pointer happen after
				try {
					// This runs only when the outermost operator is a prefix, as in *p++, where it
					// adds stralloc_increment_by(p,1) and the expression reads the character at
					// offset 0.
					if (node instanceof CPrefixUnaryExpression && postAmountToIncrement > 0) {
						STRUtil.addNewFunctionStatement(node.getParent(),
								"stralloc_increment_by(" + curIdentifier + "," + postAmountToIncrement + ")", false);
					} else if (node instanceof CPrefixUnaryExpression && postAmountToIncrement < 0) {
						STRUtil.addNewFunctionStatement(node.getParent(),
								"stralloc_decrement_by(" + curIdentifier + "," + (-postAmountToIncrement) + ")", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// dereferenced increments happen all before hand
				nodeText += "stralloc_get_dereferenced_char_at(" + curIdentifier + "," + preAmountToIncrement + ")";
			} else if (preAmountToIncrement == 0) {
				// No prefix change, but a postfix change may still fill nodeText below.
				nodeText += "";
			} else if (preAmountToIncrement > 0) {
				nodeText += "stralloc_increment_by(" + curIdentifier + "," + preAmountToIncrement + ")";
			} else if (preAmountToIncrement < 0) {
				nodeText += "stralloc_decrement_by(" + curIdentifier + "," + (-preAmountToIncrement) + ")";
			}

			// Inside a while or if condition, the postfix call is appended to any prefix text so
			// that it stays in the condition. Elsewhere it replaces nodeText, so p++ on its own
			// becomes stralloc_increment_by(p,1).
			if (postAmountToIncrement != 0 && !prefixes.contains("*")) {
				try {
					if ((node.getParent() instanceof CWhileStatement) || (node.getParent() instanceof CIfStatement)) {
						if (postAmountToIncrement > 0) {
							nodeText += "stralloc_increment_by(" + curIdentifier + "," + postAmountToIncrement + ")";
						} else if (postAmountToIncrement < 0) {
							nodeText += "stralloc_decrement_by(" + curIdentifier + "," + (-postAmountToIncrement) + ")";
						}
					} else {
						if (postAmountToIncrement > 0) {
							nodeText = "stralloc_increment_by(" + curIdentifier + "," + postAmountToIncrement + ")";
						} else if (postAmountToIncrement < 0) {
							nodeText = "stralloc_decrement_by(" + curIdentifier + "," + (-postAmountToIncrement) + ")";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (nodeText.equals("")) {
			return null;
		} else {
			return nodeText;
		}

	}
}
