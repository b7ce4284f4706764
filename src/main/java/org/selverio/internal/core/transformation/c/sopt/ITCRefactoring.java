package org.selverio.internal.core.transformation.c.sopt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.ReferenceChecker;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * This class contains the refactoring methods for the ITC project within 
 * the C perspective.  Verifies that a variable name that has been selected
 * by the user is used in an unsafe context - an unsafe context is defined as 
 * a control statement (if, while, etc.), indexing an array, being passed into
 * a function that is security-critical (see sensitiveFunctions in SoptUtilities),
 * or being returned from a function.  
 */
public class ITCRefactoring extends CRefactoring {

    /**
     * When this is null, doCheckInitialConditions takes the token from the editor selection.
     */
    private Token tokenToCast        = null;
    private ArrayList<Token> referenceTokens;
    private Token declarationToken;
    /** The selection searches compare these offsets in the editor with the selection. */
    private Map<Token, Integer> tokenOffsets;
    private HashSet<String> sensitiveFunctions;
    private XMLLogger log;
    private boolean DEBUG;
    /**
     * Appears only in debug log entries, to tag which test produced them.
     */
    private int testID = 0;
    /**
     * There are two directions to search in the name binding graph - either
     * from a variable its declaration or references.
     * 
     */    
    private enum Direction {
        OUTGOING, INCOMING
    }
    
    /**
     * Constructor.  Initializes the list of sensitive functions, initializes the
     * data set used for integer type hierarchies, sets whether in debug mode
     * or not, and gets an XMLLogger instance, which is used if in debug mode.
     * 
     */    
    public ITCRefactoring() {
        initializeSensitiveFunctions();
    	// Prepares the data used for integer type hierarchies before any type checks run.
    	SoptUtilities.setDataSet();
    	// The debug setting is read once here, so later changes to the flag do not affect this
    	// instance.
    	DEBUG = DebugFlag.getInstance().getDebugBool();
    	log = XMLLogger.getInstance();
    }
    /**
     * Sets the token to cast as the new token.  
     * 
     * @param newToken The new token to cast.
     */    
    public void setTokenToCast(Token newToken) {
        this.tokenToCast = newToken;
    }
    /**
     * Sets the testID value.
     * 		
     */    
    public void setTestId(int newID){
    	testID = newID;
    }
    /**
     * Initialize the sensitive functions list from SoptUtilities.
     * 		
     */
    private void initializeSensitiveFunctions() {
    	sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
    }

	/**
	 * Do nothing.  Need to define for CRefactoring subclass.
	 * 
	 * @param status An object used for storing error messages and other
	 * information.
	 * @param pm An object used for storing progress information.
	 * 		
	 */
    @Override
    protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
        
    }
    
    /**
     * Finds the changes that need to be made by converting the textual
     * references to a set of ChangeObjects.
     * 
     * @return A set of ChangeObjects that need to be made to the file.
     */    
    protected HashSet<ChangeObject> getITCRefactoringChanges() {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
        // Collecting into a set means references sharing one enclosing expression are analyzed
        // once. For example, in "x = x + 1;" both references lead to the same statement
        // expression, so findCastOrig runs for it only once.
        HashSet<ICExpression> expressions = new HashSet<ICExpression>();
        for (Token referenceToken : referenceTokens) {
        	IASTNode enclosingExpression = followToExpression(referenceToken);
            if (enclosingExpression != null && enclosingExpression instanceof ICExpression) {
            	expressions.add((ICExpression) enclosingExpression);
            } 
        }
        for (ICExpression expression : expressions) {
            Set<ChangeObject> localChanges = ITCChangeObject.findCastOrig(expression, declarationToken);
            if (localChanges != null)
            changes.addAll(localChanges);
        }
        // The declaration contributes its own changes, such as those from an initializer, in
        // addition to the changes found at each use.
        CInitDeclarator initDeclarator = declarationToken.findNearestAncestor(CInitDeclarator.class);
        Set<ChangeObject> declarationChanges = ITCChangeObject.findCast(initDeclarator, declarationToken);
        if (declarationChanges != null) {
            changes.addAll(declarationChanges);
        }
		return changes;
    }
    
    /**
     * Determines the type of type to change the selected token to,
     * given a set of ChangeObjects that we are performing to the file.
     * Uses a checkIfSameTypeWithPointers method defined in ReferenceChecker
     * to determine the resulting type.
     * 
     * @param changes The set of ChangeObjects describing what changes need to be
     * made to the file.
     * @return The type that the selected variable is going to be changed to.
     */    
    protected Type getTypeToChangeTo(HashSet<ChangeObject> changes) {
    	Type typeToChangeTokenTo = null;
    	int totalCount = 0;
    	int typeChangeCount = 0;
    	int noTypeChangeCount = 0;
    	int sameTypeChangeCount = 0;
    	boolean hasPointerType = false;
    	for (ChangeObject change : changes) {
    		if (change instanceof ITCChangeObject) {
    			if (change.getModification() != ChangeObject.ModificationType.TYPECHANGE) {
    				if (change.getModification() != ChangeObject.ModificationType.NOTYPECHANGE) {
            
    				}
    			}
    			if (typeToChangeTokenTo == null && change.getModification() == ChangeObject.ModificationType.TYPECHANGE) {
    				typeToChangeTokenTo = ((ITCChangeObject) change).getCastType();
    				sameTypeChangeCount++;
    			} else if (change.getModification() == ChangeObject.ModificationType.TYPECHANGE && typeToChangeTokenTo.toString() == ((ITCChangeObject) change).getCastType().toString()) {
    				sameTypeChangeCount++;
    			}
    			if (change.getModification() == ChangeObject.ModificationType.TYPECHANGE) {
    				typeChangeCount++;
    			} else if (change.getModification() == ChangeObject.ModificationType.NOTYPECHANGE) {
    				noTypeChangeCount++;
    			}
    			if (hasPointerType == false) {
    				if (change.getModification() == ChangeObject.ModificationType.TYPECHANGE && ((ITCChangeObject) change).getCastType() instanceof PointerType) {
    					hasPointerType = true;    			
    				}
    			}
    			totalCount++;
    		}
    	}
    	ReferenceChecker ref = new ReferenceChecker(declarationToken);
    	// The returned type is whatever ReferenceChecker derives from the whole change set.
    	typeToChangeTokenTo = ref.checkIfSameTypeWithPointers(changes);
		return typeToChangeTokenTo;
    }
    /**
     * Changes the declaration of the selected
     * variable to whatever the type is determined to be in  
     * getTypeToChangeTo; if that type is null then it doesn't change
     * the type.  The typeToChangeTokenTo shouldn't be null, but this is to 
     * avoid NullPointerExceptions.
     * 
     * @param typeToChangeTokenTo The type that the variable is determined to
     * need to be changed to.
     */  
    @SuppressWarnings("unchecked")
	protected void changeTypeInFile(Type typeToChangeTokenTo) {
        if (typeToChangeTokenTo != null) {
            CInitDeclarator initDec = declarationToken.findNearestAncestor(CInitDeclarator.class);
            CDeclaration dec = declarationToken.findNearestAncestor(CDeclaration.class);
            IASTListNode<ICDeclarationSpecifier> decTypeList= dec.getDeclarationSpecifiers();           
            IASTListNode<CInitDeclarator> declaredVariables = dec.getInitDeclaratorList();
            // Records where the selected variable sat in the declarator list, so its retyped
            // declaration is written back at the same position.
            int changedDecSpot = 0;
            String resultingDeclarations = "";
            boolean addedPossibleCommentBefore = false;
            // Each declarator gets its own slot, so the rewritten declarations keep the source
            // order of the variables.
            String[] declarations = new String[declaredVariables.size()];
            for (int i = 0 ; i < declaredVariables.size(); i++) {
            	// A declaration that lists several variables is split into one declaration per
            	// variable, so that only the selected one gets the new type. For example, with
            	// "int a, b;" and b selected as long, this yields "int a;" followed by " long b;".
            	if (!DeclaratorUtil.getDeclaratorIdentifier(declaredVariables.get(i).getDeclarator()).getText().equals(declarationToken.getText())) {
            		// Only the first kept declaration carries the full specifier text. Later ones
            		// keep that text only from its first newline onward, so anything before that
            		// newline is not repeated.
            		if (addedPossibleCommentBefore) {
            			int pos = decTypeList.toString().indexOf("\n");
            			if (pos > -1) {
            				declarations[i] = decTypeList.toString().substring(pos) + " " + declaredVariables.get(i) + ";";            			
            			} else		
            				declarations[i] = decTypeList.toString() + " " + declaredVariables.get(i) + ";";
            		} else {
            			declarations[i] = decTypeList.toString() + " " + declaredVariables.get(i) + ";";
            			addedPossibleCommentBefore = true;
            		}
            	} else {
            		changedDecSpot = i;
                }
            }
            CDeclaration newNode = null;
            ASTListNode<CDeclaration> newNodes = new ASTListNode<CDeclaration>();
    		try {
	    		if (addedPossibleCommentBefore) {
	    			// When another declaration already carries the leading whitespace, the
	    			// selected one keeps only the part of that whitespace from its first newline
	    			// on, for the same reason.
	    			int pos = decTypeList.get(0).findFirstToken().getWhiteBefore().indexOf("\n");
	    			if (pos > -1)
	    				declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore().substring(pos) + typeToChangeTokenTo.toString() + " " + initDec.toString() + ";";	    				
	    			else
	    				declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore() + typeToChangeTokenTo.toString() + " " + initDec.toString() + ";";
	
	    		} else 
	    			declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore() + typeToChangeTokenTo.toString() + " " + initDec.toString() + ";";    		
				// The concatenated text is built before parsing so that it is ready as the
				// replacement if parsing fails.
				for (int i = 0; i < declarations.length; i++)
		        	resultingDeclarations += declarations[i];
	        	for (int i = 0; i < declarations.length; i++) {
					// Each piece is parsed separately, so every variable becomes its own
					// CDeclaration node in the replacement list.
					newNode = (CDeclaration) new CParser().parseDeclaration(new Lexer(declarations[i]));
					newNodes.add(newNode);
				}
				dec.replaceWith(newNodes);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	// If any piece fails to parse, the declaration is replaced with the raw text
	        	// instead of with nodes.
	        	dec.replaceWith(resultingDeclarations);
	        } 
        }
    }
    /**
     * This is the actual refactoring transformation method.
     *	First it finds the changes to the ITC object, then it determines
     * the type to change to, then it changes the type of the reference in
     * the file.
     * 
     * @param status An object used for storing error messages and other
     * information.
     * @param pm An object used for storing progress information.
     * 		
     */  
    @Override
    protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
        // The order is fixed: the changes must exist before the type can be derived from them, and
        // that type must exist before the declaration is rewritten.
        HashSet<ChangeObject> changes = getITCRefactoringChanges();
        Type typeToChangeTokenTo = getTypeToChangeTo(changes);
        if (DEBUG)
        	logITCChangeInfo(changes, typeToChangeTokenTo);
        changeTypeInFile(typeToChangeTokenTo);
    }

    /**
     * Produces verbose logging information about the type change that this
     * refactoring changes to - needs to be in debug mode.
     * 
     * @param changes The set of ChangeObjects that were found from the file.
     * @param typeToChangeTokenTo The type that the variable will be changed to.
     */
    private void logITCChangeInfo(HashSet<ChangeObject> changes, Type typeToChangeTokenTo) {
    	// The first reference stands for the variable in the logged change entry.
    	Token reference = referenceTokens.get(0);
        ReferenceChecker ref = new ReferenceChecker(tokenToCast);
        ArrayList<Type> typeArray = null;
        try {
        	typeArray = ref.checkReferences(changes);
        } catch (Throwable e) {
        	e.printStackTrace();
        	// Any failure while checking references ends the whole process, not only this
        	// refactoring.
        	System.exit(1);
        }
        CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class);
        String functionString;
        if (functionDef == null) 
        	functionString = "global";
        else
        	functionString = functionDef.getDeclarator().toString();
        int total;
        if (typeArray == null)
        	total = 0;
        else 
        	total = typeArray.size();
        HashMap<String, Integer> hash = new HashMap<String, Integer>();
        if (typeArray != null) {
	        for(int i = 0; i < typeArray.size(); i++) {
	        	String typeString = typeArray.get(i).toString();
	        	if (hash.containsKey(typeString))
	        		hash.put(typeString, (hash.get(typeString).intValue() + 1));
	        	else
	        		hash.put(typeString, 1);
	        }
        }
        if (typeToChangeTokenTo != null)
        	log.writeElement("change", log.createITCChangeAttribute(reference.toString().trim(), Type.of(reference.findNearestAncestor(ICExpression.class)).toString(), 
        									    typeToChangeTokenTo.toString(), new Integer(referenceTokens.size()).toString(), functionString), null, 0);
        else 
        	log.writeElement("no-change", log.createITCNoChangeAttribute(reference.toString().trim(), Type.of(reference.findNearestAncestor(ICExpression.class)).toString(),
        								 new Integer(referenceTokens.size()).toString()), null, 0);
        ArrayList<String> percentChangesArray = new ArrayList<String>();
        for(String key: hash.keySet()) {
        	// Spaces in a type name become hyphens to form attribute names. For example, "unsigned
        	// int" yields "unsigned-int-count" and "unsigned-int-percent".
        	percentChangesArray.add(key.replaceAll(" ", "-") + "-count");
        	percentChangesArray.add(new Integer(hash.get(key)).toString());
        	percentChangesArray.add(key.replaceAll(" ", "-") + "-percent");
        	// The percentage is the share of all checked reference types, rounded: 3 "int" results
        	// out of a total of 4 give 75. The map is empty whenever total is 0, so this division
        	// never runs with a zero total.
        	percentChangesArray.add(new Long(Math.round(((double) hash.get(key) / total) * 100)).toString());
        }
        // The total is appended after all per-type pairs, under the name "out-of".
        percentChangesArray.add("out-of");
        percentChangesArray.add(new Integer(total).toString());
        String[] percentChanges = new String[percentChangesArray.size()];
        percentChanges = percentChangesArray.toArray(percentChanges);
        log.writeElement("percent-used", percentChanges, null, 1);
        for (ChangeObject change : changes) {
        	// INFO changes carry no cast type. All other changes are cast to ITCChangeObject to
        	// read theirs.
        	if (change.getModification() != ChangeObject.ModificationType.INFO) {
        		String[] checkedExpression = {"expression", change.getExpression().toString().trim(), 
        									  "calculated-type", ((ITCChangeObject) change).getCastType().toString(), 
        									  "expression-class", change.getExpression().getClass().toString()};
        		log.writeElement("checked-expression", checkedExpression, null, 1);
        	}
        }
        log.closeElements(1);
    }

    /**
     * Checks that the selection names an integer variable with at least one reference in an unsafe
     * context. The checks run in a fixed order (selected token, declaration, references, integer
     * type, unsafe use), and each failure logs its own reason in debug mode before calling fail.
     */
    @Override
    protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
    	// A token set through setTokenToCast skips the editor search; only a null token falls back
    	// to the current selection.
    	if (tokenToCast == null)
        	tokenToCast = findInSelected(Token.class, astOfFileInEditor);    	
    	if (tokenToCast == null) {
    		if (DEBUG)
	    		log.writeElement("test", log.createTestAttributes(testID, "null", "fail", "initial check", "token is null", "none"), "Please select an identifier.", 1);
    		fail("Please select an identifier.");
    	}
    	// A selected token outside any init declarator is a use of the variable, so its
    	// declaration is looked up. A token inside one is the declaration itself.
    	if (tokenToCast.findNearestAncestor(CInitDeclarator.class) == null)
    		declarationToken = followDeclaration(tokenToCast);
    	else
    		declarationToken = tokenToCast;
    	// References are collected from the declaration rather than from the selected token, so
    	// every use is found whichever occurrence was selected.
    	referenceTokens = followNameBinding(declarationToken, Direction.INCOMING.ordinal());  
    	if (declarationToken == null) {
    		if (DEBUG)
	    		log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "declaration is null", "none"), "Cannot find the declaration of the identifier.", 1);
    		fail("Cannot find the declaration of the identifier.");
    	}
        CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
        String functionString;
        if (functionDef == null) 
        	functionString = "global";
        else
        	functionString = functionDef.getDeclarator().toString();        
    	// No references is reported before the type and usage checks, because isUnsafe walks
    	// referenceTokens and finds nothing to judge in an empty list.
    	if ((referenceTokens == null) || (referenceTokens.size() == 0)) {
    		if (DEBUG)
        	log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "no references", functionString), "The identifier has not been used.", 1);
        	fail("The identifier has not been used.");
    	} if (!isIntegerType()) {
    		if (DEBUG)
        	log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "not an integer", functionString), "The selected token is not of integer type.", 1);
        	fail("The selected token is not of integer type."); 
        } if (!isUnsafe()) {
        	if (DEBUG) 
            	log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "used safely", functionString), "The selected token has not been used in an unsafe context.", 1);
        	fail("The selected token has not been used in an unsafe context.");
        }
       
    }

    @Override
    public String getName() {
        return "Change Integer Type";
    }

    @Override
    public String getShortName() {
        return "CIT";
    }

    @Override
    public Quality getQuality() {
        return Quality.IN_TESTING;
    }
    
    /**
     * Finds an expression that a particular token is in.
     * 
     * @param token The token to find the expression for.
     * 
     * @return An ICExpression that the token is found in,
     * or null if the token is not found in an expression.
     */    
    private ICExpression followToExpression(IASTNode token) {
        // An enclosing expression statement takes precedence, and its whole expression is
        // returned.
        CExpressionStatement statement = token.findNearestAncestor(CExpressionStatement.class);
        if (statement == null) {
            IASTNode parent = token.getParent();
            ICExpression expr = null;
            // Outside an expression statement, the search climbs while the parent is an expression
            // or lies inside a function call. A parent that is not an expression is replaced by
            // its nearest enclosing call, so an argument reaches the call and beyond. The
            // outermost expression visited is returned, and null is returned when the direct
            // parent is neither.
            if (parent instanceof ICExpression || parent.findNearestAncestor(CFunctionCallExpression.class) != null) {
                while (parent instanceof ICExpression || parent.findNearestAncestor(CFunctionCallExpression.class) != null) {
                    if (parent instanceof ICExpression) {
                        
                    } else {
                        parent = parent.findNearestAncestor(CFunctionCallExpression.class);
                    }
                    expr = (ICExpression) parent;
                    parent = parent.getParent();
                }
            } else {
                return null;
            }
            return expr;
        } else {
            return statement.getExpression();
        }
    }
    /**
     * Finds the declaration of a particular token using name binding.
     * 
     * @param token The token to search for the declaration of.
     * @return The declaring token, or the token itself if no declaration is found.
     * @throws PreconditionFailure If the given token refers to an ambiguous declaration
     * (ex: two variables with the same name).
     */
    private Token followDeclaration(Token token) throws PreconditionFailure {
        // The token's own reference is fetched first so that the token itself can be returned when
        // no declaration is found.
        CTokenRef tokenRef = CVPG.getInstance().getTokenRef(token);
        Set<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
        // More than one candidate declaration is reported as ambiguous instead of choosing one.
        if (declarationTokenRefs.size() > 1) {
            fail(tokenToCast.getText() + " is ambiguously declared");
        } else if (declarationTokenRefs.isEmpty()) {
            return tokenRef.getASTNode();
        }
        return declarationTokenRefs.iterator().next().getASTNode();
    }

    /**
     * Finds whether a particular token and its parent
     * expression or type is some kind of integer.  Array
     * types are first converted to pointer types.
     * Uses the IntegerHierarchy class to determine whether
     * the token is some kind of integer.
     * 
     * @return Whether a particular token is an integer.
     */
    protected boolean isIntegerType() {
        CIdentifierExpression idExpression = tokenToCast.findNearestAncestor(CIdentifierExpression.class);
        // The type at the use site is tried first. Only when no identifier expression encloses the
        // token, or its type is unknown, is the declared type checked.
        if (idExpression != null) {
        	Type modifiedType = Type.unqualifiedTypeOf(Type.of(idExpression));
        	// Arrays are judged by their pointer form, so "int a[3]" is checked as "int *".
        	modifiedType = convertToPointer(modifiedType);
        	if (modifiedType != null) {
	        	String derivedTypeString = modifiedType.toString();
	        	if (derivedTypeString != null)
	        		return (IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED);
        	}
        } if (tokenToCast.findNearestAncestor(CInitDeclarator.class) != null) {
        	Type modifiedType = Type.unqualifiedTypeOf(Type.getDeclarationType(tokenToCast));
        	modifiedType = convertToPointer(modifiedType);
        	if (modifiedType != null) {
	        	String derivedTypeString = modifiedType.toString();
	        		if (derivedTypeString != null)
	        			return (IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED);
        	} return false;        	
        } return false;        	
    }
    /**
     * Converts an array type to a pointer type over the array's element
     * type, with one pointer level per array dimension.  Any other type
     * is returned unchanged.
     * 
     * @param type The type that is recorded as the array's type
     * @return The type that should be the array's type based on its 
     * element type
     */
    private Type convertToPointer(Type type) {
    	// Each array dimension adds one pointer level over the element type. For example,
    	// dimensions {2, 3} give a pointer to a pointer to the element type.
    	if (type instanceof ArrayType) {
    		int[] dimensions = ((ArrayType) type).getDimensions();
    		Type innerType = ((ArrayType) type).getElementType();
    		Type pointerType = new PointerType(innerType);
    		for(int i = 0; i < dimensions.length - 1; i++)
    			pointerType = new PointerType(pointerType);
    			return pointerType;
    	} return type;
    }
    /**
     * Uses the sensitiveFunctions list to determine whether the
     * refactoring verification algorithm should continue or is 
     * called in an unsafe context.  Determines if the token
     * is in an unsafe context by determining if it is a control
     * statement (if, while, etc.), within the array access brackets,
     * within a function call that is security-critical (found in the
     * sensitiveFunctions list), or if it is returned from a function.
     * 
     * @return Whether the given token is used in an unsafe way or not, which 
     * defined by whether the token is in whether the token is in a control statement,
     * is being used to index an array, is being passed into a security-critical 
     * function, or is being returned from a function.
     */
    private boolean isUnsafe() {
    	CFunctionCallExpression functionCall;
    	// Returns at the first reference found in an unsafe context. The order of the checks
    	// decides which reason gets logged: sensitive call, control statement, array access, then
    	// return statement.
    	for(Token referenceToken : referenceTokens) {
        	functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
	        CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
	        String functionString;
	        if (functionDef == null) 
	        	functionString = "global";
	        else
	        	functionString = functionDef.getDeclarator().toString();
	        // Only the nearest enclosing call is checked, and only when the callee is a plain
	        // identifier. A call made through any other expression never counts as sensitive.
	        if (functionCall != null && functionCall.getFunction() instanceof CIdentifierExpression && isSensitiveFunction(((CIdentifierExpression) functionCall.getFunction()).getIdentifier().getText())) {
	        	if (DEBUG)
	        		log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in unsafe function", functionString), null, 0);
	        	return true;
	        } if (!((referenceToken.findNearestAncestor(CIfStatement.class) == null) && (referenceToken.findNearestAncestor(CWhileStatement.class) == null) && 
	        		(referenceToken.findNearestAncestor(CDoStatement.class) == null) && (referenceToken.findNearestAncestor(CForStatement.class) == null) &&
	        		(referenceToken.findNearestAncestor(CSwitchStatement.class)) == null)) {
	        	if (DEBUG)
	        		log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in control statement", functionString), null, 0);
	        	return true;
	        } else if (referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null) {
	        	if (DEBUG)
	        		log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in array access", functionString), null, 0);
	        	return true;
	        } else if (referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
	        	if (DEBUG)
	        		log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in return statement", functionString), null, 0);
	        	return true;
	        }
    	}
    	return false;
    }
    
    /**
     * Looks through the 
     * sensitiveFunctions list to determine if a given function name corresponds to
     * a security-critical function or not.
     * 
     * @param functionName The name of the function to check.
     * @return Whether the given function is security-critical or not.
     */
    private boolean isSensitiveFunction(String functionName) {
    	// Matching is exact and case-sensitive against the names from SoptUtilities.
    	for (String sensitiveFunction : sensitiveFunctions) {
    		if (sensitiveFunction.equals(functionName))
    			return true;
    	} return false;
    }

    /**
     * Uses NameBinding and CTokenRef objects to determine the declarations
     * and/or references of a particular token
     * 
     * @param passedToken The token to conduct name binding analysis on
     * @param direction The direction to search for declarations and references
     * @return An array of Tokens that are found to have declarations and/or references
     * to the original passed token
     */
    private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
        Iterable<CTokenRef> tokenRefs = null;
        ArrayList<Token> tokens = new ArrayList<Token>();
        CVPG.getInstance().getTokenRef(passedToken);
        // The direction arrives as an enum ordinal. OUTGOING finds declarations, and any other
        // value finds references.
        if (direction == Direction.OUTGOING.ordinal())
            tokenRefs = NameBinding.findDeclaration(passedToken);
        else
            tokenRefs = NameBinding.findReferences(passedToken);
        // No bindings yields an empty list rather than null.
        if (tokenRefs != null) {
            for (CTokenRef tokenRef : tokenRefs) {
                tokens.add(tokenRef.getASTNode());
            }
        }
        return tokens;
    }

    /**
     * Uses the topDownNodeSearch and bottomUpNodeSearch methods to find
     * tokens within the selection.
     * 
     * @param nodeType The type of node to find.
     * @param node The node that is selected in the text editor
     * @return The node of the given type that is found in the selected node.
     **/
    protected <T> T findInSelected(Class<T> nodeType, Object node) {
        // First looks for the innermost node of the type that encloses the selection. Only if none
        // exists does it look for a node lying inside the selection.
        tokenOffsets = CPPASTUtil.findOffsetsForTokens(astOfFileInEditor);
        T result = topDownNodeSearch(nodeType, node);
        if (result != null) {
            return result;
        }
        result = bottomUpNodeSearch(nodeType, node);
        return result;
    }

    /**
     * Searches the children of the given node first; if nothing is found,
     * returns the outermost node of the given type, starting from the
     * given node and going up its parents, that lies within the selection.
     * 
     * @param nodeType The type of node to search for.
     * @param node The node to search children for nodes with the given type
     * in.
     * @return The node found with the given type, or null.
     */
    @SuppressWarnings("unchecked")
    protected <T> T bottomUpNodeSearch(Class<T> nodeType, Object node) {
        T result = null;
        try {
            Method getChildren = node.getClass().getMethod("getChildren");
            Iterable children = (Iterable) getChildren.invoke(node);
            // The search is depth-first. Reflection failures are rethrown as Error.
            for (Object child : children) {
                result = bottomUpNodeSearch(nodeType, child);
                if (result != null) {
                    return result;
                }
            }
            // The node itself is checked once its children were searched, so a node without
            // children, such as a token, is checked too
            if (IASTNode.class.isAssignableFrom(node.getClass())) {
                // Once a node lies in the selection, the search keeps climbing and returns the
                // outermost ancestor that is also of the type and in the selection.
                if (nodeInSelection(nodeType, (IASTNode) node)) {
                    result = (T) node;
                    IASTNode parent = ((IASTNode) node).getParent();
                    while (parent != null) {
                        if (nodeInSelection(nodeType, parent)) {
                            result = (T) parent;

                        }
                        parent = parent.getParent();
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            throw new Error(e);
        }
        return result;
    }

    /**
     * Sees if the given node has its first and last tokens within the offset
     * and length that corresponds to the selected node within the text editor.
     * 
     * @param nodeType The type of node to search for.
     * @param node The node to compare the field's first and last token to the
     * selection offset and length of.
     * @return Whether the given node in within the selection range or not.
     */
    @SuppressWarnings("unchecked")
    protected <T> boolean nodeInSelection(Class<T> nodeType, IASTNode node) {
        try {
            Method findFirstToken = node.getClass().getMethod("findFirstToken");
            Object firstToken = findFirstToken.invoke(node);
            Method findLastToken = node.getClass().getMethod("findLastToken");
            Object lastToken = findLastToken.invoke(node);
            if ((firstToken == null) || (lastToken == null)) {
                return false;
            }
            int firstOffset = tokenOffsets.getOrDefault(firstToken, ((Token) firstToken).getOffset());
            int lastOffset = tokenOffsets.getOrDefault(lastToken, ((Token) lastToken).getOffset());
            Method getLength = lastToken.getClass().getMethod("getLength");
            // The end offset is the last token's offset plus its length. For example, a last token
            // at 14 with length 3 ends at 17, which fits a selection at offset 10 with length 7.
            lastOffset += (Integer) getLength.invoke(lastToken);
            // The node must lie wholly inside the selection; touching either boundary still counts
            // as inside.
            if ((firstOffset < this.editorSelectionOffset) || (lastOffset > (this.editorSelectionOffset + this.editorSelectionLength))) {
                return false;
            }
            if (!nodeType.isAssignableFrom(node.getClass())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Searches downward through the children that enclose the selection
     * for the innermost node with the given type.
     * 
     * @param nodeType The type of node to search for.
     * @param node The node whose children are searched.
     * @return The node found under the passed node with the given nodeType, or null.
     */
    @SuppressWarnings("unchecked")
    protected <T> T topDownNodeSearch(Class<T> nodeType, Object node) {
        T result = null;
        try {
            Method getChildren = node.getClass().getMethod("getChildren");
            Iterable children = (Iterable) getChildren.invoke(node);
            for (Object child : children) {
                if (IASTNode.class.isAssignableFrom(child.getClass())) {
                    Method findFirstToken = child.getClass().getMethod("findFirstToken");
                    Object firstToken = findFirstToken.invoke(child);
                    Method findLastToken = child.getClass().getMethod("findLastToken");
                    Object lastToken = findLastToken.invoke(child);
                    if ((firstToken == null) || (lastToken == null)) {
                        continue;
                    }
                    int firstOffset = tokenOffsets.getOrDefault(firstToken, ((Token) firstToken).getOffset());
                    int lastOffset = tokenOffsets.getOrDefault(lastToken, ((Token) lastToken).getOffset());
                    Method getLength = lastToken.getClass().getMethod("getLength");
                    lastOffset += (Integer) getLength.invoke(lastToken);
                    // A child qualifies only if it encloses the whole selection, boundaries
                    // included. A deeper match is preferred over the child itself.
                    if ((firstOffset <= this.editorSelectionOffset) && (lastOffset >= (this.editorSelectionOffset + this.editorSelectionLength))) {
                        result = topDownNodeSearch(nodeType, child);
                        if ((result == null) && nodeType.isAssignableFrom(child.getClass())) {
                            return (T) child;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Error(e);
        }
        return result;
    }

    /**
     * Collects the references to a token into a set, which drops duplicates. It returns null when
     * no CVPG instance exists.
     */
    private Iterable<Token> reverseNameBinding(Token token) {
        CVPG vpg = CVPG.getInstance();
        if (vpg == null) {
            return null;
        }
        Set<Token> tokens = new HashSet<Token>();
        vpg.getTokenRef(token);
        Iterable<CTokenRef> declarationTokenRefs = NameBinding.findReferences(token);
        if (declarationTokenRefs != null) {
            for (CTokenRef declarationTokenRef : declarationTokenRefs) {
                tokens.add(declarationTokenRef.getASTNode());
            }
        }
        return tokens;
    }
}
