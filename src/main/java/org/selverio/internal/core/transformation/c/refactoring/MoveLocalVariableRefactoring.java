/*
 * Moves local variable declarations into a selected compound statement when every reference to the
 * variable lies inside that block. doCheckInitialConditions records the selected block, and
 * doTransform must run after it. doTransform scans the block's identifier expressions and resolves
 * each one to its declaration through name binding. For each declaration that qualifies, it
 * reparses a copy, removes the original (or only the matching declarator of a multi-declarator
 * declaration), and inserts the copies at the front of the block. The helper methods move
 * surrounding whitespace and comments, and the touched subtrees go into an edge filter so the
 * final name-binding preservation check skips them.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;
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
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * A refactoring whose state is filled in by doTransform and then read back through the getters at
 * the end of the class.
 */
public class MoveLocalVariableRefactoring extends CRefactoring {
  /**
   * Set to true just before the first call to singleDeclarationComments and never reset, so that
   * method always rewrites the following item's leading whitespace on the single-declarator path.
   */
  private boolean deleteComment           = false;
  /**
   * Reparsed declarations waiting to be inserted into the block; checkedBefore also reads this
   * list so that an identifier already moved is not processed a second time.
   */
  private IASTListNode<ICBlockItem> newNodes  = new ASTListNode<>();
  /**
   * Stays null until doTransform finishes, and getNewCompoundStatementPosition throws while it is
   * null.
   */
  private CTokenRef newCompoundStatementPosition = null;
  private CCompoundStatement compoundStmt;
  private MacroEnvironment macroEnv;
  /**
   * After doTransform this is the selected block's item list, with the new declarations inserted
   * at index 0.
   */
  private IASTListNode<ICBlockItem> items  = new ASTListNode<>();
  /**
   * Filled only after insertion, from the first init-declarator of each new declaration.
   */
  private Set<CDeclarator> declarators = new HashSet<>();
  /**
   * Collects the subtrees whose name-binding edges are excluded from the preservation check;
   * setEdgeFilter can replace it before a run.
   */
  private IgnoredSubtreeEdgeFilter<Token> edgesToFilter  = new IgnoredSubtreeEdgeFilter<>();

  @Override
  public String getName() {
    return "Move Local Variable";
  }

  @Override
  public String getShortName() {
    return "movelocal";
  }

  @Override
  protected void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
    // doTransform dereferences compoundStmt without a null check, so this precondition must pass
    // first.
    compoundStmt = findSelected(CCompoundStatement.class, astOfFileInEditor);

    if (compoundStmt == null) {
      fail("MoveLocal Variable: Please select a compound statement.");
    }
  }

  @Override
  protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {}

  @Override
  protected void doTransform(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
    // The block's macro environment is passed to every lexer below so that reparsed declarations
    // see the same macro definitions.
    macroEnv = (MacroEnvironment) compoundStmt.findFirstToken().getAttribute("MACRO_ENVIRONMENT");

    final NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis( fileInEditor);
    // Bindings are captured before any edit, so the check at the end compares the edited tree
    // against the original one.
    preservation.collectInitialNameBindings( astOfFileInEditor);

    IASTListNode<CInitDeclarator> declaredVariables  = new ASTListNode<>();
    final ArrayList<String> commentList  = new ArrayList<>();
    String whiteBefore  = "";

    items  = compoundStmt.getBlockItemList();

    // These two offsets bound the selected block, including leading whitetext; a reference counts
    // as inside when it falls within this inclusive range.
    final int firstOffset = compoundStmt.findFirstToken().getOffsetIncludingWhitetext();
    final int lastOffset = compoundStmt.findLastToken().getOffsetIncludingWhitetext();

    // The whitespace and comment that follow "{" are saved without their trailing blanks; for
    // example "  // note\n    " becomes "  // note". It is restored later because inserting new
    // items at the front changes which token owns that text.
    final String compoundStmtFirstTokenWhiteAfter = CPPASTUtil.getWhiteBefore(compoundStmt.getBlockItemList().findFirstToken()).replaceAll("\\s+$", "");

    for (final ICBlockItem item : items) {
      final Iterable<CIdentifierExpression> statements = item.findAll(CIdentifierExpression.class);
      for (final CIdentifierExpression statement : statements) {

        // Identifiers anywhere inside a function call expression, such as the callee name or an
        // argument, are never considered for moving.
        if (statement.findNearestAncestor(CFunctionCallExpression.class) != null) {
          continue;
        }

        if (checkedBefore(statement.getIdentifier().getText())) {
          continue;
        }


        // findDeclaration returns null when name binding finds no declaration, for example for an
        // unresolved name.
        final Token declarationToken = findDeclaration(statement.getIdentifier());

        if (declarationToken == null) {
          continue;
        }

        final Set<CTokenRef> references = NameBinding.findReferences(declarationToken);
        if (references.size() == 0) {
          continue;
        }

        // Only variables declared before the block's first token are candidates; those declared
        // inside or after the block are skipped.
        if (declarationToken.getOffset() > firstOffset) {
          continue;
        }

        // Declarations that start before the enclosing function definition are skipped, which
        // limits the candidates to locals of that function.
        if (declarationToken.getOffset() < items.findNearestAncestor(CFunctionDefinition.class).getOffset()) {
          continue;
        }

        // Example: the block spans offsets 100 to 180 and the variable has two references, at 120
        // and 150, so the count is 2 and the difference tested below is 0.
        int refNumInSelectedArea = 0;
        for (final CTokenRef reference : references) {
          final int refOffset = reference.getOffset();

          if (refOffset >= firstOffset && refOffset <= lastOffset) {
            refNumInSelectedArea++;
          }
        }

        boolean notused  = true;
        // When the block is itself inside a for, while or do loop, a def-use analysis from the
        // declaration's flow node must find no use strictly inside the block; otherwise the
        // variable is kept in place.
        if (items.findNearestAncestor(CForStatement.class) != null ||
                items.findNearestAncestor(CWhileStatement.class) != null ||
                items.findNearestAncestor(CDoStatement.class) != null) {
          if (!notUsed(declarationToken.findNearestAncestor(ICFlowNode.class), firstOffset, lastOffset)) {
            notused  = false;
          }
        }

        // A declaration moves only when no reference lies outside the block and the loop check
        // passed.
        if (references.size() - refNumInSelectedArea == 0 && notused) {
          // Typedef names are gathered so that the parser can recognize them as type names in the
          // reparsed declaration text.
          final Set<String> typedefs = CParser.collectTypedefsFrom( astOfFileInEditor);
          final CDeclaration dec = declarationToken.findNearestAncestor(CDeclaration.class);
          if (dec == null) {
            continue;
          }
          else {
            final IASTListNode<ICBlockItem> blocks = dec.findNearestAncestor(IASTListNode.class);
            final int indexOfDec = blocks.indexOf(dec);
            final IASTNode parent = dec.getParent();

            // A declaration whose list sits directly under a function definition is not a
            // block-local declaration and is left alone.
            if (parent instanceof ASTListNode ) {
              if (parent.getParent() instanceof CFunctionDefinition) {
                continue;
              }
            }

            final IASTListNode<ICDeclarationSpecifier> decTypeList = dec.getDeclarationSpecifiers();
            // Declarations whose first specifier is an enum are skipped.
            if (decTypeList.get(0) instanceof CEnumSpecifier) {
              continue;
            }

            declaredVariables  = dec.getInitDeclaratorList();
            if (declaredVariables.size() == 1) {
              // String.split drops trailing empty strings, so whitespace made only of newlines
              // yields an empty array; that case takes the else branch, which keeps the whole
              // specifier text.
              final String[] firstPart = decTypeList.findFirstToken().getWhiteBefore().toString().split("\n");

              try {
                if (firstPart.length >= 1) {
                  // The first line of the leading whitespace, meaning the rest of the previous
                  // item's line, is removed from the specifier text. Preprocessor lines and blank
                  // lines are then stripped, and the result is prefixed with a newline and
                  // followed by the declarator and ";" before parsing.
                  final ICDeclaration newDeclaration  = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer("\n" + replaceCPPComments(decTypeList.toString().replace(firstPart[0], ""))
                          .replaceAll("(?m)^[ \t]*\r?\n", "") + declaredVariables.get(0) + ";", macroEnv));
                  // If the whitespace before the declaration holds a preprocessor directive, that
                  // whitespace is prepended to the next item so the directive stays in place once
                  // the declaration is removed.
                  if (decTypeList.findFirstToken().getWhiteBefore().contains("#")) {
                    blocks.get(indexOfDec + 1).findFirstToken().setWhiteBefore(decTypeList.findFirstToken().getWhiteBefore() + blocks.get(indexOfDec + 1).findFirstToken().getWhiteBefore());
                  }

                  newNodes.add(newDeclaration);
                }
                else {
                  final ICDeclaration newNode = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer("\n" + replaceCPPComments(decTypeList.toString()).
                          replaceAll("(?m)^[ \t]*\r?\n", "") + declaredVariables.get(0) + ";", macroEnv));

                  if (decTypeList.findFirstToken().getWhiteBefore().contains("#")) {
                    blocks.get(indexOfDec + 1).findFirstToken().setWhiteBefore(decTypeList.findFirstToken().getWhiteBefore() + blocks.get(indexOfDec + 1).findFirstToken().getWhiteBefore());
                  }

                  newNodes.add(newNode);
                }
              }
              catch (final Exception e) {
                // Any parse or lex failure aborts the refactoring and passes on the exception's
                // message.
                fail("The variable declaration could not be parsed.\n" + e.getMessage());
              }

              deleteComment = true;

              // For a struct or union specifier only its last token is ignored, while other
              // specifiers are ignored as a whole subtree.
              if (decTypeList.get(0) instanceof CStructOrUnionSpecifier) {
                edgesToFilter.ignoreSubtree(decTypeList.get(0).findLastToken());
              }
              else {
                edgesToFilter.ignoreSubtree(decTypeList.get(0));
              }

              if (declaredVariables.get(0).getDeclarator().getDirectDeclarator().findFirstToken() != null) {
                edgesToFilter.ignoreSubtree(declaredVariables.get(0).getDeclarator().getDirectDeclarator().findFirstToken());
              }

              // This must run while the declaration is still in its list, because it locates the
              // following item by offset.
              whiteBefore  = singleDeclarationComments( commentList, whiteBefore, dec);

              final IASTListNode<ICBlockItem> list = declaredVariables.findNearestAncestor(CDeclaration.class).findNearestAncestor(IASTListNode.class);
              // Filtering edges are computed while the declaration is still attached, and only
              // then is it removed from its list.
              edgesToFilter.determineFilteringEdges( declaredVariables.findNearestAncestor(CDeclaration.class));
              final int index = list.indexOf(declaredVariables.findNearestAncestor(CDeclaration.class));
              list.remove(index);
            }

            else {
              // Each slot marks a declarator index to remove, and -1 means the declarator is kept.
              int[] list  = new int[declaredVariables.getLength()];
              for (int i = 0;i < list.length;i++) {
                list[i] = -1;
              }

              // The whitespace returned here is appended to commentList once for each declarator
              // that is moved.
              whiteBefore = multipleDeclarationsComments( whiteBefore, dec);

              for (int i = 0;i < declaredVariables.size();i++) {
                // A declarator matches when its identifier text equals the declaration token text,
                // so only the variable being examined is split out.
                if (DeclaratorUtil.getDeclaratorIdentifier(declaredVariables.get(i).getDeclarator()).toString().equals(declarationToken.toString())) {

                  // A non-empty trimmed whitetext means the declarator carries a comment, which is
                  // then kept in front of it in the new declaration.
                  final String wBefore = declaredVariables.get(i).findFirstToken().getWhiteBefore().trim();

                  String compoundStmtIndentation = "";
                  // The indentation comes from the whitespace before "{" with newlines removed,
                  // unless that whitespace contains a preprocessor directive.
                  if (!compoundStmt.findFirstToken().getWhiteBefore().contains("#")) {
                    compoundStmtIndentation = replaceComments(compoundStmt.findFirstToken().getWhiteBefore()).replaceAll("\\n", "");
                  }

                  try {
                    if (!(wBefore.equals(""))) {
                      // The new text is the indentation, the specifiers flattened to one line
                      // without comments, the declarator and ";".
                      newNodes.add(new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer("\n" + compoundStmtIndentation + replaceComments(decTypeList.toString()).replaceAll("\\n", "").trim() +
                              " " + declaredVariables.get(i).findFirstToken().getWhiteBefore()
                              + declaredVariables.get(i) + ";", macroEnv)));
                    }
                    else {
                      newNodes.add(new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer("\n" + compoundStmtIndentation + replaceComments(decTypeList.toString()).replaceAll("\\n", "").
                              trim() + " " + declaredVariables.get(i) + ";", macroEnv)));
                    }
                  }
                  catch (final Exception e) {
                    fail("The variable declaration could not be parsed.\n" + e.getMessage());
                  }

                  list[i] = i;
                  commentList.add(whiteBefore);

                  if (decTypeList.get(0) instanceof CStructOrUnionSpecifier) {
                    edgesToFilter.ignoreSubtree(decTypeList.get(0).findLastToken());
                  }
                  else {
                    edgesToFilter.ignoreSubtree(decTypeList.get(0));
                  }

                  if (declaredVariables.get(i).getDeclarator().getDirectDeclarator().findFirstToken() != null) {
                    edgesToFilter.ignoreSubtree(declaredVariables.get(i).getDeclarator().getDirectDeclarator().findFirstToken());
                  }

                  // An initializer that moves with the declarator is ignored in the preservation
                  // check as well.
                  if (declaredVariables.get(i).getInitializer() != null) {
                    edgesToFilter.ignoreSubtree(declaredVariables.get(i).getInitializer());
                  }
                }
              }
              for (int i = 0;i < list.length;i++) {
                if (list[i] != -1) {
                  declaredVariables.remove(list[i]);
                  // After a removal, the first remaining declarator gets a single space so it
                  // still follows the specifiers.
                  declaredVariables.findFirstToken().setWhiteBefore(" ");
                }
              }
            }
          }
        }
      }
    }

    int counter = 0;

    for (final ICBlockItem newNode : newNodes) {

      String indentation = "";
      // Each new declaration is inserted at index 0, so the last one collected ends up first in
      // the block.
      items.add(0, newNode);
      edgesToFilter.determineFilteringEdges(items);
      int index  = 1;
      // Finds the first non-null item after the one just inserted; its leading whitespace supplies
      // the indentation and receives the saved comment.
      for (int i = 1; i < items.size();i++) {
        if (items.get(i) != null) {
          index  = i;
          break;

        }
      }
      // Without comments, the indentation is that item's whitespace with directives and newlines
      // removed and one newline put in front; whitespace that holds comments is kept whole after a
      // newline.
      if (items.get(index).findFirstToken() != null) {
        if (!items.get(index).findFirstToken().getWhiteBefore().contains("/*") &&
                !items.get(index).findFirstToken().getWhiteBefore().contains("//")) {
          indentation = ("\n" + replaceComments(items.get(index).findFirstToken().getWhiteBefore()).replaceAll("\\n", ""));
        }
        else {
          indentation  = "\n" + items.get(index).findFirstToken().getWhiteBefore();
        }

        // commentList entries are paired with new declarations by position; items beyond the
        // list's size keep their whitespace unchanged.
        if (commentList.size() > counter) {
          items.get(index).findFirstToken().setWhiteBefore(commentList.get(counter) + indentation);
        }
      }
      counter++;
    }

    if (newNodes.size() != 0) {

      // The text saved before the loop is reattached after "{" only when at least one declaration
      // was inserted.
      compoundStmt.findFirstToken().setWhiteAfter(compoundStmtFirstTokenWhiteAfter);
    }




    for (final ICBlockItem newNode : newNodes) {
      CVPG.recomputeTokenOffsets(astOfFileInEditor);
      // Each new node was parsed as a declaration with at least one init-declarator, so this cast
      // and get(0) record the moved declarator.
      declarators.add(((CDeclaration) newNode).getInitDeclaratorList().get(0).getDeclarator());
    }

    System.out.println("MoveLocal" + compoundStmt);

    // Offsets must be recomputed after the insertions and removals so the position below describes
    // the edited tree.
    CVPG.recomputeTokenOffsets(astOfFileInEditor);
    // The position covers the whole rewritten compound statement, from its first token to its
    // last.
    newCompoundStatementPosition = new CTokenRef(fileInEditor.getFullPath(), CPPASTUtil.findOffsetForToken( astOfFileInEditor, items. findNearestAncestor( CCompoundStatement. class). findFirstToken()), items. findNearestAncestor( CCompoundStatement. class). getLength());

    // Problems are reported through status, and edges in edgesToFilter are not compared.
    preservation.checkNameBindingPreservation(status, edgesToFilter);
  }

  /**
   * Returns the first line of leading whitespace of the first item in the declaration's block that
   * starts after it, or the input unchanged when there is no such item or that whitespace splits
   * into nothing.
   */
  private String multipleDeclarationsComments(String whiteBefore, final CDeclaration dec) {
    final CCompoundStatement compoundStatement = dec.findNearestAncestor(CCompoundStatement.class);
    IASTListNode<ICBlockItem> blockItemList = null;

    if (compoundStatement != null) {
      blockItemList = compoundStatement.getBlockItemList();

    }

    if (blockItemList != null) {
      for (final ICBlockItem blockItem : blockItemList) {

        if (dec.getOffset() < blockItem.getOffset()) {
          if (getWhiteBefore(blockItem).length > 0) {
            whiteBefore = getWhiteBefore(blockItem)[0];
          }
          break;
        }
      }
    }

    return whiteBefore;
  }

  /**
   * Like multipleDeclarationsComments, it takes the first line of the following item's whitespace
   * and also adds it to commentList. It then rebuilds that item's leading whitespace as the
   * declaration's own first whitespace line, a newline, and the item's remaining lines.
   */
  private String singleDeclarationComments(final ArrayList<String> commentList, String whiteBefore, final CDeclaration dec) {
    String whiteAfter  = "";
    String whiteBeforeNextLine  = "";
    String whiteAfterPreviousLine  = "";
    String[] temp  = null;

    final CCompoundStatement compoundStatement = dec.findNearestAncestor(CCompoundStatement.class);
    IASTListNode<ICBlockItem> blockItemList = null;

    if (compoundStatement != null) {
      blockItemList = compoundStatement.getBlockItemList();

    }
    if (blockItemList != null) {

      for (final ICBlockItem blockItem : blockItemList) {
        if (dec.getOffset() < blockItem.getOffset()) {
          if (getWhiteBefore(blockItem).length > 0) {
            whiteBefore = getWhiteBefore(blockItem)[0];
          }

          if (dec.findFirstToken() != null) {
            whiteAfter  = dec.findFirstToken().getWhiteBefore();
          }

          // Only the part before the first newline is kept, which is the trailing text of the line
          // before the declaration.
          if (whiteAfter.contains("\n")) {
            temp  = whiteAfter.split("\n");
            if (temp.length > 0) {
              whiteAfter  = temp[0];
              whiteAfterPreviousLine  = temp[0];
            }
          }

          commentList.add(whiteBefore);

          if (deleteComment) {
            for (int i = 1;i < getWhiteBefore(blockItem).length;i++) {
              whiteBeforeNextLine  = whiteBeforeNextLine + "\n" + getWhiteBefore(blockItem)[i].replaceAll("\\n", "");
            }

            final String white  = whiteAfterPreviousLine + "\n" + whiteBeforeNextLine;

            // Whitespace that is not blank is set as is; blank whitespace is collapsed to one
            // newline followed by its spaces.
            if (!(white.trim().equals(""))) {
              blockItem.findFirstToken().setWhiteBefore(white);
              break;
            }
            else {
              blockItem.findFirstToken().setWhiteBefore("\n" + white.replaceAll("\\n", ""));
              break;
            }
          }
          break;
        }
      }
    }
    return whiteBefore;
  }

  /**
   * Returns true when any new declaration's first direct-declarator token matches the identifier
   * text after trimming. firstOfnewNode keeps its last value when a node has no direct declarator.
   */
  private boolean checkedBefore(final String firstStatement) {
    boolean checkedBefore  = false;
    Token firstOfnewNode  = null;
    for (final ICBlockItem newNode : newNodes) {

      if (newNode.findFirst(CDirectDeclarator.class) != null) {
        firstOfnewNode = newNode.findFirst(CDirectDeclarator.class).findFirstToken();
      }

      if (firstOfnewNode != null && firstStatement != null) {
        if (firstOfnewNode.toString().trim().equals(firstStatement.trim())) {
          checkedBefore  = true;
          break;
        }
        else {
          checkedBefore  = false;
        }
      }
    }
    return checkedBefore;
  }

  /**
   * Splits the item's leading whitespace on newlines; as with String.split, whitespace made only
   * of newlines gives an empty array, which is why callers check the length.
   */
  private String[] getWhiteBefore(final ICBlockItem blockItem) {
    String[] whiteBefore  = null;
    String temp  = null;
    temp  = blockItem.findFirstToken().getWhiteBefore();
    whiteBefore = temp.split("\n");
    return whiteBefore;
  }

  /**
   * Runs the def-use analysis from the given flow node and reads its result from the "DefUse"
   * attribute. Returns false if any flow node in the pair's second set lies strictly between the
   * two offsets, and true when none does or the attribute is absent.
   */
  private boolean notUsed(final ICFlowNode targetAnalysis, final int firstOffset, final int lastOffset) {
    final DefinitionUse usedef  = new DefinitionUse(targetAnalysis);
    usedef.run();
    final Pair<Set<AliasToken>, Set<ICFlowNode>> defUses = (Pair<Set<AliasToken>, Set<ICFlowNode>>) targetAnalysis. getAttribute( "DefUse");
    if (defUses != null) {
      Set<ICFlowNode> flowNodes  = new HashSet<ICFlowNode>();

      flowNodes  = defUses.snd;

      for (final ICFlowNode node : flowNodes) {
        if ( (node.getOffset() > firstOffset) &&
                (node.getOffset() < lastOffset)) {
          return false;
        }
      }
    }
    return true;
  }

  private String replaceComments(final String withComments) {
    // Strips block comments, line comments, and any text from "#" to the end of a line.
    return withComments.replaceAll( "(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
  }

  private String replaceCPPComments(final String withComments) {
    // Strips only the text from "#" to the end of a line, which keeps comments but drops
    // directives.
    return withComments.replaceAll( "(?:#.*)","");
  }

  /**
   * Returns the token of the first declaration reference that the set's iterator yields, or null
   * when there is none.
   */
  private static Token findDeclaration( final Token identifier) {
    Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
    if (definitions.size() == 0) {
      return null;
    }
    return definitions.iterator(). next(). findToken();
  }

  /**
   * Valid only after doTransform has completed; before that it throws.
   */
  public CTokenRef getNewCompoundStatementPosition () {
    if (newCompoundStatementPosition == null ) {
      throw new IllegalArgumentException( "Refactoring must be run before you can get the position of the new compound statement");
    }
    return newCompoundStatementPosition;
  }

  public IASTListNode<ICBlockItem> getBlockItem() {
    return items;
  }

  public Set<CDeclarator> getDeclaredVariables() {
    return declarators;
  }

  /**
   * Replaces the whole filter, so subtrees recorded in the previous filter are dropped from the
   * preservation check.
   */
  public void setEdgeFilter(final IgnoredSubtreeEdgeFilter<Token> edgeFilter) {
    edgesToFilter  = edgeFilter;
  }

  public IgnoredSubtreeEdgeFilter<Token> getEdgeFilter() {
    return edgesToFilter;
  }
}
