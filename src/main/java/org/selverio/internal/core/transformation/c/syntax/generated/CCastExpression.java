/*
 * Represents a cast as a tree node holding a type name between two token slots and the operand
 * expression being cast, with lists of extra tokens before and after. The six slots run from the
 * prepended list at index 0 to the appended list at index 5, and getASTField and setASTField share
 * that layout. Typed setters exist only for the type name and operand; setASTField handles every
 * slot, sets the parent and then reports the change to each observer. prependToken and appendToken
 * grow the token lists and report each new token as an add.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CCastExpression extends ASTNode implements ICExpression {
    /**
     * Created empty so tokens can be added before any setASTField call; prependToken needs it
     * non-null, which setASTField(0, null) would undo.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

    Token hiddenLiteralStringLparen;

    /**
     * Slot 2, between the two token slots.
     */
    CTypeName typeName;

    Token hiddenLiteralStringRparen;

    ICExpression castExpression;

    public CTypeName getTypeName() {
        return typeName;
    }

    /**
     * Sets the parent of the new type name but notifies no observer; setASTField(2, value) is the
     * path that reports the change.
     */
    public void setTypeName(CTypeName newValue) {
        this.typeName = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICExpression getCastExpression() {
        return castExpression;
    }

    public void setCastExpression(ICExpression newValue) {
        this.castExpression = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCCastExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Six slots, 0 to 5; a new slot needs a case in both switches and a larger count here.
        return 6;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return prependedTokens;
        case 1:
            return hiddenLiteralStringLparen;
        case 2:
            return typeName;
        case 3:
            return hiddenLiteralStringRparen;
        case 4:
            return castExpression;
        case 5:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        // An invalid index throws here, before suspendObservers runs, so observers are not left
        // suspended by it.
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
                hiddenLiteralStringLparen = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 2:
                typeName = (CTypeName) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 3:
                hiddenLiteralStringRparen = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 4:
                castExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 5:
                appendedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Picks the event from the old and new values: null to node gives onAdd, node to null
        // gives onDelete, node to node gives onReplace, null to null gives nothing.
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
        // Each call inserts at the front, so the list ends up in reverse call order: prepending X
        // then Y yields Y, X.
        prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        // Adds at the end, keeping call order.
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
        // Dispatches to the processor's CCastExpression overload; the WithArg variant below passes
        // arg along as given.
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
        return processor.process(this, arg);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
