/*
 * Builds a struct type from a tag string and a members string stored in inherited fields. It
 * prints as struct, the trimmed tag, then the members in braces.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

public final class StructType extends StructOrUnionType {
    public StructType(String structTag, String structMembers) {
        tag = structTag;
        members = structMembers;
    }

    @Override
    public String toString() {
        return "struct " + tag.trim() + "{" + members + "}";
    }
}
