/*
 * Holds a postfix unary expression node: a subexpression followed by an operator token, with token
 * lists before and after it. Children can be reached through typed getters and setters, or through
 * getASTField and setASTField, which number the slots 0 to 3 in this order: leading tokens,
 * subexpression, operator, trailing tokens. Changes made through setASTField, prependToken and
 * appendToken are reported to the node's observers after resumeObservers runs. The typed setters
 * only set the parent link.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CPostfixUnaryExpression extends ASTNode implements ICExpression {
    /**
     * Starts as an empty list rather than null, so prependToken can add to it on a freshly built
     * node.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<>();

    ICExpression subexpression;
    Token operator;
    public ICExpression getSubexpression() {
        return subexpression;
    }

    /**
     * Unlike setASTField, this setter sends no observer notification. Passing null stores null and
     * sets no parent.
     */
    public void setSubexpression(ICExpression newValue) {
        this.subexpression = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public Token getOperator() {
        return operator;
    }

    public void setOperator(Token newValue) {
        this.operator = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    /**
     * Calls go from the most specific visit method to the most general, so a visitor sees this
     * node first as CPostfixUnaryExpression, then as ICExpression, then as ASTNode.
     */
    public void accept(IASTVisitor v) {
        v.visitCPostfixUnaryExpression(this);
v.visitICExpression(this);
v.visitASTNode(this);
    }

    /**
     * Must equal the number of cases in getASTField and setASTField, so a loop over 0 to 3 reaches
     * every slot.
     */
    protected int getNumASTFields() {
        return 4;
    }

    protected IASTNode getASTField(int i) {
        switch(i) {
        case 0: return (IASTNode)prependedTokens;
        case 1: return (IASTNode)subexpression;
        case 2: return (IASTNode)operator;
        case 3: return (IASTNode)appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(int i, IASTNode newValue) {
        // Reading the old value first also checks the index: an index such as 4 throws here,
        // before observers are suspended.
        IASTNode oldValue = getASTField(i);
        ASTNodeUtil.suspendObservers(this);
        // The finally block resumes observers even if a cast fails, for example a Token passed for
        // slot 1. The cast runs before the assignment, so the field keeps its old value and no
        // event is sent.
        try {
            switch (i) {
            case 0:
                prependedTokens = (IASTListNode<Token>)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 1:
                subexpression = (ICExpression)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 2:
                operator = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 3:
                appendedTokens = (IASTListNode<Token>)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Each observer gets one event: null to non-null is onAdd, non-null to null is onDelete,
        // and both non-null is onReplace. Going from null to null sends nothing.
        for (IASTObserver o: ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && newValue != null) o.onAdd(newValue, this);
            else if (oldValue != null && newValue == null) o.onDelete(oldValue, this);
            else if (oldValue != null && newValue != null) o.onReplace(oldValue, newValue, this);
        }
    }

    IASTListNode<Token> getPrependedTokens() {
        return prependedTokens;
    }

    IASTListNode<Token> getAppendedTokens() {
        return appendedTokens;
    }

    /**
     * Inserts at the front, so prepending A and then B leaves the list as B, A. Each observer then
     * gets an onAdd for the token.
     */
    public void prependToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        this.prependedTokens.add(0, token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver o: ASTNodeUtil.getObservers(this)) {
            o.onAdd(token, this);
        }
    }

    public void appendToken(Token token) {
        ASTNodeUtil.suspendObservers(this);
        this.appendedTokens.add(token);
        token.setParent(this);
        ASTNodeUtil.resumeObservers(this);
        for (IASTObserver o: ASTNodeUtil.getObservers(this)) {
            o.onAdd(token, this);
        }
    }

    /**
     * The processor's process overload is picked at compile time from the static type of this, so
     * each node class routes to its own handler.
     */
    public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> p) throws X {
        return p.process(this);
    }

    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> p, T arg) throws X {
        return p.process(this, arg);
    }

    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> p) throws X {
        return p.process(this);
    }
}
