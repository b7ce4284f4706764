/*
 * Computes control-flow successors and predecessors for the clauses of a C for statement by
 * rewriting what the wrapped inner processor reports. The inner result may hold true and false
 * exit nodes, and these are replaced by real nodes according to which clause the inner expression
 * is: init, test or loop. Successors follow the order init, test, body, loop expression, back to
 * test, and a false test leaves the loop; predecessors mirror that order. Lookups into the rest of
 * the graph go through ControlFlow and ControlFlowUtil.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * IExpressionProcessor is a visitor and processor for complex boolean and
 * sequential expressions. It decides the predecessor and successor nodes for
 * an IASTNode into the control flow graph. This class acts as a decorator in
 * the chain of responsibility to process any for statement, i.e.
 * for (exp1; exp2; exp3) { }.
 */

public class ForStatementDecorator extends ExpressionDecorator {
    /**
     * The statement is held as a plain IASTNode, but every method casts it to CForStatement, so it
     * must be a for statement.
     */
    public ForStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.statement = statement;
    }

    /**
     * When the inner result holds no exit node it is returned unchanged; otherwise each exit node
     * is redirected by clause, and the collected nodes go through constructEntry.
     */
    @Override
    public Set<ICFlowNode> processSuccessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        ICFlowNode entryForBody;

        if (containsExitNode(propagatedNodes)) {
            for (ICFlowNode propagatedNode : propagatedNodes) {
                // After the init clause control goes to the test; with no test it enters the body,
                // and with no body entry it goes to the loop expression. If all three are missing,
                // nothing is added for that node.
                if (((CForStatement) statement).getInitExpression() == expressionProcessor.getExpression()) {
                    if (propagatedNode instanceof CFalseExitNode || propagatedNode instanceof CTrueExitNode) {
                        if (((CForStatement) statement).getTestExpression() != null) {
                            flowNodes.add(((CForStatement) statement).getTestExpression());
                        } else {
                            entryForBody = ControlFlow.findEntry(((CForStatement) statement).getStatement());
                            if (entryForBody != null) {
                                flowNodes.add(entryForBody);
                            } else if (((CForStatement) statement).getLoopExpression() != null) {
                                flowNodes.add(((CForStatement) statement).getLoopExpression());
                            }
                        }
                    } else {
                        flowNodes.add(propagatedNode);
                    }
                } else if (((CForStatement) statement).getTestExpression() == expressionProcessor.getExpression()
                        || ((CForStatement) statement).getExpression() == expressionProcessor.getExpression()) {
                    // For empty braces, where getBlockItemList is null, the first present node
                    // among the loop expression, expression2, test and expression is chosen, else
                    // the block itself. For example, for (i = 0; i < n; i++) {} goes from a true i
                    // < n straight to i++.
                    if (propagatedNode instanceof CTrueExitNode) { // skip to inner statement body
                        if (((CForStatement) statement).getStatement() instanceof CCompoundStatement) {
                            CCompoundStatement block = (CCompoundStatement)((CForStatement) statement).getStatement();
                            if (block.getBlockItemList() == null) {
                                if (((CForStatement) statement).getLoopExpression() != null) {
                                    flowNodes.add(((CForStatement) statement).getLoopExpression());
                                } else if (((CForStatement) statement).getExpression2() != null) {
                                    flowNodes.add(((CForStatement) statement).getExpression2());
                                } else if (((CForStatement) statement).getTestExpression() != null) {
                                    flowNodes.add(((CForStatement) statement).getTestExpression());
                                } else if (((CForStatement) statement).getExpression() != null) {
                                    flowNodes.add(((CForStatement) statement).getExpression());
                                } else {
                                    flowNodes.add(block);
                                }
                            } else {
                                flowNodes.add(((CForStatement) statement).getStatement());
                            }
                        } else {
                            flowNodes.add(((CForStatement) statement).getStatement());
                        }
                    } else if (propagatedNode instanceof CFalseExitNode) { // exit the for statement
                        // A false test leaves the loop, so the successors of the whole for
                        // statement are used; a null result adds nothing.
                        Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) statement);
                        if (next != null) {
                            flowNodes.addAll(next);
                        }
                    } else {
                        flowNodes.add(propagatedNode);
                    }
                } else if (((CForStatement) statement).getLoopExpression() == expressionProcessor.getExpression()
                        || ((CForStatement) statement).getExpression2() == expressionProcessor.getExpression()) {
                    // After the loop clause control returns to the test. Without a test it
                    // re-enters the body, and if findEntry finds no body entry it goes to the
                    // entry of the loop expression itself, so for (;; i++) {} cycles on i++.
                    if (propagatedNode instanceof CFalseExitNode || propagatedNode instanceof CTrueExitNode) {
                        if (((CForStatement) statement).getTestExpression() != null) {
                            flowNodes.add(((CForStatement) statement).getTestExpression());
                        } else if (((CForStatement) statement).getExpression() != null) {
                            flowNodes.add(((CForStatement) statement).getExpression());
                        } else {
                            entryForBody = ControlFlow.findEntry(((CForStatement) statement).getStatement());
                            if (entryForBody != null) {
                                flowNodes.add(entryForBody);
                            } else {
                                flowNodes.add(ControlFlowUtil.getEntryForFlowNode(
                                        (ICFlowNode) expressionProcessor.getExpression()));
                            }
                        }
                    } else {
                        flowNodes.add(propagatedNode);
                    }
                }
            }

            // constructEntry is applied only on this path; results without exit nodes skip it.
            return constructEntry(flowNodes);
        } else {
            flowNodes.addAll(propagatedNodes);
        }
        return flowNodes;
    }

    /**
     * Non-exit nodes pass through unchanged; each true or false exit node is replaced by the nodes
     * that can run just before the inner clause.
     */
    @Override
    public Set<ICFlowNode> processPredecessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        Set<ICFlowNode> next;
        Set<ICFlowNode> stmtExit;
        Set<ICFlowNode> continueExits;

        for (ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // The init clause is reached from whatever precedes the for statement; a null or
                // empty result adds nothing.
                if (((CForStatement) statement).getInitExpression() == expressionProcessor.getExpression()) {
                    next = ControlFlow.predecessors((ICFlowNode) statement);
                    if (next != null && !next.isEmpty()) {
                        flowNodes.addAll(next);
                    }
                } else if (((CForStatement) statement).getTestExpression() == expressionProcessor.getExpression()
                        || ((CForStatement) statement).getExpression() == expressionProcessor.getExpression()) {
                    // The test has two kinds of predecessor: on entry the declaration, else the
                    // init expression, else the for statement's own predecessors; and on the back
                    // edge the loop expression below.
                    if (((CForStatement) statement).getDeclaration() != null) {
                        flowNodes.add((ICFlowNode)((CForStatement) statement).getDeclaration());
                    } else if (((CForStatement) statement).getInitExpression() != null) {
                        flowNodes.add(((CForStatement) statement).getInitExpression());
                    } else {
                        next = ControlFlow.predecessors((ICFlowNode) statement);
                        if (next != null && !next.isEmpty()) {
                            flowNodes.addAll(next);
                        }
                    }
                    if (((CForStatement) statement).getExpression2() != null) {
                        flowNodes.add(((CForStatement) statement).getExpression2());
                    } else if (((CForStatement) statement).getLoopExpression() != null) {
                        flowNodes.add(((CForStatement) statement).getLoopExpression());
                    } else {
                        // With no loop expression the back edge comes straight from the body
                        // exits, which are merged in. The break stops the scan, so later
                        // propagated nodes are not added.
                        next = ControlFlow.predecessors((ICFlowNode) statement);
                        if (next != null && !next.isEmpty()) {
                            flowNodes.addAll(next);
                        }
                        stmtExit = ControlFlow.findExit(((CForStatement) statement).getStatement());
                        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, stmtExit);
                        break;
                    }
                } else if (((CForStatement) statement).getLoopExpression() == expressionProcessor.getExpression()
                        || ((CForStatement) statement).getExpression2() == expressionProcessor.getExpression()) {
                    // The loop clause is preceded by the body's non-jump exits together with its
                    // continue exits, gathered into one set.
                    stmtExit = ControlFlow.findNonJumpExit(((CForStatement) statement).getStatement());
                    continueExits = ControlFlow.searchForContinueExits(((CForStatement) statement).getStatement());

                    stmtExit.addAll(continueExits);
                    // Exit nodes among them are stripped and replaced by the true exits of the
                    // test, got through getExitsForExpression with true, else of getExpression.
                    // With neither, the entry side (declaration, init or the statement's
                    // predecessors) is used together with the loop clause itself, as in for (;;
                    // i++), where i++ can follow itself.
                    if (containsExitNode(stmtExit)) {
                        stmtExit = ControlFlowUtil.removeExitNodes(stmtExit);
                        if (((CForStatement) statement).getTestExpression() != null) {
                            flowNodes.addAll(ControlFlowUtil.getExitsForExpression(((CForStatement) statement).getTestExpression(), true));
                        } else if (((CForStatement) statement).getExpression() != null) { // for (a; b; c)
                            flowNodes.addAll(ControlFlowUtil.getExitsForExpression(((CForStatement) statement).getExpression(), true));
                        } else {
                            if (((CForStatement) statement).getDeclaration() != null) {
                                flowNodes.add((ICFlowNode)((CForStatement) statement).getDeclaration());
                            } else if (((CForStatement) statement).getInitExpression() != null) {
                                flowNodes.add(((CForStatement) statement).getInitExpression());
                            } else {
                                flowNodes.addAll(ControlFlow.predecessors((ICFlowNode) statement));
                            }

                            if (((CForStatement) statement).getLoopExpression() != null) {
                                flowNodes.add(((CForStatement) statement).getLoopExpression());
                            } else {
                                flowNodes.add(((CForStatement) statement).getExpression2());
                            }
                        }
                    }
                    // The remaining body exits are added in every case, after any exit nodes have
                    // been stripped above.
                    flowNodes.addAll(stmtExit);
                }
            } else {
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;
    }
}
