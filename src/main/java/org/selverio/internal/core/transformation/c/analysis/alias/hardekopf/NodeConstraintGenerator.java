package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

import java.util.LinkedList;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExternalDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class NodeConstraintGenerator {
    private NodeConstraintData data;
    private IErrorLog errorLog;

    /**
     * Returns null when processing fails with an AliasException; the message goes to the error
     * log.
     */
    public static NodeConstraintData generate(CTranslationUnit ast, IErrorLog errorLog) {
        NodeConstraintGenerator generator = new NodeConstraintGenerator(errorLog);
        
        // Iterate over nodes and process them.
        try
        {
            // Global declarations and function definitions.
            for (ICExternalDeclaration node : ast.getExternalDeclarations())
            {
                // A declaration and a function definition are checked separately; a node that is
                // both would be processed twice.
                if (node instanceof CDeclaration)
                {
                    generator.processGlobal((CDeclaration) node);
                }
                if (node instanceof CFunctionDefinition)
                {
                    generator.processFunction((CFunctionDefinition) node);
                }
            }
        }
        catch (AliasException e)
        {
            errorLog.addError(e.getMessage());
            return null;
        }
        
        return generator.data;
    }
    
    private NodeConstraintGenerator(IErrorLog errorLog) {
        this.data = new NodeConstraintData();
        this.errorLog = errorLog;
    }
    
    private void processGlobal(CDeclaration global) throws AliasException {
        for (CInitDeclarator decl : global.findAll(CInitDeclarator.class)) {
            processDecl(decl);
        }
    }
    
    private void processFunction(CFunctionDefinition func) throws AliasException {
        // Function parameters.
        for (CDeclarator decl : func.getDeclarator().getDirectDeclarator().findAll(CDeclarator.class)) {
            processDecl(decl);
        }
        
        // Variables declared inside the function.
        for (CInitDeclarator decl : func.findAll(CInitDeclarator.class)) {
            processDecl(decl);
        }
        
        // Iterate over all expressions and process them.
        for (CExpressionStatement stmt : func.findAll(CExpressionStatement.class)) {
            // Expression statements with no expression, such as a bare ";", are skipped.
            if (stmt.getExpression() != null) {
                stmt.getExpression().processUsing(new AliasProcessor());
            }
        }
    }
    
    private void processDecl(CDeclarator decl) throws AliasException {
        Token identifier = DeclaratorUtil.getDeclaratorIdentifier(decl);
        // Each declared name gets two nodes from the same token; which is the object and which the
        // value is decided by AliasNode from the size/flag arguments.
        data.addNode(identifier, 0, false);
        data.addNode(identifier, 1, false);
        
        // Link the declared object node to its value node.
        try {
            // ADDR_OF links the object node to the value node of the same name; a missing node only
            // logs a warning and processing continues.
            data.addConstraint(data.getObject(identifier), data.getValue(identifier), AliasConstraint.ADDR_OF, 0);
        } catch (IllegalArgumentException e) {
            errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
        }
    }
    
    private void processDecl(CInitDeclarator initDecl) throws AliasException {
        // Ensure the node exists.
        CDeclarator decl = initDecl.getDeclarator();
        processDecl(decl);
        Token identifier = DeclaratorUtil.getDeclaratorIdentifier(decl);
        // Check for pointer assignments via initializer.
        if (Type.unqualifiedTypeOf(Type.getDeclarationType(identifier)) instanceof PointerType) {
            for (CInitializer init : initDecl.findAll(CInitializer.class))
            {
                // Every right-side node gets a type 3 constraint into the declared value node, the
                // same shape as a pointer assignment.
                AliasNode left = data.getValue(identifier);
                LinkedList<AliasNode> rightNodes = init.getAssignmentExpression().processUsing(new AliasProcessor(AliasContext.ASSIGNMENT_RIGHT));
                
                if (rightNodes.size() > 0) {
                    for (AliasNode right : rightNodes) {
                        try {
                            data.addConstraint(right, left, AliasConstraint.STORE, 0);
                        }
                        catch (IllegalArgumentException e) {
                            errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The context in which a branch of an expression is being processed.
     * Array access is a special case and can be either an assignment to the
     * array or a move from the array.
     */
    private enum AliasContext
    {
        /** Unknown/uninitialized. */
        UNKOWN,
        /** Used for block of left of assignment. */
        ASSIGNMENT_LEFT,
        /** Used for block of right of assignment. */
        ASSIGNMENT_RIGHT,
        /** Used for block of array assignment (array is being assigned). */
        ARRAY_ACCESS_ASSIGN_LEFT,
        /** Used for block of array assignment (moving from array). */
        ARRAY_ACCESS_ASSIGN_RIGHT
    }
    
    /**
     * Shared expression walker that generates nodes from expressions and creates
     * their constraints.
     */
    private final class AliasProcessor implements ICExpressionProcessor<LinkedList<AliasNode>, AliasException> {
        
        private AliasContext context;
        
        public AliasProcessor() {
            this.context = AliasContext.UNKOWN;
        }
        
        public AliasProcessor(AliasContext context) {
            this.context = context;
        }
    
        /**
         * Each context maps to an array-access context; any other context drops to UNKOWN for the
         * array part.
         */
        @Override
        public LinkedList<AliasNode> process(CArrayAccessExpression node) throws AliasException {
            /*
            Process just the array itself, not the array access expression,
            marking whether it is assigned to or read from:
                int array[10];
                array[3] = 2; // We assign to array (left)
                x = array[5]; // We read from array (right)
             */
            if (context == AliasContext.ASSIGNMENT_RIGHT) {
                return node.getArray().processUsing(new AliasProcessor(AliasContext.ARRAY_ACCESS_ASSIGN_RIGHT));
            } else if (context == AliasContext.ASSIGNMENT_LEFT){
                return node.getArray().processUsing(new AliasProcessor(AliasContext.ARRAY_ACCESS_ASSIGN_LEFT));
            } else {
                return node.getArray().processUsing(new AliasProcessor());
            }
        }
        
        /**
         * Non-pointer assignments are ignored entirely, including any pointer expressions inside
         * them.
         */
        @Override
        public LinkedList<AliasNode> process(CAssignmentExpression node) throws AliasException {
            // Only interested in pointers.
            if (Type.unqualifiedTypeOf(Type.of(node)) instanceof PointerType) {
                // process right and left sides
                LinkedList<AliasNode> rightNodes = node.getAssignmentExpression().processUsing(
                        new AliasProcessor(AliasContext.ASSIGNMENT_RIGHT));
                LinkedList<AliasNode> leftNodes = node.getUnaryExpression().processUsing(
                        new AliasProcessor(AliasContext.ASSIGNMENT_LEFT));
                
                // If left and right sides have nodes
                if (leftNodes.size() > 0 && rightNodes.size() > 0) {
                    // Only the first left node is the target; further left nodes are dropped.
                    AliasNode left = leftNodes.getFirst();
                    for (AliasNode right : rightNodes) {
                        try {
                            data.addConstraint(right, left, AliasConstraint.STORE, 0);
                        }
                        catch (IllegalArgumentException e) {
                            errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                        }
                    }
                }
            }
            // An assignment yields no nodes to its parent, so a chained assignment only links its
            // innermost pair.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CBinaryExpression node) throws AliasException {
            // Both operands are processed without context; results are discarded.
            node.getLhs().processUsing(new AliasProcessor());
            node.getRhs().processUsing(new AliasProcessor());
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CCastExpression node) throws AliasException {
            // Continue processing inner expression with the same context...
            return node.getCastExpression().processUsing(new AliasProcessor(context));
        }
        
        @Override
        public LinkedList<AliasNode> process(CCommaExpression node) throws AliasException {
            // Both branches are processed without context; results are discarded.
            node.getLhs().processUsing(new AliasProcessor());
            node.getRhs().processUsing(new AliasProcessor());
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CCompoundLiteralExpression node) {
            // Nothing to handle here.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CCompoundStatementExpression node) {
            // Statement expressions are not handled.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CConstantExpression node) {
            // Nothing interesting with constants.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CDefinedExpression expr) {
            // TODO: Handle defined.
            throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
        }
        
        @Override
        public LinkedList<AliasNode> process(CElementAccessExpression node) throws AliasException {
            // Continue processing inner expression with the same context...
            return node.getStructure().processUsing(new AliasProcessor(context));
        }
        
        @Override
        public LinkedList<AliasNode> process(CFunctionCallExpression node) {
            // Nothing interesting with function calls.
            return new LinkedList<>();
        }

        @Override
        public LinkedList<AliasNode> process(CIdentifierExpression node) {
            LinkedList<AliasNode> nodes = new LinkedList<>();

            // We're on the right side of '='
            if (context == AliasContext.ASSIGNMENT_RIGHT)
            {
                // Create a new temporary node for the right side.
                AliasNode newNode = data.addNode(null, 0, false);
                nodes.add(newNode);

                // Array identifiers get a different constraint type.
                if (Type.unqualifiedTypeOf(Type.of(node)) instanceof ArrayType) {
                    AliasNode srcValue = data.getValue(node.getIdentifier());
                    try {
                        data.addConstraint(srcValue, newNode, AliasConstraint.COPY, 0);
                    }
                    catch (IllegalArgumentException e) {
                        errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                    }
                }
                // Simply x = p
                else {
                    // p connects to the new node.
                    AliasNode srcValue = data.getValue(node.getIdentifier());
                    try {
                        data.addConstraint(srcValue, newNode, AliasConstraint.LOAD, 0);
                    }
                    catch (IllegalArgumentException e) {
                        errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                    }
                }
            }
            
            // Array of an array access on the right side (x = p[2])
            else if (context == AliasContext.ARRAY_ACCESS_ASSIGN_RIGHT) {
                // First temporary node, connected from p.
                AliasNode newNode = data.addNode(null, 0, false);
                
                AliasNode srcValue = data.getValue(node.getIdentifier());
                try {
                    data.addConstraint(srcValue, newNode, AliasConstraint.COPY, 0);
                }
                catch (IllegalArgumentException e) {
                    errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                }
                
                // Second temporary node, connected from the first, is passed on.
                AliasNode newNode2 = data.addNode(null, 0, false);
                nodes.add(newNode2);
                try {
                    data.addConstraint(newNode, newNode2, AliasConstraint.LOAD, 0);
                }
                catch (IllegalArgumentException e) {
                    errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                }
            }
            
            // Array of an array access on the left side (p[2] = x)
            else if (context == AliasContext.ARRAY_ACCESS_ASSIGN_LEFT) {
                // A single temporary node, connected from p, is passed on.
                AliasNode newNode = data.addNode(null, 0, false);
                nodes.add(newNode);
                
                AliasNode srcValue = data.getValue(node.getIdentifier());
                try {
                    data.addConstraint(srcValue, newNode, AliasConstraint.COPY, 0);
                }
                catch (IllegalArgumentException e) {
                    errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                }
            }
            
            // All other contexts.
            else
            {
                // Otherwise we simply pass on the value node.
                AliasNode value = data.getValue(node.getIdentifier());
                if (value != null) {
                    nodes.add(value);
                }
            }
            
            return nodes;
        }
        
        @Override
        public LinkedList<AliasNode> process(CPostfixUnaryExpression node) throws AliasException {
            // FIXME: A postfix op, ++, --, needs special consideration if the
            // inner expression is pointer arithmetic. For now pass it through
            // without checking the operator.
            LinkedList<AliasNode> passedNodes = node.getSubexpression().processUsing(new AliasProcessor(context));
            if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
            }
            if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
            }
            return passedNodes;
        }
        
        @Override
        public LinkedList<AliasNode> process(CPrefixUnaryExpression node) throws AliasException {
            // Address-of: process the operand as the left side of an assignment.
            if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)
            {
                // The operand of & is walked as an assignment target, so an array access inside it
                // takes the left-side path.
                return node.getSubexpression().processUsing(new AliasProcessor(AliasContext.ASSIGNMENT_LEFT));
            }
            // * is unary, so we manually create connections.
            else if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK)
            {
                // The context is passed inward, so *p on the right first makes p's temporary and
                // then dereferences that.
                LinkedList<AliasNode> innerNodes = node.getSubexpression().processUsing(new AliasProcessor(context));
                if (innerNodes.size() > 0)
                {
                    // Only the first inner node is used.
                    AliasNode innerNode = innerNodes.getFirst();
                    // De-referencing an inner node to create a new one.
                    AliasNode newNode = data.addNode(null, 0, false);
                    // A connection from the inner node to the new one needs to
                    // be made.
                    try {
                        // LOAD links the inner node to a new temporary, which replaces the inner
                        // nodes in the result.
                        data.addConstraint(innerNode, newNode, AliasConstraint.LOAD, 0);
                    }
                    catch (IllegalArgumentException e) {
                        errorLog.addWarning("Attempted to add an AliasConstraint with null src or dst.");
                    }
                    // And propagating the new node.
                    LinkedList<AliasNode> newNodes = new LinkedList<>();
                    newNodes.add(newNode);
                    return newNodes;
                }
                // The de-referenced node wasn't valid.
                else
                {
                    // return the empty list.
                    return innerNodes;
                }
            }
            else if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
                // FIXME: A prefix op, ++, --, needs special consideration if the
                // inner expression is pointer arithmetic. For now pass it through
                // without checking the operator.
            }
            else if (node.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
                // FIXME: A prefix op, ++, --, needs special consideration if the
                // inner expression is pointer arithmetic. For now pass it through
                // without checking the operator.
            }
            
            // Everything else, !, ~, -, +: process inner expression and pass on
            // whatever it returns.
            return node.getSubexpression().processUsing(new AliasProcessor(context));
        }
        
        @Override
        public LinkedList<AliasNode> process(CSizeofExpression node) {
            // Right now we don't really care about sizeof expressions.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CStringLiteralExpression node) {
            // String literals are not tracked.
            return new LinkedList<>();
        }
        
        @Override
        public LinkedList<AliasNode> process(CTernaryExpression node) throws AliasException {
            // Test expression is processed but its result is discarded.
            node.getTestExpression().processUsing(new AliasProcessor());
            // Propagate the results of the then and else branches.
            LinkedList<AliasNode> nodes = new LinkedList<>();
            // Both branches are walked with the same context as the ternary itself.
            nodes.addAll(node.getThenExpression().processUsing(new AliasProcessor(context)));
            nodes.addAll(node.getElseExpression().processUsing(new AliasProcessor(context)));
            return nodes;
        }
    }
}
