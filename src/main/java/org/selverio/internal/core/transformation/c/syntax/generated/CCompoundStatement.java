/*
 * Holds a statement node with four ordered children: an opening-brace node, a declaration in slot
 * 1, the list of block items, and a final token. Unlike the expression nodes, it keeps no
 * prepended or appended token lists, so its slots start at the brace. Children are read and
 * replaced by index through getASTField and setASTField, which reparents the child and reports the
 * change to observers. accept and processUsing route the node to visitors and to statement or flow
 * processors.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CCompoundStatement extends ASTNode implements ICStatement {
  COpenBrace openBrace;

  /**
   * Typed as a general declaration, so any ICDeclaration can be stored here. Null is allowed and
   * reads back from slot 1 as null.
   */
  ICDeclaration locallyDeclaredLabels;

  IASTListNode<ICBlockItem> blockItemList;

  /**
   * Has no typed accessor in this class; it is read and written only through slot 3.
   */
  Token hiddenLiteralStringRbrace;

  public COpenBrace getOpenBrace() {
    return this.openBrace;
  }

  public void setOpenBrace(final COpenBrace newValue) {
    this.openBrace = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  public ICDeclaration getLocallyDeclaredLabels() {
    return this.locallyDeclaredLabels;
  }

  public void setLocallyDeclaredLabels(final ICDeclaration newValue) {
    this.locallyDeclaredLabels = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  public IASTListNode<ICBlockItem> getBlockItemList() {
    return this.blockItemList;
  }

  /**
   * Like the other typed setters, it reparents but notifies no observers.
   */
  public void setBlockItemList(final IASTListNode<ICBlockItem> newValue) {
    this.blockItemList = newValue;
    if (newValue != null) {
      newValue.setParent(this);
    }
  }

  /**
   * Visits as CCompoundStatement, then ICStatement, then ASTNode. Children are not visited here.
   */
  @Override
  public void accept(final IASTVisitor visitor) {
    visitor.visitCCompoundStatement(this);
    visitor.visitICStatement(this);
    visitor.visitASTNode(this);
  }

  /**
   * Four slots, 0 through 3, matching both switch statements.
   */
  @Override
  protected int getNumASTFields() {
    return 4;
  }

  @Override
  protected IASTNode getASTField(final int index) {
    switch (index) {
      case 0:
        return this.openBrace;
      case 1:
        return this.locallyDeclaredLabels;
      case 2:
        return this.blockItemList;
      case 3:
        return this.hiddenLiteralStringRbrace;
      default:
        throw new IllegalArgumentException("Invalid index");
    }
  }

  /**
   * Reads the old child before suspending observers, so a bad index fails at once. A value of the
   * wrong type throws ClassCastException; observers are still resumed in finally, but no event is
   * sent. Otherwise onAdd, onDelete or onReplace follows from which of old and new are null, and
   * null to null sends none.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void setASTField(final int index, final IASTNode value) {
    final IASTNode oldValue = getASTField(index);
    ASTNodeUtil.suspendObservers(this);
    try {
      switch (index) {
        case 0:
          this.openBrace = (COpenBrace) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 1:
          this.locallyDeclaredLabels = (ICDeclaration) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 2:
          this.blockItemList = (IASTListNode<ICBlockItem>) value;
          if (value != null) {
            value.setParent(this);
          }
          break;
        case 3:
          this.hiddenLiteralStringRbrace = (Token) value;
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
