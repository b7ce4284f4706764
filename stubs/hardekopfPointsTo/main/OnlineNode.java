/*
 * Stands in for the node type of the outside points-to program: one node of the constraint graph
 * with the ids of the nodes it may point to.
 */
package hardekopfPointsTo.main;

import util.ints.BitSetIntSet;
import util.ints.IntSet;

public class OnlineNode {
	/** Size of the object this node stands for; 0 for a value. */
	public final int size;

	/** The ids of the nodes this node may point to. */
	public final IntSet pointsTo = new BitSetIntSet();

	public OnlineNode(int size) {
		this.size = size;
	}
}
