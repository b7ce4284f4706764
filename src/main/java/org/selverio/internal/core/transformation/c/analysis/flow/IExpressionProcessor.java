package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Produces flow successors and predecessors for an expression or for a statement that decorates
 * it.
 */
public interface IExpressionProcessor {

    /**
     * Every successor and predecessor set uses this comparator, so nodes are kept in one order
     * with duplicates dropped.
     */
    Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

    /**
     * It returns the set of flow node successors for a decorated statement or a set which contains a single decorated
     * expression.
     *
     * {@code &lt;   ( a &amp;&amp; b) &gt;         &gt; --&gt; a --&gt;  b
     * &lt; while( a &amp;&amp; b) &gt;      &gt; --&gt; a --&gt; &lt;b&gt; true ---&gt; nodes
     * &lt;                  &gt; fail &gt; remove [true]
     * &lt; !a &amp;&amp; b &gt; &gt; --&gt; &lt;a&gt; false --&gt; b
     * &lt;                  &gt; true &gt; &lt;b&gt; true  ---&gt; nodes
     * &lt;                  &gt; fail &gt; remove [true]
     * &lt; !a || b &gt;     &gt; --&gt; &lt;a&gt; false ---&gt; b
     * &lt;                  &gt; true  &gt; &lt;b&gt; true ---&gt; nodes
     * &lt;                  &gt; fail  &gt; remove [true]
     * &lt; a || b &gt;      &gt; --&gt; &lt;a&gt; true ---&gt; nodes
     * &lt;                  &gt; fail &gt; &lt; b &gt; false ---&gt; b; true ---&gt; nodes
     * &lt;                  &gt; &lt;&gt;     &gt; remove [true]
     * }
     *
     * @return a set of nodes which are successors of that expression
     */
    Set<ICFlowNode> processSuccessor();

    /**
     * @return the set propagated nodes for flow from the successors of an expression. Such predecessors can be procesed
     *         by a flow processor that considers the outcome of the calculation of an expression.
     */
    Set<ICFlowNode> processPredecessor();

    /**
     * @return the original expression
     */
    IASTNode getExpression();

}
