package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Removes the statement made of the selected expression if that expression is a lone identifier.
 */
public final class RemoveUselessExpressionRefactoring extends CRefactoring {

	private IASTListNode<ICBlockItem> items;
	private int index;
	private ICExpression expressionToCheck;
	private ICBlockItem blockItem;


	@Override
	public String getName() {
		return "Remove Useless Expression";
	}

	@Override
	public String getShortName() {
		return "rmexpr";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

		// Null when the selection does not cover an expression.
		expressionToCheck = findSelected(ICExpression.class, astOfFileInEditor);

		if (expressionToCheck == null)
			fail("Make sure an expression was selected to be removed because this run is empty");
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure { }


	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {


		//Collect all initial name bindings.
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		// Bindings must be collected before the tree is changed so the later check compares them
		// with the original state.
		preservation.collectInitialNameBindings(astOfFileInEditor);

		IgnoredSubtreeEdgeFilter<Token> edgeFilter = new IgnoredSubtreeEdgeFilter<>();

		//getting the enclosing block item and removing it from the compound statement
		blockItem = expressionToCheck.findNearestAncestor(ICBlockItem.class);

		if (blockItem == null || blockItem.findNearestAncestor(CCompoundStatement.class) == null)
			fail("Make sure the selected expression is inside a function body");

		CCompoundStatement compoundStmt = blockItem.findNearestAncestor(CCompoundStatement.class);

		items = compoundStmt.getBlockItemList();

		index = items.indexOf(blockItem);

		// Only an exact CIdentifierExpression qualifies, not a subclass, and only as the whole
		// expression of a statement that is an item of the block. Otherwise nothing is removed,
		// but the binding check below still runs.
		if (expressionToCheck.getClass() == CIdentifierExpression.class
				&& expressionToCheck.getParent() instanceof CExpressionStatement && index >= 0) {
			// The filter is built while the item is still in the list, so edges from the tokens
			// being removed are ignored by the preservation check.
			edgeFilter.determineFilteringEdges(items.get(index));

			items.remove(index);
		}

		preservation.checkNameBindingPreservation(status, edgeFilter);
	}

	/**
	 * Requires doTransform to have run. The item two places before index must be a CDeclaration
	 * whose first entry is a CInitDeclarator. Removing at index does not shift earlier items, so
	 * index - 2 still names the same item.
	 */
	public CDeclarator getDeclarator() {

		//the declaration two block items before the examined one is expected to hold the declarator
		return ((CDeclaration) items.get(index - 2)).getInitDeclaratorList().get(0).getDeclarator();

	}


}
