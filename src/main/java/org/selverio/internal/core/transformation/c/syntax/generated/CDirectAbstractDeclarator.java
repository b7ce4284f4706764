/*
 * Holds one syntax-tree node for an abstract direct declarator, with typed child slots: a nested
 * direct abstract declarator, an abstract declarator, a parameter type list, a type qualifier
 * list, an assignment expression and several tokens. Named setters store a child and make this
 * node its parent. getNumASTFields and getASTField expose all twelve slots by index. setASTField
 * writes a slot by index, reparents the new child and then tells each observer whether the slot
 * gained, lost or swapped a child. accept hands the node to a visitor under its own type and then
 * as a plain ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDirectAbstractDeclarator extends ASTNode {
    /**
     * Slot 0 has this same type, so these declarators can nest to any depth.
     */
    CDirectAbstractDeclarator directAbstractDeclarator;
    /**
     * Token slots without named accessors are reached in this class only through getASTField and
     * setASTField, at indexes 1, 4, 5, 6, 7 and 11.
     */
    Token hiddenLiteralStringLparen;
    CAbstractDeclarator abstractDeclarator;
    CParameterTypeList parameterTypeList;
    Token hiddenLiteralStringLbracket;
    Token hiddenLiteralStringAsterisk;
    Token hiddenLiteralStringRparen;
    Token hiddenLiteralStringStatic;
    IASTListNode<ICDeclarationSpecifier> typeQualifierList;
    Token static2;
    ICExpression assignmentExpression;
    Token hiddenLiteralStringRbracket;

    public CDirectAbstractDeclarator getDirectAbstractDeclarator() {
        return directAbstractDeclarator;
    }

    /**
     * Reparents a non-null child, while a null only clears the field. This setter makes no onAdd,
     * onDelete or onReplace call itself, so code that needs observers told must use setASTField.
     */
    public void setDirectAbstractDeclarator(
        CDirectAbstractDeclarator newValue) {
        directAbstractDeclarator = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public CAbstractDeclarator getAbstractDeclarator() {
        return abstractDeclarator;
    }

    public void setAbstractDeclarator(CAbstractDeclarator newValue) {
        abstractDeclarator = newValue;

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

    /**
     * Callbacks run from most specific to most general, so a visitor that handles both sees this
     * node twice.
     */
    public void accept(IASTVisitor vistor) {
        vistor.visitCDirectAbstractDeclarator(this);
        vistor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        // Must equal the number of cases in getASTField and setASTField, which are 0 through 11.
        return 12;
    }

    /**
     * Maps each index to a slot in field declaration order; for example, index 8 yields
     * typeQualifierList and index 11 yields hiddenLiteralStringRbracket. Any other index, such as
     * 12 or -1, throws IllegalArgumentException.
     */
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return directAbstractDeclarator;

        case 1:
            return hiddenLiteralStringLparen;

        case 2:
            return abstractDeclarator;

        case 3:
            return parameterTypeList;

        case 4:
            return hiddenLiteralStringLbracket;

        case 5:
            return hiddenLiteralStringAsterisk;

        case 6:
            return hiddenLiteralStringRparen;

        case 7:
            return hiddenLiteralStringStatic;

        case 8:
            return typeQualifierList;

        case 9:
            return static2;

        case 10:
            return assignmentExpression;

        case 11:
            return hiddenLiteralStringRbracket;
        }

        throw new IllegalArgumentException("Invalid index");
    }

    protected void setASTField(int index, IASTNode value) {
        // The old value is read first so the notification below can tell add, delete and replace
        // apart. An out-of-range index already throws here, before observers are suspended.
        IASTNode oldValue = getASTField(index);
        // Observers stay suspended while the field and parent link change, and the finally block
        // resumes them even when a cast below throws ClassCastException.
        ASTNodeUtil.suspendObservers(this);

        try {
            switch (index) {
            case 0:
                // The cast runs before the assignment, so a value of the wrong type throws and
                // leaves the field unchanged.
                directAbstractDeclarator = (CDirectAbstractDeclarator) value;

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
                abstractDeclarator = (CAbstractDeclarator) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 3:
                parameterTypeList = (CParameterTypeList) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 4:
                hiddenLiteralStringLbracket = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 5:
                hiddenLiteralStringAsterisk = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 6:
                hiddenLiteralStringRparen = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 7:
                hiddenLiteralStringStatic = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 8:
                typeQualifierList = (IASTListNode<ICDeclarationSpecifier>) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 9:
                static2 = (Token) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 10:
                assignmentExpression = (ICExpression) value;

                if (value != null) {
                    value.setParent(this);
                }

                break;

            case 11:
                hiddenLiteralStringRbracket = (Token) value;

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

        // Null to non-null reports onAdd, non-null to null reports onDelete, and non-null to
        // non-null reports onReplace, even when the same node is set again; null to null reports
        // nothing.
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
