package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Acts as a marker interface for all flow control nodes.
 *
 * @see ControlFlow
 */
public interface ICFlowNode extends IASTNode {

    <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X;

}
