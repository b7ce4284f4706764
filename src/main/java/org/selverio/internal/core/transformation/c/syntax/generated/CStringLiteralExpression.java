/*
 * Models a string-literal expression as a node holding a list of literal tokens between two
 * extra-token lists that start empty. prependToken and appendToken grow those lists at the front
 * and back, claim each token as a child and report an add to every observer. The indexed field
 * methods expose the three lists in text order. The processUsing overloads hand the node back to a
 * processor so it can apply its string-literal handling.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

/**
 * Represents string literal expression, which may be a single string literal or a concatenation of several,
 * possibly with prepended and appended tokens.
 *
 */
public class CStringLiteralExpression extends ASTNode implements ICExpression {
  /**
   * Both extra-token lists start empty, so prependToken and appendToken work on a fresh node;
   * literals stays null until it is set.
   */
  private IASTListNode<Token> prependedTokens = new ASTListNode<>();
  private IASTListNode<Token> appendedTokens = new ASTListNode<>();
  IASTListNode<Token> literals;
  
  /**
   * Returns the sequence of string literals as tokens.
   *
   * @return String literals.
   */
  public IASTListNode<Token> getLiterals() {
    return literals;
  }
  
  /**
   * Sets the sequence of string literals as tokens.
   *
   * @param newValue String literals.
   */
  public void setLiterals(IASTListNode<Token> newValue) {
    literals = newValue;
    if (newValue != null) newValue.setParent(this);
  }
  
  /**
   * Accepts a visitor.
   *
   * @param visitor Visitor.
   */
  @Override
  public void accept(IASTVisitor visitor) {
    visitor.visitCStringLiteralExpression(this);
    visitor.visitICExpression(this);
    visitor.visitASTNode(this);
  }
  
  @Override
  protected int getNumASTFields() {
    return 3;
  }
  
  @Override
  protected IASTNode getASTField(int index) {
    // Index 0 is the prepended list, 1 the literals and 2 the appended list, matching their order
    // in the text.
    switch (index) {
      case 0: return prependedTokens;
      case 1: return literals;
      case 2: return appendedTokens;
      default: throw new IllegalArgumentException("Invalid index");
    }
  }
  
  @Override
  protected void setASTField(int index, IASTNode value) {
    IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          prependedTokens = (IASTListNode<Token>) value;
          if (value != null) value.setParent(this);
          break;
        case 1:
          literals = (IASTListNode<Token>) value;
          if (value != null) value.setParent(this);
          break;
        case 2:
          appendedTokens = (IASTListNode<Token>) value;
          if (value != null) value.setParent(this);
          break;
        default: throw new IllegalArgumentException("Invalid index");
      }
    } finally {
      ASTNodeUtil.resumeObservers(this);
    }
  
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
  
  IASTListNode<Token> getPrependedTokens() {
    return prependedTokens;
  }
  
  IASTListNode<Token> getAppendedTokens() {
    return appendedTokens;
  }
  
  @Override
  public void prependToken(Token token) {
    ASTNodeUtil.suspendObservers(this);
    // Inserting at index 0 puts the newest token first: prepending A and then B gives B, A.
    prependedTokens.add(0, token);
    token.setParent(this);
    ASTNodeUtil.resumeObservers(this);
    // Observers hear of the token only after they are resumed, and each gets one add naming this
    // node as the parent.
    for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      observer.onAdd(token, this);
    }
  }
  
  @Override
  public void appendToken(Token token) {
    ASTNodeUtil.suspendObservers(this);
    appendedTokens.add(token);
    token.setParent(this);
    ASTNodeUtil.resumeObservers(this);
    for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
      observer.onAdd(token, this);
    }
  }
  
  @Override
  public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
    // Double dispatch: the processor overload for this class is chosen at compile time here, so
    // the result comes from the processor's string-literal case.
    return processor.process(this);
  }
  
  @Override
  public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
    // The caller's argument is passed through unchanged.
    return processor.process(this, arg);
  }
  
  @Override
  public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
    return processor.process(this);
  }
}
