package org.selverio.internal.core.transformation.c.analysis.type;

import java.util.Arrays;

/**
 * A C array type: an element type and one size per dimension, outermost first, so
 * <code>int a[2][3]</code> has the dimensions {2, 3}. A size that is not known is -1.
 * The type computers never nest arrays: an array of arrays is one ArrayType with more
 * dimensions.
 */
public final class ArrayType extends Type {
	private Type elementType;

	private int[] dimensions;

	public ArrayType(Type elementType, int[] dimensions) {
		this.elementType = elementType;
		this.dimensions = dimensions;
	}

	/**
	 * @return the innermost type, which is not an array
	 */
	public Type getElementType() {
		return elementType;
	}

	public int[] getDimensions() {
		return dimensions;
	}

	/**
	 * The pointer an array converts to in an expression. One level of indexing drops the first
	 * (outermost) dimension (see OldTypeComputer.processReference), so an array of one dimension
	 * becomes a pointer to its element type and a larger one a pointer to the array that one
	 * subscript gives: int [2][3] becomes a pointer to int [3].
	 */
	public Type convertToPointer() {
		if (dimensions.length <= 1)
			return new PointerType(elementType);
		return new PointerType(new ArrayType(elementType, Arrays.copyOfRange(dimensions, 1, dimensions.length)));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (elementType == null ? 0 : elementType.hashCode());
		result = prime * result + Arrays.hashCode(dimensions);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ArrayType other = (ArrayType) obj;
		return (elementType == null ? other.elementType == null : elementType.equals(other.elementType))
				&& Arrays.equals(dimensions, other.dimensions);
	}

	/**
	 * Prints the type name, e.g. "char [4]" or "int [][]" when the sizes are not known.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(elementType).append(" ");
		for (final int dimension : dimensions) {
			sb.append("[");
			if (dimension >= 0)
				sb.append(dimension);
			sb.append("]");
		}
		return sb.toString();
	}
}
