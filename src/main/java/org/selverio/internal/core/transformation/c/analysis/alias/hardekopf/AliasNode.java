package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

import java.util.HashSet;

import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * A node in the constraint graph for set-based points-to analysis.
 * @see AliasConstraint
 */
public class AliasNode {

    // Node fields.
    private Token identifier;
    private int id;
    /**
     * 0 marks a value and a positive size marks an object. A negative size is neither.
     */
    private int objSize;
    private boolean flag;
    private HashSet<AliasNode> pointsTo;
    private HashSet<AliasToken> aliases;
    /**
     * 0, 1 and 2 mean white, gray and black for the depth-first sort in HardekopfAnalysis. New
     * nodes start white.
     */
    private int mark;

    /**
     * Default constructor.
     *
     * @param identifier  the identifier of the expression.
     * @param id  the node's unique ID.
     * @param objSize  the object size.
     * @param flag  the node's flag.
     */
    public AliasNode(final Token identifier, final int id, final int objSize, final boolean flag) {
        this.identifier = identifier;
        this.id = id;
        this.objSize = objSize;
        this.flag = flag;
        this.pointsTo = new HashSet<AliasNode>();
        this.aliases = new HashSet<AliasToken>();
        this.mark = 0; //WHITE
    }
    
    /*
     * Getters and setters for token.
     */

    public Token getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(final Token identifier) {
        this.identifier = identifier;
    }

    /*
     * Getters and setters for ID.
     */

    public int getId() {
        return this.id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    /*
     * Getters, setters, and checks for object size.
     */

    public int getObjSize() {
        return this.objSize;
    }

    public void setObjSize(final int objSize) {
        this.objSize = objSize;
    }
    public boolean isValue() {
        return this.objSize == 0;
    }
    public boolean isObject() {
        return this.objSize > 0;
    }

    /*
     * Getters and setters for flag.
     */

    public boolean isFlag() {
        return this.flag;
    }
    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    /**
     * @return the pointsTo set itself (not a copy).
     */
    public HashSet<AliasNode> getPointsTo() {
        // runGalois fills this live set directly with the nodes Galois reports as pointees.
        return this.pointsTo;
    }

    public HashSet<AliasToken> getAliases() {
        return this.aliases;
    }

    /*
     * Color marks used by graph traversals.
     */

    /**
     * Set the node's color to WHITE.
     */
    public void markWhite() {
        this.mark =0; //WHITE;
    }
    /**
     * Set the node's color to GRAY.
     */
    public void markGray() {
        this.mark = 1; //GRAY;
    }
    /**
     * Set the node's color to BLACK.
     */
    public void markBlack() {
        this.mark = 2; //BLACK;
    }

    /**
     * @return true if the node is color WHITE, false otherwise.
     */
    public boolean isWhite() {
        return this.mark == 0; //WHITE;
    }

    /**
     * @return true if the node is color GRAY, false otherwise.
     */
    public boolean isGray() {
        return this.mark == 1; //GRAY;
    }

    /**
     * @return true if the node is color BLACK, false otherwise.
     */
    public boolean isBlack() {
        return this.mark == 2;//BLACK;
    }

    /**
     * @return the node's formatted description.
     */
    @Override
    public String toString() {
        return "{" +
                this.identifier +
                "," + String.valueOf(this.id) +
                "," + String.valueOf(this.objSize) +
                "," + String.valueOf(this.flag) +
                "}";
    }
}
