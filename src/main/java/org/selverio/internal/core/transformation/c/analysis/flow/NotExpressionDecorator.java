package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * This decorator deals with a '!' unary expression. A '!' reverses the
 * True / False nodes.
 *
 *
 */
public class NotExpressionDecorator extends ExpressionDecorator {

    /**
     * Constructor
     *
     * @param expression for this expression.
     * @param expressionProcessor for the inner contained expression.
     */
    public NotExpressionDecorator(IASTNode expression,
                                  IExpressionProcessor expressionProcessor) {

        super(expressionProcessor);
        this.expression = expression;

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.
     * ExpressionDecorator#processSuccessor()
     */
    @Override public Set<ICFlowNode> processSuccessor() {

        // The set is ordered by COMPARATOR, so two new exit nodes that compare equal collapse into
        // one entry.
        final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        for (ICFlowNode propagatedNode : propagatedNodes) {
            // A true exit of the operand becomes a false exit of the '!' and vice versa; every
            // other node passes through unchanged.
            if (propagatedNode instanceof CTrueExitNode) {
                flowNodes.add(new CFalseExitNode());
            } else if (propagatedNode instanceof CFalseExitNode) {
                flowNodes.add(new CTrueExitNode());
            } else {
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.
     * ExpressionDecorator#processPredecessor()
     */
    @Override public Set<ICFlowNode> processPredecessor() {

        // Negation does not change what runs before the operand, so predecessors are passed
        // through untouched.
        return expressionProcessor.processPredecessor();

    }
}
