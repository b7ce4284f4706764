/*
 * Rewrites the flow nodes found inside an assignment so they point at real neighbours. It wraps an
 * inner processor, takes the successors or predecessors that processor reports, and replaces each
 * true or false exit node with the right-hand side's entry, the assignment itself, or operand
 * exits, depending on which side the inner expression sits on. Other nodes pass through unchanged.
 * isLeftSide compares the inner expression with the assigned operand by reference and drives both
 * directions.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * We need this, since Assignment Expressions behave a little differently than other binary expressions, if there is a
 * relop exposed along the right side.
 *
 */
public class AssignmentExpressionDecorator extends ExpressionDecorator {
    /**
     * The inner processor goes to the superclass, and the node is stored in the inherited
     * expression field; both process methods and isLeftSide cast it to CAssignmentExpression, so a
     * node of any other type fails with ClassCastException on first use.
     */
    public AssignmentExpressionDecorator(final IASTNode expression, final IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);

        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        final Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        final Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();

        for (final ICFlowNode propagatedNode : propagatedNodes) {
            if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
                // child side case don't care
                final IASTNode innerExpression = expressionProcessor.getExpression();
                // When the inner expression is the assigned operand, an exit leads on to the entry
                // of the right-hand side found by ControlFlow.findEntry.
                if (isLeftSide(expression, innerExpression)) {
                    final ICFlowNode entryRhs = ControlFlow
                            .findEntry(((CAssignmentExpression) expression).getAssignmentExpression());
                    // findEntry can return null; the assignment node then stands as its own
                    // successor.
                    if (entryRhs != null) {
                        flowNodes.add(entryRhs);
                    } else {
                        flowNodes.add((ICFlowNode) expression);
                    }
                } else {
                    // Any inner expression other than the assigned operand, such as the right-hand
                    // side, finishes inside the assignment, so the assignment node follows it.
                    flowNodes.add((CAssignmentExpression) expression);
                }

            } else { // don't care about other nodes
                flowNodes.add(propagatedNode);
            }
        }

        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        final Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        final Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

        // Inner predecessors are rewritten only when they include a true or false exit; otherwise
        // they are copied over unchanged.
        if (containsExitNode(propagatedNodes)) {
            final IASTNode innerExpression = expressionProcessor.getExpression();

            // When the inner processor wraps this same assignment, the right-hand side's exits are
            // used first. If it has none, the assigned operand's exits are used, and a new true
            // exit is the last fallback.
            if (innerExpression == expression) {
                Set<ICFlowNode> exit = ControlFlow
                        .findExit(((CAssignmentExpression) expression).getAssignmentExpression());

                if (exit != null && !exit.isEmpty()) {
                    flowNodes.addAll(exit);
                } else {
                    exit = ControlFlow.findExit(((CAssignmentExpression) expression).getUnaryExpression());

                    if (exit != null && !exit.isEmpty()) {
                        flowNodes.addAll(exit);
                    } else {
                        flowNodes.add(new CTrueExitNode());
                    }
                }

            } else if (!isLeftSide(expression, innerExpression)) { // basically if the exit node is coming from the
                                                                   // rightside we
                                                                   // have to treat it as
                // a simple expression
                if (innerExpression instanceof CAssignmentExpression) {
                    // A nested assignment on the right, as in a = b = c, gets only the default
                    // true exit, not the operand's exits.
                    flowNodes.add(new CTrueExitNode());
                } else {
                    // Other right-hand sides take the exits of the assigned operand, falling back
                    // to a new true exit when findExit gives null or an empty set.
                    Set<ICFlowNode> exit = ControlFlow
                            .findExit(((CAssignmentExpression) expression).getUnaryExpression());

                    if (exit != null && !exit.isEmpty()) {
                        flowNodes.addAll(exit);
                    } else {
                        flowNodes.add(new CTrueExitNode());
                    }
                }

            } else { // exit node coming from left side, the default true exit
                flowNodes.add(new CTrueExitNode());
            }

        } else {
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;
    }

    /**
     * Checks if the child is assigned.
     */
    public boolean isLeftSide(final IASTNode assignmentExpression, final IASTNode innerExpression) {
        // The assert runs only when assertions are enabled; without them, a wrong node type fails
        // in the cast below. The match is by reference, not equals.
        assert assignmentExpression instanceof CAssignmentExpression;

        if (((CAssignmentExpression) assignmentExpression).getUnaryExpression() == innerExpression) {
            return true;
        } else {
            return false;
        }
    }
}
