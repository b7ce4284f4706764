/*
 * Fills empty blocks with a null statement. doCheckInitialConditions stores the first compound
 * statement found under the selected node. doTransform replaces every compound statement beneath
 * it whose block item list is null, as for "{}", with a freshly parsed block holding a single ";".
 * After that, the whole tree is reindented from its root, which is reached by climbing from the
 * last inserted block.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.reindenter.Reindenter;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

public class AddNullStatementRefactoring extends CRefactoring 
{
  /**
   * The last block built by addNullStatement; if it is still null after the loop, nothing was
   * replaced and no reindent happens.
   */
  private CCompoundStatement newCompoundStmt = null;
  /**
   * Set by the check and read by doTransform, so the check must run first.
   */
  private CCompoundStatement compStmt = null;
    
  @Override
  public String getName() 
  {
    return "Add Null Statement Refactoring";
  }
    
  @Override
  public String getShortName() 
  {
    return "Null Statement";
  }
    
  @Override
  public Quality getQuality() 
  {
    return Quality.IN_TESTING;
  }
    
  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    IASTNode node = findSelected(IASTNode.class, astOfFileInEditor);
    if (node == null)
    {
      fail("Can't select multiple items of a block item list.");
    }
    else
    {
      compStmt = node.findFirst(CCompoundStatement.class);
      if (compStmt == null)
      {
        fail("Selected statement does not have a block");
      }
    }
  }
    
  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
  {
    // No user inputs required.
  }
    
  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm)
  {
    for (CCompoundStatement cStmt : compStmt.findAll(CCompoundStatement.class)) 
    {
      IASTListNode<ICBlockItem> list = cStmt.getBlockItemList();
      // A null list marks a pair of braces with nothing inside; a block with any item is left
      // alone.
      if (list == null) 
      {
        addNullStatement(cStmt);
      }
    }
    // The tree is reindented once, after every block is filled, since the Reindenter numbers a
    // tree's lines only once.
    if (newCompoundStmt == null)
      return;
    IASTNode parent = newCompoundStmt;
    // Climbs to the root so reindenting covers the whole tree, not just the new blocks.
    while (parent.getParent() != null) 
    {
      parent = parent.getParent();
    }
    Reindenter.reindent(parent, astOfFileInEditor);
  }
    
  private void addNullStatement(CCompoundStatement cStmt) 
  {
    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
    try 
    {
      // The fixed spacing in this text is only provisional, since the Reindenter rewrites
      // indentation afterwards.
      newCompoundStmt = (CCompoundStatement) new CParser(typedefs).parseStatement(
              new Lexer(" {\n          ;\n      }"));
    } 
    catch (Exception e) 
    {
      // A parse failure is only printed here.
      e.printStackTrace();
    }
    
    cStmt.replaceWith(newCompoundStmt);
  }
}
