/*
 * Represents an array subscript expression: the array operand, the subscript operand and the two
 * bracket tokens, wrapped by lists of extra tokens placed before and after it. Children are
 * reachable by typed getters and by index 0 to 5, which runs prepended tokens, array, left
 * bracket, subscript, right bracket, appended tokens. Changes through setASTField, prependToken
 * and appendToken notify observers after the edit, while the typed setters only set parent links.
 * processUsing hands the node to an expression processor or a flow-node processor and returns its
 * result.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CArrayAccessExpression extends ASTNode implements ICExpression {
    private IASTListNode<Token> prependedTokens;
    private IASTListNode<Token> appendedTokens;
    {
        // Every instance starts with two empty token lists, so prependToken and appendToken never
        // meet a null list unless setASTField later stores null at index 0 or 5.
        prependedTokens = new ASTListNode<>();
        appendedTokens = new ASTListNode<>();
    }
    ICExpression array;
    /**
     * The bracket tokens have no typed getters or setters; they are read and written only through
     * indexes 2 and 4.
     */
    Token hiddenLiteralStringLbracket;
    ICExpression subscript;
    Token hiddenLiteralStringRbracket;

    public ICExpression getArray() {
        return array;
    }
    public void setArray(final ICExpression newValue) {
        array = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    public ICExpression getSubscript() {
        return subscript;
    }
    public void setSubscript(final ICExpression newValue) {
        subscript = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    @Override
    public void accept(final IASTVisitor visitor) {
        visitor.visitCArrayAccessExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }
    @Override
    protected int getNumASTFields() {
        // Must equal the number of cases in getASTField, since asking for any index from this
        // value up throws.
        return 6;
    }
    @Override
    protected IASTNode getASTField(final int index) {
        switch(index) {
        case 0:
            return prependedTokens;
        case 1:
            return array;
        case 2:
            return hiddenLiteralStringLbracket;
        case 3:
            return subscript;
        case 4:
            return hiddenLiteralStringRbracket;
        case 5:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }
    @Override
    protected void setASTField(final int index, final IASTNode value) {
        final IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch(index) {
            case 0:
                // The cast checks only that value is a list node; its element type is not checked,
                // so a list of other nodes is accepted here.
                prependedTokens = (IASTListNode<Token>)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                array = (ICExpression)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 2:
                hiddenLiteralStringLbracket = (Token)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 3:
                subscript = (ICExpression)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 4:
                hiddenLiteralStringRbracket = (Token)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 5:
                appendedTokens = (IASTListNode<Token>)value;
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
    IASTListNode<Token> getPrependedTokens() {
        return prependedTokens;
    }
    IASTListNode<Token> getAppendedTokens() {
        return appendedTokens;
    }
    @Override
    public void prependToken(final Token token) {
        ASTNodeUtil.suspendObservers(this);
        prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for(final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }
    @Override
    public void appendToken(final Token token) {
        ASTNodeUtil.suspendObservers(this);
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for(final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }
    @Override
    public <T, X extends Throwable> T processUsing(final ICExpressionProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
    @Override
    public <T, X extends Throwable> T processUsing(final ICExpressionProcessorWithArg<T, X> processor, final T arg) throws X {
        return processor.process(this, arg);
    }
    @Override
    public <T, X extends Throwable> T processUsing(final ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
