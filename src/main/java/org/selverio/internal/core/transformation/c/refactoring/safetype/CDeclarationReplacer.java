/*
 * Rewrites a C declaration so each selected char-pointer declarator becomes a stralloc pointer,
 * while unselected declarators are split off into their own declarations. For each init
 * declarator, getReplacementNode decides from the initializer whether a value must be copied
 * (NULL, 0, void casts and malloc or alloca calls count as no value) and finds the declared name.
 * If the name is in identifiers, it adds through STRUtil a stralloc variable prefixed ssss_, a
 * statement pointing the pointer at it, and a copy call when there is a value. The text returned
 * is the stralloc pointer declaration for the selected names, and getNewIncludes supplies the
 * header the generated calls need.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Replaces char pointer declarations with stralloc pointers that point to a newly declared
 * stralloc variable; declarators not selected are moved into separate declarations.
 */
public class CDeclarationReplacer extends NodeReplacer {

  /**
   * Prefix for generated names: the stralloc behind x is ssss_x and a cached call result is
   * ssss_init_x.
   */
  private final String NEW_VAR_PREFIX = "ssss_";

  @Override
  public String description() {
    return "char * -> stralloc";
  }

  @Override
  public String getReplacementNode(IASTNode node, ArrayList<String> identifiers,
      CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
      HashMap<String, String> mallocLens) throws STRException {

    // Only whole declarations are handled; any other node is rejected.
    if (!(node instanceof CDeclaration)) {
      throw new STRException("Invalid type selected");

    } else {
      // Collects the rebuilt declarations of unselected declarators; they are added to the tree
      // only after the loop.
      ArrayList<String> newDeclLines = new ArrayList<>();
      boolean isDirectDeclarator = false;
      boolean isInitialized = true;
      // Records whether "stralloc " has already been written, so only the first selected
      // declarator gets the type prefix.
      boolean strallocAdded = false;
      // Holds a stralloc_memset call built for a sized array with one initializer element; it
      // stays empty otherwise.
      String allocString = "";

      CDeclaration nodeAsDeclaration = (CDeclaration) node;

      String newNodeText = "";
      String identifierText;
      // Text of an array declarator's size expression, used as the bound when an unselected array
      // is redeclared.
      String initializedVal = "";

      // A copy is walked, since declarators not selected are removed from the list below.
      Iterator<CInitDeclarator> iterator =
          new ArrayList<>(nodeAsDeclaration.getInitDeclaratorList()).iterator();

      while (iterator.hasNext()) {
        IASTNode curNode = iterator.next();
        isDirectDeclarator = false;

        if (curNode instanceof CInitDeclarator) {
          identifierText = "";

          CInitDeclarator curNodeAsDeclarator = (CInitDeclarator) curNode;
          // Starts as "has an initializer" and is then cleared for initial values that need no
          // copy.
          isInitialized = (curNodeAsDeclarator.getInitializer() != null);

          // NULL in any letter case or 0, spaces ignored (e.g. "= NULL " or "= 0"), counts as no
          // value, so the stralloc starts empty.
          if (isInitialized
              && (curNodeAsDeclarator.getInitializer().toString().replaceAll(" ", "")
                  .equalsIgnoreCase("null")
                  || curNodeAsDeclarator.getInitializer().toString().replaceAll(" ", "")
                      .equals("0"))) {
            isInitialized = false;
          } else if (isInitialized
              && curNodeAsDeclarator.getInitializer().getAssignmentExpression() != null
              && curNodeAsDeclarator.getInitializer()
                  .getAssignmentExpression() instanceof CCastExpression) {
            // A cast whose specifier list contains void, as in (void *)..., also counts as no
            // value; only the specifiers are checked, not what is cast.
            for (ICDeclarationSpecifier curType : ((CCastExpression) curNodeAsDeclarator
                .getInitializer().getAssignmentExpression()).getTypeName()
                    .getSpecifierQualifierList()) {
              if (curType instanceof CPrimitiveTypeSpecifier && ((CPrimitiveTypeSpecifier) curType)
                  .getType().getText().equalsIgnoreCase("void")) {
                isInitialized = false;
              }
            }
          }

          // Initializers calling malloc or alloca are treated as uninitialized: the stralloc takes
          // over the allocation, so the call's result is not copied. Only a called function that
          // is a plain identifier is checked.
          if (isInitialized && (curNodeAsDeclarator.getInitializer()
              .getAssignmentExpression() instanceof CFunctionCallExpression
              && ((CFunctionCallExpression) curNodeAsDeclarator.getInitializer()
                  .getAssignmentExpression()).getFunction() instanceof CIdentifierExpression
              && (((CIdentifierExpression) ((CFunctionCallExpression) curNodeAsDeclarator
                  .getInitializer().getAssignmentExpression()).getFunction()).getIdentifier()
                      .getText().equalsIgnoreCase("malloc")
                  || ((CIdentifierExpression) ((CFunctionCallExpression) curNodeAsDeclarator
                      .getInitializer().getAssignmentExpression()).getFunction()).getIdentifier()
                          .getText().equalsIgnoreCase("alloca")))) {
            isInitialized = false;
          }

          // The name sits either on the direct declarator (char *s) or one level deeper, as in an
          // array declarator like buf[n], where the outer level holds the size expression.
          if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
              .getIdentifier() != null) {
            identifierText =
                curNodeAsDeclarator.getDeclarator().getDirectDeclarator().getIdentifier().getText();
          } else if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
              .getDirectDeclarator().getIdentifier() != null) {
            identifierText = curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                .getDirectDeclarator().getIdentifier().getText();

            // The size is kept as text: a constant or identifier as written, a binary expression
            // through simplifyBinaryExpression.
            if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                .getAssignmentExpression() != null) {
              if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                  .getAssignmentExpression() instanceof CConstantExpression) {
                initializedVal = ((CConstantExpression) curNodeAsDeclarator.getDeclarator()
                    .getDirectDeclarator().getAssignmentExpression()).getConstant().getText();
              } else if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                  .getAssignmentExpression() instanceof CIdentifierExpression) {
                initializedVal = ((CIdentifierExpression) curNodeAsDeclarator.getDeclarator()
                    .getDirectDeclarator().getAssignmentExpression()).getIdentifier().getText();
              } else if (curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                  .getAssignmentExpression() instanceof CBinaryExpression) {
                Set<String> strallocsRemoved = new HashSet<>();
                initializedVal = STRUtil.simplifyBinaryExpression(
                    (CBinaryExpression) curNodeAsDeclarator.getDeclarator().getDirectDeclarator()
                        .getAssignmentExpression(),
                    identifiers, true, strallocsRemoved, null);

                // When a binary-sized array has exactly one initializer element, e.g. buf[n + 1] =
                // {c}, allocString becomes stralloc_memset(buf,c,<size text>,0), inserted later
                // with the stralloc setup.
                if (curNodeAsDeclarator.getInitializer() != null && curNodeAsDeclarator
                    .getInitializer().getInitializerList() != null && curNodeAsDeclarator
                        .getInitializer().getInitializerList().size() == 1) {
                  String initString = curNodeAsDeclarator.getInitializer()
                      .getInitializerList().get(0).getInitializer().getAssignmentExpression()
                      .toString().replaceAll(" ", "");

                  allocString = "stralloc_memset(" + identifierText + "," + initString + ","
                      + initializedVal + ",0)";
                }
              }
            }
          }

          // A selected name becomes a stralloc pointer; its char-pointer type is checked at the
          // end of this iteration.
          if (identifiers.contains(identifierText)) {
            isDirectDeclarator = true;

            if (isInitialized) {
              // Only "*x" is appended here; the comma and the "stralloc " prefix are added at the
              // end of the iteration.
              newNodeText += "*" + identifierText;

              ICExpression curAssignment =
                  curNodeAsDeclarator.getInitializer().getAssignmentExpression();
              String curValue = "";
              String initCall = "";

              // curValue is the C text copied into the stralloc: a string literal's first literal
              // token, a name or constant as written, or a binary expression rebuilt with single
              // spaces around its operator.
              if (curAssignment instanceof CStringLiteralExpression) {
                curValue = ((CStringLiteralExpression) curAssignment).getLiterals().get(0)
                    .getText();
              } else if (curAssignment instanceof CIdentifierExpression) {
                curValue = ((CIdentifierExpression) curAssignment).getIdentifier().getText();
              } else if (curAssignment instanceof CConstantExpression) {
                curValue = ((CConstantExpression) curAssignment).getConstant().getText();
              } else if (curAssignment instanceof CBinaryExpression) {
                curValue = ((CBinaryExpression) curAssignment).getLhs() + " "
                    + ((CBinaryExpression) curAssignment).getOperator().getText() + " "
                    + ((CBinaryExpression) curAssignment).getRhs();
              } else if (curAssignment instanceof CPrefixUnaryExpression) {
                // For prefix and postfix unary initializers only the operand's text is used, so
                // p++ gives p.
                curValue = ((CPrefixUnaryExpression) curAssignment).getSubexpression().toString();
              } else if (curAssignment instanceof CPostfixUnaryExpression) {
                curValue = ((CPostfixUnaryExpression) curAssignment).getSubexpression().toString();
              } else if (curAssignment instanceof CCastExpression) {
                curValue = curAssignment.toString();

                // A cast around a malloc or alloca call (names compared ignoring case) gives no
                // value to copy: the stralloc setup is added here directly, after allocString if
                // one was built, and the generic copy below is skipped.
                if (((CCastExpression) curAssignment)
                    .getCastExpression() instanceof CFunctionCallExpression
                    && ((CFunctionCallExpression) ((CCastExpression) curAssignment)
                        .getCastExpression()).getFunction() instanceof CIdentifierExpression
                    && (((CIdentifierExpression) ((CFunctionCallExpression) ((CCastExpression) curAssignment)
                        .getCastExpression()).getFunction()).getIdentifier().getText()
                            .equalsIgnoreCase("ALLOCA")
                        || ((CIdentifierExpression) ((CFunctionCallExpression) ((CCastExpression) curAssignment)
                            .getCastExpression()).getFunction()).getIdentifier().getText()
                                .equalsIgnoreCase("malloc"))) {
                  isInitialized = false;

                  // Failures while inserting statements are printed and the replacement carries on
                  // with the text built so far.
                  try {
                    if (!allocString.equals("")) {
                      STRUtil.addNewFunctionStatement(node, allocString, false);
                    }

                    STRUtil.addNewExpressionStatement(node,
                        identifierText + " = &" + NEW_VAR_PREFIX + identifierText, false);
                    STRUtil.addNewDeclaration(node,
                        "stralloc " + NEW_VAR_PREFIX + identifierText + "=" + "{0,0,0}", false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else if (((CCastExpression) curAssignment)
                    .getCastExpression() instanceof CFunctionCallExpression) {
                  // A cast of any other call is made once, as for an uncast call below.
                  curValue = NEW_VAR_PREFIX + "init_" + identifierText;
                  initCall = allIdentifierTypes.get(identifierText) + " " + curValue + " = "
                      + curAssignment.toString();
                }
              } else if (curAssignment instanceof CFunctionCallExpression) {
                // A direct malloc or alloca call, compared ignoring case, gets its stralloc
                // declared and its pointer assignment added here.
                if (((CFunctionCallExpression) curAssignment).getFunction() instanceof CIdentifierExpression
                    && (((CIdentifierExpression) ((CFunctionCallExpression) curAssignment).getFunction())
                    .getIdentifier().getText().equalsIgnoreCase("malloc")
                    || ((CIdentifierExpression) ((CFunctionCallExpression) curAssignment)
                        .getFunction()).getIdentifier().getText().equalsIgnoreCase("alloca"))) {

                  newNodeText = "stralloc *" + identifierText;

                  try {
                    STRUtil.addNewExpressionStatement(node,
                        identifierText + " = &" + NEW_VAR_PREFIX + identifierText, false);
                    STRUtil.addNewDeclaration(node,
                        "stralloc " + NEW_VAR_PREFIX + identifierText + "=" + "{0,0,0}", false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else {
                  // Any other call is made once, into a pointer named ssss_init_x declared below,
                  // so the copy and its strlen read that pointer instead of calling again.
                  curValue = NEW_VAR_PREFIX + "init_" + identifierText;
                  // ssss_init_x is declared with the type recorded for x in allIdentifierTypes.
                  initCall = allIdentifierTypes.get(identifierText) + " " + curValue + " = "
                      + curAssignment.toString();
                }
              } else if (curAssignment instanceof CElementAccessExpression) {
                // An element access such as s = arr[i] is copied right here with stralloc_copybuf,
                // so clearing isInitialized keeps the generic copy below from running again.
                isInitialized = false;

                try {
                  STRUtil.addNewFunctionStatement(node, "stralloc_copybuf(" + identifierText + ","
                      + curAssignment.toString() + ", strlen(" + curAssignment.toString() + "))",
                      false);
                  STRUtil.addNewExpressionStatement(node,
                      identifierText + " = &" + NEW_VAR_PREFIX + identifierText, false);
                  STRUtil.addNewDeclaration(node,
                      "stralloc " + NEW_VAR_PREFIX + identifierText + "=" + "{0,0,0}", false);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              } else {
                // Any other initializer kind, such as a compound literal, stops the whole
                // replacement.
                throw new STRException("Invalid initialization.");
              }

              // The additions run from the copy back to the declarations, the reverse of the order
              // in which the C must run them (ssss_init_x, ssss_x, pointer assignment, memset,
              // copy); keep this order when adding steps.
              if (isInitialized) {
                try {
                  STRUtil.addNewFunctionStatement(node, "stralloc_copybuf(" + identifierText + ","
                      + curValue + ", strlen(" + curValue + "))", false);

                  if (!allocString.equals("")) {
                    STRUtil.addNewFunctionStatement(node, allocString, false);
                  }

                  STRUtil.addNewExpressionStatement(node,
                      identifierText + " = &" + NEW_VAR_PREFIX + identifierText, false);
                  STRUtil.addNewDeclaration(node,
                      "stralloc " + NEW_VAR_PREFIX + identifierText + "=" + "{0,0,0}", false);
                  if (!initCall.equals("")) {
                    STRUtil.addNewDeclaration(node, initCall, false);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } else {
              // With no value to copy, x just points at an empty stralloc ssss_x = {0,0,0}.
              newNodeText += "*" + identifierText;

              try {
                STRUtil.addNewExpressionStatement(node,
                    identifierText + " = &" + NEW_VAR_PREFIX + identifierText, false);

                STRUtil.addNewDeclaration(node,
                    "stralloc " + NEW_VAR_PREFIX + identifierText + "=" + "{0,0,0}", false);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } else if (!identifiers.contains(identifierText)) {
            // An unselected declarator keeps its declared type; an array is rebuilt as element
            // type, name and [bound], with initializedVal as the bound.
            Token declTok = DeclaratorUtil.getDeclaratorIdentifier(curNodeAsDeclarator.getDeclarator());
            Type curType = Type.getDeclarationType(declTok);
            String newDeclLine = "";

            if (curType instanceof ArrayType) {
              newDeclLine += ((ArrayType) curType).getElementType() + " " + identifierText + "["
                  + initializedVal + "]";
            } else {
              newDeclLine = Type.getDeclarationType(declTok).toString() + " " + identifierText;
            }
            // The declarator keeps its own initializer, so "e = \"x\"" is not lost.
            if (curNodeAsDeclarator.getInitializer() != null) {
              newDeclLine += " =" + curNodeAsDeclarator.getInitializer();
            }

            // The declarator is removed from this declaration, and inserting at index 0 keeps the
            // saved lines in reverse declarator order: for char *a,*b,*c with only b selected the
            // list is [c's line, a's line].
            curNodeAsDeclarator.removeFromTree();
            newDeclLines.add(0, newDeclLine);
          }

          // The name's text is already appended at this point, but a selected name that is not a
          // char pointer aborts the whole replacement.
          if (isDirectDeclarator) {
            if (!STRUtil.isCharPointer(allIdentifierTypes.get(identifierText))) {
              throw new STRException("Invalid type selected. Only char pointers are supported");
            }

            // With a and b selected, newNodeText grows as "stralloc *a," and then "stralloc
            // *a,*b,".
            if (strallocAdded) {
              newNodeText += ",";
            } else if (!strallocAdded) {
              newNodeText = "stralloc " + newNodeText + ",";
              strallocAdded = true;
            }
          }
        }
      }

      // Each unselected declarator is added back as its own declaration, in the order collected
      // above.
      for (String declLine : newDeclLines) {
        try {
          System.out.println(declLine);
          STRUtil.addNewDeclaration(node, declLine, false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Trailing commas are cut before the semicolon, so "stralloc *a,*b," is returned as
      // "stralloc *a,*b;".
      while (newNodeText.charAt(newNodeText.length() - 1) == ',') {
        newNodeText = newNodeText.subSequence(0, newNodeText.length() - 1).toString();
      }

      newNodeText += ";";

      return newNodeText;
    }
  }

  @Override
  public List<String> getNewIncludes() {
    // One include is returned, naming the stralloc header used by the generated calls; its text is
    // passed on exactly as written.
    List<String> includes = new ArrayList<String>(1);
    includes.add("stralloc.h\"");
    return includes;
  }

}
