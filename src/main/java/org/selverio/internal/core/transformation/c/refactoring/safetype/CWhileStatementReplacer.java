/*
 * Rewrites the condition expression of a C while, if or do statement into a string of stralloc_*
 * helper calls, so that pointer moves and dereferences become calls. The single method checks the
 * node's shape: an assignment, a prefix or postfix unary expression, a binary expression, a
 * function call or a bare identifier. For most shapes it works out a core expression plus
 * increments and decrements that must run before or after it, then joins them as pre && core &&
 * post. Binary expressions and function calls are handed to STRUtil. Any shape that yields no core
 * gets the constant 1 in its place.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/*
 * This class is used to replace the conditions of while, if and do statements
 * containing identifiers declared as stralloc pointers
 */
public class CWhileStatementReplacer extends NodeReplacer {

	/**
	 * Fixed label for this replacer; it mentions only while statements, although the method below
	 * also accepts if and do conditions.
	 */
	@Override
	public String description () {
		return "Replace while statement containing stralloc pointer(s).";
	}

	/**
	 * Builds the replacement text for node, which must be the condition child of a while, if or do
	 * statement. The list of identifiers is read only in the binary, function call and identifier
	 * cases; the assignment and unary cases emit calls for whatever identifier they find. The
	 * result is always pre + core + post, where each pre call ends in " && " and each post call
	 * starts with it, so the joined pieces form one C expression.
	 */
	@Override
	public String getReplacementNode (IASTNode node, ArrayList<String> identifiers, CFunctionDefinition rootNode,
	                                  HashMap<String, Type> allIdentifierTypes,
	                                  HashMap<String, String> mallocLens) throws STRException {

		/* Create a string to hold our replacement */
		String toReturn = "";
		// Calls that must run before the core, each ending in " && ". C evaluates && left to right
		// and stops at the first zero, so these run first, and a zero result from any of them ends
		// the condition without evaluating the core.
		String toReturnPre = "";
		// Calls placed after the core, each starting with " && ". Because of short-circuit
		// evaluation they run only when the core and every earlier part are nonzero.
		String toReturnPost = "";

		// Only conditions of these three statement kinds are accepted; any other parent makes the
		// method throw before any text is built.
		if (!((node.getParent()) instanceof CWhileStatement) 
				&& !((node.getParent()) instanceof CIfStatement) 
				&& !((node.getParent()) instanceof CDoStatement)) {
			throw new STRException(
					"Error: CConditionalStatementReplacer cannot replace the selection.");
		}

		/* If this is an assignment expression while (Y = *X++) */
		if (node instanceof CAssignmentExpression) {

			// Names taken from the innermost operand of each side; they stay empty when that
			// operand is not an identifier.
			String lhsId = "", rhsId = "";
			// Net prefix counts per side: ++ adds 1 and -- subtracts 1, so ++x gives 1 and --x
			// gives -1.
			int lhsPreInc = 0, rhsPreInc = 0;
			// Net postfix counts per side, filled the same way from either the outer or the inner
			// operator.
			int lhsPostInc = 0, rhsPostInc = 0;
			// Set when a * is seen at either level of a side. The operator is recognised by its
			// text alone, just like ++ and --.
			boolean lhsIsDeref = false, rhsIsDeref = false;

			/* Check the left hand side for prefix operators */
			if (((CAssignmentExpression) node).getUnaryExpression()
					instanceof CPrefixUnaryExpression) {
				// A side is read at no more than two levels: the outer operator here, then either
				// one inner operator or the identifier. For example, ++*p gives lhsPreInc 1,
				// lhsIsDeref true and lhsId p.
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression()).getOperator().getText().equals("++")) {
					lhsPreInc++;
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression()).getOperator().getText().equals("--")) {
					lhsPreInc--;
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression()).getOperator().getText().equals("*")) {
					lhsIsDeref = true;
				}
				// One-level case with the identifier directly under the outer operator, such as *p
				// or ++p.
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression())
						.getSubexpression() instanceof CIdentifierExpression) {
					lhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getIdentifier().getText();
				}
				// One inner prefix operator. Its own operand is cast to an identifier without a
				// check, so it must be a plain name.
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
					lhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("++")) {
						lhsPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("--")) {
						lhsPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("*")) {
						lhsIsDeref = true;
					}
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node)
						.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
					// One inner postfix operator, as in *p++ read as * applied to p++. The inner
					// ++ adds to lhsPostInc rather than lhsPreInc, so the increment is placed
					// after the core.
					lhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("++")) {
						lhsPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("--")) {
						lhsPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node)
							.getUnaryExpression()).getSubexpression()).getOperator()
									.getText().equals("*")) {
						lhsIsDeref = true;
					}
				}
			}

			/* Check the left hand side for postfix operators */
			if (((CAssignmentExpression) node).getUnaryExpression() instanceof CPostfixUnaryExpression) {
				// The same two-level reading for a left side whose outer node is postfix. An outer
				// postfix ++ counts toward lhsPostInc.
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getOperator().getText().equals("++")) {
					lhsPostInc++;
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getOperator().getText().equals("--")) {
					lhsPostInc--;
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getOperator().getText().equals("*")) {
					lhsIsDeref = true;
				}
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression() instanceof CIdentifierExpression) {
					lhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getIdentifier().getText();
				}
				// Prefix operator nested under the outer postfix one. Its ++ or -- counts as a pre
				// increment even though the outer node is postfix.
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
					lhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						lhsPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						lhsPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						lhsIsDeref = true;
					}
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
					lhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						lhsPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						lhsPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						lhsIsDeref = true;
					}
				}
			}

			/* Check the right hand side for prefix operators */
			if (((CAssignmentExpression) node).getAssignmentExpression() instanceof CPrefixUnaryExpression) {
				// The right side is read by the same rules into the rhs variables. For *q++ this
				// gives rhsIsDeref true, rhsPostInc 1 and rhsId q.
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("++")) {
					rhsPreInc++;
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("--")) {
					rhsPreInc--;
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("*")) {
					rhsIsDeref = true;
				}
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression) {
					rhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
				}
				if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
					rhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						rhsPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						rhsPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						rhsIsDeref = true;
					}
				} else if (((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
					rhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						rhsPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						rhsPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						rhsIsDeref = true;
					}
				}
			}
			/* Check the right hand side for postfix operators */
			if (((CAssignmentExpression) node).getAssignmentExpression() instanceof CPostfixUnaryExpression) {
				// Outer postfix operator on the right side, as in q++ with no dereference, which
				// gives rhsPostInc 1 and rhsId q.
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("++")) {
					rhsPostInc++;
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("--")) {
					rhsPostInc--;
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getOperator().getText().equals("*")) {
					rhsIsDeref = true;
				}
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression) {
					rhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
				}
				// Prefix operator inside the right side's outer postfix node. As on the left, its
				// operand must be a plain identifier for the cast to hold.
				if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
					rhsId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						rhsPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						rhsPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						rhsIsDeref = true;
					}
				} else if (((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
					rhsId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("++")) {
						rhsPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("--")) {
						rhsPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getSubexpression()).getOperator().getText().equals("*")) {
						rhsIsDeref = true;
					}
				}
			}

			// Pre calls are emitted for the left side first, then the right side, and post calls
			// follow the same order. Each count is passed with its sign, so --p yields
			// stralloc_decrement_by(p,-1) before the core.
			try {
				if (lhsPreInc > 0) {
					toReturnPre += "stralloc_increment_by(" + lhsId + "," + lhsPreInc + ") && ";
				} else if (lhsPreInc < 0) {
					toReturnPre += "stralloc_decrement_by(" + lhsId + "," + lhsPreInc + ") && ";
				}

				if (rhsPreInc > 0) {
					toReturnPre += "stralloc_increment_by(" + rhsId + "," + rhsPreInc + ") && ";
				} else if (rhsPreInc < 0) {
					toReturnPre += "stralloc_decrement_by(" + rhsId + "," + rhsPreInc + ") && ";
				}

				// Post calls go after the core, so for *p++ = *q++ the tail is " &&
				// stralloc_increment_by(p,1) && stralloc_increment_by(q,1)".
				if (lhsPostInc > 0) {
					toReturnPost += " && stralloc_increment_by(" + lhsId + "," + lhsPostInc + ")";
				} else if (lhsPostInc < 0) {
					toReturnPost += " && stralloc_decrement_by(" + lhsId + "," + lhsPostInc + ")";
				}

				if (rhsPostInc > 0) {
					toReturnPost += " && stralloc_increment_by(" + rhsId + "," + rhsPostInc + ")";
				} else if (rhsPostInc < 0) {
					toReturnPost += " && stralloc_decrement_by(" + rhsId + "," + rhsPostInc + ")";
				}

			} catch (Exception e) {
				// An exception here is printed and not rethrown, and the method goes on with
				// whatever text was appended before it.
				e.printStackTrace();
			}

			/* If both the right and left hand sides are dereferenced */
			if (lhsIsDeref && rhsIsDeref) {
				toReturn = "stralloc_dereference_replace_by(" + lhsId + ",0,"
			                + "stralloc_get_dereferenced_char_at(" + rhsId + "," + "0)"
			                + ",0)";
			}
			/* If only the left is dereferenced */
			else if (lhsIsDeref) {
				// A dereferenced side assigned to or from a pointer side is rejected with
				// STRException, so no text is produced for such conditions.
				throw new STRException("Invalid assignment expression. Refactoring cannot be completed.");
			}
			/* If only the right is dereferenced */
			else if(rhsIsDeref) {
				throw new STRException("Invalid assignment expression. Refactoring cannot be completed.");
			}
			/* If neither are dereferenced */
			else {
				// A plain pointer assignment such as p = q, or p = q++, becomes
				// stralloc_reassign_pointer(p,q,0), with any increment calls still placed around
				// it.
				toReturn = "stralloc_reassign_pointer(" + lhsId + "," + rhsId + "," + "0)";
			}
		}
		else if (node instanceof CPrefixUnaryExpression || node instanceof CPostfixUnaryExpression) {

			// The node itself is a unary expression. It is read at the same one or two levels as
			// an assignment side, into a single set of variables.
			String varId = "";
			int varPreInc = 0, varPostInc = 0;
			boolean varIsDeref = false;

			// Prefix outer node. For example, *++s gives varIsDeref true, varPreInc 1 and varId s.
			if (node instanceof CPrefixUnaryExpression) {
				if (((CPrefixUnaryExpression) node).getSubexpression() instanceof CIdentifierExpression) {
					varId = ((CIdentifierExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getIdentifier().getText();
				}
				if (((CPrefixUnaryExpression) node).getOperator().getText().equals("++")) {
					varPreInc++;
				} else if (((CPrefixUnaryExpression) node).getOperator().getText().equals("--")) {
					varPreInc--;
				} else if (((CPrefixUnaryExpression) node).getOperator().getText().equals("*")) {
					varIsDeref = true;
				}
				if (((CPrefixUnaryExpression) node).getSubexpression() instanceof CPrefixUnaryExpression) {
					varId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("++")) {
						varPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("--")) {
						varPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("*")) {
						varIsDeref = true;
					}
				} else if (((CPrefixUnaryExpression) node).getSubexpression() instanceof CPostfixUnaryExpression) {
					varId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("++")) {
						varPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("--")) {
						varPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPrefixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("*")) {
						varIsDeref = true;
					}
				}

			} else if (node instanceof CPostfixUnaryExpression) {
				// Postfix outer node. For example, s++ alone gives varPostInc 1 and no
				// dereference.
				if (((CPostfixUnaryExpression) node).getSubexpression() 
						instanceof CIdentifierExpression) {
					varId = ((CIdentifierExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getIdentifier().getText();
				}
				if (((CPostfixUnaryExpression) node).getOperator().getText().equals("++")) {
					varPostInc++;
				} else if (((CPostfixUnaryExpression) node).getOperator().getText().equals("--")) {
					varPostInc--;
				} else if (((CPostfixUnaryExpression) node).getOperator().getText().equals("*")) {
					varIsDeref = true;
				}
				if (((CPostfixUnaryExpression) node).getSubexpression() instanceof CPrefixUnaryExpression) {
					varId = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("++")) {
						varPreInc++;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("--")) {
						varPreInc--;
					} else if (((CPrefixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("*")) {
						varIsDeref = true;
					}
				} else if (((CPostfixUnaryExpression) node).getSubexpression() instanceof CPostfixUnaryExpression) {
					varId = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("++")) {
						varPostInc++;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("--")) {
						varPostInc--;
					} else if (((CPostfixUnaryExpression) ((CPostfixUnaryExpression) node).getSubexpression()).getOperator()
							.getText().equals("*")) {
						varIsDeref = true;
					}
				}
			}

			// Only one identifier is involved here, so pre and post each hold at most one call.
			try {
				if (varPreInc > 0) {
					toReturnPre += "stralloc_increment_by(" + varId + "," + varPreInc + ") && ";
				} else if (varPreInc < 0) {
					toReturnPre = "stralloc_decrement_by(" + varId + "," + varPreInc + ") && ";
				}

				if (varPostInc > 0) {
					toReturnPost += " && stralloc_increment_by(" + varId + "," + varPostInc + ")";
				} else if (varPostInc < 0) {
					toReturnPost += " && stralloc_decrement_by(" + varId + "," + varPostInc + ")";
				}

				// Only a dereference produces a core. For *s++ the full result is
				// stralloc_get_dereferenced_char_at(s,0) && stralloc_increment_by(s,1). Without a
				// *, the core stays empty and is replaced by 1 further down.
				if (varIsDeref) {
					toReturn = "stralloc_get_dereferenced_char_at(" + varId + "," + "0" + ")";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (node instanceof CBinaryExpression) {
			
			Set<String> ids = new HashSet<String>();
			// Every listed identifier starts with amount 0 and placement after the core, so a name
			// whose entry stays at 0 produces no call.
			HashMap<String, IncTuple> amountsToInc = new HashMap<String, IncTuple>();
			for (String str : identifiers) {
				amountsToInc.put(str, new IncTuple(0,false));
			}
			
			/* Collects the increments of each identifier while simplifying the expression */
			toReturn += STRUtil.simplifyBinaryExpression((CBinaryExpression) node, identifiers, true, ids, amountsToInc);
			try {
				// HashMap iteration order is unspecified, so when several identifiers move, the
				// order of their calls within pre or post is not fixed. Each identifier yields at
				// most one call, placed before or after the core by getPutBefore; an amount of 2
				// with putBefore false gives " && stralloc_increment_by(p,2)".
				for (String str : amountsToInc.keySet()) {
					if (amountsToInc.get(str).getAmount() > 0) {
						if(amountsToInc.get(str).getPutBefore())
							toReturnPre += "stralloc_increment_by(" + str + "," + amountsToInc.get(str).getAmount() + ") && ";
						else
							toReturnPost += " && stralloc_increment_by(" + str + "," + amountsToInc.get(str).getAmount() + ")";
					} else if (amountsToInc.get(str).getAmount() < 0) {
						if(amountsToInc.get(str).getPutBefore())
							toReturnPre += "stralloc_decrement_by(" + str + "," + amountsToInc.get(str).getAmount() + ") && ";
						else
							toReturnPost += " && stralloc_decrement_by(" + str + "," + amountsToInc.get(str).getAmount() + ")";
					}
				}
			} catch (Exception e) {
				// As in the other cases, a failure while building the calls is printed, and the
				// core from STRUtil is still returned.
				e.printStackTrace();
			}
		}
		
		else if (node instanceof CFunctionCallExpression) {
			// A function call condition is rewritten entirely by STRUtil.replaceFunction; no pre
			// or post calls are added in this case.
			toReturn = STRUtil.replaceFunction((CFunctionCallExpression) node, identifiers);
		} 
		
		else if (node instanceof CIdentifierExpression) {
			// A bare identifier is kept as written and, when it is in the list, is read through
			// ->s. With identifiers [buf], the condition buf becomes buf->s.
			String curId = ((CIdentifierExpression) node).getIdentifier().getText();
			toReturn = curId;
			if(identifiers.contains(curId))
				toReturn += "->s";
		}
		
		// Any shape with no core, including unmatched node types and unary nodes without *, gets
		// the constant 1. So s++ alone becomes 1 && stralloc_increment_by(s,1).
		if (toReturn.equals("")) {
			toReturn = "1";
		}
		
		// Joins the three parts in evaluation order. The separators already sit inside the pre and
		// post strings, so nothing more is added here.
		return toReturnPre + toReturn + toReturnPost;
	}
}
