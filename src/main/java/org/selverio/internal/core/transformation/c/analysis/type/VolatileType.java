/*
 * Wraps one inner Type as its volatile-qualified form; Type's qualifier helpers peel it off
 * through getQualifiedType or rebuild it from a qualifier list. Equality and hash code depend only
 * on the wrapped type, so two wrappers of equal inner types compare equal.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

/**
 * Volatile qualified type.
 */
public class VolatileType extends Type {
	private Type typeQualified;

	/**
	 * create new VolatileType.
	 * @param innerType type to qualify volatile.
	 */
	public VolatileType(Type innerType) {
		typeQualified = innerType;
	}

	public Type getQualifiedType() {
		return typeQualified;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((typeQualified == null) ? 0 : typeQualified.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VolatileType other = (VolatileType) obj;
		// A null wrapped type matches only another wrapper whose wrapped type is also null.
		if (typeQualified == null) {
			if (other.typeQualified != null)
				return false;
		} else if (!typeQualified.equals(other.typeQualified))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "volatile " + typeQualified.toString();
	}
}
