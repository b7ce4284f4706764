/*
 * Represents a statement made of two tokens stored in slots 0 and 1, with no child expressions and
 * no lists of extra tokens. The tokens have no public setters, so they change only through
 * setASTField, which sets the new token's parent and then reports onAdd, onDelete or onReplace to
 * each observer. accept and processUsing pass the node to visitors and to statement and flow
 * processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CBreakStatement extends ASTNode implements ICJumpStatement {
    Token hiddenLiteralStringBreak;

    Token hiddenLiteralStringSemicolon;

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCBreakStatement(this);
        visitor.visitICJumpStatement(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Matches the two cases in getASTField and setASTField.
        return 2;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return hiddenLiteralStringBreak;
        case 1:
            return hiddenLiteralStringSemicolon;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        // Any index other than 0 or 1 throws here, before suspendObservers runs, so no
        // notification is sent.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                hiddenLiteralStringBreak = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 1:
                hiddenLiteralStringSemicolon = (Token) value;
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
        // Setting a slot that was already null to null reports nothing to any observer.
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
    public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X {
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
