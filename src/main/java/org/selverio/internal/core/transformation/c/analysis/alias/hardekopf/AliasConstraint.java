package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

/**
 * A set-based pointer analysis constraint.
 */
public class AliasConstraint {

    // Constants for constraint types.
    public static final int ADDR_OF = 0;
    /**
     * The type field holds one of these constants. Nothing checks that it does.
     */
    public static final int COPY = 1;
    public static final int LOAD = 2;
    public static final int STORE = 3;
    public static final int GEP = 4;

    // Constraint fields.
    private int id;
    private AliasNode srcNode;
    private AliasNode dstNode;
    private int type;
    /**
     * Stored and printed as given. Nothing here checks it against the type.
     */
    private int offset;

    /**
     * Default constructor.
     *
     * @param id the id for this constraint.
     * @param srcNode the source node.
     * @param dstNode the destination node.
     * @param type the constraint type for this constraint.
     * @param offset the GEP offset.
     */
    public AliasConstraint(final int id, final AliasNode srcNode, final AliasNode dstNode, final int type, final int offset) {
        this.id = id;
        this.srcNode = srcNode;
        this.dstNode = dstNode;
        this.type = type;
        this.offset = offset;
    }

    /*
     * Getters and setters for constraint fields.
     */

    public int getId() {
        return this.id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public AliasNode getSrc() {
        return this.srcNode;
    }

    public void setSrc(final AliasNode srcNode) {
        this.srcNode = srcNode;
    }

    public AliasNode getDst() {
        return this.dstNode;
    }

    public void setDst(final AliasNode dstNode) {
        this.dstNode = dstNode;
    }

    public int getType() {
        return this.type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    /**
     * @return the formatted constraint description.
     */
    @Override
    public String toString() {
        return "{" + String.valueOf(this.id) + "," + String.valueOf(this.srcNode) + "," + String.valueOf(this.dstNode) + ","
                + String.valueOf(this.type) + "," + String.valueOf(this.offset) + "}";
    }
}
