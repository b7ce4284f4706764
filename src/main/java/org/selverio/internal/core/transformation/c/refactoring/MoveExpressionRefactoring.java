package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Moves Specified Expression 
 * 
 */
public class MoveExpressionRefactoring extends CRefactoring {
	private ICExpression expressionToMove;
	private int hasNewItems=0;
	private int index;
	private CExpressionStatement stateToMove;
	private String expression;
	private String targetName;
	private ICBlockItem blockItem;
	private IASTListNode<ICBlockItem> items;
	private IASTListNode<ICBlockItem> newItems=null;
	private IgnoredSubtreeEdgeFilter<Token> edgeFilter = 
			new IgnoredSubtreeEdgeFilter<>();

	@Override
	public String getName() {
		return "Move Expression Assignment";
	}

	@Override
	public String getShortName() {
		return "MoveExpression";
	}
	
	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	}


	@Override
	protected void doCheckInitialConditions(IErrorLog status,
			IProgressReporter pm) throws PreconditionFailure {
		//Obtain the expression the user selected 
		expressionToMove = findSelected(ICExpression.class, astOfFileInEditor);
		// When both are found for a caret, the statement branch below runs second and overrides
		// expression and blockItem. With the preprocessor on, a selected part of a statement also
		// finds the statement around it, so for a selection the expression is kept.
		stateToMove = findSelected(CExpressionStatement.class, astOfFileInEditor);
        
		if (expressionToMove == null && stateToMove == null) {
            fail("Please select a valid expression or statement.");
        }
		
		if(expressionToMove!=null){
			expression = expressionToMove.toString();
			blockItem = expressionToMove.findNearestAncestor(ICBlockItem.class);
		}
		if(stateToMove!=null && (expressionToMove == null || editorSelectionLength == 0)){
			expression=stateToMove.findFirst(ICExpression.class).toString();
			blockItem = stateToMove;
		}
		
		CCompoundStatement compoundStmt = blockItem
				.findNearestAncestor(CCompoundStatement.class);
		
		if(compoundStmt == null)
			fail("It is not possible to extract global variables");
		else 
			items = compoundStmt.getBlockItemList();
		
		//Adding Reflexive assignment to a do while statement needs those lines.
		if( blockItem instanceof CDoStatement && 
				((CDoStatement) blockItem).getStatement() instanceof CCompoundStatement ){
			// 1 marks a do body and 2 a while body; doTransform moves the assignment for 1 but
			// only copies it for 2.
			hasNewItems = 1;
			newItems = ((CCompoundStatement) ((CDoStatement) blockItem).getStatement()).getBlockItemList();
		}
		
		//Adding Reflexive assignment to a while statement is needed to add
		if( blockItem instanceof CWhileStatement && 
				((CWhileStatement) blockItem).getStatement() instanceof CCompoundStatement ){
			hasNewItems = 2;
			newItems = ((CCompoundStatement) ((CWhileStatement) blockItem).getStatement()).getBlockItemList();
		}
			
		//Find index of the expression
		if( index == 0 )
			index = items.indexOf(blockItem);
		
		//Checks a variable declration is found directly before the expression.
		if( index > 1 && items.get(index-2) instanceof CDeclaration )
			targetName = ((CDeclaration) items.get(index-2)).getInitDeclaratorList().get(0).
				getDeclarator().getDirectDeclarator().toString().trim();
		else
			fail("Please insert the variable declaration and reflexive assignment right before your selection.");
		
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		//No user input necessary
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		//Name Preservation
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(
				fileInEditor);
			preservation.collectInitialNameBindings(astOfFileInEditor);
		
		Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		MacroEnvironment macroEnv = (MacroEnvironment) blockItem.findFirstToken().getAttribute("MACRO_ENVIRONMENT");

		// Edges of the declaration are filtered because the assignment after it is about to
		// change.
		this.edgeFilter.determineFilteringEdges(items.get(index-2));
		
		String reflex = targetName.trim();
		String whiteBefore = "";
		if( expressionToMove != null && (stateToMove == null || editorSelectionLength != 0) )
			whiteBefore = expressionToMove.findFirstToken().getWhiteBefore();
		else if( stateToMove != null )
			whiteBefore = stateToMove.findFirstToken().getWhiteBefore();
		
		if ( !whiteBefore.trim().equals("") ){
			reflex+=" = "+expression.replace(whiteBefore, "").trim()+";";
		}
		
		// Builds "name = expr;", for example target " x " and expression "a + b" give "x = a +
		// b;"; with CRLF line ends the selection's leading whitespace is also removed from the
		// expression text.
		else if ( whiteBefore.contains("\r\n") ){
			reflex+=" = "+expression.trim().replace(whiteBefore, "")+";";
		} else{
			reflex+=" = "+expression.trim()+";";
		}
		
		try {
			ICStatement refAssign = new CParser(typedefs).parseStatement(CPPASTUtil.createLexer(reflex, macroEnv));
			refAssign.findFirstToken().setWhiteBefore("\n\t");
			this.edgeFilter.determineFilteringEdges(items);
			// The new assignment replaces the existing item just before the selection.
			items.get(index-1).replaceWith(refAssign);
		} catch( Exception e) {
			fail("The statement could not be parsed.\n"+e.getMessage());
		}
		
		if( expressionToMove != null && (stateToMove == null || editorSelectionLength != 0) ){
			// The selection is replaced next, so its subtree is left out of the name binding
			// comparison.
			this.edgeFilter.ignoreSubtree(expressionToMove);
			try {
				// The selection becomes the target name, keeping its leading whitespace.
				expressionToMove.replaceWith(new CParser(typedefs).parseExpression(CPPASTUtil.createLexer(whiteBefore+targetName, macroEnv)) );
			} catch ( Exception e ) {
				fail("The expression could not be parsed.\n"+e.getMessage());
			}
		} else if( stateToMove != null ){
			try {
				this.edgeFilter.ignoreSubtree(stateToMove);
				stateToMove.replaceWith(new CParser(typedefs).
						parseStatement(CPPASTUtil.createLexer(whiteBefore+targetName+";", macroEnv)));
			} catch ( Exception e ) {
				fail("The statement could not be parsed.\n"+e.getMessage());
			}
		}
		
		if( newItems != null && hasNewItems == 1){
			// For a do loop the assignment is appended to the end of the body and taken out of the
			// enclosing list, which shifts the later items down by one.
			newItems.add(newItems.size(), items.get(index-1));
			items.remove(index-1);
		}
		if( newItems != null && hasNewItems == 2){
			// For a while loop the assignment is appended to the body and also kept before the
			// loop.
			newItems.add( newItems.size(), items.get(index-1) );
		}
		
		//Adds added statement to the edge filter 
		if( items.size() > index )
			this.edgeFilter.determineFilteringEdges( items.get(index) );
		// Each position is filtered only if it still exists after the removal above.
		if( items.size() > index-1 )
			this.edgeFilter.determineFilteringEdges( items.get(index-1) );
		if( items.size() > index-2 )
			this.edgeFilter.determineFilteringEdges( items.get(index-2) );
		
		preservation.checkNameBindingPreservation(status, this.edgeFilter);
	}
	
	/**
	 * Gets offset where the new statement is found
	 * 
	 * @return offset
	 */
	public int getLeftOffset(){
		// Assumes the selected item, after the transform, holds an expression statement; a do loop
		// has moved down by one.
		int at = (newItems != null && hasNewItems == 1) ? index-1 : index;
		return items.get(at).findFirst(CExpressionStatement.class).getOffset();
	}
	
	/**
	 * Gets length of the statement
	 * 
	 * @return length
	 */
	public int getLeftLength(){
		int at = (newItems != null && hasNewItems == 1) ? index-1 : index;
		return items.get(at).findFirst(CExpressionStatement.class).getLength();
	}
	
	/**
	 * Returns moved expression
	 * 
	 * @return right-hand side of the reflexive assignment
	 */
	public ICExpression returnMovedExpression(){
		// Right-hand side of the assignment left at index-1.
		return items.get(index-1).findFirst(CAssignmentExpression.class).getAssignmentExpression();
	}
	
	/**
	 * Returns expression left behind
	 * 
	 * @return expression of the statement at the selected index
	 */
	public ICExpression returnExpression(){
		return items.get(index).findFirst(CExpressionStatement.class).
				getExpression();
	}
	
	/**
	 * Needs to return the edge filters that this refactoring disabled.
	 * @return edge filter
	 */
	public IgnoredSubtreeEdgeFilter<Token> getEdgeFilter() {
		return edgeFilter;
	}
	
	/**
	 * Sets index of the statement we want to move the selected statement to
	 * 
	 * @param index Location in editor we want to add to
	 */
	public void setIndex(int index){
		this.index = index;
	}
}
