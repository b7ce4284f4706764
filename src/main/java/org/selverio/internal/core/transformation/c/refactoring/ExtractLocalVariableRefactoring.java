/*
 * Extracts a selected C expression inside a function body into a new local variable. It first
 * checks the selection, then derives the text of the new variable's type, then runs smaller
 * refactorings in a fixed order on the same file. doCheckInitialConditions resolves the selection
 * to an expression and rejects contexts where moving it out could change behavior.
 * doValidateUserInput checks the name given through setDeclaration. doTransform builds the
 * declaration type and chains the brace, local variable, reflexive assignment, move, parenthesis,
 * useless-expression and move-initializer steps, returning as soon as the shared error log holds
 * an error. Positions for later steps are taken from earlier steps or from the tree after token
 * offsets are recomputed.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Keeps the selection, user input and derived type in fields so that the check, validation and
 * transform phases can share them; the two positions are filled only during doTransform.
 */
public class ExtractLocalVariableRefactoring extends CRefactoring {

  /**
   * The expression statement found at the selection, or null; doTransform also uses it to decide
   * whether braces must be added first.
   */
  private CExpressionStatement expressionStatement;
  /**
   * The expression to extract; every later check and the whole transform work from this node.
   */
  private ICExpression expression;
  private String variableString;
  /**
   * Type text for the declaration; doTransform rebuilds it from scratch on each run.
   */
  private String typeDeclString = "";
  /**
   * Handed to the local variable step as the block item after which the declaration goes.
   */
  private ICBlockItem blockOfUserSelection;
  /**
   * Upper bound on the length of the new variable's name, in characters.
   */
  private static final int MAX_DECL_LENGTH_IN_CHARS = 4096;
  /**
   * Set from the local variable step; it stays null until doTransform gets that far, and the
   * getter throws until then.
   */
  private CTokenRef newDeclarationPosition = null;
  /**
   * Position of the extracted expression, measured again after the declaration and assignment were
   * inserted.
   */
  private CTokenRef selectionPosition = null;

  @Override
  public String getName() {
    return "Extract Local Variable";
  }

  @Override
  public String getShortName() {
    return "exlocal";
  }

  @Override
  protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
      throws PreconditionFailure {

    // The statement lookup wins for a caret or when no expression is selected; its inner expression
    // then replaces whatever expression was found first. With the preprocessor on, a selected part
    // of a statement also finds the statement around it, so there the expression is kept.
    expression = findSelected(ICExpression.class, astOfFileInEditor);
    // Example: a caret with length zero inside foo(x); finds that statement, so foo(x) becomes the
    // expression.
    expressionStatement = findSelected(CExpressionStatement.class, astOfFileInEditor);

    if (expressionStatement != null && (expression == null || editorSelectionLength == 0)) {
      expression = expressionStatement.getExpression();
    } else if (expression == null) {
      fail("Please select a valid expression or statement.");
    }

    // The nearest statement around the expression; a statement that is the body of a label is
    // rejected below.
    ICStatement expressionStmt = expression.findNearestAncestor(ICStatement.class);

    if ((expressionStmt != null) && (expressionStmt.getParent() instanceof CLabeledStatement)) {
      fail("Extracting a variable within labeled statement is not allowed.");
    }

    // A local variable needs an enclosing function body, so expressions at file scope stop here.
    if (expression.findNearestAncestor(CFunctionDefinition.class) == null) {
      fail("Extracting global variables are not allowed.");
    }

    // SelveRio should not allow extractions in a declration
    if (expression.findNearestAncestor(CDeclaration.class) != null) {
      fail("Extracting variables in declarations is not allowed.");
    }

    // SelveRio should not allow the extraction of postfix/prefix unary expressions!
    // For example we should disallow: && nice++ && OR & nice&num
    if ((expression.findNearestAncestor(CPrefixUnaryExpression.class) != null)
        || (expression.findNearestAncestor(CPostfixUnaryExpression.class) != null)) {
      fail("This selection is not allowed. Please modify your selection.");
    }

    // SelveRio should not allow extraction in the initialization or increment parts of the
    // for loop
    if ((expression.findNearestAncestor(CForStatement.class) != null)
        && (expression.findNearestAncestor(CExpressionStatement.class) == null)) {
      fail("This extraction in for loop is not allowed since it might change the behavior of the code.");
    }

    // Rejects the target of an assignment: the left side itself, such as x in x = 1, or the
    // structure of a member access on the left, such as s in s.f = 1.
    if ((expression.findNearestAncestor(CAssignmentExpression.class) != null) && (
        (expression.findNearestAncestor(CAssignmentExpression.class).getUnaryExpression()
            == expression)
            || ((expression.findNearestAncestor(CAssignmentExpression.class)
            .getUnaryExpression() instanceof CElementAccessExpression) && ((CElementAccessExpression) expression
            .findNearestAncestor(CAssignmentExpression.class).getUnaryExpression())
            .getStructure() == expression))) {
      fail("This selection is not allowed since it might change the behavior of the code.");
    }

    // Rejects the operand that sits directly under the nearest sizeof.
    if ((expression.findNearestAncestor(CSizeofExpression.class) != null)
        && (expression.findNearestAncestor(CSizeofExpression.class).getExpression() == expression)) {
      fail("This selection is not allowed. Please modify your selection");
    }

    // Rejects the called name itself, such as foo in foo(1), while arguments stay allowed.
    if ((expression.findNearestAncestor(CFunctionCallExpression.class) != null) && (
        expression.findNearestAncestor(CFunctionCallExpression.class).getFunction() == expression)) {
      fail("Selecting function names as variables is not allowed. Please modify your selection.");
    }

    // Rejects the first identifier expression inside the nearest array access, and the inner
    // access of a nested one, such as a[i] in a[i][j].
    if ((expression.findNearestAncestor(CArrayAccessExpression.class) != null) && (
        (expression.findNearestAncestor(CArrayAccessExpression.class)
            .findFirst(CIdentifierExpression.class) == expression)
            || ((expression.findNearestAncestor(CArrayAccessExpression.class)
            .getArray() instanceof CArrayAccessExpression) && (expression.findNearestAncestor(
            CArrayAccessExpression.class).getArray() == expression)))) {
      fail("This extraction of the array is not allowed. Please modify your selection.");
    }

    // SelveRio does not allow extractions in case statements
    if ((expression.findNearestAncestor(CCaseStatement.class) != null)
        && (expression.findNearestAncestor(CExpressionStatement.class) == null)) {
      fail("Extracting constants in case statements is not allowed. Please modify your selection.");
    }
  }

  /**
   * Only stores the name; doValidateUserInput checks it later.
   */
  @UserInputString(label = "Variable Name:", prompt = "Please enter a name for the new variable ")
  public void setDeclaration(String variableName) {
    this.variableString = variableName;
  }

  @Override
  protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
      throws PreconditionFailure {
    // Only the length is checked here: an empty name fails, and so does one longer than 4096
    // characters.
    if (variableString.length() == 0) {
      fail(String.format("You should select a name for the new variable."));
    } else if (variableString.length() > MAX_DECL_LENGTH_IN_CHARS) {
      fail(String
          .format("The variable name is too long: it may not be longer than %d characters.",
              MAX_DECL_LENGTH_IN_CHARS));
    }
  }

  @Override
  protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

    // An expression that is itself a block item anchors the insertion directly; otherwise the
    // nearest enclosing block item is used.
    if (!(expression instanceof ICBlockItem)) {
      blockOfUserSelection = expression.findNearestAncestor(ICBlockItem.class);
    } else {
      blockOfUserSelection = (ICBlockItem) expression;
    }

    // String and character literals get a fixed type; casts take the cast type.
    if (expression.toString().replace("(", "").trim().startsWith("\"")) {
      typeDeclString = "const char*";
    } else if (expression.toString().replace("(", "").trim().startsWith("\'")) {
      typeDeclString = "char";
    } else if ((expression instanceof CCastExpression)) {
      typeDeclString = ((CCastExpression) expression).getTypeName().toString();
    } else {
      // In case we have a function with no return type we should fail
      if ((expression instanceof CFunctionCallExpression) && (Type.of(expression) == null)) {
        fail("Extracting functions without return type is not allowed. Please modify your selection.");
      }

      // The analyzed type loses extern, const and static by plain text replacement, so static
      // const int leaves spaces in front of int.
      typeDeclString = Type.of(expression).toString();
      typeDeclString = typeDeclString.replace("extern", "").replace("const", "").replace("static", "");

      // A struct or union type may carry its body inline; the text is split at the first "{" and
      // the first ";}". Example: struct {int a;} *p gives "struct " before and "*p" after.
      if (typeDeclString.contains("struct") || typeDeclString.contains("union")) {
        // TODO: This is to handle anonymous structure definition, but if there is definition of
        // struct like
        // #define DOUBLE_BYTES struct {double a; double b;} works in a wrong way.
        int index1 = typeDeclString.indexOf("{");
        int index2 = typeDeclString.indexOf(";}");
        String firstsubstring = "";
        String secondsubstring = "";
        if (index1 >= 0) {
          firstsubstring = typeDeclString.substring(0, index1);
        }
        if (index2 >= 0) {
          secondsubstring = typeDeclString.substring(index2 + 2, typeDeclString.length()).trim();
        }
        // A bare struct or union before the brace means the type has no tag, so the type name is
        // taken from the declaration of the variable behind the expression.
        if (firstsubstring.trim().equals("struct") || firstsubstring.trim().equals("union")) {
          // An anonymous struct or union followed by array brackets is rejected.
          if (secondsubstring.contains("[")) {
            fail("This selection is not allowed. Please modify your selection.");
          }

          // Resolves the identifier behind the expression through name binding to the first
          // declaration token found.
          Token declToken = this.findDeclaration(getDefinedToken(expression));

          CDeclaration decl = declToken.findNearestAncestor(CDeclaration.class);
          Token identifier;
          String pointer = "";
          // Without an enclosing declaration the token is taken to come from a parameter; its
          // first declaration specifier supplies the type token, and its declarator supplies any
          // pointer.
          if (decl == null) {
            // Check if the declaration comies from a struct parameter
            CParameterDeclaration pardecl =
                declToken.findNearestAncestor(CParameterDeclaration.class);
            identifier =
                ((CPrimitiveTypeSpecifier) pardecl.getDeclarationSpecifiers().get(0)).getType();
            if (pardecl.getDeclarator().getPointer() != null) {
              pointer = pardecl.getDeclarator().getPointer().toString();
            }
          } else {
            // For a regular declaration, the tag identifier of the first specifier is the type
            // name, and the declarator of the token supplies any pointer.
            identifier =
                ((CStructOrUnionSpecifier) decl.getDeclarationSpecifiers().get(0)).getIdentifier();
            // Get the type with the pointer
            // TOOD: only one token is allowed
            if (declToken.findNearestAncestor(CDeclarator.class).getPointer() != null) {
              pointer = declToken.findNearestAncestor(CDeclarator.class).getPointer().toString();
            }
          }
          // Check if the declaration is located in struct or union declaration
          if (declToken.findNearestAncestor(CStructDeclaration.class) != null) {
              if (((CStructOrUnionSpecifier) declToken.findNearestAncestor(CStructDeclaration.class)
                      .getSpecifierQualifierList().get(0)).getIdentifier() == null) {
            fail("This selection is not allowed. Please modify your selection.");
                }
          }
          // Combine the type with the pointer if needed
          typeDeclString = identifier.getText() + pointer;
        } else {
          // Remove anonymous declaration
          typeDeclString = firstsubstring + secondsubstring;
        }
      }

      // Text that does not end in ")" has all its stars gathered at the end. Example: "int * *"
      // loses both stars, becomes "int  " and then "int  **".
      if (!typeDeclString.trim().endsWith(")")) {
        int counter = 0;
        for (char c : typeDeclString.toString().toCharArray()) {
          if (c == '*') {
            counter++;
          }
        }

        typeDeclString = typeDeclString.replace("*", "");

        for (int i = 0; i < counter; i++) {
          typeDeclString += "*";
        }

      }

      // Brackets are dropped and a star is added, so int[] becomes int*.
      if (typeDeclString.contains("[")) {
        typeDeclString = (typeDeclString.replace("[", "").replace("]", ""));
        typeDeclString += "*";
      }

      // When the expression is the array part of an indexing, such as s.buf in s.buf[i], and the
      // type text holds no star yet, a star is appended.
      if ((expression.findNearestAncestor(CArrayAccessExpression.class) != null) && (
          expression.findNearestAncestor(CArrayAccessExpression.class).getArray() == expression)
          && !typeDeclString.contains("*")) {
        typeDeclString = (typeDeclString.toString() + "*");
      }

      // TODO: Check if we know the void functions
      if (typeDeclString.contains("void") && expression instanceof CFunctionCallExpression) {
        fail("Extracting functions with void return type is not allowed. Please modify your selection.");
      }
    }

    // The function definition around the first selected token gives the range, the offset of its
    // first token and its length, that the local variable step works on.
    Token firstToken = findTokenAtOffset(editorSelectionOffset);

    int selectionOffset = CPPASTUtil.findOffsetForToken(astOfFileInEditor,
        firstToken.findNearestAncestor(CFunctionDefinition.class).findFirstToken());
    int selectonLength = firstToken.findNearestAncestor(CFunctionDefinition.class).getLength();

    // Applying Add Brace
    if (((expressionStatement != null) && !(expressionStatement.getParent() instanceof IASTListNode))
        || ((expression != null) && !(expression.findNearestAncestor(ICStatement.class)
        .getParent() instanceof IASTListNode))) {
      AddBraceRefactoring addBrace = new AddBraceRefactoring();
      addBrace.initialize(fileInEditor.getFullPath(), editorSelectionOffset, editorSelectionLength);
      addBrace.run(status, pm);
      selectionOffset = addBrace.getfunctionPosition().getOffset();
      selectonLength = addBrace.getfunctionPosition().getLength();
    }

    // Run Add Local Variable
    if (!(status.containsError() || status.containsFatalError())) {
      AddLocalVariableRefactoring addLocalVariable = new AddLocalVariableRefactoring();
      addLocalVariable.initialize(fileInEditor.getFullPath(), selectionOffset, selectonLength);
      // Example: type int and name tmp give the declaration text int tmp;
      addLocalVariable.setDeclaration(typeDeclString + " " + variableString + ";");
      addLocalVariable.setBlockItemListToInsertVariableAfter(blockOfUserSelection);
      addLocalVariable.run(status, pm);
      if (status.containsError() || status.containsFatalError()) {
        return;
      }
      // Run Add Reflexive Assignment
      CVPG.recomputeTokenOffsets(astOfFileInEditor);
      newDeclarationPosition = addLocalVariable.getNewDeclarationPosition();
      AddReflexiveAssignmentRefactoring reflexiveAssignment =
          new AddReflexiveAssignmentRefactoring();
      reflexiveAssignment.initialize(fileInEditor.getFullPath(),
          newDeclarationPosition.getOffset(), newDeclarationPosition.getLength());
      reflexiveAssignment.run(status, pm);
      if (status.containsError() || status.containsFatalError()) {
        return;
      }

      // Now we need to make changes on our assignment, so first let's recompute the offsets
      CVPG.recomputeTokenOffsets(astOfFileInEditor);
      selectionPosition = new CTokenRef(fileInEditor.getFullPath(),
          CPPASTUtil.findOffsetForToken(astOfFileInEditor, expression.findFirstToken()), expression.getLength());
      MoveExpressionRefactoring moveExpression =
          new MoveExpressionRefactoring();
      // The move step is told which index the reflexive assignment step produced.
      moveExpression.setIndex(reflexiveAssignment.getIndex());
      moveExpression.initialize(fileInEditor.getFullPath(),
          selectionPosition.getOffset(), selectionPosition.getLength());
      moveExpression.run(status, pm);
      if (status.containsError() || status.containsFatalError()) {
        return;
      }
      // In some cases we need to remove the parentheses
      RemoveParenthesesRefactoring removeParentheses =
          new RemoveParenthesesRefactoring();
      // Works on the expression that the move step placed, using the same edge filter as that
      // step.
      removeParentheses.initialize(fileInEditor.getFullPath(),
          CPPASTUtil.findOffsetForToken(astOfFileInEditor, moveExpression.returnMovedExpression().findFirstToken()),
          moveExpression.returnMovedExpression().getLength());
      removeParentheses.setEdgeFilter(moveExpression.getEdgeFilter());
      removeParentheses.run(status, pm);
      if (status.containsError() || status.containsFatalError()) {
          return;
      }

      // Remove useless expressions in assignment:
      // foo(); ===> type var_name = foo();
      // In this cases the moved expression is a useless expression
      if ((expression.findNearestAncestor(CReturnStatement.class) == null)
          && (expression.findNearestAncestor(CExpressionStatement.class) != null)) {
        RemoveUselessExpressionRefactoring removeExpression =
            new RemoveUselessExpressionRefactoring();
        removeExpression.initialize(fileInEditor.getFullPath(),
            CPPASTUtil.findOffsetForToken(astOfFileInEditor, moveExpression.returnExpression().findFirstToken()),
            moveExpression.returnExpression().getLength());
        removeExpression.run(status, pm);
      }
      // This check also covers the case where the removal step did not run.
      if (status.containsError() || status.containsFatalError()) {
        return;
      }

      MoveInitialAssignmentintoDeclarationRefactoring moveInitial =
          new MoveInitialAssignmentintoDeclarationRefactoring();
    // The declarator created by the local variable step is located in the current tree as the
    // target for this last step.
    moveInitial.initialize(fileInEditor.getFullPath(),
        CPPASTUtil.findOffsetForToken(astOfFileInEditor, addLocalVariable.getDeclarator().findFirstToken()),
        addLocalVariable.getDeclarator().getLength());
      moveInitial.run(status, pm);
    }
  }

  /**
   * Looks up the token at the offset in the editor's tree through a new CPPASTUtil instance.
   */
  private Token findTokenAtOffset(int offset) {
    return new CPPASTUtil().findTokenAtOffset(this.astOfFileInEditor, offset, true);
  }

  /**
   * Throws until doTransform has run the local variable step.
   */
  public CTokenRef getNewDeclaratorPosition() {
    if (newDeclarationPosition == null) {
      throw new IllegalArgumentException(
          "Refactoring must be run before you can get the position of the new declarator");
    }
    return newDeclarationPosition;
  }

  /**
   * Throws until doTransform has recorded the expression's position after the reflexive assignment
   * step.
   */
  public CTokenRef getSelectionPosition() {
    if (selectionPosition == null) {
      throw new IllegalArgumentException(
          "Refactoring must be run before you can get the position of the selection");
    }
    return selectionPosition;
  }

  /**
   * Maps an expression to the identifier whose declaration decides a struct type. An identifier
   * gives itself, and an array access gives the first identifier under its array part. A member
   * access gives its member identifier if present, else the first identifier in its structure, and
   * an assignment to a member access is handled the same way. & and * prefixes, other assignments
   * and postfix operators give the first identifier of their operand or left side. Anything else,
   * including other prefix operators, gives null.
   */
  private Token getDefinedToken(IASTNode node) {
    // TODO: Fix this, we should put everything inside one identifier extractor
    if (node instanceof CIdentifierExpression) {
      return ((CIdentifierExpression) node).getIdentifier();
    } else if (node instanceof CArrayAccessExpression) {
      CIdentifierExpression exp =
          ((CArrayAccessExpression) node).getArray().findFirst(CIdentifierExpression.class);

      return exp.getIdentifier();
    } else if (node instanceof CElementAccessExpression) {
      if (((CElementAccessExpression) node).getIdentifier() != null) {
        return ((CElementAccessExpression) node).getIdentifier();
      } else {
        CIdentifierExpression exp =
            ((CElementAccessExpression) node).getStructure().findFirst(CIdentifierExpression.class);

        return exp.getIdentifier();
      }
      // Need to handle assignments as well, as we analyze type of assignment expression
    } else if ((node instanceof CAssignmentExpression) && ((CAssignmentExpression) node)
        .getUnaryExpression() instanceof CElementAccessExpression) {
      if (((CElementAccessExpression) (((CAssignmentExpression) node).getUnaryExpression()))
          .getIdentifier() != null) {
        return ((CElementAccessExpression) (((CAssignmentExpression) node).getUnaryExpression()))
            .getIdentifier();
      } else {
        CIdentifierExpression exp =
            ((CElementAccessExpression) (((CAssignmentExpression) node).getUnaryExpression()))
                .getStructure().findFirst(CIdentifierExpression.class);

        return exp.getIdentifier();
      }
    } else if (node instanceof CPrefixUnaryExpression) {
      if (((CPrefixUnaryExpression) node).getOperator().getTerminal()
          == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND) {
        return ((CPrefixUnaryExpression) node).getSubexpression()
            .findFirst(CIdentifierExpression.class).getIdentifier();
      } else if (((CPrefixUnaryExpression) node).getOperator().getTerminal()
          == InternalCParser.Terminal.LITERAL_STRING_ASTERISK) {
        return ((CPrefixUnaryExpression) node).getSubexpression()
            .findFirst(CIdentifierExpression.class).getIdentifier();
      }
    } else if (node instanceof CAssignmentExpression) {
      return ((CAssignmentExpression) node).getUnaryExpression()
          .findFirst(CIdentifierExpression.class).getIdentifier();
    } else if (node instanceof CPostfixUnaryExpression) {
      return ((CPostfixUnaryExpression) node).getSubexpression()
          .findFirst(CIdentifierExpression.class).getIdentifier();
    }

    return null;
  }

  /**
   * Takes the first declaration in the set's iteration order when several exist, and returns null
   * when none is found.
   */
  private static Token findDeclaration(Token identifier) {
    Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
    if (definitions.size() == 0) {
      return null;
    }

    CTokenRef declarationRef = definitions.iterator().next();
    return declarationRef.findToken();
  }

}
