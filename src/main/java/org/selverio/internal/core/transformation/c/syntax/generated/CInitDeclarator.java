/*
 * Holds an init-declarator: a declarator, hiddenLiteralStringEquals and an initializer, at indexes
 * 0, 1 and 2. The declarator and initializer have typed getters and setters that only link the
 * parent. setASTField can change any slot and tells observers. The node is visited as itself and
 * as ASTNode, and can be passed to a flow-node processor.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;

public class CInitDeclarator extends ASTNode implements ICFlowNode {

CDeclarator declarator;
Token hiddenLiteralStringEquals;
CInitializer initializer;
public CDeclarator getDeclarator() {
    return declarator;
}
public void setDeclarator(CDeclarator newValue) {
    declarator = newValue;
    if (newValue != null) newValue.setParent(this);
}
public CInitializer getInitializer() {
    return initializer;
}
/**
 * Sets only the initializer slot. hiddenLiteralStringEquals at index 1 changes only through
 * setASTField.
 */
public void setInitializer(CInitializer newValue) {
    initializer = newValue;
    if (newValue != null) newValue.setParent(this);
}
@Override
public void accept(IASTVisitor visitor) {
    // Only visitCInitDeclarator and visitASTNode are called; no visitor method for ICFlowNode is
    // invoked here.
    visitor.visitCInitDeclarator(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    return 3;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return declarator;
        case 1:
            return hiddenLiteralStringEquals;
        case 2:
            return initializer;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // An index outside 0 to 2 throws from getASTField before observers are suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(CInitDeclarator.this);
    try {
        switch(index) {
            case 0:
                declarator = (CDeclarator) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                hiddenLiteralStringEquals = (Token) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                initializer = (CInitializer) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CInitDeclarator.this);
    }
    // Replacing the declarator with another non-null one gives each observer onReplace(old, new,
    // this).
    for (IASTObserver observer : ASTNodeUtil.getObservers(CInitDeclarator.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CInitDeclarator.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CInitDeclarator.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CInitDeclarator.this);
    }
}
@Override
public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X > processor) throws X {
    return processor.process(this);
}
}
