/*
 * Rewrites one C assignment whose target is a dereferenced or indexed pointer into text that calls
 * stralloc_dereference_replace_by, and returns that text. getReplacementNode first reads the left
 * side to get the pointer name, an index and any ++ or -- applied to the pointer. It then turns
 * the right side into value text, where reads through tracked identifiers become
 * stralloc_get_dereferenced_char_at calls. Pointer moves found on either side become
 * stralloc_increment_by or stralloc_decrement_by statements, which STRUtil adds to the tree, so
 * the method changes the tree as well as returning text. Outside a compound statement the result
 * is wrapped in a new block together with the move.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;

/**
 * Replaces assignments to a dereferenced stralloc pointer with stralloc calls.
 */
public class CAssignmentToDereferencedUnaryReplacer extends NodeReplacer {
	@Override
	public String description() {
		return "replace dereferenced assignment statements";
	}
	/**
	 * Replaces an assignment whose left-hand side is a dereferenced pointer or an array access
	 * with a call to stralloc_dereference_replace_by, adding increment or decrement statements
	 * where the pointer is moved.
	 * @return The calculated replacement node.
	 * @throws STRException if the node is not a supported assignment
	 */
	@Override
	public String getReplacementNode(IASTNode node, ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
			HashMap<String, String> mallocLens) throws STRException {
		// Any node that is not a CAssignmentExpression is rejected by the final else, which throws
		// STRException.
		if(node instanceof CAssignmentExpression) {
			CAssignmentExpression nodeAsExpression = (CAssignmentExpression) node;
			// Early case: a tracked identifier assigned into an element access such as x.f = s.
			// Only the right side is rewritten, so the result is
			// x.f=stralloc_get_dereferenced_char_at(s, 0), and the later
			// stralloc_dereference_replace_by path is skipped.
			if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CIdentifierExpression 
					&& identifiers.contains(((CIdentifierExpression)((CAssignmentExpression) node).getAssignmentExpression()).getIdentifier().getText())
					&& ((CAssignmentExpression) node).getUnaryExpression() instanceof CElementAccessExpression) {
				return ((CAssignmentExpression) node).getUnaryExpression().toString()+"="+"stralloc_get_dereferenced_char_at("
						+((CIdentifierExpression)((CAssignmentExpression) node).getAssignmentExpression()).getIdentifier().getText()+", 0)";
			}else {
				// Working values for the general case. identifierName and index end up as the
				// first two arguments of the replacement call. index stays "0" unless the target
				// is an array access. op is reused as scratch by several branches below.
				String identifierName = "";
				String rhs = "";
				String op = "";
				int rhsInc = 0;
				String index = "0";
				if(nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression) {
					if(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CIdentifierExpression) {
						// *s
						CPrefixUnaryExpression nodeAsUnary = (CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression();
						// Plain *s: the pointer is not moved, so the later move count stays 0 for
						// this shape.
						identifierName = ((CIdentifierExpression)nodeAsUnary.getSubexpression()).getIdentifier().getText();
						// The operator is checked only in this branch. The nested ++ and -- shapes
						// below are accepted without a check.
						if(!nodeAsUnary.getOperator().getText().equals("*"))
							throw new STRException("Invalid type selected");
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
						// *++s or *--s
						if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression) {
							// For *++s or *--s the name comes from two levels down, and op records
							// the inner ++ or --.
							identifierName = ((CIdentifierExpression)((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
							op = ((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText();
						}
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
						// *s++ or *s--
						if(((CPostfixUnaryExpression) ((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression) {
							identifierName = ((CIdentifierExpression)((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
						}
						// op is taken from the postfix node even when its operand is not an
						// identifier. In that case identifierName stays empty.
						op = ((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText();
					}
				}
				else if(nodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression) {
					// Array target such as s[i + 1]: the subscript text loses its spaces and
					// becomes the index, here "i+1", and the target is read as a plain identifier.
					identifierName = ((CIdentifierExpression)((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray()).getIdentifier().getText();
					op = "*";
					index = ((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getSubscript().toString().replaceAll(" ", "");
				}else {
					// Only prefix-unary and array-access targets are handled. Any other left side
					// throws here.
					throw new STRException("Invalid type selected.");
				}
				// The right side is classified next. Each branch leaves its text in rhs, and some
				// also add pointer-move statements to the tree.
				if(nodeAsExpression.getAssignmentExpression() instanceof CIdentifierExpression){
					rhs = ((CIdentifierExpression) nodeAsExpression.getAssignmentExpression()).getIdentifier().getText();
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CConstantExpression) {
					// A right side that none of the branches below matches, such as a call
					// getchar(), is copied as written.
					rhs = ((CConstantExpression)nodeAsExpression.getAssignmentExpression()).getConstant().getText();
				}
				else if(nodeAsExpression.getAssignmentExpression() instanceof CIdentifierExpression){
					rhs = ((CIdentifierExpression) nodeAsExpression.getAssignmentExpression()).getIdentifier().getText();
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CPrefixUnaryExpression){
					// A prefix unary on an identifier is rewritten only for "*": *s with s tracked
					// becomes a char read at offset 0, and an untracked *p stays as written. Any
					// other operator leaves rhs empty.
					if((((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression)) {
						String id = ((CIdentifierExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
						op = ((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getOperator().getText();
						if(identifiers.contains(id)) {
							if(op.equals("*")) {
								rhs = "stralloc_get_dereferenced_char_at("+id+",0)";
							}
						}else {
							if(op.equals("*"))
								rhs = "*"+id;
						}		
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CBinaryExpression) {
						// s = *(e), where e is a binary expression
						Set<String> removed = new HashSet<String>();
						// Unlike the binary branch further down, this map starts empty, so only
						// the entries that simplifyBinaryExpression adds can produce a move
						// statement.
						HashMap<String,IncTuple> incAmounts = new HashMap<String,IncTuple>();
						// simplifyBinaryExpression returns the text for the simplified expression
						// and fills removed and incAmounts, which the next steps read.
						rhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression(), identifiers, true, removed, incAmounts);
						for(String str: incAmounts.keySet()) {
							try {
								// A positive amount adds an increment_by and a negative one adds a
								// decrement_by with its absolute value. A zero amount adds
								// nothing. Each entry's getPutBefore flag is passed on to set
								// where the statement goes.
								if(incAmounts.get(str).getAmount() > 0)//s must've been incremented by something
									STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_increment_by("+str+","+incAmounts.get(str).getAmount()+")", incAmounts.get(str).getPutBefore());
								else if(incAmounts.get(str).getAmount() < 0)//s must've been decremented by something
									STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_decrement_by("+str+","+-incAmounts.get(str).getAmount()+")", incAmounts.get(str).getPutBefore());
							} catch (Exception e) {
								// A failed insertion is only printed. The replacement text is
								// still returned, without that move statement.
								e.printStackTrace();
							}
						}
						// With a pointer in removed, the simplified text becomes the offset of a
						// char read through it. When removed holds more than one name, the first
						// in HashSet order is used. With none, the original right side is kept
						// unchanged.
						if(removed.size() > 0){
							rhs = "stralloc_get_dereferenced_char_at("+removed.toArray()[0]+","+rhs+")";
						}else {
							rhs = nodeAsExpression.getAssignmentExpression().toString();
						}
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
						//E.g., s = *++str or s = *--str
						String operator = ((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression()).getOperator().getText();
						// The operand of the inner ++ or -- is cast to CIdentifierExpression
						// directly, so only a plain identifier fits here.
						String id = ((CIdentifierExpression)((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
						if(identifiers.contains(id)) {
							// Pre-increment reads the character one ahead and then moves the
							// pointer by one. For s = *++str with str tracked, rhs is
							// stralloc_get_dereferenced_char_at(str,1), followed by
							// stralloc_increment_by(str,1). Pre-decrement mirrors this with -1.
							if(operator.equals("++")) {
								rhsInc++;
								rhs = "stralloc_get_dereferenced_char_at("+id+","+"1)";
							}
							else if (operator.equals("--")) {
								rhs = "stralloc_get_dereferenced_char_at("+id+","+"-1)";
								rhsInc--;
							}
						}else {
							// For an untracked pointer the prefix form is kept as source text and
							// rhsInc stays 0, so the block below adds no statement.
							if(operator.equals("++"))
								rhs = "*++"+id;
							else if(operator.equals("--"))
								rhs = "*--"+id;
						}
						// The move statement is added next to the parent with the flag false, the
						// same argument that carries getPutBefore in the binary cases.
						try {
							if(rhsInc > 0)
								STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_increment_by("+id+","+rhsInc+")", false);
							else if(rhsInc < 0)	
								STRUtil.addNewFunctionStatement(node.getParent(), 	"stralloc_decrement_by("+id+","+-rhsInc+")", false);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
						//E.g., s = *str++ or s = *str--
						String operator = ((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression()).getOperator().getText();
						String id = ((CIdentifierExpression)((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText();
						// Post-increment and post-decrement read at offset 0, the current
						// character, and then move the pointer by one. For s = *str++ this gives
						// stralloc_get_dereferenced_char_at(str,0) plus
						// stralloc_increment_by(str,1).
						if(identifiers.contains(id)) {
							if(operator.equals("++")) {
								rhsInc++;
								rhs = "stralloc_get_dereferenced_char_at("+id+","+"0)";
							}else if(operator.equals("--")) {
								rhs = "stralloc_get_dereferenced_char_at("+id+","+"0)";
								rhsInc--;
							}
							try {
								if(rhsInc > 0)
									STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_increment_by("+id+","+rhsInc+")", false);
								else if(rhsInc < 0)	
									STRUtil.addNewFunctionStatement(node.getParent(), 	"stralloc_decrement_by("+id+","+-rhsInc+")", false);
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
						else {
							// These cases build "*id++" and "*id--", keeping the postfix form
							// of the source for an untracked pointer.
							if(operator.equals("++"))
								rhs = "*"+id+"++";
							else if(operator.equals("--"))
								rhs = "*"+id+"--";
						}
					}
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CPostfixUnaryExpression) {
					// A postfix expression on the right, such as i++, keeps its operand text and
					// then appends the operator. No move statement is added for it.
					CPostfixUnaryExpression nodeAsPostfix = (CPostfixUnaryExpression)nodeAsExpression.getAssignmentExpression();
					if(nodeAsPostfix.getSubexpression() instanceof CIdentifierExpression) {
						rhs = ((CIdentifierExpression)nodeAsPostfix.getSubexpression()).getIdentifier().getText();
					}else if(nodeAsPostfix.getSubexpression() instanceof CStringLiteralExpression) {
						// For a string literal, only the first token of its literals is taken.
						rhs = ((CStringLiteralExpression)nodeAsPostfix.getSubexpression()).getLiterals().findFirstToken().getText();
					}else if(nodeAsPostfix.getSubexpression() instanceof CConstantExpression) {
						rhs = ((CConstantExpression)nodeAsPostfix.getSubexpression()).getConstant().getText();
					}
					rhs = rhs+((CPostfixUnaryExpression)nodeAsExpression.getAssignmentExpression()).getOperator().getText();
				}		
				else if(nodeAsExpression.getAssignmentExpression() instanceof CBinaryExpression) {
					Set<String> removed = new HashSet<String>();
					HashMap<String,IncTuple> incAmounts = new HashMap<String,IncTuple>();
					// Every tracked identifier is seeded with amount 0 and placement false, so the
					// loop after the call visits each one. Only those left with a nonzero amount
					// produce a statement.
					for(String str: identifiers) {
						incAmounts.put(str, new IncTuple(0,false));
					}
					rhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)nodeAsExpression.getAssignmentExpression(), identifiers, true, removed, incAmounts);
					for(String str: incAmounts.keySet()) {
						try {
							if(incAmounts.get(str).getAmount() > 0)//s must've been incremented by something
								STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_increment_by("+str+","+incAmounts.get(str).getAmount()+")", incAmounts.get(str).getPutBefore());
							else if(incAmounts.get(str).getAmount() < 0) {//s must've been decremented by something
								STRUtil.addNewFunctionStatement(node.getParent(), "stralloc_decrement_by("+str+","+-incAmounts.get(str).getAmount()+")", incAmounts.get(str).getPutBefore());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression) {
					// The array's text, trimmed, decides the form. a[i] with a tracked becomes
					// stralloc_get_dereferenced_char_at(a,i), and otherwise it becomes *(a+i).
					rhs = ((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray().toString().trim();
					if(identifiers.contains(rhs)) {
						// A tracked stralloc read by index turns into a character read at that
						// subscript. An untracked one, such as a[i] or m[1][i], is rewritten into
						// the equivalent pointer arithmetic, *(a+i) or *(m[1]+i).
						rhs = "stralloc_get_dereferenced_char_at("+rhs+","+((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getSubscript()+")";
					}
					else {
						rhs = "*("+rhs+"+"+((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getSubscript()+")";
					}
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CCastExpression){
					// A cast of a tracked identifier has that operand replaced by id->s before the
					// cast's text is taken on the following step.
					if(((CCastExpression)nodeAsExpression.getAssignmentExpression()).getCastExpression() instanceof CIdentifierExpression
							&& identifiers.contains(
									((CIdentifierExpression)((CCastExpression)nodeAsExpression.getAssignmentExpression()).getCastExpression()).getIdentifier().getText())) {
						((CCastExpression)nodeAsExpression.getAssignmentExpression()).getCastExpression().replaceWith(
								((CIdentifierExpression)((CCastExpression)nodeAsExpression.getAssignmentExpression()).getCastExpression()).getIdentifier().getText()+"->s");
					}
					rhs = nodeAsExpression.getAssignmentExpression().toString();
				}else if(nodeAsExpression.getAssignmentExpression() instanceof CStringLiteralExpression){
					// e.g. *x = "text"
					throw new STRException("Invalid assignment of dereferenced stralloc pointer to string.");
				}else {
					// Any right side not matched above is copied as written, trimmed.
					rhs = nodeAsExpression.getAssignmentExpression().toString().trim();
				}
				// charAtAmount is the net pointer move implied by the left side, and isPrefix
				// records whether that move was written before the pointer. Both decide how the
				// move statement is added at the end.
				int charAtAmount = 0;
				boolean isPrefix = false;
				if(nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression) {
					// op is overwritten here with the outer operator, which is "*" for a
					// dereference. So the nested "*" branches below count a move only when that
					// outer operator is ++ or --.
					op = ((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getOperator().getText();
					if(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
						isPrefix = true;
						// Worked case: for *++s the outer operator is "*" and the inner one is
						// "++", so charAtAmount becomes 1 and isPrefix becomes true.
						if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
							charAtAmount++;
						}else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
							charAtAmount--;
						}else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
							if(op.equals("++"))
								charAtAmount++;
							else if(op.equals("--"))
								charAtAmount--;
						}
					}else if(((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
						// For *s-- the inner postfix gives charAtAmount -1 and isPrefix false.
						isPrefix = false;
						if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
							charAtAmount++;
						}else if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
							charAtAmount--;
						}else if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
							if(op.equals("++"))
								charAtAmount++;
							else if(op.equals("--"))
								charAtAmount--;
						}
					}
				}else if(nodeAsExpression.getUnaryExpression() instanceof CPostfixUnaryExpression) {
					// Same counting for a left side whose outer node is a postfix expression,
					// using its inner node's operator.
					op = ((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getOperator().getText();
					if(((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression) {
						isPrefix = false;
						if(((CPostfixUnaryExpression)((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
							charAtAmount++;
						}else if(((CPostfixUnaryExpression)((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
							charAtAmount--;
						}else if(((CPostfixUnaryExpression)((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
							if(op.equals("++"))
								charAtAmount++;
							else if(op.equals("--"))
								charAtAmount--;
						}
					}else if(((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression) {
						isPrefix = true;
						if(((CPrefixUnaryExpression)((CPostfixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("++")) {
							charAtAmount++;
						}else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("--")) {
							charAtAmount--;
						}else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)nodeAsExpression.getUnaryExpression()).getSubexpression()).getOperator().getText().equals("*")) {
							if(op.equals("++"))
								charAtAmount++;
							else if(op.equals("--"))
								charAtAmount--;
						}
					}
				}
				// Shape of the result: stralloc_dereference_replace_by(name,index,value,0). For *s
				// = c this is stralloc_dereference_replace_by(s,0,c,0).
				String toReturn =  "stralloc_dereference_replace_by("+identifierName+","+index+",";
				// "=" uses the value as it is. For *s += 1 the value becomes
				// stralloc_get_dereferenced_char_at(s,0) + 1.
				if(nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("=")) {
					toReturn+= rhs;
				}else if(nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("+=")) {
					// Compound assignments are expanded into a read of the current character plus
					// the new value, since the replacement call only takes the final value.
					// Operators other than "=", "+=" and "-=" are expanded the same way below.
					toReturn+= "stralloc_get_dereferenced_char_at("+identifierName+","+index+") + "+rhs;
				}else if(nodeAsExpression.getAssignmentOperator().getOperator().getText().equals("-=")) {
					// The right side is put in parentheses, so *s -= a + b subtracts the whole
					// sum.
					toReturn+= "stralloc_get_dereferenced_char_at("+identifierName+","+index+") - "+"("+rhs+")";
				}else {
					String assignOp = nodeAsExpression.getAssignmentOperator().getOperator().getText();
					// Any other compound operator drops its trailing "=". "*=" yields " * (rhs)"
					// and "<<=" yields " << (rhs)", applied to the current character.
					toReturn+= "stralloc_get_dereferenced_char_at("+identifierName+","+index+") "+assignOp.substring(0, assignOp.length()-1)+" ("+rhs+")";
				}
				// The trailing argument is always the constant 0.
				toReturn+= ",0)";
				// When the pointer does not move, or the node already sits in a compound
				// statement, any move is added as a sibling statement and the call text is
				// returned. The else branch is reached only with a nonzero charAtAmount.
				if(charAtAmount == 0 || STRUtil.isInCompoundStatement(node)) {
					if(charAtAmount > 0) {
						try {
							// isPrefix goes in the same argument as getPutBefore above, so *++s
							// and *s++ get opposite placement of the increment.
							STRUtil.addNewFunctionStatement(node, "stralloc_increment_by("+identifierName+","+charAtAmount+")", isPrefix);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}else if(charAtAmount < 0) {
						try {
							STRUtil.addNewFunctionStatement(node, "stralloc_decrement_by("+identifierName+","+-charAtAmount+")", isPrefix);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					return toReturn;
				}else {
					// Not inside a compound statement: wrap the replaced statement and the pointer move in a new block
					String newIncStatement = "";
					// Since the else branch requires a nonzero charAtAmount, newIncStatement is
					// always set to one of these two strings here.
					if(charAtAmount > 0) {
						newIncStatement = "stralloc_increment_by("+identifierName+","+charAtAmount+");";
					}
					else if(charAtAmount < 0) {
						newIncStatement = "stralloc_decrement_by("+identifierName+","+-charAtAmount+");";
					}
					// The assignment is replaced in the tree first. The walk then climbs from node
					// to the nearest ICBlockItem ancestor, and that block item's text becomes the
					// body of the new compound statement together with the move. This requires
					// some ancestor to be an ICBlockItem.
					node.replaceWith(toReturn);
					while(!(node instanceof ICBlockItem))
						node = node.getParent();
					return STRUtil.addCompoundStatement(node,node.toString(),newIncStatement,false);
				}
			}
		}else {
			// Reached for any node that is not an assignment expression.
			throw new STRException("Invalid type selected.");
		}
	}
}
