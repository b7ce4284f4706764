/*
 * Appends an empty "else { }" to each if/else-if chain reachable from the selected if whose last
 * link has no else. The precondition walk and the transform walk have the same shape. Each follows
 * a chain through its else-if links, counts them, and recurses into every if found in each
 * then-branch. The precondition walk only clears the two flags, which start true and decide
 * whether doCheckInitialConditions fails; doTransform repeats the walk and edits the tree instead.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * Appends an empty "else { }" to if/else-if chains under the selection whose last link has no
 * else. A plain if without any else-if is left alone.
 */
public class AddElseStatementRefactoring extends CRefactoring
{
  CIfStatement selectedIfStatement;
  /**
   * Cleared as soon as any walked chain has at least one else-if link.
   */
  boolean AllStatementsDontHaveElseIfStatements = true;
  /**
   * Cleared only when a chain with at least one else-if ends without an else; while it stays true
   * the check fails.
   */
  boolean AllStatementsHaveElseStatements = true;

  @Override
  public String getName()
  {
    return "Add Else Statement";
  }

  @Override
  public String getShortName()
  {
    return "addElse";
  }

  @Override
  public Quality getQuality()
  {
    return Quality.IN_TESTING;
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    selectedIfStatement = findSelected(CIfStatement.class, astOfFileInEditor);
    if (selectedIfStatement == null)
      fail("Selection is not an if statement");

    // Must run before the flags are read, since it is the only code that clears them.
    addElseStatementPreconditions(selectedIfStatement);

    if (AllStatementsDontHaveElseIfStatements)
    {
      fail("Selected if statement does not have an if in the else part");
    }
    
    if (AllStatementsHaveElseStatements)
    {
      fail("Selected if statement already has a nested else statement");
    }
  }
  
  protected void addElseStatementPreconditions(CIfStatement statement)
  {
    ICStatement currentStatement = statement;
    int i = 0;

    // i counts else-if links; e.g. "if (a) x; else if (b) y;" loops once, leaving currentStatement
    // at "if (b) y;" with i = 1.
    while (((CIfStatement) currentStatement).getStatement2() instanceof CIfStatement)
    {
      AllStatementsDontHaveElseIfStatements = false;
      i++;
      // Ifs nested inside each then-branch, braced or not, are checked too.
      checkForIfStatementsPreconditions(((CIfStatement) currentStatement).getStatement());
      currentStatement = ((CIfStatement) currentStatement).getStatement2();
    }

    checkForIfStatementsPreconditions(((CIfStatement) currentStatement).getStatement());

    // An else, braced or not, counts as present. i != 0 restricts this to chains with at least one
    // else-if.
    if (((CIfStatement) currentStatement).getStatement2() == null && i != 0)
    {
      AllStatementsHaveElseStatements = false;
      AllStatementsDontHaveElseIfStatements = false;
    }
  }
  
  protected void checkForIfStatementsPreconditions(ICStatement statement)
  {
    // findAll yields every if nested in the branch, and each one is walked as the start of a
    // chain.
    Iterable<CIfStatement> stats = statement.findAll(CIfStatement.class);

    for (CIfStatement stat : stats)
    {
      addElseStatementPreconditions(stat);
    }
  }
  
  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
  }

  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    // The selection is looked up again here rather than taken from the field set by the check.
    selectedIfStatement = findSelected(CIfStatement.class, astOfFileInEditor);
    addElseStatement(selectedIfStatement);
  }

  protected void addElseStatement(CIfStatement statement)
  {
    ICStatement currentStatement = statement;
    int i = 0;

    while (((CIfStatement) currentStatement).getStatement2() instanceof CIfStatement)
    {
      i++;
      checkForIfStatements(((CIfStatement) currentStatement).getStatement());
      currentStatement = ((CIfStatement) currentStatement).getStatement2();
    }

    checkForIfStatements(((CIfStatement) currentStatement).getStatement());

    // Continuing the example, "if (b) y;" becomes "if (b) y; else { }"; a lone "if (a) x;" has i =
    // 0 and is left as it is.
    if (((CIfStatement) currentStatement).getStatement2() == null && i != 0)
    {
      Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
      try
      {
        // The replacement is built by reparsing the last link's text with the else appended; a
        // parse failure leaves that link unchanged.
        CIfStatement compoundStatement = (CIfStatement) new CParser(typedefs)
            .parseStatement(new Lexer(currentStatement.toString() + " else { } "));
        currentStatement.replaceWith(compoundStatement);
      }
      catch (Exception e)
      {
        
      }
    }
  }
  
  protected void checkForIfStatements(ICStatement statement)
  {
    Iterable<CIfStatement> stats = statement.findAll(CIfStatement.class);

    for (CIfStatement stat : stats)
    {
      addElseStatement(stat);
    }
  }
}
