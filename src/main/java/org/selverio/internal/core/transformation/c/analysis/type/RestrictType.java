/*
 * Wraps a Type with the restrict qualifier, with equality and hashing depending only on the
 * wrapped type. toString puts the qualifier after the type, as in int * restrict.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

public class RestrictType extends Type {
    private Type typeQualified;

    public RestrictType(Type typeModified) {
        typeQualified = typeModified;
    }

    public Type getQualifiedType() {
        return typeQualified;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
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
        // RestrictType uses the same hash prime as PointerType, so a restrict-qualified type and a
        // pointer to the same type hash alike. This getClass check keeps them unequal.
        if (getClass() != obj.getClass())
            return false;
        RestrictType other = (RestrictType) obj;
        if (typeQualified == null) {
            if (other.typeQualified != null)
                return false;
        } else if (!typeQualified.equals(other.typeQualified))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return typeQualified.toString() + " restrict";
    }
}
