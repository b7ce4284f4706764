/*
 * Holds a syntax-tree node that pairs a direct declarator with a left-parenthesis token in two
 * indexed slots. setDirectDeclarator reparents the declarator without calling observers.
 * setASTField writes either slot, reparents the value and then notifies observers of the add,
 * delete or replace. accept reports the node to the visitor as its own type and then as a plain
 * ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDirectDeclFunctionPrelude extends ASTNode {
    CDirectDeclarator directDeclarator;
    Token hiddenLiteralStringLparen;

    public CDirectDeclarator getDirectDeclarator() {
        return directDeclarator;
    }

    public void setDirectDeclarator(CDirectDeclarator newValue) {
        directDeclarator = newValue;

        if (newValue != null) {
            ((IASTNode) newValue).setParent(this);
        }
    }

    public void accept(IASTVisitor vistor) {
        vistor.visitCDirectDeclFunctionPrelude(this);
        vistor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 2;
    }

    /**
     * Index 0 is the declarator and index 1 is the parenthesis token; getNumASTFields returns 2 to
     * match, and any other index throws IllegalArgumentException.
     */
    protected IASTNode getASTField(int index) {
        switch (index) {
        case 0:
            return directDeclarator;

        case 1:
            return hiddenLiteralStringLparen;
        }

        throw new IllegalArgumentException("Invalid index");
    }

    protected void setASTField(int index, IASTNode value) {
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

            default:
                throw new IllegalArgumentException("Invalid index");
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }

        // Notification runs only after observers are resumed, and setting a slot from null to null
        // reports nothing.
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
