package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Implements the "AddBrace" refactoring for C/C++.
 */
public class AddBraceRefactoring extends CRefactoring {

  private int firstBlockItemIndex;
  private int lastBlockItemIndex;
  private IASTListNode<ICBlockItem> blockItemList;
  private boolean noListParent = false;
  private ICStatement statement;
  private CCompoundStatement compoundStatement = null;
  private CTokenRef newCompoundStatementPosition = null;
  private CTokenRef functionPosition = null;
  private MacroEnvironment macroEnv;
  private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<>();

  @Override
  public String getName() {
    return "Add Brace";
  }

  @Override
  public String getShortName() {
    return "addbrace";
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
    if (!determineSelectedStatements()) {
      fail("Please select a valid statement");
    }
  }

  private boolean determineSelectedStatements() {

    if (editorSelectionLength == 0) {
      return false;
    }

    CPPASTUtil cppAST = new CPPASTUtil();

    // Find the first selected token
    Token firstToken = cppAST.findTokenAtOffset(astOfFileInEditor, editorSelectionOffset, true);
    if (firstToken == null) {
      return false;
    }

    // Find the first selected block item
    ICBlockItem firstBlockItem = firstToken.findNearestAncestor(ICBlockItem.class);
    if (firstBlockItem == null) {
      return false;
    }

    // The first selected statement should belong to a BlockItemList
    // Find the BlockItem List the statement belongs
    // To handle the case such as if () statement, we want to add brace to the statement after if() under this situation.
    // In this situation, the first selected should be its parent not ICBlockItem
    IASTNode parent = firstBlockItem.getParent();

    if (!(parent instanceof IASTListNode) && !(parent instanceof CIfStatement || parent instanceof CSwitchStatement || parent instanceof CWhileStatement
        || parent instanceof CDoStatement || parent instanceof CForStatement || parent instanceof CCaseStatement
        || parent instanceof CLabeledStatement || parent instanceof CDefaultStatement)) {
      return false;
    } else if (parent instanceof IASTListNode) {
      blockItemList = firstBlockItem.findNearestAncestor(IASTListNode.class);
      if (blockItemList == null) {
        return false;
      }

      // Find out the index of the first statement
      firstBlockItemIndex = blockItemList.indexOf(firstBlockItem);

      // Find the last selected token
      Token lastToken =
          cppAST.findTokenAtOffset(astOfFileInEditor, editorSelectionOffset + editorSelectionLength - 1, false);
      if (lastToken == null) {
        return false;
      }

      // Determine whether the first statement and last statement belong to the same BlockItem List
      if (!isAncestor(blockItemList, lastToken)) {
        return false;
      }

      // Find the last selected statement
      int index = findLastBlockItemIndex(blockItemList, lastToken);
      lastBlockItemIndex = blockItemList.indexOf(blockItemList.get(index));

      macroEnv = (MacroEnvironment) firstToken.getAttribute("MACRO_ENVIRONMENT");
    } else {
      noListParent = true;
      if (parent instanceof CIfStatement) {
        statement = (ICStatement) firstBlockItem;
      } else if (parent instanceof CSwitchStatement) {
        CSwitchStatement switchStatement = firstBlockItem.findNearestAncestor(CSwitchStatement.class);
        statement = switchStatement.getStatement();
      } else if (parent instanceof CWhileStatement) {
        CWhileStatement whileStatement = firstBlockItem.findNearestAncestor(CWhileStatement.class);
        statement = whileStatement.getStatement();
      } else if (parent instanceof CDoStatement) {
        CDoStatement doStatement = firstBlockItem.findNearestAncestor(CDoStatement.class);
        statement = doStatement.getStatement();
      } else if (parent instanceof CForStatement) {
        CForStatement forStatement = firstBlockItem.findNearestAncestor(CForStatement.class);
        statement = forStatement.getStatement();
      } else if (parent instanceof CCaseStatement) {
        CCaseStatement caseStatement = firstBlockItem.findNearestAncestor(CCaseStatement.class);
        statement = caseStatement.getStatement();
      } else if (parent instanceof CLabeledStatement) {
        CLabeledStatement labelStatement = firstBlockItem.findNearestAncestor(CLabeledStatement.class);
        statement = labelStatement.getStatement();
      } else if (parent instanceof CDefaultStatement) {
        CDefaultStatement defaultStatement = firstBlockItem.findNearestAncestor(CDefaultStatement.class);
        statement = defaultStatement.getStatement();
      }
    }

    return true;
  }

  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {}

  /**
   * Replaces the selected statements with a compound statement containing the statements.
   */
  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
    NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
    preservation.collectInitialNameBindings(astOfFileInEditor);
    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);

    // A lone statement under if/while/for/do/switch/case/label/default is wrapped on its own. Its
    // parent's enclosing list only locates the following item, whose leading whitespace becomes
    // the text before the closing brace.
    if (noListParent)// The case of single statement
    {
      IASTListNode<ICBlockItem> blockItem =
          statement.getParent().findNearestAncestor(IASTListNode.class);
      IASTNode listItem = statement.getParent();
      while (listItem.getParent() != blockItem) {
        listItem = listItem.getParent();
      }
      int index = blockItem.indexOf(listItem);
      String conditionalStatementWhiteBefore = "";
      boolean nextBlockExist = false;

      // If there is a next statement
      if (blockItem.size() > index + 1) {
        nextBlockExist = true;
        conditionalStatementWhiteBefore = blockItem.get(index + 1).findFirstToken().getWhiteBefore();
        edgesToFilter.determineFilteringEdges(blockItem);
      }
      macroEnv = (MacroEnvironment) statement.findFirstToken().getAttribute("MACRO_ENVIRONMENT");
      // For example, an if body "x++;" followed by an item whose white-before is "\n  " gives
      // "{x++;\n  }". Comments and directives in that whitespace end up inside the braces.
      String newText = "{" + statement.toString() + conditionalStatementWhiteBefore + "}";
      validatePreprocessorDirective(newText);

      // Create a compound statement
      createCompoundStatement(newText, "");

      // The original statement's subtree is excluded from the name-binding comparison, because it
      // is swapped back into the new block below.
      edgesToFilter.ignoreSubtree(statement);

      if (nextBlockExist) {
        // The following item is reparsed without comments only when comments are actually present.
        // The comparison of trimmed text with and without comments avoids reparsing items that
        // would come out unchanged.
        if (!blockItem.get(index + 1).toString().trim().equals(
            replaceComments(blockItem.get(index + 1).toString(), true).trim())) {
          try {
            if (blockItem.get(index + 1) instanceof ICStatement) {
              blockItem.get(index + 1)
                  .replaceWith(new CParser(typedefs).parseStatement(CPPASTUtil
                      .createLexer(replaceComments(blockItem.get(index + 1).toString(), true), macroEnv)));

            }
          } catch (Exception e) {
            throw new PreconditionFailure("The statement cannot be parsed.");
          }
          try {
            if (blockItem.get(index + 1) instanceof ICExpression) {
              blockItem.get(index + 1)
                  .replaceWith(new CParser(typedefs).parseExpression(CPPASTUtil
                      .createLexer(replaceComments(blockItem.get(index + 1).toString(), true), macroEnv)));

            }
          } catch (Exception e) {
            throw new PreconditionFailure("The statement cannot be parsed.");
          }
          try {
            if (blockItem.get(index + 1) instanceof ICDeclaration) {
              blockItem.get(index + 1)
                  .replaceWith(new CParser(typedefs).parseDeclaration(CPPASTUtil
                      .createLexer(replaceComments(blockItem.get(index + 1).toString(), true), macroEnv)));
            }
          } catch (Exception e) {
            throw new PreconditionFailure("The statement cannot be parsed.");
          }
          edgesToFilter.determineFilteringEdges(blockItem);
        }
      }

      // After this call the compound holds a freshly parsed copy of the statement. The index
      // fields are reset to point into the new block's list so that later code sees the wrapped
      // statement.
      statement.replaceWith(compoundStatement);
      Token firstToken = compoundStatement.getBlockItemList().get(0).findFirstToken();
      ICBlockItem firstStatement = firstToken.findNearestAncestor(ICBlockItem.class);
      blockItemList = firstStatement.findNearestAncestor(IASTListNode.class);
      firstBlockItemIndex = blockItemList.indexOf(firstStatement);

    } else {
      // Store the white space before the first selected statement
      String firstBlockItemWhiteBefore = "";

      // Store the white space before the first selected statement with no comments
      String firstBlockItemWhiteBeforeWithoutComments = "";

      // Store the white space before the next statement
      String nextBlockItemWhiteBefore = "";
      boolean nextBlockItemExist = false;
      // A block item may have no first token, so the white-before stays empty.
      if (blockItemList.get(firstBlockItemIndex).findFirstToken() != null) {
        firstBlockItemWhiteBefore = blockItemList.get(firstBlockItemIndex).findFirstToken().getWhiteBefore();
      }
      if (firstBlockItemWhiteBefore != null) {
        // Comments, preprocessor lines and newlines are removed so that only the indentation is
        // left. This becomes the indent placed before each brace.
        firstBlockItemWhiteBeforeWithoutComments = replaceComments(firstBlockItemWhiteBefore, true).replaceAll("\\n",
            "");
      }
      // If there is a next statement
      if (blockItemList.size() > lastBlockItemIndex + 1
          && !blockItemList.get(lastBlockItemIndex + 1).toString().trim().equals("")) {
        nextBlockItemExist = true;
        nextBlockItemWhiteBefore = blockItemList.get(lastBlockItemIndex + 1).findFirstToken().getWhiteBefore();

      } else {
        // if there is no next statement AND no next declaration
        nextBlockItemWhiteBefore =
            blockItemList.findNearestAncestor(CCompoundStatement.class).findLastToken().getWhiteBefore().trim();

      }

      String BlockItemString = "";
      for (int i = firstBlockItemIndex; i <= lastBlockItemIndex; i++) {
        BlockItemString += blockItemList.get(i).toString();
      }

      // Single statement
      if (firstBlockItemIndex == lastBlockItemIndex) {
        // The text before the statement contains more than white space (e.g. comments)
        if (firstBlockItemWhiteBefore != null && !firstBlockItemWhiteBefore.trim().equals("")) {
          String newText = "\n" + firstBlockItemWhiteBeforeWithoutComments + "{" + "\n" + firstBlockItemWhiteBefore
              + blockItemList.get(firstBlockItemIndex).toString().replace(firstBlockItemWhiteBefore, "")
              + nextBlockItemWhiteBefore.replaceAll("\\s+$", "") + "\n" + firstBlockItemWhiteBeforeWithoutComments
              + "}";
          validatePreprocessorDirective(newText);

          // Create a compound statement
          createCompoundStatement(newText, "\n" + firstBlockItemWhiteBeforeWithoutComments);
        } else // Only white space precedes the statement
        {
          String newText = "\n" + firstBlockItemWhiteBeforeWithoutComments + "{" + blockItemList.get(firstBlockItemIndex)
              + nextBlockItemWhiteBefore.replaceAll("\\s+$", "") + "\n" + firstBlockItemWhiteBeforeWithoutComments
              + "}";
          validatePreprocessorDirective(newText);
          createCompoundStatement(newText, "\n" + firstBlockItemWhiteBeforeWithoutComments);
        }

        // The comment-free reparse is surrounded by two filter updates. Edges are recorded both
        // for the tree before and for the tree after the replacement.
        if (nextBlockItemExist) {
          edgesToFilter.determineFilteringEdges(blockItemList);

          removeNextBlockItemComments();
          edgesToFilter.determineFilteringEdges(blockItemList);
        } else {
          // With nothing after the selection, the enclosing block's closing token is put on its own
          // line beneath the new closing brace.
          putEnclosingClosingBraceOnItsOwnLine();
        }
      } else {
        // A newline is forced after the opening brace so the first statement does not share the
        // brace's line.
        if (!BlockItemString.startsWith("\n")) {
          BlockItemString = "\n" + BlockItemString;
        }
        String newText = replaceComments(firstBlockItemWhiteBefore, true) + "{" + BlockItemString
            + nextBlockItemWhiteBefore.replaceAll("\\s+$", "") + "\n" + firstBlockItemWhiteBeforeWithoutComments + "}";
        validatePreprocessorDirective(newText);

        // Create a compound statement
        createCompoundStatement(newText, replaceComments(firstBlockItemWhiteBefore, true));
        if (nextBlockItemExist) {
          edgesToFilter.determineFilteringEdges(blockItemList);
          removeNextBlockItemComments();
          edgesToFilter.determineFilteringEdges(blockItemList);

        } else {
          putEnclosingClosingBraceOnItsOwnLine();
        }
      }

      edgesToFilter.determineFilteringEdges(blockItemList);
      // If there is preprocessor directive at the beginning of compound statement
      if (compoundStatement.getBlockItemList().findFirstToken().getWhiteBefore().contains("#")) {
        compoundStatement.getBlockItemList().findFirstToken()
            .setWhiteBefore("\n" + replaceComments(compoundStatement.getBlockItemList().findFirstToken().getWhiteBefore(), false)+"\n");
      }

      // The first selected item is replaced and the rest are removed from last to first. This
      // keeps the lower indices valid during the removals.
      blockItemList.get(firstBlockItemIndex).replaceWith(compoundStatement);

      edgesToFilter.determineFilteringEdges(blockItemList);

      // Remove other statements after adding brace
      for (int i = lastBlockItemIndex; i >= firstBlockItemIndex + 1; i--) {
        blockItemList.remove(i);
      }

    }
    if (noListParent) {
      // In the single-statement case the parsed copy is swapped for the original node. The
      // original tokens, and their bindings, therefore survive.
      compoundStatement.getBlockItemList().get(0).replaceWith(statement);
    }
    // Offsets must be recomputed before either position is measured, because the tree edits
    // invalidate the offsets that were stored.
    CVPG.recomputeTokenOffsets(astOfFileInEditor);
    System.out.println("BLOCKITEMLIST"+compoundStatement);
    newCompoundStatementPosition = new CTokenRef(fileInEditor.getFullPath(),
        CPPASTUtil.findOffsetForToken(astOfFileInEditor, compoundStatement.findFirstToken()),
        compoundStatement.getLength());

    if(compoundStatement.findNearestAncestor(CFunctionDefinition.class) != null){
      functionPosition =
          new CTokenRef(fileInEditor.getFullPath(),
              CPPASTUtil.findOffsetForToken(astOfFileInEditor,
                  compoundStatement.findNearestAncestor(CFunctionDefinition.class).findFirstToken()),
              compoundStatement.findNearestAncestor(CFunctionDefinition.class).getLength());
    }
    // This must run last, once every edit and every filtered edge is in place.
    preservation.checkNameBindingPreservation(status, edgesToFilter);
  }

  /**
   * Puts the closing token of the block enclosing the selection on its own line, keeping its
   * indentation; the comments and directives before it were copied into the new block.
   */
  private void putEnclosingClosingBraceOnItsOwnLine() {
    Token closingToken = blockItemList.findNearestAncestor(CCompoundStatement.class).findLastToken();
    closingToken.setWhiteBefore("\n" + replaceComments(closingToken.getWhiteBefore(), true).replaceAll("(?s).*\\n", ""));
  }

  /**
   * Remove comments of next statement
   *
   * @throws PreconditionFailure
   */
  private void removeNextBlockItemComments() throws PreconditionFailure {

    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
    // This is the same comment-stripping reparse as for a single statement's successor, applied to
    // the item just after the selection. The item's kind decides which parser entry is used, and a
    // parse failure aborts the refactoring.
    if (!blockItemList.get(lastBlockItemIndex + 1).toString().trim()
        .equals(replaceComments(blockItemList.get(lastBlockItemIndex + 1).toString(), true).trim())) {
      try {
        if (blockItemList.get(lastBlockItemIndex + 1) instanceof ICStatement) {
          blockItemList.get(lastBlockItemIndex + 1)
              .replaceWith(new CParser(typedefs).parseStatement(CPPASTUtil
                  .createLexer(replaceComments(blockItemList.get(lastBlockItemIndex + 1).toString(), true), macroEnv)));

        }
      } catch (Exception e) {
        throw new PreconditionFailure("The statement cannot be parsed1." + e.getMessage());
      }
      try {
        if (blockItemList.get(lastBlockItemIndex + 1) instanceof ICExpression) {
          blockItemList.get(lastBlockItemIndex + 1)
              .replaceWith(new CParser(typedefs).parseExpression(CPPASTUtil
                  .createLexer(replaceComments(blockItemList.get(lastBlockItemIndex + 1).toString(), true), macroEnv)));

        }
      } catch (Exception e) {
        throw new PreconditionFailure("The statement cannot be parsed2.");
      }
      try {
        if (blockItemList.get(lastBlockItemIndex + 1) instanceof ICDeclaration) {
          blockItemList.get(lastBlockItemIndex + 1)
              .replaceWith(new CParser(typedefs).parseDeclaration(CPPASTUtil
                  .createLexer(replaceComments(blockItemList.get(lastBlockItemIndex + 1).toString(), true), macroEnv)));
        }
      } catch (Exception e) {
        throw new PreconditionFailure("The statement cannot be parsed3.");
      }
    }


  }

  /**
   * Create compound statement
   *
   * @param newText text of the compound statement
   * @param indentation text placed before the compound statement
   * @throws PreconditionFailure
   */
  private void createCompoundStatement(String newText, String indentation) throws PreconditionFailure {
    Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
    try {
      // Blank lines and leading whitespace are removed from newText before the indentation is
      // prefixed. Otherwise that whitespace would be parsed as text preceding the first token. A
      // result that is not a compound statement fails the cast and is reported as a precondition
      // failure.
      compoundStatement =
          (CCompoundStatement) new CParser(typedefs).parseStatement(CPPASTUtil.createLexer(indentation
              + newText.replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("^\\s+", ""), macroEnv));
    } catch (Exception e) {
      throw new PreconditionFailure("The statements do not form a valid compound statement2.");
    }
  }

  /**
   * Find out the index of the last statement.
   *
   * @param BlockItemList the list containing the selected statements
   * @param lastToken the last selected token
   * @return the index of the last statement.
   */
  private int findLastBlockItemIndex(IASTListNode<ICBlockItem> BlockItemList, Token lastToken) {

    // The loop walks every ancestor of the token and keeps the last match. The index is therefore
    // that of the list item containing the token, and 0 if there is none.
    int index = 0;
    if (lastToken.getParent() != null) {
      IASTNode parent = lastToken.getParent();
      while (parent != null) {
        for (int i = 0; i < BlockItemList.size(); i++) {
          if (parent == BlockItemList.get(i)) {
            index = i;
          }
        }
        parent = parent.getParent();
      }
    }
    return index;
  }

  /**
   * Checks whether the given list is an ancestor of the token.
   *
   * @param BlockItemList the list to look for
   * @param lastToken the token whose ancestors are checked
   * @return if ancestor
   */
  private boolean isAncestor(IASTListNode<ICBlockItem> BlockItemList, Token lastToken) {
    // The walk continues to the root even after a match, so the result is true if the list appears
    // anywhere above the token.
    boolean isAncestor = false;
    if (lastToken.getParent() != null) {
      IASTNode parent = lastToken.getParent();
      while (parent != null) {
        if (parent == BlockItemList) {
          isAncestor = true;
        }
        parent = parent.getParent();
      }
    }
    return isAncestor;
  }

  /**
   * Checks whether preprocessor directive is valid.
   *
   * @param newText
   * @throws PreconditionFailure
   */
  private void validatePreprocessorDirective(String newText) throws PreconditionFailure {
    // This is only a count comparison: "#if" also matches "#ifdef" and "#ifndef", and ordering is
    // not checked. For example, "#endif ... #if" passes.
    if (numberOfOccurences(newText, "#if") > numberOfOccurences(newText, "#endif")) {
      fail("Your selection contains preprocessor directive without #endif. Please modify your selection.");
    } else if (numberOfOccurences(newText, "#if") < numberOfOccurences(newText, "#endif")) {
      fail("Your selection contains #endif without conditional preprocessor directive. Please modify your selection.");
    }
  }

  /**
   * Counts the matches of a pattern in a string.
   *
   * @param str the text to search
   * @param patern the regular expression to count
   * @return the number of occurrences of string
   */
  private int numberOfOccurences(String str, String patern) {
    Pattern p = Pattern.compile(patern);
    Matcher m = p.matcher(str);
    int count = 0;
    while (m.find()) {
      count++;
    }

    return count;
  }

  /**
   * Replace comments with the empty string.
   *
   * @param withComments the text to clean
   * @param replaceCPP whether preprocessor lines are removed as well
   * @return string without comments
   */
  private String replaceComments(String withComments, boolean replaceCPP) {
    if (replaceCPP) {
      // replace C and C++ comments and preprocessor lines with the empty string
      return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
    } else {
      // replace comments only with the empty string, keeping preprocessor lines
      // no replace "\n"
      return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)", "");
    }
  }

  /**
   * @return the filter of edges ignored by the name binding check
   */
  public IgnoredSubtreeEdgeFilter<Token> getEdgeFilter() {
    return edgesToFilter;
  }

  /**
   * This is only available after doTransform has run. Until then an IllegalArgumentException is
   * thrown.
   */
  public CTokenRef getNewCompoundStatementPosition() {
    if (newCompoundStatementPosition == null) {
      throw new IllegalArgumentException("Refactoring must be run before you can get the position "
          + "of the new compound statement");
    }
    return newCompoundStatementPosition;
  }

  /**
   * This is set only when the new block lies inside a function definition. Otherwise it throws
   * even after a run.
   */
  public CTokenRef getfunctionPosition() {
    if (functionPosition == null) {
      throw new IllegalArgumentException("Refactoring must be run before you can get the position "
          + "of the function");
    }
    return functionPosition;
  }
}
