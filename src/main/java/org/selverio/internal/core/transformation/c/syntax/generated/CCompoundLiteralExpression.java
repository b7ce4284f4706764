/*
 * Holds an expression node whose children sit in nine ordered slots: a prepended-token list, a
 * token, the type name, two tokens, the initializer list, two more tokens and an appended-token
 * list. Generic tree code walks the children through getNumASTFields and getASTField and swaps
 * them through setASTField, which reparents the new child and then reports the change to the
 * node's observers. Typed getters and setters cover only the type name and the initializer list.
 * accept and the processUsing overloads hand the node to visitors and processors by its concrete
 * type.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CCompoundLiteralExpression extends ASTNode implements ICExpression {
  /**
   * Starts as an empty list, so the first prependToken has a list to add to. Slot 0 places these
   * tokens ahead of every other child.
   */
  private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

  /**
   * Also starts empty. It sits in the last slot, 8, so appended tokens come after all other
   * children.
   */
  private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

  Token hiddenLiteralStringLparen;

  CTypeName typeName;

  Token hiddenLiteralStringRparen;

  Token hiddenLiteralStringLbrace;

  /**
   * Held as a list node, so the whole list fills slot 5 and takes this node as its parent.
   */
  IASTListNode<CInitializerList> initializerList;

  Token hiddenLiteralStringComma;

  Token hiddenLiteralStringRbrace;

  public CTypeName getTypeName() {
    return this.typeName;
  }

  /**
   * Assigns and reparents but sends no observer events, since only setASTField reports changes. A
   * caller whose observers must hear of the new type name should set slot 2 instead.
   */
  public void setTypeName(final CTypeName newValue) {
    this.typeName = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  public IASTListNode<CInitializerList> getInitializerList() {
    return this.initializerList;
  }

  public void setInitializerList(final IASTListNode<CInitializerList> newValue) {
    this.initializerList = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  /**
   * Calls the visitor three times, most specific first: this class, then the expression interface,
   * then the base node. It does not descend into the children itself.
   */
  @Override
  public void accept(final IASTVisitor visitor) {
    visitor.visitCCompoundLiteralExpression(this);
    visitor.visitICExpression(this);
    visitor.visitASTNode(this);
  }

  /**
   * Must equal the number of cases in getASTField and setASTField, 0 through 8. If it differs,
   * walkers either skip a child or hit the Invalid index exception.
   */
  @Override
  protected int getNumASTFields() {
    return 9;
  }

  @Override
  protected IASTNode getASTField(final int index) {
    switch (index) {
      case 0:
        return this.prependedTokens;
      case 1:
        return this.hiddenLiteralStringLparen;
      case 2:
        return this.typeName;
      case 3:
        return this.hiddenLiteralStringRparen;
      case 4:
        return this.hiddenLiteralStringLbrace;
      case 5:
        return this.initializerList;
      case 6:
        return this.hiddenLiteralStringComma;
      case 7:
        return this.hiddenLiteralStringRbrace;
      case 8:
        return this.appendedTokens;
      default:
        throw new IllegalArgumentException("Invalid index");
    }
  }

  /**
   * Reads the old child first, so an index outside 0..8 throws before observers are suspended.
   * Observers stay suspended while the field and parent change, and they are resumed in finally
   * even when a cast fails. After that, each observer gets one event: onAdd for null to non-null,
   * onDelete for non-null to null, and onReplace when both are non-null, even if it is the same
   * object. A change from null to null sends nothing.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void setASTField(final int index, final IASTNode value) {
    final IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          this.prependedTokens = (IASTListNode<Token>) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 1:
          this.hiddenLiteralStringLparen = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 2:
          this.typeName = (CTypeName) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 3:
          this.hiddenLiteralStringRparen = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 4:
          this.hiddenLiteralStringLbrace = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 5:
          this.initializerList = (IASTListNode<CInitializerList>) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 6:
          this.hiddenLiteralStringComma = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 7:
          this.hiddenLiteralStringRbrace = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 8:
          this.appendedTokens = (IASTListNode<Token>) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        default:
          throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }

    for (final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      if (oldValue == null && value != null) {
        observer.onAdd(value, this);
      } else if (oldValue != null && value == null) {
        observer.onDelete(oldValue, this);
      } else if (oldValue != null && value != null) {
        observer.onReplace(oldValue, value, this);
      }
    }
  }

  IASTListNode<Token> getPrependedTokens() {
    return this.prependedTokens;
  }

  IASTListNode<Token> getAppendedTokens() {
    return this.appendedTokens;
  }

  /**
   * Inserts at index 0, so each call goes in front of earlier ones: prepending A then B leaves B,
   * A. Observers are suspended during the insert and reparenting, then each one receives onAdd for
   * the token.
   */
  @Override
  public void prependToken(final Token token) {
    ASTNodeUtil.suspendObservers(this);
    this.prependedTokens.add(0, token);
    token.setParent(this);
    ASTNodeUtil.resumeObservers(this);
    for (final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      observer.onAdd(token, this);
    }
  }

  /**
   * Adds at the end, keeping call order. Observers get onAdd only after the append completes and
   * they are resumed.
   */
  @Override
  public void appendToken(final Token token) {
    ASTNodeUtil.suspendObservers(this);
    this.appendedTokens.add(token);
    token.setParent(this);
    ASTNodeUtil.resumeObservers(this);
    for (final IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      observer.onAdd(token, this);
    }
  }

  /**
   * Passes this node to the processor's overload for this type and returns its result, letting any
   * exception of type X propagate.
   */
  @Override
  public <T, X extends Throwable> T processUsing(final ICExpressionProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

  @Override
  public <T, X extends Throwable> T processUsing(final ICExpressionProcessorWithArg<T, X> processor, final T arg)
      throws X {
    return processor.process(this, arg);
  }

  @Override
  public <T, X extends Throwable> T processUsing(final ICFlowNodeProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

}
