/*
 * Rewrites a C assignment whose left side is a prefix unary expression over a plain identifier
 * (such as *p) and whose right side is a binary expression into one
 * stralloc_dereference_replace_by call on that identifier at offset 0. getReplacementNode checks
 * the node's shape, rewrites the right side through STRUtil.simplifyBinaryExpression with the
 * selected identifiers, reads the pointer name and the operator text, and concatenates the call.
 * Any other node or shape raises STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Replaces an assignment of a binary expression to a dereferenced pointer with a
 * stralloc_dereference_replace_by call.
 */
public class CBinaryAssignmentToDereferencedUnaryReplacer extends NodeReplacer {

  @Override
  public String description() {
    return "*(stralloc) = binary -> stralloc_dereferenced_replace_by(stralloc,0,binary)";
  }

  @Override
  public String getReplacementNode(IASTNode node, ArrayList<String> identifiers,
      CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
      HashMap<String, String> mallocLens) throws STRException {

    if (!(node instanceof CAssignmentExpression)) {
      throw new STRException("Invalid type selected.");
    }

    CAssignmentExpression nodeAsExpression = (CAssignmentExpression) node;

    // All three shape checks must pass before the casts below: left side a prefix unary
    // expression, its operand a plain identifier, right side a binary expression.
    if ((nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression)
        && (nodeAsExpression.getAssignmentExpression() instanceof CBinaryExpression)
        && (((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression())
            .getSubexpression() instanceof CIdentifierExpression)) {

      // The right side becomes text through STRUtil using the caller's selected identifiers, so it
      // can be embedded as the call's third argument.
      String rhs = STRUtil.simplifyBinaryExpression(
          (CBinaryExpression) nodeAsExpression.getAssignmentExpression(), identifiers, false, null,
          null);
      String lhs = ((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression
          .getUnaryExpression()).getSubexpression()).getIdentifier().getText();
      String operator = nodeAsExpression.getAssignmentOperator().getOperator().getText();

      // "=", "+=" and "-=" get their own form; any other compound operator is applied below to
      // the current first character and the parenthesised right side.
      if (operator.equals("=")) {
        return "stralloc_dereference_replace_by(" + lhs + ",0," + rhs + ")";
      } else if (operator.equals("+=")) {
        // For p with right side a, this yields stralloc_dereference_replace_by(p,0,*(p->s) + a):
        // the old first character is read through the s field and the right side is added to it.
        return "stralloc_dereference_replace_by(" + lhs + ",0,*(" + lhs + "->s) + " + rhs
            + ")";
      } else if (operator.equals("-=")) {
        return "stralloc_dereference_replace_by(" + lhs + ",0,*(" + lhs + "->s) - (" + rhs + "))";
      }

      // Drops the trailing '=' of a compound operator, so "*=" gives "*" and "<<=" gives "<<"; *p
      // *= b becomes stralloc_dereference_replace_by(p,0,*(p->s) * (b)).
      String binaryOperator = operator.substring(0, operator.length() - 1);
      return "stralloc_dereference_replace_by(" + lhs + ",0,*(" + lhs + "->s) " + binaryOperator
          + " (" + rhs + "))";

    } else {
      throw new STRException("Invalid type selected.");
    }
  }
}
