package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * The Class RemoveParenthesesRefactoring removes redundant parentheses from the expression selected 
 * by the developer.
 */

public class RemoveParenthesesRefactoring extends CRefactoring {
	
	/** The selected expression. */
	private ICExpression expSelection;
	
	/** a filter of edges to ignore from name binding preservation. */
	IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<Token>();
	
	/** a flag for determining whether the parentheses have been removed. */
	private boolean parenthesesRemoved = false;
	
	/** The macro environment instance. */
	private MacroEnvironment macroEnv;
	
	@Override
	public String getName() {
		return "Remove Parentheses";
	}

	@Override
	public String getShortName() {
		return "rmparens";
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		expSelection = findSelected(ICExpression.class, astOfFileInEditor);
		if (expSelection == null) {
			fail("Please select a valid expression.");
		}

	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		preservation.collectInitialNameBindings(astOfFileInEditor);
		//retrieve macro Environment for parsing
		macroEnv = (MacroEnvironment) expSelection.findFirstToken().getAttribute("MACRO_ENVIRONMENT");
		//ignore edges where the semantics of refactoring is non-trivial: arithmetic + macro + #undef etc
		edgesToFilter.determineFilteringEdges(expSelection);
		int counter = 0;
		//characters of the expression without comments, used to count left parentheses
		char[] leftParenthesesCount = replaceComments(expSelection.toString()).trim().toCharArray();

		// Counts a leading "(" plus every "(" next to another "("; for "((a))" this gives 2, so up
		// to two outer pairs are removed.
		for (int i = 0; i < leftParenthesesCount.length; i++) {
			//if the first character is a left parenthesis
			if (i == 0) {
				if (leftParenthesesCount[i] == '(') {
					counter++;
				} 	
			} else {
				//if the character in the middle is a left parenthesis
				//and the character preceding or following is a parenthesis also
				//then increase counter
				if (leftParenthesesCount[i] == '(' && (leftParenthesesCount[i-1] == '('||leftParenthesesCount[i+1] == '(')) {
					counter++;
				} 
			}
		}
		//string builder for expression text
		StringBuilder expressionText = new StringBuilder(expSelection.toString());

		//once for each counted left parenthesis
		for (int count = 0; count < counter; count++) {
			//if the parentheses may be removed from this expression
			int firstIndex = expressionText.indexOf("(");
			int lastindex = expressionText.lastIndexOf(")");
			//and the first left parenthesis is closed by the last right parenthesis
			if (removeParentheses() && closingParenthesis(expressionText, firstIndex) == lastindex) {
				//delete right parenthesis
				expressionText.deleteCharAt(lastindex);
				//delete left parenthesis
				expressionText.deleteCharAt(firstIndex);
				parenthesesRemoved = true;
			}
		}
		//if parentheses have been removed
		if (parenthesesRemoved) { 
			try {
				//reparse the refactored expression and replace it
				ICExpression newNode = new CParser().parseExpression(CPPASTUtil.createLexer(expressionText.toString(), macroEnv));
				expSelection.replaceWith(newNode);
				//for the refactored expression, omit edges that have changed
				edgesToFilter.determineFilteringEdges(newNode);
			}
			catch (Exception e) {
				throw new PreconditionFailure("The expression cannot be parsed.");
			}
		}

		preservation.checkNameBindingPreservation(status, edgesToFilter);
	}

	/**
	 * Determines whether the parentheses may be removed from the expression selection.
	 *
	 * @return true, if the parentheses may be removed
	 */
	private boolean removeParentheses() {

		if (expSelection != null) {
			// Calls and assignments are always left alone.
			if (expSelection instanceof CFunctionCallExpression)
				return false;
			else if (expSelection instanceof CAssignmentExpression) {
				return false;
			}
			//skip expressions inside a sizeof or containing a cast
			else if (expSelection.findNearestAncestor(CSizeofExpression.class) != null) {
				return false;
			}
			else if (expSelection.findFirst(CCastExpression.class)!= null) {		
				return false;	
			}
			else if (expSelection instanceof CBinaryExpression && (((CBinaryExpression) expSelection).getLhs() instanceof CBinaryExpression || ((CBinaryExpression) expSelection).getRhs() instanceof CBinaryExpression))	{		
				return false;	
			}
			//if prefix unary expression has a binary expression inside of it
			//example: *(a + b)
			else if (expSelection instanceof CPrefixUnaryExpression && ((CPrefixUnaryExpression) expSelection).getSubexpression() instanceof CBinaryExpression) {
				return false;
			}
			
			//if a dereference is inside an increment, a decrement, an array access or an element access, skip
			//example: (*p)++
			
			CPostfixUnaryExpression postfix = expSelection.findNearestAncestor(CPostfixUnaryExpression.class);
			CPrefixUnaryExpression prefix = expSelection.findNearestAncestor(CPrefixUnaryExpression.class);
			CArrayAccessExpression array = expSelection.findNearestAncestor(CArrayAccessExpression.class);
			CElementAccessExpression elementAccess = expSelection.findNearestAncestor(CElementAccessExpression.class);
			Token prefixOperator = null;
			Token postfixOperator = null;
			if (prefix != null)
				prefixOperator = prefix.getOperator();
			if (postfix != null)
				postfixOperator = postfix.getOperator();			
			if (((prefixOperator != null) && (prefixOperator.getText().contains("+") || prefixOperator.getText().contains("-") )) || ((postfixOperator!= null) && (postfixOperator.getText().contains("+") || postfixOperator.getText().contains("-"))) || array != null || elementAccess != null) {
				if (expSelection instanceof CPrefixUnaryExpression) {
					Token operator = ((CPrefixUnaryExpression)expSelection).getOperator();
					if (operator.getText().equals("*"))
						return false;
				}
			}
		}
		// A null selection is treated as removable as well.
		return true;
	}

	/**
	 * Finds the right parenthesis that closes the left parenthesis at the given index.
	 *
	 * @param text the expression text
	 * @param open the index of the left parenthesis
	 * @return the index of the closing parenthesis, or -1 if there is none
	 */
	private int closingParenthesis(CharSequence text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			if (text.charAt(i) == '(')
				depth++;
			else if (text.charAt(i) == ')' && --depth == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Replace comments.
	 *
	 * @param withComments the expression with comments
	 * @return the string without comments
	 */
	private String replaceComments(String withComments) {
		// The pattern removes block comments, line comments and the rest of any line from "#" on.
		return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
	}

	/**
	 * Sets the edge filter.
	 *
	 * @param edges the new edge filter
	 */
	public void setEdgeFilter(IgnoredSubtreeEdgeFilter<Token> edges) {
		this.edgesToFilter = edges;
	}

}
