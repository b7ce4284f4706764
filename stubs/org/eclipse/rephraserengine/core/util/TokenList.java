/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.util,
 * written from the project's callers: a list of tokens searchable by stream offset.
 */
package org.eclipse.rephraserengine.core.util;

/**
 * A list of tokens in document order, which finds tokens by their offset in the token stream.
 * Subclasses say how to read a token's offset and length.
 */
public abstract class TokenList<T> {
	private T[] tokens;
	private int size = 0;
	/** True while every token added starts at or after the one before it. */
	private boolean sorted = true;

	protected TokenList() {
	}

	protected abstract T[] createTokenArray(int size);

	protected abstract int getStreamOffset(T token);

	protected abstract int getLength(T token);

	protected abstract int getLine(T token);

	/**
	 * Appends a token; tokens are expected in document order.
	 */
	public void add(T token) {
		if (tokens == null)
			tokens = createTokenArray(64);
		else if (size == tokens.length) {
			T[] larger = createTokenArray(tokens.length * 2);
			System.arraycopy(tokens, 0, larger, 0, size);
			tokens = larger;
		}
		if (size > 0 && getStreamOffset(token) < getStreamOffset(tokens[size - 1]))
			sorted = false;
		tokens[size++] = token;
	}

	/**
	 * @return the token with exactly the given offset and length, or null if there is none
	 */
	public T findStreamOffsetLength(int offset, int length) {
		for (int i = sorted ? firstIndexAtOrAfter(offset) : 0; i < size; i++) {
			int tokenOffset = getStreamOffset(tokens[i]);
			if (sorted && tokenOffset > offset)
				break;
			if (tokenOffset == offset && getLength(tokens[i]) == length)
				return tokens[i];
		}
		return null;
	}

	/**
	 * @return the token whose text covers the given offset, or null if the offset lies outside
	 *         every token (in whitespace, for example)
	 */
	public T findTokenContainingStreamOffset(int offset) {
		for (int i = 0; i < size; i++) {
			int tokenOffset = getStreamOffset(tokens[i]);
			if (tokenOffset <= offset && offset < tokenOffset + getLength(tokens[i]))
				return tokens[i];
		}
		return null;
	}

	/**
	 * Binary search, for sorted lists only: the first index whose token starts at or after offset.
	 */
	private int firstIndexAtOrAfter(int offset) {
		int low = 0, high = size;
		while (low < high) {
			int middle = (low + high) >>> 1;
			if (getStreamOffset(tokens[middle]) < offset)
				low = middle + 1;
			else
				high = middle;
		}
		return low;
	}
}
