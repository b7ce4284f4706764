package org.selverio.internal.core.transformation.c.sopt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeBundle;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class RAORefactoringNoChange extends CRefactoring {
    //List of unsafe C functions.
    private HashSet<String> sensitiveFunctions;
    //The Integer Arithmetic refactoring works on binary expressions.
    //We store a reference to the selected binary expression for convenience.
    private IASTNode selectedExpression;
    //Used for capture testing
    private Type lvalueType;
    private int lvalueRank;
    private int testID = 0;
    private IASTNode exprToTest = null;
    private XMLLogger log;
    
    private ArrayList<String> prefixExpressions;
    private ArrayList<String> postfixExpressions;
    
    //Used for debugging
    private boolean DEBUG;
    
    private static enum Direction {
        OUTGOING, INCOMING
    }
    
    public RAORefactoringNoChange() {
        initializeSensitiveFunctions();
        SoptUtilities.setDataSet();
        DEBUG = DebugFlag.getInstance().getDebugBool();
        // This overrides the shared debug flag, so logging and testID counting always run.
        DEBUG = true;
        log = XMLLogger.getInstance();
        prefixExpressions = new ArrayList<String>();
        postfixExpressions = new ArrayList<String>();
    }
    
    public void setTestExpr(IASTNode newExpr) {
        exprToTest = newExpr;
    }
    
    public void setTestId(int id) {
        testID = id;
    }
    
    /**
    * Initialize the sensitive functions set with the functions provided by
    * SoptUtilities.
    */
    private void initializeSensitiveFunctions() {
        sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
    }
    
    @Override
    public String getName() {
        return "Replace Arithmetic Operator";
    }
    
    @Override
    public String getShortName() {
        return "RAO";
    }
    
    @Override
    public Quality getQuality() {
        return Quality.IN_TESTING;
    }
    
    @Override
    public void doCheckInitialConditions(IErrorLog status, IProgressReporter monitor) 
                                                     throws PreconditionFailure {
        IASTNode expr = null;
        if (exprToTest == null) {
            List<Class<?extends Object>> classes = new ArrayList<Class<?extends Object>>();
            classes.add(CPrefixUnaryExpression.class);
            classes.add(CPostfixUnaryExpression.class);
            classes.add(CBinaryExpression.class);
            classes.add(CAssignmentExpression.class);
            expr = findInSelected(classes, astOfFileInEditor);
        } else {
            expr = exprToTest;
        }
        
        // In debug mode the first fail call throws, so the second one is reached only when DEBUG
        // is false.
        if (expr == null) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,"null","fail",
                    "initial check", "invalid expression type", "none"), "The selected " +
                    "part can not be converted to a binary expression with arithmetic " +
                    "operators", 1);
                fail("The selected part can not be converted to a binary expression " +
                     "with arithmetic operators");
            }
            fail("The selected part can not be converted to a binary expression " +
                     "with arithmetic operators");
        }
        
        CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
        String functionString;
        if (functionDef == null) {
            functionString = "global";
        } else {
            functionString = functionDef.getDeclarator().toString();
        }

        //ensure selected expression is a valid unary, binary, or assignment expression
        if (expr instanceof CPrefixUnaryExpression && (!(((CPrefixUnaryExpression)expr).getOperator().getTerminal().
            equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) || ((CPrefixUnaryExpression)expr).getOperator().
            getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) ||
            expr.findNearestAncestor(CExpressionStatement.class) == null)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID, expr.toString(),"fail",
                    "initial check","invalid prefix operator",functionString),
                    "The selected part does not a valid prefix operator for a binary expression", 1);
                fail("The selected part does not a valid prefix operator for a binary expression.");
            }
            fail("The selected part does not a valid prefix operator for a binary expression.");
        } else if (expr instanceof CPostfixUnaryExpression && (!(((CPostfixUnaryExpression)expr).getOperator().
            getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) || ((CPostfixUnaryExpression)expr).
            getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) || 
            expr.findNearestAncestor(CExpressionStatement.class) == null)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"fail",
                    "initial check","invalid postfix operator",functionString),
                    "The selected part does not a valid postfix operator for a binary expression", 1);
            }
            fail("The selected part does not a valid postfix operator for a binary expression.");
        } else if (expr instanceof CBinaryExpression && !isArithmeticExpression((CBinaryExpression) expr)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"fail",
                    "initial check","invalid binary operator",functionString),
                    "The selected binary expression is not" +
                    " an arithmetic expression.", 1);
            }
            fail("The selected binary expression is not an arithmetic expression.");
        } else if (expr instanceof CAssignmentExpression && (!(((CAssignmentExpression)expr).getAssignmentOperator().
            getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_EQUALS) ||
            ((CAssignmentExpression)expr).getAssignmentOperator().getOperator().getTerminal().
            equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_EQUALS) ||
            ((CAssignmentExpression)expr).getAssignmentOperator().getOperator().getTerminal().
            equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK_EQUALS) || 
            ((CAssignmentExpression)expr).getAssignmentOperator().getOperator().getTerminal().
            equals(InternalCParser.Terminal.LITERAL_STRING_SLASH_EQUALS)) || expr.
            findNearestAncestor(CExpressionStatement.class) == null)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"fail",
                    "initial check","invalid assignment operator",functionString),
                    "The selected assignment expression can not be converted to a valid binary expression.", 1);
            }
            fail("The selected assignment expression can not be converted " +
                "to a valid binary expression.");
        }
        
        //ensure the binary expression deals with integers
        if (!isIntegerOperation(expr)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"fail",
                    "initial check","operation on types other than integers",functionString),
                    "The selected part contains an arithmetic expression that does not have integer parameters", 1);
            }
            fail("The selected part contains an arithmetic expression that does not have integer parameters");
        }
        
        //ensure the selected token has been used unsafely
        if (!expressionIsUsedUnsafe(expr) && !isLvalueUnsafe(expr)) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"fail",
                    "initial check","used safely",functionString),
                    "The selected token has not been used in an unsafe context", 1);
            }
            fail("The selected token has not been used in an unsafe context.");
        }
        
        selectedExpression = expr;
    }
    
    /**
    * Returns an expression in the editor that matches the given type 
    * and is as close to the top of the abstract syntax tree as possible. It 
    * uses a top-down search, followed by a bottom-up search if there is no
    * match with the top-down approach.
    *
    * @param nodeType Type of node that we are looking for.
    * @return Expression of type nodeType.
    */
    protected <T extends Object > T findInSelected2(Class<T> nodeType, Object node){
        T result = null;
        try {
            Method getChildren = node.getClass().getMethod("getChildren");
            for (Object child: (Iterable<Object>) getChildren.invoke(node)) {
                if (result != null) {
                    return result;
                }
                
                if (IASTNode.class.isAssignableFrom(child.getClass())) {
                    Object firstToken = child.getClass().getMethod("findFirstToken").invoke(child);
                    Object lastToken = child.getClass().getMethod("findLastToken").invoke(child);
                    if (firstToken != null && lastToken != null) {
                        int firstOffset = ((Integer)firstToken.getClass().getMethod("getOffset").
                            invoke(firstToken)).intValue();
                        int lastOffset = ((Integer)lastToken.getClass().getMethod("getOffset").
                            invoke(lastToken)).intValue();
                        lastOffset += ((Integer)lastToken.getClass().getMethod("getLength").
                            invoke(lastToken)).intValue();
                        // This is a selection-containment check: a child whose token span encloses
                        // the selection is searched deeper first, and a child lying wholly inside
                        // the selection matches at once. Children without first and last tokens
                        // are skipped.
                        if (firstOffset <= editorSelectionOffset &&  lastOffset >= editorSelectionOffset + editorSelectionLength) {
                            result = findInSelected2(nodeType, child);
                            if (result == null && nodeType.isAssignableFrom(child.getClass())) {
                                result = (T) child;
                                return result;
                            }
                        
                        } else if (firstOffset >= editorSelectionOffset && lastOffset <= editorSelectionOffset + editorSelectionLength) {
                            if (nodeType.isAssignableFrom(child.getClass())) {
                                result = (T) child;
                                return result;
                            }
                            result = findInSelected2(nodeType, child);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            throw new Error(e);
        }
        return result;
    }
    
    /**
    * Returns the first expression in the editor that matches one of the given types.
    * If there are more than one expression that match the given types, it returns the
    * expression that is the closest to the top of the abstract syntax tree. It 
    * uses a top-down search, followed by a bottom-up search if there is no
    * match with the top-down approach.
    *
    * @param nodeType Type of node (can be a list) that we are looking for.
    * @return Expression of one of the classes in nodeType list.
    */
    @SuppressWarnings("unchecked")
    protected <T extends Object > T findInSelected(List<Class<?extends Object>> nodeType, Object node) {
        T result = (T) topDownNodeSearch(nodeType, node);
        if (result != null) {
            return result;
        }
        result = (T) bottomUpNodeSearch(nodeType, node);
        return result;
    }
    
    @SuppressWarnings("unchecked")
    protected <T extends Object > T bottomUpNodeSearch(List<Class<?extends Object>> nodeType, Object node){
        T result = null;
        try {
            Method getChildren = node.getClass().getMethod("getChildren");
            for (Object child: (Iterable<Object>) getChildren.invoke(node)) {
                result = (T) bottomUpNodeSearch(nodeType, child);
                if (result != null) {
                    return result;
                }
                //Once a child has been searched, take the outermost selected ancestor of this node
                if (IASTNode.class.isAssignableFrom(node.getClass()) && nodeInSelection(nodeType, (IASTNode) node)) {
                    result = (T) node;
                    Object parent = ((IASTNode)node).getParent();
                    while (parent != null) {
                        if (nodeInSelection(nodeType, (IASTNode) parent)) {
                            result = (T) parent;
                        }
                        parent = ((IASTNode)parent).getParent();
                    }
                    return result;
                }
            }
        }
        catch(Exception e) {
            throw new Error(e);
        }
        return result;
    }
    
    protected <T> boolean nodeInSelection(List<Class<?extends Object>> nodeType, IASTNode node){
        try {
            Object firstToken = node.getClass().getMethod("findFirstToken").invoke(node);
            Object lastToken = node.getClass().getMethod("findLastToken").invoke(node);
            if (firstToken != null && lastToken != null) {
                int firstOffset = ((Integer)firstToken.getClass().getMethod("getOffset").
                    invoke(firstToken)).intValue();
                int lastOffset = ((Integer)lastToken.getClass().getMethod("getOffset").
                    invoke(lastToken)).intValue();
                lastOffset += ((Integer)lastToken.getClass().getMethod("getLength").
                    invoke(lastToken)).intValue();
                // Lies within the selection when its span, from the first token's offset to the
                // end of the last token, is inside the selected range.
                if (firstOffset >= editorSelectionOffset && lastOffset <= editorSelectionOffset + editorSelectionLength) {
                    for(Class<?extends Object> t: nodeType){
                        if(t.isAssignableFrom(node.getClass())){
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            throw new Error(e);
        }
        return false;
    }
    
    @SuppressWarnings("unchecked")
    protected <T extends Object > T topDownNodeSearch(List<Class<?extends Object>> nodeType, Object node){
        T result = null;
        try {
            Method getChildren = node.getClass().getMethod("getChildren");
            for (Object child: (Iterable<Object>) getChildren.invoke(node)) {
                if (IASTNode.class.isAssignableFrom(child.getClass())) {
                    Object firstToken = child.getClass().getMethod("findFirstToken").invoke(child);
                    Object lastToken = child.getClass().getMethod("findLastToken").invoke(child);
                    if (firstToken != null && lastToken != null) {
                        int firstOffset = ((Integer)firstToken.getClass().getMethod("getOffset").
                            invoke(firstToken)).intValue();
                        int lastOffset = ((Integer)lastToken.getClass().getMethod("getOffset").
                            invoke(lastToken)).intValue();
                        lastOffset += ((Integer)lastToken.getClass().getMethod("getLength").
                            invoke(lastToken)).intValue();
                        // Descends into every child whose span encloses the selection and prefers
                        // the deepest match. A result found in one child can be overwritten by a
                        // later sibling's null.
                        if (firstOffset <= editorSelectionOffset &&  lastOffset >= editorSelectionOffset + editorSelectionLength) {
                            result  = (T) topDownNodeSearch(nodeType, child);
                            if (result == null) {
                                for(Class<?extends Object> t: nodeType){
                                    if(t.isAssignableFrom(child.getClass())){
                                        result = (T) child;
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            throw new Error(e);
        }
        return result;
    }
    
    /**
    * This function checks if the expression has been used in an unsafe way. By unsafe,
    * it means that this expression could be explicitly used in one of the sensitive 
    * functions or it could cause a difference in behavior
    * of the code (e.g., in a control statement, array access, or return statement), 
    * if the arithmetic operator was replaced.
    * 
    * @param expr The expression we are checking 
    * @return True if the token has been used in an unsafe way
    */
    private boolean expressionIsUsedUnsafe(IASTNode expr) {
        CFunctionCallExpression functionCall = expr.findNearestAncestor(CFunctionCallExpression.class);
        
        CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
        String functionString;
        if (functionDef == null) {
            functionString = "global";
        } else {
            functionString = functionDef.getDeclarator().toString();
        }
        
        //Case: the expression is a parameter to a function that is sensitive to buffer overflows
        if (functionCall != null) {
            if (functionCall.getFunction() instanceof CIdentifierExpression 
                && isSensitiveFunction(((CIdentifierExpression)functionCall.getFunction()).getIdentifier().getText())) {
                if (DEBUG) {
                    log.writeElement("test", log.createTestAttributes(testID,expr.toString(), "pass",
                        "expression used unsafe", "in unsafe function", functionString), null, 0);
                    testID++;
                }
                return true;
            } else if (functionCall.getFunction() instanceof CPrefixUnaryExpression && isSensitiveFunction
                (((CPrefixUnaryExpression)functionCall.getFunction()).getSubexpression().findFirstToken().getText())) {
            
                if (DEBUG) {
                    log.writeElement("test", log.createTestAttributes(testID,expr.toString(), "pass",
                        "expression used unsafe", "in unsafe function", functionString), null, 0);
                    testID++;
                }
                return true;
            }
        }
        // Any enclosing control statement, array access or return counts as unsafe, even when the
        // expression sits in the statement body rather than in its condition.
        if (expr.findNearestAncestor(CIfStatement.class) != null
            || expr.findNearestAncestor(CWhileStatement.class) != null
            || expr.findNearestAncestor(CDoStatement.class) != null
            || expr.findNearestAncestor(CForStatement.class) != null
            || expr.findNearestAncestor(CSwitchStatement.class) != null) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                    "expression used unsafe","in control statement",functionString),
                    null, 0);
                testID++;
            }
            return true;
        } else if (expr.findNearestAncestor(CArrayAccessExpression.class) != null) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                    "expression used unsafe","in array access",functionString),
                    null, 0);
                testID++;
            }
            return true;
        } else if (expr.findNearestAncestor(CReturnStatement.class) != null) {
            if (DEBUG) {
                log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                    "expression used unsafe","in return statement",functionString),
                    null, 0);
                testID++;
            }
            return true;
        }
        return false;
    }
    
    /**
    * This method examines the given binary expression to determine what kind
    * of expression that it is and if it has been used in an unsafe way. If it 
    * cannot determine that the binary expression is unsafe with respect to this
    * transformation it will investigate references to this expression (e.g., if 
    * it's a declaration, and does this declaration's variable result in an 
    * unsafe context). 
    *  
    * @param expr The binary expression defining the capture site
    * @return True if the capture site returns a lvalue that is referenced unsafely
    * @throws PreconditionFailure
    */
    private boolean isLvalueUnsafe(IASTNode expr)throws PreconditionFailure {
        IASTNode idExpr = null;
        
        //Cases of interest for a capture site binary expression: it is inside a 
        //declaration or it is part of an assignment.
        if (expr instanceof CBinaryExpression || expr instanceof CAssignmentExpression) {
            IASTNode assignExpr = null;
            
            if (expr instanceof CBinaryExpression) {
                assignExpr = expr.findNearestAncestor(CAssignmentExpression.class);
                if (assignExpr == null) {
                    assignExpr = ((CBinaryExpression)expr).findNearestAncestor(CInitDeclarator.class);
                }
            } else {
                assignExpr = expr;
            }
            
            if (assignExpr == null) {
                return false;
            }
            
            if (assignExpr instanceof CAssignmentExpression) {
                idExpr = ((CAssignmentExpression)assignExpr).getUnaryExpression();
            } else if (assignExpr instanceof CInitDeclarator) {
                idExpr = ((CInitDeclarator)assignExpr).getDeclarator();
            } else {
                return false; //We are out of scope for this refactoring
            }
        } else if (expr instanceof CPrefixUnaryExpression) {
            idExpr = ((CPrefixUnaryExpression)expr).getSubexpression();
        } else if (expr instanceof CPostfixUnaryExpression) {
            idExpr = ((CPostfixUnaryExpression)expr).getSubexpression();
        }
        
        int amountDereferenced = 0;
        // Peels unary operators off the assigned target and counts only the '*' dereferences. For
        // example, **p = a + b gives 2 and reaches the identifier p.
        if (!(idExpr instanceof CDeclarator)) {
            //Checking to see if the content of a pointer is assigned the value returned
            //from the expression. Strip away the pointer information.
            while (idExpr instanceof CPrefixUnaryExpression || idExpr instanceof CPostfixUnaryExpression) {
                if (idExpr instanceof CPrefixUnaryExpression) {
                    if (((CPrefixUnaryExpression)idExpr).getOperator().getTerminal().equals(
                        InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
                        amountDereferenced++;
                    }
                    idExpr = ((CPrefixUnaryExpression)idExpr).getSubexpression();
                } else if (idExpr instanceof CPostfixUnaryExpression) {
                    idExpr = ((CPostfixUnaryExpression)idExpr).getSubexpression();
                }
            }
        }
        
        if (idExpr != null) {
            CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
            String functionString;
            if (functionDef == null) {
                functionString = "global";
            } else {
                functionString = functionDef.getDeclarator().toString();
            }
            
            
            //Case 1. (unsure) The ID is being used as an array access
            if (idExpr instanceof CArrayAccessExpression) {
                if (DEBUG) {
                    IASTNode parentExpressionNode;
                    if (expr instanceof CBinaryExpression) {
                        parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                        if (parentExpressionNode == null) {
                            parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                        }
                        log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                            "lvalue unsafe","used as array access expression",functionString),
                            null, 0);
                    } else {
                        log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                            "lvalue unsafe","used as array access expression",functionString),
                            null, 0);
                    }
                    testID++;
                }
                return true;
            } else if (idExpr instanceof CElementAccessExpression) {
                if (DEBUG) {
                    IASTNode parentExpressionNode;
                    if (expr instanceof CBinaryExpression) {
                        parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                        if (parentExpressionNode == null) {
                            parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                        }
                        log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                            "lvalue unsafe","used in union or structure element access expression",functionString),
                            null, 0);
                    } else {
                        log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                            "lvalue unsafe","used in union or structure element access expression",functionString),
                            null, 0);
                    }
                    testID++;
                }
                return true;
            }
            
            //If we have reached this point and it is an identifierExpression, then we
            //that it can not be a function identifier
            if (idExpr instanceof CIdentifierExpression) {
                
                // Rank 0 from IntegerHierarchy means the type is not an integer type. The same
                // rule is used in isIntegerType.
                lvalueType = Type.unqualifiedTypeOf(Type.of((CIdentifierExpression)idExpr));
                
                //If lValue is not an integer, we do not want to transform
                if (IntegerHierarchy.getInstance().getRank(lvalueType.toString()) == IDataSet.UNDEFINED) {
                    return false;
                } else {
                    //Get rank of lValue (used for capture testing)
                    lvalueRank = IntegerHierarchy.getInstance().getRank(lvalueType.toString());
                }
                  
                //Check if we will have an unsafe capture. If we have to check
                //more deeply and the result is false, then the lvalue is safe. 
                if (!(expr instanceof CBinaryExpression)) {
                    //Case 2. (unsure) The ID is being used as a dereferenced pointer or function call argument
                    return areReferencesSafe(((CIdentifierExpression)idExpr).getIdentifier(), amountDereferenced, expr);
                } else if (!(expressionTypeSecure((CBinaryExpression)expr))) {
                    //Case 2. (unsure) The ID is being used in an expression that could result in capture
                    return areReferencesSafe(((CIdentifierExpression)idExpr).getIdentifier(), amountDereferenced, expr);
                }
            }
            
            if (idExpr instanceof CDeclarator) {
                //Case 3. (unsure) The declaration return type might be a pointer
                return areReferencesSafe(((CDeclarator)idExpr).getDirectDeclarator().getIdentifier(), 0, expr);
            }
        } else if (idExpr instanceof CDeclarator) {
            Type declarationType = Type.unqualifiedTypeOf(Type.getDeclarationType(((CDeclarator)idExpr).
                getDirectDeclarator().getIdentifier()));
            
            //Check if the return type of the capture site is a pointer.
            if (declarationType instanceof PointerType) {
                return false;
            }
            return areReferencesSafe(((CDeclarator)idExpr).getDirectDeclarator().getIdentifier(), 0, expr);
        }
        return false;
    }
    
    /**
    * This function is responsible for of collecting the declaration and all references
    * of the variable expression. It calls two additional helper functions: isDeclaredAsPointerInParameters,
    * to determine if the variable is being passed by reference, 
    * and isUnsafe, to determine whether the capture site has been used in an unsafe way (e.g., unsafe function).
    * 
    * @param token The variable potentially unsafely referenced
    * @param amountDereferenced The times the variable of interest has been cast to a pointer
    * @param expr The expression we will possibly transform
    */
    private boolean areReferencesSafe(Token token, int amountDereferenced, IASTNode expr) throws PreconditionFailure {
        if (token == null) {
            return false;
        }
        
        //Get declaration of variable 
        Token declarationToken = followDeclaration(token);
        if (declarationToken == null) {
            return false;
        }
        
        //Get all references of variable
        ArrayList<Token> referenceTokens = followNameBinding(declarationToken, Direction.INCOMING.ordinal());
        // An unresolved declaration, or a declaration with no references, is treated as not
        // unsafe.
        if (referenceTokens == null || referenceTokens.size() == 0) {
            return false;
        }
        
        //Determine if there is some unsafe use of the variable (e.g., unsafe function)
        if (isUnsafe(referenceTokens, amountDereferenced, expr)) {
            return true;
        } else if (amountDereferenced > 0 && isDeclaredAsPointerInParameters(declarationToken)) { 
            //If it is being declared as a pointer in the parameters list, and that pointer
            //has been dereferenced unsafely, then this parameter can be used as a return value
            if (DEBUG) {
                CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
                String functionString;
                if (functionDef == null) {
                    functionString = "global";
                } else {
                    functionString = functionDef.getDeclarator().toString();
                }
                IASTNode parentExpressionNode;
                if (expr instanceof CBinaryExpression) {
                    parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                    if (parentExpressionNode == null) {
                        parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                    }
                    log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                        "lvalue unsafe","could be returned by side-effect",functionString), 
                        null, 0);
                } else {
                    log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                        "lvalue unsafe","could be returned by side-effect",functionString), 
                        null, 0);
                }
                testID++;
            }
            return true;
        }
        return false;
    }
    
    /**
    * Helper function to determine if the access to the identifier of interest would be used in an unsafe manner
    * because of side-effects to a parameter declared as a pointer.
    * 
    * @param declarationToken Declaration token of the variable of interest
    * @return True if the declaration is a parameter declared as a pointer.
    */
    private boolean isDeclaredAsPointerInParameters(Token declarationToken) {
        CParameterDeclaration paramDec = declarationToken.findNearestAncestor(CParameterDeclaration.class);
        if (paramDec != null && paramDec.getDeclarator().getPointer() != null) {
            return true;
        }
        return false;
    }
    
    /**
    * Helper function that determines if overflow or underflow will occur based on 
    * the type of expression that we are evaluating. 
    * 
    * We want to check if the new arithmetic operator that is being assigned to the variable is 
    * using the same type, is using a larger type, or is casting to a larger type. Note that
    * we should handle this transformation the same way if this varaible is an internal 
    * variable or a capture site for an unsafely used variable.
    * 
    * @param expr The expression defining an arithmetic operator
    * @return True if expr does casting on the captured site to avoid integer proprietes.
    */
    private boolean expressionTypeSecure(CBinaryExpression expr) {
        //If any of the expressions contain a sub-expression that is a binary expression,
        //then we check the sub-expression types before continuing with the transformation
        boolean result = true;
        // When both sides are binary expressions, the right side's result overwrites the left
        // side's. An unsafe left subtree followed by a safe right subtree is therefore reported as
        // safe.
        if (expr.getLhs() instanceof CBinaryExpression) {
            result = expressionTypeSecure((CBinaryExpression)expr.getLhs());
        }
        if (expr.getRhs() instanceof CBinaryExpression) {
            result = expressionTypeSecure((CBinaryExpression)expr.getRhs());
        }
        if (result) {
            boolean isSigned = false;
            if (lvalueType instanceof BasicType) {
                isSigned = ((BasicType) lvalueType).isSigned();
            } 

            // Unsigned lvalues lower the threshold by one, which makes operands of equal rank
            // count as unsafe too. With lvalueRank 4 unsigned, testRank is 3, and an operand of
            // rank 3 or more makes the result false.
            int testRank = lvalueRank;
            if (!isSigned) {
                testRank = lvalueRank - 1;
            }
            
            Type leftExprType = Type.unqualifiedTypeOf(Type.of(expr.getLhs()));
            Type rightExprType = Type.unqualifiedTypeOf(Type.of(expr.getRhs()));
    
            //If one of the parts of the big expression has a rank that is not smaller than
            //testRank, then we found an unsafe capture site.
            if (testRank <= IntegerHierarchy.getInstance().getRank(leftExprType.toString()) ||
                testRank <= IntegerHierarchy.getInstance().getRank(rightExprType.toString())) {
                result = false; //It's not safe
            }
        }
        return result;
    }
    
    private boolean isArithmeticExpression(CBinaryExpression expr) {
        if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)) {
            return true;
        } else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN)) {
            return true;
        } else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
            return true;
        } else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_SLASH)) {
            return true;
        }
        return false;
    }
    
    /**
    * Return true if the expr uses integers.
    * @param expr A binary, unary, or assignment expression
    */
    private boolean isIntegerOperation(IASTNode expr) {
        if (expr instanceof CBinaryExpression) {   
            Type leftType = Type.unqualifiedTypeOf(Type.of(((CBinaryExpression)expr).getLhs()));
            Type rightType = Type.unqualifiedTypeOf(Type.of(((CBinaryExpression)expr).getRhs()));
            if (isIntegerType(leftType) && isIntegerType(rightType) && !(rightType instanceof PointerType) 
                && !(leftType instanceof PointerType)) {
                    return true;
            }
        } else if(expr instanceof CPrefixUnaryExpression) {
            if (isIntegerType(Type.unqualifiedTypeOf(Type.of(((CPrefixUnaryExpression)expr).getSubexpression()))) && 
                !(Type.unqualifiedTypeOf(Type.of(((CPrefixUnaryExpression)expr).getSubexpression())) instanceof PointerType)){
                    return true;
            }
        } else if(expr instanceof CPostfixUnaryExpression) {
            if (isIntegerType(Type.unqualifiedTypeOf(Type.of(((CPostfixUnaryExpression)expr).getSubexpression()))) && 
                !(Type.unqualifiedTypeOf(Type.of(((CPostfixUnaryExpression)expr).getSubexpression())) instanceof PointerType)){
                    return true;
            }
        } else if (expr instanceof CAssignmentExpression) {
            if (isIntegerType(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)expr).getUnaryExpression()))) && 
                !(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)expr).getUnaryExpression())) instanceof PointerType)){
                if (isIntegerType(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)expr).getAssignmentExpression()))) && 
                    !(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)expr).getAssignmentExpression())) instanceof PointerType)){
                        return true;
                }
            }
        }
        return false;
    }
    
    protected boolean isIntegerType(Type dataType) {
        if (dataType != null) {
            String derivedTypeString = dataType.toString();
            if (derivedTypeString != null) {
                return (IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED);      
            }
        }
        return false;
    }
    
    /**
    * Determines whether any reference of the variable of interest is used in an unsafe way
    * (e.g., in an unsafe function, a control statement, an array access, or a return statement).
    * 
    * @param referenceTokens All possible references of the identifier of interest
    * @param amountDereferenced The times the variable of interest has been dereferenced
    * @param expr The expression we will possibly transform
    * @return True if some reference is used in an unsafe way.
    */
    private boolean isUnsafe(ArrayList<Token> referenceTokens, int amountDereferenced, IASTNode expr) {
        for (Token referenceToken : referenceTokens) {
            //Case 1. The ID is being used as function call argument to an unsafe function.
            CFunctionCallExpression functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
            CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
            String functionString;
            if (functionDef == null) {
                functionString = "global";
            } else {
                functionString = functionDef.getDeclarator().toString();
            }
            
            if (functionCall != null && functionCall.getFunction() instanceof CIdentifierExpression 
                    && isSensitiveFunction(((CIdentifierExpression)functionCall.getFunction()).getIdentifier().getText())
                    && isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
                if (DEBUG) {
                    IASTNode parentExpressionNode;
                    if (expr instanceof CBinaryExpression) {
                        parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                        if (parentExpressionNode == null) {
                            parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                        }
                        log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                            "lvalue unsafe","used in unsafe function",functionString), 
                            null, 0);
                    } else {
                        log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                            "lvalue unsafe","used in unsafe function",functionString), 
                            null, 0);
                    }
                    testID++;
                }
                return true;
            //Case 2. The ID is being used in an unsafe control statement.
            } else if (referenceToken.findNearestAncestor(CIfStatement.class) != null
                || referenceToken.findNearestAncestor(CWhileStatement.class) != null
                || referenceToken.findNearestAncestor(CDoStatement.class) != null
                || referenceToken.findNearestAncestor(CForStatement.class) != null 
                || referenceToken.findNearestAncestor(CSwitchStatement.class) != null) {
                if (isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
                    if (DEBUG) {
                        IASTNode parentExpressionNode;
                        if (expr instanceof CBinaryExpression) {
                            parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                            if (parentExpressionNode == null) {
                                parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                            }
                            log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                                "lvalue unsafe","used in control statement",functionString),
                                null, 0);
                        } else {
                            log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                                "lvalue unsafe","used in control statement",functionString),
                                null, 0);
                        }
                        testID++;
                    }
                    return true;
                }
            //Case 3. The ID is being used as an array access.
            } else if (referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null) {
                if (isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
                    if (DEBUG) {
                        IASTNode parentExpressionNode;
                        if (expr instanceof CBinaryExpression) {
                            parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                            if (parentExpressionNode == null) {
                                parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                            }
                            log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                                "lvalue unsafe","used in array access",functionString), null, 0);
                        } else {
                            log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                                "lvalue unsafe","used in array access",functionString), null, 0);
                        }
                        testID++;
                    }
                    return true;
                }
            //Case 4. The ID is being used as a return statement
            } else if (referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
                if (isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
                    if (DEBUG) {
                        IASTNode parentExpressionNode;
                        parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
                        if (parentExpressionNode == null) {
                            parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
                        }
                        if (expr instanceof CBinaryExpression) {
                            log.writeElement("test", log.createTestAttributes(testID,parentExpressionNode.toString(),"pass",
                                "lvalue unsafe","used in return statement",functionString),
                                null, 0);
                        } else {
                            log.writeElement("test", log.createTestAttributes(testID,expr.toString(),"pass",
                                "lvalue unsafe","used in return statement",functionString),
                                null, 0);
                        }
                        testID++;
                    }
                    return true;
                }
            } 
        }
        return false;
    }
    
    private boolean isLValueDereferencedToUnsafeState(Token referenceToken, int amountToCheckDereferenced) {
        // A depth of 0 means the variable itself was assigned, so every reference to it counts.
        if (amountToCheckDereferenced == 0) {
            return true;
        } else if (amountToCheckDereferenced > 0) {
            CPrefixUnaryExpression pre = referenceToken.findNearestAncestor(CPrefixUnaryExpression.class);
            if (pre == null) {
                return false;
            }
            int currentDereferenceCount = 0;
            //Count the enclosing dereferences until the wanted amount or no more prefix expressions
            while (currentDereferenceCount != amountToCheckDereferenced && pre != null) {
                if (pre.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
                    currentDereferenceCount++;
                }
                pre = pre.findNearestAncestor(CPrefixUnaryExpression.class);
            }
            if (currentDereferenceCount == amountToCheckDereferenced) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
    * Determines if the identifer of interest is a function name that is in our list
    * of sensitive functions.
    *
    * @param functionName Name of the function we are checking in the list of sensitive functions
    * @return True if function is in sensitiveFunctions list.
    */
    private boolean isSensitiveFunction(String functionName) {
        for (String sensitiveFunction : sensitiveFunctions) {
            if (sensitiveFunction.equals(functionName)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void doValidateUserInput(IErrorLog status, IProgressReporter monitor) 
                   throws PreconditionFailure { }
    
    @Override
    public void doTransform(IErrorLog status, IProgressReporter monitor) throws PreconditionFailure {
        IASTNode parentNode = selectedExpression;
        
        //Now create the safe function call for binary expressions that share an expression statement 
        //with a unary increment or decrement operator or unary increment or decremtent that shares 
        //an expression with another binary expression
        ChangeBundle newExpr; 
        newExpr = addSafeFunction(parentNode);
        // Hoisted prefix or postfix statements are filled in by the
        // handleNestedPrefixOrPostfixOperators calls inside addSafeFunction, so the check has to
        // come after it. The change is then rebuilt around the whole enclosing expression
        // statement. That statement can be null when the expression is not inside an expression
        // statement.
        if (prefixExpressions.size() + postfixExpressions.size() > 0) {
            //We are not in a declaration and there is an unary operator.
            //So create a expression statement.
            CExpressionStatement expressionParent = parentNode.findNearestAncestor(CExpressionStatement.class);
                //The new change will be generated from the expression statement.
                newExpr = addPrefixAndPostfixStatements(expressionParent, newExpr, parentNode);
                parentNode = expressionParent;
        }
        
        if (DEBUG) {
            CFunctionDefinition temp = parentNode.findNearestAncestor(CFunctionDefinition.class);
            if (temp == null){
                log.writeElement("final-change", log.createFinalChangeAttributes("Global", 
                    parentNode.toString(), newExpr.getChangeString()), null, 1);
            } else {
                String functionString = parentNode.findNearestAncestor(CFunctionDefinition.class).getDeclarator().toString();
                log.writeElement("final-change", log.createFinalChangeAttributes(functionString, 
                    parentNode.toString(), newExpr.getChangeString()), null, 1);
            }
        }
            
        if (newExpr.getChangedNode() != null) {
        } 
        
        CTranslationUnit cUnit = parentNode.findNearestAncestor(CTranslationUnit.class);
        //Add the include to the top of the file if it is not there.
        String previousWhiteSpace = cUnit.findFirstToken().getWhiteBefore();
        // Adds the IntegerLib include only when its exact text is missing from the whitespace and
        // preprocessor text before the first token.
        if (!previousWhiteSpace.contains("#include \"IntegerLib.h\"")) {
            // Inserts after the line of the last existing #include. When there is none, or that
            // line has no newline after it, the new include goes at the very start.
            int posCheck1 = previousWhiteSpace.lastIndexOf("#include ");
            int pos = ((posCheck1 == -1)? -1 : previousWhiteSpace.indexOf("\n", posCheck1));
            if (pos == -1) { //There is no complete "#include" line before the first token
                pos = 0;
                cUnit.findFirstToken().setWhiteBefore(previousWhiteSpace.substring(0, pos) + 
                    "#include \"IntegerLib.h\"\n" + previousWhiteSpace.substring
                    (pos, previousWhiteSpace.length()));
            } else { //There is a "#include" somewhere
                cUnit.findFirstToken().setWhiteBefore(previousWhiteSpace.substring(0, pos + 1) + 
                    "#include \"IntegerLib.h\"\n" + previousWhiteSpace.substring
                    (pos + 1, previousWhiteSpace.length()));
            }
        }
    }
    
    /**
    * Adds the prefix and postfix statements to the side of the expression statement.
    * 
    * @param node is the expression statement the side effect statements occur in.
    * @param expr is the bundle that contains the replacement expression
    * @param expressionTested is the expression that was replaced
    * @return The new expression node with the prefix and postfix statement changes
    **/
    private ChangeBundle addPrefixAndPostfixStatements(IASTNode node, ChangeBundle expr, IASTNode expressionTested) {
        // Wraps the statements in a dummy function so that CParser.parse accepts them. The text
        // "void foo(){" is 11 characters, so substring(10) in the catch keeps the opening "{".
        String expressionString = "void foo(){";
        for(int i = 0; i < prefixExpressions.size(); i++) {
            expressionString += prefixExpressions.get(i) + ";";
        }
        String nodeString = node.toString();
        if (expr.getChangedNode() instanceof CIdentifierExpression) {
            // String.trim returns a new string that is discarded here, so nodeString is never
            // actually trimmed.
            nodeString.trim();
            CharSequence newSeq =expr.getChangeString().trim();
            // Splices the safe call into the text of the whole enclosing statement by textual
            // replace. Every occurrence of the tested expression's text is replaced, not only the
            // selected one.
            expressionString += node.toString().replace(expressionTested.toString().trim(), newSeq);
        } else {
            expressionString += expr.getChangeString() + ';';
        }
        for(int i = 0; i < postfixExpressions.size(); i++) {
            expressionString += postfixExpressions.get(i) + ";";
        }
        expressionString += "}";
        
        try {
            expr.setChangedNode(new CParser().parse(new Lexer(expressionString)).findFirst(CCompoundStatement.class));
        } catch (Exception e) {
            e.printStackTrace();
            expr.setChangedNode(null);
            System.out.println("Unparsed expression: " + expressionString);
            expr.setChangeString(expressionString.substring(10));
        }
        return expr;
    }
    
    /**
    * Determines if a binary expression contains an integer promotion and selects the 
    * appropiate safe function.
    * 
    * @param node is the expression with the binary operator to generate the safe function call for.
    * @return The new node that contains the safe function representing the binary expression.
    */
    protected ChangeBundle addSafeFunction(IASTNode node) {
    
        // Both the bundle and the node default to the unchanged node, so an operator with no
        // branch below leaves it as it is.
        ChangeBundle expr = new ChangeBundle(null, null); 
        expr.setChangedNode(node);
        if (node instanceof CPrefixUnaryExpression) {
            CPrefixUnaryExpression pre = (CPrefixUnaryExpression) node;
            String rankString = Type.unqualifiedTypeOf(Type.of(pre.getSubexpression())).toString();
            int nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);
            ICExpression nestedExpr = pre.getSubexpression();
            
            if (pre.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, nestedExpr.toString(), "1", removePointer(rankString));
            } else if (pre.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, nestedExpr.toString(), "1", removePointer(rankString));
            }
        } else if (node instanceof CPostfixUnaryExpression) {
            CPostfixUnaryExpression post = (CPostfixUnaryExpression) node;
            String rankString = Type.unqualifiedTypeOf(Type.of(post.getSubexpression())).toString();
            int nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);
            ICExpression nestedExpr = post.getSubexpression();
            
            if (post.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, nestedExpr.toString(), "1", removePointer(rankString));
            } else if (post.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, nestedExpr.toString(), "1", removePointer(rankString));
            }
        } else if (node instanceof CAssignmentExpression) {
            CAssignmentExpression assignExpr = (CAssignmentExpression) node;
            ICExpression rExpr = assignExpr.getAssignmentExpression();
            String rankString = Type.unqualifiedTypeOf(Type.of(assignExpr.getUnaryExpression())).toString();
            int nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);
            InternalCParser.Terminal assignmentOperator = assignExpr.getAssignmentOperator().getOperator().getTerminal();
            
            if (assignmentOperator.equals(InternalCParser.Terminal.LITERAL_STRING_PLUS_EQUALS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, assignExpr.getUnaryExpression().toString(), 
                    rExpr.toString(), removePointer(rankString));
            } else if (assignmentOperator.equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_EQUALS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, assignExpr.getUnaryExpression().toString(), 
                    rExpr.toString(), removePointer(rankString));
            } else if (assignmentOperator.equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK_EQUALS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_ASTERISK, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, assignExpr.getUnaryExpression().toString(),
                    rExpr.toString(), removePointer(rankString));
            } else if (assignmentOperator.equals(InternalCParser.Terminal.LITERAL_STRING_SLASH_EQUALS)) {
                String function = IntegerHierarchy.getInstance().
                    safeFunctionName(InternalCParser.Terminal.LITERAL_STRING_SLASH, nodeTypeRank);
                expr = createSafeFunctionExpression((ICExpression)node, function, assignExpr.getUnaryExpression().toString(),
                    rExpr.toString(), removePointer(rankString));
            } 
        } else if (node instanceof CBinaryExpression) {
            CBinaryExpression binExpr = (CBinaryExpression) node;
            ICExpression lExpr = binExpr.getLhs();
            ICExpression rExpr = binExpr.getRhs();
    
            lExpr =  binExpr.getLhs();
            rExpr =  binExpr.getRhs();
            
            Type leftExprType = Type.unqualifiedTypeOf(Type.of(binExpr.getLhs()));
            Type rightExprType = Type.unqualifiedTypeOf(Type.of(binExpr.getRhs()));
            // A constant operand takes the type of the other operand, so a literal never drives
            // the rank choice on its own. When both operands are constants, both end up with the
            // original left type.
            if (binExpr.getRhs() instanceof CConstantExpression) {
                rightExprType = leftExprType;
            }
            if (binExpr.getLhs() instanceof CConstantExpression) {
                leftExprType = rightExprType;
            }
            IntegerHierarchy temp = IntegerHierarchy.getInstance();
            temp.getRank(leftExprType.toString());
            int leftExprRank = IntegerHierarchy.getInstance().getRank(leftExprType.toString());
            int rightExprRank = IntegerHierarchy.getInstance().getRank(rightExprType.toString());
            
            //Create a safe function call for an arithmetic expression using the larger type (e.g. The max of test1 and test2)
            boolean isSigned = false;
            if (lvalueType instanceof BasicType) {
                isSigned = ((BasicType) lvalueType).isSigned();
            } 

            int testRank = lvalueRank;
            if (!isSigned) {
                testRank = lvalueRank - 1;
            }
            
            String function;
            int nodeTypeRank;
            String rankString;
            // Uses the lvalue's rank when both operands already have that rank, or when both sit
            // strictly below testRank. Otherwise the wider operand's rank wins. For an unsigned
            // lvalue of rank 4, testRank is 3, so operands of rank 2 and 2 use rank 4, while
            // operands of rank 5 and 2 use rank 5.
            if((lvalueRank == leftExprRank && lvalueRank == rightExprRank) || (testRank > leftExprRank && testRank > rightExprRank)) {
                function = IntegerHierarchy.getInstance().
                    safeFunctionName(binExpr.getOperator().getTerminal(), lvalueRank);
                nodeTypeRank = lvalueRank;
                rankString = lvalueType.toString();
            } else if (leftExprRank > rightExprRank) {
                function = IntegerHierarchy.getInstance().
                    safeFunctionName(binExpr.getOperator().getTerminal(), leftExprRank);
                nodeTypeRank = leftExprRank;
                rankString = leftExprType.toString();
            } else {
                function = IntegerHierarchy.getInstance().
                    safeFunctionName(binExpr.getOperator().getTerminal(), rightExprRank);
                nodeTypeRank = rightExprRank;
                rankString = rightExprType.toString();
            }
            expr = createSafeFunctionExpression((ICExpression)node, function, lExpr.toString(), rExpr.toString(), removePointer(rankString));
        } 
        return expr;
    }
    
    /**
    * Helper function for addSafeFunction(). Constructs the replacement expression so it can 
    * be easily copied back into an expression statement if there are other expressions we 
    * need to put there as well. 
    * 
    * @param node is the expression being replaced
    * @param function is the function we are using for the new expression
    * @param lString is the left expression as a string
    * @param rString is the right expression as a string
    * @param rankString is the type name of the operation
    * @return The new node that contains the safe function representing the binary expression.
    */
    private ChangeBundle createSafeFunctionExpression(ICExpression node, String function, String lString, 
        String rString, String rankString) {
        ChangeBundle expr = new ChangeBundle(null, null); 
        expr.setChangedNode(node);
                        
        if (!function.equals("")) {
            String functionCopy = function;
            //Split the function at its closing parenthesis
            int place = function.indexOf(41);
            String function_ending = function.substring(place, function.length());
            function = function.substring(0, place);
            
            try {
                // Inside a return statement, the safe call replaces the operation directly and
                // nothing is assigned back.
                if (node.findNearestAncestor(CReturnStatement.class) != null) {
                    //This handles the case where we are working with 
                    //"return ... + ... ;"
                    expr.setChangeString( " " + function + lString + " ," + rString + function_ending);
                    expr.setChangedNode(new CParser().parseExpression(new Lexer (" " + function + lString + " ," + rString + function_ending )));
                    
                    if (DEBUG) {
                        log.writeElement("change", log.createChangeAttributes(node.toString(), 
                            node.getClass().toString(), removePointer(rankString), functionCopy, expr.getChangeString(), 
                            String.valueOf(node.getOffset()), String.valueOf(node.getLength())),
                            null, 1);
                    }
                } else { 
                    //This handles the case where, for instance, the binary expression 
                    //or unary expression is part of an assignment where and
                    //the variable of interest is not part of the expression.
                
                    //This special handling ensures the assignment is not multi-lined.
                    //i = i + j; If we moved some functions to the statement 
                    //above it would move the statement to a different line, which would
                    //not appear as it's previous whitespace.
                    CharSequence newLineChar = "\n";
                        
                    if (node instanceof CAssignmentExpression ||
                        node instanceof CPrefixUnaryExpression ||
                        node instanceof CPostfixUnaryExpression) {
                        
                        // For multi-line operands, the leading whitespace is moved in front of the
                        // whole rewritten assignment so that the line layout stays the same. An
                        // lString made up only of whitespace would make charAt run past its end.
                        if (lString.contains(newLineChar)) { 
                            //This is the case of a multi-line statement
                        
                            //Strip whitebefor first expression of node without contexts newline
                            int count = 0;
                            char temp = lString.charAt(0);
                            while (Character.isWhitespace(temp)) {
                                count++;
                                temp = lString.charAt(count);
                            }
                            String whiteSpace = lString.substring(0, count);
                            lString = lString.substring(count, lString.length());
                            
                            if (node instanceof CAssignmentExpression) {
                                expr =  createAssignmentExpressionChange
                                (whiteSpace, lString, function, rString, function_ending, node);
                            } else {
                                // The variable is assigned the result of the call, for example x =
                                // add(x ,1), because ++ and -- modify their operand.
                                expr.setChangeString(whiteSpace + lString + "=" + function  
                                            + lString + " ," + rString + function_ending);
                                    
                                expr.setChangedNode(new CParser().parseExpression(new Lexer (whiteSpace + lString + 
                                    "=" + function  + lString + " ," + rString + function_ending)));
                            }
                            
                            if (DEBUG) {
                                log.writeElement("change", log.createChangeAttributes(node.toString(),
                                    node.getClass().toString(), removePointer(rankString), functionCopy, expr.getChangeString(), 
                                    String.valueOf(node.getOffset()), String.valueOf(node.getLength())),
                                    null, 1);
                            }
                            
                            if (node instanceof CPrefixUnaryExpression ||
                                node instanceof CPostfixUnaryExpression) {
                                
                                expr = handleNestedPrefixOrPostfixOperators(node, expr, lString);
                            }
                        } else {
                            if (node instanceof CAssignmentExpression) {
                                expr =  createAssignmentExpressionChange
                                    ("", lString, function, rString, function_ending, node);
                            } else {
                                expr.setChangeString(lString + "=" + function  
                                                + lString + " ," + rString + function_ending);
                                expr.setChangedNode(new CParser().parseExpression(new Lexer (lString + "=" + function + 
                                    lString + " ," + rString + function_ending)));
                            }
                            
                            if (DEBUG) {
                                log.writeElement("change", log.createChangeAttributes(node.toString(), 
                                    node.getClass().toString(), removePointer(rankString), functionCopy, expr.getChangeString(), 
                                    String.valueOf(node.getOffset()), String.valueOf(node.getLength())),
                                    null, 1);
                            }
                            
                            if (node instanceof CPrefixUnaryExpression ||
                                node instanceof CPostfixUnaryExpression) {
                                
                                expr = handleNestedPrefixOrPostfixOperators(node, expr, lString);
                            }
                    
                        }
                    } else { 
                        
                        //This is the case where are we having an expression that is not in an assignment.
                        //Simply replace this expression with the safe function.
                        expr.setChangeString(function + lString + " ," + rString + function_ending);
                        expr.setChangedNode(new CParser().parseExpression(new Lexer (function + lString + 
                            " ," + rString + function_ending)));
                        
                        if (DEBUG) {
                            log.writeElement("change", log.createChangeAttributes(node.toString(), 
                                node.getClass().toString(), removePointer(rankString), functionCopy, expr.getChangeString(), 
                                String.valueOf(node.getOffset()), String.valueOf(node.getLength())),
                                null, 1);
                            
                        }
                    }
                }
            } catch (Exception e) {
                expr.setChangedNode(null);
                e.printStackTrace();
                if (DEBUG) {
                    log.writeElement("change", log.createChangeAttributes(node.toString(), 
                        node.getClass().toString(), removePointer(rankString), functionCopy, expr.getChangeString(), 
                        String.valueOf(node.getOffset()), String.valueOf(node.getLength())),
                        null, 1);
                }
                // When parsing fails, the hoisting step still runs, starting from a bundle whose
                // changed node is null.
                expr = handleNestedPrefixOrPostfixOperators(node, expr, lString);
            }
        }
        return expr;
    }
    
    private ChangeBundle handleNestedPrefixOrPostfixOperators(IASTNode node, ChangeBundle expr, String lString) {
        ChangeBundle result = new ChangeBundle(null, null);
        result.setChangeString(expr.getChangeString());
        result.setChangedNode(expr.getChangedNode());
        
        try {
            if ((node instanceof CPrefixUnaryExpression ||
                node instanceof CPostfixUnaryExpression) && isExpressionNested(node)) {
                   
                if (node instanceof CPrefixUnaryExpression) { 
                    //Collect the prefix expressions of the statement that apply to the same variable
                    ArrayList<CPrefixUnaryExpression> prefixArray = new ArrayList<CPrefixUnaryExpression>();
                    Iterator<CPrefixUnaryExpression> prefixIter = node.findNearestAncestor(CExpressionStatement.class).
                        findAll(CPrefixUnaryExpression.class).iterator();
                    
                    while (prefixIter.hasNext()) {
                        ICExpression subexpr = prefixIter.next().getSubexpression();
                        // Unwraps postfix operators down to the identifier. A prefix operand that
                        // is neither a postfix expression nor an identifier ends the loop at once,
                        // and that entry is then skipped.
                        while ((subexpr instanceof CPostfixUnaryExpression || subexpr instanceof CIdentifierExpression) 
                            && !(subexpr instanceof CIdentifierExpression)) {
                            if (subexpr instanceof CPostfixUnaryExpression) {
                                subexpr = ((CPostfixUnaryExpression)subexpr).getSubexpression();
                            }
                        }
                        if (subexpr instanceof CIdentifierExpression && lString.trim().equals(((CIdentifierExpression)subexpr).getIdentifier().toString().trim())) {
                            prefixArray.add(subexpr.findNearestAncestor(CPrefixUnaryExpression.class));
                        }
                    }
                    // With fewer than two prefix operators on the same variable, the safe call is
                    // hoisted into a statement that runs before the original one, and the original
                    // use becomes the bare variable.
                    if (prefixArray.size() < 2) {
                        prefixExpressions.add(expr.getChangeString());
                        result.setChangeString(lString);
                        result.setChangedNode(new CParser().parseExpression(new Lexer (lString)));
                    } else {
                        String exprString = expr.getChangeString();
                        int pos = exprString.indexOf(',');
                        // With n prefix operators on the same variable, the hoisted call adds n at
                        // once. It keeps the template up to the first ',' and appends n followed
                        // by ')'. For example, "add(x ,1)" with n = 3 becomes "add(x ,3)".
                        exprString = exprString.substring(0,pos + 1) + new Integer(prefixArray.size()).toString() + ")";
                        prefixExpressions.add(exprString);
                        
                        String exprStatementString = node.findNearestAncestor(CExpressionStatement.class).toString();
                        // The earlier occurrences see the variable minus the increments still to
                        // come. With n = 3, the first becomes (x - 2), the second (x - 1), and the
                        // last becomes x.
                        for (int i = 0; i < prefixArray.size(); i++) {
                            if (i == prefixArray.size() - 1) {
                                String temp = prefixArray.get(i).toString().trim();
                                exprStatementString = exprStatementString.replace(temp, lString);
                            } else {
                                String temp = prefixArray.get(i).toString().trim();
                                exprStatementString = exprStatementString.replace(temp, 
                                    "(" + lString + " - " + new Integer(prefixArray.size() - i - 1).toString() + ")");
                            }
                        }
                        // Drops the trailing ';' so that the text parses as an expression. When
                        // the statement has no ';', indexOf returns -1 and substring throws, which
                        // is caught below.
                        int pos2 = exprStatementString.indexOf(';');
                        exprStatementString = exprStatementString.substring(0,pos2);
                        result.setChangeString(exprStatementString);
                        result.setChangedNode(new CParser().parseExpression(new Lexer (exprStatementString)));
                    }
                } else {
                    postfixExpressions.add(expr.getChangeString());
                    result.setChangeString(lString);
                    result.setChangedNode(new CParser().parseExpression(new Lexer (lString)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setChangedNode(null);
        }
        return result;
    }
    
    private boolean isExpressionNested(IASTNode node) {
        IASTNode parent = node.getParent();
        // A node with no parent counts as nested. A unary operator whose parent is another
        // operator, an assignment or an array index, or that lies inside a function call, has its
        // side effect hoisted into a separate statement.
        if (parent == null || parent instanceof CArrayAccessExpression ||
            parent instanceof CBinaryExpression ||
            parent instanceof CAssignmentExpression ||
            parent instanceof CPrefixUnaryExpression ||
            parent instanceof CPostfixUnaryExpression ||
            node.findNearestAncestor(CFunctionCallExpression.class) != null) {
            return true;
        }
        return false;
    }
    
    /**
    * Get the declaration of the token.
    *
    * @param token The token which we wish to find the declaration.
    * @return Declaration of "token". Could be itself if there is no declaration.
    */
    private Token followDeclaration(Token token) throws PreconditionFailure {
        //Find the declaration of token.
        //Find token reference if it exists.
        CTokenRef tokenRef;
        tokenRef = CVPG.getInstance().getTokenRef(token);
        Set<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
        //If no declaration is found, token is already a declaration.
        if (declarationTokenRefs.size() > 1) {
            fail("Genreic failure comment");
        } else if (declarationTokenRefs.isEmpty()) {
            return tokenRef.getASTNode();
        }
        //Return the single declaration found.
        return declarationTokenRefs.iterator().next().getASTNode();
    }
    
    /**
    * This function gathers all the tokens that the tokens referenes.
    * If the token is a declaration, followNameBinding will follow all the references that derive from it.
    * If the token is a reference, followNameBinding will follow all the declarations further up the chain.
    * 
    * @param passedToken The token whose chain we will be retrieving.
    * @return List of all the tokens deriving from the declaration or the reference.
    */
    private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
        Iterable<CTokenRef> tokenRefs = null;
        ArrayList<Token> tokens = new ArrayList<Token>();
        
        CVPG vpg = CVPG.getInstance();
        vpg.getTokenRef(passedToken);
        
        // Direction is passed as an ordinal int. Any value other than OUTGOING's ordinal is
        // treated as INCOMING.
        if (direction == Direction.OUTGOING.ordinal()) {
            tokenRefs = NameBinding.findDeclaration(passedToken);
        } else { //INCOMING
            tokenRefs = NameBinding.findReferences(passedToken);
        }
        
        if (tokenRefs != null) {
            for (CTokenRef tokenRef : tokenRefs) {
                tokens.add(tokenRef.getASTNode());
            }
        }
        return tokens;
    }
    
    /**
    * Removes the pointer markers from a type name.
    * 
    * @param typeName The type name to clean.
    * @return The type name without "*" characters, trimmed.
    */
    private String removePointer(String typeName) {
        String tmpString = typeName.replace("*", "");
        return tmpString.trim();
    }
    
    /**
    * Testing setter
    **/
    public void setAST(CTranslationUnit ast) {
        astOfFileInEditor = ast;
    }
        
    private Iterable<Token> reverseNameBinding(Token token ) {
        CVPG vpg = CVPG.getInstance();
        if ( vpg == null ) {
            return null;
        }
        
        //find references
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
    
    private ChangeBundle createAssignmentExpressionChange(String whiteSpace, String lString, String function, 
                                String rString, String function_ending, ICExpression node) {
        String resultFunction = "int foo() {" + whiteSpace;
        String typeString = Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)node).getUnaryExpression())).toString();
        
        String variable = "";
        Random rand = new Random();
        // The loop bound calls nextInt(10) again on every iteration, so the number of leading
        // underscores is random and is not uniformly chosen from 0 to 9. The generated name has
        // the shape of underscores, then "g", a random non-negative number, and "h".
        // Math.abs(Integer.MIN_VALUE) stays negative, so the number can carry a minus sign and the
        // name then fails to parse.
        for(int i = 0; i < rand.nextInt(10); i++) {
            variable += "_";
        }
        variable += "g";
        variable += new Integer(Math.abs(rand.nextInt())).toString();
        variable += "h";
        // Takes the address of the assigned lvalue once, so that lString is evaluated a single
        // time while it is both read and written through *variable. The wrapper "int foo() {" is
        // exactly 10 characters, so substring(10) below removes it.
        resultFunction += typeString + "* " + variable + " = &(" + lString + ");";
        resultFunction += whiteSpace + "*" + variable + " " + "=" + function + "*" + variable + " ," + 
                            rString + function_ending + ";" + "}";
        
        // The change string keeps the closing brace but drops "int foo() {", so it is the body
        // text plus "}".
        ChangeBundle bundle = new ChangeBundle(null, resultFunction.substring(10));
        try {
            bundle.setChangedNode(new CParser().parse(new Lexer (resultFunction))
                .findFirst(CCompoundStatement.class));
        } catch (Exception e) { 
            e.printStackTrace();
            System.out.println("Invalid assignment expression to parse: " + resultFunction);
            bundle.setChangedNode(null); 
        }  
        return bundle;
    }
    
    @Override
    public IPatch run(IErrorLog log, IProgressReporter progressReporter) {
        try {
            if (astOfFileInEditor == null) {
                fail("The file (" + fileInEditor.getName() + ") could not be parsed.");
            } else {
                doCheckInitialConditions(log, progressReporter);
                if (!log.containsFatalError()) {
                    doValidateUserInput(log, progressReporter);
                    if (!log.containsFatalError()) {
                        doTransform(log, progressReporter);
                        // When doTransform added no patch entries, the patch is built from the
                        // edited AST text.
                        if (patchBuilder.isEmpty()) {
                            addChangeFromModifiedAST(fileInEditor);
                        }
                    }
                }
            }
        } catch (PreconditionFailure f) {
          log.addFatalError(f.getMessage());
        }
        return patchBuilder.getPatch();
    }
    
    @Override
    public boolean reinitialize() {
        return true;
    }
}
