package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.core.transformation.UserInputBoolean;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * The Class MoveStatement.
 */
@SuppressWarnings("deprecation")
public class MoveStatement extends CRefactoring {
	
	/** The statement selected by the developer. */
	private ICStatement selectedStatement;
	
	/** The move down or move up. */
	private boolean moveDown;
	
	/** The number of statements they would like to move by. */
	private int selectedMove;
	
	/** The number of places as a string. */
	private String numberOfPlaces;
	
	@Override
	public String getName() {
		return "Move Statement";
	}

	@Override
	public String getShortName() {
		return "movestmt";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_DEVELOPMENT;
	}

	/**
	 * Gets the default value of the pane.
	 *
	 * @return the default
	 */
	public int getDefaultMove(){
		return 1;
	}

	/**
	 * Gets the move down and set the value.
	 *
	 * @param moveDown the new move down
	 */
	@UserInputBoolean(order = 1, label = "Move Down", defaultValue = false, prompt = "Do you want to move this statement down?")
	public void setMoveDown(boolean moveDown) {
		this.moveDown = moveDown;
	}

	/**
	 * Gets the number of places the developer wishes to move by and set the value.
	 *
	 * @param numPlaces the new places
	 */
	@UserInputString(order = 2, label = "# of places", defaultValueMethod = "getDefaultMove", prompt = "How many places do you want to move this statement?")
	public void setPlaces(String numPlaces) {
		this.numberOfPlaces = numPlaces;
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// findSelected yields null when no statement is selected; failing here leaves doTransform
		// free to assume selectedStatement is set.
		selectedStatement = findSelected(ICStatement.class, astOfFileInEditor);
		if (selectedStatement == null) {
			fail("Please select a statement.");
		}
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// The pattern only accepts digits, so negative values and signs are rejected before
		// parsing; a value such as "0" passes and moves by zero places. Very long digit strings
		// pass the pattern but overflow int in parseInt.
		if (numberOfPlaces.matches("[0-9]+")) {
			selectedMove = Integer.parseInt(numberOfPlaces);
		} else {
			fail("Number of places must be an integer value");
		}
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// Bindings are recorded before any tree edit so the check at the end compares the file
		// before and after the move.
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		preservation.collectInitialNameBindings(astOfFileInEditor);
		
		CFunctionDefinition selectedFunction = selectedStatement.findNearestAncestor(CFunctionDefinition.class);
		//create a list of movable statements
		ArrayList<ICBlockItem> allStatements = new ArrayList<ICBlockItem>();
		// Stays -1 if the selection is not among the collected block items, for example when the
		// selection itself is a compound statement.
		int position = -1;
		int counter = 0;
		for (ICBlockItem statement : selectedFunction.findAll(ICBlockItem.class)) {
			// Keeps every block item except braces, nested function definitions and items that sit
			// outside a list node (a for-header declaration, an unbraced body), so the index counts
			// movable items in source order across nested blocks.
			if (!(statement instanceof CCompoundStatement) && !(statement instanceof CFunctionDefinition) && statement.getParent() instanceof IASTListNode) {
				allStatements.add(statement);
				if (statement.equals(selectedStatement)) {
					position = counter;
				}
				counter++;
			}
		}
		if (position == -1) {
			fail("Please select a statement that can be moved.");
		}
		//if the user would like to move the statement down
		if (moveDown) {
			// With position 2 and a move of 3, the target is the item at index 5, and the
			// statement is inserted after it.
			int newPos = position + selectedMove;
			//if statement is at the bottom
			if (position == allStatements.size()-1) {
				fail("You have selected the last statement, it cannot be moved any lower!");
			} else if (newPos >= allStatements.size()) {
				fail("Cannot move this statement that many places down.");
			}
			//remove the selected statement
			selectedStatement.removeFromTree();
			//add selected statement after the position of the other statement
			ICBlockItem otherStatement = allStatements.get(newPos);
			// Runs after removal, so a target found inside the selected subtree means the insert
			// would place the statement inside itself.
			for (ICStatement child : selectedStatement.findAll(ICStatement.class)) {
				if (child.equals(otherStatement)) {
					fail("Cannot move a statement within itself");
				}
			}
			// The target may sit in a different nested block than the original statement, so the
			// destination list is taken from the target's own enclosing compound statement.
			IASTListNode<ICBlockItem> blockToMoveInto = otherStatement.findNearestAncestor(CCompoundStatement.class).getBlockItemList();
			blockToMoveInto.insertAfter(otherStatement,selectedStatement);
		} else {
			// With position 4 and a move of 2, the target is index 2 and the statement goes before
			// it.
			int newPos = position - selectedMove;
			//if the user selects the top statement
			if (position == 0) {
				fail("You have selected the first statement, it cannot be moved any higher!");
			} else if (newPos < 0) {
				fail("Cannot move this statement that many places up.");
			} else if (selectedMove == 0) {
				fail("Number of places must be greater than zero.");
			}
			//remove the selected statement
			selectedStatement.removeFromTree();
			//add selected statement before the position of the other statement
			ICBlockItem otherStatement = allStatements.get(newPos);
			IASTListNode<ICBlockItem> blockToMoveInto = otherStatement.findNearestAncestor(CCompoundStatement.class).getBlockItemList();
			blockToMoveInto.insertBefore(otherStatement,selectedStatement);
		}
		// Runs after the tree edit; a move that changes what any name refers to is reported
		// through status.
		preservation.checkNameBindingPreservation(status);
	}

}
