package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.definitionusechain.DefinitionUse;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * The Class RemoveUnusedParametersRefactoring removes parameters from function declarations that are not being
 * used in the body of the function and removes the parameter from a call to this function found in the
 * following function definition.
 *
 */
public class RemoveUnusedParametersRefactoring extends CRefactoring {
	
	/** The list representing the parameters of the function declaration. */
	private CParameterTypeList parametersList;
	
	/** The list representing all parameters in the function call. */
	private IASTListNode<ICExpression> functionCallParameterList;
	
	/** The flag for whether parameter should be removed or not. */
	private boolean shouldRemove = false;
	
	/** The declarator selected by developer. */
	private CDeclarator declaratorSelected;
	
	/** The name of the function selected. */
	private String functionName;
	
	/** The new declarator position. */
	private CTokenRef newDeclaratorPosition = null;
	
	/** The assignment to the selected parameter found by reference search. */
	private CAssignmentExpression targetAssignment = null;

	@Override
	public String getName() {
		return "Remove Unused";
	}

	@Override
	public String getShortName() {
		return "rmparams";
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		declaratorSelected =  findSelected(CDeclarator.class, astOfFileInEditor);
		if (declaratorSelected == null) {
			fail("Please select a valid parameter declarator.");
		}
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		preservation.collectInitialNameBindings(astOfFileInEditor);
		IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<Token>();
		//ignore the subtree of the selected declarator
		edgesToFilter.ignoreSubtree(declaratorSelected);
		Token declToken = DeclaratorUtil.getDeclaratorIdentifier(declaratorSelected);
		Set<CTokenRef> references = NameBinding.findReferences(declToken);
		//find all references of the token
		for (CTokenRef reference : references) {
			//compute edges to filter
			edgesToFilter.ignoreSubtree( reference.findToken());
		} 
		CParameterDeclaration parameterdecl = declaratorSelected.findNearestAncestor(CParameterDeclaration.class);
		parametersList = declaratorSelected.findNearestAncestor(CParameterTypeList.class);
		// Index of the parameter in the declaration; the same index is later removed from the
		// call's argument list, so the two lists must line up by position.
		int targetParameterIndex = parametersList.getParameterList().indexOf(parameterdecl);
		functionName = parametersList.findNearestAncestor(CDirectDeclarator.class).getDirectDeclarator().toString();
		//finds the function call and checks if parameter is used in the function
		ASTListNode astList = parametersList.findNearestAncestor(ASTListNode.class);
		// Searches the list that holds the function definition for its position so that the
		// following entry can be examined.
		int numOfCFunction = astList.toArray().length;
		CFunctionDefinition nearFunction = parametersList.findNearestAncestor(CFunctionDefinition.class);
		int index = -1;
		//finds index of function in AST
		for (int j = 0; j < numOfCFunction; j++) {
			if (astList.get(j).equals(nearFunction)) {
				index = j;
				break;
			}
		}
		if (index < 0 || index + 1 >= numOfCFunction || !(astList.get(index+1) instanceof CFunctionDefinition)) {
			fail("The selected function must be followed by a function definition.");
		}
		//get the next function in AST
		Object cFunction = astList.get(index+1);
		//get all the function calls of next function
		Iterable<CFunctionCallExpression> functionCalls = ((CFunctionDefinition)cFunction).findAll(CFunctionCallExpression.class);
		List<IASTListNode<ICExpression>> callArgumentLists = new ArrayList<IASTListNode<ICExpression>>();
		for (CFunctionCallExpression functionCall : functionCalls) {
			String functionCallName = functionCall.getFunction().toString();
			//determine if the parameter is used or not in the function declaration
			shouldRemove = notUsed(declaratorSelected.findNearestAncestor(CParameterDeclaration.class));
			//if the function name matches the function call
			if (functionCallName.trim().equals(functionName.trim())) {
				//get all parameters in function call
				functionCallParameterList = functionCall.getArgumentExpressionList();
				callArgumentLists.add(functionCallParameterList);
				// Takes the first reference only; the enclosing assignment may be null if that
				// reference is not part of an assignment.
				for (CTokenRef reference : references) {
					//make the declaration equal to the assignment found by reference search
					targetAssignment = reference.findToken().findNearestAncestor(CAssignmentExpression.class);
					break;
				}
			}
		}

		//if there is a complex expression inside of the assignment
		if (targetAssignment != null && (!targetAssignment.getAssignmentOperator().getOperator().getText().equals("=") || targetAssignment.getUnaryExpression() instanceof CElementAccessExpression || targetAssignment.getUnaryExpression() instanceof CArrayAccessExpression)) {
			shouldRemove = false;
		}
		//if the parameter is an unused parameter and is valid to be removed
		if (shouldRemove && targetAssignment != null) {
			//determine the edges to filter
			for (IASTListNode<ICExpression> callArguments : callArgumentLists) {
				edgesToFilter.determineFilteringEdges(callArguments);
			}
			//remove the parameter from declaration list
			parametersList.getParameterList().remove(targetParameterIndex);
			//remove the parameter from function call lists
			for (IASTListNode<ICExpression> callArguments : callArgumentLists) {
				callArguments.remove(targetParameterIndex);
			}
			//find the index of the assignment inside of the function body
			int indexToAddDeclaration = declaratorSelected.findNearestAncestor(CFunctionDefinition.class).getCompoundStatement()
					.getBlockItemList().indexOf(targetAssignment.findNearestAncestor(ICBlockItem.class));
			//if the expression has no index
			if (indexToAddDeclaration < 0) {
				indexToAddDeclaration = 0;
			}
			ICDeclaration decl = null;
			Set<String> typedefs = CParser.collectTypedefsFrom(this.astOfFileInEditor);
			try {
				//get macro env
				MacroEnvironment macroEnv = (MacroEnvironment) declaratorSelected.findFirstToken().getAttribute("MACRO_ENVIRONMENT");
				//parse and create new declaration
				decl = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer("\n" +parameterdecl.findFirstToken().getWhiteBefore() +  parameterdecl + ";", macroEnv));
				for (ICDeclarationSpecifier declSpecifier : parameterdecl.getDeclarationSpecifiers()) {
					//ignore redundant edges
					edgesToFilter.ignoreSubtree(declSpecifier);
				}
				edgesToFilter.ignoreSubtree(parameterdecl.getDeclarator().getDirectDeclarator().getIdentifier());
			}
			catch (Exception e) {
				// fail is expected to throw here; otherwise a null decl would be inserted into the
				// body.
				fail("The variable declaration could not be parsed." + e.getMessage());
			}

			declaratorSelected.findNearestAncestor(CFunctionDefinition.class).getCompoundStatement()
			.getBlockItemList().add(indexToAddDeclaration, decl);
			// Offsets are recomputed after the insertion so findOffsetForToken can locate the new
			// declarator.
			CVPG.recomputeTokenOffsets(this.astOfFileInEditor);
			//get the new token's position
			CDeclarator newDeclarator = ((CDeclaration)declaratorSelected.findNearestAncestor(CFunctionDefinition.class).getCompoundStatement()
					.getBlockItemList().get(indexToAddDeclaration)).getInitDeclaratorList().get(0).getDeclarator();
			this.newDeclaratorPosition = new CTokenRef(fileInEditor.getFullPath(), CPPASTUtil.findOffsetForToken(astOfFileInEditor, newDeclarator.findFirstToken()), newDeclarator.getLength());	
		}
		preservation.checkNameBindingPreservation(status, edgesToFilter);
	}
	
	/**
	 * Gets the new declarator position.
	 *
	 * @return the new declarator position
	 */
	public CTokenRef getnewDeclaratorPosition() {
		return newDeclaratorPosition;
	}
	
	/**
	 * Checks whether the given node has no uses according to the definition-use analysis.
	 *
	 * @param targetAnalysis the target analysis
	 * @return true, if no uses were found
	 */
	private boolean notUsed(ICFlowNode targetAnalysis) {
		DefinitionUse usedef = new DefinitionUse(targetAnalysis);
		usedef.run();
		// DefinitionUse.run stores its result under the "DefUse" attribute; the second half of the
		// pair is the set of using flow nodes.
		Pair<Set<AliasToken>, Set<ICFlowNode>> defUses = 
			(Pair<Set<AliasToken>, Set<ICFlowNode>>) targetAnalysis.getAttribute("DefUse");
		// A missing result is counted as unused as well, the same as an empty use set.
		if (defUses != null) {
			Set<ICFlowNode> flowNodes = new HashSet<ICFlowNode>();
			flowNodes = defUses.snd;

			if (flowNodes.isEmpty()) {
				return true;
			}
			else {
				return false;
			}
		}		
		else 
			return true;
	}


}
