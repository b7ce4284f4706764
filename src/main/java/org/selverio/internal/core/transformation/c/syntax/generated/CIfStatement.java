/*
 * Holds an if statement as seven slots in source order: hiddenLiteralStringIf,
 * hiddenLiteralStringLparen, the expression, hiddenLiteralStringRparen, statement,
 * hiddenLiteralStringElse and statement2. Public getters and setters cover only expression,
 * statement and statement2; the token slots are reached by index through getASTField and
 * setASTField. The node is visited as a block item, a selection statement and a statement, and can
 * be handed to statement and flow-node processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CIfStatement extends ASTNode implements ICBlockItem, ICSelectionStatement, ICStatement {

Token hiddenLiteralStringIf;
Token hiddenLiteralStringLparen;
ICExpression expression;
Token hiddenLiteralStringRparen;
ICStatement statement;
Token hiddenLiteralStringElse;
/**
 * The second statement slot, at index 6 after hiddenLiteralStringElse. The typed setter accepts
 * null to clear it.
 */
ICStatement statement2;
public ICExpression getExpression() {
    return expression;
}
/**
 * Like the other typed setters here, it sets the parent but does not notify observers.
 */
public void setExpression(ICExpression newValue) {
    expression = newValue;
    if (newValue != null) newValue.setParent(this);
}
public ICStatement getStatement() {
    return statement;
}
public void setStatement(ICStatement newValue) {
    statement = newValue;
    if (newValue != null) newValue.setParent(this);
}
public ICStatement getStatement2() {
    return statement2;
}
public void setStatement2(ICStatement newValue) {
    statement2 = newValue;
    if (newValue != null) newValue.setParent(this);
}
/**
 * Visit order is CIfStatement, then ICBlockItem, ICSelectionStatement and ICStatement, with
 * ASTNode last.
 */
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCIfStatement(this);
    visitor.visitICBlockItem(this);
    visitor.visitICSelectionStatement(this);
    visitor.visitICStatement(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    return 7;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return hiddenLiteralStringIf;
        case 1:
            return hiddenLiteralStringLparen;
        case 2:
            return expression;
        case 3:
            return hiddenLiteralStringRparen;
        case 4:
            return statement;
        case 5:
            return hiddenLiteralStringElse;
        case 6:
            return statement2;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // For example, setASTField(6, s) on a node with no statement2 gives an oldValue of null, so
    // each observer then receives onAdd(s, this).
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CIfStatement.this);
    // Each case casts to the slot's declared type inside the try, so a mismatched value throws
    // ClassCastException while observers are still resumed by the finally block.
    try {
        switch(index) {
            case 0:
                hiddenLiteralStringIf = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                hiddenLiteralStringLparen = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                expression = (ICExpression) value;
                if (value != null) value.setParent(this);
                break;
            case 3:
                hiddenLiteralStringRparen = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 4:
                statement = (ICStatement) value;
                if (value != null) value.setParent(this);
                break;
            case 5:
                hiddenLiteralStringElse = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 6:
                statement2 = (ICStatement) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CIfStatement.this);
    }
    for (IASTObserver observer : ASTNodeUtil.getObservers(CIfStatement.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CIfStatement.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CIfStatement.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CIfStatement.this);
    }
}
/**
 * Both processUsing overloads dispatch to process(this), each picking the CIfStatement overload of
 * its own processor type.
 */
@Override
public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X > processor) throws X {
    return processor.process(this);
}
@Override
public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X > processor) throws X {
    return processor.process(this);
}
}
