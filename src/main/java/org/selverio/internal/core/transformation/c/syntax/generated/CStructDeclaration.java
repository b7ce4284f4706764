/*
 * Models one member entry inside a struct or union body, with seven child slots that cover several
 * shapes. These are a nested body opened by a prelude and closed by a brace, a static assertion,
 * or specifiers and declarators ending in a semicolon. Nothing here checks which slots are filled,
 * and unused ones stay null. Public setters only set parent links, while the indexed accessors
 * reach every slot and report each change to observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Represents a struct declaration, e.g., <tt>int a;</tt> of a struct type which consists of declaration specifiers and struct declarators.
 *
 */
public class CStructDeclaration extends ASTNode {
  CStructPrelude structPrelude;
  CStaticAssertion staticAssert;
  /**
   * The nested body is a list of this same class, so entries can nest inside one another.
   */
  IASTListNode<CStructDeclaration> structDeclarationList;
  Token hiddenLiteralStringRbrace;
  IASTListNode<ICDeclarationSpecifier> specifierQualifierList;
  IASTListNode<CStructDeclarator> structDeclaratorList;
  Token hiddenLiteralStringSemicolon;
  
  /**
   * Returns the opening part of a nested definition, or null if none was set.
   */
  public CStructPrelude getStructPrelude() {
    return structPrelude;
  }
  
  /**
   * Stores the prelude and makes this node its parent; no observer is notified.
   */
  public void setStructPrelude(CStructPrelude newValue) {
    structPrelude = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  public CStaticAssertion getStaticAssert() {
    return staticAssert;
  }
  
  public void setStaticAssert(CStaticAssertion newValue) {
    staticAssert = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  public IASTListNode<CStructDeclaration> getStructDeclarationList() {
    return structDeclarationList;
  }
  
  public void setStructDeclarationList(IASTListNode<CStructDeclaration> newValue) {
    structDeclarationList = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  public IASTListNode<ICDeclarationSpecifier> getSpecifierQualifierList() {
    return specifierQualifierList;
  }
  
  public void setSpecifierQualifierList(IASTListNode<ICDeclarationSpecifier> newValue) {
    specifierQualifierList = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  public IASTListNode<CStructDeclarator> getStructDeclaratorList() {
    return structDeclaratorList;
  }
  
  public void setStructDeclaratorList(IASTListNode<CStructDeclarator> newValue) {
    structDeclaratorList = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    // Only the class visit and the base-node visit run, since this class implements no further
    // node interface.
    visitor.visitCStructDeclaration(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    return 7;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    // Slots 0, 2 and 3 hold the nested form, slot 1 the assertion, and slots 4 to 6 the specifier
    // form. Slots 3 and 6 are the only way here to reach the closing brace and semicolon tokens.
    switch (index) {
      case 0: return structPrelude;
      case 1: return staticAssert;
      case 2: return structDeclarationList;
      case 3: return hiddenLiteralStringRbrace;
      case 4: return specifierQualifierList;
      case 5: return structDeclaratorList;
      case 6: return hiddenLiteralStringSemicolon;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    // Fetching the old value first makes an out-of-range index throw before observers are
    // suspended.
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          structPrelude = (CStructPrelude) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          staticAssert = (CStaticAssertion) value;
          if (value != null) value.setParent(this);
          break;
        case 2:
          // Generic types are erased, so this cast checks only that the value is a list node, not
          // its element type.
          structDeclarationList = (IASTListNode<CStructDeclaration>) value;
          if (value != null) value.setParent(this);
          break;
        case 3:
          hiddenLiteralStringRbrace = (Token) value;
          if (value != null) value.setParent(this);
          break;
        case 4:
          specifierQualifierList = (IASTListNode<ICDeclarationSpecifier>) value;
          if (value != null) value.setParent(this);
          break;
        case 5:
          structDeclaratorList = (IASTListNode<CStructDeclarator>) value;
          if (value != null) value.setParent(this);
          break;
        case 6:
          hiddenLiteralStringSemicolon = (Token) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
    // The old and new values decide the event: add when the slot was empty, delete when it is
    // cleared, replace otherwise; clearing an empty slot sends nothing.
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
