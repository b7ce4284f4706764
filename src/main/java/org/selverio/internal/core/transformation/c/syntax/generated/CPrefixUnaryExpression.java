/*
 * Holds a prefix unary expression node that can store an operator token, an operand expression, a
 * type name, a subexpression and an identifier token. It also holds five further tokens and
 * leading and trailing token lists. The twelve slots are numbered by getASTField and setASTField,
 * and that index pair is the only way to reach the five tokens that have no typed accessor.
 * Nothing in this class checks which combination of slots is filled. Index writes and token-list
 * additions notify observers, while the typed setters only set the parent link.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CPrefixUnaryExpression extends ASTNode implements ICExpression {
    /**
     * Starts as an empty list rather than null, so prependToken can add to it on a freshly built
     * node.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<>();

    ICExpression expression;
    CTypeName typeName;
    Token identifier;
    Token operator;
    /**
     * This field and the four other hiddenLiteralString fields sit at indices 2, 3, 6, 8 and 9.
     * They have no public getter or setter, so code that reads or replaces them must go through
     * the index.
     */
    Token hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore;
    Token hiddenLiteralStringLparen;
    Token hiddenLiteralStringRparen;
    /**
     * Separate from expression. Expression is at index 4 and subexpression at index 7, so the two
     * are not interchangeable when a child is addressed by index.
     */
    ICExpression subexpression;
    Token hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore;
    Token hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore;
    public Token getOperator() {
        return operator;
    }

    /**
     * Like the other typed setters here, this sets only the parent link and sends no observer
     * event, unlike setASTField(1, ...).
     */
    public void setOperator(Token newValue) {
        this.operator = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public ICExpression getExpression() {
        return expression;
    }

    /**
     * Passing null stores null and sets no parent, and getASTField(4) then returns null.
     */
    public void setExpression(ICExpression newValue) {
        this.expression = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public CTypeName getTypeName() {
        return typeName;
    }

    public void setTypeName(CTypeName newValue) {
        this.typeName = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public ICExpression getSubexpression() {
        return subexpression;
    }

    public void setSubexpression(ICExpression newValue) {
        this.subexpression = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public Token getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Token newValue) {
        this.identifier = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    /**
     * Calls go from the concrete class to ICExpression to ASTNode, in that order.
     */
    public void accept(IASTVisitor v) {
        v.visitCPrefixUnaryExpression(this);
v.visitICExpression(this);
v.visitASTNode(this);
    }

    /**
     * Must match the twelve cases 0 to 11 in both switches. Adding a slot means changing this
     * count, both switches and the position of appendedTokens, which is at 11.
     */
    protected int getNumASTFields() {
        return 12;
    }

    /**
     * For an index loop, the operator at 1 comes before the operand slots 4, 5 and 7, and the
     * identifier at 10 comes just before the trailing tokens.
     */
    protected IASTNode getASTField(int i) {
        switch(i) {
        case 0: return (IASTNode)prependedTokens;
        case 1: return (IASTNode)operator;
        case 2: return (IASTNode)hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore;
        case 3: return (IASTNode)hiddenLiteralStringLparen;
        case 4: return (IASTNode)expression;
        case 5: return (IASTNode)typeName;
        case 6: return (IASTNode)hiddenLiteralStringRparen;
        case 7: return (IASTNode)subexpression;
        case 8: return (IASTNode)hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore;
        case 9: return (IASTNode)hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore;
        case 10: return (IASTNode)identifier;
        case 11: return (IASTNode)appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(int i, IASTNode newValue) {
        // Reading the old value first also checks the index, so an index of 12 throws before
        // observers are suspended.
        IASTNode oldValue = getASTField(i);
        ASTNodeUtil.suspendObservers(this);
        // The finally block resumes observers even when a cast fails, for example a Token passed
        // for slot 5. The field is left as it was and no event is sent.
        try {
            switch (i) {
            case 0:
                prependedTokens = (IASTListNode<Token>)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 1:
                operator = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 2:
                hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 3:
                hiddenLiteralStringLparen = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 4:
                expression = (ICExpression)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 5:
                typeName = (CTypeName)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 6:
                hiddenLiteralStringRparen = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 7:
                subexpression = (ICExpression)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 8:
                hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 9:
                hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 10:
                identifier = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 11:
                appendedTokens = (IASTListNode<Token>)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Each observer gets one event: onAdd for null to non-null, onDelete for non-null to null,
        // and onReplace when both are non-null. Nothing is sent for null to null.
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
     * Inserts at index 0, so prepending A and then B yields B, A. The parent is set before
     * observers are told about the add.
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

    /**
     * Adds at the end, so appending A and then B yields A, B. Each observer then gets one onAdd.
     */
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
     * The processor's process overload is picked at compile time from the static type of this.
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
