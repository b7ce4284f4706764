/*
 * Holds a declaration specifier node with a single type token, one index slot, and no token lists
 * or processUsing overloads.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CPrimitiveTypeSpecifier extends ASTNode implements ICDeclarationSpecifier {
    Token type;
    public Token getType() {
        return type;
    }

    /**
     * Sets only the parent link and sends no observer event, unlike setASTField(0, ...).
     */
    public void setType(Token newValue) {
        this.type = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    /**
     * Calls go from CPrimitiveTypeSpecifier to ICDeclarationSpecifier to ASTNode, in that order.
     */
    public void accept(IASTVisitor v) {
        v.visitCPrimitiveTypeSpecifier(this);
v.visitICDeclarationSpecifier(this);
v.visitASTNode(this);
    }

    /**
     * With one slot, only index 0 is valid, and both getASTField and setASTField throw
     * IllegalArgumentException for any other index.
     */
    protected int getNumASTFields() {
        return 1;
    }

    protected IASTNode getASTField(int i) {
        switch(i) {
        case 0: return (IASTNode)type;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(int i, IASTNode newValue) {
        // Any index other than 0 throws here, before observers are suspended. A value that is not
        // a Token fails at the cast and leaves the field unchanged.
        IASTNode oldValue = getASTField(i);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (i) {
            case 0:
                type = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        for (IASTObserver o: ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && newValue != null) o.onAdd(newValue, this);
            else if (oldValue != null && newValue == null) o.onDelete(oldValue, this);
            else if (oldValue != null && newValue != null) o.onReplace(oldValue, newValue, this);
        }
    }

}
