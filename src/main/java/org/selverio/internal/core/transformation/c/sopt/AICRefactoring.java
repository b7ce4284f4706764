package org.selverio.internal.core.transformation.c.sopt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.StructType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeBundle;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.TypeCastChangeObject;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * This class handles the Add Integer Cast refactoring.
 */

public class AICRefactoring extends CRefactoring {
    private Token tokenToCast = null;
    private ArrayList<Token> referenceTokens;
    private Token declarationToken;
    private HashSet<String> sensitiveFunctions;
    private XMLLogger log;
    private boolean DEBUG;
    private int testID = 0;
    
    private enum Direction {
        OUTGOING, INCOMING
    };

    /**
     * Standard Constructor
     */
    public AICRefactoring() {
        super();
        initializeSensitiveFunctions();
        SoptUtilities.setDataSet();
        DEBUG = DebugFlag.getInstance().getDebugBool();
        log = XMLLogger.getInstance();
    }

    /**
     * Getter method for tokenToCast
     * 
     * @return the token that we want to cast
     */
    public Token getTokenToCast() {
        return tokenToCast;
    }

    /**
     * Setter method for tokenToCast
     * 
     * @param newToken the new token that we want to cast
     */
    public void setTokenToCast(Token newToken) {
        tokenToCast = newToken;
    }

    /**
     * Getter method for referenceTokens
     * 
     * @return the reference tokens (use sites)
     */
    public ArrayList<Token> getReferenceTokens() {
        return referenceTokens;
    }

    /**
     * Setter method for referenceTokens
     * 
     * @param newReferenceTokens the reference tokens (use sites)
     */
    public void setReferenceTokens(ArrayList<Token> newReferenceTokens) {
        referenceTokens = newReferenceTokens;
    }

    /**
     * Getter method for the declaration token
     * 
     * @return Declaration token
     */
    public Token getDeclarationToken() {
        return declarationToken;
    }

    /**
     * Setter method for the declaration token
     * 
     * @param newDeclarationToken declaration token
     */
    public void setDeclarationToken(Token newDeclarationToken) {
        declarationToken = newDeclarationToken;
    }

    /**
     * Getter method for the sensitive function list
     * @return list of sensitive functions
     */
    public HashSet<String> getSensitiveFunctions() {
        return sensitiveFunctions;
    }

    /**
     * Setter method for the sensitive functions list
     * 
     * @param newSensitiveFunctions list of sensitive functions
     */
    public void setSensitiveFunctions(HashSet<String> newSensitiveFunctions) {
        sensitiveFunctions = newSensitiveFunctions;
    }

    /**
     * An internal method that initializes the list of sensitive functions
     */
    private void initializeSensitiveFunctions() {
        sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
    }

    @Override
    public String getName() {
        return "Add Integer Cast";
    }

    @Override
    public String getShortName() {
        return "AIC";
    }

    @Override
    public Quality getQuality() {
        return Quality.IN_TESTING;
    }

    /**
     * This method is used to find whether our refactoring can be applied on
     * the given selected code.
     */
    @Override
    protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
        // A token set beforehand through setTokenToCast skips the editor selection entirely.
        if (tokenToCast == null) {
            IASTNode node = findSelected(IASTNode.class, astOfFileInEditor);
            if (node == null) {
                fail("Selection is invalid.");
            }
            // For an element access the identifier is used rather than the first token, since the
            // first token of such an expression may be something other than that identifier.
            if (node instanceof CElementAccessExpression) {
                tokenToCast = ((CElementAccessExpression) node).getIdentifier();
            } else {
                tokenToCast = node.findFirstToken();
            }
        }

        // References are gathered from the declaration, not from the selected token, so every use
        // of the same variable is covered whichever occurrence was selected.
        declarationToken = followDeclaration(tokenToCast);

        referenceTokens = followNameBinding(declarationToken, Direction.INCOMING.ordinal());

        // Reached when the selected node has no first token; followDeclaration and
        // followNameBinding have already been called with the null token by this point.
        if (tokenToCast == null) {
            if (DEBUG)
                log.writeElement(
                        "test",
                        log.createTestAttributes(testID, "null", "fail", "initial check",
                                "token is null", "none"), "Please select an identifier.", 1);
            fail("Please select an identifier.");
        }

        if (declarationToken == null) {
            if (DEBUG)
                log.writeElement(
                        "test",
                        log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check",
                                "declaration is null", "none"), "Cannot find the declaration of the identifier.",
                        1);
            fail("Cannot find the declaration of the identifier.");
        }
        
        CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
        String functionString;
        if(functionDef == null) functionString = "global";
        else functionString = functionDef.getDeclarator().toString();
        // An empty list is treated the same as null, because followNameBinding returns an empty
        // list, never null.
        if (referenceTokens == null || referenceTokens.size() == 0) {
            if (DEBUG)
                log.writeElement(
                        "test",
                        log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check",
                                "no references", functionString), "The identifier has not been used.", 1);
            fail("The identifier has not been used.");
        }

        // Checks run in this order because each later check relies on the results of the earlier
        // ones: integer type, then an unsafe use among the references.
        if (!isIntegerType()) {
            if (DEBUG)
                log.writeElement(
                        "test",
                        log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check",
                                "not an integer", functionString), "The selected token is not of integer type.",
                        1);
            fail("The selected token is not of integer type.");
        }

        if (!isUnsafe()) {
            if (DEBUG)
                log.writeElement(
                        "test",
                        log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check",
                                "used safely", functionString), "The selected token has not been used in an unsafe context.",
                        1);
            fail("The selected token has not been used in an unsafe context.");
        }
    }
    
    /**
     * Check to see whether any of the reference tokens has been used 
     * in an unsafe context (a sensitive function call, a control statement,
     * an array access or a return statement).
     * 
     * @return true if some reference token has been used in an unsafe context, false otherwise
     */
    private boolean isUnsafe() {  
        for(Token referenceToken : referenceTokens){
            CFunctionCallExpression functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
            // Depends only on the declaration, so the result is the same on every iteration of the
            // loop.
            CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
            String functionString;
            if(functionDef == null) functionString = "global";
            else functionString = functionDef.getDeclarator().toString();
            
            if (functionCall != null) {
                // The instanceof test is repeated; one copy would be enough.
                if (functionCall.getFunction() instanceof CIdentifierExpression && 
                     (functionCall.getFunction() instanceof CIdentifierExpression) && 
                     isSensitiveFunction(((CIdentifierExpression)functionCall.getFunction()).getIdentifier().getText())) {
                    if (DEBUG)
                        log.writeElement(
                                "test",
                                log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe",
                                        "in unsafe function", functionString), null, 0);
                    return true;
                } else if (functionCall.getFunction() instanceof CPrefixUnaryExpression && 
                         isSensitiveFunction(((CPrefixUnaryExpression)functionCall.getFunction()).getSubexpression().findFirstToken().getText())) {
                    if (DEBUG)
                        log.writeElement(
                                "test",
                                log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe",
                                        "in unsafe function", functionString), null, 0);
                    return true;
                }
            }
            
            // Any enclosing control statement counts, including a reference deep in the body of a
            // loop, and not only one that appears in its condition.
            if (referenceToken.findNearestAncestor(CIfStatement.class) != null ||
                referenceToken.findNearestAncestor(CWhileStatement.class) != null ||
                referenceToken.findNearestAncestor(CDoStatement.class) != null ||
                referenceToken.findNearestAncestor(CForStatement.class) != null ||
                referenceToken.findNearestAncestor(CSwitchStatement.class) != null) {
                if(DEBUG)
                log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), 
                        "pass", "token used unsafe", "in control statement", functionString), null, 0);
                return true;
            } else if (referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null) {
                if (DEBUG)
                    log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), 
                            "pass", "token used unsafe", "in array access", functionString), null, 0);
                return true;
            } else if(referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
                if(DEBUG)
                    log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", 
                            "token used unsafe", "in return statement", functionString), null, 0);
                return true;
            }
        }
        // True is returned on the first unsafe use; false only when no reference matches any of
        // the contexts.
        return false;
    }
    
    /**
     * Find if the given function name is a sensitive function
     * 
     * @param functionName name of the function we want to check
     * @return true if sensitive, false otherwise
     */
    private boolean isSensitiveFunction(String functionName) {
        for (String sensitiveFunction : sensitiveFunctions) {
            if (sensitiveFunction.equals(functionName))
                return true;
        }
        return false;
    }

    /**
     * Determine the type of the nearest expression enclosing the selected token.
     * If it is a non-struct type with a nonzero rank in the integer hierarchy,
     * we return true; in all other scenarios, we return false. 
     * 
     * @return true if the type is an integer type, false otherwise
     */
    protected boolean isIntegerType() {
        ICExpression expression = tokenToCast.findNearestAncestor(ICExpression.class);
        if (expression != null) {
            // Qualifiers are dropped and arrays become pointers before the rank lookup, so const
            // int and int[3] are looked up as int and int*.
            Type modifiedType = convertToPointer(Type.unqualifiedTypeOf(Type.of(expression)));
            if (modifiedType != null && !(modifiedType instanceof StructType)) {
                String derivedTypeString = modifiedType.toString();
                // Rank 0 means the type string is not in the integer hierarchy.
                if (derivedTypeString != null && IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void doValidateUserInput(final IErrorLog aStatus, final IProgressReporter aMonitor) throws PreconditionFailure {
        // We do not need anything here
    }

    @Override
    protected void doTransform(final IErrorLog errorLog, final IProgressReporter progressReporter) throws PreconditionFailure {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
        HashSet<ICExpression> expressions = new HashSet<ICExpression>();
        HashSet<ChangeObject> stringChanges = new HashSet<ChangeObject>();

        // Fill the <expressions> hash set with all the reference expressions
        for (Token referenceToken : referenceTokens) {
            IASTNode enclosingExpression = null;
            // Each reference is widened to the outermost expression holding it in its enclosing
            // statement, so two references in one such expression collapse into one entry of the hash set.
            if(referenceToken != null && referenceToken.getParent() != null) enclosingExpression = followToExpression(referenceToken.getParent());
            if (enclosingExpression != null && enclosingExpression instanceof ICExpression) {
                expressions.add((ICExpression) enclosingExpression);
            }
        }

        // Search for all the changes needed, and attempt to filter them
        for (ICExpression expression : expressions) {
            Set<ChangeObject> localChanges = TypeCastChangeObject.findCast(expression);
            if (localChanges != null) {
                changes.addAll(localChanges);
            }
        }
        // Filtering runs once over the union of all casts, so overlapping casts found from
        // different reference expressions are resolved together.
        changes = ChangeObject.filterChanges(changes);

        // Get the changes that need to be made and perform them
        if (changes.size() > 0) {
            for (ChangeObject change : changes) {
                // Changes that yield a replacement node are applied right away; those that yield
                // only a change string are deferred to the ordered pass below.
                ChangeBundle modification = TypeCastChangeObject.getModification((ICExpression) change.getExpression(),
                        ((TypeCastChangeObject) change).getCastType());
                if (modification != null) {
                    if (modification.getChangedNode() != null) {
                        if (DEBUG) {
                            CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class);
                            String functionString;
                            if(functionDef == null) functionString = "global";
                            else functionString = functionDef.getDeclarator().toString();
                            Type type = Type.of((ICExpression)change.getExpression());
                            log.writeElement("change", log.createTypeChangeAttributes(change.getExpression().toString(), 
                                    type == null? "null" : type.toString(), 
                                    modification.getChangedNode().toString(), 
                                    ((TypeCastChangeObject)change).getResultingCastType().toString(),
                                    ((TypeCastChangeObject)change).getContextExpr().getClass().toString(), 
                                    ((TypeCastChangeObject)change).getContextExpr().toString(), 
                                    functionString, 
                                    String.valueOf(((TypeCastChangeObject) change).getContextExpr().getOffset()),
                                    String.valueOf(((TypeCastChangeObject) change).getContextExpr().getLength())), null, 
                                    1);
                        }
                        change.getExpression().replaceWith(modification.getChangedNode());
                    } else {
                        stringChanges.add(change);
                    }
                }
            }

            // Do the string changes, always applying first a change that is not
            // the parent of another pending change
            while (stringChanges.size() > 0) {
                // Falls back to an arbitrary element when every pending change is the parent of
                // another, so the loop still makes progress and ends once the set is empty.
                ChangeObject stringChange = stringChanges.iterator().next();
                // String changes replace text, so a child expression is rewritten before its
                // parent; rewriting the parent first would detach the child node still held by
                // another pending change.
                for (ChangeObject candidate : stringChanges) {
                    if (!isParent(candidate, stringChanges)) {
                        stringChange = candidate;
                        break;
                    }
                }

                ChangeBundle modification = TypeCastChangeObject.getModification((ICExpression) stringChange
                        .getExpression(), ((TypeCastChangeObject) stringChange).getCastType());
                if (DEBUG) {
                    CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class);
                    String functionString;
                    if(functionDef == null) functionString = "global";
                    else functionString = functionDef.getDeclarator().toString();
                    log.writeElement("change", log.createTypeChangeAttributes(stringChange.getExpression().toString(), 
                            String.valueOf(Type.of((ICExpression)stringChange.getExpression())), 
                            modification.getChangeString(), 
                            ((TypeCastChangeObject)stringChange).getResultingCastType().toString(),
                            ((TypeCastChangeObject)stringChange).getContextExpr().getClass().toString(), 
                            ((TypeCastChangeObject)stringChange).getContextExpr().toString(), 
                            functionString, 
                            String.valueOf(((TypeCastChangeObject) stringChange).getContextExpr().getOffset()),
                            String.valueOf(((TypeCastChangeObject) stringChange).getContextExpr().getLength())), null,
                            1);
                }
                // Each pass removes exactly one change, so the loop runs once per string change.
                stringChange.getExpression().replaceWith(modification.getChangeString());
                stringChanges.remove(stringChange);
            }
        }
        // Logs the number of references, not the number of changes applied.
        if(DEBUG) log.writeElement("final-change", log.createAICFinalChangeAttributes(new Integer(referenceTokens.size()).toString()), null, 1);
    }

    /**
     * Follow a token to its declaration.
     * 
     * @param token token whose declaration we want to follow
     * @return the declaration token, or the token itself if no declaration is found
     * @throws PreconditionFailure if the token is ambiguously declared
     */
    private Token followDeclaration(Token token) throws PreconditionFailure {
        CTokenRef tokenRef = CVPG.getInstance().getTokenRef(token);
        Set<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);

        // More than one declaration fails the whole refactoring instead of picking one.
        if (declarationTokenRefs.size() > 1) {
            fail(tokenToCast.getText() + " is ambiguously declared");
        } else if (declarationTokenRefs.isEmpty()) {
            // With no declaration found, the token's own node stands in as the declaration, so
            // references are then searched from the token itself.
            return tokenRef.getASTNode();
        }
        return declarationTokenRefs.iterator().next().getASTNode();
    }

    /**
     * Follow a name binding
     * 
     * @param passedToken reference token that we want to follow to the declaration (direction 0),
     *        or declaration token that we want to follow reference tokens (direction 1) 
     * @param direction specify the direction:
     * 		  --- 0: OUTGOING means reference to declaration
     * 		  --- 1: INCOMING means declaration to reference
     * @return list of tokens related to the passed token
     */
    private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
        Iterable<CTokenRef> tokenRefs = null;
        ArrayList<Token> tokens = new ArrayList<Token>();
        // The returned reference is unused.
        CVPG.getInstance().getTokenRef(passedToken);

        // Direction is compared as an int ordinal, so any value other than 0 is treated as
        // INCOMING.
        if (direction == Direction.OUTGOING.ordinal())
            tokenRefs = NameBinding.findDeclaration(passedToken);
        else
            tokenRefs = NameBinding.findReferences(passedToken);

        if (tokenRefs != null) {
            for (CTokenRef aTokenRef : tokenRefs) {
                tokens.add(aTokenRef.getASTNode());
            }
        }
        return tokens;
    }

    /**
     * Convert the type to a pointer (arrays of any dimension are considered
     * to be pointers). All we do here is cycle through the dimensions and
     * then return a pointer.
     * 
     * @param type an array type or a basic type
     * @return the modified type pointer
     */
    private Type convertToPointer(Type type) {
        // Ex. int[10] => int*
        // Ex. int[5][10] => int**
        if (type instanceof ArrayType) {
            // Only the number of dimensions matters. For int[5][10], the element type int gets one
            // pointer plus one more for the second dimension, giving int**.
            int[] dimensions = ((ArrayType) type).getDimensions();
            Type innerType = ((ArrayType) type).getElementType();
            Type pointerType = new PointerType(innerType);
            // Starts from one pointer, so a single-dimension array gives exactly one level:
            // int[10] becomes int*.
            for (int i = 0; i < dimensions.length - 1; i++) {
                pointerType = new PointerType(pointerType);
            }
            return pointerType;
        }
        return type;
    }

    /**
     * Follow the token to its parent statement and then return the outermost expression in it holding the token
     * 
     * @param token the original token (usually a reference to a token)
     * @return the outermost expression holding the token in the enclosing statement, or the token itself if there is none
     */
    private IASTNode followToExpression(IASTNode token) {
        IASTNode temp = token;
        ICStatement stmt = temp.findNearestAncestor(ICStatement.class);
        if (stmt != null) {
            // Returns the outermost expression holding the token within the statement, falling
            // back to the first expression of the statement when none holds it.
            IASTNode outermost = null;
            for (IASTNode n = temp; n != null && n != stmt; n = n.getParent()) {
                if (n instanceof ICExpression) outermost = n;
            }
            if (outermost != null) return outermost;
            return stmt.findFirst(ICExpression.class);
        }
        // Outside any statement, the node itself is returned unchanged even when it is not an
        // expression; the caller discards such results.
        return temp;
    }

    /**
     * Set the test id used when logging
     * @param newTestID test id for the test case
     */
    public void setTestId(int newTestID) {
        testID = newTestID;
    }

    /**
     * Check if the given change is a parent to any other change in the set.
     * 
     * @param change the change we want to check
     * @param changes the set of changes
     * @return true if the give change is a parent of another change, false otherwise
     */
    private boolean isParent(ChangeObject change, HashSet<ChangeObject> changes) {
        ICExpression expression = (ICExpression) change.getExpression();
        for (ChangeObject tempChange : changes) {
            // Compared by identity, so the change itself is never counted as its own child.
            if (tempChange != change) {
                ICExpression tempExpression = (ICExpression) tempChange.getExpression();
                // Only direct children are compared, so a change two or more levels above another
                // pending change is not counted as its parent.
                for (IASTNode node : expression.getChildren()) {
                    if (node instanceof ICExpression) {
                        if (node == tempExpression) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
