/*
 * Replaces a standalone binary expression with the text STRUtil.simplifyBinaryExpression produces
 * for the selected identifiers; any other node raises STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Replaces a binary expression that is not part of an assignment with its simplified form.
 */
public class CBinaryExpressionReplacer extends NodeReplacer {

  @Override
  public String description() {
    return "Replace binary expression with no assignment expression";
  }

  @Override
  public String getReplacementNode(IASTNode node, ArrayList<String> identifiers,
      CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
      HashMap<String, String> mallocLens) throws STRException {

    if (!(node instanceof CBinaryExpression)) {
      throw new STRException("Invalid type selected");
    }

    CBinaryExpression nodeAsExpression = (CBinaryExpression) node;
    String toReturn =
        STRUtil.simplifyBinaryExpression(nodeAsExpression, identifiers, false, null, null);
    // Leading spaces in the simplified text are removed one at a time, so "  a + b" comes back as
    // "a + b" and the replacement starts at its first real character.
    while (toReturn.charAt(0) == ' ') {
      toReturn = toReturn.substring(1, toReturn.length());
    }

    return toReturn;
  }
}
