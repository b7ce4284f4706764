/*
 * Works out, for each kind of C syntax node, the flow node where control first arrives when that
 * node runs, as a visitor over the ICFlowNode kinds. Most methods ask ControlFlow.findEntry for
 * the entry of the sub-node that is evaluated first and fall back to the node itself, so an entry
 * resolves step by step down to the innermost first-evaluated piece. Leaves such as identifiers
 * and constants return null to say they add no flow node of their own. Jumps are resolved from the
 * tree: break goes to the single successor of the enclosing loop or switch, continue goes to a
 * loop's condition or step, and goto goes to the matching label in the same function.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;

import lombok.SneakyThrows;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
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
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * A null result means the node holds nothing that becomes a flow node, which
 * process(CCompoundStatement) treats as a cue to try the next block item.
 */
class ControlEntryProcessor implements ICFlowNodeProcessor<ICFlowNode, Error> {
  @Override
  public ICFlowNode process(CFunctionEntryNode entryNode) {
    // Synthetic entry and exit nodes have no sub-parts, so each one is its own entry.
    return entryNode;
  }
  @Override
  public ICFlowNode process(CFunctionExitNode exitNode) {
    return exitNode;
  }
  @Override
  public ICFlowNode process(CDeclaration declaration) throws Error {
    // The entry is that of the first init declarator; a declaration without declarators, such as
    // struct s;, is its own entry.
    IASTListNode<CInitDeclarator> initDeclarators = declaration.getInitDeclaratorList();
    if (initDeclarators != null && initDeclarators.size() > 0) {
      return ControlFlow.findEntry(initDeclarators.get(0));
    } else {
      return declaration;
    }
  }
  @Override
  public ICFlowNode process(CInitDeclarator declarator) throws Error {
    // In int x = f(); the expression found is the initializer, so the entry is that of f(). A
    // declarator with no expression, or one whose expression yields no entry, is its own entry.
    ICExpression expressionInDecl = declarator.findFirst(ICExpression.class);
    if (expressionInDecl != null) {
      ICFlowNode entryForExpression = ControlFlow.findEntry(expressionInDecl);
      if (entryForExpression != null) {
        return entryForExpression;
      }
    }
    return declarator;
  }
  @Override
  public ICFlowNode process(CParameterDeclaration paramDeclaration) throws Error {
    return paramDeclaration;
  }
  @Override
  public ICFlowNode process(CFunctionDefinition funcDef) throws Error {
    // process(paramDecl) returns the parameter unchanged, so the first parameter declaration found
    // is the function's entry.
    CParameterDeclaration paramDecl = funcDef.findFirst(CParameterDeclaration.class);
    if (paramDecl != null) {
      return process(paramDecl);
    } else if (funcDef.getDeclarationList() != null) {
      // A definition without parameters but with a declaration list starts at the first
      // declaration of that list.
      return ControlFlowUtil.getEntryForFlowNode((ICFlowNode) funcDef.getDeclarationList().get(0));
    } else {
      CCompoundStatement functionBody = funcDef.getCompoundStatement();
      // The body is only consulted when it has items; its result is returned as is, even when
      // null.
      if (functionBody.getBlockItemList() != null && functionBody.getBlockItemList().size() > 0) {
        return process(functionBody);
      }
    }
    // Reached when there are no parameters, no declaration list and the body has no items.
    return funcDef;
  }
  @Override
  public ICFlowNode process(CCompoundStatement stmt) {
    IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
    if (blockItemList != null) {
      for (ICBlockItem blockItem : blockItemList) {
        // Entry nodes are skipped, and the first other item with a non-null entry wins. For { {} x
        // = 1; } the inner empty block yields null, so the entry comes from x = 1.
        if (blockItem instanceof ICFlowNode && !(blockItem instanceof CFunctionEntryNode)) {
          ICFlowNode entryStmt = ControlFlow.findEntry((ICFlowNode) blockItem);
          if (entryStmt != null) {
            return entryStmt;
          }
        }
      }
    } else if (stmt.getParent() instanceof CFunctionDefinition) {
      // An empty function body flows straight to the exit; a new exit node is built on every call.
      return new CFunctionExitNode((CFunctionDefinition) stmt.getParent());
    }
    // Null for an empty block that is not a function body, or when every item yields null.
    return null;
  }
  @Override
  public ICFlowNode process(CExpressionStatement stmt) {
    if (stmt.getExpression() != null) {
      // A statement expression's entry is returned as found, so it may be null; any other
      // expression falls back to itself.
      if (stmt.getExpression() instanceof CCompoundStatementExpression) {
        return ControlFlow.findEntry(stmt.getExpression());
      } else {
        return processControlEntry(stmt.getExpression());
      }
    }
    // The empty statement ; is its own entry.
    return stmt;
  }
  /**
   * Unlike a bare findEntry call, this falls back to the node itself. For example, the condition x
   * in if (x) has no entry of its own and becomes the entry.
   */
  private ICFlowNode processControlEntry(ICFlowNode node) {
    ICFlowNode entryStmt = ControlFlow.findEntry(node);
    if (entryStmt != null) {
      return entryStmt;
    }
    return node;
  }
  @Override
  public ICFlowNode process(CIfStatement stmt) {
    // The condition runs before either branch, so the branches are not consulted.
    return processControlEntry(stmt.getExpression());
  }
  @Override
  public ICFlowNode process(CBreakStatement stmt) {
    // A break outside any loop or switch has no target and throws.
    ICFlowNode encloserStatement = findEncloserNode(stmt);
    if (encloserStatement == null) {
      throw new UnsupportedOperationException();
    }
    // The break leads wherever the enclosing statement leads after it finishes.
    return singletonSuccessor(encloserStatement);
  }
  private ICFlowNode singletonSuccessor(ICFlowNode stmt) {
    Set<ICFlowNode> successors = ControlFlow.successors(stmt);
    // More than one successor makes the target ambiguous. An empty set reaches iterator().next(),
    // which throws NoSuchElementException.
    if (successors == null || successors.size() > 1) {
      throw new UnsupportedOperationException();
    }
    return successors.iterator().next();
  }
  // Nearest enclosing loop or switch statement
  @SneakyThrows
  private ICFlowNode findEncloserNode(ICStatement stmt) {
    for (IASTNode temp = (IASTNode) stmt.clone(); temp != null; temp = temp.getParent()) {
      if (temp instanceof CDoStatement) {
        return (ICFlowNode) temp;
      } else if (temp instanceof CForStatement) {
        return (ICFlowNode) temp;
      } else if (temp instanceof CWhileStatement) {
        return (ICFlowNode) temp;
      } else if (temp instanceof CSwitchStatement) {
        return (ICFlowNode) temp;
      }
    }
    return null;
  }
  @Override
  public ICFlowNode process(CCaseStatement stmt) {
    return processControlEntry(stmt.getStatement());
  }
  @Override
  public ICFlowNode process(CContinueStatement stmt) {
    ICFlowNode encloserStatement = findEncloserNode(stmt);
    if (encloserStatement instanceof CSwitchStatement) {
      encloserStatement = findEnclosingLoop(((IASTNode) encloserStatement).getParent());
    }
    // Thrown for a continue that has no loop around it, such as one inside a switch at function
    // level.
    if (encloserStatement == null) {
      throw new UnsupportedOperationException();
    }
    // A continue re-enters the loop at its condition for while and do, and at the step expression
    // for for. An enclosing switch is passed over in favour of the loop around it.
    if (encloserStatement instanceof CWhileStatement) {
      return processControlEntry(((CWhileStatement) encloserStatement).getExpression());
    } else if (encloserStatement instanceof CDoStatement) {
      return processControlEntry(((CDoStatement) encloserStatement).getExpression());
    } else if (encloserStatement instanceof CForStatement) {
      return processControlEntry(((CForStatement) encloserStatement).getLoopExpression());
    } else {
      throw new UnsupportedOperationException();
    }
  }
  /**
   * Unlike findEncloserNode, this starts at the given node itself and does not stop at switches.
   */
  private ICFlowNode findEnclosingLoop(IASTNode node) {
    for (IASTNode temp = node; temp != null; temp = temp.getParent()) {
      if (temp instanceof CDoStatement || temp instanceof CForStatement || temp instanceof CWhileStatement) {
        return (ICFlowNode) temp;
      }
    }
    return null;
  }
  @Override
  public ICFlowNode process(CDefaultStatement stmt) {
    return processControlEntry(stmt.getStatement());
  }
  @Override
  public ICFlowNode process(CDefinedExpression expr) {
    // Every call throws, so reaching this node kind stops the computation.
    throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
  }
  @Override
  public ICFlowNode process(CDoStatement stmt) {
    // A do body runs once before its condition is tested, so the entry is that of the body.
    return processControlEntry(stmt.getStatement());
  }
  @Override
  public ICFlowNode process(CForStatement stmt) {
    // For a for statement, the init expression or the declaration in the init clause comes first,
    // then the test. With all three absent, the
    // body is entered, or the step expression if the body yields nothing.
    if (stmt.getInitExpression() != null) {
      return processControlEntry(stmt.getInitExpression());
    } else if (stmt.getDeclaration() != null) {
      return processControlEntry((ICFlowNode) stmt.getDeclaration());
    } else if (stmt.getTestExpression() != null) {
      return processControlEntry(stmt.getTestExpression());
    } else {
      // findEntry is used here instead of processControlEntry, so an empty body as in for (;;) {}
      // yields null and control goes on to the step expression.
      ICFlowNode entryForBody = ControlFlow.findEntry(stmt.getStatement());
      if (entryForBody != null) {
        return entryForBody;
      } else {
        return processControlEntry(stmt.getLoopExpression());
      }
    }
  }
  @Override
  public ICFlowNode process(CGotoStatement stmt) {
    // A goto whose label cannot be found throws instead of returning a guess.
    CLabeledStatement labeledStatement = findLabeledStatement(stmt);
    if (labeledStatement != null) {
      return processControlEntry(labeledStatement);
    } else {
      throw new UnsupportedOperationException();
    }
  }
  private CLabeledStatement findLabeledStatement(CGotoStatement stmt) {
    Token label = stmt.getIdentifier();
    // Labels are searched only in the body of the enclosing function; a missing label token or
    // enclosing function gives null.
    CFunctionDefinition enclosingFunction = stmt.findNearestAncestor(CFunctionDefinition.class);
    if (label == null || enclosingFunction == null) {
      return null;
    }
    // Labels are matched by their text. Because collectAll returns a Set, the choice between
    // duplicate labels follows the set's iteration order.
    Set<CLabeledStatement> labeledStmts = enclosingFunction.getCompoundStatement().collectAll(CLabeledStatement.class);
    if (labeledStmts != null) {
      for (CLabeledStatement labeledStmt : labeledStmts) {
        if (labeledStmt.getIdentifier().getText().equals(label.getText())) {
          return labeledStmt;
        }
      }
    }
    return null;
  }
  @Override
  public ICFlowNode process(CLabeledStatement stmt) {
    // The label adds no flow node; control enters at the labeled statement.
    return processControlEntry(stmt.getStatement());
  }
  @Override
  public ICFlowNode process(CReturnStatement stmt) {
    // return f(x); first evaluates its expression, so the entry is that of the expression.
    if (stmt.getExpression() != null) {
      return processControlEntry(stmt.getExpression());
    } else {
      // A bare return leads straight to its single successor.
      return singletonSuccessor(stmt);
    }
  }
  @Override
  public ICFlowNode process(CSwitchStatement stmt) {
    // The controlling expression is evaluated before any case is chosen.
    return processControlEntry(stmt.getExpression());
  }
  @Override
  public ICFlowNode process(CWhileStatement stmt) {
    // A while loop tests its condition before the body, so the condition holds the entry.
    return processControlEntry(stmt.getExpression());
  }
  @Override
  public ICFlowNode process(CArrayAccessExpression node) {
    // Only the subscript is consulted. a[i++] enters at i++, while a[0] yields null.
    ICFlowNode entryForSubscript = ControlFlow.findEntry(node.getSubscript());
    if (entryForSubscript != null) {
      return entryForSubscript;
    }
    return null;
  }
  @Override
  public ICFlowNode process(CAssignmentExpression node) {
    // The left side comes first, then the right side. For x = 1 neither side has an entry, so the
    // assignment itself is the entry.
    ICFlowNode entryForLvalue = ControlFlow.findEntry(node.getUnaryExpression());
    if (entryForLvalue != null) {
      return entryForLvalue;
    }
    ICFlowNode entryForAssignment = ControlFlow.findEntry(node.getAssignmentExpression());
    if (entryForAssignment != null) {
      return entryForAssignment;
    }
    return node;
  }
  @Override
  public ICFlowNode process(CBinaryExpression node) {
    // The nearest statement and any enclosing ternary or assignment decide whether short-circuit
    // handling applies.
    ICStatement nearestStatement = node.findNearestAncestor(ICStatement.class);
    CTernaryExpression nearestTernaryExpression = node.findNearestAncestor(CTernaryExpression.class);
    CAssignmentExpression nearestAssignmentExpression = node.findNearestAncestor(CAssignmentExpression.class);
    // In an if, loop, return, assignment or ternary context, && and || evaluate the left operand
    // alone first. Other contexts, such as the expression statement p && q();, fall through to the
    // plain left-then-right rule.
    if (nearestStatement instanceof CIfStatement //
        || nearestStatement instanceof CDoStatement //
        || nearestStatement instanceof CWhileStatement //
        || nearestStatement instanceof CForStatement //
        || nearestStatement instanceof CReturnStatement //
        || nearestAssignmentExpression != null || nearestTernaryExpression != null) {
      InternalCParser.Terminal operator = node.getOperator().getTerminal();
      if ((operator == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND //
                    || operator == InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR)) {
        // For if (p && q()) the entry comes from p, because q() may never run.
        return ControlFlowUtil.getEntryForFlowNode(node.getLhs());
      }
    }
    // For x + f() the identifier x yields null, so the entry is that of f(). If both sides yield
    // null, the expression itself is the entry.
    ICFlowNode entryForLhs = ControlFlow.findEntry(node.getLhs());
    if (entryForLhs != null) {
      return entryForLhs;
    }
    ICFlowNode entryForRhs = ControlFlow.findEntry(node.getRhs());
    if (entryForRhs != null) {
      return entryForRhs;
    }
    return node;
  }
  @Override
  public ICFlowNode process(CCastExpression node) {
    // A cast adds no flow node; the result is its operand's entry, or null.
    ICFlowNode entryForCastExpression = ControlFlow.findEntry(node.getCastExpression());
    if (entryForCastExpression != null) {
      return entryForCastExpression;
    }
    return null;
  }
  @Override
  public ICFlowNode process(CCommaExpression node) {
    // The left operand of a comma runs first, so it gives the entry.
    return ControlFlowUtil.getEntryForFlowNode(node.getLhs());
  }
  @Override
  public ICFlowNode process(CCompoundLiteralExpression node) {
    // Compound literals add no flow node.
    return null;
  }
  @Override
  public ICFlowNode process(CCompoundStatementExpression node) {
    // Handled as its block: the first item with an entry, or null when there is none.
    return process(node.getCompoundStatement());
  }
  @Override
  public ICFlowNode process(CConstantExpression node) {
    // Constants add no flow node.
    return null;
  }
  @Override
  public ICFlowNode process(CElementAccessExpression node) {
    // Member access adds no flow node, so a parent moves on to its other operands.
    return null;
  }
  @Override
  public ICFlowNode process(CFunctionCallExpression node) {
    IASTListNode<ICExpression> arguments = node.getArgumentExpressionList();
    if (arguments != null) {
      // Arguments are scanned from last to first. For f(x, p, buf), with p a pointer and buf an
      // array, the entry comes from buf.
      for (int i = arguments.size() - 1; i >= 0; i--) {
        ICExpression argument = arguments.get(i);
        // Qualifiers are stripped so that a const pointer is still seen as a PointerType.
        Type argumentType = Type.unqualifiedTypeOf(Type.of(argument));
        if ((argumentType instanceof ArrayType || argumentType instanceof PointerType)
            && !(argument instanceof CStringLiteralExpression)) {
          return ControlFlowUtil.getEntryForFlowNode(argument);
        }
      }
    }
    // With no pointer or array argument other than string literals, the call itself is the entry.
    return node;
  }
  @Override
  public ICFlowNode process(CIdentifierExpression node) {
    // A plain identifier is not a flow node; callers such as processControlEntry fall back to the
    // enclosing node.
    return null;
  }
  @Override
  public ICFlowNode process(CPostfixUnaryExpression node) {
    // The operand is evaluated before the operator, so it gives the entry when it has one.
    ICFlowNode entryForSubexpression = ControlFlow.findEntry(node.getSubexpression());
    if (entryForSubexpression != null) {
      return entryForSubexpression;
    }
    // Only ++ and -- make the postfix node a flow node of its own. Other postfix operators yield
    // null.
    InternalCParser.Terminal operator = node.getOperator().getTerminal();
    if (operator == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN //
            || operator == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
      return node;
    }
    return null;
  }
  @Override
  public ICFlowNode process(CPrefixUnaryExpression node) {
    InternalCParser.Terminal operator = node.getOperator().getTerminal();
    // For ++i the identifier yields null, so the ++ node is the entry. Address-of and dereference
    // are flow nodes too, so *p enters at itself.
    ICFlowNode entryForSubexpression = ControlFlow.findEntry(node.getSubexpression());
    if (entryForSubexpression != null) {
      return entryForSubexpression;
    } else if (operator == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN //
                    || operator == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS //
                    || operator == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND //
                    || operator == InternalCParser.Terminal.LITERAL_STRING_ASTERISK) {
      return node;
    }
    return null;
  }
  @Override
  public ICFlowNode process(CSizeofExpression node) {
    // sizeof with a type operand has no expression and yields null.
    if (node.getExpression() != null) {
      ICFlowNode entryForExpression = ControlFlow.findEntry(node.getExpression());
      if (entryForExpression != null) {
        return entryForExpression;
      }
    }
    return null;
  }
  @Override
  public ICFlowNode process(CStringLiteralExpression node) {
    // String literals add no flow node.
    return null;
  }
  @Override
  public ICFlowNode process(CTernaryExpression node) {
    // Only the test is consulted, since just one branch runs after it.
    ICFlowNode entryForTestExpression = ControlFlow.findEntry(node.getTestExpression());
    if (entryForTestExpression != null) {
      return entryForTestExpression;
    }
    // A test with no entry of its own, such as c in c ? a : b, becomes the entry itself.
    return node.getTestExpression();
  }
}
