/*
 * Rewrites an assignment whose target is a dereferenced binary offset and whose value is a binary
 * expression into one stralloc_dereference_replace_by call. That call is made on the single
 * stralloc identifier found in the offset. Both sides are simplified through STRUtil with one
 * shared map of increment amounts. Any nonzero amount then becomes a stralloc_increment_by or
 * stralloc_decrement_by statement next to the enclosing statement. Compound operators first read
 * the current character and then combine it with the value.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Replaces expressions of the form
 *
 * *(unsafe op expr) [=|+=|-=] binaryExpr
 *
 * with
 *
 * stralloc_dereference_replace_by(unsafe, expr, binaryExpr, 0)
 *
 * For += and -= the current dereferenced character is added to or subtracted from binaryExpr.
 */
public class CDereferencedAssignmentBinaryToUnaryContainingBinaryExpressionReplacer extends NodeReplacer {
	/**
	 * Gets a description.
	 * @return a string describing this replacement
	 */
	public String description() {
		return "Replace expressions of the form *(stralloc  op [binary | identifier | constant]) =  binary.";
	}

	/**
	 * Return a processed node.
	 */
	public String getReplacementNode(IASTNode node, ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String,Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
		// Each of these three checks throws STRException on a node of the wrong shape, so the
		// casts that follow cannot fail.
		if(!(node instanceof CAssignmentExpression)) {
			throw new STRException("Invalid type selected.");
		}
		CAssignmentExpression nodeAsAssignment = (CAssignmentExpression)node;
		if(!(nodeAsAssignment.getUnaryExpression() instanceof CPrefixUnaryExpression)
		|| !(nodeAsAssignment.getAssignmentExpression() instanceof CBinaryExpression)){
			throw new STRException("Invalid type selected.");
		}
		if(!(((CPrefixUnaryExpression)nodeAsAssignment.getUnaryExpression()).getSubexpression() instanceof CBinaryExpression)){
			throw new STRException("Invalid type selected.");
		}
		// Every identifier starts at amount 0, and only nonzero entries produce statements below.
		// Both simplify calls receive this same map, so whatever either side records for one
		// identifier lands in a single entry.
		HashMap<String,IncTuple> incAmounts = new HashMap<String,IncTuple>();
		for(String identifier: identifiers){
			incAmounts.put(identifier,new IncTuple(0,false));
		}
		//Get right side
		String rhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)nodeAsAssignment.getAssignmentExpression(),identifiers,false,null,incAmounts);
		//get left side
		Set<String> identifiersRemoved = new HashSet<String>();
		// Given true and a set, this call reports which stralloc identifiers it took out of the
		// offset; the check below requires exactly one.
		String newLhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression) nodeAsAssignment.getUnaryExpression())
		.getSubexpression(), identifiers, true, identifiersRemoved,incAmounts);
		try{
			//Add increment statements if needed
			for(String identifier: incAmounts.keySet()){
				if(incAmounts.get(identifier).getAmount()>0){
					// The recorded putBefore flag is passed on as the placement argument of the
					// new statement.
					STRUtil.addNewFunctionStatement(node.getParent() ,"stralloc_increment_by("+identifier+","+incAmounts.get(identifier).getAmount()+")",incAmounts.get(identifier).getPutBefore());
				} else if(incAmounts.get(identifier).getAmount()<0){
					// A negative amount is negated before printing, so an amount of -2 for p
					// yields stralloc_decrement_by(p,2).
					STRUtil.addNewFunctionStatement(node.getParent() ,"stralloc_decrement_by("+identifier+","+-incAmounts.get(identifier).getAmount()+")",incAmounts.get(identifier).getPutBefore());
				}
			}
		} catch (Exception e){
			// A failure while inserting a statement is printed, and the replacement text is still
			// built and returned.
			e.printStackTrace();
		}
		String operator = nodeAsAssignment.getAssignmentOperator().getOperator().getText();

		String newText;
		if(identifiersRemoved.size()==1){
			newText = "stralloc_dereference_replace_by("+identifiersRemoved.toArray()[0]+","+newLhs+",";
		} else{
			throw new STRException("Error parsing binary expression in unary expression. Expression must contain exactly one stralloc variable.");
		}
		// Operators other than =, += and -= are expanded the same way, with their own operator.
		if(operator.equals("=")){
			newText+=""+rhs+",0)"; 
		} else if(operator.equals("+=")){
			newText+="stralloc_get_dereferenced_char_at("+identifiersRemoved.toArray()[0]+","+newLhs+") + ("+rhs+"),0)";
		} else if(operator.equals("-=")){
			newText+="stralloc_get_dereferenced_char_at("+identifiersRemoved.toArray()[0]+","+newLhs+") - ("+rhs+"),0)";
		} else{
			// Other compound operators drop their last character: for *(s + i) *= x + 1 the value
			// becomes the character read at s and the offset, then * (x + 1).
			newText+="stralloc_get_dereferenced_char_at("+identifiersRemoved.toArray()[0]+","+newLhs+") "+operator.substring(0, operator.length()-1)+" ("+rhs+"),0)";
		}
		return newText; 
	}
}
