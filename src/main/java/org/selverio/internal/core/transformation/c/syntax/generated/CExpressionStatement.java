/*
 * Represents a C statement made of an expression and a Token held in hiddenLiteralStringSemicolon,
 * as a two-slot tree node. Both slots can be read and replaced by index, and replacing a slot by
 * index also notifies observers. Besides visitor dispatch through accept, the node passes itself
 * to statement processors and flow-node processors through processUsing, so each processor
 * receives it under its concrete type.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CExpressionStatement extends ASTNode implements ICStatement {

    ICExpression expression;
    
    Token hiddenLiteralStringSemicolon;
    
    public ICExpression getExpression() {
        return this.expression;
    }
    
    /**
     * Stores the expression and, if it is non-null, makes this node its parent; observers are not
     * notified, unlike setASTField(0, ...).
     */
    public void setExpression(ICExpression newValue) {
        this.expression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    /**
     * Three visits in fixed order: first the concrete type, then ICStatement, then ASTNode.
     */
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCExpressionStatement(this);
        visitor.visitICStatement(this);
        visitor.visitASTNode(this);
        
    }
    
    @Override
    protected int getNumASTFields() {
        return 2;
    }
    
    @Override
    protected IASTNode getASTField(int index) {
        switch ( index ) {
        case 0: return this.expression;
        case 1: return this.hiddenLiteralStringSemicolon;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // Reading the current child first supplies the old value for the events fired after the
        // switch and rejects an invalid index before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        try {
        switch ( index ) {
            case 0:
                this.expression = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 1:
                this.hiddenLiteralStringSemicolon = (Token)value;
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
            // Example: replacing a set expression with another one through setASTField(0, e2)
            // sends onReplace(old, e2, this) to each observer.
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
    
    /**
     * Double dispatch: because this has static type CExpressionStatement, the compiler binds the
     * call to the processor's overload for this class. The processor's result and any exception of
     * type X pass straight back to the caller.
     */
    @Override
    public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
    
    /**
     * Same pattern for ICFlowNodeProcessor; the two overloads differ only in the processor type
     * they take.
     */
    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
