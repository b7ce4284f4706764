/*
 * Represents a two-operand expression as a tree node holding a left operand, an operator token and
 * a right operand, with lists of extra tokens kept before and after them. Typed setters store a
 * child and point its parent back at this node. setASTField does the same by numeric index and
 * then tells each registered observer whether the slot gained, lost or swapped a child.
 * getNumASTFields and getASTField share one index layout for code that walks the tree by slot,
 * while accept and the processUsing overloads hand the node to visitors and processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CBinaryExpression extends ASTNode implements ICExpression {
    /**
     * Starts as an empty list so prependToken can insert without setup; it is slot 0 in the index
     * layout.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

    ICExpression lhs;

    Token operator;

    ICExpression rhs;

    public ICExpression getLhs() {
        return lhs;
    }

    /**
     * Stores the child and sets its parent; unlike setASTField, it tells no observer and does not
     * touch the parent of any child it replaces.
     */
    public void setLhs(ICExpression newValue) {
        this.lhs = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public Token getOperator() {
        return operator;
    }

    public void setOperator(Token newValue) {
        this.operator = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    public ICExpression getRhs() {
        return rhs;
    }

    public void setRhs(ICExpression newValue) {
        this.rhs = newValue;
        if ((newValue != null)) {
            newValue.setParent(this);
        }
    }

    @Override
    public void accept(IASTVisitor visitor) {
        // Calls the visitor from the most specific type to the most general: this class, then
        // ICExpression, then ASTNode.
        visitor.visitCBinaryExpression(this);
        visitor.visitICExpression(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        // Must equal the number of cases in getASTField and setASTField, here 0 to 4.
        return 5;
    }

    @Override
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return prependedTokens;
        case 1:
            return lhs;
        case 2:
            return operator;
        case 3:
            return rhs;
        case 4:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        // Read before the switch, so an index outside 0 to 4 throws IllegalArgumentException here,
        // before suspendObservers runs.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 1:
                lhs = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 2:
                operator = (Token) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 3:
                rhs = (ICExpression) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            case 4:
                appendedTokens = (IASTListNode<Token>) value;
                if ((value != null)) {
                    value.setParent(this);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            // In a finally block so observers resume even when casting value to the slot's type
            // throws ClassCastException.
            ASTNodeUtil.resumeObservers(this);
        }
        // Notifies only after resuming: null to child is onAdd, child to null is onDelete, child
        // to child is onReplace even for the same node, and null to null notifies nobody.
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

    IASTListNode<Token> getPrependedTokens() {
        return prependedTokens;
    }

    IASTListNode<Token> getAppendedTokens() {
        return appendedTokens;
    }

    @Override
    public void prependToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        // Index 0 puts the newest token first: prepending A then B gives B, A.
        prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onAdd(token, this);
        }
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
        // Passing this selects the processor's CBinaryExpression overload at compile time, so each
        // node type reaches its own handler.
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
        return processor.process(this, arg);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
