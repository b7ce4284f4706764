/*
 * Rewrites an assignment of the form *p = value, where p is one of the given stralloc identifiers
 * and the value is a binary expression, so that it writes through the buffer. The result is
 * *(p->s) = value, where the value is STRUtil's simplified text of the binary expression.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * This replacer should only be applied to AssignmentExpressions.
 * Replaces expressions of the form *subExpr = binaryExpression, where subExpr
 * is a stralloc_pointer variable identifier.  Changes to:
 * *subExpr = binaryExpression -> *(subExpr->s) = binaryExpression
 */
public class CDereferencedPointerAssignmentExpressionReplacer extends NodeReplacer {

	public String description() {
		// No description text is given for this replacer.
		return null;
	}

	public String getReplacementNode(IASTNode node,
			ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String,Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
		if(!(node instanceof CAssignmentExpression) || !(((CAssignmentExpression)node).getAssignmentExpression() instanceof CBinaryExpression)){
			throw new STRException("Invalid type selected");
		}
		CAssignmentExpression nodeAsExpression = (CAssignmentExpression)node;
		// The target must be a prefix * whose operand, as printed, is listed in identifiers; any
		// other target reaches the else branch and throws.
		if(nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression && ((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getOperator().getText().equals("*")
						&& identifiers.contains(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression().toString())){
			CBinaryExpression rhsNode = (CBinaryExpression)nodeAsExpression.getAssignmentExpression();
			// No removed-identifier set or increment map is passed, and this method adds no
			// increment statements. For example, *p = a + b becomes *(p->s) = followed by the
			// simplified a + b.
			String rhsText = STRUtil.simplifyBinaryExpression(rhsNode, identifiers, false, null,null);
			return "*("+((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression().toString()+"->s) = "+rhsText;
		} else{
			throw new STRException("Invalid type selected");
		}
	}

}
