/*
 * Represents a C function-call expression as a tree node whose slots are the called ICExpression,
 * two Token slots, a list of argument expressions, and two token lists placed around them. These
 * lists, prependedTokens and appendedTokens, start empty and grow through prependToken and
 * appendToken, which set the token's parent and send onAdd to observers. They are also indexes 0
 * and 5 of the indexed field access, so a walk by index meets them before and after the call's own
 * slots. Visitors see the node as CFunctionCallExpression, ICExpression and ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

/**
 * Silences every compiler warning for the class, including those for the unchecked casts to
 * IASTListNode in setASTField.
 */
@SuppressWarnings("all")
public class CFunctionCallExpression extends ASTNode implements ICExpression {

    ICExpression function;
    
    Token hiddenLiteralStringLparen;
    
    /**
     * Arguments are held as one list node; setArgumentExpressionList makes the list, not each
     * argument, a child of this node.
     */
    IASTListNode<ICExpression> argumentExpressionList;
    
    Token hiddenLiteralStringRparen;
    
    public ICExpression getFunction() {
        return this.function;
    }
    
    public void setFunction(ICExpression newValue) {
        this.function = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public IASTListNode<ICExpression> getArgumentExpressionList() {
        return this.argumentExpressionList;
    }
    
    public void setArgumentExpressionList(IASTListNode<ICExpression> newValue) {
        this.argumentExpressionList = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCFunctionCallExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
        
    }
    
    /**
     * Six indexes: the two extra token lists at 0 and 5 wrap the four call slots at 1 to 4.
     */
    @Override
    protected int getNumASTFields() {
        return 6;
    }
    
    @Override
    protected IASTNode getASTField(int index) {
        switch ( index ) {
        // prependedTokens is declared further down the class, which Java allows for instance
        // fields read inside a method.
        case 0: return this.prependedTokens;
        case 1: return this.function;
        case 2: return this.hiddenLiteralStringLparen;
        case 3: return this.argumentExpressionList;
        case 4: return this.hiddenLiteralStringRparen;
        case 5: return this.appendedTokens;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // Capturing the old value first feeds the events fired after the switch and rejects an
        // invalid index before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        try {
        switch ( index ) {
            case 0:
                // Replacing a token list here swaps the whole list, and observers get one onAdd,
                // onDelete or onReplace for the list node itself.
                this.prependedTokens = (IASTListNode<Token>)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 1:
                this.function = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 2:
                this.hiddenLiteralStringLparen = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 3:
                this.argumentExpressionList = (IASTListNode<ICExpression>)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 4:
                this.hiddenLiteralStringRparen = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 5:
                this.appendedTokens = (IASTListNode<Token>)value;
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
            // Example: setASTField(1, f2) over an existing function expression f1 sends each
            // observer onReplace(f1, f2, this).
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
    
    /* Fields used to store some additional information about expressions (e.g., token addition). */
    private IASTListNode<Token> prependedTokens = new ASTListNode<>();
    
    /**
     * Both lists start as empty ASTListNode instances, so prependToken and appendToken can add to
     * them on a fresh node. They depend on the lists being non-null, which holds until setASTField
     * stores null at index 0 or 5.
     */
    private IASTListNode<Token> appendedTokens = new ASTListNode<>();
    
    /**
     * Package-private, and returns the stored list itself rather than a copy.
     */
    IASTListNode<Token> getPrependedTokens() {
        return this.prependedTokens;
    }
    
    IASTListNode<Token> getAppendedTokens() {
        return this.appendedTokens;
    }
    
    @Override
    public void prependToken(Token token) {
        // Inserting at index 0 puts later prepends first: prependToken(a) then prependToken(b)
        // leaves the list as [b, a]. The token must be non-null because setParent is called on it.
        // Observers are resumed before onAdd(token, this) is sent to each of them.
        ASTNodeUtil.suspendObservers(this);
        this.prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for ( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
            observer.onAdd(token, this);
        }
    }
    
    @Override
    public void appendToken(Token token) {
        // Appends keep call order: appendToken(a) then appendToken(b) gives [a, b]. As with
        // prepending, each observer then gets onAdd with this node as parent.
        ASTNodeUtil.suspendObservers(this);
        this.appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for ( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
            observer.onAdd(token, this);
        }
    }
    
    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
        // Double dispatch: because this has static type CFunctionCallExpression, the compiler
        // binds the call to the processor's overload for this class.
        return processor.process(this);
    }
    
    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
        // The caller's arg is passed unchanged to process(this, arg), and its type T is also the
        // result type.
        return processor.process(this, arg);
    }
    
    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        // Same dispatch for ICFlowNodeProcessor; the result and any exception of type X pass
        // straight back to the caller.
        return processor.process(this);
    }
}
