package org.selverio.internal.core.transformation.c.analysis.type;

/**
 * A typedef name over the type it stands for, e.g. size_t over unsigned long int.
 * {@link Type#unqualifiedTypeOf(Type)} looks through it; {@link #toString()} prints the name.
 * The no-argument form is a typedef name whose type has not been resolved.
 */
public final class DefinedType extends Type {
	private String name;

	private Type type;

	/**
	 * Both fields are null, so this prints "typedef" and equals only another unresolved
	 * DefinedType.
	 */
	public DefinedType() {
		this(null, null);
	}

	public DefinedType(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @return the type the typedef name stands for, null if it was not resolved
	 */
	public Type getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (type == null ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DefinedType other = (DefinedType) obj;
		// The same name over different resolved types is unequal, and a resolved name never equals
		// an unresolved one.
		return (name == null ? other.name == null : name.equals(other.name))
				&& (type == null ? other.type == null : type.equals(other.type));
	}

	@Override
	public String toString() {
		// Only the unresolved form has no name.
		return name == null ? "typedef" : name;
	}
}
