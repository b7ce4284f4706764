/*
 * Holds an expression node built around one constant token, flanked by the prepended and appended
 * token lists, giving three slots: 0 prepended, 1 the constant, 2 appended. Generic code reads and
 * replaces children by index. setASTField reparents and then notifies observers, while setConstant
 * only reparents. prependToken and appendToken add surrounding tokens with observer notification,
 * and the processUsing overloads dispatch the node to expression and flow processors by its
 * concrete type.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CConstantExpression extends ASTNode implements ICExpression {
  private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

  private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

  /**
   * Stored as a bare Token, so the constant's text lives in the token itself; this node holds no
   * separate parsed value.
   */
  Token constant;

  public Token getConstant() {
    return this.constant;
  }

  /**
   * Null is accepted and clears the slot without any setParent call. No observer events are sent
   * in either case.
   */
  public void setConstant(final Token newValue) {
    this.constant = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  @Override
  public void accept(final IASTVisitor visitor) {
    visitor.visitCConstantExpression(this);
    visitor.visitICExpression(this);
    visitor.visitASTNode(this);
  }

  /**
   * Three slots: getASTField and setASTField each handle exactly cases 0, 1 and 2.
   */
  @Override
  protected int getNumASTFields() {
    return 3;
  }

  @Override
  protected IASTNode getASTField(final int index) {
    switch (index) {
      case 0:
        return this.prependedTokens;
      case 1:
        return this.constant;
      case 2:
        return this.appendedTokens;
      default:
        throw new IllegalArgumentException("Invalid index");
    }
  }

  /**
   * Replacing the constant token in slot 1 with a new token sends onReplace. Setting slot 0 to a
   * new list swaps the whole prepended list at once and is reported as a single onReplace rather
   * than one event per token.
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
          this.constant = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 2:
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
   * Puts the token in front of those already prepended: prepending x then y yields y, x ahead of
   * the constant.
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
   * Keeps call order after the constant, with one onAdd per token.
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

  @Override
  public <T, X extends Throwable> T processUsing(final ICExpressionProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

  @Override
  public <T, X extends Throwable> T processUsing(final ICExpressionProcessorWithArg<T, X> processor, final T arg)
      throws X {
    return processor.process(this, arg);
  }

  /**
   * Lets flow processors handle the constant by its concrete type.
   */
  @Override
  public <T, X extends Throwable> T processUsing(final ICFlowNodeProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

}
