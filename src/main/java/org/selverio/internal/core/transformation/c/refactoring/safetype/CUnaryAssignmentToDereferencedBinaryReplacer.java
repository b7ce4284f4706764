package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Replaces assignment statements of form *(str1 + i) = var1; where str1 is a stralloc variable and var1 is either a
 * constant, identifier, array access, binary expression, prefix or postfix unary, or function call by
 * stralloc_dereference_replace_by(str1, i, rhs, 0).
 */
public class CUnaryAssignmentToDereferencedBinaryReplacer extends
		NodeReplacer {
	public String description() {
		return "*(stralloc + [binary | constant | identifier]) = [constant | identifier | prefixUnary | postfixUnary] -> stralloc_dereference_replace_by(stralloc,[binary | constant | identifier], [constant | identifier | prefixUnary | postfixUnary]";
	}

	public String getReplacementNode(IASTNode node,
			ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String,Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
		if(!(node instanceof CAssignmentExpression)) {
			throw new STRException("Invalid type selected");
		}
		
		//check if node is of correct form
		CAssignmentExpression nodeAsExpression = (CAssignmentExpression)node;
		if (!(nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression)
					|| !(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CBinaryExpression)) {
			throw new STRException("Invalid type selected");
		}
		
		String newLhs="";
		String rhs="";
		String operator="";
		String curIdentifier="";
		String toReturn="";
		CBinaryExpression binaryNode = (CBinaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression(); 
	
		//Get Right hand side
		if(nodeAsExpression.getAssignmentExpression() instanceof CPrefixUnaryExpression){ 
			// A right side of the form *(q + j) becomes a read through
			// stralloc_get_dereferenced_char_at on its single stralloc base; without a stralloc
			// base it is copied as written.
			if(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CBinaryExpression){
				Set<String> removed = new HashSet<String>();
				rhs=STRUtil.simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression(),identifiers,true,removed,null);
				
				if(removed.size() == 1){
					rhs="stralloc_get_dereferenced_char_at("+removed.toArray()[0]+","+rhs+")"; 
				} else if(removed.isEmpty()){
					rhs=nodeAsExpression.getAssignmentExpression().toString().trim();
				} else{
					throw new STRException("Rhs of assignment statement may only have one stralloc pointer.");
				}
			} else if(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getOperator().getText().equals("*")
					&& identifiers.contains(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression().toString().trim())){
				// *p on a stralloc p reads its current character.
				rhs="stralloc_get_dereferenced_char_at("+((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression().toString().trim()+",0)";
			} else{
				// All spaces are stripped from the printed text of any other prefix expression,
				// such as -x.
				rhs=nodeAsExpression.getAssignmentExpression().toString().replaceAll(" ", "");
			}
		} else if(nodeAsExpression.getAssignmentExpression() instanceof CIdentifierExpression){
			rhs = ((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier().getText();
		} else if(nodeAsExpression.getAssignmentExpression() instanceof CBinaryExpression){
			// A binary right side is a value, not an offset: it is copied with each stralloc read
			// through its buffer, so a + b stays a + b and s + 1 becomes s->s + 1.
			rhs=STRUtil.simplifyBinaryExpression((CBinaryExpression)nodeAsExpression.getAssignmentExpression(),identifiers,false,null,null);
		} else if(nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression){
			// A stralloc array read becomes a character read. Any other array element, such as
			// a[i] or m[1][2], is copied as written.
			if(((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray() instanceof CIdentifierExpression
					&& identifiers.contains(((CIdentifierExpression)((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier().getText())){
				rhs="stralloc_get_dereferenced_char_at("+((CIdentifierExpression)((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier().getText()+","+((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getSubscript()+")";
			} else{
				rhs=nodeAsExpression.getAssignmentExpression().toString().trim();
			}
		} else if(nodeAsExpression.getAssignmentExpression() instanceof CConstantExpression){
			rhs=((CConstantExpression)nodeAsExpression.getAssignmentExpression()).getConstant().getText();
		} else{
			// Any other right side, such as a postfix unary i++ or a call getchar(), is copied as
			// written.
			rhs=nodeAsExpression.getAssignmentExpression().toString().trim();
		}
		
		//Left hand side
		Set<String> identifiersRemoved = new HashSet<String>();
		// Increment tracking is off here, so unlike the binary-right-side replacer no
		// stralloc_increment_by statements are produced.
		newLhs=STRUtil.simplifyBinaryExpression(binaryNode, identifiers,true,identifiersRemoved, null);
		if(identifiersRemoved.size() == 1){
			operator = nodeAsExpression.getAssignmentOperator().getOperator().getText();
			curIdentifier = identifiersRemoved.toArray()[0].toString(); 
			toReturn="stralloc_dereference_replace_by("+curIdentifier+","+newLhs+",";
			// += and -= read the current character at the same offset and combine it with rhs, for
			// example *(s+i) += 1 becomes
			// stralloc_dereference_replace_by(s,i,stralloc_get_dereferenced_char_at(s,i) + (1),0).
			if(operator.equals("=")){
				toReturn+=""+rhs+",0)"; 
			} else if(operator.equals("+=")){
				toReturn+="stralloc_get_dereferenced_char_at("+curIdentifier+","+newLhs+") + ("+rhs+"),0)";
			} else if(operator.equals("-=")){
				toReturn+="stralloc_get_dereferenced_char_at("+curIdentifier+","+newLhs+") - ("+rhs+"),0)";
			} else{
				toReturn+="stralloc_get_dereferenced_char_at("+curIdentifier+","+newLhs+") "+operator.substring(0, operator.length()-1)+" ("+rhs+"),0)";
			}
			
		} else{
			throw new STRException("Dereferenced unary expression in assignment statement must contain exactly one stralloc pointer"); 
		}
		return toReturn; 
	}
}
