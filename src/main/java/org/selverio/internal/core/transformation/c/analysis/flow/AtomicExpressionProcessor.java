/*
 * Sits at the innermost link of an expression processor chain: for one expression it reports a new
 * true exit and a new false exit as both successors and predecessors. The decorators wrapped
 * around it replace those exits with real flow nodes.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Processor encapsulating an atomic expression - get the exits and entries by setting them to true and false exits.
 *
 */
public class AtomicExpressionProcessor implements IExpressionProcessor {
    /**
     * Handed out through getExpression so that a wrapping decorator can tell which operand it
     * wraps.
     */
    private IASTNode expression;

    public AtomicExpressionProcessor(final ASTNode expression) {
        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        // Fresh exit instances are built on each call, so two calls never share node objects.
        final Set<ICFlowNode> flowNodes = new HashSet<ICFlowNode>();
        flowNodes.add(new CTrueExitNode());
        flowNodes.add(new CFalseExitNode());
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        final Set<ICFlowNode> flowNodes = new HashSet<ICFlowNode>();
        flowNodes.add(new CTrueExitNode());
        flowNodes.add(new CFalseExitNode());
        return flowNodes;
    }

    @Override
    public IASTNode getExpression() {
        return expression;
    }
}
