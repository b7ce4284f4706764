/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.util,
 * written from the project's callers: an offset and a length in a file.
 */
package org.eclipse.rephraserengine.core.util;

/**
 * A region of a file, given by its offset and length.
 */
public class OffsetLength {
	private final int offset;
	private final int length;

	public OffsetLength(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
