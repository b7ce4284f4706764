/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: a reference to a node by file, offset and length.
 */
package org.eclipse.rephraserengine.core.vpg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Identifies a node by the name of its file (which may be null), its offset and its length, so
 * that it can be stored and survives re-parsing. References are equal, and ordered, by those three
 * values.
 */
public abstract class NodeRef<T> implements Serializable, Comparable<NodeRef<T>> {
	private static final long serialVersionUID = 1L;

	private final String filename;
	private final int offset;
	private final int length;

	public NodeRef(String filename, int offset, int length) {
		this.filename = filename;
		this.offset = offset;
		this.length = length;
	}

	public String getFilename() {
		return filename;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * @return the node this reference points to, or null if it cannot be found
	 */
	public abstract T getASTNode();

	protected abstract VPG<?, T, ?> getVPG();

	/**
	 * @return the sources of the edges of the given type that end at this reference
	 */
	@SuppressWarnings("unchecked")
	public <R extends NodeRef<T>> Iterable<R> followIncoming(int edgeType) {
		List<R> result = new ArrayList<R>();
		for (VPGEdge<?, ?, ?> edge : getVPG().db.getIncomingEdgesTo(this))
			if (edge.getType() == edgeType)
				result.add((R) edge.getSource());
		return result;
	}

	/**
	 * @return the sinks of the edges of the given type that start at this reference
	 */
	@SuppressWarnings("unchecked")
	public <R extends NodeRef<T>> Iterable<R> followOutgoing(int edgeType) {
		List<R> result = new ArrayList<R>();
		for (VPGEdge<?, ?, ?> edge : getVPG().db.getOutgoingEdgesFrom(this))
			if (edge.getType() == edgeType)
				result.add((R) edge.getSink());
		return result;
	}

	/**
	 * Orders by file name (null first), then offset, then length.
	 */
	@Override
	public int compareTo(NodeRef<T> other) {
		if (filename == null ? other.filename != null : !filename.equals(other.filename)) {
			if (filename == null)
				return -1;
			if (other.filename == null)
				return 1;
			return filename.compareTo(other.filename);
		}
		if (offset != other.offset)
			return Integer.compare(offset, other.offset);
		return Integer.compare(length, other.length);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof NodeRef))
			return false;
		NodeRef<?> that = (NodeRef<?>) other;
		return offset == that.offset && length == that.length
				&& (filename == null ? that.filename == null : filename.equals(that.filename));
	}

	@Override
	public int hashCode() {
		return ((filename == null ? 0 : filename.hashCode()) * 31 + offset) * 31 + length;
	}

	@Override
	public String toString() {
		return filename + ", offset " + offset + ", length " + length;
	}
}
