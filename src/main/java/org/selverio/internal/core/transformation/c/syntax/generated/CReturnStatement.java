/*
 * Holds a return statement node as three slots: a leading token, an optional expression and a
 * trailing token. Only the expression has a typed getter and setter; the tokens at indices 0 and 2
 * are reached only through getASTField and setASTField. It takes part in statement processing and
 * flow-node processing through its two processUsing overloads. Index writes notify observers after
 * the field is updated.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CReturnStatement extends ASTNode implements ICBlockItem, ICJumpStatement, ICStatement {
    Token hiddenLiteralStringReturn;
    ICExpression expression;
    Token hiddenLiteralStringSemicolon;
    public ICExpression getExpression() {
        return expression;
    }

    /**
     * Null is accepted and leaves slot 1 empty, so getASTField(1) then returns null. No observer
     * is notified by this setter.
     */
    public void setExpression(ICExpression newValue) {
        this.expression = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    /**
     * Visits go from the concrete class through ICBlockItem, ICJumpStatement and ICStatement to
     * ASTNode, so a visitor that overrides several of these methods sees this node once in each.
     */
    public void accept(IASTVisitor v) {
        v.visitCReturnStatement(this);
v.visitICBlockItem(this);
v.visitICJumpStatement(this);
v.visitICStatement(this);
v.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 3;
    }

    protected IASTNode getASTField(int i) {
        switch(i) {
        case 0: return (IASTNode)hiddenLiteralStringReturn;
        case 1: return (IASTNode)expression;
        case 2: return (IASTNode)hiddenLiteralStringSemicolon;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(int i, IASTNode newValue) {
        // An index outside 0 to 2 throws here, before observers are suspended.
        IASTNode oldValue = getASTField(i);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (i) {
            case 0:
                hiddenLiteralStringReturn = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 1:
                expression = (ICExpression)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 2:
                hiddenLiteralStringSemicolon = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // For example, setASTField(1, null) on a statement with an expression sends onDelete, and
        // setting an expression on an empty slot sends onAdd.
        for (IASTObserver o: ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && newValue != null) o.onAdd(newValue, this);
            else if (oldValue != null && newValue == null) o.onDelete(oldValue, this);
            else if (oldValue != null && newValue != null) o.onReplace(oldValue, newValue, this);
        }
    }

    /**
     * Statement processors and flow-node processors each get their own overload, picked at compile
     * time from the static type of this.
     */
    public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> p) throws X {
        return p.process(this);
    }

    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> p) throws X {
        return p.process(this);
    }
}
