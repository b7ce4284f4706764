/*
 * Builds a C syntax tree during parsing. For each production the parser reduces, it calls handle
 * with the production's index. handle reads the right-hand-side values from valueStack at
 * valueStackOffset, wraps them in the matching node, links each non-null child to its new parent,
 * and returns the value that stands for the whole production from then on. Many reductions also
 * call hooks on the single CParserNameBindingActions object, so the order of reductions drives its
 * scope and typedef state; initialize and deinitialize bracket that state. Some productions return
 * a HashMap of named parts that a later reduction unpacks, and onErrorRecovery swaps any discarded
 * map for the errorRecoveryList inside it.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selverio.internal.core.transformation.c.syntax.CParserNameBindingActions;

/**
 * The only state an instance keeps is the name-binding object below, and every reduction that
 * touches names goes through it. Two parses sharing one instance at the same time would therefore
 * also share that state.
 */
@SuppressWarnings("all")
public final class SemanticActions {
  /**
   * Created with the instance and never reassigned by this class. Reductions call its hooks in
   * parse order, so its contents at any point reflect the reductions handled so far.
   */
  protected CParserNameBindingActions nameBindingActions = new CParserNameBindingActions();
  
  public SemanticActions() {
  }
  
  /**
   * Hands out the live object rather than a copy, so a caller that reads it after parsing sees
   * whatever state the reductions left in it.
   */
  public CParserNameBindingActions getNameBindingActions() {
    return nameBindingActions;
  }
  
  /**
   * Delegates entirely to the name-binding object; the tree-building cases in handle keep nothing
   * between calls that would need resetting here.
   */
  public void initialize() {
    nameBindingActions.initialize();
  }
  
  /**
   * Counterpart of initialize, again delegating entirely to the name-binding object and touching
   * nothing else in this class.
   */
  public void deinitialize() {
    nameBindingActions.deinitialize();
  }
  
  /**
   * Receives the symbols the parser threw away while recovering from a syntax error. A discarded
   * value that is a HashMap comes from one of the map-building cases of handle, and such a map is
   * not a tree node. Each map is replaced at its own index by the errorRecoveryList it carries, so
   * the discarded symbols end up as node values. Values that are not maps, such as tokens or
   * finished nodes, are left exactly as they are.
   */
  @SuppressWarnings("all")
  public void onErrorRecovery(InternalCParser.ErrorRecoveryInfo errorInfo) {
    // Uses an index loop rather than an iterator because the body writes back into the list at the
    // current position. set keeps the size unchanged, so the loop bound stays valid throughout.
    for (int i = 0; i < errorInfo.discardedSymbols.size(); i++) {
      if (errorInfo.discardedSymbols.get(i) instanceof HashMap) {
        HashMap map = (HashMap)(HashMap)errorInfo.discardedSymbols.get(i);
        // Every map built in handle stores this key, so for those maps the lookup finds a list. A
        // map without the key would give null, and the loop below would then throw.
        IASTListNode<IASTNode> errorRecoveryList = (IASTListNode<IASTNode>)(IASTListNode<IASTNode>)map.get("errorRecoveryList");
        // Writes through getDiscardedSymbols at the same index i that was just read, so the
        // position and count of the discarded symbols are preserved while the map itself drops
        // out.
        errorInfo.getDiscardedSymbols().set(i, errorRecoveryList);
        // Each entry is re-parented to the list, so walking up from an entry reaches the list that
        // now occupies the discarded slot rather than nothing.
        for (IASTNode n : errorRecoveryList) {
          // Entries may be null because the map builders add a slot for each part whether or not
          // it is present. Case 153, for example, stores only a union token, yet its list also
          // holds the missing struct entry as null.
          if (n != null) {
            n.setParent(errorRecoveryList);
          }
        }
      }
    }
  }
  
  /**
   * Produces the semantic value for one reduction. The k-th right-hand-side symbol is read as
   * valueStack.get(valueStackOffset + k), counting from zero. Tokens arrive as Token objects, and
   * nonterminals arrive as whatever an earlier call of handle returned for them. Each case casts
   * those values to the types its production implies, so a stack that does not match the
   * production index fails with ClassCastException. The returned object is what a later reduction
   * reads, at its own offset, when it consumes this one.
   */
  @SuppressWarnings("all")
  public Object handle(int productionIndex, List<Object> valueStack, int valueStackOffset, int valueStackSize, InternalCParser.ErrorRecoveryInfo errorInfo) {
    // Each child field is assigned first and then null-checked before setParent, so a slot whose
    // value is null just leaves that field null instead of failing. Separator tokens in the list
    // cases are the exception.
    switch (productionIndex) {
      // Top-level result: the list at slot 0, such as the external-declaration list that cases 317
      // and 318 build, becomes the root's only child.
      case 1: {
        CTranslationUnit node = new CTranslationUnit();
        node.externalDeclarations = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.externalDeclarations != null) {
          node.externalDeclarations.setParent(node);
        }
        return node;
      }
      // Reads nothing from the stack: the root is returned with externalDeclarations left null, so
      // code walking the tree must allow a translation unit that has no list at all.
      case 2: {
        CTranslationUnit node = new CTranslationUnit();
        return node;
      }
      // Wraps the token at slot 0 in a constant-expression node. Cases 4, 6 and 7 have the same
      // body, so the node records only the token and not which of these productions matched.
      case 3: {
        CConstantExpression node = new CConstantExpression();
        node.constant = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.constant != null) {
          node.constant.setParent(node);
        }
        return node;
      }
      // Same construction as case 3; nothing in the resulting node records that production 4
      // rather than 3 built it.
      case 4: {
        CConstantExpression node = new CConstantExpression();
        node.constant = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.constant != null) {
          node.constant.setParent(node);
        }
        return node;
      }
      // Here slot 0 is a map, not a token. The token is taken from the map's constant key, which
      // case 8 fills, and any other value at slot 0 fails the Map cast.
      case 5: {
        CConstantExpression node = new CConstantExpression();
        node.constant = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("constant");
        if (node.constant != null) {
          node.constant.setParent(node);
        }
        return node;
      }
      // Same single-token wrapping as case 3; the constant field is the node's only child, and its
      // parent becomes this node.
      case 6: {
        CConstantExpression node = new CConstantExpression();
        node.constant = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.constant != null) {
          node.constant.setParent(node);
        }
        return node;
      }
      // Fourth copy of the single-token constant body; the token's parent is set to the new node
      // before it is returned.
      case 7: {
        CConstantExpression node = new CConstantExpression();
        node.constant = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.constant != null) {
          node.constant.setParent(node);
        }
        return node;
      }
      // Returns a map rather than a node, so the token can be read by name later: cases 5, 177 and
      // 178 all read the constant key. The embedded list repeats the token, so that if the parser
      // discards this symbol during recovery, onErrorRecovery can substitute a proper list node.
      case 8: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        // No setParent happens here. The token gets its parent later, from whichever case unpacks
        // the map or from onErrorRecovery if the map is discarded.
        node.put("constant", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        // Read back from the map rather than from the stack, so the map entry and the list entry
        // are the same Token object.
        embeddedList.add((IASTNode)(IASTNode)node.get("constant"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Identifier reference. The token is attached before enterIdentifier runs, so the hook
      // receives a node whose identifier field and that token's parent link are already in place.
      case 9: {
        CIdentifierExpression node = new CIdentifierExpression();
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        // enterIdentifier is called only from this case. Names stored as plain tokens elsewhere,
        // such as in CDefinedExpression or designators, never reach this hook.
        nameBindingActions.enterIdentifier(node);
        return node;
      }
      // Pass-through: a constant expression that an earlier reduction built is returned unchanged.
      // The narrow CConstantExpression cast rejects any other node at slot 0.
      case 10: {
        CConstantExpression result = (CConstantExpression)(CConstantExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // The list at slot 0 is kept whole as the literals child, so its separate entries stay
      // inside one expression node rather than being merged.
      case 11: {
        CStringLiteralExpression node = new CStringLiteralExpression();
        node.literals = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.literals != null) {
          node.literals.setParent(node);
        }
        return node;
      }
      // Builds no wrapper node. The expression at slot 1 is returned carrying the slot-0 token
      // prepended and the slot-2 token appended. For slots [t0, e, t2], the result is e itself
      // with t0 before it and t2 after it, so later passes see e directly wherever this production
      // matched.
      case 12: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        result.prependToken((Token)(Token)valueStack.get(valueStackOffset + 0));
        result.appendToken((Token)(Token)valueStack.get(valueStackOffset + 2));
        return result;
      }
      // Unlike case 12, the surrounding tokens at slots 0 and 2 get a node of their own, with the
      // compound statement at slot 1 as its middle child.
      case 13: {
        CCompoundStatementExpression node = new CCompoundStatementExpression();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.compoundStatement = (CCompoundStatement)(CCompoundStatement)valueStack.get(valueStackOffset + 1);
        if (node.compoundStatement != null) {
          node.compoundStatement.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Pass-through of the expression at slot 0. It is typed only as ICExpression, so any
      // expression node is accepted.
      case 14: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Four slots in source order: the array expression at 0, the opening token at 1, the
      // subscript expression at 2 and the closing token at 3.
      case 15: {
        CArrayAccessExpression node = new CArrayAccessExpression();
        node.array = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.array != null) {
          node.array.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.subscript = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.subscript != null) {
          node.subscript.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Call with arguments: the function expression at slot 0, the argument list at slot 2 (a
      // separated list such as cases 24 and 25 build), and the tokens at 1 and 3 around it.
      case 16: {
        CFunctionCallExpression node = new CFunctionCallExpression();
        node.function = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.function != null) {
          node.function.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.argumentExpressionList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.argumentExpressionList != null) {
          node.argumentExpressionList.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Call without arguments: there are only three slots, so the closing token sits at slot 2
      // and argumentExpressionList stays null on the node.
      case 17: {
        CFunctionCallExpression node = new CFunctionCallExpression();
        node.function = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.function != null) {
          node.function.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Member access using the token stored in hiddenLiteralStringPeriod. resolveStructureAccess
      // is called only after the structure, the token and the identifier are all attached.
      case 18: {
        CElementAccessExpression node = new CElementAccessExpression();
        node.structure = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.structure != null) {
          node.structure.setParent(node);
        }
        node.hiddenLiteralStringPeriod = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringPeriod != null) {
          node.hiddenLiteralStringPeriod.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        // The structure expression may itself be an access node from an earlier reduction, so for
        // a chain of accesses the hook runs once per link, innermost first.
        nameBindingActions.resolveStructureAccess(node);
        return node;
      }
      // Same three slots as case 18, but the middle token goes into arrow instead. Which of the
      // two fields is non-null is what tells the forms apart.
      case 19: {
        CElementAccessExpression node = new CElementAccessExpression();
        node.structure = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.structure != null) {
          node.structure.setParent(node);
        }
        node.arrow = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.arrow != null) {
          node.arrow.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        nameBindingActions.resolveStructureAccess(node);
        return node;
      }
      // Postfix form: the operand at slot 0 comes before the operator token at slot 1, the reverse
      // of the prefix cases 27 and 28.
      case 20: {
        CPostfixUnaryExpression node = new CPostfixUnaryExpression();
        node.subexpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.subexpression != null) {
          node.subexpression.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      // Same postfix body as case 20; the operator token is the only thing that distinguishes the
      // two results.
      case 21: {
        CPostfixUnaryExpression node = new CPostfixUnaryExpression();
        node.subexpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.subexpression != null) {
          node.subexpression.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      // Six slots: tokens at 0 and 2 around the type name at 1, then tokens at 3 and 5 around the
      // initializer list at 4.
      case 22: {
        CCompoundLiteralExpression node = new CCompoundLiteralExpression();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 1);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.initializerList = (IASTListNode)valueStack.get(valueStackOffset + 4);
        if (node.initializerList != null) {
          node.initializerList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        return node;
      }
      // Seven slots: like case 22, plus a token at slot 5 stored in hiddenLiteralStringComma,
      // which pushes the closing token to slot 6.
      case 23: {
        CCompoundLiteralExpression node = new CCompoundLiteralExpression();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 1);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.initializerList = (IASTListNode)valueStack.get(valueStackOffset + 4);
        if (node.initializerList != null) {
          node.initializerList.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        return node;
      }
      // Starts a separated list with its first element. That element has no separator before it,
      // so it is added with a null token.
      case 24: {
        ASTSeparatedListNode<ICExpression> list = new ASTSeparatedListNode<ICExpression>();
        ICExpression elt = (ICExpression)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Extends the list at slot 0 in place and returns that same object. For elements a, b and c,
      // the parser reduces case 24 once and this case twice, giving entries (null, a), (t1, b),
      // (t2, c) in one list.
      case 25: {
        ASTSeparatedListNode<ICExpression> list = (ASTSeparatedListNode<ICExpression>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        ICExpression elt = (ICExpression)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        // The separator is not null-checked, so this production needs a real token at slot 1.
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Pass-through of the expression at slot 0; no tokens are attached and no node is created.
      case 26: {
        ICExpression result = (ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Prefix form: operator token at slot 0, operand at slot 1, both re-parented to the new
      // node.
      case 27: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.subexpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.subexpression != null) {
          node.subexpression.setParent(node);
        }
        return node;
      }
      // Same prefix body as case 27, kept as a separate production index with an identical tree
      // shape.
      case 28: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.subexpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.subexpression != null) {
          node.subexpression.setParent(node);
        }
        return node;
      }
      // The operator token is read from the map at slot 0 under the operator key, filled by one of
      // cases 38 to 44. The token gets its parent here, not in those cases.
      case 29: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.operator = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("operator");
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.subexpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.subexpression != null) {
          node.subexpression.setParent(node);
        }
        return node;
      }
      // Two slots: the keyword token at 0 and an operand expression at 1, with no type name.
      case 30: {
        CSizeofExpression node = new CSizeofExpression();
        node.hiddenLiteralStringSizeof = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringSizeof != null) {
          node.hiddenLiteralStringSizeof.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        return node;
      }
      // Type-name form with four slots: the type name at 2 sits between the tokens at 1 and 3.
      // expression stays null, so a node from cases 30 and 31 has exactly one of expression or
      // typeName set.
      case 31: {
        CSizeofExpression node = new CSizeofExpression();
        node.hiddenLiteralStringSizeof = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringSizeof != null) {
          node.hiddenLiteralStringSizeof.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 2);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // The name is stored as a token, not as an identifier expression, so enterIdentifier is not
      // called for it.
      case 32: {
        CDefinedExpression node = new CDefinedExpression();
        node.hiddenLiteralStringDefined = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringDefined != null) {
          node.hiddenLiteralStringDefined.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        return node;
      }
      // Same node as case 32, with tokens at slots 1 and 3 around the identifier at slot 2.
      case 33: {
        CDefinedExpression node = new CDefinedExpression();
        node.hiddenLiteralStringDefined = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringDefined != null) {
          node.hiddenLiteralStringDefined.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Builds a CPrefixUnaryExpression without setting operator. The leading token goes into its
      // own named field, and the identifier at slot 1 is stored as a plain token, so operator
      // stays null on this node.
      case 34: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore != null) {
          node.hiddenLiteralStringUnderscoreUnderscorerealUnderscoreUnderscore.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        return node;
      }
      // As case 34, but the leading token lands in a different hidden field; consumers tell the
      // forms apart by which field is non-null.
      case 35: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore != null) {
          node.hiddenLiteralStringUnderscoreUnderscoreimagUnderscoreUnderscore.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        return node;
      }
      // Type-name operand at slot 2 between the tokens at 1 and 3; subexpression and operator both
      // stay null.
      case 36: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore != null) {
          node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 2);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Same tokens as case 36, but the operand is an expression stored in the expression field,
      // so a node from this case has typeName null.
      case 37: {
        CPrefixUnaryExpression node = new CPrefixUnaryExpression();
        node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore != null) {
          node.hiddenLiteralStringUnderscoreUnderscorealignofUnderscoreUnderscore.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // One of seven identical builders, cases 38 to 44, each returning a map with the token under
      // operator. Case 29 unpacks the map, and the list serves onErrorRecovery if the symbol is
      // discarded.
      case 38: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Body identical to case 38; only the production index differs, so the map cannot record
      // which case built it.
      case 39: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Another copy of the operator-map builder; the token is given no parent until case 29 or
      // onErrorRecovery runs.
      case 40: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Same map shape again: one operator entry plus an errorRecoveryList holding that same
      // token.
      case 41: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      case 42: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      case 43: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Last of the operator-map builders; like the others, it calls no name-binding hook.
      case 44: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("operator", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("operator"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Pass-through of the expression at slot 0, with no tokens attached and no hooks called.
      case 45: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Four slots: tokens at 0 and 2 around the type name at 1, then the operand expression at 3.
      case 46: {
        CCastExpression node = new CCastExpression();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 1);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.castExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.castExpression != null) {
          node.castExpression.setParent(node);
        }
        return node;
      }
      // The single expression at slot 0 is returned unchanged, as in the other pass-through cases.
      case 47: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Three slots: left operand at 0, operator token at 1, right operand at 2. Every case from
      // 49 to 74 that builds a CBinaryExpression uses exactly this body.
      case 48: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Same as case 48. The node does not store which production built it, so all binary levels
      // look alike to later passes apart from the operator token.
      case 49: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 50: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Pass-through between binary levels: a lone operand at slot 0 comes back unchanged, so an
      // operand with no operator adds no wrapper node.
      case 51: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // The lhs at slot 0 can itself be a CBinaryExpression from an earlier reduction, which is
      // how chains of operators nest.
      case 52: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 53: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Pass-through that keeps the operand from slot 0 as the result.
      case 54: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // The operator token becomes a child of the binary node, so its parent is this node and not
      // any other.
      case 55: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 56: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Another level pass-through; the cast accepts any ICExpression.
      case 57: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 58: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 59: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 60: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 61: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Pass-through between levels, returning slot 0 unchanged.
      case 62: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 63: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 64: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Single operand returned without a CBinaryExpression around it.
      case 65: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 66: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      // Pass-through; no tokens or hooks involved.
      case 67: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 68: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 69: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 70: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 71: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 72: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 73: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 74: {
        CBinaryExpression node = new CBinaryExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 75: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Five slots: test at 0, token at 1, then-branch at 2, token at 3, else-branch at 4.
      case 76: {
        CTernaryExpression node = new CTernaryExpression();
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringQuestion = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringQuestion != null) {
          node.hiddenLiteralStringQuestion.setParent(node);
        }
        node.thenExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.thenExpression != null) {
          node.thenExpression.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.elseExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.elseExpression != null) {
          node.elseExpression.setParent(node);
        }
        return node;
      }
      // Four slots with no middle operand: thenExpression stays null, and the token at slot 2 is
      // stored as the colon.
      case 77: {
        CTernaryExpression node = new CTernaryExpression();
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringQuestion = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringQuestion != null) {
          node.hiddenLiteralStringQuestion.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.elseExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.elseExpression != null) {
          node.elseExpression.setParent(node);
        }
        return node;
      }
      case 78: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Three slots: the target at 0, a CAssignmentOperator node from cases 80 to 90 at 1, and the
      // value at 2.
      case 79: {
        CAssignmentExpression node = new CAssignmentExpression();
        node.unaryExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.unaryExpression != null) {
          node.unaryExpression.setParent(node);
        }
        node.assignmentOperator = (CAssignmentOperator)(CAssignmentOperator)valueStack.get(valueStackOffset + 1);
        if (node.assignmentOperator != null) {
          node.assignmentOperator.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        return node;
      }
      // Wraps the operator token in its own node. The eleven cases 80 to 90 share this body, so
      // only the token distinguishes them.
      case 80: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 81: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 82: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 83: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 84: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 85: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 86: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 87: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 88: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 89: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      case 90: {
        CAssignmentOperator node = new CAssignmentOperator();
        node.operator = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.operator != null) {
          node.operator.setParent(node);
        }
        return node;
      }
      // Pass-through of a single expression.
      case 91: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Three slots: left expression, separator token, right expression.
      case 92: {
        CCommaExpression node = new CCommaExpression();
        node.lhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.lhs != null) {
          node.lhs.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.rhs = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.rhs != null) {
          node.rhs.setParent(node);
        }
        return node;
      }
      case 93: {
        ICExpression result = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Map holding the token at slot 0 and the specifier list at slot 1, both under names that
      // case 98 reads back. setTypedefDeclaration runs as soon as this prefix is reduced, which is
      // before any declarator of the same declaration is reduced.
      case 94: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("typedef", (Token)(Token)valueStack.get(valueStackOffset + 0));
        node.put("declarationSpecifiers", (IASTListNode)valueStack.get(valueStackOffset + 1));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("typedef"));
        embeddedList.add((IASTNode)(IASTNode)node.get("declarationSpecifiers"));
        node.put("errorRecoveryList", embeddedList);
        // Takes no argument, so the name-binding object learns only that such a prefix was
        // reduced, not which tokens it contained.
        nameBindingActions.setTypedefDeclaration();
        return node;
      }
      // Wraps the declarator list at slot 0 in a map for cases 97 and 98. resetTypedefImpossible
      // runs after the whole list has been reduced.
      case 95: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("initDeclaratorList", (IASTListNode)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("initDeclaratorList"));
        node.put("errorRecoveryList", embeddedList);
        // An argument-free call placed after the map is complete; it marks the end of the
        // declarator list.
        nameBindingActions.resetTypedefImpossible();
        return node;
      }
      // Reads nothing from the stack. The map never gets an initDeclaratorList key, so get returns
      // null, the recovery list holds a single null entry, and cases 97 and 98 leave
      // initDeclaratorList null.
      case 96: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("initDeclaratorList"));
        node.put("errorRecoveryList", embeddedList);
        nameBindingActions.resetTypedefImpossible();
        return node;
      }
      // Three slots: specifier list at 0, a map from case 95 or 96 at 1, and the final token at 2.
      case 97: {
        CDeclaration node = new CDeclaration();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        // Read from the map by key. If the map came from case 96, the value is null and the field
        // stays unset.
        node.initDeclaratorList = (IASTListNode)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 1))).get("initDeclaratorList");
        if (node.initDeclaratorList != null) {
          node.initDeclaratorList.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        // Last step of the case, so finishedDeclaration sees a node whose specifiers, declarator
        // list and final token are already linked.
        nameBindingActions.finishedDeclaration(node);
        return node;
      }
      // Both leading slots are maps here: slot 0, from case 94, supplies typedef and
      // declarationSpecifiers, and slot 1, from case 95 or 96, supplies the declarator list.
      case 98: {
        CDeclaration node = new CDeclaration();
        // The typedef token gets its parent here, since case 94 never set one.
        node.typedef = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("typedef");
        if (node.typedef != null) {
          node.typedef.setParent(node);
        }
        node.declarationSpecifiers = (IASTListNode)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("declarationSpecifiers");
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        node.initDeclaratorList = (IASTListNode)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 1))).get("initDeclaratorList");
        if (node.initDeclaratorList != null) {
          node.initDeclaratorList.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        nameBindingActions.finishedDeclaration(node);
        return node;
      }
      // Starts a specifier list; setTypedefImpossible is called after each element is added, both
      // here and in case 100.
      case 99: {
        IASTListNode<ICDeclarationSpecifier> list = new ASTListNode<ICDeclarationSpecifier>();
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        // Called even for the first specifier, so a single specifier is enough for the call to
        // happen.
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Appends to the list at slot 0 in place and returns the same object, so one list
      // accumulates every specifier of the declaration.
      case 100: {
        IASTListNode<ICDeclarationSpecifier> list = (IASTListNode<ICDeclarationSpecifier>)valueStack.get(valueStackOffset);
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Pass-through of a single specifier typed as ICDeclarationSpecifier; cases 101 to 104 share
      // this body.
      case 101: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 102: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 103: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Another single-specifier pass-through; no hook runs, unlike the list cases 99 and 100.
      case 104: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // First init-declarator, added with a null separator. setTypedefImpossible follows each
      // addition, here and in case 106.
      case 105: {
        ASTSeparatedListNode<CInitDeclarator> list = new ASTSeparatedListNode<CInitDeclarator>();
        CInitDeclarator elt = (CInitDeclarator)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Extends the declarator list at slot 0; with two declarators the list holds (null, d1) and
      // (t, d2).
      case 106: {
        ASTSeparatedListNode<CInitDeclarator> list = (ASTSeparatedListNode<CInitDeclarator>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        CInitDeclarator elt = (CInitDeclarator)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        // The separator is used without a null check, so slot 1 must hold a token.
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Declarator without an initializer: enterDeclaration sees the node once the declarator is
      // attached, and initializer stays null.
      case 107: {
        CInitDeclarator node = new CInitDeclarator();
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        // enterDeclaration gets the init-declarator node, not the enclosing declaration. Case 97
        // or 98 builds that declaration only after the whole list is reduced, so these calls
        // always precede finishedDeclaration.
        nameBindingActions.enterDeclaration(node);
        return node;
      }
      // Three slots: declarator, token, initializer. The initializer is attached before
      // enterDeclaration runs, so the hook sees the complete node.
      case 108: {
        CInitDeclarator node = new CInitDeclarator();
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        node.hiddenLiteralStringEquals = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringEquals != null) {
          node.hiddenLiteralStringEquals.setParent(node);
        }
        node.initializer = (CInitializer)(CInitializer)valueStack.get(valueStackOffset + 2);
        if (node.initializer != null) {
          node.initializer.setParent(node);
        }
        nameBindingActions.enterDeclaration(node);
        return node;
      }
      // Records the specifier token and signals EXTERNAL linkage to the name-binding object.
      case 109: {
        CStorageClassSpecifier node = new CStorageClassSpecifier();
        node.specifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.specifier != null) {
          node.specifier.setParent(node);
        }
        // Only cases 109 and 110 make a linkage call; the storage-class specifiers of cases 111 to
        // 113 do not.
        nameBindingActions.setLinkage(CParserNameBindingActions.Linkage.EXTERNAL);
        return node;
      }
      // As case 109, but signals INTERNAL linkage.
      case 110: {
        CStorageClassSpecifier node = new CStorageClassSpecifier();
        node.specifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.specifier != null) {
          node.specifier.setParent(node);
        }
        nameBindingActions.setLinkage(CParserNameBindingActions.Linkage.INTERNAL);
        return node;
      }
      // Storage-class specifier with no linkage call; cases 112 and 113 behave the same way.
      case 111: {
        CStorageClassSpecifier node = new CStorageClassSpecifier();
        node.specifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.specifier != null) {
          node.specifier.setParent(node);
        }
        return node;
      }
      case 112: {
        CStorageClassSpecifier node = new CStorageClassSpecifier();
        node.specifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.specifier != null) {
          node.specifier.setParent(node);
        }
        return node;
      }
      case 113: {
        CStorageClassSpecifier node = new CStorageClassSpecifier();
        node.specifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.specifier != null) {
          node.specifier.setParent(node);
        }
        return node;
      }
      // Primitive type token wrapped and passed to setTypeTerminal; cases 115 to 121 and 123 to
      // 125 do the same.
      case 114: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        // The hook receives the node after its type token is attached to it.
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 115: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 116: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 117: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 118: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 119: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 120: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 121: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      // Unlike cases 114 to 121, this primitive type is not passed to setTypeTerminal.
      case 122: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 123: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 124: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      case 125: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypeTerminal(node);
        return node;
      }
      // Also built without a setTypeTerminal call, like case 122.
      case 126: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      // Pass-through of a struct or union specifier already built by case 149, 150 or 151.
      case 127: {
        CStructOrUnionSpecifier result = (CStructOrUnionSpecifier)(CStructOrUnionSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Pass-through of an enum specifier from one of cases 168 to 174.
      case 128: {
        CEnumSpecifier result = (CEnumSpecifier)(CEnumSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Same node type as the primitive cases, but the token is handed to setTypedefBinding
      // instead of setTypeTerminal.
      case 129: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        nameBindingActions.setTypedefBinding(node);
        return node;
      }
      // Pass-through of a typeof specifier from cases 141 to 146.
      case 130: {
        CTypeofTypeSpecifier result = (CTypeofTypeSpecifier)(CTypeofTypeSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Primitive type token wrapped without any hook; cases 132 to 140 share this body.
      case 131: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 132: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 133: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 134: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 135: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 136: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 137: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 138: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 139: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      case 140: {
        CPrimitiveTypeSpecifier node = new CPrimitiveTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        return node;
      }
      // Four slots: keyword token, opening token, type name, closing token. The type-name variants
      // are cases 141 to 143, and the expression variants are 144 to 146.
      case 141: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 2);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      case 142: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 2);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      case 143: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.typeName = (CTypeName)(CTypeName)valueStack.get(valueStackOffset + 2);
        if (node.typeName != null) {
          node.typeName.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Expression operand at slot 2 instead of a type name, so typeName stays null on this node.
      case 144: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      case 145: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      case 146: {
        CTypeofTypeSpecifier node = new CTypeofTypeSpecifier();
        node.type = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.type != null) {
          node.type.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Head of a named struct or union. Slot 0 is a map from case 152 or 153 holding one of
      // struct or union; the name is at slot 1 and the opening token at slot 2. The resulting map
      // is unpacked later by case 149, 150 or 157.
      case 147: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("union", (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union"));
        node.put("struct", (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct"));
        node.put("identifier", (Token)(Token)valueStack.get(valueStackOffset + 1));
        node.put("hiddenLiteralStringLbrace", (Token)(Token)valueStack.get(valueStackOffset + 2));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        // The list order is struct, union, identifier, brace, with whichever of struct or union is
        // absent appearing as null.
        embeddedList.add((IASTNode)(IASTNode)node.get("struct"));
        embeddedList.add((IASTNode)(IASTNode)node.get("union"));
        embeddedList.add((IASTNode)(IASTNode)node.get("identifier"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringLbrace"));
        node.put("errorRecoveryList", embeddedList);
        // enterNamedScope receives the map itself, not a node, because the struct node does not
        // exist until case 149 or 150 reduces the body.
        nameBindingActions.enterNamedScope(node);
        return node;
      }
      // Unnamed head: no identifier key is stored, so the identifier slot of the recovery list is
      // null and consumers read null for it. enterNamedScope still receives the map.
      case 148: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("union", (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union"));
        node.put("struct", (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct"));
        node.put("hiddenLiteralStringLbrace", (Token)(Token)valueStack.get(valueStackOffset + 1));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("struct"));
        embeddedList.add((IASTNode)(IASTNode)node.get("union"));
        embeddedList.add((IASTNode)(IASTNode)node.get("identifier"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringLbrace"));
        node.put("errorRecoveryList", embeddedList);
        nameBindingActions.enterNamedScope(node);
        return node;
      }
      // Full body: slot 0 is the head map from case 147 or 148, slot 1 the member list, and slot 2
      // the closing token.
      case 149: {
        CStructOrUnionSpecifier node = new CStructOrUnionSpecifier();
        node.struct = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct");
        if (node.struct != null) {
          node.struct.setParent(node);
        }
        node.union = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union");
        if (node.union != null) {
          node.union.setParent(node);
        }
        // Null when the head map came from case 148, which stores no identifier.
        node.identifier = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("identifier");
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLbrace");
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.structDeclarationList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.structDeclarationList != null) {
          node.structDeclarationList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        // Takes no argument and pairs with the enterNamedScope call made when the head map at slot
        // 0 was reduced.
        nameBindingActions.exitNamedScope();
        return node;
      }
      // Empty body with only the head map and the closing token, so structDeclarationList stays
      // null. exitNamedScope closes the scope as in case 149.
      case 150: {
        CStructOrUnionSpecifier node = new CStructOrUnionSpecifier();
        node.struct = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct");
        if (node.struct != null) {
          node.struct.setParent(node);
        }
        node.union = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union");
        if (node.union != null) {
          node.union.setParent(node);
        }
        node.identifier = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("identifier");
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLbrace");
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.exitNamedScope();
        return node;
      }
      // Reference without a body: slot 0 is a map from case 152 or 153, and slot 1 is the tag
      // name. bindStructTag receives the node, and no scope is opened or closed.
      case 151: {
        CStructOrUnionSpecifier node = new CStructOrUnionSpecifier();
        node.union = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union");
        if (node.union != null) {
          node.union.setParent(node);
        }
        node.struct = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct");
        if (node.struct != null) {
          node.struct.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        nameBindingActions.bindStructTag(node);
        return node;
      }
      // Stores only struct, so get("union") returns null. The list still reserves both slots, in
      // union-then-struct order.
      case 152: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("struct", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("union"));
        embeddedList.add((IASTNode)(IASTNode)node.get("struct"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Mirror of case 152 for the union token; the struct entry of the list is null.
      case 153: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("union", (Token)(Token)valueStack.get(valueStackOffset + 0));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("union"));
        embeddedList.add((IASTNode)(IASTNode)node.get("struct"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Starts the member list of a struct or union.
      case 154: {
        IASTListNode<CStructDeclaration> list = new ASTListNode<CStructDeclaration>();
        CStructDeclaration elt = (CStructDeclaration)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends one member declaration to the list at slot 0 and returns the same list.
      case 155: {
        IASTListNode<CStructDeclaration> list = (IASTListNode<CStructDeclaration>)valueStack.get(valueStackOffset);
        CStructDeclaration elt = (CStructDeclaration)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Three slots: specifier-qualifier list, member declarator list, final token.
      // finishedStructDeclaration receives the node after all three are attached.
      case 156: {
        CStructDeclaration node = new CStructDeclaration();
        node.specifierQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.specifierQualifierList != null) {
          node.specifierQualifierList.setParent(node);
        }
        node.structDeclaratorList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.structDeclaratorList != null) {
          node.structDeclaratorList.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        nameBindingActions.finishedStructDeclaration(node);
        return node;
      }
      // Member that is itself a struct or union body. The head map at slot 0 is unpacked into a
      // separate CStructPrelude, and the member list, closing token and final token follow at
      // slots 1 to 3.
      case 157: {
        CStructDeclaration node = new CStructDeclaration();
        CStructPrelude prelude = new CStructPrelude();
        prelude.struct = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("struct");
        if (prelude.struct != null) {
          prelude.struct.setParent(prelude);
        }
        prelude.union = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("union");
        if (prelude.union != null) {
          prelude.union.setParent(prelude);
        }
        prelude.identifier = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("identifier");
        if (prelude.identifier != null) {
          prelude.identifier.setParent(prelude);
        }
        prelude.hiddenLiteralStringLbrace = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLbrace");
        if (prelude.hiddenLiteralStringLbrace != null) {
          prelude.hiddenLiteralStringLbrace.setParent(prelude);
        }
        // The prelude is attached to the declaration node, and its own tokens are attached to the
        // prelude, so those tokens sit one level below the declaration.
        node.structPrelude = prelude;
        if (prelude != null) {
          prelude.setParent(node);
        }
        node.structDeclarationList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.structDeclarationList != null) {
          node.structDeclarationList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Member slot holding only a static assertion; the other fields of the declaration stay
      // null.
      case 158: {
        CStructDeclaration node = new CStructDeclaration();
        node.staticAssert = (CStaticAssertion)(CStaticAssertion)valueStack.get(valueStackOffset + 0);
        if (node.staticAssert != null) {
          node.staticAssert.setParent(node);
        }
        return node;
      }
      // Starts a specifier-qualifier list. Like case 99, it calls setTypedefImpossible after each
      // element, here and in case 160.
      case 159: {
        IASTListNode<ICDeclarationSpecifier> list = new ASTListNode<ICDeclarationSpecifier>();
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Appends in place to the specifier-qualifier list at slot 0.
      case 160: {
        IASTListNode<ICDeclarationSpecifier> list = (IASTListNode<ICDeclarationSpecifier>)valueStack.get(valueStackOffset);
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.setTypedefImpossible();
        return list;
      }
      // Pass-through of a single specifier or qualifier.
      case 161: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 162: {
        ICDeclarationSpecifier result = (ICDeclarationSpecifier)(ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // First member declarator, added with a null separator; resetTypedefImpossible follows, as
      // in case 164.
      case 163: {
        ASTSeparatedListNode<CStructDeclarator> list = new ASTSeparatedListNode<CStructDeclarator>();
        CStructDeclarator elt = (CStructDeclarator)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.resetTypedefImpossible();
        return list;
      }
      // Extends the member declarator list. The separator at slot 1 is used without a null check.
      case 164: {
        ASTSeparatedListNode<CStructDeclarator> list = (ASTSeparatedListNode<CStructDeclarator>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        CStructDeclarator elt = (CStructDeclarator)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.resetTypedefImpossible();
        return list;
      }
      // Declarator only: enterStructDeclaration receives the node with constantExpression null.
      case 165: {
        CStructDeclarator node = new CStructDeclarator();
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        nameBindingActions.enterStructDeclaration(node);
        return node;
      }
      // Three slots: declarator, token and constant expression, all attached before
      // enterStructDeclaration runs.
      case 166: {
        CStructDeclarator node = new CStructDeclarator();
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.constantExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.constantExpression != null) {
          node.constantExpression.setParent(node);
        }
        nameBindingActions.enterStructDeclaration(node);
        return node;
      }
      // No declarator at all: the token at 0 and the constant expression at 1 are stored, and
      // enterStructDeclaration receives a node whose declarator is null.
      case 167: {
        CStructDeclarator node = new CStructDeclarator();
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.constantExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.constantExpression != null) {
          node.constantExpression.setParent(node);
        }
        nameBindingActions.enterStructDeclaration(node);
        return node;
      }
      // Five slots: keyword, name, opening token, enumerator list, closing token.
      // processEnumSpecifier runs on the complete node, as it does in cases 169 to 174.
      case 168: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.enumeratorList = (IASTListNode)valueStack.get(valueStackOffset + 3);
        if (node.enumeratorList != null) {
          node.enumeratorList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Named with empty braces: four slots, and enumeratorList stays null.
      case 169: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Unnamed: identifier stays null, and the list moves to slot 2.
      case 170: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.enumeratorList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.enumeratorList != null) {
          node.enumeratorList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Unnamed and empty: only the keyword and the two enclosing tokens are present.
      case 171: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Named form with a token stored in hiddenLiteralStringComma after the list at slot 4, which
      // pushes the closing token to slot 5.
      case 172: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.enumeratorList = (IASTListNode)valueStack.get(valueStackOffset + 3);
        if (node.enumeratorList != null) {
          node.enumeratorList.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Unnamed counterpart of case 172: list at 2, comma-field token at 3, closing token at 4.
      case 173: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.enumeratorList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.enumeratorList != null) {
          node.enumeratorList.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // Name only, no body: two slots, and every brace field and the list stay null when
      // processEnumSpecifier runs.
      case 174: {
        CEnumSpecifier node = new CEnumSpecifier();
        node.hiddenLiteralStringEnum = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringEnum != null) {
          node.hiddenLiteralStringEnum.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        nameBindingActions.processEnumSpecifier(node);
        return node;
      }
      // First enumerator, added with a null separator.
      case 175: {
        ASTSeparatedListNode<CEnumerator> list = new ASTSeparatedListNode<CEnumerator>();
        CEnumerator elt = (CEnumerator)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Extends the enumerator list in place; for three enumerators it holds (null, e1), (t1, e2),
      // (t2, e3).
      case 176: {
        ASTSeparatedListNode<CEnumerator> list = (ASTSeparatedListNode<CEnumerator>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        CEnumerator elt = (CEnumerator)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // The enumerator name comes from a map built by case 8 under constant, and it is wrapped in
      // a CEnumerationConstant one level below the enumerator. processEnumConstant runs with
      // constantExpression null.
      case 177: {
        CEnumerator node = new CEnumerator();
        CEnumerationConstant enumerationConstant = new CEnumerationConstant();
        enumerationConstant.constant = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("constant");
        if (enumerationConstant.constant != null) {
          enumerationConstant.constant.setParent(enumerationConstant);
        }
        node.enumerationConstant = enumerationConstant;
        if (enumerationConstant != null) {
          enumerationConstant.setParent(node);
        }
        nameBindingActions.processEnumConstant(node);
        return node;
      }
      // Three slots: the name map at 0, token at 1 and value expression at 2. The value is
      // attached before processEnumConstant runs.
      case 178: {
        CEnumerator node = new CEnumerator();
        CEnumerationConstant enumerationConstant = new CEnumerationConstant();
        enumerationConstant.constant = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("constant");
        if (enumerationConstant.constant != null) {
          enumerationConstant.constant.setParent(enumerationConstant);
        }
        node.enumerationConstant = enumerationConstant;
        if (enumerationConstant != null) {
          enumerationConstant.setParent(node);
        }
        node.hiddenLiteralStringEquals = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringEquals != null) {
          node.hiddenLiteralStringEquals.setParent(node);
        }
        node.constantExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.constantExpression != null) {
          node.constantExpression.setParent(node);
        }
        nameBindingActions.processEnumConstant(node);
        return node;
      }
      // Qualifier token stored in const_ and passed to setQualifier; cases 181 and 183 do the same
      // with restrict and volatile_.
      case 179: {
        CTypeQualifier node = new CTypeQualifier();
        node.const_ = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.const_ != null) {
          node.const_.setParent(node);
        }
        nameBindingActions.setQualifier(node);
        return node;
      }
      // Same field as case 179, but without the setQualifier call.
      case 180: {
        CTypeQualifier node = new CTypeQualifier();
        node.const_ = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.const_ != null) {
          node.const_.setParent(node);
        }
        return node;
      }
      // Stores restrict and calls setQualifier.
      case 181: {
        CTypeQualifier node = new CTypeQualifier();
        node.restrict = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.restrict != null) {
          node.restrict.setParent(node);
        }
        nameBindingActions.setQualifier(node);
        return node;
      }
      // restrict again without setQualifier, as case 180 does for const_.
      case 182: {
        CTypeQualifier node = new CTypeQualifier();
        node.restrict = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.restrict != null) {
          node.restrict.setParent(node);
        }
        return node;
      }
      // volatile_ with setQualifier; no case stores volatile_ without the call.
      case 183: {
        CTypeQualifier node = new CTypeQualifier();
        node.volatile_ = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.volatile_ != null) {
          node.volatile_.setParent(node);
        }
        nameBindingActions.setQualifier(node);
        return node;
      }
      // Token stored in flash with no hook; cases 185 to 189 share this body.
      case 184: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      case 185: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      case 186: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      case 187: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      case 188: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      case 189: {
        CTypeQualifier node = new CTypeQualifier();
        node.flash = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.flash != null) {
          node.flash.setParent(node);
        }
        return node;
      }
      // Token stored in memx with no hook.
      case 190: {
        CTypeQualifier node = new CTypeQualifier();
        node.memx = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.memx != null) {
          node.memx.setParent(node);
        }
        return node;
      }
      // Like cases 190 and 192, a one-field qualifier with no hook; only the field that receives
      // the token differs.
      case 191: {
        CTypeQualifier node = new CTypeQualifier();
        node.far = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.far != null) {
          node.far.setParent(node);
        }
        return node;
      }
      case 192: {
        CTypeQualifier node = new CTypeQualifier();
        node.ea = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.ea != null) {
          node.ea.setParent(node);
        }
        return node;
      }
      // Function specifier stored in inline; cases 194 and 195 share this body.
      case 193: {
        CFunctionSpecifier node = new CFunctionSpecifier();
        node.inline = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.inline != null) {
          node.inline.setParent(node);
        }
        return node;
      }
      case 194: {
        CFunctionSpecifier node = new CFunctionSpecifier();
        node.inline = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.inline != null) {
          node.inline.setParent(node);
        }
        return node;
      }
      case 195: {
        CFunctionSpecifier node = new CFunctionSpecifier();
        node.inline = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.inline != null) {
          node.inline.setParent(node);
        }
        return node;
      }
      // Pointer at slot 0, direct declarator at 1. resetTypedefImpossible follows, as in case 197.
      case 196: {
        CDeclarator node = new CDeclarator();
        node.pointer = (CPointer)(CPointer)valueStack.get(valueStackOffset + 0);
        if (node.pointer != null) {
          node.pointer.setParent(node);
        }
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        nameBindingActions.resetTypedefImpossible();
        return node;
      }
      // Declarator without a pointer, so pointer stays null.
      case 197: {
        CDeclarator node = new CDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        nameBindingActions.resetTypedefImpossible();
        return node;
      }
      // Map of the direct declarator at slot 0 and the opening token at slot 1, read back by cases
      // 210 to 212. resetTypedefImpossible and then addNesting run when this prefix is reduced,
      // before the parameters that follow it.
      case 198: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("directDeclarator", (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0));
        node.put("hiddenLiteralStringLparen", (Token)(Token)valueStack.get(valueStackOffset + 1));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("directDeclarator"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringLparen"));
        node.put("errorRecoveryList", embeddedList);
        nameBindingActions.resetTypedefImpossible();
        // The parameters after this prefix are all reduced after both calls, so they see the
        // nesting already added.
        nameBindingActions.addNesting();
        return node;
      }
      // Plain name stored as an identifier token only; no hook is called, unlike case 9 for
      // identifier expressions.
      case 199: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        return node;
      }
      // Three slots: a nested declarator between two tokens, stored in declarator rather than
      // directDeclarator.
      case 200: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Five slots: inner direct declarator, token, qualifier list, size expression, token.
      case 201: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Qualifiers but no size expression; assignmentExpression stays null.
      case 202: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Size expression without qualifiers; typeQualifierList stays null.
      case 203: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Neither qualifiers nor size: only the inner declarator and the two tokens.
      case 204: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // The token stored in hiddenLiteralStringStatic sits before the qualifier list, giving six
      // slots.
      case 205: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 3);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Like case 205 with no qualifier list; the size expression moves to slot 3.
      case 206: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // The token stored in static2 comes after the qualifier list, so static2 rather than
      // hiddenLiteralStringStatic is set, and consumers must check both fields.
      case 207: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.static2 = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.static2 != null) {
          node.static2.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Token in hiddenLiteralStringAsterisk after the qualifier list, with no size expression.
      case 208: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Asterisk-field token directly after the opening token, with no qualifiers.
      case 209: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Slot 0 is the map from case 198; its directDeclarator and opening token are unpacked here,
      // then the parameter type list at slot 1 and the closing token at slot 2.
      case 210: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("directDeclarator");
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLparen");
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.parameterTypeList = (CParameterTypeList)(CParameterTypeList)valueStack.get(valueStackOffset + 1);
        if (node.parameterTypeList != null) {
          node.parameterTypeList.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        // handleFunction gets the finished node first. setInsideFunction and
        // resetInsideKnRFunction, which take no node, follow it in that order.
        nameBindingActions.handleFunction(node);
        nameBindingActions.setInsideFunction();
        nameBindingActions.resetInsideKnRFunction();
        return node;
      }
      // Identifier-list form: same unpacking as case 210, but the list at slot 1 comes from cases
      // 227 and 228, and setInsideKnRFunction is called instead of the reset.
      case 211: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("directDeclarator");
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLparen");
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.identifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.identifierList != null) {
          node.identifierList.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        nameBindingActions.handleFunction(node);
        nameBindingActions.setInsideFunction();
        nameBindingActions.setInsideKnRFunction();
        return node;
      }
      // Form with nothing between the tokens: only the map and the closing token. This case also
      // calls setInsideKnRFunction rather than the reset that case 210 uses.
      case 212: {
        CDirectDeclarator node = new CDirectDeclarator();
        node.directDeclarator = (CDirectDeclarator)(CDirectDeclarator)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("directDeclarator");
        if (node.directDeclarator != null) {
          node.directDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringLparen");
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        nameBindingActions.handleFunction(node);
        nameBindingActions.setInsideFunction();
        nameBindingActions.setInsideKnRFunction();
        return node;
      }
      // Asterisk token with a qualifier list and no further pointer.
      case 213: {
        CPointer node = new CPointer();
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        return node;
      }
      // Bare asterisk token: both typeQualifierList and pointer stay null.
      case 214: {
        CPointer node = new CPointer();
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        return node;
      }
      // Pointer chain: the next CPointer, at slot 2, is nested in pointer. For two asterisks with
      // a qualifier list after the first, the outer node holds the first token and the list, and
      // its pointer field holds the node for the second asterisk.
      case 215: {
        CPointer node = new CPointer();
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.pointer = (CPointer)(CPointer)valueStack.get(valueStackOffset + 2);
        if (node.pointer != null) {
          node.pointer.setParent(node);
        }
        return node;
      }
      // Chain without qualifiers: the rest of the chain is at slot 1.
      case 216: {
        CPointer node = new CPointer();
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.pointer = (CPointer)(CPointer)valueStack.get(valueStackOffset + 1);
        if (node.pointer != null) {
          node.pointer.setParent(node);
        }
        return node;
      }
      // Qualifier list, typed as a list of ICDeclarationSpecifier. Unlike cases 99 and 159, no
      // hook runs.
      case 217: {
        IASTListNode<ICDeclarationSpecifier> list = new ASTListNode<ICDeclarationSpecifier>();
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends the next qualifier to the same list object.
      case 218: {
        IASTListNode<ICDeclarationSpecifier> list = (IASTListNode<ICDeclarationSpecifier>)valueStack.get(valueStackOffset);
        ICDeclarationSpecifier elt = (ICDeclarationSpecifier)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Parameter list only. setParamDeclarationScope(false) runs once the whole list is reduced,
      // as in cases 220 and 221.
      case 219: {
        CParameterTypeList node = new CParameterTypeList();
        node.parameterList = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.parameterList != null) {
          node.parameterList.setParent(node);
        }
        // Every case that calls this hook passes false.
        nameBindingActions.setParamDeclarationScope(false);
        return node;
      }
      // Three slots: the list, a token, and the token stored in ellipsis.
      case 220: {
        CParameterTypeList node = new CParameterTypeList();
        node.parameterList = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.parameterList != null) {
          node.parameterList.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.ellipsis = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.ellipsis != null) {
          node.ellipsis.setParent(node);
        }
        nameBindingActions.setParamDeclarationScope(false);
        return node;
      }
      // Recursive form: one parameter declaration at 0, a token at 1, then another parameter type
      // list at 2 nested inside this one, so a run of these forms nests to the right.
      case 221: {
        CParameterTypeList node = new CParameterTypeList();
        node.parameterDeclaration = (CParameterDeclaration)(CParameterDeclaration)valueStack.get(valueStackOffset + 0);
        if (node.parameterDeclaration != null) {
          node.parameterDeclaration.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.parameterTypeList = (CParameterTypeList)(CParameterTypeList)valueStack.get(valueStackOffset + 2);
        if (node.parameterTypeList != null) {
          node.parameterTypeList.setParent(node);
        }
        nameBindingActions.setParamDeclarationScope(false);
        return node;
      }
      // First parameter, added with a null separator. resetTypedefImpossible runs after it and
      // after every later one in case 223.
      case 222: {
        ASTSeparatedListNode<CParameterDeclaration> list = new ASTSeparatedListNode<CParameterDeclaration>();
        CParameterDeclaration elt = (CParameterDeclaration)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.resetTypedefImpossible();
        return list;
      }
      // Extends the parameter list; slot 1 must hold a token because it is used without a null
      // check.
      case 223: {
        ASTSeparatedListNode<CParameterDeclaration> list = (ASTSeparatedListNode<CParameterDeclaration>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        CParameterDeclaration elt = (CParameterDeclaration)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.resetTypedefImpossible();
        return list;
      }
      // Parameter with a named declarator; handleParameterDeclaration sees the finished node.
      case 224: {
        CParameterDeclaration node = new CParameterDeclaration();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        nameBindingActions.handleParameterDeclaration(node);
        return node;
      }
      // Parameter with an abstract declarator, so declarator stays null.
      case 225: {
        CParameterDeclaration node = new CParameterDeclaration();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        node.abstractDeclarator = (CAbstractDeclarator)(CAbstractDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.abstractDeclarator != null) {
          node.abstractDeclarator.setParent(node);
        }
        nameBindingActions.handleParameterDeclaration(node);
        return node;
      }
      // Specifiers only: both declarator fields stay null when handleParameterDeclaration runs.
      case 226: {
        CParameterDeclaration node = new CParameterDeclaration();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        nameBindingActions.handleParameterDeclaration(node);
        return node;
      }
      // Starts an identifier list; collectKnRParams receives the list after this and every later
      // addition.
      case 227: {
        ASTSeparatedListNode<Token> list = new ASTSeparatedListNode<Token>();
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.collectKnRParams(list);
        return list;
      }
      // collectKnRParams is handed the whole list so far each time. With names a, b and c, it is
      // called three times, with one, two and then three entries, always on the same list object.
      case 228: {
        ASTSeparatedListNode<Token> list = (ASTSeparatedListNode<Token>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        nameBindingActions.collectKnRParams(list);
        return list;
      }
      // Specifier-qualifier list plus abstract declarator. popPendingNamedScope receives the
      // finished node, as it does in case 230.
      case 229: {
        CTypeName node = new CTypeName();
        node.specifierQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.specifierQualifierList != null) {
          node.specifierQualifierList.setParent(node);
        }
        node.abstractDeclarator = (CAbstractDeclarator)(CAbstractDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.abstractDeclarator != null) {
          node.abstractDeclarator.setParent(node);
        }
        nameBindingActions.popPendingNamedScope(node);
        return node;
      }
      // Type name without a declarator; abstractDeclarator stays null.
      case 230: {
        CTypeName node = new CTypeName();
        node.specifierQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.specifierQualifierList != null) {
          node.specifierQualifierList.setParent(node);
        }
        nameBindingActions.popPendingNamedScope(node);
        return node;
      }
      // Pointer-only abstract declarator.
      case 231: {
        CAbstractDeclarator node = new CAbstractDeclarator();
        node.pointer = (CPointer)(CPointer)valueStack.get(valueStackOffset + 0);
        if (node.pointer != null) {
          node.pointer.setParent(node);
        }
        return node;
      }
      // Pointer plus direct abstract declarator.
      case 232: {
        CAbstractDeclarator node = new CAbstractDeclarator();
        node.pointer = (CPointer)(CPointer)valueStack.get(valueStackOffset + 0);
        if (node.pointer != null) {
          node.pointer.setParent(node);
        }
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        return node;
      }
      // Direct abstract declarator without a pointer.
      case 233: {
        CAbstractDeclarator node = new CAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        return node;
      }
      // An abstract declarator nested between two tokens.
      case 234: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.abstractDeclarator = (CAbstractDeclarator)(CAbstractDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.abstractDeclarator != null) {
          node.abstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Five slots with an inner direct abstract declarator at 0, mirroring case 201 for named
      // declarators.
      case 235: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Qualifiers, no size expression.
      case 236: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Size expression, no qualifiers.
      case 237: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Inner declarator plus the two tokens only.
      case 238: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Same as case 235 but with no inner declarator, so every slot shifts down by one.
      case 239: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Leading token with a qualifier list only.
      case 240: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Size expression only, between the two tokens.
      case 241: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Just the two tokens; every other field stays null.
      case 242: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Token stored in hiddenLiteralStringStatic before the qualifier list, giving six slots.
      case 243: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 3);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // No qualifier list, so the size expression is at slot 3.
      case 244: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // No inner declarator; the hiddenLiteralStringStatic token is at slot 1.
      case 245: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Four slots: the tokens around a static-field token and a size expression.
      case 246: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringStatic = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringStatic != null) {
          node.hiddenLiteralStringStatic.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // static2 after the qualifier list, mirroring case 207.
      case 247: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.static2 = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.static2 != null) {
          node.static2.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // No inner declarator; static2 is at slot 2.
      case 248: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.typeQualifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.typeQualifierList != null) {
          node.typeQualifierList.setParent(node);
        }
        node.static2 = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.static2 != null) {
          node.static2.setParent(node);
        }
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Token in hiddenLiteralStringAsterisk between the Lbracket and Rbracket tokens, with an
      // inner declarator at 0.
      case 249: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Same as case 249 without an inner declarator.
      case 250: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.hiddenLiteralStringAsterisk = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringAsterisk != null) {
          node.hiddenLiteralStringAsterisk.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Parameter type list at slot 2 after an inner declarator. Unlike case 210, no function
      // hooks run for abstract declarators.
      case 251: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.parameterTypeList = (CParameterTypeList)(CParameterTypeList)valueStack.get(valueStackOffset + 2);
        if (node.parameterTypeList != null) {
          node.parameterTypeList.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Only the Lparen and Rparen tokens after the inner declarator; parameterTypeList stays
      // null.
      case 252: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.directAbstractDeclarator = (CDirectAbstractDeclarator)(CDirectAbstractDeclarator)valueStack.get(valueStackOffset + 0);
        if (node.directAbstractDeclarator != null) {
          node.directAbstractDeclarator.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Parameter type list without an inner declarator.
      case 253: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.parameterTypeList = (CParameterTypeList)(CParameterTypeList)valueStack.get(valueStackOffset + 1);
        if (node.parameterTypeList != null) {
          node.parameterTypeList.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Only the two tokens are present.
      case 254: {
        CDirectAbstractDeclarator node = new CDirectAbstractDeclarator();
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        return node;
      }
      // Single expression initializer.
      case 255: {
        CInitializer node = new CInitializer();
        node.assignmentExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.assignmentExpression != null) {
          node.assignmentExpression.setParent(node);
        }
        return node;
      }
      // Braced initializer: tokens at 0 and 2 around the list.
      case 256: {
        CInitializer node = new CInitializer();
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.initializerList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.initializerList != null) {
          node.initializerList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        return node;
      }
      // Adds a token stored in hiddenLiteralStringComma before the closing token at slot 3.
      case 257: {
        CInitializer node = new CInitializer();
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        node.initializerList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.initializerList != null) {
          node.initializerList.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        return node;
      }
      // First element of an initializer list. Each element is its own CInitializerList node inside
      // an ASTListNode; here the designation map at slot 0, from case 262 or 263, and the
      // initializer at slot 1 fill it.
      case 258: {
        CInitializerList node = new CInitializerList();
        // Null when the map came from case 262, which stores designatorList and the token after it
        // instead.
        node.identifier = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("identifier");
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringColon");
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.designatorList = (IASTListNode)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("designatorList");
        if (node.designatorList != null) {
          node.designatorList.setParent(node);
        }
        node.hiddenLiteralStringEquals = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 0))).get("hiddenLiteralStringEquals");
        if (node.hiddenLiteralStringEquals != null) {
          node.hiddenLiteralStringEquals.setParent(node);
        }
        node.initializer = (CInitializer)(CInitializer)valueStack.get(valueStackOffset + 1);
        if (node.initializer != null) {
          node.initializer.setParent(node);
        }
        // The new node goes into a fresh list, so later cases append to the list rather than to
        // the node.
        ASTListNode<CInitializerList> list = new ASTListNode<CInitializerList>();
        list.add(node);
        node.setParent(list);
        return list;
      }
      // First element without a designation: only initializer is set.
      case 259: {
        CInitializerList node = new CInitializerList();
        node.initializer = (CInitializer)(CInitializer)valueStack.get(valueStackOffset + 0);
        if (node.initializer != null) {
          node.initializer.setParent(node);
        }
        ASTListNode<CInitializerList> list = new ASTListNode<CInitializerList>();
        list.add(node);
        node.setParent(list);
        return list;
      }
      // Later element: slot 0 is the list built so far, slot 1 the separator, slot 2 the
      // designation map and slot 3 the initializer. The separator is stored on the new element, so
      // for elements a and b, the node for b holds the token that preceded it.
      case 260: {
        CInitializerList node = new CInitializerList();
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.identifier = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 2))).get("identifier");
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 2))).get("hiddenLiteralStringColon");
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.designatorList = (IASTListNode)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 2))).get("designatorList");
        if (node.designatorList != null) {
          node.designatorList.setParent(node);
        }
        node.hiddenLiteralStringEquals = (Token)(Token)((Map<String, Object>)((Map<String, Object>)valueStack.get(valueStackOffset + 2))).get("hiddenLiteralStringEquals");
        if (node.hiddenLiteralStringEquals != null) {
          node.hiddenLiteralStringEquals.setParent(node);
        }
        node.initializer = (CInitializer)(CInitializer)valueStack.get(valueStackOffset + 3);
        if (node.initializer != null) {
          node.initializer.setParent(node);
        }
        // Appended to the existing list, so all elements end up in the single list first returned
        // by case 258 or 259.
        ASTListNode<CInitializerList> list = (ASTListNode<CInitializerList>)valueStack.get(valueStackOffset);
        list.add(node);
        node.setParent(list);
        return list;
      }
      // Later element without a designation: list at 0, separator at 1, initializer at 2.
      case 261: {
        CInitializerList node = new CInitializerList();
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.initializer = (CInitializer)(CInitializer)valueStack.get(valueStackOffset + 2);
        if (node.initializer != null) {
          node.initializer.setParent(node);
        }
        ASTListNode<CInitializerList> list = (ASTListNode<CInitializerList>)valueStack.get(valueStackOffset);
        list.add(node);
        node.setParent(list);
        return list;
      }
      // Designation map for a designator list followed by a token. identifier and the colon token
      // are never stored, so their recovery-list slots are null, and case 258 or 260 reads null
      // for them.
      case 262: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("designatorList", (IASTListNode)valueStack.get(valueStackOffset + 0));
        node.put("hiddenLiteralStringEquals", (Token)(Token)valueStack.get(valueStackOffset + 1));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("identifier"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringColon"));
        embeddedList.add((IASTNode)(IASTNode)node.get("designatorList"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringEquals"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Designation map for a name followed by a token. Here designatorList and the equals-field
      // token are absent, so the list holds them as null.
      case 263: {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("identifier", (Token)(Token)valueStack.get(valueStackOffset + 0));
        node.put("hiddenLiteralStringColon", (Token)(Token)valueStack.get(valueStackOffset + 1));
        ASTListNode<IASTNode> embeddedList = new ASTListNode<IASTNode>();
        embeddedList.add((IASTNode)(IASTNode)node.get("identifier"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringColon"));
        embeddedList.add((IASTNode)(IASTNode)node.get("designatorList"));
        embeddedList.add((IASTNode)(IASTNode)node.get("hiddenLiteralStringEquals"));
        node.put("errorRecoveryList", embeddedList);
        return node;
      }
      // Starts a designator list.
      case 264: {
        IASTListNode<CDesignator> list = new ASTListNode<CDesignator>();
        CDesignator elt = (CDesignator)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends one designator to the list at slot 0.
      case 265: {
        IASTListNode<CDesignator> list = (IASTListNode<CDesignator>)valueStack.get(valueStackOffset);
        CDesignator elt = (CDesignator)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Index designator: a constant expression between two tokens.
      case 266: {
        CDesignator node = new CDesignator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.constantExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.constantExpression != null) {
          node.constantExpression.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Member designator: a token followed by an identifier token.
      case 267: {
        CDesignator node = new CDesignator();
        node.hiddenLiteralStringPeriod = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringPeriod != null) {
          node.hiddenLiteralStringPeriod.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        return node;
      }
      // Range designator: two expressions at slots 1 and 3, separated by the token stored in
      // hiddenLiteralStringPeriodPeriodPeriod.
      case 268: {
        CDesignator node = new CDesignator();
        node.hiddenLiteralStringLbracket = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbracket != null) {
          node.hiddenLiteralStringLbracket.setParent(node);
        }
        node.primaryExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.primaryExpression != null) {
          node.primaryExpression.setParent(node);
        }
        node.hiddenLiteralStringPeriodPeriodPeriod = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringPeriodPeriodPeriod != null) {
          node.hiddenLiteralStringPeriodPeriodPeriod.setParent(node);
        }
        node.primaryExpression2 = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.primaryExpression2 != null) {
          node.primaryExpression2.setParent(node);
        }
        node.hiddenLiteralStringRbracket = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRbracket != null) {
          node.hiddenLiteralStringRbracket.setParent(node);
        }
        return node;
      }
      // Pass-through. Statement cases 269 to 274 each return their one child, narrowed by the cast
      // to the expected kind.
      case 269: {
        ICLabeledStatement result = (ICLabeledStatement)(ICLabeledStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Compound statement passed through unchanged.
      case 270: {
        CCompoundStatement result = (CCompoundStatement)(CCompoundStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 271: {
        CExpressionStatement result = (CExpressionStatement)(CExpressionStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 272: {
        ICSelectionStatement result = (ICSelectionStatement)(ICSelectionStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Iteration statement returned as is; a value of any other kind at slot 0 fails the cast.
      case 273: {
        ICIterationStatement result = (ICIterationStatement)(ICIterationStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 274: {
        ICJumpStatement result = (ICJumpStatement)(ICJumpStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Three slots: identifier, token, statement. enterLabel receives the node only after the
      // labelled statement is attached.
      case 275: {
        CLabeledStatement node = new CLabeledStatement();
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 2);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        // This is the only enterLabel call; the uses of labels reach the name-binding object
        // through bindLabel in case 312.
        nameBindingActions.enterLabel(node);
        return node;
      }
      // Four slots: keyword, constant expression, token, statement.
      case 276: {
        CCaseStatement node = new CCaseStatement();
        node.hiddenLiteralStringCase = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringCase != null) {
          node.hiddenLiteralStringCase.setParent(node);
        }
        node.constantExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.constantExpression != null) {
          node.constantExpression.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 3);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Range form: two expressions at slots 1 and 3 around the
      // hiddenLiteralStringPeriodPeriodPeriod token, then the colon-field token and the statement.
      case 277: {
        CCaseStatement node = new CCaseStatement();
        node.hiddenLiteralStringCase = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringCase != null) {
          node.hiddenLiteralStringCase.setParent(node);
        }
        node.primaryExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.primaryExpression != null) {
          node.primaryExpression.setParent(node);
        }
        node.hiddenLiteralStringPeriodPeriodPeriod = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringPeriodPeriodPeriod != null) {
          node.hiddenLiteralStringPeriodPeriodPeriod.setParent(node);
        }
        node.primaryExpression2 = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.primaryExpression2 != null) {
          node.primaryExpression2.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 5);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Three slots: keyword token, colon-field token, statement.
      case 278: {
        CDefaultStatement node = new CDefaultStatement();
        node.hiddenLiteralStringDefault = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringDefault != null) {
          node.hiddenLiteralStringDefault.setParent(node);
        }
        node.hiddenLiteralStringColon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringColon != null) {
          node.hiddenLiteralStringColon.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 2);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // The opening token gets a node of its own so that its hooks run when it is reduced, which
      // in a bottom-up parse happens before any block item after it.
      // handleFunctionDefinition(true) is called first, then enterScope, and cases 280 to 283
      // close the scope with exitScope.
      case 279: {
        COpenBrace node = new COpenBrace();
        node.hiddenLiteralStringLbrace = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringLbrace != null) {
          node.hiddenLiteralStringLbrace.setParent(node);
        }
        nameBindingActions.handleFunctionDefinition(true);
        nameBindingActions.enterScope();
        return node;
      }
      case 280: {
        // Four slots: open-brace node, local label declaration, block items, closing token.
        CCompoundStatement node = new CCompoundStatement();
        node.openBrace = (COpenBrace)(COpenBrace)valueStack.get(valueStackOffset + 0);
        if (node.openBrace != null) {
          node.openBrace.setParent(node);
        }
        node.locallyDeclaredLabels = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 1);
        if (node.locallyDeclaredLabels != null) {
          node.locallyDeclaredLabels.setParent(node);
        }
        node.blockItemList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.blockItemList != null) {
          node.blockItemList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        // exitScope receives the finished statement, whose openBrace reduction made the matching
        // enterScope call.
        nameBindingActions.exitScope(node);
        return node;
      }
      // Label declaration but no block items; blockItemList stays null.
      case 281: {
        CCompoundStatement node = new CCompoundStatement();
        node.openBrace = (COpenBrace)(COpenBrace)valueStack.get(valueStackOffset + 0);
        if (node.openBrace != null) {
          node.openBrace.setParent(node);
        }
        node.locallyDeclaredLabels = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 1);
        if (node.locallyDeclaredLabels != null) {
          node.locallyDeclaredLabels.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.exitScope(node);
        return node;
      }
      // Block items without label declarations; locallyDeclaredLabels stays null.
      case 282: {
        CCompoundStatement node = new CCompoundStatement();
        node.openBrace = (COpenBrace)(COpenBrace)valueStack.get(valueStackOffset + 0);
        if (node.openBrace != null) {
          node.openBrace.setParent(node);
        }
        node.blockItemList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.blockItemList != null) {
          node.blockItemList.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.exitScope(node);
        return node;
      }
      // Empty block with only the open-brace node and the closing token. The scope is still
      // entered in case 279 and exited here, keeping the pair balanced.
      case 283: {
        CCompoundStatement node = new CCompoundStatement();
        node.openBrace = (COpenBrace)(COpenBrace)valueStack.get(valueStackOffset + 0);
        if (node.openBrace != null) {
          node.openBrace.setParent(node);
        }
        node.hiddenLiteralStringRbrace = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringRbrace != null) {
          node.hiddenLiteralStringRbrace.setParent(node);
        }
        nameBindingActions.exitScope(node);
        return node;
      }
      // Three slots: keyword token, label list, final token.
      case 284: {
        CLocallyDeclaredLabel node = new CLocallyDeclaredLabel();
        node.hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore != null) {
          node.hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore.setParent(node);
        }
        node.localLabelIdentifierList = (IASTListNode)valueStack.get(valueStackOffset + 1);
        if (node.localLabelIdentifierList != null) {
          node.localLabelIdentifierList.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Starts the label name list with a null separator.
      case 285: {
        ASTSeparatedListNode<Token> list = new ASTSeparatedListNode<Token>();
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 0);
        list.add(null, elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Extends the label name list; slot 1 must hold a token.
      case 286: {
        ASTSeparatedListNode<Token> list = (ASTSeparatedListNode<Token>)valueStack.get(valueStackOffset);
        Token token = (Token)(Token)valueStack.get(valueStackOffset + 1);
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 2);
        list.add(token, elt);
        token.setParent(list);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Starts the block item list.
      case 287: {
        IASTListNode<ICBlockItem> list = new ASTListNode<ICBlockItem>();
        ICBlockItem elt = (ICBlockItem)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends a block item; one list collects all the items of the block.
      case 288: {
        IASTListNode<ICBlockItem> list = (IASTListNode<ICBlockItem>)valueStack.get(valueStackOffset);
        ICBlockItem elt = (ICBlockItem)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // A declaration passes through unchanged.
      case 289: {
        ICDeclaration result = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // A statement passes through unchanged.
      case 290: {
        ICStatement result = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // A function definition at slot 0 passes through unchanged.
      case 291: {
        CFunctionDefinition result = (CFunctionDefinition)(CFunctionDefinition)valueStack.get(valueStackOffset + 0);
        return result;
      }
      case 292: {
        CStaticAssertion result = (CStaticAssertion)(CStaticAssertion)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Expression and terminating token.
      case 293: {
        CExpressionStatement node = new CExpressionStatement();
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 0);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Token only: expression stays null on this statement.
      case 294: {
        CExpressionStatement node = new CExpressionStatement();
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Five slots: keyword, token, condition, token, statement; statement2 stays null.
      case 295: {
        CIfStatement node = new CIfStatement();
        node.hiddenLiteralStringIf = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringIf != null) {
          node.hiddenLiteralStringIf.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 4);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Seven slots: the same as case 295, plus an else-field token at 5 and the second statement
      // at 6.
      case 296: {
        CIfStatement node = new CIfStatement();
        node.hiddenLiteralStringIf = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringIf != null) {
          node.hiddenLiteralStringIf.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 4);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        node.hiddenLiteralStringElse = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringElse != null) {
          node.hiddenLiteralStringElse.setParent(node);
        }
        node.statement2 = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement2 != null) {
          node.statement2.setParent(node);
        }
        return node;
      }
      // Same five-slot layout as case 295, stored in a switch node.
      case 297: {
        CSwitchStatement node = new CSwitchStatement();
        node.hiddenLiteralStringSwitch = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringSwitch != null) {
          node.hiddenLiteralStringSwitch.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 4);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Five slots, with the body at slot 4 after the condition.
      case 298: {
        CWhileStatement node = new CWhileStatement();
        node.hiddenLiteralStringWhile = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringWhile != null) {
          node.hiddenLiteralStringWhile.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 4);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Seven slots with the body first: keyword, body, while-field token, two tokens around the
      // condition, then the final token.
      case 299: {
        CDoStatement node = new CDoStatement();
        node.hiddenLiteralStringDo = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringDo != null) {
          node.hiddenLiteralStringDo.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 1);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        node.hiddenLiteralStringWhile = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringWhile != null) {
          node.hiddenLiteralStringWhile.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // All three clauses present, giving nine slots. Cases 301 to 307 each drop one or more
      // clauses, shifting later slots down by one per missing clause and leaving that clause's
      // field null.
      case 300: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.initExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.initExpression != null) {
          node.initExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.loopExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 6);
        if (node.loopExpression != null) {
          node.loopExpression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 7);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 8);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Loop clause missing: loopExpression stays null, the closing token is at 6 and the body at
      // 7.
      case 301: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.initExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.initExpression != null) {
          node.initExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 7);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Test clause missing: the two semicolon-field tokens are adjacent at slots 3 and 4.
      case 302: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.initExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.initExpression != null) {
          node.initExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.loopExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 5);
        if (node.loopExpression != null) {
          node.loopExpression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 7);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Only the init clause: init at 2, tokens at 3, 4 and 5, body at 6.
      case 303: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.initExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.initExpression != null) {
          node.initExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // No init clause: the first token after the opening token is at slot 2, and initExpression
      // stays null.
      case 304: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.loopExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 5);
        if (node.loopExpression != null) {
          node.loopExpression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 7);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Test clause only, at slot 3.
      case 305: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.testExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.testExpression != null) {
          node.testExpression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Loop clause only, at slot 4.
      case 306: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.loopExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.loopExpression != null) {
          node.loopExpression.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // No clause at all: six slots, and all three expression fields stay null.
      case 307: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringSemicolon2 = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon2 != null) {
          node.hiddenLiteralStringSemicolon2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 5);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Declaration form: the declaration at slot 2 carries its own terminating token, as
      // CDeclaration does in case 97, so only one semicolon-field token follows. The test is
      // stored in expression and the loop part in expression2, not in testExpression and
      // loopExpression.
      case 308: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.declaration = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 2);
        if (node.declaration != null) {
          node.declaration.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.expression2 = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 5);
        if (node.expression2 != null) {
          node.expression2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 7);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Declaration and test, no loop part: expression2 stays null.
      case 309: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.declaration = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 2);
        if (node.declaration != null) {
          node.declaration.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 3);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Declaration and loop part, no test: the token at 3 is stored in
      // hiddenLiteralStringSemicolon, and the loop part in expression2.
      case 310: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.declaration = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 2);
        if (node.declaration != null) {
          node.declaration.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.expression2 = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.expression2 != null) {
          node.expression2.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 6);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Declaration only: expression and expression2 both stay null.
      case 311: {
        CForStatement node = new CForStatement();
        node.hiddenLiteralStringFor = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringFor != null) {
          node.hiddenLiteralStringFor.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.declaration = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 2);
        if (node.declaration != null) {
          node.declaration.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 4);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.statement = (ICStatement)(ICStatement)valueStack.get(valueStackOffset + 5);
        if (node.statement != null) {
          node.statement.setParent(node);
        }
        return node;
      }
      // Three slots: keyword, identifier, token.
      case 312: {
        CGotoStatement node = new CGotoStatement();
        node.hiddenLiteralStringGoto = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringGoto != null) {
          node.hiddenLiteralStringGoto.setParent(node);
        }
        node.identifier = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.identifier != null) {
          node.identifier.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        // bindLabel may run before or after enterLabel for the same name in case 275, depending on
        // which comes first in the source.
        nameBindingActions.bindLabel(node);
        return node;
      }
      // Two tokens only.
      case 313: {
        CContinueStatement node = new CContinueStatement();
        node.hiddenLiteralStringContinue = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringContinue != null) {
          node.hiddenLiteralStringContinue.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Two tokens only, as in case 313 but stored in a break node.
      case 314: {
        CBreakStatement node = new CBreakStatement();
        node.hiddenLiteralStringBreak = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringBreak != null) {
          node.hiddenLiteralStringBreak.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Return with a value at slot 1.
      case 315: {
        CReturnStatement node = new CReturnStatement();
        node.hiddenLiteralStringReturn = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringReturn != null) {
          node.hiddenLiteralStringReturn.setParent(node);
        }
        node.expression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 1);
        if (node.expression != null) {
          node.expression.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 2);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Return without a value: expression stays null.
      case 316: {
        CReturnStatement node = new CReturnStatement();
        node.hiddenLiteralStringReturn = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringReturn != null) {
          node.hiddenLiteralStringReturn.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Starts the top-level declaration list that case 1 places under the root.
      case 317: {
        IASTListNode<ICExternalDeclaration> list = new ASTListNode<ICExternalDeclaration>();
        ICExternalDeclaration elt = (ICExternalDeclaration)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends one external declaration. The same list object grows across these reductions and
      // ends up as the root's child.
      case 318: {
        IASTListNode<ICExternalDeclaration> list = (IASTListNode<ICExternalDeclaration>)valueStack.get(valueStackOffset);
        ICExternalDeclaration elt = (ICExternalDeclaration)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Builds no new node: the token at slot 1 is appended to the function definition from slot
      // 0, which is then returned.
      case 319: {
        CFunctionDefinition result = (CFunctionDefinition)(CFunctionDefinition)valueStack.get(valueStackOffset + 0);
        result.appendToken((Token)(Token)valueStack.get(valueStackOffset + 1));
        return result;
      }
      // Function definition passed through without an extra token.
      case 320: {
        CFunctionDefinition result = (CFunctionDefinition)(CFunctionDefinition)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // As case 319 but for a declaration: the slot-1 token is appended to it.
      case 321: {
        ICDeclaration result = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 0);
        result.appendToken((Token)(Token)valueStack.get(valueStackOffset + 1));
        return result;
      }
      // Declaration passed through.
      case 322: {
        ICDeclaration result = (ICDeclaration)(ICDeclaration)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Static assertion passed through unchanged.
      case 323: {
        CStaticAssertion result = (CStaticAssertion)(CStaticAssertion)valueStack.get(valueStackOffset + 0);
        return result;
      }
      // Seven slots: keyword, token, asserted expression, token, message expression, token, final
      // token.
      case 324: {
        CStaticAssertion node = new CStaticAssertion();
        node.hiddenLiteralStringUnderscorestaticUnderscoreassert = (Token)(Token)valueStack.get(valueStackOffset + 0);
        if (node.hiddenLiteralStringUnderscorestaticUnderscoreassert != null) {
          node.hiddenLiteralStringUnderscorestaticUnderscoreassert.setParent(node);
        }
        node.hiddenLiteralStringLparen = (Token)(Token)valueStack.get(valueStackOffset + 1);
        if (node.hiddenLiteralStringLparen != null) {
          node.hiddenLiteralStringLparen.setParent(node);
        }
        node.assertExpression = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 2);
        if (node.assertExpression != null) {
          node.assertExpression.setParent(node);
        }
        node.hiddenLiteralStringComma = (Token)(Token)valueStack.get(valueStackOffset + 3);
        if (node.hiddenLiteralStringComma != null) {
          node.hiddenLiteralStringComma.setParent(node);
        }
        node.assertString = (ICExpression)(ICExpression)valueStack.get(valueStackOffset + 4);
        if (node.assertString != null) {
          node.assertString.setParent(node);
        }
        node.hiddenLiteralStringRparen = (Token)(Token)valueStack.get(valueStackOffset + 5);
        if (node.hiddenLiteralStringRparen != null) {
          node.hiddenLiteralStringRparen.setParent(node);
        }
        node.hiddenLiteralStringSemicolon = (Token)(Token)valueStack.get(valueStackOffset + 6);
        if (node.hiddenLiteralStringSemicolon != null) {
          node.hiddenLiteralStringSemicolon.setParent(node);
        }
        return node;
      }
      // Four slots: specifiers, declarator, declaration list, body.
      case 325: {
        CFunctionDefinition node = new CFunctionDefinition();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        node.declarationList = (IASTListNode)valueStack.get(valueStackOffset + 2);
        if (node.declarationList != null) {
          node.declarationList.setParent(node);
        }
        node.compoundStatement = (CCompoundStatement)(CCompoundStatement)valueStack.get(valueStackOffset + 3);
        if (node.compoundStatement != null) {
          node.compoundStatement.setParent(node);
        }
        // Last step of the definition. The body at slot 3 was reduced earlier, so its exitScope
        // calls have already happened, and the name-binding state is sent to the top scope before
        // the next external declaration is reduced.
        nameBindingActions.gotoTopScope();
        return node;
      }
      // Without a declaration list: declarationList stays null and the body sits at slot 2;
      // gotoTopScope is called as in case 325.
      case 326: {
        CFunctionDefinition node = new CFunctionDefinition();
        node.declarationSpecifiers = (IASTListNode)valueStack.get(valueStackOffset + 0);
        if (node.declarationSpecifiers != null) {
          node.declarationSpecifiers.setParent(node);
        }
        node.declarator = (CDeclarator)(CDeclarator)valueStack.get(valueStackOffset + 1);
        if (node.declarator != null) {
          node.declarator.setParent(node);
        }
        node.compoundStatement = (CCompoundStatement)(CCompoundStatement)valueStack.get(valueStackOffset + 2);
        if (node.compoundStatement != null) {
          node.compoundStatement.setParent(node);
        }
        nameBindingActions.gotoTopScope();
        return node;
      }
      // Starts a declaration list, such as the one case 325 reads at slot 2.
      case 327: {
        IASTListNode<ICDeclaration> list = new ASTListNode<ICDeclaration>();
        ICDeclaration elt = (ICDeclaration)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends the next declaration in place to the list at slot 0.
      case 328: {
        IASTListNode<ICDeclaration> list = (IASTListNode<ICDeclaration>)valueStack.get(valueStackOffset);
        ICDeclaration elt = (ICDeclaration)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Appends a token to the list at slot 0. Unlike the other list pairs, the appending case
      // here is numbered before the starting case 330.
      case 329: {
        IASTListNode<Token> list = (IASTListNode<Token>)valueStack.get(valueStackOffset);
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 1);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Starts a token list with its first element.
      case 330: {
        IASTListNode<Token> list = new ASTListNode<Token>();
        Token elt = (Token)(Token)valueStack.get(valueStackOffset + 0);
        list.add(elt);
        if (elt != null) {
          elt.setParent(list);
        }
        return list;
      }
      // Any production index without a case ends up here, so a production added to the parser also
      // needs a case in this switch.
      default: {
        throw new IllegalStateException();
      }
    }
  }
}
