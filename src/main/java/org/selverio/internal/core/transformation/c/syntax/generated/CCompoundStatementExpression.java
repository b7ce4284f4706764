/*
 * Holds an expression node that wraps a single CCompoundStatement between two tokens, with
 * prepended and appended token lists at either end, five slots in all. Index-based access through
 * getASTField and setASTField lets generic code walk and replace the children; setASTField
 * reparents the new child and then notifies observers. prependToken and appendToken grow the outer
 * lists with the same suspend, reparent and notify steps. As an ICExpression, it reaches
 * expression processors, with or without an argument, and flow processors through the processUsing
 * overloads.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CCompoundStatementExpression extends ASTNode implements ICExpression {
  /**
   * Starts empty, so the first prependToken has a list to add to.
   */
  private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();

  private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

  Token hiddenLiteralStringLparen;

  /**
   * The wrapped statement keeps its own children. This node owns it only as slot 2, and
   * setCompoundStatement or setASTField makes this node its parent.
   */
  CCompoundStatement compoundStatement;

  Token hiddenLiteralStringRparen;

  public CCompoundStatement getCompoundStatement() {
    return this.compoundStatement;
  }

  /**
   * Reparents the statement to this node without sending observer events.
   */
  public void setCompoundStatement(final CCompoundStatement newValue) {
    this.compoundStatement = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  @Override
  public void accept(final IASTVisitor visitor) {
    visitor.visitCCompoundStatementExpression(this);
    visitor.visitICExpression(this);
    visitor.visitASTNode(this);
  }

  /**
   * Five slots, in order: prepended tokens, a token, the statement, a token, appended tokens.
   */
  @Override
  protected int getNumASTFields() {
    return 5;
  }

  @Override
  protected IASTNode getASTField(final int index) {
    switch (index) {
      case 0:
        return this.prependedTokens;
      case 1:
        return this.hiddenLiteralStringLparen;
      case 2:
        return this.compoundStatement;
      case 3:
        return this.hiddenLiteralStringRparen;
      case 4:
        return this.appendedTokens;
      default:
        throw new IllegalArgumentException("Invalid index");
    }
  }

  /**
   * For example, replacing a non-null statement in slot 2 with another sends onReplace(old, new,
   * this) to every observer, while clearing it with null sends onDelete(old, this). The old value
   * is taken before observers are suspended, so an index outside 0..4 throws
   * IllegalArgumentException with observers untouched.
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
          this.compoundStatement = (CCompoundStatement) value;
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
   * Each call inserts at position 0, so the newest prepended token comes first. The token is
   * reparented while observers are suspended, then announced with onAdd.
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
   * Appends in call order and announces the token with onAdd once observers resume.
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

  /**
   * Passes the caller's arg through unchanged, and the processor's result becomes the return
   * value.
   */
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
