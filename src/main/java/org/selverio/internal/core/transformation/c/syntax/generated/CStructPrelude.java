package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents a struct prelude, i.e., the opening part <tt>struct a {</tt> of a nested struct or union definition.
 *
 */
public class CStructPrelude extends ASTNode {
  /**
   * Unlike CStructOrUnion, struct comes before union here, so struct is index 0 and union index 1.
   */
  Token struct;
  Token union;
  Token identifier;
  Token hiddenLiteralStringLbrace;
  
  /**
   * Returns whether it represents a struct keyword.
   *
   * @return {@code true} if it is the struct keyword; {@code false} otherwise.
   */
  public boolean struct() {
    // True only when the struct token is present; with neither keyword set, both struct() and
    // union() return false.
    return struct != null;
  }
  
  /**
   * Sets the struct keyword token.
   *
   * @param newValue Struct keyword token, or {@code null}.
   */
  public void setStruct(Token newValue) {
    struct = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Returns whether it represents a union keyword.
   *
   * @return {@code true} if it is the union keyword; {@code false} otherwise.
   */
  public boolean union() {
    return union != null;
  }
  
  /**
   * Sets the union keyword token.
   *
   * @param newValue Union keyword token, or {@code null}.
   */
  public void setUnion(Token newValue) {
    union = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Returns the identifier.
   *
   * @return Identifier.
   */
  public Token getIdentifier() {
    return identifier;
  }
  
  /**
   * Sets the identifier.
   *
   * @param newValue Identifier.
   */
  public void setIdentifier(Token newValue) {
    identifier = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStructPrelude(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    // Must equal the four cases in getASTField and setASTField.
    return 4;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    switch (index) {
      case 0: return struct;
      case 1: return union;
      case 2: return identifier;
      case 3: return hiddenLiteralStringLbrace;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    // The previous value is read before the switch so observers can be given it.
    IASTNode oldValue = getASTField(index);
    // Resumed in finally, so observers stay live if the cast to Token fails.
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          struct = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          union = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 2:
          identifier = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 3:
          hiddenLiteralStringLbrace = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // The callback is chosen from whether the old and new values are null; null over null notifies
    // nobody.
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
