/*
 * Conditional-expression node that gives ASTNode's generic search, edit, clone and print code its
 * children through seven numbered fields in source order. The seven fields are the prepended
 * tokens, test, question mark, then, colon, else and the appended tokens. setASTField stores a
 * child and makes this node its parent while this node's observers are suspended, and only then
 * tells them of an add, delete or replace. The accept and processUsing methods hand this node to
 * the most specific callback available.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

/**
 * Conditional expression node: test, question mark, then-expression, colon and else-expression,
 * with token lists before and after. The then-expression is null for the GNU form "a ?: b".
 */
public class CTernaryExpression extends ASTNode implements ICExpression {
    /**
     * Starts as an empty list rather than null, so prependToken can add to it at once.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

    ICExpression testExpression;

    Token hiddenLiteralStringQuestion;

    ICExpression thenExpression;

    Token hiddenLiteralStringColon;

    ICExpression elseExpression;

    public ICExpression getTestExpression() {
        return testExpression;
    }

    public ICExpression getThenExpression() {
        return thenExpression;
    }

    public ICExpression getElseExpression() {
        return elseExpression;
    }

    @Override
    public void accept(IASTVisitor visitor) {
        // Callbacks run from most specific to most general, so a visitor can handle ternaries
        // apart from other expressions and nodes.
        visitor.visitCTernaryExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Must match the cases of getASTField and setASTField; getChildren, replaceChild and
        // cloneChildren loop over indices 0 to 6, so printing follows this order.
        return 7;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return prependedTokens;
        case 1:
            return testExpression;
        case 2:
            return hiddenLiteralStringQuestion;
        case 3:
            return thenExpression;
        case 4:
            return hiddenLiteralStringColon;
        case 5:
            return elseExpression;
        case 6:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setASTField(int index, IASTNode value) {
        // Read before the change so the kind of notice can be chosen below; an invalid index
        // throws here, before any suspension.
        IASTNode oldValue = getASTField(index);
        // Observers of this node hear nothing until the field is stored and the new child
        // re-parented; the finally block restores the count even if a cast below fails.
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    // The old value keeps its parent, as replaceChild expects.
                    value.setParent(this);
                }
                break;
            case 1:
                testExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 2:
                hiddenLiteralStringQuestion = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 3:
                thenExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 4:
                hiddenLiteralStringColon = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 5:
                elseExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 6:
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
        // Old null and new non-null gives onAdd, the reverse gives onDelete, two non-null values
        // give onReplace, and null replaced by null notifies nobody.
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

    @Override
    public void prependToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        // Index 0 puts the newest prepended token first, so it prints before the earlier ones.
        prependedTokens.add(0, token);
        // The token's parent is this node rather than the list that holds it.
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        // Appending at the end keeps the appended tokens in the order they were added.
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
        // Double dispatch: the processor's overload for ternary expressions gets this node.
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
