/*
 * Stands in for the graph type of the outside parallel runtime, as the points-to program returns
 * it: the nodes, looked up by id.
 */
package hardekopfPointsTo.main;

import java.util.ArrayList;
import java.util.List;

public class MultiGraph<T> {
	private final List<T> nodes = new ArrayList<T>();

	/**
	 * Adds a node; its id is the number of nodes added before it.
	 */
	public void addNode(T node) {
		nodes.add(node);
	}

	public T getNode(int id) {
		return nodes.get(id);
	}

	public int size() {
		return nodes.size();
	}
}
