/*
 * Orders control-flow nodes for the TreeSet-based node sets, first by source offset, then by
 * length. At an equal span an ordinary node ranks below a false exit node, and a false exit node
 * below a true exit node.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;

public final class FlowNodeComparator implements Comparator<ICFlowNode> {
    @Override
	public int compare(ICFlowNode node1, ICFlowNode node2){
        if (node1.getOffset() < node2.getOffset()) {
            return -1;
        }
        if (node1.getOffset() > node2.getOffset()) {
            return 1;
        }
        if (node1.getLength() < node2.getLength()) {
            return -1;
        }
        if (node1.getLength() > node2.getLength()) {
            return 1;
        }
        // Two exit nodes of the same kind with the same span compare as 0, so a sorted set keeps
        // only one of them, even when each is a separate new instance.
        if (node1 instanceof CTrueExitNode) {
            if (node2 instanceof CFalseExitNode) {
                return 1;
            }
            if (node2 instanceof CTrueExitNode) {
                return 0;
            }
            return 1;
        }
        if (node1 instanceof CFalseExitNode) {
            if (node2 instanceof CFalseExitNode) {
                return 0;
            }
            if (node2 instanceof CTrueExitNode) {
                return -1;
            }
            return 1;
        }
        if (node2 instanceof CTrueExitNode) {
            if (node1 instanceof CFalseExitNode) {
                return -1;
            }
            if (node1 instanceof CTrueExitNode) {
                return 0;
            }
            return -1;
        }
        if (node2 instanceof CFalseExitNode) {
            if (node1 instanceof CFalseExitNode) {
                return 0;
            }
            if (node1 instanceof CTrueExitNode) {
                return 1;
            }
            return -1;
        }
        if (node1 == node2) {
            return 0;
        }
        // Two distinct non-exit nodes with identical offset and length cannot be ordered and raise
        // IllegalStateException rather than being treated as equal.
        throw new IllegalStateException();
    }
}
