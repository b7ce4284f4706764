package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * This decorator deals with an '||' binary expression.
 *
 *
 */
public class OrExpressionDecorator extends BinaryExpressionDecorator {

    /**
     * Constructor
     *
     * @param expression for this expression.
     * @param expressionProcessor for the inner contained expression.
     */
    public OrExpressionDecorator(IASTNode expression,
                                 IExpressionProcessor expressionProcessor) {

        super(expression, expressionProcessor);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.
     * ExpressionDecorator#processSuccessor()
     */
    @Override public Set<ICFlowNode> processSuccessor() {

        final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        for (ICFlowNode propagatedNode : propagatedNodes) {

            // If this is a false exit node and the current
            // expression is on the left side, then the false exit node
            // will create a control flow to the right side.
            if (propagatedNode instanceof CFalseExitNode) {
                // Only a false result of the left operand reaches the right operand; a false from
                // the right side is the false exit of the whole '||'.
                if (isLeftSide()) {
                    /*
                     * If the left side contains an expression, then create a
                     * new control flow between the left and the right side.
                     */
                    flowNodes.add(ControlFlowUtil.getEntryForFlowNode
                            (((CBinaryExpression) expression).getRhs()));
                } else {
                    flowNodes.add(propagatedNode);
                }
            } else {
                // True exits are kept as they are, since a true left side skips the right side and
                // exits the whole '||'.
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

        /*
         * If left side, a single exit node is added.
         *
         * If right side, the predecessors are either false exit nodes of the lhs expression or,
         * if the lhs is not a binary expression, the lhs itself.
         */
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        for (ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode
                    || propagatedNode instanceof CFalseExitNode) {

                // On the right side, the exit nodes are replaced by the lhs, which runs just
                // before the rhs.
                if (!isLeftSide()) {
                    /*
                     * Add exit nodes for the lhs of || binary expression.
                     */
                    if (((CBinaryExpression) expression).getLhs() instanceof CBinaryExpression) {

                        // Only the false exits of a binary lhs are added, since a true lhs skips
                        // the rhs.
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression
                                (((CBinaryExpression) expression).getLhs(),
                                         false));
                    } else {
                        // A lhs that is not binary has no separate exit nodes, so the lhs node
                        // itself is the predecessor.
                        flowNodes.add(((CBinaryExpression) expression).getLhs());
                    }

                } else {
                    // The result of addSingleExitNode replaces the set, so nodes added earlier in
                    // the loop are kept only if that call keeps them.
                    flowNodes = addSingleExitNode(flowNodes);
                }

            } else {
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;

    }

}
