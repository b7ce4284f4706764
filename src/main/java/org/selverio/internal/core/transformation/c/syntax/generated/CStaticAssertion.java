/*
 * Models a C static assertion as a syntax-tree node that can appear both in a block and at file
 * scope. It keeps the keyword and punctuation tokens alongside the asserted expression and the
 * message expression. Public setters only set parent links, while the indexed field methods expose
 * all seven children in text order and report each change to observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents static assertion declaration, which is a kind of declaration.
 *
 */
public class CStaticAssertion extends ASTNode implements ICBlockItem, ICExternalDeclaration {
  /**
   * The keyword and punctuation tokens have no public accessors; they are read and replaced only
   * through the indexed field methods or by code in this package.
   */
  Token hiddenLiteralStringUnderscorestaticUnderscoreassert;
  Token hiddenLiteralStringLparen;
  ICExpression assertExpression;
  Token hiddenLiteralStringComma;
  ICExpression assertString;
  Token hiddenLiteralStringRparen;
  Token hiddenLiteralStringSemicolon;
  
  /**
   * Returns assert expression.
   *
   * @return Assert expression.
   */
  public ICExpression getAssertExpression() {
    return assertExpression;
  }
  
  /**
   * Sets assert expression.
   *
   * @param newValue Assert expression.
   */
  public void setAssertExpression(ICExpression newValue) {
    // Unlike setASTField, this setter notifies no observer; passing null just clears the field and
    // leaves the old child's parent link as it was.
    assertExpression = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Returns the assertion string constant.
   *
   * @return Assert string.
   */
  public ICExpression getAssertString() {
    return assertString;
  }
  
  /**
   * Sets the assertion string constant.
   *
   * @param newValue Assert string.
   */
  public void setAssertString(ICExpression newValue) {
    assertString = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    // Visits run from the most specific type outward: the concrete class, then each of its two
    // interfaces, then the base node type.
    visitor.visitCStaticAssertion(this);
    visitor.visitICBlockItem(this);
    visitor.visitICExternalDeclaration(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    return 7;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    // Indices follow the order of the source text, so index 2 is the expression between the
    // parenthesis and the comma; any index outside 0 to 6 throws.
    switch (index) {
      case 0: return hiddenLiteralStringUnderscorestaticUnderscoreassert;
      case 1: return hiddenLiteralStringLparen;
      case 2: return assertExpression;
      case 3: return hiddenLiteralStringComma;
      case 4: return assertString;
      case 5: return hiddenLiteralStringRparen;
      case 6: return hiddenLiteralStringSemicolon;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    // Reading the old value first also checks the index, so a bad index throws before observers
    // are suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          hiddenLiteralStringUnderscorestaticUnderscoreassert = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          hiddenLiteralStringLparen = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 2:
          assertExpression = (ICExpression) value;
          if (value != null) value.setParent(this);
          break;
        case 3:
          hiddenLiteralStringComma = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 4:
          assertString = (ICExpression) value;
          if (value != null) value.setParent(this);
          break;
        case 5:
          hiddenLiteralStringRparen = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 6:
          hiddenLiteralStringSemicolon = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      // The finally block resumes observers even when the cast to the field type fails, and no
      // notification is sent in that case.
      ASTNodeUtil.resumeObservers(this);
    }
  
    for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      // Each observer gets one event: null to non-null is an add, non-null to null a delete, and
      // non-null to non-null a replace; null to null sends nothing.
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
