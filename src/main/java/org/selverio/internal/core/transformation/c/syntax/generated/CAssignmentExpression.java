/*
 * Represents an assignment: a target expression, an assignment operator node and a value
 * expression, between lists of extra tokens placed before and after. Index 0 to 4 reaches
 * prepended tokens, target, operator, value and appended tokens in that order. Because the value
 * is any ICExpression, and this class is one, a chained assignment can nest another
 * CAssignmentExpression as its value. Index-based edits and token insertion notify observers once
 * the change is made; typed setters set only parent links.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CAssignmentExpression extends ASTNode implements ICExpression {
    private IASTListNode<Token> prependedTokens;
    private IASTListNode<Token> appendedTokens;
    {
        prependedTokens = new ASTListNode<>();
        appendedTokens = new ASTListNode<>();
    }
    /**
     * Left side of the assignment; it is typed as any expression, so whether it can be assigned to
     * is not checked here.
     */
    ICExpression unaryExpression;
    CAssignmentOperator assignmentOperator;
    ICExpression assignmentExpression;

    public ICExpression getUnaryExpression() {
        return unaryExpression;
    }
    /**
     * Sets only the parent link; observers are not told, so changes that must be tracked go
     * through setASTField instead.
     */
    public void setUnaryExpression(final ICExpression newValue) {
        unaryExpression = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    public CAssignmentOperator getAssignmentOperator() {
        return assignmentOperator;
    }
    public void setAssignmentOperator(final CAssignmentOperator newValue) {
        assignmentOperator = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    public ICExpression getAssignmentExpression() {
        return assignmentExpression;
    }
    public void setAssignmentExpression(final ICExpression newValue) {
        assignmentExpression = newValue;
        if(newValue != null) {
            newValue.setParent(this);
        }
    }
    @Override
    public void accept(final IASTVisitor visitor) {
        // The concrete visit comes first and the expression and generic hooks after, so with the
        // default visitor both hooks run once the operands have been walked.
        visitor.visitCAssignmentExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }
    @Override
    protected int getNumASTFields() {
        // Five slots where CArrayAccessExpression has six; in both shown expression classes the
        // token lists stay first and last, so index 0 and getNumASTFields() - 1 mean prepended and
        // appended tokens.
        return 5;
    }
    @Override
    protected IASTNode getASTField(final int index) {
        switch(index) {
        case 0:
            return prependedTokens;
        case 1:
            return unaryExpression;
        case 2:
            return assignmentOperator;
        case 3:
            return assignmentExpression;
        case 4:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }
    @Override
    protected void setASTField(final int index, final IASTNode value) {
        // Fetching the old value first validates the index and keeps the node that observers will
        // be told was removed or replaced.
        final IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch(index) {
            case 0:
                prependedTokens = (IASTListNode<Token>)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                unaryExpression = (ICExpression)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 2:
                assignmentOperator = (CAssignmentOperator)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 3:
                assignmentExpression = (ICExpression)value;
                if(value != null) {
                    value.setParent(this);
                }
                break;
            case 4:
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
        // Runs after resume and outside the try block, so it is skipped if the assignment threw,
        // for example when value has the wrong type and the cast fails.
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
        // Index 0 puts the newest token first in the prepended list.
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
        // The same arg is passed through unchanged; its type T is also the result type.
        return processor.process(this, arg);
    }
    @Override
    public <T, X extends Throwable> T processUsing(final ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
