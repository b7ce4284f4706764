package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents a struct declarator, e.g., <tt>a</tt> in <tt>int a;</tt>, of a struct declaration.
 *
 */
public class CStructDeclarator extends ASTNode {
  /**
   * For a bit-field the colon and constant expression are set; the declarator may be null for an
   * unnamed bit-field.
   */
  CDeclarator declarator;
  Token hiddenLiteralStringColon;
  ICExpression constantExpression;
  
  /**
   * Returns the declarator part. This may be {@code null}.
   *
   * @return Declarator part.
   */
  public CDeclarator getDeclarator() {
    return declarator;
  }
  
  /**
   * Sets the declarator part. This may be {@code null}.
   *
   * @param newValue Declarator part.
   */
  public void setDeclarator(CDeclarator newValue) {
    declarator = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Returns the constant expression part. This may be {@code null} if it represents declarator.
   *
   * @return Constant expression part.
   */
  public ICExpression getConstantExpression() {
    return constantExpression;
  }
  
  /**
   * Sets the constant expression part. This may be {@code null} if it represents declarator.
   *
   * @param newValue Constant expression part.
   */
  public void setConstantExpression(ICExpression newValue) {
    constantExpression = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStructDeclarator(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    // Must equal the three cases in getASTField and setASTField.
    return 3;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    switch (index) {
      case 0: return declarator;
      case 1: return hiddenLiteralStringColon;
      case 2: return constantExpression;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    IASTNode oldValue = getASTField(index);
    // Resuming in finally keeps observers working when a wrong node type fails the cast.
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          declarator = (CDeclarator) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          hiddenLiteralStringColon = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 2:
          constantExpression = (ICExpression) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // Observers are told only after the field and parent are both updated.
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
