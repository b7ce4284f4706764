/*
 * Represents a labeled statement with a constant expression, two further expression slots, three
 * token slots and the statement that follows, seven slots in all. Expression and statement
 * children have typed setters that store the child and set its parent without telling observers.
 * Token slots change only through setASTField, which also reports onAdd, onDelete or onReplace to
 * each observer. Unlike the expression nodes it keeps no lists of extra tokens, so it has no
 * prependToken or appendToken.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CCaseStatement extends ASTNode implements ICBlockItem, ICLabeledStatement, ICStatement {
    Token hiddenLiteralStringCase;

    ICExpression constantExpression;

    ICExpression primaryExpression;

    Token hiddenLiteralStringPeriodPeriodPeriod;

    ICExpression primaryExpression2;

    Token hiddenLiteralStringColon;

    /**
     * Slot 6, the last index.
     */
    ICStatement statement;

    public ICExpression getConstantExpression() {
        return constantExpression;
    }

    public void setConstantExpression(ICExpression newValue) {
        this.constantExpression = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICExpression getPrimaryExpression() {
        return primaryExpression;
    }

    public void setPrimaryExpression(ICExpression newValue) {
        this.primaryExpression = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICExpression getPrimaryExpression2() {
        return primaryExpression2;
    }

    /**
     * Each expression setter accepts null, which clears the slot without touching the old child's
     * parent.
     */
    public void setPrimaryExpression2(ICExpression newValue) {
        this.primaryExpression2 = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICStatement getStatement() {
        return statement;
    }

    public void setStatement(ICStatement newValue) {
        this.statement = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    @Override
    public void accept(IASTVisitor visitor) {
        // Five visits run in order from the class itself through ICBlockItem, ICLabeledStatement
        // and ICStatement to ASTNode, so a visitor overriding several of them sees this node once
        // per method.
        visitor.visitCCaseStatement(this);
        visitor.visitICBlockItem(this);
        visitor.visitICLabeledStatement(this);
        visitor.visitICStatement(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Counts slots 0 to 6; getASTField and setASTField must keep the same seven cases in the
        // same order.
        return 7;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return hiddenLiteralStringCase;
        case 1:
            return constantExpression;
        case 2:
            return primaryExpression;
        case 3:
            return hiddenLiteralStringPeriodPeriodPeriod;
        case 4:
            return primaryExpression2;
        case 5:
            return hiddenLiteralStringColon;
        case 6:
            return statement;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        // Reading the old value first makes an index outside 0 to 6 throw IllegalArgumentException
        // before suspendObservers runs.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                hiddenLiteralStringCase = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 1:
                constantExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 2:
                primaryExpression = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 3:
                hiddenLiteralStringPeriodPeriodPeriod = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 4:
                primaryExpression2 = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 5:
                hiddenLiteralStringColon = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 6:
                // Cast to ICStatement; a node of another type throws ClassCastException, and the
                // finally block still resumes observers.
                statement = (ICStatement) value;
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
        // Example: setting slot 3 from null to a token sends onAdd(token, this) to each observer;
        // setting it back to null sends onDelete with the old token.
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
        // The call resolves to the processor's CCaseStatement overload, as does the flow processor
        // call below.
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
