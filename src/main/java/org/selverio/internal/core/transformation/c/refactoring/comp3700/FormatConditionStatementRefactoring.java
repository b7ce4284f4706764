package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.eval.CEvaluator;
import org.selverio.internal.core.transformation.c.eval.CEvaluatorException;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Reorders C comparison expressions whose right side is a constant
 * (or NULL, true, false), so that the constant is on the left side
 * of the comparison operator; the operator is mirrored accordingly.
 * A comparison of two constants of the same kind is replaced by
 * true or false, the value of the comparison with its operator.
 * 
 * Example 1 :
 * Input :  if (x == 0) { ... }
 * Result:  if (0 == x) { ... }
 * <br/>
 * Example 2: 
 * Input :   if (x > 0) { ... }
 * Result:  if (0 < x) { ... }
 * <br/>
 * Example 3:
 * Input : if (4 == 4) { ... }
 * Result: if (true) { ... }
 * 
 */
public class FormatConditionStatementRefactoring extends CRefactoring {
	/**
	 * Filled by doCheckInitialConditions and rebuilt on each check, then consumed by doTransform.
	 */
	private List<CBinaryExpression> swapLeftAndRight;
	private List<CBinaryExpression> convertToBoolean;
	/**
	 * Maps each handled operator to the one that gives the same result once the operands are
	 * swapped, e.g. x < 5 becomes 5 > x. Operators absent here, such as !=, are skipped by the
	 * check.
	 */
	private static Map<Terminal, Terminal> OPERATOR_REPLACEMENTS_TERM = new HashMap<Terminal, Terminal>();
	static {
		OPERATOR_REPLACEMENTS_TERM.put(Terminal.LITERAL_STRING_EQUALS_EQUALS, Terminal.LITERAL_STRING_EQUALS_EQUALS);
		OPERATOR_REPLACEMENTS_TERM.put(Terminal.LITERAL_STRING_LESSTHAN, Terminal.LITERAL_STRING_GREATERTHAN);
		OPERATOR_REPLACEMENTS_TERM.put(Terminal.LITERAL_STRING_LESSTHAN_EQUALS, 
					 					Terminal.LITERAL_STRING_GREATERTHAN_EQUALS);
		OPERATOR_REPLACEMENTS_TERM.put(Terminal.LITERAL_STRING_GREATERTHAN, Terminal.LITERAL_STRING_LESSTHAN);
		OPERATOR_REPLACEMENTS_TERM.put(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS,
										Terminal.LITERAL_STRING_LESSTHAN_EQUALS);
	}

	/**
	 * Text form of the terminal map. The two maps must list the same operators, since doTransform
	 * updates the terminal and the text separately.
	 */
	private static Map<String, String> OPERATOR_REPLACEMENTS_TEXT = new HashMap<String, String>();
	static {
		OPERATOR_REPLACEMENTS_TEXT.put("==", "==");
		OPERATOR_REPLACEMENTS_TEXT.put("<", ">");
		OPERATOR_REPLACEMENTS_TEXT.put("<=", ">=");
		OPERATOR_REPLACEMENTS_TEXT.put(">", "<");
		OPERATOR_REPLACEMENTS_TEXT.put(">=", "<=");
	}
	
	
	@Override
	public String getName() {
		return "Format Condition Statement Refactoring";
	}
	
	@Override
	public String getShortName() {
		return "fmtconditionstatement";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		// Any selected node is accepted; every binary expression beneath it is scanned, nested
		// ones included.
		IASTNode node = findSelected(IASTNode.class, astOfFileInEditor);
		if (node == null) {
			fail("Please make a valid selection of C source code");
		}
		swapLeftAndRight = new ArrayList<CBinaryExpression>();
		convertToBoolean = new ArrayList<CBinaryExpression>();
		for (final IASTNode expr : node.findAll(CBinaryExpression.class)) {
			CBinaryExpression bin = (CBinaryExpression) expr;
			Token oper = bin.getOperator();
			if (!OPERATOR_REPLACEMENTS_TERM.containsKey(oper.getTerminal())) {
				continue;
			}
			ICExpression rhs = bin.getRhs();
			ICExpression lhs = bin.getLhs();
			if (rhs instanceof CConstantExpression) {
				if (lhs instanceof CConstantExpression) {
					CConstantExpression clhs = (CConstantExpression) lhs;
					CConstantExpression crhs = (CConstantExpression) rhs;
					// Two constants of the same token kind become a boolean. Constants whose kinds
					// differ fall through and are swapped instead.
					if (clhs.getConstant().getTerminal().equals(crhs.getConstant().getTerminal())) {
						convertToBoolean.add(bin);
						continue;
					}
				}
				swapLeftAndRight.add(bin);
			} else if (rhs instanceof CIdentifierExpression) {
				CIdentifierExpression ident = (CIdentifierExpression) rhs;
				String text = ident.getIdentifier().getText();
				// Only these three spellings count; other identifiers on the right side are left
				// as they are.
				if (text.equals("NULL") || text.equals("true") || text.equals("false")) {
					swapLeftAndRight.add(bin);
				
				}
			}
		}
		if (swapLeftAndRight.size() == 0 && convertToBoolean.size() == 0) {
			fail("No transformable expressions selected.  Transformable selections are binary expressions where the"
				 + " right side is a constant.");
		}
		

	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		for (CBinaryExpression expr : swapLeftAndRight) {
			ICExpression lhs = expr.getLhs();
			ICExpression rhs = expr.getRhs();
			
			// Operands are swapped first and the operator mirrored after, so x > 0 becomes 0 < x
			// while == maps to itself.
			expr.setLhs(rhs);
			expr.setRhs(lhs);
			Terminal newOp = OPERATOR_REPLACEMENTS_TERM.get(expr.getOperator().getTerminal());
			expr.getOperator().setTerminal(newOp);
			// The text is looked up by the old operator text, so the printed operator matches the
			// new terminal.
			expr.getOperator().setText(OPERATOR_REPLACEMENTS_TEXT.get(expr.getOperator().getText()));
		}
		for (CBinaryExpression expr : convertToBoolean) {
			CConstantExpression lhs = (CConstantExpression) expr.getLhs();
			CConstantExpression rhs = (CConstantExpression) expr.getRhs();
			CIdentifierExpression replacement = new CIdentifierExpression();
			// The constants are read as the evaluator reads C constants; being of one kind, their
			// values (BigInteger, Double or Character) compare with each other.
			int order;
			try {
				@SuppressWarnings("unchecked")
				Comparable<Object> value = (Comparable<Object>) CEvaluator.evaluate(lhs, null);
				order = value.compareTo(CEvaluator.evaluate(rhs, null));
			} catch (CEvaluatorException e) {
				throw new PreconditionFailure(e.getMessage());
			}
			// The operator holds when it has "=" for equal values, "<" for a smaller left side or
			// ">" for a larger one: 2 < 3 gives true, 4 < 4 false, 4 == 4 true.
			String operator = expr.getOperator().getText();
			boolean holds = order == 0 ? operator.contains("=") : operator.contains(order < 0 ? "<" : ">");
			replacement.setIdentifier(new Token(Terminal.IDENTIFIER, String.valueOf(holds)));
			IASTNode parent = expr.getParent();
			// The new identifier takes the whole comparison's place in its parent.
			parent.replaceChild(expr, replacement);
		}
		
	}

}
