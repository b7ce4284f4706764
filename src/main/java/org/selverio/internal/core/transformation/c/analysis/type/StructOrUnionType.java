package org.selverio.internal.core.transformation.c.analysis.type;

/**
 * Common superclass of {@link StructType} and {@link UnionType}. The subclass constructors set the
 * tag and the text of the member list; two types are equal when both the kind (struct or union),
 * the tag and the members match.
 */
public abstract class StructOrUnionType extends Type {
	/**
	 * Tag compared trimmed in equals and hashCode; null tag only equals null.
	 */
	protected String tag;

	protected String members;

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeding with the class keeps a struct and a union with the same tag and members apart,
		// matching the class check in equals.
		int result = getClass().hashCode();
		// Trimmed as in equals, so tags differing only in surrounding white space hash alike.
		result = prime * result + (tag == null ? 0 : tag.trim().hashCode());
		result = prime * result + (members == null ? 0 : members.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StructOrUnionType other = (StructOrUnionType) obj;
		// toString trims the tag, so the tag is compared the same way.
		String thisTag = tag == null ? null : tag.trim();
		String otherTag = other.tag == null ? null : other.tag.trim();
		return (thisTag == null ? otherTag == null : thisTag.equals(otherTag))
				&& (members == null ? other.members == null : members.equals(other.members));
	}
}
