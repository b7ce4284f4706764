package org.selverio.internal.core.transformation.c.analysis.type;

/**
 * C union type.
 */
public final class UnionType extends StructOrUnionType {

	/**
	 * constructor for UnionType.
	 * @param structTag tag of the union.
	 * @param structMembers members of the union.
	 */
	public UnionType(final String structTag, final String structMembers) {
		this.tag = structTag;
		this.members = structMembers;
	}

	@Override
	public String toString() {
		// The tag is trimmed but the members text is used as given, so tag must not be null.
		return "union " + tag.trim() + "{" + members +"}";
	}
}
