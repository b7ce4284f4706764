/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: a typed edge between two node references.
 */
package org.eclipse.rephraserengine.core.vpg;

import java.io.Serializable;

/**
 * A directed edge from a source to a sink reference. Its type is an int; an enum constant given to
 * the constructor stands for its ordinal.
 */
public class VPGEdge<A, T, R extends NodeRef<T>> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final R source;
	private final R sink;
	private final int type;

	public VPGEdge(R source, R sink, int type) {
		this.source = source;
		this.sink = sink;
		this.type = type;
	}

	public VPGEdge(R source, R sink, Enum<?> type) {
		this(source, sink, type.ordinal());
	}

	public R getSource() {
		return source;
	}

	public R getSink() {
		return sink;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof VPGEdge))
			return false;
		VPGEdge<?, ?, ?> that = (VPGEdge<?, ?, ?>) other;
		return type == that.type && source.equals(that.source) && sink.equals(that.sink);
	}

	@Override
	public int hashCode() {
		return (source.hashCode() * 31 + sink.hashCode()) * 31 + type;
	}

	@Override
	public String toString() {
		return source + " -(" + type + ")-> " + sink;
	}
}
