package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents a structure or union specifier, which is a kind of type specifier.
 *
 */
public class CStructOrUnionSpecifier extends ASTNode implements ICDeclarationSpecifier {
  /**
   * The keyword is stored as whichever of union or struct is non-null. Identifier is null for an
   * anonymous type, and the brace fields and declaration list are null for a bare reference like
   * struct a with no body.
   */
  Token union;
  Token struct;
  Token identifier;
  Token hiddenLiteralStringLbrace;
  IASTListNode<CStructDeclaration> structDeclarationList;
  Token hiddenLiteralStringRbrace;
  
  /**
   * Returns whether it represents a union keyword.
   *
   * @return {@code true} if it is the union keyword; {@code false} otherwise.
   */
  public boolean union() {
    // With both keyword tokens null, both this and struct() return false.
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
   * Returns the identifier for the type. This may be {@code null}.
   *
   * @return Identifier for the type.
   */
  public Token getIdentifier() {
    return identifier;
  }
  
  /**
   * Sets the identifier for the type. This may be {@code null}.
   *
   * @param newValue Identifier for the type.
   */
  public void setIdentifier(Token newValue) {
    identifier = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Returns the struct declaration list. This may be {@code null}.
   *
   * @return Struct declaration list, which may be null.
   */
  public IASTListNode<CStructDeclaration> getStructDeclarationList() {
    // Null means no body was written, which is not the same as an empty body with an empty list.
    return structDeclarationList;
  }
  
  /**
   * Sets the struct declaration list. This may be {@code null}.
   *
   * @param newValue Struct declaration list, which may be null.
   */
  public void setStructDeclarationList(IASTListNode<CStructDeclaration> newValue) {
    structDeclarationList = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStructOrUnionSpecifier(this);
    visitor.visitICDeclarationSpecifier(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    // Must match the six cases below; the index order is union, struct, identifier, left brace,
    // declarations, right brace.
    return 6;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    switch (index) {
      case 0: return union;
      case 1: return struct;
      case 2: return identifier;
      case 3: return hiddenLiteralStringLbrace;
      case 4: return structDeclarationList;
      case 5: return hiddenLiteralStringRbrace;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    // The old child is read first so onDelete and onReplace can report it.
    IASTNode oldValue = getASTField(index);
    // Resumed in finally so a failed cast or bad index never leaves observers paused.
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
        case 2:
          identifier = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 3:
          hiddenLiteralStringLbrace = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 4:
          structDeclarationList = (IASTListNode<CStructDeclaration>) value;
          if (value != null) value.setParent(this);
          break;
        case 5:
          hiddenLiteralStringRbrace = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // Events are sent after the update; a null replaced by null sends nothing.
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
