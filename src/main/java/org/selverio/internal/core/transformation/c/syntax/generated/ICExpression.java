/*
 * Expression nodes, which also serve as flow-graph nodes. Two processUsing overloads let a
 * processor dispatch on the expression's concrete type. The second overload also passes through an
 * extra argument of the result type T.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public interface ICExpression extends IASTNode, ICFlowNode {

	public void prependToken(Token t);
	
	public void appendToken(Token t);

	public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X;
	
	public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X;

}
