/*
 * Represents a do-while loop as a syntax-tree node with seven indexed slots: keyword and
 * punctuation tokens, the loop body statement and the condition expression. Named setters reparent
 * the body or condition without calling observers, while setASTField writes any slot and then
 * reports the change to observers. accept visits the node as a CDoStatement, then as an iteration
 * statement, then as a plain ASTNode. The two processUsing overloads hand it to a statement
 * processor or a flow-node processor.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CDoStatement extends ASTNode implements ICIterationStatement {
    Token hiddenLiteralStringDo;
    ICStatement statement;
    Token hiddenLiteralStringWhile;
    Token hiddenLiteralStringLparen;
    ICExpression expression;
    Token hiddenLiteralStringRparen;
    Token hiddenLiteralStringSemicolon;

    public ICStatement getStatement() {
        return statement;
    }

    public void setStatement(ICStatement newValue) {
        statement = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public ICExpression getExpression() {
        return expression;
    }

    public void setExpression(ICExpression newValue) {
        expression = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    /**
     * Three callbacks run from most specific to most general, so a visitor that overrides more
     * than one sees this node more than once.
     */
    public void accept(IASTVisitor vistor) {
        vistor.visitCDoStatement(this);
        vistor.visitICIterationStatement(this);
        vistor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        // The seven slots are 0 the do token, 1 the body, 2 the while token, 3 and 5 the
        // parentheses, 4 the condition, and 6 the semicolon.
        return 7;
    }

    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return hiddenLiteralStringDo;

        case 1:
            return statement;

        case 2:
            return hiddenLiteralStringWhile;

        case 3:
            return hiddenLiteralStringLparen;

        case 4:
            return expression;

        case 5:
            return hiddenLiteralStringRparen;

        case 6:
            return hiddenLiteralStringSemicolon;
        }

        throw new IllegalArgumentException("Invalid index");
    }

    protected void setASTField(int index, IASTNode value) {
        // The old value decides which observer callback fires below, and an index outside 0 to 6
        // throws here before observers are suspended.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);

        try {
            switch (index) {
            case 0:
                hiddenLiteralStringDo = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 1:
                statement = (ICStatement) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 2:
                hiddenLiteralStringWhile = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 3:
                hiddenLiteralStringLparen = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 4:
                expression = (ICExpression) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 5:
                hiddenLiteralStringRparen = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 6:
                hiddenLiteralStringSemicolon = (Token) value;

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
     * Double dispatch: the static type CDoStatement picks the processor's matching process
     * overload, and its result, or any X it throws, passes straight through.
     */
    public <T, X extends Throwable> T processUsing(
        ICStatementProcessor<T, X> processor)
        throws X {
        return processor.process(this);
    }

    /**
     * Uses the same dispatch to route the node to a control-flow analysis processor.
     */
    public <T, X extends Throwable> T processUsing(
        ICFlowNodeProcessor<T, X> processor)
        throws X {
        return processor.process(this);
    }
}
