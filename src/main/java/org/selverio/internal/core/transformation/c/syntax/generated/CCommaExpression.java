/*
 * Represents a comma expression as a tree node with a left operand, the comma token and a right
 * operand, wrapped by lists of extra tokens at slots 0 and 4. Only the operands have typed
 * setters; the comma token changes through setASTField, which casts the value to the slot's type,
 * sets its parent and then reports onAdd, onDelete or onReplace to each observer. prependToken and
 * appendToken insert into the token lists and report each token as added. accept and processUsing
 * hand the node to visitors and processors by its own type.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CCommaExpression extends ASTNode implements ICExpression {
    private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

    ICExpression lhs;

    /**
     * Slot 2, between the operands; it has no public getter or setter.
     */
    Token hiddenLiteralStringComma;

    ICExpression rhs;

    public ICExpression getLhs() {
        return lhs;
    }

    /**
     * Notifies no observer, so code that tracks the tree through IASTObserver sees no change from
     * this call.
     */
    public void setLhs(ICExpression newValue) {
        this.lhs = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICExpression getRhs() {
        return rhs;
    }

    public void setRhs(ICExpression newValue) {
        this.rhs = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCCommaExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Five slots: prepended tokens, lhs, comma token, rhs, appended tokens.
        return 5;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return prependedTokens;
        case 1:
            return lhs;
        case 2:
            return hiddenLiteralStringComma;
        case 3:
            return rhs;
        case 4:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        // Captured before the change for the notification below; an index outside 0 to 4 throws
        // IllegalArgumentException right here.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 1:
                lhs = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 2:
                hiddenLiteralStringComma = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 3:
                rhs = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 4:
                appendedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            // Runs even when a cast throws, so observers are not left suspended by a wrongly typed
            // value.
            ASTNodeUtil.resumeObservers(this);
        }
        // Example: calling setASTField(3, newRhs) while rhs is already set sends onReplace(oldRhs,
        // newRhs, this) to each observer.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if ((oldValue == null) && (value != null)) {
                observer.onAdd(value, this);
            }
            else if ((oldValue != null) && (value == null)) {
                observer.onDelete(oldValue, this);
            }
            else if ((oldValue != null) && (value != null)) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

    IASTListNode<Token> getPrependedTokens() {
        return prependedTokens;
    }

    IASTListNode<Token> getAppendedTokens() {
        return appendedTokens;
    }

    @Override
    public void prependToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        prependedTokens.add(0, token);
        // The parent is set after insertion; observers hear of the token only once they resume.
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
        // Passes the node and arg to the processor's CCommaExpression overload and returns its
        // result.
        return processor.process(this, arg);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
