package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * This decorator deals with a regular binary expression, that is with
 * no evaluation such as '&&' and '||'. This will simply decide the
 * successors/predecessors for the above expression based on what it
 * wraps.
 *
 *
 */
public class RegularBinaryExpressionDecorator extends BinaryExpressionDecorator {

    /**
     * Constructor
     *
     * @param expression node for this expression.
     * @param expressionProcessor for the inner contained expression.
     */
    public RegularBinaryExpressionDecorator(IASTNode expression,
                                            IExpressionProcessor expressionProcessor) {

        super(expression, expressionProcessor);

    }

    /**
     * This checks for the wrapped expressionProcessor's nodes and adds
     * the corresponding node for this. The ICFlowNode for a regular
     * binary expression is the expression itself and the children
     * either stand alone in the control flow or are added to the
     * control flow graph as well. So if a child is a a terminal ICRule at
     * a leaf node, then the expressionProcessor will not add the ICRule to
     * the control flow graph. In that case, this node and some of the
     * ancestors, have to compute their successors based on the
     * constraints of the expression. For example, if the
     * expressionProcessor is a terminal and a regular binary
     * expression, the next of the binary expression depends if the
     * expression is on the left or right.
     *
     *
     * Since, the expressionProcessor will return its successors/
     * predecessors to the next() or prev() ICFlowNode, if the binary
     * expression is on the right then it'll return a relations to the
     * ICFlowNode of the next ancestral expression.
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processSuccessor()
     */
    @Override public Set<ICFlowNode> processSuccessor() {

        final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        // When there are no exit nodes, the inner result is returned unchanged.
        if (containsExitNode(propagatedNodes)) {
            for (ICFlowNode propagatedNode : propagatedNodes) {
                if (propagatedNode instanceof CTrueExitNode
                        || propagatedNode instanceof CFalseExitNode) {
                    /*
                     * The exit node was found to be a part of the binary
                     * expression. Create a control flow edge to the rhs
                     * of the binary expression to emulate or entering
                     * the Expression.
                     */
                    IASTNode innerExpression = expressionProcessor.getExpression();
                    // An exit from the left operand leads on to the entry of the right operand.
                    if (isLeftSide(expression, innerExpression)) {
                        ICFlowNode entry = ControlFlow.findEntry
                                (((CBinaryExpression) expression).getRhs());
                        // If the rhs has no entry in the control flow, the binary expression
                        // itself is used as the successor.
                        if (entry != null) {
                            flowNodes.add(entry);
                        } else {
                            // Indicate Nothing?
                            flowNodes.add((ICFlowNode) expression);
                        }
                    } else {
                        // Break this down to Left and Right?
                        flowNodes.add((ICFlowNode) expression);

                    }
                } else {
                    flowNodes.add(propagatedNode);
                }
            }
        } else {
            flowNodes.addAll(propagatedNodes);
        }
        return flowNodes;

    }

    /**
     * The exit nodes for a regular binary expression are the exit
     * nodes of the lhs if the processor is on the right side. For
     * the left side, a true exit node is propagated.
     *
     *
     * @see
     * org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processPredecessor()
     */
    @Override public Set<ICFlowNode> processPredecessor() {

        /*
         * If left side, the predecessor is a true exit node.
         *
         * If right side, the predecessors are the exit nodes of the
         * lhs of binary expression, if any.
         */

        final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        if (containsExitNode(propagatedNodes)) {
            // The inner expression tells which operand the chain came from, so the correct
            // operand's exits can be chosen.
            IASTNode innerExpression = expressionProcessor.getExpression();
            /*
             * If the inner expression is this expression itself, then
             * we need to propagate the exitNodes for the rhs, or else
             * for the lhs.
             */
            if (innerExpression == this.expression) {
                // When the chain comes from this expression itself, the rhs exits are used first,
                // then the lhs exits; if both are null or empty, a single true exit node is used.
                Set<ICFlowNode> exitForRhs = ControlFlow
                        .findExit(((CBinaryExpression) expression).getRhs());
                if (exitForRhs == null || exitForRhs.isEmpty()) {
                    Set<ICFlowNode> exitForLhs = ControlFlow
                            .findExit(((CBinaryExpression) expression).getLhs());
                    if (exitForLhs == null || exitForLhs.isEmpty()) {
                        flowNodes.add(new CTrueExitNode());
                        return flowNodes;
                    }
                    // The set returned by findExit is passed back directly instead of being copied
                    // into flowNodes.
                    return exitForLhs;
                }
                return exitForRhs;
            }
            /*
             * Otherwise, propagate the exit nodes of the lhs for the
             * right side, or a TrueExitNode.
             */
            if (!isLeftSide(expression, innerExpression)) {
                // For the right operand, the exits of the lhs are its predecessors; if the lhs has
                // none, a true exit node stands in.
                Set<ICFlowNode> exit = ControlFlow
                        .findExit(((CBinaryExpression) expression).getLhs());
                if (exit == null || exit.isEmpty()) {
                    flowNodes.add(new CTrueExitNode());
                } else {
                    flowNodes.addAll(exit);
                }
            } else {
                // The left operand runs first in the expression, so it gets a plain true exit node
                // as its predecessor.
                flowNodes.add(new CTrueExitNode());
            }

        } else {
            // No exit nodes, propagate as is.
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;

    }

    /**
     * Checks if the given expression is the left side.
     *
     * @param assignmentExpression the binary expression.
     * @param innerExpression which needs to be verified.
     *
     * @return boolean if the innerExpression is on the left-hand-side of the
     * assignmentExpression.
     */
    public boolean isLeftSide(IASTNode assignmentExpression, IASTNode innerExpression) {

        // The cast below needs a CBinaryExpression; this is checked only when assertions are
        // enabled.
        assert assignmentExpression instanceof CBinaryExpression;

        // This compares references, so only the exact lhs node counts, not a node that is merely
        // equal to it.
        if (((CBinaryExpression) assignmentExpression).getLhs() == innerExpression) {
            return true;
        }
        return false;
    }
}
