/*
 * Rewrites the control-flow neighbours that a wrapped expression processor reports so that they
 * follow the branches of a conditional expression. Successor queries turn the test's true and
 * false exits into the entries of the then and else operands. Predecessor queries turn exit
 * markers into the test's matching exits. The decorated node is cast to CTernaryExpression
 * whenever exit markers appear.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * add the ternary expression's flow information.
 *
 */
public class TernaryExpressionDecorator extends ExpressionDecorator
{

    public TernaryExpressionDecorator(IASTNode expression, IExpressionProcessor expressionProcessor)
    {
        super(expressionProcessor);
        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor()
    {
        // Sorted and deduplicated by the inherited COMPARATOR, so nodes it ranks equal appear
        // once.
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        // Without any exit marker there is no branch to resolve, so the wrapped set is returned
        // unchanged.
        if (containsExitNode(propagatedNodes))
        {
            for (ICFlowNode propagatedNode : propagatedNodes)
            {
                // Only exits of the test operand are redirected; exits reported while processing
                // the then or else operand are kept as they are.
                if (((CTernaryExpression) expression).getTestExpression() == expressionProcessor
                        .getExpression())
                {
                    // For a ? b : c, the test's true exit becomes the entry of b as found by
                    // ControlFlow.findEntry; when none is found, b itself is used as the
                    // successor.
                    if (propagatedNode instanceof CTrueExitNode)
                    {
                        ICFlowNode entry = ControlFlow
                                .findEntry(((CTernaryExpression) expression).getThenExpression());
                        if (entry != null)
                        {
                            flowNodes.add(entry);
                        }
                        else
                        {
                            flowNodes.add(((CTernaryExpression) expression).getThenExpression());
                        }
                    }
                    else if (propagatedNode instanceof CFalseExitNode)
                    {
                        ICFlowNode entry = ControlFlow
                                .findEntry(((CTernaryExpression) expression).getElseExpression());
                        if (entry != null)
                        {
                            flowNodes.add(entry);
                        }
                        else
                        {
                            flowNodes.add(((CTernaryExpression) expression).getElseExpression());
                        }

                    }
                    else
                    {
                        // Nodes other than the two exit kinds are ordinary successors and pass
                        // through.
                        flowNodes.add(propagatedNode);
                    }
                }
                else
                {
                    flowNodes.add(propagatedNode);
                }
            }
        }
        else
        {
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor()
    {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        for (ICFlowNode propagatedNode : propagatedNodes)
        {

            // Only exit markers are replaced; every other predecessor passes through.
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode)
            {
                if (((CTernaryExpression) expression).getTestExpression() == expressionProcessor
                        .getExpression())
                {
                    // Exits seen while processing the test are collapsed through
                    // ControlFlowUtil.addSingleExitNode.
                    ControlFlowUtil.addSingleExitNode(flowNodes);
                }
                else
                {
                    // The then operand is reached only on the test's true outcome, so its
                    // predecessors are the test's true exits; any other operand is treated as the
                    // else branch and gets the false exits.
                    if (((CTernaryExpression) expression)
                            .getThenExpression() == expressionProcessor.getExpression())
                    {
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression(
                                ((CTernaryExpression) expression).getTestExpression(), true));
                    }
                    else
                    {
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression(
                                ((CTernaryExpression) expression).getTestExpression(), false));
                    }
                }
            }
            else
            {
                flowNodes.add(propagatedNode);
            }

        }

        return flowNodes;
    }
}
