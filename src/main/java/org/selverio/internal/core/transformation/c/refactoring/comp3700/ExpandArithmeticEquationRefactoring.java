/*
 * Rewrites a selected compound arithmetic assignment as a plain assignment whose right side is a
 * binary expression. doCheckInitialConditions accepts only an expression statement using +=, -=,
 * *=, /= or %= on a target without side effects. It stores the statement, its expression, the
 * operator node and the operator's terminal in fields. doTransform reads those fields and builds a
 * new assignment from the cloned target, the matching binary operator and the original right
 * operand. It then replaces the old assignment expression in place, so the statement's semicolon
 * is kept.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentOperator;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * This refactoring expands arithmetic operators into regular operators
 * (Example: a += b changes to a = a + b).
 */
public class ExpandArithmeticEquationRefactoring extends CRefactoring {

	private CExpressionStatement exprStmt;
	private ICExpression exprInStmt;
	/**
	 * Terminal of the compound operator; doTransform picks the binary operator token from it.
	 */
	private InternalCParser.Terminal opTerminal;
	private CAssignmentOperator operator;

	@Override
	public String getName() {
		return "Expand Arithmetic Operator";
	}

	@Override
	public String getShortName() {
		return "expandarithop";
	}
	
	@Override
	public Quality getQuality() { return Quality.IN_TESTING; }

	
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
	throws PreconditionFailure {
		exprStmt = findSelected(CExpressionStatement.class,astOfFileInEditor);
		
		if (exprStmt == null){
			fail("The selection does not contain an expression statement.");
		}
		
		exprInStmt = exprStmt.getExpression();

		if (!(exprInStmt instanceof CAssignmentExpression)) {
			fail("The selected expression statement does not have an assignment expression.");
		}
		operator = ((CAssignmentExpression) exprInStmt).getAssignmentOperator();
		opTerminal = operator.getOperator().getTerminal();
		
		// Any other assignment operator, such as =, <<= or &=, is rejected, because doTransform
		// builds a binary counterpart only for these five.
		if (opTerminal != InternalCParser.Terminal.LITERAL_STRING_PLUS_EQUALS 
				&& opTerminal != InternalCParser.Terminal.LITERAL_STRING_HYPHEN_EQUALS 
				&& opTerminal != InternalCParser.Terminal.LITERAL_STRING_ASTERISK_EQUALS
				&& opTerminal != InternalCParser.Terminal.LITERAL_STRING_SLASH_EQUALS 
				&& opTerminal != InternalCParser.Terminal.LITERAL_STRING_PERCENT_EQUALS) {
			fail("The selected expression does not contain an arithmetic assignment.");
		}

		// The target is written twice in the expanded form, so a side effect in it (a call, an
		// assignment, ++ or --) would run twice.
		if (hasSideEffect(((CAssignmentExpression) exprInStmt).getUnaryExpression())) {
			fail("The target of the assignment has a side effect, which would run twice.");
		}

	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
	throws PreconditionFailure {

	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
	throws PreconditionFailure {
		CAssignmentExpression cae = (CAssignmentExpression) exprInStmt;
		CAssignmentExpression newExpression = new CAssignmentExpression();
		CBinaryExpression newAssignmentExpression = new CBinaryExpression();
		

		// The left operand is a copy of the whole target, so "a += b" becomes "a = a + b" and
		// "p[i] += b" becomes "p[i] = p[i] + b".
		ICExpression newAssignmentExpressionLeft = (ICExpression) cae.getUnaryExpression().clone();
		// The clone's outer whitespace is cleared so the target's leading whitespace, such as
		// indentation, is not repeated after the new "=". The spacing then comes only from the
		// single spaces around the new tokens, giving "a = a + b".
		newAssignmentExpressionLeft.findFirstToken().setWhiteBefore("");
		newAssignmentExpressionLeft.findLastToken().setWhiteAfter("");

		CAssignmentOperator newOperator = new CAssignmentOperator();
		newOperator.setOperator(new Token(InternalCParser.Terminal.LITERAL_STRING_EQUALS," ","="," "));
		
		ICExpression newICExpressionRight = cae.getAssignmentExpression();

		// Any operand other than a single identifier or constant is wrapped in parentheses,
		// written as the whitespace before its first token and after its last, so precedence is
		// kept. "a *= b + c" becomes "a = a * (b + c)" rather than "a = a * b + c", while "a -= 1"
		// becomes "a = a - 1".
		boolean needsParenthesis = 
				!(newICExpressionRight instanceof CIdentifierExpression ||
				  newICExpressionRight instanceof CConstantExpression);
		
		if (needsParenthesis) {
			newICExpressionRight.findFirstToken().setWhiteBefore("(");
			newICExpressionRight.findLastToken().setWhiteAfter(")");
		} else {
			newICExpressionRight.findFirstToken().setWhiteBefore("");
			newICExpressionRight.findLastToken().setWhiteAfter("");
		}
		
		Token newToken = null;
		// The check admits only these five operators, so exactly one branch sets newToken.
		if (opTerminal == InternalCParser.Terminal.LITERAL_STRING_PLUS_EQUALS) {
			newToken = new Token(InternalCParser.Terminal.LITERAL_STRING_PLUS," ","+"," ");
		}
		
		else if (opTerminal == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_EQUALS) {
			newToken = new Token(InternalCParser.Terminal.LITERAL_STRING_HYPHEN," ","-"," ");
		}
		
		else if (opTerminal == InternalCParser.Terminal.LITERAL_STRING_SLASH_EQUALS) {
			newToken = new Token(InternalCParser.Terminal.LITERAL_STRING_SLASH," ","/"," ");
		}
		
		else if (opTerminal == InternalCParser.Terminal.LITERAL_STRING_ASTERISK_EQUALS) {
			newToken = new Token(InternalCParser.Terminal.LITERAL_STRING_ASTERISK," ","*"," ");
		}
		
		else if (opTerminal == InternalCParser.Terminal.LITERAL_STRING_PERCENT_EQUALS) {
			newToken = new Token(InternalCParser.Terminal.LITERAL_STRING_PERCENT," ","%"," ");
		}
		
		newAssignmentExpression.setLhs(newAssignmentExpressionLeft);
		newAssignmentExpression.setOperator(newToken);
		newAssignmentExpression.setRhs(newICExpressionRight);
		
		// The original target node goes to the left of "=", while the binary expression's left
		// operand uses the clone made above, so the two occurrences are separate nodes.
		newExpression.setUnaryExpression(cae.getUnaryExpression());
		newExpression.setAssignmentOperator(newOperator);
		newExpression.setAssignmentExpression(newAssignmentExpression);
		
		// Only the assignment expression is replaced, so the enclosing statement and its ";" stay
		// as they were.
		cae.replaceWith(newExpression);
		
	}

}
