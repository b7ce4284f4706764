/*
 * Holds a jump-statement node made of exactly two tokens, in slots 0 and 1. With no typed
 * accessors, the tokens are read and replaced only through getASTField and setASTField, which
 * reparents a new token and then tells observers whether it was added, deleted or replaced. accept
 * visits it as this class, then as ICJumpStatement, then as ASTNode, and processUsing hands it to
 * statement and flow processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CContinueStatement extends ASTNode implements ICJumpStatement {
  Token hiddenLiteralStringContinue;

  Token hiddenLiteralStringSemicolon;

  @Override
  public void accept(final IASTVisitor visitor) {
    visitor.visitCContinueStatement(this);
    visitor.visitICJumpStatement(this);
    visitor.visitASTNode(this);
  }

  /**
   * Two slots, matching cases 0 and 1; any other index throws IllegalArgumentException.
   */
  @Override
  protected int getNumASTFields() {
    return 2;
  }

  @Override
  protected IASTNode getASTField(final int index) {
    switch (index) {
      case 0:
        return this.hiddenLiteralStringContinue;
      case 1:
        return this.hiddenLiteralStringSemicolon;
      default:
        throw new IllegalArgumentException("Invalid index");
    }
  }

  /**
   * A value that is not a Token fails the cast with ClassCastException. Observers are still
   * resumed in finally but receive no event.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void setASTField(final int index, final IASTNode value) {
    final IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          this.hiddenLiteralStringContinue = (Token) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 1:
          this.hiddenLiteralStringSemicolon = (Token) value;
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

  @Override
  public <T, X extends Throwable> T processUsing(final ICStatementProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

  @Override
  public <T, X extends Throwable> T processUsing(final ICFlowNodeProcessor<T, X> processor) throws X {
    return processor.process(this);
  }

}
