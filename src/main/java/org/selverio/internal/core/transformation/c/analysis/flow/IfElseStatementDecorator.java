/*
 * Maps the outcomes of an if statement's condition onto the branches they enter, wrapping another
 * expression processor. For successors, a true exit becomes the then branch and a false exit the
 * else branch; when that branch is missing or an empty block, the if statement's own successors
 * are used instead. For predecessors, either exit becomes the if statement's predecessors. Results
 * holding no exit node pass through unchanged.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * A statement decorator for an if statement
 */
public class IfElseStatementDecorator extends ExpressionDecorator {

    /**
     * processSuccessor casts the statement to CIfStatement, so only if statements may be passed
     * here.
     */
    public IfElseStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.statement = statement;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        // Only results holding an exit node are mapped node by node and passed through
        // constructEntry; any other result is returned unchanged.
        if (containsExitNode(propagatedNodes)) {
            for (ICFlowNode propagatedNode : propagatedNodes) {
                if (propagatedNode instanceof CFalseExitNode) {
                    if (((CIfStatement) this.statement).getStatement2() instanceof CCompoundStatement) {
                        CCompoundStatement block = (CCompoundStatement) ((CIfStatement) this.statement).getStatement2();
                        // An empty block such as else {} enters nothing, so the false outcome
                        // continues at the if statement's successors.
                        if (block.getBlockItemList() == null) {
                            Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
                            if (next != null) {
                                flowNodes.addAll(next);
                            }
                        } else {
                            flowNodes.add(block);
                        }
                    } else if (((CIfStatement) this.statement).getStatement2() == null) {
                        // Without an else branch the false outcome goes straight to the if
                        // statement's successors.
                        Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
                        if (next != null) {
                            flowNodes.addAll(next);
                        }
                    } else {
                        // A non-block else, such as else y();, is entered directly.
                        flowNodes.add(((CIfStatement) this.statement).getStatement2());
                    }
                } else if (propagatedNode instanceof CTrueExitNode) {
                    if (((CIfStatement) this.statement).getStatement() instanceof CCompoundStatement) {
                        CCompoundStatement block = (CCompoundStatement) ((CIfStatement) this.statement).getStatement();
                        // The same rule applies to the then branch: if (x) {} sends the true
                        // outcome to the if statement's successors.
                        if (block.getBlockItemList() == null) {
                            Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
                            if (next != null) {
                                flowNodes.addAll(next);
                            }
                        } else {
                            flowNodes.add(block);
                        }
                    } else {
                        flowNodes.add(((CIfStatement) this.statement).getStatement());
                    }
                } else {
                    // Nodes other than exit markers are kept as they are.
                    flowNodes.add(propagatedNode);
                }
            }
            return constructEntry(flowNodes);
        } else {
            flowNodes.addAll(propagatedNodes);
        }
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        for (ICFlowNode propagatedNode : propagatedNodes) {
            // Either outcome traces back to whatever precedes the if statement. When no
            // predecessors are recorded, the marker itself is kept.
            if ((propagatedNode instanceof CTrueExitNode) || (propagatedNode instanceof CFalseExitNode)) {
                Set<ICFlowNode> prev = ControlFlow.predecessors((ICFlowNode) this.statement);
                if (prev == null || prev.isEmpty()) {
                    flowNodes.add(propagatedNode);
                } else {
                    flowNodes.addAll(prev);
                }
            } else {
                flowNodes.add(propagatedNode);
            }
        }
        return flowNodes;
    }
}
