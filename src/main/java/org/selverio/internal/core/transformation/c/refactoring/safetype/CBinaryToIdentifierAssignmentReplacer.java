/*
 * Turns an assignment to a plain identifier into a stralloc call picked by the operator text. "+="
 * and "-=" pass the right side's text unchanged as the second argument, while "=" rebuilds the
 * right side from its binary-expression chain and passes it twice, once as the buffer and once
 * inside strlen. A left side that is not an identifier, or a node that is not an assignment,
 * raises STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Replaces an assignment to an identifier with the matching stralloc call:
 * <code>+=</code> becomes stralloc_increment_by, <code>-=</code> becomes stralloc_decrement_by
 * and <code>=</code> becomes stralloc_copybuf.
 */
public class CBinaryToIdentifierAssignmentReplacer extends NodeReplacer {

  @Override
  public String description() {
    return "Replace assignment expression containing binary expression.";
  }

  @Override
  public String getReplacementNode(IASTNode node, ArrayList<String> identifiers,
      CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
      HashMap<String, String> mallocLens) throws STRException {

    if (!(node instanceof CAssignmentExpression)) {
      throw new STRException("Invalid type selected.");
    }

    CAssignmentExpression nodeAsExpression = (CAssignmentExpression) node;

    // Only a bare name can be the stralloc argument, so p->s or *p on the left is rejected here.
    if (!(nodeAsExpression.getUnaryExpression() instanceof CIdentifierExpression)) {
      throw new STRException("Left hand side of assignment statement must be an identifier.");
    }

    String newText = "";
    String identifier =
        ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText();

    // For s += n the result is stralloc_increment_by(s,n), with n's toString text as written.
    if (nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("+=")) {
      newText = newText + "stralloc_increment_by(" + identifier + ","
          + nodeAsExpression.getAssignmentExpression().toString() + ")";
    } else if (nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("-=")) {
      newText = newText + "stralloc_decrement_by(" + identifier + ","
          + nodeAsExpression.getAssignmentExpression().toString() + ")";
    } else if (nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("=")) {
      IASTNode curNode = nodeAsExpression.getAssignmentExpression();

      // Walks down the left spine of a left-associative chain, prepending each operator and right
      // operand, so "a + b + c" is rebuilt as "a + b + c" with each operand's outer spaces trimmed.
      while (curNode instanceof CBinaryExpression) {
        CBinaryExpression nodeAsBinary = (CBinaryExpression) curNode;

        // Operator spaces are removed and each right operand trimmed; each piece goes in front of
        // what was built so far, so the leftmost operand ends up first.
        newText = " " + nodeAsBinary.getOperator().getText().replaceAll(" ", "") + " "
            + nodeAsBinary.getRhs().toString().trim() + newText;
        curNode = nodeAsBinary.getLhs();
      }

      // After the loop curNode is the leftmost operand, which is not binary; s = a + b gives "a +
      // b" and then stralloc_copybuf(s,a + b,strlen(a + b)).
      newText = curNode.toString().trim() + newText;
      newText = "stralloc_copybuf(" + identifier + "," + newText + ",strlen(" + newText + "))";
    }

    // Any other operator, such as "*=", matches no branch and leaves newText empty.
    return newText;
  }
}
