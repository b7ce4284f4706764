package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Class for replacing CIdentifierExpressions with the portion of the IdentifierExpression which
 * describes the stralloc pointer
 */

public class CIdentifierExpressionReplacer extends NodeReplacer {
	/**
	 * Gets a description.
	 * @return a string describing this replacement
	 */
	public String description() { return "var; -> var->s;"; }
	/**
	 * Returns the identifier text plus "->s"
	 */
	public String getReplacementNode(IASTNode node,
			ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String,Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
		if(!(node instanceof CIdentifierExpression)) {
			throw new STRException("Invalid type selected.");
		}
		// No check is made that the identifier is a stralloc. The caller decides which identifiers
		// reach this method.
		return ((CIdentifierExpression)node).getIdentifier().getText()+"->s";
	}

}
