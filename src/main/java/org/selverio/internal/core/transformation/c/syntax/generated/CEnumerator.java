/*
 * Models one enumerator of a C enum as a node with three child slots: a CEnumerationConstant, a
 * Token in hiddenLiteralStringEquals, and an ICExpression. The constant and the expression have
 * typed getters and setters that set this node as parent without notifying observers. setASTField,
 * indexed 0 to 2, does the same and then reports add, delete or replace events. accept visits the
 * node first as CEnumerator and then as ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CEnumerator extends ASTNode {

    CEnumerationConstant enumerationConstant;
    
    /**
     * Reachable only by index 1 through getASTField and setASTField.
     */
    Token hiddenLiteralStringEquals;
    
    ICExpression constantExpression;
    
    public CEnumerationConstant getEnumerationConstant() {
        return this.enumerationConstant;
    }
    
    public void setEnumerationConstant(CEnumerationConstant newValue) {
        this.enumerationConstant = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICExpression getConstantExpression() {
        return this.constantExpression;
    }
    
    /**
     * Null clears the expression slot. Nothing here resets the parent of the expression that was
     * there before.
     */
    public void setConstantExpression(ICExpression newValue) {
        this.constantExpression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCEnumerator(this);
        visitor.visitASTNode(this);
        
    }
    
    /**
     * Kept equal to the three cases handled in getASTField and setASTField.
     */
    @Override
    protected int getNumASTFields() {
        return 3;
    }
    
    @Override
    protected IASTNode getASTField(int index) {
        switch ( index ) {
        case 0: return this.enumerationConstant;
        case 1: return this.hiddenLiteralStringEquals;
        case 2: return this.constantExpression;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // The old child is captured before the switch writes the field, so observers can be given
        // it afterwards and an invalid index throws before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        try {
        switch ( index ) {
            case 0:
                // A value of the wrong runtime type fails this cast with ClassCastException; the
                // finally block still resumes observers, and no event is sent.
                this.enumerationConstant = (CEnumerationConstant)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 1:
                this.hiddenLiteralStringEquals = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 2:
                this.constantExpression = (ICExpression)value;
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
            // Example: calling setASTField(2, expr) when constantExpression was null sends each
            // observer onAdd(expr, this). Calling setASTField(2, null) afterwards sends
            // onDelete(expr, this).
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
