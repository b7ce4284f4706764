/*
 * Holds a sizeof expression node that can store a type name, which index-wise sits between two
 * tokens, and an operand expression, along with leading and trailing token lists. Its seven index
 * slots run: leading tokens, three tokens with no typed accessor at 1, 2 and 4, the type name at
 * 3, the expression at 5 and the trailing tokens at 6. Nothing in this class stops typeName and
 * expression from both being set. Index writes and token additions notify observers, while the
 * typed setters only set the parent link.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CSizeofExpression extends ASTNode implements ICExpression {
    /**
     * Starts as an empty list rather than null, so prependToken can add to it on a freshly built
     * node.
     */
    private IASTListNode<Token> prependedTokens = new ASTListNode<>();

    private IASTListNode<Token> appendedTokens = new ASTListNode<>();

    /**
     * These three token fields have no public accessor and can only be read or replaced through
     * getASTField and setASTField.
     */
    Token hiddenLiteralStringSizeof;
    Token hiddenLiteralStringLparen;
    /**
     * At index 3, between the tokens at 2 and 4, while expression follows at index 5.
     */
    CTypeName typeName;
    Token hiddenLiteralStringRparen;
    ICExpression expression;
    public CTypeName getTypeName() {
        return typeName;
    }

    /**
     * Sets only the parent link and sends no observer event. Passing null clears the slot without
     * any parent change.
     */
    public void setTypeName(CTypeName newValue) {
        this.typeName = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    public ICExpression getExpression() {
        return expression;
    }

    public void setExpression(ICExpression newValue) {
        this.expression = newValue;
        if (newValue != null) newValue.setParent(this);
    }

    /**
     * Calls go from CSizeofExpression to ICExpression to ASTNode, in that order.
     */
    public void accept(IASTVisitor v) {
        v.visitCSizeofExpression(this);
v.visitICExpression(this);
v.visitASTNode(this);
    }

    /**
     * Must equal the seven cases 0 to 6 in both switches below.
     */
    protected int getNumASTFields() {
        return 7;
    }

    protected IASTNode getASTField(int i) {
        switch(i) {
        case 0: return (IASTNode)prependedTokens;
        case 1: return (IASTNode)hiddenLiteralStringSizeof;
        case 2: return (IASTNode)hiddenLiteralStringLparen;
        case 3: return (IASTNode)typeName;
        case 4: return (IASTNode)hiddenLiteralStringRparen;
        case 5: return (IASTNode)expression;
        case 6: return (IASTNode)appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(int i, IASTNode newValue) {
        // Reading the old value first also checks the index, so an index of 7 throws before
        // observers are suspended.
        IASTNode oldValue = getASTField(i);
        ASTNodeUtil.suspendObservers(this);
        // The finally block resumes observers even if a cast fails, for example an ICExpression
        // passed for slot 3. The field is left unchanged and no event is sent.
        try {
            switch (i) {
            case 0:
                prependedTokens = (IASTListNode<Token>)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 1:
                hiddenLiteralStringSizeof = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 2:
                hiddenLiteralStringLparen = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 3:
                typeName = (CTypeName)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 4:
                hiddenLiteralStringRparen = (Token)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 5:
                expression = (ICExpression)newValue;
                if (newValue != null) newValue.setParent(this);
                break;
            case 6:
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
     * Inserts at index 0, so prepending A and then B yields B, A. Each observer then gets an onAdd
     * for the token.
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
     * Adds at the end, so appending A and then B yields A, B. The parent link is set before
     * observers are told.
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

    /**
     * The arg value is passed straight through to the processor along with this node.
     */
    public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> p, T arg) throws X {
        return p.process(this, arg);
    }

    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> p) throws X {
        return p.process(this);
    }
}
