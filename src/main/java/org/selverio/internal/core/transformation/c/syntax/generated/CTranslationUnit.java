/*
 * Root node of a parsed C file, holding a list of external declarations plus an optional
 * end-of-input token. Only the declaration list is an indexed field (index 0), so getASTField,
 * setASTField and observer notifications never cover endOfInput. printOn prints that token itself,
 * after the inherited output.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import java.io.PrintStream;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;

public class CTranslationUnit extends ASTNode {
    IASTListNode<ICExternalDeclaration> externalDeclarations;

    /** the end of input of a file in which no token was shifted: it holds the file's white text */
    Token endOfInput;

    public IASTListNode<ICExternalDeclaration> getExternalDeclarations() {
        return externalDeclarations;
    }

    public void setExternalDeclarations(final IASTListNode<ICExternalDeclaration> newValue) {
        externalDeclarations = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    /**
     * The ctx returned by the inherited printing is passed to endOfInput and its result is
     * returned; with no endOfInput the inherited ctx is returned unchanged.
     */
    @Override
    public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity ctx) {
        ctx = super.printOn(out, ctx);
        return endOfInput == null ? ctx : endOfInput.printOn(out, ctx);
    }

    public void accept(final IASTVisitor visitor) {
        visitor.visitCTranslationUnit(this);
        visitor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 1;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return externalDeclarations;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    @SuppressWarnings("unchecked")
    protected void setASTField(final int index, final IASTNode value) {
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                // The cast is unchecked: a list node of any element type is accepted here, and a
                // mismatch shows only later, where an element is read as ICExternalDeclaration.
                externalDeclarations = (IASTListNode<ICExternalDeclaration>) value;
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
        // null to list gives onAdd, list to null gives onDelete, list to list gives onReplace, and
        // null to null notifies no one.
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
