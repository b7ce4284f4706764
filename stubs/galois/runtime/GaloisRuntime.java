/*
 * Stands in for the entry point of the outside parallel runtime that ran the inclusion-based
 * points-to program. This version solves the constraints in the calling thread with a worklist,
 * and takes the node and constraint text itself rather than the names of files holding it.
 */
package galois.runtime;

import hardekopfPointsTo.main.MultiGraph;
import hardekopfPointsTo.main.OnlineNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.ints.IntSetIterator;

public final class GaloisRuntime {
	/** The points-to program, the only one this runtime runs. */
	public static final String POINTS_TO_PROGRAM = "hardekopfPointsTo.main.Main";

	/** Constraint types, as the constraint text numbers them. */
	private static final int ADDR_OF = 0, COPY = 1, LOAD = 2, STORE = 3, GEP = 4;

	private GaloisRuntime() {
	}

	/**
	 * Runs the points-to program.
	 *
	 * @param args the program's class name, the node text and the constraint text. The node text
	 * holds the number of nodes, the id of the last object node and the id of the last function
	 * node, one a line, then one line "id,size,flag" a node. The constraint text holds the number
	 * of constraints, then one line "id,src,dst,type,offset" a constraint, where type 0 (address
	 * of) means dst points to src, 1 (copy) dst points to all src points to, 2 (load) dst points
	 * to all that the targets of src point to, 3 (store) the targets of dst point to all src
	 * points to, and 4 (offset) dst points to the node offset places after each object src
	 * points to, if the object is that large.
	 * @return the nodes, by id, each with its points-to set
	 * @throws Exception if the program is unknown or the text is malformed
	 */
	public static MultiGraph<OnlineNode> main(String[] args) throws Exception {
		if (args.length != 3 || !POINTS_TO_PROGRAM.equals(args[0]))
			throw new IllegalArgumentException("Usage: " + POINTS_TO_PROGRAM + " <nodes> <constraints>");
		final OnlineNode[] nodes = readNodes(args[1]);
		return new Solver(nodes, readConstraints(args[2], nodes.length)).solve();
	}

	private static OnlineNode[] readNodes(String text) {
		final String[] lines = lines(text);
		if (lines.length < 3)
			throw new IllegalArgumentException("Node list has no header");
		final int count = number(lines[0]);
		if (lines.length != count + 3)
			throw new IllegalArgumentException("Node list announces " + count + " nodes but has " + (lines.length - 3));
		final OnlineNode[] nodes = new OnlineNode[count];
		for (int i = 3; i < lines.length; i++) {
			final int[] fields = fields(lines[i], 3);
			if (fields[0] < 0 || fields[0] >= count || nodes[fields[0]] != null)
				throw new IllegalArgumentException("Bad node id in \"" + lines[i] + "\"");
			nodes[fields[0]] = new OnlineNode(fields[1]);
		}
		return nodes;
	}

	private static List<int[]> readConstraints(String text, int nodeCount) {
		final String[] lines = lines(text);
		if (lines.length < 1 || number(lines[0]) != lines.length - 1)
			throw new IllegalArgumentException("Constraint count does not match the constraints");
		final List<int[]> constraints = new ArrayList<int[]>();
		for (int i = 1; i < lines.length; i++) {
			final int[] fields = fields(lines[i], 5);
			if (fields[1] < 0 || fields[1] >= nodeCount || fields[2] < 0 || fields[2] >= nodeCount
					|| fields[3] < ADDR_OF || fields[3] > GEP)
				throw new IllegalArgumentException("Bad constraint \"" + lines[i] + "\"");
			constraints.add(fields);
		}
		return constraints;
	}

	private static String[] lines(String text) {
		final String trimmed = text.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s*\\n\\s*");
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a number: \"" + s + "\"");
		}
	}

	private static int[] fields(String line, int count) {
		final String[] parts = line.split(",");
		if (parts.length != count)
			throw new IllegalArgumentException("Expected " + count + " fields in \"" + line + "\"");
		final int[] fields = new int[count];
		for (int i = 0; i < count; i++)
			fields[i] = number(parts[i]);
		return fields;
	}

	/**
	 * Inclusion-based solver: copy edges carry points-to sets forward; load, store and offset
	 * constraints are evaluated against the targets of a node each time its set grows.
	 */
	private static final class Solver {
		private final OnlineNode[] nodes;

		private final List<Set<Integer>> copyTo = new ArrayList<Set<Integer>>();

		private final List<List<int[]>> complex = new ArrayList<List<int[]>>();

		private final Deque<Integer> worklist = new ArrayDeque<Integer>();

		private final boolean[] queued;

		private Solver(OnlineNode[] nodes, List<int[]> constraints) {
			this.nodes = nodes;
			this.queued = new boolean[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				copyTo.add(new LinkedHashSet<Integer>());
				complex.add(new ArrayList<int[]>());
			}
			for (final int[] c : constraints) {
				final int src = c[1], dst = c[2];
				switch (c[3]) {
				case ADDR_OF:
					if (nodes[dst].pointsTo.add(src))
						enqueue(dst);
					break;
				case COPY:
					copyTo.get(src).add(dst);
					break;
				case STORE:
					// Evaluated when the set of dst, whose targets receive, grows.
					complex.get(dst).add(c);
					break;
				default:
					// LOAD and GEP are evaluated when the set of src grows.
					complex.get(src).add(c);
				}
			}
			for (int i = 0; i < nodes.length; i++)
				enqueue(i);
		}

		private void enqueue(int id) {
			if (!queued[id]) {
				queued[id] = true;
				worklist.add(id);
			}
		}

		private void addCopy(int from, int to) {
			if (copyTo.get(from).add(to) && nodes[to].pointsTo.addAll(nodes[from].pointsTo))
				enqueue(to);
		}

		private MultiGraph<OnlineNode> solve() {
			while (!worklist.isEmpty()) {
				final int n = worklist.poll();
				queued[n] = false;
				final List<Integer> targets = new ArrayList<Integer>();
				for (final IntSetIterator it = nodes[n].pointsTo.intIterator(); it.hasNext();)
					targets.add(it.nextInt());
				for (final int[] c : complex.get(n)) {
					for (final int target : targets) {
						if (c[3] == LOAD) {
							addCopy(target, c[2]);
						} else if (c[3] == STORE) {
							addCopy(c[1], target);
						} else if (c[3] == GEP) {
							final int field = target + c[4];
							if (c[4] >= 0 && c[4] < Math.max(nodes[target].size, 1) && field < nodes.length
									&& nodes[c[2]].pointsTo.add(field))
								enqueue(c[2]);
						}
					}
				}
				for (final int to : copyTo.get(n)) {
					if (nodes[to].pointsTo.addAll(nodes[n].pointsTo))
						enqueue(to);
				}
			}
			final MultiGraph<OnlineNode> graph = new MultiGraph<OnlineNode>();
			for (final OnlineNode node : nodes)
				graph.addNode(node);
			return graph;
		}
	}
}
