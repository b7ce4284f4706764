/*
 * Holds a C type name as a specifier-qualifier list plus an optional abstract declarator, at
 * indices 0 and 1. The typed setters attach a new child by making this node its parent.
 * setASTField does the same by index and then tells each observer whether the child was added,
 * deleted or replaced. accept passes the node to visitCTypeName and then visitASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CTypeName extends ASTNode {
    IASTListNode<ICDeclarationSpecifier> specifierQualifierList;

    CAbstractDeclarator abstractDeclarator;

    public IASTListNode<ICDeclarationSpecifier> getSpecifierQualifierList() {
        return specifierQualifierList;
    }

    public void setSpecifierQualifierList(final IASTListNode<ICDeclarationSpecifier> newValue) {
        specifierQualifierList = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public CAbstractDeclarator getAbstractDeclarator() {
        return abstractDeclarator;
    }

    /**
     * null clears the declarator; observers are not notified on this path.
     */
    public void setAbstractDeclarator(final CAbstractDeclarator newValue) {
        abstractDeclarator = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public void accept(final IASTVisitor visitor) {
        visitor.visitCTypeName(this);
        visitor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 2;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return specifierQualifierList;
        case 1:
            return abstractDeclarator;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @SuppressWarnings("unchecked")
    protected void setASTField(final int index, final IASTNode value) {
        IASTNode oldValue = getASTField(index);
        // Observers are resumed in finally, so a value of the wrong class still resumes them; the
        // cast runs before the assignment, so the field is then left unchanged.
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                specifierQualifierList = (IASTListNode<ICDeclarationSpecifier>) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                abstractDeclarator = (CAbstractDeclarator) value;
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
        // Same rule as elsewhere: onAdd for null to node, onDelete for node to null, onReplace for
        // node to node, nothing for null to null.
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
