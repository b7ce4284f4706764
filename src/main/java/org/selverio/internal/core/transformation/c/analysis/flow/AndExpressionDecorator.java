package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * AND, OR, Relational, Bitwise, Equality and Conditional Expressions each of
 * these must have a specialized successor/predecessor finder - this is the one
 * for AND.
 *
 */
public class AndExpressionDecorator extends BinaryExpressionDecorator {

    public AndExpressionDecorator(final IASTNode expression, final IExpressionProcessor expressionProcessor) {
        super(expression, expressionProcessor);
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        // A TreeSet with COMPARATOR, so nodes that compare equal under it are merged and the order
        // follows the comparator, not insertion.
        final Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        final Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();

        for (final ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode) {
                // Only a TRUE exit of the left operand is redirected; the FALSE exit of p and any
                // exit of q pass up unchanged, since a false p skips q entirely.
                if (isLeftSide()) {
              // (p && q) Successors of TRUE on p is entry of q;
              // right side
                    flowNodes.add(ControlFlowUtil.getEntryForFlowNode(((CBinaryExpression) expression).getRhs()));
                } else {
                    // TRUE on q is TRUE of the whole (p && q), so it propagates as is.
                    flowNodes.add(propagatedNode);
                }
            } else { // False Exit Node or other flow-node
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        final Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

        for (final ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // Going up from the left operand, its exits collapse into the single exit that
                // addSingleExitNode puts in the set.
                if (isLeftSide()) { // left side of &&
                    // The set is replaced, not merged, so whatever addSingleExitNode returns
                    // becomes the new result for later iterations.
                    flowNodes = addSingleExitNode(flowNodes);
                } else {
              /*
               * Predecessor of TRUE on q is exits of p; predecessor of FALSE on q is predecessor of (p && q) [but now we
               * are going up the tree] == previous predecessor of FALSE exit of p (p && q) -> p; expressionProcessor ->
               * p
               */
                    if (((CBinaryExpression) expression).getLhs() instanceof CBinaryExpression) {
                        // A binary left operand has its own exits, so those are taken instead of
                        // the operand node itself.
                        flowNodes.addAll(
                                ControlFlowUtil.getExitsForExpression(((CBinaryExpression) expression).getLhs(), true));
                    } else {
                        // A non-binary left operand is added directly as the predecessor.
                        flowNodes.add(((CBinaryExpression) expression).getLhs());
                    }
                }
            } else { // some other flow-node coming from the left side
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;
    }
}
