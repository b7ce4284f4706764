/*
 * Wraps the single operator token of an assignment, reachable as a typed property and as field
 * index 0, with observers told about index-based changes.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CAssignmentOperator extends ASTNode {
    Token operator;

    public Token getOperator() {
        return operator;
    }
    public void setOperator(final Token newValue) {
        operator = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    @Override
    public void accept(final IASTVisitor visitor) {
        // Has no interface visit, so only visitCAssignmentOperator and visitASTNode run for it.
        visitor.visitCAssignmentOperator(this);
        visitor.visitASTNode(this);
    }
    @Override
    protected int getNumASTFields() {
        return 1;
    }
    @Override
    protected IASTNode getASTField(final int index) {
        switch(index) {
        case 0:
            return operator;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }
    @Override
    protected void setASTField(final int index, final IASTNode value) {
        // Any index but 0 throws here, before observers are suspended.
        final IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch(index) {
            case 0:
                // A non-token value fails the cast inside try, so finally still resumes observers
                // and none are notified.
                operator = (Token)value;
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
        for(final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            // Setting the same token again still counts as a replace, since only null-ness is
            // compared.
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
