/*
 * Routes control flow through while and do-while loops on top of a wrapped expression processor.
 * Any decorated node that is not a CWhileStatement is cast to CDoStatement, so only these two
 * kinds may be passed in. Successor queries send the condition's false exit to whatever follows
 * the loop and its true exit into the body. Predecessor queries replace exit markers with the
 * body's normal and continue exits and the condition's true exits, plus for while loops the loop's
 * own predecessors.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * add the while statement's flow information.
 *
 */
public class WhileStatementDecorator extends ExpressionDecorator
{

    public WhileStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor)
    {
        super(expressionProcessor);
        this.statement = statement;
    }

    @Override
    public Set<ICFlowNode> processSuccessor()
    {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        if (containsExitNode(propagatedNodes))
        {
            for (ICFlowNode propagatedNode : propagatedNodes)
            {
                // A false condition leaves the loop, so its successors are those recorded for the
                // loop statement; a null result adds nothing.
                if (propagatedNode instanceof CFalseExitNode)
                {
                    Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) statement);
                    if (next != null)
                    {
                        flowNodes.addAll(next);
                    }
                }
                else if (propagatedNode instanceof CTrueExitNode)
                {
                    if (statement instanceof CWhileStatement)
                    {
                        // For while (c) { }, whose block has no item list, the true exit goes
                        // straight back to c, looping on the condition; a non-empty block or a
                        // single-statement body is entered directly.
                        if (((CWhileStatement) statement).getStatement() instanceof CCompoundStatement)
                        {
                            CCompoundStatement block = (CCompoundStatement) ((CWhileStatement) statement)
                                    .getStatement();
                            if (block.getBlockItemList() == null)
                            {
                                flowNodes.add(((CWhileStatement) statement).getExpression());
                            }
                            else
                            {
                                flowNodes.add(block);
                            }
                        }
                        else
                        {
                            flowNodes.add(((CWhileStatement) statement).getStatement());
                        }
                    }
                    else
                    {
                        // Same routing for a do-while loop's body and condition.
                        if (((CDoStatement) statement).getStatement() instanceof CCompoundStatement)
                        {
                            CCompoundStatement block = (CCompoundStatement) ((CDoStatement) statement)
                                    .getStatement();
                            if (block.getBlockItemList() == null)
                            {
                                flowNodes.add(((CDoStatement) statement).getExpression());
                            }
                            else
                            {
                                flowNodes.add(block);
                            }
                        }
                        else
                        {
                            flowNodes.add(((CDoStatement) statement).getStatement());
                        }
                    }
                }
                else
                {
                    flowNodes.add(propagatedNode);
                }
            }
            // The redirected set goes through constructEntry, while the no-exit path below returns
            // the wrapped nodes as they are.
            return constructEntry(flowNodes);
        }

        flowNodes.addAll(propagatedNodes);
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor()
    {

        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

        // The body is needed for every exit marker, because the condition is reached from the end
        // of the body and from continue statements inside it.
        ICStatement innerStatement = null;
        if (statement instanceof CWhileStatement)
        {
            innerStatement = ((CWhileStatement) statement).getStatement();
        }
        else
        {
            innerStatement = ((CDoStatement) statement).getStatement();
        }

        for (ICFlowNode propagatedNode : propagatedNodes)
        {
            if ((propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode))
            {
                // Recomputed for each exit marker; repeated results collapse in the sorted set.
                Set<ICFlowNode> stmtExit = ControlFlow.findNonJumpExit(innerStatement);
                Set<ICFlowNode> continueExits = ControlFlow.searchForContinueExits(innerStatement);
                stmtExit = ControlFlowUtil.mergeNodeSets(stmtExit, continueExits);
                if (statement instanceof CWhileStatement)
                {
                    // A while condition is also reached from the statements before the loop, so
                    // the loop's own predecessors are included.
                    Set<ICFlowNode> prev = ControlFlow.predecessors((ICFlowNode) statement);
                    if (prev != null && !prev.isEmpty())
                    {
                        flowNodes.addAll(prev);
                    }

                    // An empty block means the condition follows itself on the true outcome, as in
                    // while (c) { }.
                    if (innerStatement instanceof CCompoundStatement
                            && ((CCompoundStatement) innerStatement).getBlockItemList() == null)
                    {
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression(
                                ((CWhileStatement) statement).getExpression(), true));

                    }

                    // Exit markers among the body's exits are removed and the condition's true
                    // exits are added in their place before the body's exits go in.
                    if (containsExitNode(stmtExit))
                    {
                        stmtExit = ControlFlowUtil.removeExitNodes(stmtExit);
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression(
                                ((CWhileStatement) statement).getExpression(), true));
                    }

                    flowNodes.addAll(stmtExit);
                }
                else
                {

                    // Unlike the while case, a do-while condition gets the loop's own predecessors
                    // only when the body's exits contain an exit marker.
                    if (innerStatement instanceof CCompoundStatement
                            && ((CCompoundStatement) innerStatement).getBlockItemList() == null)
                    {
                        flowNodes.addAll(ControlFlowUtil.getExitsForExpression(
                                ((CDoStatement) statement).getExpression(), true));

                    }

                    if (containsExitNode(stmtExit))
                    {
                        stmtExit = ControlFlowUtil.removeExitNodes(stmtExit);

                        // mergeNodeSets replaces flowNodes here, so later iterations and the final
                        // addAll work on the merged set.
                        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlowUtil
                                .getExitsForExpression(((CDoStatement) statement).getExpression(), true));
                        Set<ICFlowNode> prevStmts = ControlFlow.predecessors((ICFlowNode) statement);

                        if (prevStmts != null && !prevStmts.isEmpty())
                        {
                            flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, prevStmts);
                        }
                    }

                    flowNodes.addAll(stmtExit);
                }

            }
            else
            {
                // Predecessors that are not exit markers pass through.
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;
    }

}
