/*
 * Moves a later plain "=" assignment into the declaration of a selected C local variable that has
 * no initializer: the declaration is rewritten as "type declarator = value;" and the assignment
 * statement is deleted. doCheckInitialConditions stores the selected declarator, and doTransform
 * relies on it. doTransform runs def-use and reaching-definition analyses on the first reference
 * to the name, then applies checks that each can clear shouldMove, and calls transform only if the
 * flag survives. Subtrees whose name bindings are expected to change are collected in
 * edgesToFilter, so the final preservation check does not report them. The rewritten block and its
 * position are kept for callers.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.definitionusechain.DefinitionUse;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.reachingdefinition.ReachingDefinitionAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class MoveInitialAssignmentintoDeclarationRefactoring extends CRefactoring {

  /**
   * Set by doCheckInitialConditions and read by every later step, so doTransform must run after
   * that check has passed.
   */
  private CDeclarator decExtracted;
  /**
   * Token subtrees whose binding changes are expected from the rewrite; handed to
   * checkNameBindingPreservation at the end of doTransform.
   */
  private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<Token>();
  /**
   * Receives the new init declarator and the removed assignment in transform.
   */
  private IgnoredSubtreeEdgeFilter<ICFlowNode> flowNodesToIgnore = new IgnoredSubtreeEdgeFilter<ICFlowNode>();
  /**
   * Starts false and is set true only when the first reference passes notUsed and notReachDef; any
   * later failed check clears it, and transform runs only while it is true.
   */
  private boolean shouldMove = false;
  private CTokenRef newCompoundStatementPosition = null;
  /**
   * Taken from the declarator's first token so the generated program is lexed with the macros in
   * effect at the declaration.
   */
  private MacroEnvironment macroEnv;
  private CCompoundStatement newCompoundStatement = null;
  /**
   * Name of the most recent called function met by the value visitor; it is kept across tokens, so
   * the callee's identifier token is not treated as a variable read.
   */
  String skip = "";

  @Override
  public String getName() {
    return "Move Initial Assignment into Declaration";
  }

  @Override
  public String getShortName() {
    return "moveasgt";
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
      throws PreconditionFailure {
    decExtracted = findSelected(CDeclarator.class, astOfFileInEditor);
    // Only a declarator inside a CDeclaration is accepted; a null selection or anything else ends
    // the refactoring through fail.
    if ((decExtracted == null) || (decExtracted.findNearestAncestor(CDeclaration.class) == null)) {
      fail("Please select a valid declarator.");
    }

  }

  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
      throws PreconditionFailure {
    // Do Nothing
  }

  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
    // First collect the name bindings for the preservation check
    NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(
        fileInEditor);
    // Bindings are recorded before any tree edit, so the check at the end compares against the
    // unchanged file.
    preservation.collectInitialNameBindings(astOfFileInEditor);

    macroEnv = (MacroEnvironment) decExtracted.findFirstToken().getAttribute(
        "MACRO_ENVIRONMENT");

    // The selected declarator is replaced later, so binding changes inside it are expected.
    edgesToFilter.ignoreSubtree(decExtracted);

    CDeclaration declaration = decExtracted.findNearestAncestor(CDeclaration.class);
    IASTListNode<ICDeclarationSpecifier> decSpecifiers = declaration
        .getDeclarationSpecifiers();

    CInitializer initialization = declaration.getInitDeclaratorList().get(0)
        .getInitializer();

    // A declaration whose first init declarator already has an initializer is left alone:
    // doTransform ends with no edit, shouldMove false and both position fields null.
    if (initialization == null) {
      // File-scope declarations have no enclosing block and are rejected.
      if (declaration.findNearestAncestor(CCompoundStatement.class) == null) {
        fail("Please select a declarator inside a function body.");
      }
      Token declToken = DeclaratorUtil.getDeclaratorIdentifier(decExtracted);

      Set<CTokenRef> references = NameBinding.findReferences(declToken);

      CAssignmentExpression targetAssignment = null;

      // Only the first reference is examined
      for (CTokenRef reference : references) {
        // A reference whose token cannot be found ends the search with no target assignment.
        if (reference.findToken() == null)
          break;

        // The reference may be on either side of this assignment; the conditions below require the
        // declared name to be the plain left-hand identifier.
        CAssignmentExpression assign = reference.findToken().findNearestAncestor(
            CAssignmentExpression.class);

        String decExtractedString = "";

        // The name is taken from one level of nested direct declarator when there is one,
        // otherwise from the direct declarator itself.
        if (decExtracted.getDirectDeclarator().getDirectDeclarator() != null) {
          if (decExtracted.getDirectDeclarator().getDirectDeclarator()
              .getIdentifier() != null) {
            decExtractedString = decExtracted.getDirectDeclarator()
                .getDirectDeclarator().getIdentifier().getText();
          }
        } else if (decExtracted.getDirectDeclarator().getIdentifier() != null) {
          decExtractedString = decExtracted.getDirectDeclarator()
              .getIdentifier().getText();
        }

        // An assignment should exist, and it should not be inside another
        // assignment expression
        if ((assign != null) && (assign.getUnaryExpression() instanceof CIdentifierExpression)
            && getDefinedToken(assign.getUnaryExpression()).getText()
            .equals(decExtractedString)
            && (assign.findNearestAncestor(CAssignmentExpression.class)) == null
            &&  !(assign.getUnaryExpression() instanceof CElementAccessExpression)) {
          // The assignment operator should be '='
          if (assign.getAssignmentOperator().getOperator().getText().equals("=")) {
            // This init declarator is the flow node for the def-use run, and its offset marks the
            // start of the region between declaration and assignment.
            CInitDeclarator nearestInitDecl = decExtracted.findNearestAncestor(CInitDeclarator.class);
            // notUsed rejects any use of the variable between declaration and assignment;
            // notReachDef rejects the case where two or more definitions of the name reach the
            // assignment.
            if (notUsed(nearestInitDecl, nearestInitDecl.getOffset(), assign.getOffset())
                && notReachDef(assign)) {
              shouldMove = true;
              // Only a do, while, for or if that starts after the declarator blocks the move. If
              // the declarator is at offset 10 and the assignment sits in a while starting at
              // offset 40, 40 > 10 and the search stops; a loop enclosing both is allowed.
              if (((assign.findNearestAncestor(CDoStatement.class)) != null
                      && (assign.findNearestAncestor(CDoStatement.class).getOffset() > decExtracted.getOffset()))
                  || (assign.findNearestAncestor(CWhileStatement.class) != null
                      && (assign.findNearestAncestor(CWhileStatement.class).getOffset() > decExtracted.getOffset()))
                  || (assign.findNearestAncestor(CForStatement.class) != null
                      && (assign.findNearestAncestor(CForStatement.class).getOffset() > decExtracted.getOffset()))
                  || (assign.findNearestAncestor(CIfStatement.class) != null
                      && (assign.findNearestAncestor(CIfStatement.class).getOffset() > decExtracted.getOffset())))
                   {
                // assignment is inside a loop/if statement, so don't move it
                shouldMove = false;
                // Leaves the references loop with targetAssignment still null.
                break;
              }
              // Reached only when any enclosing for starts before the declarator, since a later
              // one already ended the search above.
              if ( assign.findNearestAncestor(CForStatement.class) != null
                    && assign.findNearestAncestor(CForStatement.class).getInitExpression() != null) {
                  Iterable<CAssignmentExpression> assignmentExps = assign.findNearestAncestor(CForStatement.class).getInitExpression()
                          .findAll(CAssignmentExpression.class);
                  for (CAssignmentExpression assignmentExp : assignmentExps) {
                    // an assignment in the init expression of a for loop is not moved
                    if (assignmentExp == assign) {
                      shouldMove = false;
                      // Ends only the scan of the for's init expression; the remaining checks
                      // still run.
                      break;
                    }
                  }
              }

              ICExpression value = assign.getAssignmentExpression();
              // an assignment preceded by a preprocessor conditional is not moved
              if (assign.findFirstToken().getWhiteBefore().contains("#if")) {
                shouldMove = false;
              }

              // REACHING_DEFS on the assignment was filled by notReachDef, which ran in the
              // condition above, so the visitor reads current results.
              value.accept(new ASTVisitor() {

                @Override
                public void visitToken(Token token) {
                  // names of called functions are not treated as uses
                  if ((token.findNearestAncestor(CFunctionCallExpression.class) != null)
                        && ((token.findNearestAncestor(CFunctionCallExpression.class).getFunction() instanceof CIdentifierExpression))) {
                    skip = getDefinedToken(token.
                        findNearestAncestor(CFunctionCallExpression.class)
                        .getFunction()).getText();
                  }
                  if ((token.getTerminal() == InternalCParser.Terminal.IDENTIFIER) && !token.getText().equals(skip)) {

                    // Each identifier read by the assigned value must have no definition reaching
                    // the assignment from between the declarator and the assignment. Otherwise
                    // evaluating the value earlier, at the declaration, could change its result.
                    for (Pair<ICFlowNode, AliasToken> def : assign.getAttribute("REACHING_DEFS",
                        new HashSet<Pair<ICFlowNode, AliasToken>>())) {
                      // With the declaration at offset 100 and the assignment at 300, a definition
                      // of y at 200 while the value reads y makes shouldMove false, because y
                      // would have another value at the declaration.
                      if (def.snd.getIdentifier().getText().equals(token.getText())
                          && def.fst.getOffset() > nearestInitDecl.getOffset()
                          && def.fst.getOffset() < assign.getOffset()) {
                        shouldMove = false;
                      }
                    }
                  }
                }
              });

            }
          }

          // targetAssignment is set only if all checks above left shouldMove true.
          if (shouldMove) {
            targetAssignment = assign;
          }
        }
        break;
      }

      // Variables used in the assigned value must be declared before the
      // selected declarator
      if ((targetAssignment != null)
          && !(targetAssignment.getAssignmentExpression() instanceof CConstantExpression)) {

        // With "int a; int b; a = b;", b is declared after a, so moving "b" into a's declaration
        // would use b before its declaration, and shouldMove is cleared.
        targetAssignment.getAssignmentExpression().accept(new ASTVisitor() {
          @Override
          public void visitToken(Token token) {
            if (token.getTerminal() == InternalCParser.Terminal.IDENTIFIER) {
              // Identifiers with no recorded declaration give null and are not checked.
              Token declarationToken = findDeclaration(token);
              if ((declarationToken != null)
                  && (declarationToken.getOffset() > decExtracted.getOffset())) {
                shouldMove = false;
              }
            }
          }
        });
      }
      // A value inside a comma expression is not moved.
      if ((targetAssignment != null)
          && (((targetAssignment.getAssignmentExpression().findNearestAncestor(CCommaExpression.class))) != null)) {
        shouldMove = false;
      }

      if (targetAssignment != null && shouldMove) {
        Set<CTokenRef> decls = NameBinding.findReferences(DeclaratorUtil
            .getDeclaratorIdentifier(decExtracted));
        CCompoundStatement nearestCompoundStmt = decExtracted.findNearestAncestor(
            CDeclaration.class).findNearestAncestor(CCompoundStatement.class);
        // References inside the block holding the declaration are added to the filter, so their
        // expected binding changes are not reported.
        for (CTokenRef decl : decls) {
          // ignore references inside the enclosing block
          if ((decl.getOffset() >=  nearestCompoundStmt.findFirstToken().getOffset())
              && (decl.getOffset() <= nearestCompoundStmt.findLastToken().getOffset())) {
            edgesToFilter.ignoreSubtree(decl.findToken());
          }
        }

        // Do the transformation

        transform(targetAssignment, decSpecifiers);
      }

      // Offsets are recomputed after the edits, also when nothing moved, before the new position
      // is computed.
      CVPG.recomputeTokenOffsets(astOfFileInEditor);

      newCompoundStatement = decExtracted.findNearestAncestor(
        CDeclaration.class).findNearestAncestor(CCompoundStatement.class);

      // The position spans the enclosing compound statement, starting at its first token.
      newCompoundStatementPosition = new CTokenRef(fileInEditor.getFullPath(),
          CPPASTUtil.findOffsetForToken(astOfFileInEditor, newCompoundStatement.findFirstToken()),
          newCompoundStatement.getLength());

      System.out.println("MoveInitialAssignmentIntoDeclaration"  + newCompoundStatement);

      // Compares final bindings with those recorded at the start, skipping subtrees in
      // edgesToFilter, and reports differences through status.
      preservation.checkNameBindingPreservation(status, edgesToFilter);
    }

  }

  /**
   * Replaces the selected init declarator with a parsed "declarator = value" form, removes the
   * assignment statement from its block and moves its white-before text, so preprocessor lines
   * above it survive.
   */
  private void transform(CAssignmentExpression assignment,
        IASTListNode<ICDeclarationSpecifier> decSpecifiers)
      throws PreconditionFailure {

    // We create a new init declarator
    // It looks like:
    // ScrollbarWatcher * sharedwatcher = expression

    ICExpression value = assignment.getAssignmentExpression();

    // Find index

    IASTListNode<ICBlockItem> assignments = assignment.findNearestAncestor(IASTListNode.class);
    // The statement holding the assignment is located in the nearest list node; indexOf gives -1
    // when it is not an element of that list.
    int index = assignments.indexOf(assignment.findNearestAncestor(ICBlockItem.class));
    // An assignment that is not a statement of its block (a call argument, say) is not moved.
    if (index < 0) {
      shouldMove = false;
      return;
    }

    // The value subtree is read before the assignment is removed, because createCInitDeclarator
    // prints it into text.
    CInitDeclarator newDeclarator = createCInitDeclarator(decSpecifiers, value);
    flowNodesToIgnore.ignoreSubtree(newDeclarator);
    flowNodesToIgnore.ignoreSubtree(assignment);

    // Replace the original init declarator with the new one
    Token declarationInFile = findDeclaration(assignment.findFirstToken());
    edgesToFilter.ignoreSubtree(decExtracted);
    edgesToFilter.ignoreSubtree(value);

    // The declaration's specifiers stay; only the init declarator is swapped.
    declarationInFile.
      findNearestAncestor(CInitDeclarator.class)
        .replaceWith(newDeclarator);

    edgesToFilter.determineFilteringEdges(newDeclarator);

    // Now get the whitespace before the declaration and whitespace before the assignment
    String declarationWhiteBefore = declarationInFile.findNearestAncestor(CDeclaration.class).findFirstToken().getWhiteBefore();
    String whiteBefore = "";
    if (index >= assignments.size()) index = assignments.size()-1;
    if (index < 0) index = 0;
    // Read before removal: this text holds any comments and preprocessor lines above the
    // assignment.
    whiteBefore = assignments.get(index).findFirstToken().getWhiteBefore();

    // Now we need to delete the remaining assignment

    assignments.remove(index);

    // Preprocessor lines before the removed assignment are kept; otherwise the
    // declaration keeps its original whitespace

    if (whiteBefore.contains("#if") || whiteBefore.contains("#endif") || whiteBefore.contains("#define")) {
      // After removal the next statement sits at the same index. If the removed statement was
      // preceded by "\n#endif\n  " and followed by "foo();", foo's first token gets "\n#endif\n  "
      // before its own white-before; with no non-empty statement there, the text goes before the
      // function's closing brace.
      if ((index < assignments.size()) && !((assignments.get(index).toString().trim()).equals(""))) {
        //C_preprocessor if, endif and define lines should be part of white-before.
        // Copy white-before from removed token to next token's white-before
        assignments.get(index).findFirstToken().setWhiteBefore(whiteBefore +
                assignments.get(index).findFirstToken().getWhiteBefore());
      } else {
        // Copy white-before from removed token to '}' token's white-before
        decExtracted.findNearestAncestor(CFunctionDefinition.class).getCompoundStatement()
            .findLastToken().setWhiteBefore(whiteBefore + decExtracted.findNearestAncestor(
                CFunctionDefinition.class).getCompoundStatement().findLastToken().getWhiteBefore());
      }
    } else {
      // Without preprocessor lines, the removed white-before is dropped and the declaration gets
      // back its saved white-before.
      declarationInFile.findNearestAncestor(ICBlockItem.class).findFirstToken().
        setWhiteBefore(declarationWhiteBefore);
     }
  }

  /**
   * Runs DefinitionUse on the init declarator and reads its "DefUse" attribute, whose second part
   * holds flow nodes using the definition. Returns false if one lies strictly between the offsets:
   * with declaration 100 and assignment 300, a use at 150 gives false, a node at 300 does not. A
   * missing attribute gives true.
   */
  private boolean notUsed(ICFlowNode flowNode, int declIndex, int assignmentIndex) {
    DefinitionUse usedef = new DefinitionUse(flowNode);
    usedef.run();
    Pair<Set<AliasToken>, Set<ICFlowNode>> defUses = (Pair<Set<AliasToken>, Set<ICFlowNode>>)
        flowNode.getAttribute("DefUse");
    if (defUses != null) {
      // The empty set is replaced at once by the analysis result.
      Set<ICFlowNode> flowNodes = new HashSet<ICFlowNode>();
      flowNodes = defUses.snd;
      for (ICFlowNode node : flowNodes) {
        if ((node.getOffset() >  declIndex) && node.getOffset() < assignmentIndex) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Runs ReachingDefinitionAnalysis and counts reaching definitions whose identifier text equals
   * the assigned name. If definitions of x from two branches reach "x = 2", count is 2 and the
   * result is false; zero or one gives true.
   */
  private boolean notReachDef(CAssignmentExpression assignment) {
    ReachingDefinitionAnalysis analysis = new ReachingDefinitionAnalysis(assignment);
    analysis.run();

    Set<Pair<ICFlowNode, AliasToken>> reachingDefs =
    (Set<Pair<ICFlowNode, AliasToken>>) assignment.getAttribute("REACHING_DEFS");

    // Null for left-hand forms getDefinedToken does not handle; count stays 0 and the result is
    // true.
    Token definedNode =  getDefinedToken(assignment.getUnaryExpression());
    int count = 0;
    if (definedNode != null && reachingDefs != null) {
      for (Pair<ICFlowNode, AliasToken> pair : reachingDefs) {
        AliasToken alias = pair.snd;
        if (alias.getIdentifier().getText().equals(definedNode.getText())) {
          count++;
        }
      }
    }
    if (count > 1) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns the first declaration in the set's iteration order, or null when the name has no
   * recorded declaration.
   */
  private static Token findDeclaration(Token identifier) {
    Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
    if (definitions.size() == 0) {
      return null;
    } else {
      return definitions.iterator().next().findToken();
    }
  }

  // Builds the new init declarator by parsing a small function body
  private CInitDeclarator createCInitDeclarator ( IASTListNode<ICDeclarationSpecifier>
        decSpecifiers, ICExpression value) throws PreconditionFailure {

    // With specifiers "int", declarator "*p" and value "malloc(4)", the text is "void f() {int *p
    // = malloc(4); }"; comments and "#" lines are stripped from the specifiers only.
    String program = "void f() {" + replaceComments(decSpecifiers.toString())
        + " " + decExtracted + " = " + value + "; }";

    // The printed specifiers, declarator and value are rebuilt by parsing, so binding changes in
    // them are expected.
    edgesToFilter.determineFilteringEdges(decSpecifiers);
    edgesToFilter.determineFilteringEdges(decExtracted);
    edgesToFilter.determineFilteringEdges(value);

    // Typedef names from the file let the parser read a specifier such as a typedef'd struct name
    // as a type.
    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);

    try {
      // The first init declarator in the parsed body is the one built from the selected
      // declarator.
      return new CParser(typedefs).parse(CPPASTUtil.createLexer(program,
            macroEnv)).findFirst(CInitDeclarator.class);
    } catch (Exception e) {
      // Any parse error becomes a PreconditionFailure, stopping the refactoring before the tree is
      // edited.
      e.printStackTrace();
      throw new PreconditionFailure("Could not parse CInitDeclarator");
    }
  }

  private String replaceComments(String withComments) {
    return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
  }

  /**
   * Returns the identifier token naming the variable written by a left-hand expression: the
   * identifier itself, or the first identifier inside the array, structure or unary operand, so
   * "a[i]" gives "a". Other node types give null.
   */
  private Token getDefinedToken(IASTNode node) {
    if (node instanceof CIdentifierExpression) {
      return ((CIdentifierExpression) node).getIdentifier();
    } else if (node instanceof CArrayAccessExpression) {
      CIdentifierExpression expression
      = (((CArrayAccessExpression) node).getArray()).findFirst(CIdentifierExpression.class);
      return expression.getIdentifier();
    } else if (node instanceof CElementAccessExpression) {
      CIdentifierExpression expression
      = (((CElementAccessExpression) node).getStructure()).findFirst(CIdentifierExpression.class);
      return expression.getIdentifier();
    } else if (node instanceof CPrefixUnaryExpression) {
     return ((CPrefixUnaryExpression) node).getSubexpression().findFirst(CIdentifierExpression.class).getIdentifier();
    } else if (node instanceof CPostfixUnaryExpression) {
      return ((CPostfixUnaryExpression) node).getSubexpression().findFirst(CIdentifierExpression.class).getIdentifier();
    } else {
      return null;
    }
  }

  /**
   * Null until doTransform reaches its final steps.
   */
  public CTokenRef getNewCompoundStatementPosition() {
    return newCompoundStatementPosition;
  }

  public CCompoundStatement getNewCompoundStatement() {
    return newCompoundStatement;
  }

  /**
   * Reports whether the assignment passed every check, as left at the end of doTransform.
   */
  public boolean shouldMove() {
    return shouldMove;
  }
}
