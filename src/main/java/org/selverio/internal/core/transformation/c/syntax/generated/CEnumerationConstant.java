/*
 * Wraps a single Token as an enumeration-constant node of the C syntax tree. The slot is reached
 * through getConstant and setConstant, or by index 0 through getASTField and setASTField, and only
 * the indexed setter notifies observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CEnumerationConstant extends ASTNode {

    Token constant;
    
    public Token getConstant() {
        return this.constant;
    }
    
    /**
     * Makes this node the token's parent when the token is non-null; no observer event is fired.
     */
    public void setConstant(Token newValue) {
        this.constant = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCEnumerationConstant(this);
        visitor.visitASTNode(this);
        
    }
    
    /**
     * Only index 0 exists, so any other index passed to getASTField or setASTField throws
     * IllegalArgumentException.
     */
    @Override
    protected int getNumASTFields() {
        return 1;
    }
    
    @Override
    protected IASTNode getASTField(int index) {
        switch ( index ) {
        case 0: return this.constant;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // Reading the old value first means an invalid index fails before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        try {
        switch ( index ) {
            case 0:
                this.constant = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            default: throw new IllegalArgumentException("Invalid index");
            }        }
        finally {
            // Re-allow firing of children changed events
            ASTNodeUtil.resumeObservers(this);
        }
        // Fire onAdd/onDelete/onReplace events at the end
        for ( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
            // With one slot, a token over a set token fires onReplace, null over a set token fires
            // onDelete, a token over null fires onAdd, and null over null fires nothing.
            if ( (oldValue == null) && (value != null) ) {
                observer.onAdd(value, this);
            }
            else if ( (oldValue != null) && (value == null) ) {
                observer.onDelete(oldValue, this);
            }
            else if ( (oldValue != null) && (value != null) ) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }
}
