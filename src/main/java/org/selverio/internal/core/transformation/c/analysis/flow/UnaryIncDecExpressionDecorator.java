/*
 * Adjusts the control-flow neighbours reported by a wrapped processor for a prefix or postfix
 * increment or decrement, placing the operator node after its operand. When the wrapped successors
 * contain an exit marker, the operator node becomes the successor; when the wrapped predecessors
 * do, the operand's exits become the predecessors.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class UnaryIncDecExpressionDecorator extends ExpressionDecorator
{

    public UnaryIncDecExpressionDecorator(IASTNode expression, IExpressionProcessor expressionProcessor)
    {
        super(expressionProcessor);
        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor()
    {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();

        // An exit marker means the operand has finished, so control moves to this operator node
        // and the wrapped successors are dropped.
        if (containsExitNode(propagatedNodes))
        {
            flowNodes.add((ICFlowNode) expression);
        }
        else
        {
            // Otherwise a true exit marker is added beside the wrapped successors; whether a fresh
            // marker duplicates another depends on COMPARATOR.
            flowNodes.add(new CTrueExitNode());
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor()
    {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

        if (containsExitNode(propagatedNodes))
        {
            IASTNode innerExpression = expressionProcessor.getExpression();
            // The operand's exits are used only when the wrapped processor is on this same node;
            // for any other node a single true exit marker is returned.
            if (innerExpression == expression)
            {
                ICExpression subExpression = null;
                if (expression instanceof CPrefixUnaryExpression)
                {
                    subExpression = ((CPrefixUnaryExpression) expression).getSubexpression();
                }
                else if (expression instanceof CPostfixUnaryExpression)
                {
                    subExpression = ((CPostfixUnaryExpression) expression).getSubexpression();
                }
                if (subExpression != null)
                {
                    Set<ICFlowNode> exit = ControlFlow.findExit(subExpression);
                    // A null or empty result from ControlFlow.findExit falls back to one true exit
                    // marker, as does a node that is neither prefix nor postfix.
                    if (exit == null || exit.isEmpty())
                    {
                        flowNodes.add(new CTrueExitNode());
                    }
                    else
                    {
                        flowNodes.addAll(exit);
                    }
                }
                else
                {
                    flowNodes.add(new CTrueExitNode());
                }
            }
            else
            {
                flowNodes.add(new CTrueExitNode());
            }
        }
        else
        {
            // Without exit markers the wrapped predecessors pass through unchanged.
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;
    }

}
