/*
 * Represents a typeof-style declaration specifier made of a keyword token, parentheses, and an
 * operand given as an expression or as a type name. The two operand fields sit side by side at
 * indices 2 and 3; neither setter clears the other field. The parenthesis tokens have no accessors
 * and are reached only by index, at 1 and 4. Changes made by index through setASTField notify
 * observers, while the typed setters only assign and set the parent.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CTypeofTypeSpecifier extends ASTNode implements ICDeclarationSpecifier {
    /**
     * Unlike the qualifier tokens in CTypeQualifier, this keyword token is returned itself by
     * getType, not as a boolean.
     */
    Token type;

    Token hiddenLiteralStringLparen;

    ICExpression expression;

    CTypeName typeName;

    Token hiddenLiteralStringRparen;

    public Token getType() {
        return type;
    }

    public void setType(final Token newValue) {
        type = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public ICExpression getExpression() {
        return expression;
    }

    public void setExpression(final ICExpression newValue) {
        expression = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public CTypeName getTypeName() {
        return typeName;
    }

    public void setTypeName(final CTypeName newValue) {
        typeName = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    /**
     * Visitor order: concrete type, then ICDeclarationSpecifier, then ASTNode.
     */
    public void accept(final IASTVisitor visitor) {
        visitor.visitCTypeofTypeSpecifier(this);
        visitor.visitICDeclarationSpecifier(this);
        visitor.visitASTNode(this);
    }

    /**
     * Must match the five cases of getASTField and setASTField, in source order: keyword, left
     * parenthesis, expression, type name, right parenthesis.
     */
    protected int getNumASTFields() {
        return 5;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return type;
        case 1:
            return hiddenLiteralStringLparen;
        case 2:
            return expression;
        case 3:
            return typeName;
        case 4:
            return hiddenLiteralStringRparen;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(final int index, final IASTNode value) {
        // Reading the old value first validates the index, so an index such as 5 throws before
        // observers are suspended.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                type = (Token) value;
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
                typeName = (CTypeName) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 4:
                hiddenLiteralStringRparen = (Token) value;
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
        // onAdd for null to node, onDelete for node to null, onReplace for node to node; setting
        // an absent operand to null sends nothing.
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

}
