/*
 * Holds a C function definition as a syntax-tree node: declaration specifiers, a declarator, a
 * declaration list and a compound-statement body, with lists of extra tokens placed before and
 * after them. The typed setters link each child to this node as its parent. getASTField and
 * setASTField expose the same six slots in a fixed order, and setASTField also tells observers
 * what changed. accept hands this node to a visitor under each type it implements, and
 * processUsing passes it to a flow-node processor.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;

public class CFunctionDefinition extends ASTNode implements ICBlockItem, ICExternalDeclaration, ICFlowNode {

/**
 * Starts as an empty list so prependToken and appendToken can add to it at once. There is no
 * public setter: only setASTField, at index 0 here or index 5 for appendedTokens, replaces the
 * list.
 */
private IASTListNode<Token> prependedTokens = new ASTListNode<>();
private IASTListNode<Token> appendedTokens = new ASTListNode<>();

IASTListNode<ICDeclarationSpecifier> declarationSpecifiers;
CDeclarator declarator;
IASTListNode<ICDeclaration> declarationList;
CCompoundStatement compoundStatement;
public IASTListNode<ICDeclarationSpecifier> getDeclarationSpecifiers() {
    return declarationSpecifiers;
}
/**
 * Links the new child to this node as its parent but fires no observer callback; setASTField is
 * the path that notifies. A null value clears the slot and leaves the old child untouched.
 */
public void setDeclarationSpecifiers(IASTListNode<ICDeclarationSpecifier> newValue) {
    declarationSpecifiers = newValue;
    if (newValue != null) newValue.setParent(this);
}
public CDeclarator getDeclarator() {
    return declarator;
}
public void setDeclarator(CDeclarator newValue) {
    declarator = newValue;
    if (newValue != null) newValue.setParent(this);
}
public IASTListNode<ICDeclaration> getDeclarationList() {
    return declarationList;
}
public void setDeclarationList(IASTListNode<ICDeclaration> newValue) {
    declarationList = newValue;
    if (newValue != null) newValue.setParent(this);
}
public CCompoundStatement getCompoundStatement() {
    return compoundStatement;
}
public void setCompoundStatement(CCompoundStatement newValue) {
    compoundStatement = newValue;
    if (newValue != null) newValue.setParent(this);
}
/**
 * Calls the visitor once for each type this node is, most specific first and ASTNode last. Only
 * methods for this node are called; children are not visited here.
 */
@Override
public void accept(IASTVisitor visitor) {
    visitor.visitCFunctionDefinition(this);
    visitor.visitICBlockItem(this);
    visitor.visitICExternalDeclaration(this);
    visitor.visitASTNode(this);
}
@Override
protected int getNumASTFields() {
    return 6;
}
@Override
protected org.selverio.internal.core.transformation.c.syntax.generated.IASTNode getASTField(int index) {
    switch(index) {
        case 0:
            return prependedTokens;
        case 1:
            return declarationSpecifiers;
        case 2:
            return declarator;
        case 3:
            return declarationList;
        case 4:
            return compoundStatement;
        case 5:
            return appendedTokens;
        default:
            throw new IllegalArgumentException("Invalid index");
    }
}
@Override
@SuppressWarnings("unchecked")
protected void setASTField(int index, IASTNode value) {
    // The old value is read before observers are suspended, so an out-of-range index throws here
    // and never leaves observers suspended.
    IASTNode oldValue = getASTField(index);
    // Observers stay suspended while the field and the parent link change. The finally block
    // resumes them even if a cast fails on a value of the wrong type.
    ASTNodeUtil.suspendObservers(CFunctionDefinition.this);
    try {
        switch(index) {
            case 0:
                prependedTokens = (IASTListNode<Token>) value;
                if (value != null) value.setParent(this);
                break;
            case 1:
                declarationSpecifiers = (IASTListNode<ICDeclarationSpecifier>) value;
                if (value != null) value.setParent(this);
                break;
            case 2:
                declarator = (CDeclarator) value;
                if (value != null) value.setParent(this);
                break;
            case 3:
                declarationList = (IASTListNode<ICDeclaration>) value;
                if (value != null) value.setParent(this);
                break;
            case 4:
                compoundStatement = (CCompoundStatement) value;
                if (value != null) value.setParent(this);
                break;
            case 5:
                appendedTokens = (IASTListNode<Token>) value;
                if (value != null) value.setParent(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid index");
        }
    } finally {
        ASTNodeUtil.resumeObservers(CFunctionDefinition.this);
    }
    // Compares the old and new values for each observer. Null to non-null gives onAdd, non-null to
    // null gives onDelete, and non-null to non-null gives onReplace, even for the same object.
    // Null to null sends nothing.
    for (IASTObserver observer : ASTNodeUtil.getObservers(CFunctionDefinition.this)) {
        if (oldValue == null && value != null) observer.onAdd(value, CFunctionDefinition.this);
        else if (oldValue != null && value == null) observer.onDelete(oldValue, CFunctionDefinition.this);
        else if (oldValue != null && value != null) observer.onReplace(oldValue, value, CFunctionDefinition.this);
    }
}

IASTListNode<Token> getPrependedTokens() {
    return prependedTokens;
}

IASTListNode<Token> getAppendedTokens() {
    return appendedTokens;
}

/**
 * Inserts at index 0, so the latest call comes first: prepending A and then B gives [B, A]. The
 * token's parent is this node, not the list, and observers get onAdd only after they are resumed.
 */
public void prependToken(Token token) {
    ASTNodeUtil.suspendObservers(CFunctionDefinition.this);
    prependedTokens.add(0, token);
    token.setParent(CFunctionDefinition.this);
    ASTNodeUtil.resumeObservers(CFunctionDefinition.this);
    for (IASTObserver observer : ASTNodeUtil.getObservers(CFunctionDefinition.this)) {
        observer.onAdd(token, CFunctionDefinition.this);
    }
}

/**
 * Adds at the end, so appending A and then B gives [A, B]. Parenting and notification work as in
 * prependToken.
 */
public void appendToken(Token token) {
    ASTNodeUtil.suspendObservers(CFunctionDefinition.this);
    appendedTokens.add(token);
    token.setParent(CFunctionDefinition.this);
    ASTNodeUtil.resumeObservers(CFunctionDefinition.this);
    for (IASTObserver observer : ASTNodeUtil.getObservers(CFunctionDefinition.this)) {
        observer.onAdd(token, CFunctionDefinition.this);
    }
}
/**
 * Double dispatch: the processor's process overload for this class is chosen by the static type of
 * this.
 */
@Override
public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X > processor) throws X {
    return processor.process(this);
}
}
