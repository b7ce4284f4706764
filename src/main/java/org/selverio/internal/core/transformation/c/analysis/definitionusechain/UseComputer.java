/*
 * Collects the variables read by a C flow node for definition-use analysis by walking its
 * expression tree and returning the node paired with the list of uses found. Each process method
 * picks the subexpressions that count as reads and passes them to getUsedNode. That helper either
 * dispatches back into a process method, which appends identifier tokens to the shared token list,
 * or returns a prefix unary node for the caller to append. The token list is one field for the
 * whole instance and is never cleared, so uses pile up across calls and every returned pair holds
 * that same list. Statements, constants and literals yield null.
 */
package org.selverio.internal.core.transformation.c.analysis.definitionusechain;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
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
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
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
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class UseComputer implements ICFlowNodeProcessor<Pair<ICFlowNode, List<IASTNode>>, Exception> {
  /**
   * Shared accumulator of used nodes: identifier tokens, member-name tokens and whole prefix unary
   * expressions. The contains checks before most adds keep entries from repeating.
   */
  List<IASTNode> token = new ArrayList<>();

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CArrayAccessExpression node) throws Exception {
    // Calling getUsedNode already appends identifiers found inside the operand as a side effect.
    // Its non-null result, produced only for a prefix unary operand, possibly wrapped in casts or
    // sizeof, is what gets added here. getUsedNode runs up to three times per check, but the
    // repeats add nothing because the contains checks skip entries already present.
    if (getUsedNode(node.getArray()) != null
        && !token.contains(getUsedNode(node.getArray()))) {
      token.add(getUsedNode(node.getArray()));
    }
    if (getUsedNode(node.getSubscript()) != null
        && !token.contains(getUsedNode(node.getSubscript()))) {
      token.add(getUsedNode(node.getSubscript()));
    }
    // A null result means this instance has collected no uses at all, not just that this node has
    // none, since token is shared across calls.
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }
  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CAssignmentExpression node) throws Exception {
    // Only the right-hand side is scanned; the target held in getUnaryExpression is not read here.
    ICExpression assignmentExpression = node.getAssignmentExpression();
    if (assignmentExpression instanceof CBinaryExpression) {
      // Example: for x = a + b the binary helper reaches a and b through getUsedNode, which
      // appends their identifier tokens. It then returns the pair keyed by the enclosing
      // assignment with [a, b]. This branch returns a pair even when nothing was found.
      return getBinaryexpressionUses((CBinaryExpression) assignmentExpression, true);
    } else if (getUsedNode(assignmentExpression) != null
        && !token.contains(getUsedNode(assignmentExpression))) {
      token.add(getUsedNode(assignmentExpression));
    }

    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }
  
  /**
   * Resolves the uses inside an expression. Identifier, array, member, binary, call and ternary
   * nodes are handed to their process method, which appends to token, and then null is returned.
   * Casts and sizeof are unwrapped recursively. A prefix unary node is returned itself without
   * being examined, so the caller adds the whole expression. Any other type, including null,
   * yields null and adds nothing.
   */
  private IASTNode getUsedNode(IASTNode node) throws Exception {
    if (node instanceof CIdentifierExpression) {
      process((CIdentifierExpression) node);
    } else if (node instanceof CArrayAccessExpression) {
      process((CArrayAccessExpression) node);
    } else if (node instanceof CElementAccessExpression) {
      process((CElementAccessExpression) node);
    } else if (node instanceof CPrefixUnaryExpression) {
      return node;
    } else if (node instanceof CCastExpression) {
      return getUsedNode(((CCastExpression) node).getCastExpression());
    } else if (node instanceof CSizeofExpression) {
      return getUsedNode(((CSizeofExpression) node).getExpression());
    } else if (node instanceof CBinaryExpression) {
      getBinaryexpressionUses((CBinaryExpression) node, false);
    } else if (node instanceof CFunctionCallExpression) {
      process((CFunctionCallExpression) node);
    } else if (node instanceof CTernaryExpression) {
      process((CTernaryExpression) node);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CBinaryExpression node) throws Exception {
    // Used when a binary expression is processed directly, for instance by the declaration
    // handlers below, so the pair is keyed by this binary node.
    return getBinaryexpressionUses(node, false);
  }

  private Pair<ICFlowNode, List<IASTNode>> getBinaryexpressionUses(CBinaryExpression node,
      boolean assignment) throws Exception {
    // Nested binary operands are walked directly and their return value is discarded, so a chain
    // such as a + b * c flattens into one list [a, b, c] on token.
    if (node.getLhs() instanceof CBinaryExpression) {
      getBinaryexpressionUses((CBinaryExpression) node.getLhs(), false);
    } else if (getUsedNode(node.getLhs()) != null && !token.contains(getUsedNode(node.getLhs()))) {
      token.add(getUsedNode(node.getLhs()));
    }
    if (node.getRhs() instanceof CBinaryExpression) {
      getBinaryexpressionUses((CBinaryExpression) node.getRhs(), false);
    } else if (getUsedNode(node.getRhs()) != null && !token.contains(getUsedNode(node.getRhs()))) {
      token.add(getUsedNode(node.getRhs()));
    }

    // With assignment set, the result is keyed by the nearest enclosing assignment rather than the
    // binary node, so the uses attach to the assignment. Unlike most process methods, this helper
    // never returns null, even when token is empty.
    if (assignment) {
      return Pair.of(node.findNearestAncestor(CAssignmentExpression.class), token);
    } else {
      return Pair.of(node, token);
    }
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCastExpression node) throws Exception {
    // The cast's type is ignored; only the operand being converted contributes uses.
    if (getUsedNode(node.getCastExpression()) != null
        && !token.contains(getUsedNode(node.getCastExpression()))) {
      token.add(getUsedNode(node.getCastExpression()));
    }
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCommaExpression node) throws Exception {
    // Comma, compound literal, constant and string literal expressions report no uses here.
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCompoundLiteralExpression node) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCompoundStatementExpression node)
      throws Exception {
    // Statement expressions are rejected outright: reaching one throws instead of returning null.
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CConstantExpression node) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CElementAccessExpression node) throws Exception {
    if (getUsedNode(node.getStructure()) != null
        && !token.contains(getUsedNode(node.getStructure()))) {
      token.add(getUsedNode(node.getStructure()));
    }
    // The member identifier token is recorded as a use too, so a member access on s with field f
    // yields both s and f.
    if (node.getIdentifier() != null && !token.contains(node.getIdentifier())) {
      token.add(node.getIdentifier());
    }
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CFunctionCallExpression node) throws Exception {
    // Only the arguments are scanned; the called function expression itself is never recorded. A
    // call without an argument list returns null even if token already holds entries from earlier
    // calls.
    IASTListNode<ICExpression> functionList = node.getArgumentExpressionList();
    if (functionList != null) {
      for (ICExpression func : functionList) {
        if (getUsedNode(func) != null && !token.contains(getUsedNode(func))) {
          token.add(getUsedNode(func));
        }
      }
      if (!token.isEmpty()) {
        return Pair.of(node, token);
      }
    }

    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CIdentifierExpression node) throws Exception {
    // Records the identifier's token rather than the expression node. Since the list is non-empty
    // afterwards, this method always returns a pair.
    if (!token.contains(node.getIdentifier())) {
      token.add(node.getIdentifier());
    }
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CPostfixUnaryExpression node) throws Exception {
    Token operator = node.getOperator();
    // Only ++ and -- are treated as uses; any other postfix operator adds nothing and returns
    // null.
    if ((operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
        || operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
      if (getUsedNode(node.getSubexpression()) != null
          && !token.contains(getUsedNode(node.getSubexpression()))) {
        token.add(getUsedNode(node.getSubexpression()));
      }
      if (!token.isEmpty()) {
        return Pair.of(node, token);
      }
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CPrefixUnaryExpression node) throws Exception {
    Token operator = node.getOperator();
    // Increment and decrement read their operand, so its resolved uses are added, and this branch
    // returns a pair in every case, even with an empty list.
    if ((operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
        || operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
      if (getUsedNode(node.getSubexpression()) != null
          && getUsedNode(node.getSubexpression()) != null) {
        token.add(getUsedNode(node.getSubexpression()));
      }
      return Pair.of(node, token);
    } else if (operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND
        || operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK) {
      /* The operand is only a use when this expression is not the target of an assignment */
      if (!isUnaryExpression(node)
          && getUsedNode(node.getSubexpression()) != null
          && !token.contains(getUsedNode(node.getSubexpression()))) {
        token.add(getUsedNode(node.getSubexpression()));
      }
      if (!token.isEmpty()) {
        return Pair.of(node, token);
      }
    }
    // Any other prefix operator adds nothing and returns null, as does & or * when token is still
    // empty.
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CSizeofExpression node) throws Exception {
    // When getExpression is null, getUsedNode returns null, so nothing is added and the result
    // depends only on what token already holds.
    ICExpression exp = node.getExpression();
    if (getUsedNode(exp) != null && !token.contains(getUsedNode(exp))) {
      token.add(getUsedNode(exp));
    }
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CStringLiteralExpression node) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CTernaryExpression node) throws Exception {
    // All three operands count as reads regardless of which branch runs; for c ? a : b the list
    // becomes [c, a, b].
    ICExpression expTest = node.getTestExpression();
    if (getUsedNode(expTest) != null && !token.contains(getUsedNode(expTest))) {
      token.add(getUsedNode(expTest));
    }
    ICExpression expThen = node.getThenExpression();
    if (getUsedNode(expThen) != null && !token.contains(getUsedNode(expThen))) {
      token.add(getUsedNode(expThen));
    }
    ICExpression expElse = node.getElseExpression();
    if (getUsedNode(expElse) != null && !token.contains(getUsedNode(expElse))) {
      token.add(getUsedNode(expElse));
    }

    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CBreakStatement stmt) throws Exception {
    // Control-flow statements yield no uses here; none of these handlers examines a controlling
    // expression.
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCaseStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CCompoundStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CContinueStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CDefaultStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CDefinedExpression expr) {
    // CDefinedExpression nodes are not processed and raise an IllegalStateException naming the
    // class.
    throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CDoStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CExpressionStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CForStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CGotoStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CIfStatement stmt) throws Exception {
    if (stmt != null) {
      // Only the statement returned by getStatement is processed, and its pair is passed through
      // unchanged, so the if condition itself contributes nothing.
      return stmt.getStatement().processUsing(this);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CLabeledStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CReturnStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CSwitchStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CWhileStatement stmt) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CFunctionEntryNode entryNode) throws Exception {
    // Function entry and exit nodes yield no uses.
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CFunctionExitNode exitNode) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CDeclaration node) throws Exception {
    // findFirst searches the whole declaration, so when several declarators have initializers,
    // only the one it finds first is scanned.
    CInitializer initializer = node.findFirst(CInitializer.class);
    if (initializer == null) {
      return null;
    }

    if (initializer.getAssignmentExpression() instanceof CBinaryExpression) {
      // A binary initializer is delegated, so the pair is keyed by the binary expression rather
      // than the declaration.
      return process((CBinaryExpression) initializer.getAssignmentExpression());
    } else if (getUsedNode(initializer.getAssignmentExpression()) != null
        && !token.contains(getUsedNode(initializer.getAssignmentExpression()))) {
      token.add(getUsedNode(initializer.getAssignmentExpression()));
    }
    if (!token.isEmpty()) {
      return Pair.of(node, token);
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CParameterDeclaration node) throws Exception {
    // Parameters are handled like declarations: only the first initializer found is scanned, and a
    // binary one is delegated and keyed by the binary node.
    CInitializer initializer = node.findFirst(CInitializer.class);
    if (initializer != null) {
      if (initializer.getAssignmentExpression() instanceof CBinaryExpression) {
        return process((CBinaryExpression) initializer.getAssignmentExpression());
      } else if (!token.contains(getUsedNode(initializer.getAssignmentExpression()))) {
        token.add(getUsedNode(initializer.getAssignmentExpression()));
      }
      if (!token.isEmpty()) {
        return Pair.of(node, token);
      }
    }
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CFunctionDefinition funcDef) throws Exception {
    return null;
  }

  @Override
  public Pair<ICFlowNode, List<IASTNode>> process(CInitDeclarator node) throws Exception {
    // Same handling as declarations, keyed by this declarator unless the initializer is a binary
    // expression.
    CInitializer initializer = node.findFirst(CInitializer.class);
    if (initializer != null) {
      if (initializer.getAssignmentExpression() instanceof CBinaryExpression) {
        return process((CBinaryExpression) initializer.getAssignmentExpression());
      } else if (getUsedNode(initializer.getAssignmentExpression()) != null
          && !token.contains(getUsedNode(initializer.getAssignmentExpression()))) {
        token.add(getUsedNode(initializer.getAssignmentExpression()));
      }
      if (!token.isEmpty()) {
        return Pair.of(node, token);
      }
    }
    return null;
  }

  /**
   * Tells whether the expression is itself the assigned target of its nearest enclosing
   * assignment, compared by identity. For *p = v it is true for *p, so the & and * branch does not
   * record the operand p. Outside any assignment it returns false.
   */
  private boolean isUnaryExpression(CPrefixUnaryExpression expression) {
    CAssignmentExpression expressionStatement =
        expression.findNearestAncestor(CAssignmentExpression.class);
    if (expressionStatement != null) {
      ICExpression unaryExpression = expressionStatement.getUnaryExpression();
      if (unaryExpression == expression) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}
