package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents a struct-or-union choice.
 *
 */
public class CStructOrUnion extends ASTNode {
  /**
   * Exactly one of these is expected to be set; the boolean accessors report which from whether
   * the token is non-null.
   */
  Token union;
  Token struct;
  
  /**
   * Returns whether it represents a union keyword.
   *
   * @return {@code true} if it is the union keyword; {@code false} otherwise.
   */
  public boolean union() {
    // Null means the keyword is absent, so with both tokens null both accessors return false.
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
   * Returns whether it represents a struct keyword.
   *
   * @return {@code true} if it is the struct keyword; {@code false} otherwise.
   */
  public boolean struct() {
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
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStructOrUnion(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    // Must match the two cases in getASTField and setASTField; union is index 0, struct index 1.
    return 2;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    switch (index) {
      case 0: return union;
      case 1: return struct;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    IASTNode oldValue = getASTField(index);
    // Observers are paused during the write and resumed in finally even when the cast throws.
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          union = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          struct = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // Clearing a keyword token sends onDelete, setting one where none was sends onAdd.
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
