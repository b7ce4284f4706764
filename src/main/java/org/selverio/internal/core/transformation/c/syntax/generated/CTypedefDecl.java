/*
 * Pairs an optional typedef keyword token with a list of declaration specifiers, at indices 0 and
 * 1. typedef() reports whether the keyword token is present. The typed setters and setASTField
 * attach children by setting their parent, and only setASTField notifies observers of an add,
 * delete or replace. accept passes the node to visitCTypedefDecl and then visitASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CTypedefDecl extends ASTNode {
    Token typedef;

    IASTListNode<ICDeclarationSpecifier> declarationSpecifiers;

    /**
     * True only while a token is set; setTypedef(null) makes it false again.
     */
    public boolean typedef() {
        return typedef != null;
    }

    public void setTypedef(final Token newValue) {
        typedef = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public IASTListNode<ICDeclarationSpecifier> getDeclarationSpecifiers() {
        return declarationSpecifiers;
    }

    public void setDeclarationSpecifiers(final IASTListNode<ICDeclarationSpecifier> newValue) {
        declarationSpecifiers = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public void accept(final IASTVisitor visitor) {
        visitor.visitCTypedefDecl(this);
        visitor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 2;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return typedef;
        case 1:
            return declarationSpecifiers;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @SuppressWarnings("unchecked")
    protected void setASTField(final int index, final IASTNode value) {
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                typedef = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                // The cast is unchecked: any IASTListNode passes, whatever its element type.
                declarationSpecifiers = (IASTListNode<ICDeclarationSpecifier>) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Replacing a node with the same node still sends onReplace; null to null sends nothing.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && value != null) {
                observer.onAdd(value, this);
            } else if (oldValue != null && value == null) {
                observer.onDelete(oldValue, this);
            } else if (oldValue != null && value != null) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

}
