package org.selverio.internal.core.transformation.c.analysis.type;

/**
 * Marks the "..." of a variadic prototype; it is always the last entry of
 * {@link FunctionType#getParameters()}. All instances are equal.
 */
public final class EllipsisType extends Type {

	@Override
	public int hashCode() {
		// The hash depends only on the class, to agree with equals, which ignores the instance.
		return EllipsisType.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EllipsisType;
	}

	@Override
	public String toString() {
		return "...";
	}
}
