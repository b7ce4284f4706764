/*
 * Represents a C switch statement as a tree node whose child fields are the switch keyword, both
 * parentheses, the controlling expression and the body statement. Children can be set through the
 * typed setters, or by position through getASTField and setASTField, where indices 0 to 4 follow
 * source order; only setASTField reports changes to the node's observers. accept hands the node to
 * a visitor once per type level, most specific first. The two processUsing overloads dispatch it
 * to a statement processor or to a flow-node processor.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CSwitchStatement extends ASTNode implements
        ICSelectionStatement {
    /**
     * The keyword and parenthesis tokens have no public accessors; they are reached only by index
     * through getASTField and setASTField (0, 1 and 3).
     */
    Token hiddenLiteralStringSwitch;

    Token hiddenLiteralStringLparen;

    ICExpression expression;

    Token hiddenLiteralStringRparen;

    ICStatement statement;

    public ICExpression getExpression() {
        return expression;
    }

    /**
     * Also makes this node the parent of the new expression; null clears the field, and no
     * observer is notified on this path.
     */
    public void setExpression(final ICExpression newValue) {
        expression = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public ICStatement getStatement() {
        return statement;
    }

    public void setStatement(final ICStatement newValue) {
        statement = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    /**
     * The calls go from the concrete type to ICSelectionStatement to ASTNode, so a visitor sees
     * this node three times; children are not visited from here.
     */
    public void accept(final IASTVisitor visitor) {
        visitor.visitCSwitchStatement(this);
        visitor.visitICSelectionStatement(this);
        visitor.visitASTNode(this);
    }

    /**
     * Must equal the number of cases in getASTField and setASTField; any index of 5 or more throws
     * there.
     */
    protected int getNumASTFields() {
        return 5;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return hiddenLiteralStringSwitch;
        case 1:
            return hiddenLiteralStringLparen;
        case 2:
            return expression;
        case 3:
            return hiddenLiteralStringRparen;
        case 4:
            return statement;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(final int index, final IASTNode value) {
        // Read first, so an invalid index throws before observers are suspended; the old value
        // also decides which notification is sent.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                hiddenLiteralStringSwitch = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                hiddenLiteralStringLparen = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 2:
                expression = (ICExpression) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 3:
                hiddenLiteralStringRparen = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 4:
                statement = (ICStatement) value;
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
        // Notifications go out only after observers are resumed: null to node gives onAdd, node to
        // null gives onDelete, node to node (even the same one) gives onReplace, and null to null
        // sends nothing.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && value != null) {
                observer.onAdd(value, this);
            } else if (oldValue != null && value == null) {
                observer.onDelete(oldValue, this);
            } else if (oldValue != null && value != null) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

    /**
     * Double dispatch picks the processor's overload for this type and returns its result; any
     * checked X it throws propagates unchanged.
     */
    public <T, X extends Throwable> T processUsing(
                                                   final ICStatementProcessor<T, X> processor)
            throws X {
        return processor.process(this);
    }

    public <T, X extends Throwable> T processUsing(
                                                   final ICFlowNodeProcessor<T, X> processor)
            throws X {
        return processor.process(this);
    }

}
