package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * This processor returns the predecessor to an expression within a
 * ICStatement. This class decorates the ICExpression with the necessary
 * decorators within the chain.
 *
 *
 */
public class PredecessorProcessor extends ExpressionProcessors {
    /**
     * This method creates the chain for the passed expression and finds
     * the predecessor for the expression.
     *
     * @param stmt containing the expression.
     * @param expr for which the predecessor needs to be found.
     *
     * @return predecessor of the expression.
     */
    public Set<ICFlowNode> process(ICStatement stmt, ICExpression expr) {

        // Create the first link of the chain that is an AtomicExpressionProcessor.
        IExpressionProcessor exprProcessor = new AtomicExpressionProcessor((ASTNode) expr);

        // Get the corresponding decorator
        exprProcessor = getDecorator(exprProcessor, expr);

        // Iterate through the ancestors of the expression, to prepare the chain.
        ICExpression parent = expr.findNearestAncestor(ICExpression.class);
        // Each pass wraps the chain in a decorator for the next enclosing expression, so the
        // outermost expression is decorated last.
        do {
            // If we have no more expression ancestors, then do additional processing.
            // Check for variable declaration and call assignment decorator.
            if (parent == null) {
                // With no enclosing expression, the expression is looked up inside an initializer
                // before a declarator; the initializer is checked first, so it takes priority.
                CInitializer initializer = expr.findNearestAncestor(CInitializer.class);
                if (initializer != null) {
                    exprProcessor = new InitializerDecorator(initializer, exprProcessor);
                    return exprProcessor.processPredecessor();
                }
                CInitDeclarator initDeclarator = expr.findNearestAncestor(CInitDeclarator.class);
                if (initDeclarator != null) {
                    exprProcessor = new ExpressionInDeclaratorDecorator(initDeclarator,
                            exprProcessor);
                    return exprProcessor.processPredecessor();
                }
                // Else, call the statement processor to do the processing.
                exprProcessor = wrapStatementProcessor(stmt, exprProcessor);
                return exprProcessor.processPredecessor();
            }
            // The decorator is chosen by the parent's kind, so the same inner chain can be read as
            // '!', '||' or a regular binary expression.
            exprProcessor = getDecorator(exprProcessor, parent);

            parent = parent.findNearestAncestor(ICExpression.class);

        } while (parent != null);

        // Check for variable declaration and call assignment decorator.
        CInitializer initializer = expr.findNearestAncestor(CInitializer.class);
        // After the loop the initializer and then the declarator are checked, as in the branch for
        // a null parent.
        if (initializer != null) {
            exprProcessor = new InitializerDecorator(initializer, exprProcessor);
            return exprProcessor.processPredecessor();
        }
        CInitDeclarator initDeclarator = expr.findNearestAncestor(CInitDeclarator.class);
        if (initDeclarator != null) {
            exprProcessor = new ExpressionInDeclaratorDecorator(initDeclarator,
                    exprProcessor);
            return exprProcessor.processPredecessor();
        }
        /*
         * If there are no more expression ancestors, then call the
         * statement processor to wrap the processing.
         */
        exprProcessor = wrapStatementProcessor(stmt, exprProcessor);
        return exprProcessor.processPredecessor();

    }

}
