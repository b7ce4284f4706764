/*
 * Rewires exit placeholders around the two operands of a comma expression, while the wrapped
 * processor handles one operand at a time. Leaving the left operand leads into the entry of the
 * right one. Leaving the right operand leaves the whole comma. Entering the right operand comes
 * from the left one.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Only used to define successor and predecessor.
 */
public class CommaExpressionDecorator extends ExpressionDecorator {

    public CommaExpressionDecorator(IASTNode expression, IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processSuccessor();

        for (ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // For a, b with the left operand a wrapped, the exit of a is replaced by the entry
                // node of b.
                if (((CCommaExpression) expression).getLhs() == this.expressionProcessor.getExpression()) {
                    flowNodes.add(ControlFlowUtil.getEntryForFlowNode(((CCommaExpression) expression).getRhs()));
                } else if (((CCommaExpression) expression).getRhs() == this.expressionProcessor.getExpression()) {
                    flowNodes.add(propagatedNode);
                }
            } else {
                flowNodes.add(propagatedNode);
            }
        }
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processPredecessor();

        for (ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // Entering b comes straight from a itself, not from the entry node of a.
                if (((CCommaExpression) expression).getRhs() == this.expressionProcessor.getExpression()) {
                    flowNodes.add(((CCommaExpression) expression).getLhs());
                } else if (!containsExitNode(flowNodes)) {
                    flowNodes.add( new CTrueExitNode() );
                }
            } else {
                flowNodes.add(propagatedNode);
            }
        }
        return flowNodes;
    }
}
