/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.util,
 * written from the project's callers: an immutable pair with value equality.
 */
package org.eclipse.rephraserengine.core.util;

import java.util.Objects;

/**
 * An immutable pair of values, compared by value.
 */
public final class Pair<A, B> {
	public final A fst;
	public final B snd;

	public Pair(A fst, B snd) {
		this.fst = fst;
		this.snd = snd;
	}

	public static <A, B> Pair<A, B> of(A fst, B snd) {
		return new Pair<A, B>(fst, snd);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof Pair))
			return false;
		Pair<?, ?> that = (Pair<?, ?>) other;
		return Objects.equals(fst, that.fst) && Objects.equals(snd, that.snd);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fst) * 31 + Objects.hashCode(snd);
	}

	@Override
	public String toString() {
		return "(" + fst + ", " + snd + ")";
	}
}
