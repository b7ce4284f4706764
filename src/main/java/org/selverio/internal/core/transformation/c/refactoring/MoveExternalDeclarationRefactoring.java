/*
 * Moves the selected top-level declaration up or down by a user-given number of places in the
 * translation unit's external declaration list. doCheckInitialConditions finds the selection, and
 * doValidateUserInput turns the text count into an int. doTransform records name bindings and
 * preprocessor dependences before the move and checks them again afterwards. In between it removes
 * and reinserts the node, then gives the file's leading text back to whichever declaration is now
 * first.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.core.transformation.UserInputBoolean;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.preservation.CPPDependencePreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExternalDeclaration;

/**
* Move a FunctionDefinition as much as the users need.
*
*/
public class MoveExternalDeclarationRefactoring extends CRefactoring {
	
	private ICExternalDeclaration extDeclaration;
	/**
	 * False means move up.
	 */
	private boolean moveDown;
	/**
	 * Parsed from numberOfPlaces; a value of 0 passes validation but leaves the list unchanged,
	 * because both move branches need it above 0.
	 */
	private int selectedMove;
	private String numberOfPlaces;
	
	@Override
	public String getName() {
		return "Move External Declaration";
	}

	@Override
	public String getShortName() {
		return "movedecl";
	}
	
	@Override
	public Quality getQuality() {
		return Quality.IN_DEVELOPMENT;
	}
	
	@SuppressWarnings("unused")
	public int getDefaultMove() {
		return 1;
	}
	
	@UserInputBoolean(order=1,label="Move Down",
			defaultValue = false,
			prompt="Do you want to move this function down?")
	public void setMoveDown(boolean value) {
		this.moveDown = value;
	}
	
	@UserInputString(order=2,
			label="# of places",
			defaultValueMethod = "getDefaultMove",
			prompt="How many places do you want to move this declaration?")
	public void setPlaces(String numPlaces) {
		this.numberOfPlaces = numPlaces;
	}
	
	@Override
	protected void doCheckInitialConditions(IErrorLog status,
			IProgressReporter pm) throws PreconditionFailure {
		
		extDeclaration = findSelected(ICExternalDeclaration.class,
										astOfFileInEditor);

		if (extDeclaration == null){
			fail("Please select a function.");
		} 
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		// Only digit strings pass, so "-1" or "" fail here, while a digit string beyond the int
		// range makes parseInt throw NumberFormatException.
		if (numberOfPlaces.matches("[0-9]+")){
			selectedMove = Integer.parseInt(numberOfPlaces);
		} else {
			fail("Number of places must be an integer value");
		}
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		
        NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(
                fileInEditor);
            preservation.collectInitialNameBindings(astOfFileInEditor);
        
        CPPDependencePreservationAnalysis cppPreservation = new CPPDependencePreservationAnalysis(
                fileInEditor);
            cppPreservation.collectInitialCPPDependences(astOfFileInEditor);

            
        IASTListNode<ICExternalDeclaration> externalDeclarations = astOfFileInEditor.getExternalDeclarations();
        int lastPos = externalDeclarations.size()-1;
        // With the preprocessor on, the included headers' declarations come before the file's first.
        int first = CPPASTUtil.findFirstDeclarationOfFile(astOfFileInEditor);
        // The upward limit is the file's first declaration, not index 0, so declarations from
        // included headers are never crossed.
        if (moveDown == false && externalDeclarations.get(first).equals(extDeclaration)){
        	fail("You have selected the first declaration, it cannot be moved any higher!");
        } else if (moveDown == true && externalDeclarations.get(lastPos).equals(extDeclaration)) {
        	fail("You have selected the last declaration, it cannot be moved any lower!");
        } else {

            ICExternalDeclaration selectedDecl = null;
            int position = 0;
            // position ends as the index of the first entry equal to the selection.
            for (ICExternalDeclaration decl: externalDeclarations){
            	if (decl.equals(extDeclaration)){
            		selectedDecl = decl;
            		break;
            	}
            	position++;
            }
        	
            ICExternalDeclaration oldFirst = externalDeclarations.get(first);
            // Example: in [A,B,C,D] with first 0, moving C (position 2) up by 2 gives posAbove 0,
            // which is allowed.
            int posAbove = position-selectedMove; 
            int posBelow = position+selectedMove;
            
            if (moveDown == false && selectedMove > 0){
            	if (posAbove >= first){
                	
            		externalDeclarations.remove(position);
                
            		// posAbove is below position, so the removal does not shift it; inserting
            		// before that node puts the declaration at posAbove, turning [A,B,C,D] into
            		// [C,A,B,D].
            		ICExternalDeclaration nodeAfter = externalDeclarations.get(posAbove);
            		externalDeclarations.insertBefore(nodeAfter, selectedDecl);
            	
            	} else {
            		fail("Cannot move " + selectedMove + " positions higher, there are only "
            			+ (position - first) + " declarations above the selected declaration.");
            	}
            }
            
            if (moveDown == true && selectedMove > 0){
            	if (posBelow <= lastPos){

            		// The anchor is fetched before removal because removal shifts later entries
            		// down by one; moving A (position 0) down by 2 anchors on C and yields
            		// [B,C,A,D].
            		ICExternalDeclaration nodeBefore = externalDeclarations.get(posBelow);
            		externalDeclarations.remove(position);
            		externalDeclarations.insertAfter(nodeBefore, selectedDecl);
              		
            	} else {
            		// Counts the declarations after the selection, e.g. 1 for C in [A,B,C,D].
            		int possibleBelow = lastPos-position;
            		fail("Cannot move " + selectedMove + " positions lower, there are only "
                			+ possibleBelow + " declarations below the selected declaration.");
            	}
            }

            // The file's leading text (includes, comments) stays at the top: the new first
            // declaration takes it and gives the old first its own white text. With the
            // preprocessor on, the first takes the included files' entities (the end of a header,
            // printed as its #include); the file's own directives stay with their declarations.
            ICExternalDeclaration newFirst = externalDeclarations.get(first);
            if (newFirst != oldFirst) {
            	String leading = oldFirst.findFirstToken().getWhiteBefore();
            	oldFirst.findFirstToken().setWhiteBefore(newFirst.findFirstToken().getWhiteBefore());
            	newFirst.findFirstToken().setWhiteBefore(leading);
            	CPPASTUtil.movePrecedingEntities(oldFirst.findFirstToken(), newFirst.findFirstToken(), true);
            }

        }
   
        // Compares against the bindings and dependences collected before the move, reporting
        // differences to status.
        preservation.checkNameBindingPreservation(status);
        cppPreservation.checkCPPDependencePreservation(status);
        
	}
}
