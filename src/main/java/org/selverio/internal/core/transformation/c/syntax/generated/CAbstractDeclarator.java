/*
 * Holds a pointer child and a direct abstract declarator child, either of which may be null, and
 * exposes them both through typed getters and setters and through an index-based field view (0 for
 * the pointer, 1 for the direct part); only the index-based setter notifies observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CAbstractDeclarator extends ASTNode {
    CPointer pointer;
    CDirectAbstractDeclarator directAbstractDeclarator;

    public CPointer getPointer() {
        return pointer;
    }
    /**
     * Sets the parent link only; no observer is told, and the child it replaces is not touched.
     */
    public void setPointer(final CPointer newValue) {
        pointer = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    public CDirectAbstractDeclarator getDirectAbstractDeclarator() {
        return directAbstractDeclarator;
    }
    public void setDirectAbstractDeclarator(final CDirectAbstractDeclarator newValue) {
        directAbstractDeclarator = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    @Override
    public void accept(final IASTVisitor visitor) {
        // Does not descend itself; children are reached only if the visitor's
        // visitCAbstractDeclarator walks them.
        visitor.visitCAbstractDeclarator(this);
        visitor.visitASTNode(this);
    }
    @Override
    protected int getNumASTFields() {
        return 2;
    }
    @Override
    protected IASTNode getASTField(final int index) {
        switch(index) {
        case 0:
            return pointer;
        case 1:
            return directAbstractDeclarator;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }
    @Override
    protected void setASTField(final int index, final IASTNode value) {
        // Reading the old value first also rejects a bad index with IllegalArgumentException
        // before observers are suspended.
        final IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch(index) {
            case 0:
                pointer = (CPointer)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                directAbstractDeclarator = (CDirectAbstractDeclarator)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        }
        finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Observers hear about the change only after resuming: null to child gives onAdd, child to
        // null onDelete, child to child onReplace, and null to null nothing.
        for(final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if(oldValue == null && value != null) {
                observer.onAdd(value, this);
            }
            else if(oldValue != null && value == null) {
                observer.onDelete(oldValue, this);
            }
            else if(oldValue != null && value != null) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }
}
