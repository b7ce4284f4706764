/*
 * Rewrites the selected for loop as a while loop. The test becomes the while condition, or 1 when
 * it is empty. The step is appended as the last statement of the body, and the init part is placed
 * before the loop. With a declaration init, the init and the loop are wrapped in new braces so the
 * variable's scope stays limited to the loop. The check fails when the loop has a step and its
 * body holds a continue bound to this loop, because that continue would skip the appended step.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICIterationStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

public class ConvertForToWhileRefactoring extends CRefactoring
{

  /**
   * Set by doCheckInitialConditions and read by doTransform, so the check must run first.
   */
  private CForStatement selectedForStmt;
  /**
   * The parsed while that replaces the for loop; it is itself replaced when braces are added
   * around it.
   */
  private CWhileStatement outputWhileStmt;
  private ICBlockItem blockItem;

  @Override
  public String getName()
  {
    return "Convert For to While";
  }

  @Override
  public String getShortName()
  {
    return "forToWhile";
  }

  @Override
  public Quality getQuality()
  {
    return Quality.IN_TESTING;
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure
  {
    selectedForStmt = findSelected(CForStatement.class, astOfFileInEditor);

    // The selection is not a for statement
    if (selectedForStmt == null)
      fail("The selection is not a for statement");
  }

  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure
  {
  }

  /**
   * This is where the AST gets modified (i.e. transformed) 
   */
  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure
  {
    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
    
    // The for node exposes its parts through different getters for the declaration form "for (int
    // i = 0; ...)" and the expression form "for (i = 0; ...)".
    boolean needsNewScope = selectedForStmt.getDeclaration() != null? true: false;

    IASTNode nodeInitPart = needsNewScope ? 
                    selectedForStmt.getDeclaration() : selectedForStmt.getInitExpression();
    ICExpression nodeTestPart = needsNewScope ? 
                    selectedForStmt.getExpression() : selectedForStmt.getTestExpression();
    ICExpression nodeLoopPart = needsNewScope ? 
                    selectedForStmt.getExpression2() : selectedForStmt.getLoopExpression();
    selectedForStmt.getStatement();
    
    // With no step the string stays empty and only ";" is parsed below.
    String nodeLoopString = "";
    if (nodeLoopPart != null)
    {
      nodeLoopString = nodeLoopPart.toString();
                    
    }

    // The step is appended to the body, so a continue that binds to this loop would skip it.
    if (nodeLoopPart != null)
      for (CContinueStatement continueStmt : selectedForStmt.getStatement().findAll(CContinueStatement.class))
        if (continueStmt.findNearestAncestor(ICIterationStatement.class) == selectedForStmt)
          fail("The loop body contains a continue statement, which would skip the step in a while loop");
    
    CExpressionStatement newLoopStmt;
    
    //Turn the loop expression into a statement
    try
    {
      // The leading newlines are overwritten once the statement is placed in the body.
      newLoopStmt = (CExpressionStatement) new CParser(typedefs).parseStatement(
                      new Lexer(
                        "\n\n" + 
                        nodeLoopString + 
                        ";"));
    }
    catch (Exception e)
    {
      throw new PreconditionFailure("Couldn't convert loop expression to a statement");      
    }

    String whileString;
    // An empty test makes a for loop run until broken out of, and while(1) keeps that; e.g. test
    // "i < n " gives "while(i < n) {}". The empty braces are a placeholder whose item list is
    // later swapped for the for body.
    if (nodeTestPart != null) 
      whileString = "while(" + nodeTestPart.toString().trim() + ") {}";
    else
      whileString = "while(1) {}";
    
    //Get the white space before the for loop
    String whiteSpace = selectedForStmt.findFirstToken().getWhiteBefore();
    CCompoundStatement forCompoundStmt;
    
    if(selectedForStmt.getStatement() instanceof CCompoundStatement)
    {
        forCompoundStmt = (CCompoundStatement) selectedForStmt.getStatement();
    }
    else
    {
      // An unbraced body is reparsed inside braces so the step can be appended after it.
      try
      {
        forCompoundStmt = (CCompoundStatement) new CParser(typedefs).parseStatement(
            new Lexer("{" + selectedForStmt.getStatement() + "}"));
      }
      catch (Exception e)
      {
          throw new PreconditionFailure("Couldn't convert for body statement to compound statement");
      }
    }
    // The whitespace before the loop's last token, with line breaks removed, serves as the loop's
    // indentation; for a braced body that token is the closing brace.
    String tabsBefore = selectedForStmt.findLastToken().getWhiteBefore();
    tabsBefore = tabsBefore.replace("\n", "").replace("\r", "");

    if (nodeInitPart != null)
    {
      // The init part moves to a line of its own, so it takes that indentation.
      nodeInitPart.findFirstToken().setWhiteBefore(tabsBefore);                 
    }
    
    //Add the iteration statement to the compound statement
    IASTListNode<ICBlockItem> forBlockItems;
    try
    {
      forBlockItems = forCompoundStmt.getBlockItemList();
    }  
    catch (Exception e)
    {
      throw new PreconditionFailure("ERROR: Problem getting for block item list");      
    }
    
    // An empty body "{}" has no item list yet.
    if (forBlockItems == null) {
        forBlockItems = new ASTListNode<>();
    }
    forBlockItems.add(newLoopStmt);

    //Give new statement proper white space
    newLoopStmt.findFirstToken().setWhiteBefore(forBlockItems.findFirst(IASTNode.class).findFirstToken().getWhiteBefore());
    newLoopStmt.findLastToken().setWhiteAfter("\n");
    forCompoundStmt.findLastToken().setWhiteBefore(tabsBefore);

    //Parse WHILE loop to create node for it 
    try
    {
      // whiteSpace carries the for loop's leading whitespace over to the new while.
      outputWhileStmt = (CWhileStatement) new CParser(typedefs).parseStatement(                            
                          new Lexer(whiteSpace + whileString));
    }
    catch (Exception e)
    {
      throw new PreconditionFailure("Couldn't make while loop from string: " + whileString);
    }

    //Place WHILE loop where FOR loop was
    selectedForStmt.replaceWith(outputWhileStmt);
    
    //Move the for body into the while body
    CCompoundStatement whileCompoundStmt = (CCompoundStatement) outputWhileStmt.getStatement();
    whileCompoundStmt.getBlockItemList();
    // The for body's items, now ending in the step, replace the placeholder braces' contents.
    whileCompoundStmt.setBlockItemList(forBlockItems);
    whileCompoundStmt.findLastToken().setWhiteBefore(tabsBefore);
    
    // Without an init part the conversion is done, e.g. "for (; i < n; i++) f();" becomes "while(i
    // < n) { f(); i++; }".
    if (nodeInitPart == null) return;
    
    //Add a compound statement around while
    if (needsNewScope)
    {
      // A C declaration ends in its own semicolon, so none is added; e.g. "for (int i = 0; i < n;
      // i++) { f(i); }" becomes "{ int i = 0; while(i < n) { f(i); i++; } }", keeping i local to
      // the loop as before.
      CCompoundStatement whileStmtWithBraces;
      
      try
      {
        whileStmtWithBraces = (CCompoundStatement) new CParser(typedefs).parseStatement(
                              new Lexer(
                              "\n\n" +
                              tabsBefore +
                              "{\n" + 
                              nodeInitPart +
                              outputWhileStmt.toString() +
                              "\n" + tabsBefore + "}"));
      }
      catch (Exception e)
      {
        throw new PreconditionFailure("Couldn't add braces around loop");      
      }
      outputWhileStmt.replaceWith(whileStmtWithBraces);
    }
    else
    {
      // An expression init becomes a statement of its own just before the while.
      IASTNode stmt = outputWhileStmt.getParent();
      
      // Inside a block the while sits in a list, so the init is inserted ahead of it there; e.g.
      // "i = 0;" followed by "while(i < n) {...}".
      if (stmt instanceof IASTListNode<?>)
      {
          IASTListNode<IASTNode> parentNodeList = 
                                 (IASTListNode<IASTNode>) stmt;
          
          int n = 0;
          for (IASTNode thisNode: parentNodeList)
          {
              n++;
              if (thisNode == outputWhileStmt)
              {
                CExpressionStatement newInitStmt;
                
                //Add location of Initializer statement around while 
                try
                {
                  newInitStmt = (CExpressionStatement) new CParser(typedefs).parseStatement(
                                  new Lexer(
                                   "\n\n" + 
                                   nodeInitPart +
                                   ";")); 
                }
                catch (Exception e)
                {
                  throw new PreconditionFailure("Couldn't convert initialization to a statement");      
                }
                parentNodeList.insertBefore(thisNode, newInitStmt);
                // Set after insertion to put a blank line and the loop's indentation before the
                // init.
                newInitStmt.findFirstToken().setWhiteBefore("\n\n" + tabsBefore);
                break;
              }
          }
      }
      else
      {
        // Otherwise the while stands alone, e.g. as the body of an if, so the init and the while
        // are wrapped in new braces to stay together under it.
        CCompoundStatement newStmt;
        //Add location of Initializer statement around while 
        try
        {
          newStmt = (CCompoundStatement) new CParser(typedefs).parseStatement(
              new Lexer(
               "{" +
               nodeInitPart +
               ";\n\n" + outputWhileStmt.toString() + "}"));
        }
        catch (Exception e)
        {
          throw new PreconditionFailure("Couldn't convert while statement to a compound statement.");      
        }
        outputWhileStmt.replaceWith(newStmt);
      }
    }
  }
}
