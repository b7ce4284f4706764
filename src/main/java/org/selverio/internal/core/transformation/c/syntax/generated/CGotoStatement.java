/*
 * Holds a goto jump statement as three tokens: hiddenLiteralStringGoto, the identifier and
 * hiddenLiteralStringSemicolon, kept at indexes 0, 1 and 2. Only the identifier has a public
 * getter and setter; the other two tokens are reached by index through getASTField and
 * setASTField. The node can be handed to both statement processors and flow-node processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CGotoStatement extends ASTNode implements ICJumpStatement {

/**
 * Reachable only through index 0 of getASTField and setASTField. hiddenLiteralStringSemicolon is
 * likewise reachable only at index 2.
 */
Token hiddenLiteralStringGoto;
Token identifier;
Token hiddenLiteralStringSemicolon;
public Token getIdentifier() {
    return identifier;
}
/**
 * Sets the parent link only. Observers hear of an identifier change only when it goes through
 * setASTField(1, ...).
 */
public void setIdentifier(Token newValue) {
    identifier = newValue;
    if (newValue != null) newValue.setParent(this);
}
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCGotoStatement(this);
    visitor.visitICJumpStatement(this);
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
            return hiddenLiteralStringGoto;
        case 1:
            return identifier;
        case 2:
            return hiddenLiteralStringSemicolon;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // An index outside 0 to 2 throws here, before observers are suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CGotoStatement.this);
    try {
        switch(index) {
            case 0:
                hiddenLiteralStringGoto = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                identifier = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                hiddenLiteralStringSemicolon = (Token) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CGotoStatement.this);
    }
    // For example, setASTField(1, t) on a node whose identifier is null gives each observer
    // onAdd(t, this). Calling setASTField(1, null) afterwards gives onDelete(t, this).
    for (IASTObserver observer : ASTNodeUtil.getObservers(CGotoStatement.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CGotoStatement.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CGotoStatement.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CGotoStatement.this);
    }
}
/**
 * There are two processUsing overloads, so statement processors and flow-node processors each
 * reach their own process method for this class.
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
