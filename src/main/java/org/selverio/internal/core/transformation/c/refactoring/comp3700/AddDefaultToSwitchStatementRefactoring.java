/*
 * Adds a "default: break;" to switch statements under the selection that lack a default of their
 * own. doCheckInitialConditions stores every switch under the selected node in
 * selectedSwitchStatements, and doTransform reads that field later, so the check must run first.
 * For each switch without its own default, addDefaultToSwitchStatement makes sure the body is a
 * braced block. It then closes the last case with a break when none follows it, and appends a
 * parsed default whose indentation is copied from the last case or derived from the switch.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * Adds a "default:" label followed by "break;" at the end of each switch statement found under the
 * selection that has no default of its own.
 */
public class AddDefaultToSwitchStatementRefactoring extends CRefactoring 
{
  /**
   * Filled by doCheckInitialConditions and walked again by doTransform; it also holds switches
   * that already have a default, which doTransform skips.
   */
  private Iterable<CSwitchStatement> selectedSwitchStatements;

  @Override
  public String getName() 
  {
    return "Add default to switch statement";
  }

  @Override
  public String getShortName() 
  {
    return "Default to switch";
  }

  @Override
  public Quality getQuality() 
  {
    return Quality.IN_TESTING;
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    IASTNode selectedNode = findSelected(IASTNode.class, astOfFileInEditor);
    if (selectedNode == null) fail("Please select valid C code.");

    selectedSwitchStatements = selectedNode.findAll(CSwitchStatement.class);
    boolean missingDefault = false;
    // Stops at the first switch without a default, since one is enough for the refactoring to go
    // ahead.
    for (CSwitchStatement switchStatement : selectedSwitchStatements) {
      CDefaultStatement defaultStmt = getLastChild(switchStatement, CDefaultStatement.class);
      if (defaultStmt == null)
      {
        missingDefault = true;
        break;
      }
    }

    // When the selection holds no switch at all, missingDefault stays false, so this same message
    // is reported.
    if (!missingDefault) fail("The selected switch statements already contain a default statement");
  }


  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    // No user input required.
  }

  /**
   * Of the nodes of targetClass that findAll yields under parent, keeps the last one whose nearest
   * enclosing switch is parent itself, so labels of nested switches are ignored; returns null when
   * none match. The ancestor test compares against a CSwitchStatement, so parent is expected to be
   * a switch.
   */
  private <T extends IASTNode> T getLastChild(IASTNode parent, Class<T> targetClass)
  {
    T child = null;
    Iterable<T> children = parent.findAll(targetClass);
    if (children == null)
    {
      return null;
    }

    for (T c : children)
    {
      // Each later match overwrites the earlier one, leaving the last.
      if (c.findNearestAncestor(CSwitchStatement.class) == parent)
        child = c;
    }
    return child;
  }

  /**
   * Reports whether a break closes the case: true when the case's own statement is a break, or
   * when a break item follows the case in the switch body's block list before the next case label.
   * E.g. items "case 1: f();", "break;", "case 2: g();" give true for case 1 and false for case 2.
   */
  private boolean caseHasDefault(CCaseStatement caseStatement)
  {
    if (caseStatement.getStatement() instanceof CBreakStatement)
    {
      return true;
    }

    CSwitchStatement parentSwitch = caseStatement.findNearestAncestor(CSwitchStatement.class);
    // The cast holds because addDefaultToSwitchStatement has already turned the switch body into a
    // compound statement before calling this.
    CCompoundStatement switchBody = (CCompoundStatement) parentSwitch.getStatement();
    IASTListNode<ICBlockItem> items = switchBody.getBlockItemList();

    boolean inCase = false;
    boolean hasBreak = false;
    for (int i = 0; i < items.size(); i++)
    {
      if (items.get(i) == caseStatement)
      {
        inCase = true;
      }
      else if (inCase)
      {
        // Once the next case label is reached, later breaks belong to other cases and are no
        // longer counted.
        if (items.get(i) instanceof CCaseStatement)
        {
          inCase = false;
        }
        if (items.get(i) instanceof CBreakStatement)
        {
          hasBreak = true;
        }
      }
    }

    return hasBreak;
  }

  private void addDefaultToSwitchStatement(CSwitchStatement switchStatement)
      throws PreconditionFailure
  {
    ICStatement initialBody = switchStatement.getStatement();
    String whiteBeforeSwitch = switchStatement.findFirstToken().getWhiteBefore();
    // Runs of newlines collapse to one, e.g. "\n\n  " becomes "\n  ", so text built from it adds a
    // single line break before the switch's indentation.
    whiteBeforeSwitch = whiteBeforeSwitch.replaceAll("\\n+", "\n");

    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);

    //Check for compound statement and create it if needed
    if (!(initialBody instanceof CCompoundStatement))
    {
      //Parse with curly braces to create compound statement
      String bodyString = "";
      // A switch whose body is a single unbraced statement is reparsed inside braces, with the
      // statement on its own line and the closing brace indented like the switch.
      if (initialBody != null)
      {
        bodyString = "\n" + initialBody.toString();
      }
      
      bodyString = bodyString.replaceAll("\\n+", "\n");

      CCompoundStatement newBody;
      try
      {
        newBody = (CCompoundStatement) new CParser(typedefs).parseStatement(
            new Lexer("{" + bodyString + whiteBeforeSwitch + "}"));
      }
      catch (Exception e)
      {
        throw new PreconditionFailure("The statement do not form a valid compound statement.");
      }

      //Set the switch body to the new compound statement
      switchStatement.setStatement(newBody);
    }

    //switchBody is the compound statement no matter what.
    CCompoundStatement switchBody = (CCompoundStatement) switchStatement.getStatement();
    // Fallback indentation for a switch with no case: one tab deeper than the switch for the
    // label, two tabs for the break.
    String whiteBeforeCase = whiteBeforeSwitch + "\t";
    String whiteBeforeBreak = whiteBeforeCase + "\t"; 

    //Get last case to figure out white space
    CCaseStatement lastCase = getLastChild(switchStatement, CCaseStatement.class);
    // When a case exists, its whitespace is copied instead, so the new lines match the existing
    // layout.
    if (lastCase != null)
    {
      whiteBeforeCase = lastCase.findFirstToken().getWhiteBefore();
      whiteBeforeBreak = lastCase.getStatement().findFirstToken().getWhiteBefore();
      // Without a break, the last case would fall through into the new default, so a break is
      // appended first.
      if (!caseHasDefault(lastCase))
      {
        CBreakStatement precedingBreak;
        try
        {
          precedingBreak = (CBreakStatement) new CParser(typedefs).parseStatement(
              new Lexer(whiteBeforeBreak + "break;"));
        }
        catch (Exception e)
        {
          throw new PreconditionFailure("Unable to add break statement");
        }
        switchBody.getBlockItemList().add(precedingBreak);
      }
    }

    //Parse a new default statement and add
    ICStatement newDefault;
    try
    {
      newDefault = (new CParser(typedefs).parseStatement(
            new Lexer(whiteBeforeCase + "default:" + whiteBeforeBreak + "break;")));
    }
    catch (Exception e1)
    {
      throw new PreconditionFailure("Unable to add default statement");
    }

    // An empty body "{}" has no block item list yet.
    if (switchBody.getBlockItemList() == null)
    {
      switchBody.setBlockItemList(new ASTListNode<>());
    }

    switchBody.getBlockItemList().add(newDefault);
  }

  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    for (CSwitchStatement switchStatement : selectedSwitchStatements)
    {
      // A switch that already has a default of its own is left as it is.
      if (getLastChild(switchStatement, CDefaultStatement.class) == null)
        addDefaultToSwitchStatement(switchStatement);
    }
  }
}
