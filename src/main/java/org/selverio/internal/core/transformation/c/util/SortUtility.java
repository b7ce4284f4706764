package org.selverio.internal.core.transformation.c.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;

/**
 * Orders the flow nodes of a function for iterative data-flow analyses. Forward, the nodes
 * reachable from the function's entry node along successor edges come in reverse post-order;
 * backward, the nodes reaching its exit node, following predecessor edges. Either way the start
 * node comes first, which Dominator and PostDominator rely on.
 */
public class SortUtility {
	private final boolean forward;

	/**
	 * @param forward true to start at the entry node and follow successors, false to start at
	 * the exit node and follow predecessors
	 */
	public SortUtility(boolean forward) {
		this.forward = forward;
	}

	public ArrayList<ICFlowNode> nodesInReversePostfixOrder(CFunctionDefinition func) {
		final ICFlowNode start = forward ? ControlFlow.findOrCreateEntryNode(func)
				: ControlFlow.findOrCreateExitNode(func);
		final ArrayList<ICFlowNode> postOrder = new ArrayList<ICFlowNode>();
		// Flow nodes are compared by identity; the successor sets keep them in source order, so
		// the order found is the same on every run.
		final Map<ICFlowNode, Boolean> visited = new IdentityHashMap<ICFlowNode, Boolean>();
		final Deque<ICFlowNode> path = new ArrayDeque<ICFlowNode>();
		// Holds one iterator per node on path, in the same stack order; the top iterator always
		// belongs to the top node.
		final Deque<Iterator<ICFlowNode>> pending = new ArrayDeque<Iterator<ICFlowNode>>();
		// The start is marked before it is pushed, so a loop back to it is not entered a second
		// time.
		visited.put(start, Boolean.TRUE);
		path.push(start);
		pending.push(next(start));
		while (!path.isEmpty()) {
			final Iterator<ICFlowNode> it = pending.peek();
			if (it.hasNext()) {
				final ICFlowNode node = it.next();
				// Null and already visited neighbours are passed over, so each node is added to
				// postOrder only once.
				if (node != null && !visited.containsKey(node)) {
					visited.put(node, Boolean.TRUE);
					path.push(node);
					pending.push(next(node));
				}
			} else {
				// All of the node's neighbours are done, so it is finished.
				postOrder.add(path.pop());
				pending.pop();
			}
		}
		// The start finishes last, so after reversing it comes first.
		Collections.reverse(postOrder);
		return postOrder;
	}

	private Iterator<ICFlowNode> next(ICFlowNode node) {
		final Set<ICFlowNode> nodes = forward ? ControlFlow.successors(node) : ControlFlow.predecessors(node);
		// A null neighbour set is treated as no neighbours.
		if (nodes == null)
			return Collections.<ICFlowNode>emptyList().iterator();
		return nodes.iterator();
	}
}
