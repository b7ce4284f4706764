/*
 * Computes, for each kind of C syntax node, the set of flow nodes tied to the break statements it
 * contains, ordered by FlowNodeComparator. A break yields a lone CTrueExitNode marker. Statements
 * that hold other statements ask ControlFlow.searchForBreakExits for their parts, and when the
 * marker comes back they usually swap it for concrete nodes, such as the exits of a controlling
 * expression, a for's init, the predecessors of the gotos that name a label, or a function's last
 * parameter or entry node. Plain expressions and simple statements give an empty set;
 * CDefinedExpression throws.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * The type arguments fix every result as a set of flow nodes and the thrown type as Error;
 * overloads that only build an empty TreeSet add no break exits.
 */
public class BreakExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {

  /**
   * Every result set is a TreeSet built on this one shared comparator, so two nodes it ranks as
   * equal count as one member and only one of them is kept.
   */
  protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

  @Override
  public Set<ICFlowNode> process(CArrayAccessExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CAssignmentExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CBinaryExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CCastExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CCommaExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CCompoundLiteralExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  /**
   * Delegates to the block handler, so a break inside a statement expression is found just as in a
   * plain compound statement.
   */
  @Override
  public Set<ICFlowNode> process(CCompoundStatementExpression node) throws Error {
    return process(node.getCompoundStatement());
  }

  @Override
  public Set<ICFlowNode> process(CConstantExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CElementAccessExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CFunctionCallExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CIdentifierExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CPostfixUnaryExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CPrefixUnaryExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CSizeofExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CStringLiteralExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CTernaryExpression node) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  /**
   * Returns the marker whatever encloses the break; the loop, switch, if, label or function
   * handler further up decides what replaces it.
   */
  @Override
  public Set<ICFlowNode> process(CBreakStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    nodes.add(new CTrueExitNode());

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CCaseStatement stmt) throws Error {
    return processCaseAndDefaultStatement(stmt);
  }

  /**
   * Resolves a block in one of two ways, depending on whether it sits inside a switch, if, while,
   * do or for, and on whether ControlFlow.isBreakExposed reports a break reaching it.
   */
  @Override
  public Set<ICFlowNode> process(CCompoundStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();

    // A null item list or a block with no exposed break gives an empty set.
    if ((blockItemList != null) && ControlFlow.isBreakExposed(stmt)) {
      // No enclosing control statement, so only the block's final real item is examined and any
      // marker is resolved here rather than passed up.
      if ((stmt.findNearestAncestor(CSwitchStatement.class) == null)
          && (stmt.findNearestAncestor(CIfStatement.class) == null)
          && (stmt.findNearestAncestor(CWhileStatement.class) == null)
          && (stmt.findNearestAncestor(CDoStatement.class) == null)
          && (stmt.findNearestAncestor(CForStatement.class) == null)) {
        // Skip trailing function exit nodes
        int size = blockItemList.size();
        // The bound size > 1 keeps at least one item; for items [s0, s1, exit], size goes from 3
        // to 2 and s1 is the item examined.
        while ((size > 1) && (blockItemList.get(size - 1) instanceof CFunctionExitNode)) {
          size--;
        }

        Set<ICFlowNode> breakExits = ControlFlow.searchForBreakExits((ICFlowNode) blockItemList.get(size - 1));

        // A marker from the last item is swapped for that item's predecessors, so the result names
        // the nodes that lead into the break; with no predecessors, nothing is added.
        if (ControlFlowUtil.containsExitNode(breakExits)) {
          Set<ICFlowNode> predecessors = ControlFlow.predecessors((ICFlowNode) blockItemList.get(size - 1));

          if ((predecessors != null) && !predecessors.isEmpty()) {
            nodes.addAll(predecessors);
          }
        } else {
          nodes.addAll(breakExits);
        }

      } else {
        // Inside a control statement, every item's break exits are gathered in block order.
        for (int i = 0; i < blockItemList.size(); i++) {
          ICFlowNode blockItem = (ICFlowNode) blockItemList.get(i);

          Set<ICFlowNode> breakExits = ControlFlow.searchForBreakExits(blockItem);

          if (ControlFlowUtil.containsExitNode(breakExits)) {
            // Only item 0 keeps its marker, which the enclosing statement then resolves; a marker
            // from a later item is dropped and stands instead for the previous item's non-jump
            // exit.
            if (i != 0) {
              ControlFlowUtil.removeExitNodes(breakExits);
            }

            nodes.addAll(breakExits);

            // For a break as item 2, the nodes from ControlFlow.findNonJumpExit of item 1 are
            // added, that is, where control falls out of the statement just before it.
            if (i > 0) {
              ICFlowNode prevNode = (ICFlowNode) blockItemList.get(i - 1);
              nodes.addAll(ControlFlow.findNonJumpExit(prevNode));
            }
          } else {
            nodes.addAll(breakExits);
          }
        }

        // Collects the break exits that nested loops and switches have already resolved for
        // themselves, since in C a break binds to the innermost loop or switch.
        Set<ICFlowNode> excludedExits = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

        // collectAll searches the whole subtree, so loops nested at any depth are counted, not
        // just direct children.
        Set<CForStatement> forStatements = stmt.collectAll(CForStatement.class);

        for (CForStatement forStatement : forStatements) {
          excludedExits.addAll(ControlFlow.searchForBreakExits(forStatement));
        }

        Set<CWhileStatement> whileStatements = stmt.collectAll(CWhileStatement.class);

        for (CWhileStatement whileStatement : whileStatements) {
          ControlFlowUtil.mergeNodeSets(excludedExits, ControlFlow.searchForBreakExits(whileStatement));
        }

        Set<CDoStatement> doStatements = stmt.collectAll(CDoStatement.class);

        for (CDoStatement doStatement : doStatements) {
          ControlFlowUtil.mergeNodeSets(excludedExits, ControlFlow.searchForBreakExits(doStatement));
        }

        Set<CSwitchStatement> switchStatements = stmt.collectAll(CSwitchStatement.class);

        for (CSwitchStatement switchStatement : switchStatements) {
          ControlFlowUtil.mergeNodeSets(excludedExits, ControlFlow.searchForBreakExits(switchStatement));
        }

        // Markers are dropped from the exclusion set before removeAll, so a marker this block
        // still has to pass up is never removed.
        if (ControlFlowUtil.containsExitNode(excludedExits)) {
          ControlFlowUtil.removeExitNodes(excludedExits);
        }

        nodes.removeAll(excludedExits);
      }
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CContinueStatement stmt) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CDefaultStatement stmt) throws Error {
    return processCaseAndDefaultStatement(stmt);
  }

  @Override
  public Set<ICFlowNode> process(CDefinedExpression expr) {
    // Any CDefinedExpression reaching this processor throws IllegalStateException instead of
    // giving a set.
    throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
  }

  @Override
  public Set<ICFlowNode> process(CDoStatement stmt) throws Error {
    // The body's break exits are returned as they are, so any marker is left for an enclosing
    // construct to resolve.
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement doStatementBlock = stmt.getStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(doStatementBlock));

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CExpressionStatement stmt) throws Error {
    // Only a statement expression can hold a break here; any other expression statement gives an
    // empty set.
    if (stmt.getExpression() instanceof CCompoundStatementExpression) {
      return process((CCompoundStatementExpression) stmt.getExpression());
    } else {
      return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
    }
  }

  @Override
  public Set<ICFlowNode> process(CForStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement forBlockStmt = stmt.getStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(forBlockStmt));

    // A marker from the body is swapped for exits of the loop's own parts: the test expression
    // first, else getExpression(), else the init or the declaration.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      nodes = ControlFlowUtil.removeExitNodes(nodes);

      if ((stmt.getTestExpression() != null) || (stmt.getExpression() != null)) {
        if (stmt.getTestExpression() != null) {
          nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getTestExpression(), true));
        } else {
          nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
        }
      } else {
        // A for with none of the four parts re-adds the marker, so the enclosing construct
        // resolves the break instead.
        if ((stmt.getInitExpression() == null) && (stmt.getDeclaration() == null)) {
          nodes.add(new CTrueExitNode());
        } else {
          if (stmt.getInitExpression() != null) {
            nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getInitExpression(), true));
          } else {
            // A declaration-initialised for uses ControlFlow.findExit on the declaration; a null
            // or empty result adds nothing.
            Set<ICFlowNode> exit = ControlFlow.findExit((ICFlowNode) stmt.getDeclaration());

            if ((exit != null) && !exit.isEmpty()) {
              nodes.addAll(exit);
            }
          }
        }
      }
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CGotoStatement stmt) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CIfStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement ifStmt = stmt.getStatement();

    ICStatement elseStmt = stmt.getStatement2();

    // Process the if part of the statement
    Set<ICFlowNode> ifExits = ControlFlow.searchForBreakExits(ifStmt);

    // A then-branch marker becomes the condition's exits, with true passed as the flag to
    // ControlFlowUtil.getExitsForExpression.
    if (ControlFlowUtil.containsExitNode(ifExits)) {
      ifExits = ControlFlowUtil.removeExitNodes(ifExits);
      ifExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
    }

    nodes.addAll(ifExits);

    if (elseStmt != null) {
      // Process the else part of the statement
      Set<ICFlowNode> elseExits = ControlFlow.searchForBreakExits(elseStmt);

      // An else-branch marker becomes the same condition's exits, but with false passed as the
      // flag.
      if (ControlFlowUtil.containsExitNode(elseExits)) {
        elseExits = ControlFlowUtil.removeExitNodes(elseExits);
        elseExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
      }

      nodes.addAll(elseExits);
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CLabeledStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement innerStmt = stmt.getStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(innerStmt));

    // A marker from the labelled statement becomes the predecessors of each goto whose label token
    // NameBinding binds to this label.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      nodes = ControlFlowUtil.removeExitNodes(nodes);

      Token label = stmt.getIdentifier();

      // When no reference is found, the marker is still removed and nothing takes its place.
      Set<CTokenRef> gotoRefs = NameBinding.findReferences(label);
      ICFlowNode gotoStmt = null;

      // Each reference token is mapped to its nearest enclosing goto, and that goto's predecessors
      // are added.
      for (CTokenRef gotoRef : gotoRefs) {
        label = gotoRef.getASTNode();
        gotoStmt = label.findNearestAncestor(CGotoStatement.class);
        Set<ICFlowNode> gotoPred = ControlFlow.predecessors(gotoStmt);

        if ((gotoPred != null) && !gotoPred.isEmpty()) {
          nodes.addAll(gotoPred);
        }
      }
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CReturnStatement stmt) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CSwitchStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement switchStatementBlock = stmt.getStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(switchStatementBlock));

    // A marker from the switch body becomes the exits of the switch's controlling expression, with
    // true passed as the flag.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      nodes = ControlFlowUtil.removeExitNodes(nodes);
      nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CWhileStatement stmt) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement whileStatementBlock = stmt.getStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(whileStatementBlock));

    // As in switch, a marker from the body is swapped for the loop condition's exits with the flag
    // true.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      nodes = ControlFlowUtil.removeExitNodes(nodes);
      nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CFunctionEntryNode entryNode) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CFunctionExitNode exitNode) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CParameterDeclaration paramDeclaration) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  @Override
  public Set<ICFlowNode> process(CFunctionDefinition funcDef) throws Error {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement functionBody = funcDef.getCompoundStatement();

    nodes.addAll(ControlFlow.searchForBreakExits(functionBody));

    // A marker that reaches the function body is resolved against the function's header nodes.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      nodes = ControlFlowUtil.removeExitNodes(nodes);

      // With parameters, the last parameter's ControlFlow.findExit result is used.
      CParameterDeclaration lastParam = funcDef.findLast(CParameterDeclaration.class);

      if (lastParam != null) {
        Set<ICFlowNode> exit = ControlFlow.findExit(lastParam);

        if ((exit != null) && !exit.isEmpty()) {
          nodes.addAll(exit);
        }
      } else {
        // With no parameters, the function's entry node is used instead; it is found, or created,
        // by ControlFlow.findOrCreateEntryNode.
        ICFlowNode entry = ControlFlow.findOrCreateEntryNode(funcDef);

        if (entry != null) {
          nodes.add(entry);
        }
      }
    }

    return nodes;
  }

  @Override
  public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) throws Error {
    return new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);
  }

  /**
   * Shared by case and default labels: it returns the break exits of the labelled inner statement.
   */
  private Set<ICFlowNode> processCaseAndDefaultStatement(final ICStatement stmt) {
    Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(BreakExitProcessor.COMPARATOR);

    ICStatement innerStmt = null;

    if (stmt instanceof CCaseStatement) {
      innerStmt = ((CCaseStatement) stmt).getStatement();
    } else if (stmt instanceof CDefaultStatement) {
      innerStmt = ((CDefaultStatement) stmt).getStatement();
    }

    // A label with no inner statement gives an empty set.
    if (innerStmt == null) {
      return nodes;
    }

    nodes.addAll(ControlFlow.searchForBreakExits(innerStmt));

    // Here the switch expression's exits are added next to the marker, and the marker is not
    // removed, unlike in the other handlers.
    if (ControlFlowUtil.containsExitNode(nodes)) {
      CSwitchStatement switchStmt = stmt.findNearestAncestor(CSwitchStatement.class);
      nodes.addAll(ControlFlowUtil.getExitsForExpression(switchStmt.getExpression(), true));
    }

    return nodes;
  }
}
