/*
 * Adjusts the flow neighbours that a wrapped expression processor computes for a case statement.
 * When the wrapped successors include an exit placeholder, flow continues instead to the case
 * statement's own successors. When the predecessors include one, it is traced back to the
 * controlling expression of the nearest enclosing switch.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class CaseStatementDecorator extends ExpressionDecorator {

    /**
     * @param statement the case statement itself
     */
    public CaseStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.statement = statement;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processSuccessor();

        if (containsExitNode(propagatedNodes)) {
            // The statement must itself be a flow node for this cast to succeed; a null successor
            // set leaves flowNodes empty before constructEntry runs.
            Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
            if (next != null) {
                flowNodes.addAll(next);
            }

            return constructEntry(flowNodes);
        }

        flowNodes.addAll(propagatedNodes);
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        // The TreeSet orders results by COMPARATOR and drops nodes it ranks equal, so several
        // exits that map to the same switch expression appear only once.
        Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processPredecessor();

        for (ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // The case is reached from the controlling expression of its switch
                CSwitchStatement switchStmt = this.statement.findNearestAncestor(CSwitchStatement.class);
                flowNodes.add(switchStmt.getExpression());
            } else {
                flowNodes.add(propagatedNode);
            }
        }
        return flowNodes;
    }
}
