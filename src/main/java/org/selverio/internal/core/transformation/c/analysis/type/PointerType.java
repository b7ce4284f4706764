/*
 * Represents a pointer to another Type and renders it as a C declarator. When the chain of
 * pointers ends in a FunctionType it switches to function-pointer syntax. Equality and hashing
 * follow the pointed-to type.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

public final class PointerType extends Type {
    private Type typePointedTo;

    public PointerType(Type typePointedTo) {
        this.typePointedTo = typePointedTo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (typePointedTo == null ? 0 : typePointedTo.hashCode());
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
        PointerType other = (PointerType) obj;
        if (typePointedTo == null) {
            if (other.typePointedTo != null)
                return false;
        } else if (!typePointedTo.equals(other.typePointedTo))
            return false;
        return true;
    }

    @Override
    public String toString() {
        String funcPtrString = getFunctionPointerString(typePointedTo);
        if (funcPtrString != null) {
            return funcPtrString;
        }

        return typePointedTo.toString() + " *";
    }

    public Type getTypePointedTo() {
        return typePointedTo;
    }

    /**
     * Follows nested PointerTypes from the pointed-to type, counting this pointer as depth 1 and
     * each nested one as one more. A chain ending in anything but a FunctionType returns null. For
     * PointerType(PointerType(f)) the loop steps once to f and depth becomes 2, giving f's return
     * string, then (**), then its parameter string.
     */
    private String getFunctionPointerString(Type type) {
        int depth = 1;

        while (!(type instanceof FunctionType)) {
            if (!(type instanceof PointerType)) {
                return null;
            }

            type = ((PointerType) type).getTypePointedTo();
            depth++;
        }

        StringBuffer sBuf = new StringBuffer(((FunctionType) type).getReturnTypeString() + " (" + getPointerString(depth)
                + ") " + ((FunctionType) type).getParamString());

        return sBuf.toString();
    }

    /**
     * Returns depth asterisks; depth is at least 1 when called from getFunctionPointerString.
     */
    private String getPointerString(int depth) {
        StringBuffer sBuf = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            sBuf.append("*");
        }

        return sBuf.toString();
    }
}
