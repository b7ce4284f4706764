/*
 * Represents member access on a C expression: a structure expression, a period or arrow token and
 * a member identifier, framed by lists of extra tokens before and after. arrow() tells the two
 * access forms apart by whether the arrow token is set. prependToken and appendToken grow the
 * outer token lists and notify observers of each addition. setASTField replaces any of the six
 * slots with add, delete or replace notification, and the processUsing overloads route the node to
 * expression or flow-node processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CElementAccessExpression extends ASTNode
    implements ICExpression {
    /**
     * Both token lists start empty rather than null, so prependToken and appendToken work on a
     * fresh node; they occupy slots 0 and 5, around the access itself.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();
    private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();
    ICExpression structure;
    Token hiddenLiteralStringPeriod;
    Token arrow;
    Token identifier;

    public ICExpression getStructure() {
        return structure;
    }

    public void setStructure(ICExpression newValue) {
        structure = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    /**
     * Returns true only when an arrow token is stored. hiddenLiteralStringPeriod is not consulted,
     * so a node with neither token reports false.
     */
    public boolean arrow() {
        return arrow != null;
    }

    public void setArrow(Token newValue) {
        arrow = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public Token getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Token newValue) {
        identifier = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public void accept(IASTVisitor vistor) {
        vistor.visitCElementAccessExpression(this);
        vistor.visitICExpression(this);
        vistor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        // The six slots are 0 prepended tokens, 1 structure, 2 period, 3 arrow, 4 identifier, and
        // 5 appended tokens.
        return 6;
    }

    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return prependedTokens;

        case 1:
            return structure;

        case 2:
            return hiddenLiteralStringPeriod;

        case 3:
            return arrow;

        case 4:
            return identifier;

        case 5:
            return appendedTokens;
        }

        throw new IllegalArgumentException("Invalid index");
    }

    protected void setASTField(int index, IASTNode value) {
        // The old value decides which observer callback fires below, and an index outside 0 to 5
        // throws here before observers are suspended.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);

        try {
            switch (index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 1:
                structure = (ICExpression) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 2:
                hiddenLiteralStringPeriod = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 3:
                arrow = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 4:
                identifier = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 5:
                appendedTokens = (IASTListNode<Token>) value;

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

        // Null to non-null gives onAdd, non-null to null gives onDelete, and non-null to non-null
        // gives onReplace; null to null reports nothing.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if ((oldValue == null) && (value != null)) {
                observer.onAdd(value, this);
            } else if ((oldValue != null) && (value == null)) {
                observer.onDelete(oldValue, this);
            } else if ((oldValue != null) && (value != null)) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

    /**
     * These package-private accessors return the field objects themselves, so callers in the same
     * package share the live lists.
     */
    IASTListNode<Token> getPrependedTokens() {
        return prependedTokens;
    }

    IASTListNode<Token> getAppendedTokens() {
        return appendedTokens;
    }

    /**
     * Inserts at index 0, so prepending A and then B leaves the list as [B, A]. The token must be
     * non-null because setParent is called on it, and observers get one onAdd after they are
     * resumed.
     */
    public void prependToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);

        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    /**
     * Adds at the end, so appending A and then B gives [A, B]; notification works as in
     * prependToken.
     */
    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);

        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    public <T, X extends Throwable> T processUsing(
        ICExpressionProcessor<T, X> processor)
        throws X {
        return processor.process(this);
    }

    /**
     * The arg is passed on unchanged and has the same type T as the result.
     */
    public <T, X extends Throwable> T processUsing(
        ICExpressionProcessorWithArg<T, X> processor,
        T arg)
        throws X {
        return processor.process(this, arg);
    }

    public <T, X extends Throwable> T processUsing(
        ICFlowNodeProcessor<T, X> processor)
        throws X {
        return processor.process(this);
    }
}
