/*
 * Holds an optional inline token for a function specifier; the specifier counts as inline exactly
 * when that token is present, set through setInline or through index 0 of setASTField, which also
 * notifies observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CFunctionSpecifier extends ASTNode implements ICDeclarationSpecifier {

Token inline;
/**
 * Reports presence only. It is true for any non-null token and false after setInline(null) or
 * setASTField(0, null).
 */
public boolean inline() {
    return inline != null;
}
public void setInline(Token newValue) {
    inline = newValue;
    if (newValue != null) newValue.setParent(this);
}
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCFunctionSpecifier(this);
    visitor.visitICDeclarationSpecifier(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    return 1;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return inline;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CFunctionSpecifier.this);
    try {
        switch(index) {
            case 0:
                inline = (Token) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CFunctionSpecifier.this);
    }
    // Setting a token where there was none gives onAdd, clearing one gives onDelete, and changing
    // one gives onReplace.
    for (IASTObserver observer : ASTNodeUtil.getObservers(CFunctionSpecifier.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CFunctionSpecifier.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CFunctionSpecifier.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CFunctionSpecifier.this);
    }
}
}
