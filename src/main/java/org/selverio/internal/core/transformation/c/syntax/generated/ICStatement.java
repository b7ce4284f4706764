/*
 * Statements double as block items and flow nodes. processUsing passes the node to the processor
 * overload matching its concrete type, as CWhileStatement does.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public interface ICStatement extends IASTNode, ICBlockItem, ICFlowNode {

	public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X;

}
