/*
 * Holds one syntax-tree node for a direct declarator, with fourteen indexed child slots. These
 * cover a nested direct declarator, a parenthesized declarator, an identifier list or parameter
 * type list, array-bracket parts such as type qualifiers, static tokens and an assignment
 * expression, a single identifier, and punctuation tokens. Named setters reparent a child without
 * observer calls. getASTField and setASTField address every slot by index, and setASTField also
 * notifies observers after the change. accept visits the node as its own type and then as a plain
 * ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDirectDeclarator extends ASTNode {
    /**
     * Slot 0 has this same type, so direct declarators can nest to any depth.
     */
    CDirectDeclarator directDeclarator;
    /**
     * Token slots without named accessors are reached in this class only through the indexed
     * methods, at indexes 1, 5, 6, 10, 12 and 13.
     */
    Token hiddenLiteralStringLparen;
    CDeclarator declarator;
    /**
     * Slot 3 is a list node of identifier tokens, separate from the single identifier token in
     * slot 11.
     */
    IASTListNode<Token> identifierList;
    CParameterTypeList parameterTypeList;
    Token hiddenLiteralStringLbracket;
    Token hiddenLiteralStringStatic;
    IASTListNode<ICDeclarationSpecifier> typeQualifierList;
    Token static2;
    ICExpression assignmentExpression;
    Token hiddenLiteralStringRparen;
    Token identifier;
    Token hiddenLiteralStringAsterisk;
    Token hiddenLiteralStringRbracket;

    public CDirectDeclarator getDirectDeclarator() {
        return directDeclarator;
    }

    public void setDirectDeclarator(CDirectDeclarator newValue) {
        directDeclarator = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public CDeclarator getDeclarator() {
        return declarator;
    }

    /**
     * Reparents a non-null child, while a null only clears the field. Like every named setter
     * here, it makes no observer callback, so changes that observers must see go through
     * setASTField.
     */
    public void setDeclarator(CDeclarator newValue) {
        declarator = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public IASTListNode<Token> getIdentifierList() {
        return identifierList;
    }

    public void setIdentifierList(IASTListNode<Token> newValue) {
        identifierList = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public CParameterTypeList getParameterTypeList() {
        return parameterTypeList;
    }

    public void setParameterTypeList(CParameterTypeList newValue) {
        parameterTypeList = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public IASTListNode<ICDeclarationSpecifier> getTypeQualifierList() {
        return typeQualifierList;
    }

    public void setTypeQualifierList(
        IASTListNode<ICDeclarationSpecifier> newValue) {
        typeQualifierList = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public Token getStatic2() {
        return static2;
    }

    public void setStatic2(Token newValue) {
        static2 = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public ICExpression getAssignmentExpression() {
        return assignmentExpression;
    }

    public void setAssignmentExpression(ICExpression newValue) {
        assignmentExpression = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public Token getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Token newValue) {
        identifier = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    /**
     * The specific callback runs before visitASTNode, so a visitor handling both sees this node
     * twice.
     */
    public void accept(IASTVisitor vistor) {
        vistor.visitCDirectDeclarator(this);
        vistor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        // Must stay equal to the cases 0 through 13 below. A new slot needs a case in both
        // getASTField and setASTField as well as a larger count here.
        return 14;
    }

    /**
     * Index order follows field declaration order; for example, 3 gives identifierList, 9 gives
     * assignmentExpression and 11 gives identifier. Any index outside 0 to 13 throws
     * IllegalArgumentException.
     */
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return directDeclarator;

        case 1:
            return hiddenLiteralStringLparen;

        case 2:
            return declarator;

        case 3:
            return identifierList;

        case 4:
            return parameterTypeList;

        case 5:
            return hiddenLiteralStringLbracket;

        case 6:
            return hiddenLiteralStringStatic;

        case 7:
            return typeQualifierList;

        case 8:
            return static2;

        case 9:
            return assignmentExpression;

        case 10:
            return hiddenLiteralStringRparen;

        case 11:
            return identifier;

        case 12:
            return hiddenLiteralStringAsterisk;

        case 13:
            return hiddenLiteralStringRbracket;
        }

        throw new IllegalArgumentException("Invalid index");
    }

    protected void setASTField(int index, IASTNode value) {
        // Reading the old value first lets the loop below choose between onAdd, onDelete and
        // onReplace. A bad index throws here, before any suspension.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);

        try {
            switch (index) {
            case 0:
                directDeclarator = (CDirectDeclarator) value;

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
                declarator = (CDeclarator) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 3:
                // Because the generic element type is erased, this cast checks only that the value
                // is an IASTListNode.
                identifierList = (IASTListNode<Token>) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 4:
                parameterTypeList = (CParameterTypeList) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 5:
                hiddenLiteralStringLbracket = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 6:
                hiddenLiteralStringStatic = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 7:
                typeQualifierList = (IASTListNode<ICDeclarationSpecifier>) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 8:
                static2 = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 9:
                assignmentExpression = (ICExpression) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 10:
                hiddenLiteralStringRparen = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 11:
                identifier = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 12:
                hiddenLiteralStringAsterisk = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 13:
                hiddenLiteralStringRbracket = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            // Resuming in finally keeps observers from staying suspended when a cast throws
            // ClassCastException.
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
}
