/*
 * Wraps a single C unary operator token as a tree node, readable and writable through getOperator
 * and setOperator or by index 0. setASTField is the only path that notifies observers; it sends
 * onAdd, onDelete or onReplace by checking the old and new token against null.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CUnaryOperator extends ASTNode {
    Token operator;

    public Token getOperator() {
        return operator;
    }

    /**
     * A null token clears the field without notifying observers.
     */
    public void setOperator(final Token newValue) {
        operator = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public void accept(final IASTVisitor visitor) {
        visitor.visitCUnaryOperator(this);
        visitor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 1;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return operator;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(final int index, final IASTNode value) {
        // Any index other than 0 throws here, before observers are suspended.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                operator = (Token) value;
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
        // Setting null where the field was already null sends no notification.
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
