/*
 * Holds an initializer with five slots, indexed 0 to 4: hiddenLiteralStringLbrace, a list of
 * CInitializerList nodes, hiddenLiteralStringComma, hiddenLiteralStringRbrace and an assignment
 * expression. Typed accessors cover only the list and the expression; the tokens are reached
 * through getASTField and setASTField, which also notifies observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CInitializer extends ASTNode {

Token hiddenLiteralStringLbrace;
IASTListNode<CInitializerList> initializerList;
Token hiddenLiteralStringComma;
Token hiddenLiteralStringRbrace;
ICExpression assignmentExpression;
public IASTListNode<CInitializerList> getInitializerList() {
    return initializerList;
}
/**
 * Makes the list node a child of this initializer but tells no observer.
 */
public void setInitializerList(IASTListNode<CInitializerList> newValue) {
    initializerList = newValue;
    if (newValue != null) newValue.setParent(this);
}
public ICExpression getAssignmentExpression() {
    return assignmentExpression;
}
/**
 * Sets only assignmentExpression. The list and the three token slots are left as they are.
 */
public void setAssignmentExpression(ICExpression newValue) {
    assignmentExpression = newValue;
    if (newValue != null) newValue.setParent(this);
}
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCInitializer(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    // Five slots, so valid indexes are 0 to 4; the expression is last at index 4.
    return 5;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return hiddenLiteralStringLbrace;
        case 1:
            return initializerList;
        case 2:
            return hiddenLiteralStringComma;
        case 3:
            return hiddenLiteralStringRbrace;
        case 4:
            return assignmentExpression;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // An index outside 0 to 4 throws here, before observers are suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CInitializer.this);
    try {
        switch(index) {
            case 0:
                hiddenLiteralStringLbrace = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                initializerList = (IASTListNode<CInitializerList>) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                hiddenLiteralStringComma = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 3:
                hiddenLiteralStringRbrace = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 4:
                assignmentExpression = (ICExpression) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CInitializer.this);
    }
    // For example, clearing the list with setASTField(1, null) when one was set gives each
    // observer onDelete(oldList, this).
    for (IASTObserver observer : ASTNodeUtil.getObservers(CInitializer.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CInitializer.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CInitializer.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CInitializer.this);
    }
}
}
