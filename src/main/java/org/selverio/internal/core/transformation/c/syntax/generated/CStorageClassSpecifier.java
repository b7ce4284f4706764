/*
 * Wraps one specifier token as a declaration-specifier node, with parent wiring, visitor dispatch
 * and observed indexed access to its single child at index 0.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents storage class specifier, which is a kind of decl spec class.
 *
 */
public class CStorageClassSpecifier extends ASTNode implements ICDeclarationSpecifier {
  Token specifier;
  
  /**
   * Returns the specifier.
   *
   * @return Storage class specifier.
   */
  public Token getSpecifier() {
    return specifier;
  }
  
  /**
   * Sets the specifier.
   *
   * @param newValue Storage class specifier.
   */
  public void setSpecifier(Token newValue) {
    // Stores the token and makes this node its parent; unlike setASTField, no observer is
    // notified.
    specifier = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStorageClassSpecifier(this);
    visitor.visitICDeclarationSpecifier(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    return 1;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    switch (index) {
      case 0: return specifier;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    // Any index but 0 throws here, before observers are suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          specifier = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // Swapping one token for another sends onReplace, and clearing the token sends onDelete with
    // the old token.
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
