/*
 * Replaces a selected nested compound statement with a one-line statement and moves the block's
 * items into the body of the function at index newIndex-1 among the file's external declarations.
 * doCheckInitialConditions finds the selection. doTransform first records name bindings and
 * preprocessor dependences. It then gets the target function from the setters (setIndex,
 * setVariablesDeclared, setFunctionTitle) or else by running AddEmptyFunctionRefactoring. Next it
 * swaps the block for the parsed call text, fills the target body, and rechecks the recorded
 * dependences against the shared Token edge filter. getNewFunctionPosition only works after
 * doTransform has finished.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.preservation.CPPControlDependencePreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.preservation.CPPDependencePreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
* Replace a selected fragment with a function call
* of a previously existed function
*
*/
public class MoveCompoundStatementintoFunctionDefinitionRefactoring extends CRefactoring {
    private CCompoundStatement selectedByUsers;
    /**
     * Block items that go into the target body, in source order; j counts the entries added to it.
     */
    private ArrayList<ICBlockItem> paraList=new ArrayList<ICBlockItem>();
    private String funtionTitle;
    /**
     * Stays zero until setIndex or the added empty function supplies a value, and doTransform
     * fails while it is below 1.
     */
    private int newIndex;
    private int j=0;
    /**
     * Null tells doTransform to add an empty function first and take its declarations; a caller
     * that sets this non-null must also supply the title and index, since nothing else fills them.
     */
    private ArrayList<CDeclaration> variablesDeclared;
    /**
     * Stays null until doTransform ends, which is what getNewFunctionPosition tests.
     */
    private CTokenRef newFunctionPosition = null;
	private MacroEnvironment macroEnv;
	/**
	 * Shared with callers through getEdgeFilter and setEdgeFilter, and handed to the name-binding
	 * check so edges of moved or newly parsed tokens are not reported.
	 */
	private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<>();
	private IgnoredSubtreeEdgeFilter<ICFlowNode> flowNodesToFilter = new IgnoredSubtreeEdgeFilter<>();

    @Override
    public String getName() {
        return "Move Compound Statement into Function Definition";
    }

    @Override
    public String getShortName() {
        return "movecs";
    }

    @Override
    protected void doCheckInitialConditions(IErrorLog status,
                                            IProgressReporter pm)
                    throws PreconditionFailure {
        // Find the selected fragment
        selectedByUsers =  findSelected(
        		CCompoundStatement.class, astOfFileInEditor);

        if (selectedByUsers == null) {
            fail("MoveCompoundStatement: Please select "
            	+ "a valid compound statement");
        }
    }

    @Override
    protected void doValidateUserInput(IErrorLog status,
                                       IProgressReporter pm)
                    throws PreconditionFailure {
        // Nothing to do here
    }

    @Override
    protected void doTransform(IErrorLog status, IProgressReporter pm)
                    throws PreconditionFailure {
        NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(
                fileInEditor);
        preservation.collectInitialNameBindings(astOfFileInEditor);

        CPPDependencePreservationAnalysis cppDep = new CPPDependencePreservationAnalysis(
                fileInEditor);
        cppDep.collectInitialCPPDependences(astOfFileInEditor);
        
        CPPControlDependencePreservationAnalysis cppControlDep = new CPPControlDependencePreservationAnalysis(
                fileInEditor);
        cppControlDep.collectInitialCPPDependences(astOfFileInEditor);
		// The call text is later lexed with this environment, so it sees the same macros as the
		// selected block.
		macroEnv =  (MacroEnvironment) selectedByUsers.findFirstToken()
				.getAttribute("MACRO_ENVIRONMENT");
				
		// If the empty function is added below, this filter is replaced by that refactoring's
		// filter; the moved items are recorded again further down.
		edgesToFilter.determineFilteringEdges(selectedByUsers.getBlockItemList());
		
		// create a Function call from the CompoundStatement
		if (variablesDeclared == null) {
			//Introduce new empty function
			AddEmptyFunctionRefactoring introFunction = new AddEmptyFunctionRefactoring();
			// The helper is given the selection's own offset and length, so it works on the same
			// range the user picked.
			introFunction.initialize(fileInEditor.getFullPath(), 
					CPPASTUtil.findOffsetForToken(astOfFileInEditor, selectedByUsers.findFirstToken()), 
					selectedByUsers.getLength());
			introFunction.setFunctionName("extracted");
			introFunction.run(status, pm);


			newIndex = introFunction.getNewIndex();
			funtionTitle = introFunction.getFunctionTitle();
			this.variablesDeclared = introFunction.getVariableDecl();
			edgesToFilter = introFunction.getEdgeFilter();
		}
		
		ICStatement parseStatement = null;
	  	CFunctionDefinition findNearestCFunction = selectedByUsers.findNearestAncestor(CFunctionDefinition.class);
    	
    	// The title plus ';' is parsed as a statement and later cast to CExpressionStatement, so
    	// the title must be expression text such as a call.
    	String newFunctionString = funtionTitle + ";"; 
    	
		// Get the CCompoundStatement in current position  		
		if (selectedByUsers.getParent() == findNearestCFunction){//which means it is the first compound statement
				fail("Can't select the first compound statement of the CFunctionDefinition.");
	    }
		if(newIndex<1){
				// newIndex is the enclosing function's index once the new function is in place,
				// whether set by setIndex or taken from the function added above; the items go to
				// the function at newIndex-1, so index 0 would leave none to receive them.
				fail("This movement is not allowed, there must be an empty function above the current one which the compound statement belongs to.");
	    }
		else{
			// Set statement in current position to a function call
			IASTListNode<ICBlockItem> target = selectedByUsers.getBlockItemList();
			if (target == null) { 
				fail("Warning: there is an empty BlockItemList.");
			} else {
				//Add function call
				int numOfContent = selectedByUsers.getBlockItemList().size();
				Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
				// The call must begin on its own line: when the block's leading white text has no
				// newline, one is prefixed, so "  " becomes "\n  ".
				String whiteBefore=selectedByUsers.findFirstToken().getWhiteBefore();
				if(!whiteBefore.contains("\n")){
					whiteBefore="\n"+whiteBefore;
				}
				try {
					parseStatement = new CParser(typedefs).parseStatement(
							CPPASTUtil.createLexer(whiteBefore+newFunctionString, macroEnv));
				} catch (Exception e) {
					throw new PreconditionFailure("The function call cannot be parsed.");
				}
				
				edgesToFilter.determineFilteringEdges(parseStatement);
				
				// After this the selected node is detached but still owns its block list, which
				// the copy loop below reads.
				selectedByUsers.replaceWith(parseStatement);
				
				Iterable<ICFlowNode> flowNodes = parseStatement.findAll(ICFlowNode.class);
				// Control-flow nodes of the new call are put into the flow-node filter.
				for (ICFlowNode flowNode: flowNodes) {
					flowNodesToFilter.ignoreSubtree(flowNode);
				}
				
				//Insert selected statements in the created function
				for(int i=0;i<numOfContent;i++){
					ICBlockItem block = selectedByUsers.getBlockItemList().get(i);
					
					// Items whose trimmed text equals one of the supplied declarations are left
					// out of the new body.
					if(!variablesDeclared.isEmpty()){
						if((this.varDeclNotSameWithOne(block.toString().trim()))
								&& (!paraList.contains(block.toString()))){
								paraList.add(block);
								j++;
						}
					}
					else{
						if(!paraList.contains(block.toString())){
							paraList.add(block);
							j++;
						}
					}
				}
				
				// Create a real production for the newly created function
				IASTListNode<ICBlockItem> blocksToExtract = new ASTListNode<>();
				// paraList and j always grow together, so this copies every collected item in
				// order.
				for(int k=0;k<j;k++){
					blocksToExtract.add(paraList.get(k));
					edgesToFilter.determineFilteringEdges(paraList.get(k));
				}
				System.out.println("Function Definition"+blocksToExtract);
				String whiteAfter=selectedByUsers.findFirstToken().getWhiteAfter();
				// The first moved item gets the text that followed the block's first token, ending
				// in a newline, so the body starts on a fresh line.
				if(!blocksToExtract.findFirstToken().getWhiteBefore().equals(whiteAfter)){
					if(!whiteAfter.endsWith("\n"))
							whiteAfter+="\n";
					blocksToExtract.findFirstToken().setWhiteBefore(blocksToExtract.findFirstToken().getWhiteBefore()+whiteAfter);
				}
				((CFunctionDefinition) astOfFileInEditor.getExternalDeclarations().get(newIndex-1)).getCompoundStatement().setBlockItemList(blocksToExtract);
				((CFunctionDefinition) astOfFileInEditor.getExternalDeclarations().get(newIndex-1)).getCompoundStatement().findLastToken().setWhiteBefore(selectedByUsers.findLastToken().getWhiteBefore());
			}
		}
		// Offsets must be current before findOffsetForToken is called on the new call.
		CVPG.recomputeTokenOffsets(astOfFileInEditor);	
		// The recorded range covers the call expression only, not its trailing ';'.
		newFunctionPosition = new CTokenRef(fileInEditor.getFullPath(),
				CPPASTUtil.findOffsetForToken(astOfFileInEditor, ((CExpressionStatement) parseStatement).getExpression().findFirstToken()), 
				((CExpressionStatement) parseStatement).getExpression().getLength());

		preservation.checkNameBindingPreservation(status,edgesToFilter);
        cppDep.checkCPPDependencePreservation(status);
        cppControlDep.checkCPPDependencePreservation(status);
    }
    
    /**
     * Returns false when the text equals the trimmed text of any supplied declaration; for example
     * "int x;" against a list holding "int x;" gives false, so that item is skipped.
     */
    private boolean varDeclNotSameWithOne(String text){
    	int test=0;
    	for(CDeclaration addedDecl:this.variablesDeclared){
    		if(text.equals(addedDecl.toString().trim())){
    			test=1;
    		}
    	}
    	
    	if(test==1)
    		return false;
    	else
    		return true;
    }
    
    
    /**
     * Sets the index of the statement we want to move the selected statement to
     * 
     * @param index location in editor we want to add to
     */
    public void setIndex(int index) {
    	this.newIndex=index;
    }

    /**
     * Sets list of declarations we wish to add to the function
     * 
     * @param variables list of variable declarations
     */
    public void setVariablesDeclared(ArrayList<CDeclaration> variables) {
    	this.variablesDeclared=variables;
    }
    
    /**
     * Sets the title of the new function
     * 
     * @param functionTitle name of the new function
     */
    public void setFunctionTitle(String functionTitle) {
    	this.funtionTitle=functionTitle;
    }
    
    /**
     * Gets the new function position
     * 
     * @return functionPosition function position
     */
    public CTokenRef getNewFunctionPosition() {
    	// Guards against reading the position before doTransform has set it.
    	if (newFunctionPosition == null) {
    		throw new IllegalArgumentException("Refactoring must be run before you can get the position of the function");
    	}
    	
    	return newFunctionPosition;
    }

    public void setEdgeFilter(IgnoredSubtreeEdgeFilter<Token> edgeFilter){
    	this.edgesToFilter = edgeFilter;
    }
    
    public IgnoredSubtreeEdgeFilter<Token> getEdgeFilter() {
    	return this.edgesToFilter;
    }
}
