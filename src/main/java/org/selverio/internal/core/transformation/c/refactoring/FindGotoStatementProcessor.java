package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * Searches a statement tree for a goto and returns the first one found in source order, or null
 * when there is none. Only nested statements are visited, never expressions.
 */
public class FindGotoStatementProcessor implements ICStatementProcessor<ICBlockItem, Throwable> {

  @Override
  public ICBlockItem process(CBreakStatement stmt) throws Throwable {
    // Nothing to do - only search for goto statements
    return null;
  }

  /**
   * A goto that is the direct child of the case label is reported. Deeper statements under a
   * case are searched as well.
   */
  @Override
  public ICBlockItem process(CCaseStatement stmt) throws Throwable {
    ICStatement caseStmt = stmt.getStatement();

    // The case statement has a child
    if (caseStmt instanceof CGotoStatement) {
      return caseStmt;
    } else if (caseStmt != null) {
      return caseStmt.processUsing(this);
    }

    // Unable to find a goto statement in this block item
    return null;
  }

  @Override
  public ICBlockItem process(CCompoundStatement stmt) throws Throwable {
    // Get the block item list of the compound statement so we can search for
    // goto statements.
    IASTListNode<ICBlockItem> items = stmt.getBlockItemList();

    // It is possible to have an empty block item list
    if (items != null) {
      // Go through all of the block items, until we find a goto statement.
      for (ICBlockItem item : items) {
        if (item instanceof CGotoStatement) {
          return item;
        } else if (item instanceof ICStatement) {
          // Look through the nested statement, until we find a goto statement.
          if (((ICStatement) item).processUsing(this) != null) {
            // The nested search runs a second time to return its result. This is harmless because
            // the search only reads the tree and gives the same answer both times.
            return ((ICStatement) item).processUsing(this);
          }
        }
      }
    }

    // Unable to find a goto statement in this block item.
    return null;
  }

  @Override
  public ICBlockItem process(CContinueStatement stmt) throws Throwable {
    // Nothing to do - Only looking for goto statements
    return null;
  }

  /**
   * As with case, a goto under the default label is detected at any depth.
   */
  @Override
  public ICBlockItem process(CDefaultStatement stmt) throws Throwable {
    ICStatement defaultStmt = stmt.getStatement();

    // Default statement has a left over child
    if (defaultStmt instanceof CGotoStatement) {
      return defaultStmt;
    } else if (defaultStmt != null) {
      return defaultStmt.processUsing(this);
    }

    // In this block item we were unable to find a goto statement
    return null;
  }

  @Override
  public ICBlockItem process(CDoStatement stmt) throws Throwable {
    ICStatement doStmt = stmt.getStatement();

    // It is possible that there are no statements in a do statement
    if (doStmt != null) {
      if (doStmt instanceof CGotoStatement) {
        return doStmt;
      } else {
        return doStmt.processUsing(this);
      }
    }

    // No block item was found in the do statement block
    return null;
  }

  @Override
  public ICBlockItem process(CExpressionStatement exprStmt) throws Throwable {
    // Nothing to do - Only looking for goto statements
    return null;
  }

  @Override
  public ICBlockItem process(CForStatement stmt) throws Throwable {
    ICStatement forStmt = stmt.getStatement();

    // It is possible that there are no statements in a for statement
    if (forStmt != null) {
      if (forStmt instanceof CGotoStatement) {
        return forStmt;
      } else {
        return forStmt.processUsing(this);
      }
    }

    // No block item was found
    return null;
  }

  @Override
  public ICBlockItem process(CGotoStatement gotoStmt) throws Throwable {
    // The goto statement has been found
    return gotoStmt;
  }

  @Override
  public ICBlockItem process(CIfStatement stmt) throws Throwable {
    ICStatement ifStmt = stmt.getStatement();
    ICStatement elseStmt = stmt.getStatement2();

    // Check if the if branch is a goto statement
    if (ifStmt instanceof CGotoStatement) {
      return ifStmt;
    }

    // Check if the else branch is a goto statement and the if branch holds none
    if (elseStmt instanceof CGotoStatement && (ifStmt == null || ifStmt.processUsing(this) == null)) {
      return elseStmt;
    }

    // Need to searched through the branch.
    if (ifStmt != null) {
      ICBlockItem found = ifStmt.processUsing(this);
      if (found != null) {
        return found;
      }
    }
    if (elseStmt != null) {
      return elseStmt.processUsing(this);
    }

    // In the if and else branch we were not able to find a goto statement
    return null;
  }

  @Override
  public ICBlockItem process(CLabeledStatement stmt) throws Throwable {
    ICStatement labelStmt = stmt.getStatement();

    // The labeled statement must have a left over child, otherwise it will just
    // be a label.
    if (labelStmt != null) {
      if (labelStmt instanceof CGotoStatement) {
        return labelStmt;
      } else {
        return labelStmt.processUsing(this);
      }
    }

    // In the body of the label statement, we could not find a goto statement
    return null;
  }

  @Override
  public ICBlockItem process(CReturnStatement stmt) throws Throwable {
    // Nothing to do - Only looking for goto statements
    return null;
  }

  @Override
  public ICBlockItem process(CSwitchStatement stmt) throws Throwable {
    ICStatement switchStmt = stmt.getStatement();

    // It is possible to have no statement in a switch statement.
    if (switchStmt != null) {
      // Need to see if the child is a goto statement
      if (switchStmt instanceof CGotoStatement) {
        return switchStmt;
      } else {
        return switchStmt.processUsing(this);
      }
    }

    // No block item was found in then switch block
    return null;
  }

  @Override
  public ICBlockItem process(CWhileStatement stmt) throws Throwable {
    ICStatement whileStmt = stmt.getStatement();

    // It is possible that there are no statements in a while statement
    if (whileStmt != null) {
      if (whileStmt instanceof CGotoStatement) {
        return whileStmt;
      } else {
        return whileStmt.processUsing(this);
      }
    }

    // No block item was found in the while block
    return null;
  }

}
