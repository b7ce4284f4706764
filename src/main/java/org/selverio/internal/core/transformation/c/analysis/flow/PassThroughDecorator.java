package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * This class decorates a pass through expression.
 *
 *
 */
public class PassThroughDecorator extends ExpressionDecorator {

    /**
     * Constructor
     *
     * @param expression node.
     * @param expressionProcessor for the inner contained expression.
     */
    public PassThroughDecorator(IASTNode expression,
                                IExpressionProcessor expressionProcessor) {

        // Only the inner processor decides the flow; the node is kept so outer decorators can
        // compare against it.
        super(expressionProcessor);
        this.expression = expression;

    }

    /**
     * A simple passthrough.
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processSuccessor()
     */
    @Override public Set<ICFlowNode> processSuccessor() {

        // This node adds no branching, so the inner successors are returned unchanged.
        return expressionProcessor.processSuccessor();

    }

    /**
     * A simple passthrough.
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processPredecessor()
     */
    @Override public Set<ICFlowNode> processPredecessor() {

        // As with successors, the inner predecessors are returned unchanged.
        return expressionProcessor.processPredecessor();

    }

}
