/*
 * Holds an identifier expression: one identifier token with lists of tokens added before and after
 * it. prependToken and appendToken grow those lists and notify observers. getASTField and
 * setASTField expose three slots in order: the prepended list, the identifier and the appended
 * list. The node can be passed to expression processors, with or without an argument, and to
 * flow-node processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CIdentifierExpression extends ASTNode implements ICExpression {

/**
 * Starts as an empty list so token insertion works without first calling setASTField. Indexes 0
 * and 2 of setASTField are the only way to swap or clear these lists.
 */
private IASTListNode<Token> prependedTokens = new ASTListNode<>();
private IASTListNode<Token> appendedTokens = new ASTListNode<>();

Token identifier;
public Token getIdentifier() {
    return identifier;
}
/**
 * Sets the parent link without notifying observers, unlike setASTField(1, ...).
 */
public void setIdentifier(Token newValue) {
    identifier = newValue;
    if (newValue != null) newValue.setParent(this);
}
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCIdentifierExpression(this);
    visitor.visitICExpression(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    return 3;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return prependedTokens;
        case 1:
            return identifier;
        case 2:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // Captured before suspension so the observer loop below can tell an add from a delete or a
    // replace.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CIdentifierExpression.this);
    try {
        switch(index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                identifier = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                appendedTokens = (IASTListNode<Token>) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CIdentifierExpression.this);
    }
    // Runs after observers are resumed. Null to null sends nothing, and any other change sends
    // exactly one callback per observer.
    for (IASTObserver observer : ASTNodeUtil.getObservers(CIdentifierExpression.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CIdentifierExpression.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CIdentifierExpression.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CIdentifierExpression.this);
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
    ASTNodeUtil.suspendObservers(CIdentifierExpression.this);
    prependedTokens.add(0, token);
    token.setParent(CIdentifierExpression.this);
    ASTNodeUtil.resumeObservers(CIdentifierExpression.this);
    for (IASTObserver observer : ASTNodeUtil.getObservers(CIdentifierExpression.this)) {
        observer.onAdd(token, CIdentifierExpression.this);
    }
}

@Override
public void appendToken(Token token) {
    ASTNodeUtil.suspendObservers(CIdentifierExpression.this);
    appendedTokens.add(token);
    token.setParent(CIdentifierExpression.this);
    ASTNodeUtil.resumeObservers(CIdentifierExpression.this);
    for (IASTObserver observer : ASTNodeUtil.getObservers(CIdentifierExpression.this)) {
        observer.onAdd(token, CIdentifierExpression.this);
    }
}
@Override
public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X > processor) throws X {
    return processor.process(this);
}
@Override
public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X > processor, T arg) throws X {
    return processor.process(this, arg);
}
@Override
public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X > processor) throws X {
    return processor.process(this);
}
}
