/*
 * Wraps another Type to mark it const, with equality and hashing based only on the wrapped type.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

public final class ConstType extends Type {
    private Type typeQualified;

    public ConstType(Type typePointedTo) {
        this.typeQualified = typePointedTo;
    }

    public Type getQualifiedType() {
        return typeQualified;
    }

    @Override
    public int hashCode() {
        // Uses 17 where PointerType and RestrictType use 31; equals still tells the classes apart
        // through getClass.
        final int prime = 17;
        int result = 1;
        result = prime * result + (typeQualified == null ? 0 : typeQualified.hashCode());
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
        ConstType other = (ConstType) obj;
        if (typeQualified == null) {
            if (other.typeQualified != null)
                return false;
        } else if (!typeQualified.equals(other.typeQualified))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // A const pointer puts the qualifier after it, as in int * const, while other types get
        // the prefix form, as in const int. Both forms call toString on the wrapped type, so a
        // null wrapped type throws here.
        if (typeQualified instanceof PointerType)
            return typeQualified.toString() + " const";

        return "const " + typeQualified.toString();
    }
}
