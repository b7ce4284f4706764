/*
 * Records which C type qualifiers appear, with one optional token for each qualifier keyword:
 * restrict, flash, far, ea, memx, const and volatile. Each qualifier is read as a boolean that is
 * true exactly when its token is set, and it is set by passing the token, or null to clear it. By
 * index the tokens sit at 0 to 6 in field order, and setASTField is the path that notifies
 * observers. As an ICDeclarationSpecifier it can be an element of declaration-specifier lists, and
 * accept reports it at that level too.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CTypeQualifier extends ASTNode implements ICDeclarationSpecifier {
    /**
     * Several tokens can be set at once; for example, setting both const and volatile makes
     * const_() and volatile_() both return true.
     */
    Token restrict;

    Token flash;

    Token far;

    Token ea;

    Token memx;

    Token const_;

    Token volatile_;

    /**
     * No getter returns the token itself; its text is reachable only through getASTField, here
     * index 0.
     */
    public boolean restrict() {
        return restrict != null;
    }

    public void setRestrict(final Token newValue) {
        restrict = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean flash() {
        return flash != null;
    }

    public void setFlash(final Token newValue) {
        flash = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean far() {
        return far != null;
    }

    public void setFar(final Token newValue) {
        far = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean ea() {
        return ea != null;
    }

    public void setEa(final Token newValue) {
        ea = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean memx() {
        return memx != null;
    }

    public void setMemx(final Token newValue) {
        memx = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean const_() {
        return const_ != null;
    }

    /**
     * The setter names drop the trailing underscore that the field and getter carry, because const
     * and volatile are Java keywords.
     */
    public void setConst(final Token newValue) {
        const_ = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    public boolean volatile_() {
        return volatile_ != null;
    }

    public void setVolatile(final Token newValue) {
        volatile_ = newValue;
        if (newValue != null) {
            newValue.setParent(this);
        }
    }

    /**
     * Visitor order: concrete type, then ICDeclarationSpecifier, then ASTNode.
     */
    public void accept(final IASTVisitor visitor) {
        visitor.visitCTypeQualifier(this);
        visitor.visitICDeclarationSpecifier(this);
        visitor.visitASTNode(this);
    }

    protected int getNumASTFields() {
        return 7;
    }

    protected IASTNode getASTField(final int index) {
        switch (index) {
        case 0:
            return restrict;
        case 1:
            return flash;
        case 2:
            return far;
        case 3:
            return ea;
        case 4:
            return memx;
        case 5:
            return const_;
        case 6:
            return volatile_;
        default:
            throw new IllegalArgumentException("Invalid index");
        }
    }

    protected void setASTField(final int index, final IASTNode value) {
        // An index outside 0 to 6, such as 7, throws here before observers are suspended or any
        // field changes.
        IASTNode oldValue = getASTField(index);
        ASTNodeUtil.suspendObservers(this);
        try {
            switch (index) {
            case 0:
                restrict = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 1:
                flash = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 2:
                far = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 3:
                ea = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 4:
                memx = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 5:
                const_ = (Token) value;
                if (value != null) {
                    value.setParent(this);
                }
                break;
            case 6:
                volatile_ = (Token) value;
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
        // Fires after resume: onAdd when a qualifier goes from absent to present, onDelete for the
        // reverse, onReplace when one token replaces another, and nothing when both are null.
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
