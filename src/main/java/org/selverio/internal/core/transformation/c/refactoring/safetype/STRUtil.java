/*
 * Rewrites C expressions over a caller-given list of tracked identifiers so that each is reached
 * through the fields s, a and len or through helpers named stralloc_..., and inserts new
 * statements into the tree. The insertion helpers climb from a node to its enclosing
 * CCompoundStatement and parse new text with a fresh CParser. They then copy the leading
 * whitespace of a nearby item and splice the result into that block's item list, so they change
 * the tree in place. simplifyBinaryExpression instead returns rebuilt source text: it recurses
 * through binary expressions, fills the caller's removed-name set and adjusts the caller's
 * amountToInc map. It hands calls to replaceFunction, which accepts only names that
 * isSupportedFunction allows. The remaining predicates classify types, call names and statement
 * positions.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.ConstType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICSelectionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * All members are static and the class has no fields, so calls share nothing except the tree nodes
 * and collections the caller passes in.
 */
public class STRUtil {
	
	/**
	 * Inserts a declaration parsed from newText next to node, which must itself be an item of the
	 * nearest enclosing block, since its position is found with indexOf on that block's item list.
	 * A semicolon is appended before parsing, so newText is written without one: "int n = 0"
	 * becomes the declaration "int n = 0;".
	 */
	public static void addNewDeclaration(IASTNode node, String newText, boolean putBefore) throws Exception {
		IASTNode tempNode = node;
		// Starts at node itself, so the first CCompoundStatement on the path upward, node
		// included, is the target block.
		while(!(tempNode instanceof CCompoundStatement)) {
			tempNode = tempNode.getParent();
		}
		IASTListNode<ICBlockItem> items = ((CCompoundStatement)tempNode).getBlockItemList();
		int index = items.indexOf(node);
		CParser parser = new CParser();
		CDeclaration newLine = (CDeclaration)parser.parseDeclaration(new Lexer(newText + ";"));
	
		// An empty block has no item to copy whitespace from, so a newline and one tab are used;
		// otherwise the new line copies the whitespace in front of the anchor item and lines up
		// with it.
		String indentation = "";
		if(items.isEmpty() == true) {
			indentation = "\n\t";
		} else {
			indentation = items.get(index).findFirstToken().getWhiteBefore();
		}
		// putBefore keeps the anchor's index, so the new item takes its slot and pushes it down;
		// otherwise it goes one past it. For an anchor at index 3 of 4 items, putBefore false
		// gives 4, equal to the size, so the item is appended.
		index += (putBefore ? 0 : 1);
		newLine.findFirstToken().setWhiteBefore(indentation);
		// A position equal to the size means the end of the list, which the plain add serves.
		if(items.size() == index) {
			items.add(newLine);
		} else {
			items.add(index, newLine);
		}
	}
	
	/**
	 * Same insertion as addNewDeclaration, but node may lie anywhere inside a statement, since it
	 * is first raised to the block item that contains it. newText is parsed as a statement with a
	 * semicolon added and cast to CExpressionStatement, so it must be an expression such as "len =
	 * 0".
	 */
	public static void addNewExpressionStatement(IASTNode node, String newText, boolean putBefore) throws Exception {
		while(!(node instanceof ICBlockItem)) {
			node = node.getParent();
		}
		IASTNode tempNode = node;
		while(!(tempNode instanceof CCompoundStatement)) {
			tempNode = tempNode.getParent();
		}
		IASTListNode<ICBlockItem> items = ((CCompoundStatement)tempNode).getBlockItemList();
		int index = items.indexOf(node);
		CParser parser = new CParser();
		CExpressionStatement newLine = (CExpressionStatement)parser.parseStatement(new Lexer(newText + ";"));
	
		String indentation = "";
		if(items.isEmpty() == true) {
			indentation = "\n\t";
		} else {
			indentation = items.get(index).findFirstToken().getWhiteBefore();
		}
		index += (putBefore ? 0 : 1);
		newLine.findFirstToken().setWhiteBefore(indentation);
		if(items.size() == index) {
			items.add(newLine);
		} else {
			items.add(index, newLine);
		}
	}
	
	/**
	 * Builds text only and leaves the tree alone: newText wrapped in braces, with newIncStatement
	 * before or after it. Both strings go in verbatim, so the caller supplies their semicolons,
	 * and the whitespace before node's first token indents the step and the closing brace. With
	 * whitespace "\n\t", newText "f();", newIncStatement "i++;" and putBefore true the result is
	 * "{\n\ti++;\nf();\n\t}"; with putBefore false it is "{f();\n\ti++;\n\t}".
	 */
	public static String addCompoundStatement(IASTNode node, String newText, String newIncStatement, boolean putBefore) {
		// Raises node to its block item so the indentation comes from the start of the whole
		// statement.
		while(!(node instanceof ICBlockItem)) {
			node = node.getParent();
		}
		String newCompoundStatement = "{";
		if (putBefore == true) {
			newCompoundStatement += node.findFirstToken().getWhiteBefore() + newIncStatement + "\n";
		}
		newCompoundStatement += newText;
		if(putBefore == false) {
			newCompoundStatement += node.findFirstToken().getWhiteBefore() + newIncStatement;
		}
		newCompoundStatement += node.findFirstToken().getWhiteBefore() + "}";
		return newCompoundStatement;
	}
	
	/**
	 * Like addNewExpressionStatement, but a CSwitchStatement node with putBefore false gets the
	 * new statement as the first item of its own body instead of after the switch. Two walks start
	 * from node: one to the nearest CCompoundStatement, giving the default list, and one to the
	 * nearest block item, giving the default anchor.
	 */
	public static void addNewFunctionStatement(IASTNode node, String newText, boolean putBefore) throws Exception {
		int index = -1;
		IASTNode tempNode = node;
		IASTNode blockItemNode = node;
		while(!(tempNode instanceof CCompoundStatement)) {
			tempNode = tempNode.getParent();
		}
		while(!(blockItemNode instanceof ICBlockItem)) {
			blockItemNode = blockItemNode.getParent();
		}
		IASTListNode<ICBlockItem> items = ((CCompoundStatement)tempNode).getBlockItemList();
	
		// The switch body is cast to CCompoundStatement, so this case expects a braced body; index
		// 0 with putBefore forced to true makes the new line the first item of that body.
		if(node instanceof CSwitchStatement && !putBefore) {
			if(((CSwitchStatement)node).getStatement() != null && ((CCompoundStatement)((CSwitchStatement)node).getStatement()).getBlockItemList() != null) {
				items = ((CCompoundStatement)((CSwitchStatement)node).getStatement()).getBlockItemList();
				index = 0;
				putBefore = true;
			}
		}
		// index is still -1 only when the switch case did not apply; then the anchor is the block
		// item found above.
		if (index == -1) {
			index = items.indexOf(blockItemNode);
		}
		CParser parser = new CParser();
		CExpressionStatement newLine = (CExpressionStatement)parser.parseStatement(new Lexer(newText + ";"));
	
		String indentation = "";
		if(items.isEmpty() == true) {
			indentation = "\n\t";
		} else {
			// Unlike the other insertion helpers, the whitespace is copied from node itself, not
			// from the item at index, which in the switch case means the switch statement's own
			// leading whitespace.
			indentation = node.findFirstToken().getWhiteBefore();
		}
		index += (putBefore ? 0 : 1);
		newLine.findFirstToken().setWhiteBefore(indentation);
		if(items.size() == index) {
			items.add(newLine);
		} else {
			items.add(index, newLine);
		}
	}
	
	/**
	 * The text of a string literal expression. Adjacent literal pieces are joined with spaces, so C
	 * still concatenates them.
	 */
	public static String literalText(CStringLiteralExpression literal) {
		// The first piece is read unguarded, so the literal must hold at least one. Pieces "ab"
		// and "cd" (with their quotes) yield "ab" "cd", which C reads as "abcd".
		String text = literal.getLiterals().get(0).getText();
		for (int i = 1; i < literal.getLiterals().size(); i++)
			text += " " + literal.getLiterals().get(i).getText();
		return text;
	}

	/**
	 * Returns true if this is one of the following functions:
	 * fopen()
	 * strncpy()
	 * printf()
	 * fwrite()
	 * atoi()
	 * strlen()
	 * strchr()
	 * printLine()
	 * fprintf()
	 * fclose()
	 * atof()
	 * strcmp()
	 * strncmp()
	 * fscanf()
	 * strncat()
	 * snprintf()
	 * fputs()
	 * strrchr()
	 * memcmp()
	 * getenv()
	 * @param funcCall 
	 * @return true if one of the above functions; otherwise false
	 */
	public static boolean isSafelyUsedFunction(CFunctionCallExpression funcCall) {
		// The callee is cast to CIdentifierExpression, so this expects a call by plain name; a
		// call through any other expression fails the cast with a ClassCastException. Matching is
		// exact and case-sensitive, and every name accepted here is also accepted by
		// isSupportedFunction.
		String  funcName = ((CIdentifierExpression)funcCall.getFunction()).getIdentifier().getText();
		if(funcName.equals("fopen") || 
		   funcName.equals("strncpy") ||
		   funcName.equals("printf") ||
		   funcName.equals("fwrite") ||
		   funcName.equals("atoi") ||
		   funcName.equals("strlen") ||
		   funcName.equals("strchr") ||
		   funcName.equals("printLine") ||
		   funcName.equals("fprintf") ||
		   funcName.equals("fclose") ||
		   funcName.equals("atof") ||
		   funcName.equals("strcmp") ||
		   funcName.equals("strncmp") ||
		   funcName.equals("fscanf") ||
		   funcName.equals("strncat") ||
		   funcName.equals("snprintf") ||
		   funcName.equals("fputs") ||
		   funcName.equals("strrchr") ||
		   funcName.equals("memcmp") ||
		   funcName.equals("getenv")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same steps as addNewDeclaration, but newText is parsed as a statement and cast to
	 * CExpressionStatement. node is not raised to its block item here, so it must already be an
	 * item of the nearest enclosing block for indexOf to find it.
	 */
	public static void addFunctionToWhileBlock(IASTNode node, String newText, boolean putBefore) throws Exception {
		IASTNode tempNode = node;
		while(!(tempNode instanceof CCompoundStatement)) {
			tempNode = tempNode.getParent();
		}
		IASTListNode<ICBlockItem> items = ((CCompoundStatement)tempNode).getBlockItemList();
		int index = items.indexOf(node);
		CParser parser = new CParser();
		CExpressionStatement newLine = (CExpressionStatement)parser.parseStatement(new Lexer(newText + ";"));
	
		String indentation = "";
		if(items.isEmpty() == true) {
			indentation = "\n\t";
		} else {
			indentation = items.get(index).findFirstToken().getWhiteBefore();
		}
		index += (putBefore ? 0 : 1);
		newLine.findFirstToken().setWhiteBefore(indentation);
		if(items.size() == index) {
			items.add(newLine);
		} else {
			items.add(index, newLine);
		}
	}
	
	/**
	 * Returns node rebuilt as C source text; the tree is left as it is except for tracked cast
	 * operands, which are replaced in place. Tracked names become x->s, x->a inside sizeof, or
	 * stralloc_get_dereferenced_char_at calls for indexing. With removeStrallocs true, most
	 * tracked operands of arithmetic become 0 and the name is added to identifiersRemoved, while
	 * == and != keep x->s. ++ and -- on tracked names update amountToInc, whose putBefore flag is
	 * true for prefix forms and false for postfix ones.
	 */
	public static String simplifyBinaryExpression(CBinaryExpression node, ArrayList<String> identifiers, boolean removeStrallocs, Set<String> identifiersRemoved, HashMap<String, IncTuple> amountToInc) throws STRException {
		// The branches below dispatch on the shapes of the two sides: a binary left side, neither
		// side binary, or a binary right side with a left side of a listed kind; any other
		// combination returns null.
		IASTNode lhs = node.getLhs();
		IASTNode rhs = node.getRhs();
		// Left side binary: it is simplified recursively and re-wrapped in parentheses when its
		// first token is "(", because the rebuilt text comes from its children and would otherwise
		// lose the grouping.
		if(lhs instanceof CBinaryExpression) {
			if(rhs instanceof CBinaryExpression) {
				// Example with a tracked and removeStrallocs false: "(a + b) * (c - d)" becomes
				// "(a->s + b) * (c - d)", each side rebuilt and re-wrapped.
				return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
					(lhs.findFirstToken().getText().equals("(") ? ")" : "") +									
					" " + node.getOperator().getText() + " " +
					(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) +
					(rhs.findFirstToken().getText().equals("(") ? ")" : "");
			} else if(rhs instanceof CIdentifierExpression) {
				// A tracked right identifier under removal is recorded and becomes 0, or x->s when
				// the operator is == or !=; "(n + 1) - p" with p tracked gives "(n + 1) - 0".
				String identifier = ((CIdentifierExpression)rhs).getIdentifier().getText();
				if(identifiers.contains(identifier) && removeStrallocs == true) {
					identifiersRemoved.add(identifier);
					return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
							(lhs.findFirstToken().getText().equals("(") ? ")" : "") +				
							" " + node.getOperator().getText() + " " + 
							(!(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!=")) ? "0" : ((CIdentifierExpression)rhs).getIdentifier().getText() + "->s");
				} else {
					// Without removal a tracked right identifier is written as *x->s, a
					// dereference, unlike the neither-side-binary branch, which writes x->s;
					// untracked names are kept.
					return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
							(lhs.findFirstToken().getText().equals("(") ? ")" : "") +				
							" " + node.getOperator().getText() + " " + (identifiers.contains(identifier) ? "*" + identifier + "->s" : identifier);
				}
			} else if(rhs instanceof CConstantExpression) {
				// Constants pass through as their token text.
				return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + (lhs.findFirstToken().getText().equals("(") ? ")" : "") +				
						" " + node.getOperator().getText() + " " + ((CConstantExpression)rhs).getConstant().getText();				
						
			} else if(rhs instanceof CPrefixUnaryExpression) {
				// A prefix right side over a binary expression is simplified with removal forced
				// on and a fresh set; when exactly one name was removed, the offset text is
				// wrapped as stralloc_get_dereferenced_char_at(name,offset). "*(p + 2)" with p
				// tracked gives inner "0 + 2" and so "stralloc_get_dereferenced_char_at(p,0 + 2)".
				CPrefixUnaryExpression rhsAsUnary = (CPrefixUnaryExpression)rhs;
				String rhsText = "";
				if(((CPrefixUnaryExpression)rhs).getSubexpression() instanceof CBinaryExpression) {
					Set<String> removed = new HashSet<String>();
					rhsText = simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression(), identifiers, true, removed, amountToInc);
					if(removed.size() == 1) {
						for(String str: removed) {
							if(identifiersRemoved != null) {
								identifiersRemoved.add(str);
							}
							rhsText = "stralloc_get_dereferenced_char_at(" + str + "," + rhsText + ")";
						}
					}
				} else {
					// For other operands the name test uses the subexpression's text; tracked
					// names become *x->s, and others keep the whole unary text with spaces
					// removed.
					if(identifiers.contains(rhsAsUnary.getSubexpression().toString())){
						rhsText = "*" + rhsAsUnary.getSubexpression().toString().replaceAll(" ", "") + "->s"; 
					} else {
						rhsText = rhsAsUnary.toString().replaceAll(" ", "");
					}
				}
				return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + (lhs.findFirstToken().getText().equals("(") ? ")" : "") +				
						" " + node.getOperator().getText() + " " + rhsText;
			} else if(rhs instanceof CSizeofExpression) {				
				// The sizeof operand name comes from an identifier, else from the expression text,
				// else from the type name; with buf tracked, sizeof(buf) becomes "buf->a", and
				// untracked names give sizeof(x).
				String id = "";
				if(((CSizeofExpression)rhs).getExpression() instanceof CIdentifierExpression){
					id = ((CIdentifierExpression)((CSizeofExpression)rhs).getExpression()).getIdentifier().getText();
				} else if(((CSizeofExpression)rhs).getExpression() != null) {
					id = ((CSizeofExpression)rhs).getExpression().toString();
				} else if(((CSizeofExpression)rhs).getTypeName() != null) {
					id = ((CSizeofExpression)rhs).getTypeName().toString();
				}
				String rhsText = "";
				if(identifiers.contains(id)) {					
					rhsText = id + "->a";					
				} else {
					rhsText = "sizeof(" + id + ")";
				}
				return  (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + (lhs.findFirstToken().getText().equals("(") ? ")" : "") +				
						" " + node.getOperator().getText() + " " + rhsText;
			} else if(rhs instanceof CFunctionCallExpression) {
				// Call arguments are rebuilt one by one, each followed by a comma. The last comma
				// is removed after the loop. A tracked postfix argument keeps only its operator,
				// and an untracked plain identifier argument is kept as it is.
				String newText = ((CIdentifierExpression)((CFunctionCallExpression)rhs).getFunction()).getIdentifier().getText() + "(";
				// Binary arguments recurse and keep their parentheses; tracked identifier
				// arguments become 0 under removal and x->s otherwise, and prefix arguments keep
				// their operator in front of that replacement.
				for (ICExpression ex : ((CFunctionCallExpression)rhs).getArgumentExpressionList()) {										
					if (ex instanceof CBinaryExpression) {							
						newText += (ex.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)ex, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + (ex.findFirstToken().getText().equals("(") ? ")" : "") + ",";
					} else if (ex instanceof CIdentifierExpression) {
						if(identifiers.contains(((CIdentifierExpression)ex).getIdentifier().getText())) {
							if(removeStrallocs == true) {
								identifiersRemoved.add(((CIdentifierExpression)ex).getIdentifier().getText());
								newText += "0,";
							} else {
								newText += ((CIdentifierExpression)ex).getIdentifier().getText() + "->s,";
							}
						} else {
							newText += ((CIdentifierExpression)ex).getIdentifier().getText() + ",";
						}
					} else if(ex instanceof CPrefixUnaryExpression) {
						// this may not need to have replaceAll twice
						newText += ((CPrefixUnaryExpression)ex).getOperator();
						if(identifiers.contains(((CPrefixUnaryExpression)ex).getSubexpression().toString().replaceAll(" ", ""))) {
							if(removeStrallocs == true) {
								identifiersRemoved.add(((CPrefixUnaryExpression)ex).getSubexpression().toString().replaceAll(" ", ""));
								newText += "0";
							} else {
								newText += ((CPrefixUnaryExpression)ex).getSubexpression().toString().replaceAll(" ", "").replaceAll(" ", "") + "->s";
							}
							newText += ",";
						} else {
							newText += ex.toString().replaceAll(" ", "") + ",";
						}
					} else if(ex instanceof CPostfixUnaryExpression) {
						if(identifiers.contains(((CPostfixUnaryExpression)ex).getSubexpression().toString().replaceAll(" ", ""))) {
							if(removeStrallocs == true) {
								identifiersRemoved.add(((CPostfixUnaryExpression)ex).getSubexpression().toString().replaceAll(" ", ""));
							}
							newText += ((CPostfixUnaryExpression)ex).getOperator() + ",";
						}
					} else {
						newText += ex.toString().replaceAll(" ", "") + ",";
					}
				}
				// Strips the trailing comma left by the last argument; with no arguments the text
				// ends in "(" and stays, giving "f()".
				if(newText.charAt(newText.length()-1) == ',') {
					newText = newText.substring(0,newText.length()-1);
				}
				newText += ")";				
				return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) +  (lhs.findFirstToken().getText().equals("(") ? ")" : "") + " " + 
						node.getOperator() + " " + newText;
			} else if(rhs instanceof CArrayAccessExpression) {
				// A tracked array name, which must be a plain identifier, turns indexing into a
				// helper call, so "buf[i]" becomes "stralloc_get_dereferenced_char_at(buf,i)"; the
				// name is recorded only under removal, but the call text is produced either way.
				String rhsText = "";
				if(identifiers.contains(((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText())) {
					rhsText = "stralloc_get_dereferenced_char_at(" + ((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText() + "," + ((CArrayAccessExpression)rhs).getSubscript().toString() + ")";
					if(removeStrallocs == true) {
						identifiersRemoved.add(((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText());
					}
				} else {
					rhsText = rhs.toString().replaceAll(" ", "");
				}
  				return (lhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + (lhs.findFirstToken().getText().equals("(") ? ")" : "") + " " + 
						node.getOperator() + " " + rhsText;
			} else if(rhs instanceof CCastExpression) {
				// A tracked cast operand is replaced in the tree itself before the cast is
				// printed, so the caller's tree keeps x->s after this call returns.
				String id = ((CCastExpression)rhs).getCastExpression().toString();
				if(identifiers.contains(id)) {
					((CCastExpression)rhs).getCastExpression().replaceWith(id + "->s");
				}
				return simplifyBinaryExpression((CBinaryExpression)lhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + " " +
						node.getOperator().getText() + " " + rhs.toString();
			}
  		} else if(!(rhs instanceof CBinaryExpression)){
			// Neither side binary: each side's text is set by the independent checks below, and a
			// side still empty at the end falls back to its source text.
			String lhsText = "";
			String rhsText = "";
			String curId = "";						
			boolean subIsUnary = false;
			boolean isPrefix = false;	
			// Prefix left side over a plain identifier: under removal a tracked name is recorded
			// and becomes 0, or x->s for == and !=, and ++ or -- shifts its amountToInc entry by
			// one with putBefore true. For "++p - q" with p tracked and amount 0 the entry becomes
			// 1 and the left text 0. The entry must already exist, as get is dereferenced.
			if(lhs instanceof CPrefixUnaryExpression) {				
				if(((CPrefixUnaryExpression)lhs).getSubexpression() instanceof CIdentifierExpression) {	
					curId = ((CIdentifierExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getIdentifier().getText();
					String curOp = ((CPrefixUnaryExpression)lhs).getOperator().getText();
					// The single & evaluates both tests; for booleans the result is the same as
					// &&.
					if(removeStrallocs & identifiers.contains(curId)) {
						identifiersRemoved.add(curId);
						if(!(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!="))) {
							lhsText = "0";
						} else {
							lhsText = curId + "->s";
						}
						if(curOp.equals("++")) {
							amountToInc.get(curId).setAmount(amountToInc.get(curId).getAmount() + 1);
							amountToInc.get(curId).setPutBefore(true);
						} else if(curOp.equals("--")) {
							amountToInc.get(curId).setAmount(amountToInc.get(curId).getAmount() - 1);
							amountToInc.get(curId).setPutBefore(true);
						}
						amountToInc.get(curId).setPutBefore(true);
					} else if(identifiers.contains(curId) && curOp.equals("*")){
						lhsText = "stralloc_get_dereferenced_char_at(" + curId + "," + "0)";
					}
				} else if(((CPrefixUnaryExpression)lhs).getSubexpression() instanceof CPrefixUnaryExpression) {
					subIsUnary = true;
					curId = ((CIdentifierExpression)((CPrefixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if(identifiers.contains(curId)) {	
						if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, true));
						} else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, true));
						}
						if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, true));
						} else if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, true));
						}
						if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("*")) {
							lhsText = "*(" + curId + "->s)";
						} else {
							lhsText = curId;
						}
					} else {
						lhsText = lhs.toString().replace(" ", "");
					}
				} else if(((CPrefixUnaryExpression)lhs).getSubexpression() instanceof CPostfixUnaryExpression) {					
					subIsUnary = true;
					curId = ((CIdentifierExpression)((CPostfixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if(identifiers.contains(curId)) {	
						if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, false));
						} else if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression()).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, false));
						}
						if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, true));
						} else if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, true));
						}
						if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("*")) {
							lhsText = "*(" + curId + "->s)";
						} else {
							lhsText = curId;
						}
					} else {
						lhsText = lhs.toString().replace(" ", "");
					}
				} else if(((CPrefixUnaryExpression)lhs).getSubexpression() instanceof CBinaryExpression) {
					Set<String> removed = new HashSet<String>();
					lhsText = simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression(), identifiers, true, removed, amountToInc);
					if(removed.size() == 1) {
						for(String str: removed) {
							if(identifiersRemoved != null) {
								identifiersRemoved.add(str);
							}
							lhsText = "stralloc_get_dereferenced_char_at(" + str + "," + lhsText + ")";
						}
					}
				} 
			} 
			// Right-side prefix cases mirror the left ones, but ++ and -- on a direct identifier
			// are not counted in the first branch; the shared block after the branches counts the
			// outer operator.
			if(rhs instanceof CPrefixUnaryExpression) {				
				if(((CPrefixUnaryExpression)rhs).getSubexpression() instanceof CIdentifierExpression) {						
					curId = ((CIdentifierExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getIdentifier().getText();
					String curOp = ((CPrefixUnaryExpression)rhs).getOperator().getText();
					if(removeStrallocs & identifiers.contains(curId)) {
						identifiersRemoved.add(curId);
						if(!(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!="))) {
							rhsText = "0";
						} else {
							rhsText = curId + "->s";
						} 
					}  else if(identifiers.contains(curId) && curOp.equals("*")){			
						rhsText = "stralloc_get_dereferenced_char_at(" + curId + "," + "0)";						
					}
				} else if(((CPrefixUnaryExpression)rhs).getSubexpression() instanceof CPrefixUnaryExpression) {
					subIsUnary = true;
					curId = ((CIdentifierExpression)((CPrefixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getSubexpression()).getIdentifier().getText();
					if(identifiers.contains(curId)) {						
						if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, true));
						} else if(((CPrefixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, true));
						}
					}
				} else if(((CPrefixUnaryExpression)rhs).getSubexpression() instanceof CPostfixUnaryExpression) {
					subIsUnary = true;
					curId = ((CIdentifierExpression)((CPostfixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getSubexpression()).getIdentifier().getText();

					if(identifiers.contains(curId)) {						
						if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getOperator().getText().equals("++")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, false));
						} else if(((CPostfixUnaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression()).getOperator().getText().equals("--")) {
							amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, false));
						}
					}
				} else if(((CPrefixUnaryExpression)rhs).getSubexpression() instanceof CBinaryExpression) {
					Set<String> removed = new HashSet<String>();
					rhsText = simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)rhs).getSubexpression(), identifiers, true, removed, amountToInc);
					if(removed.size() == 1) {
						for(String str: removed) {
							if(identifiersRemoved != null) {
								identifiersRemoved.add(str);
							}
							rhsText = "stralloc_get_dereferenced_char_at(" + str + "," + rhsText + ")";
						}
					}
				} else {
					// Other operand kinds keep the unary source text with spaces removed.
					rhsText = ((CPrefixUnaryExpression)rhs).toString().replaceAll(" ", "");
				}
				// Runs when curId, as set above, is tracked: an outer ++ or -- is counted with
				// putBefore true, then * becomes *(x->s) unless the text is already 0, and every
				// other case becomes the bare name, replacing the text chosen in the branches.
				if(identifiers.contains(curId)) {
					if(((CPrefixUnaryExpression)rhs).getOperator().getText().equals("++")) {
						amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, true));
					} else if(((CPrefixUnaryExpression)rhs).getOperator().getText().equals("--")) {
						amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, true));
					}
					if(((CPrefixUnaryExpression)rhs).getOperator().getText().equals("*") && !rhsText.equals("0")) {
						rhsText = "*(" + curId + "->s)";
					} else {
						rhsText = curId;
					}
				}
			}			
			// A postfix left operand must be an identifier, and its ++ or -- is counted with
			// putBefore false before any tracking check, so amountToInc needs an entry for every
			// such name, tracked or not.
			if(lhs instanceof CPostfixUnaryExpression) {
				curId = ((CIdentifierExpression)((CPostfixUnaryExpression)lhs).getSubexpression()).getIdentifier().getText();
				String curOp = ((CPostfixUnaryExpression)lhs).getOperator().getText();
				if(curOp.equals("++")) {
					amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, false));
				} else if(curOp.equals("--")) {
					amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, false));
				}
				// On this side the removal result matches the prefix case.
				// Comparisons keep "x->s", and other operators give "0".
				if(identifiers.contains(curId) && removeStrallocs) {										
					if(!(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!="))) {
						lhsText = "0";
					} else {
						lhsText = curId + "->s";
					}
					identifiersRemoved.add(curId);
				} else if(identifiers.contains(curId)) {
					lhsText = curId + "->s";
				} else {
					lhsText = curId;
				}
			} 
			// Right-side postfix follows the same rules: the step is counted with putBefore false
			// and the operator is left out of the text.
			if(rhs instanceof CPostfixUnaryExpression) {
				curId = ((CIdentifierExpression)((CPostfixUnaryExpression)rhs).getSubexpression()).getIdentifier().getText();
				String curOp = ((CPostfixUnaryExpression)rhs).getOperator().getText();
				if(curOp.equals("++")) {
					amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() + 1, false));
				} else if(curOp.equals("--")) {
					amountToInc.put(curId, new IncTuple(amountToInc.get(curId).getAmount() - 1, false));
				}
				if(identifiers.contains(curId) && removeStrallocs) {					
					// For the rhs and for plain identifiers, comparisons keep x->s, and arithmetic
					// reduces a removed stralloc to 0 so that the rest is its offset.
					if(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!=")) {
						rhsText = curId + "->s";
					} else {
						rhsText = "0";
					}
					identifiersRemoved.add(curId);
				} else if(identifiers.contains(curId)) {
					rhsText = curId + "->s";
				} else {
					rhsText = curId;
				}
			}
			// A tracked plain identifier becomes x->s, or 0 for arithmetic under removal; "p !=
			// NULL" with p tracked and removal on gives "p->s != NULL" and records p, and "p - q"
			// with both tracked gives "0 - 0". Untracked identifiers leave the text empty and fall
			// back to their source.
			if(lhs instanceof CIdentifierExpression && identifiers.contains(((CIdentifierExpression)lhs).getIdentifier().getText())) {
				if(removeStrallocs) {
					if(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!=")) {
						lhsText = ((CIdentifierExpression)lhs).getIdentifier().getText() + "->s";
					} else {
						lhsText = "0";
					}
					identifiersRemoved.add(((CIdentifierExpression)lhs).getIdentifier().getText());
					
				} else {
					lhsText = ((CIdentifierExpression)lhs).getIdentifier().getText() + "->s";
				}
			}
			if(rhs instanceof CIdentifierExpression && identifiers.contains(((CIdentifierExpression)rhs).getIdentifier().getText())) {
				if(removeStrallocs) {
					if(node.getOperator().getText().equals("==") || node.getOperator().getText().equals("!=")) {
						rhsText = ((CIdentifierExpression)rhs).getIdentifier().getText() + "->s";
					} else {
						rhsText = "0";
					}
					identifiersRemoved.add(((CIdentifierExpression)rhs).getIdentifier().getText());
				} else {
					rhsText = ((CIdentifierExpression)rhs).getIdentifier().getText() + "->s";
				}
			}
			// Calls on either side go through replaceFunction, which throws STRException for names
			// that isSupportedFunction rejects.
			if(lhs instanceof CFunctionCallExpression) {
				lhsText = replaceFunction((CFunctionCallExpression)lhs, identifiers);
			}
			if(rhs instanceof CFunctionCallExpression) {
				rhsText = replaceFunction((CFunctionCallExpression)rhs, identifiers);
			}
			// sizeof here expects an identifier operand, as it is cast without the type-name
			// fallback used in the binary-left branch; tracked gives x->a, others sizeof(x).
			if(lhs instanceof CSizeofExpression) {
				lhsText = ((CIdentifierExpression)((CSizeofExpression)lhs).getExpression()).getIdentifier().getText();
				if(identifiers.contains(lhsText)) {					
					lhsText += "->a";
				} else {
					lhsText = "sizeof(" + lhsText + ")";
				}
			}
			if(rhs instanceof CSizeofExpression) {
				rhsText = ((CIdentifierExpression)((CSizeofExpression)rhs).getExpression()).getIdentifier().getText();
				if(identifiers.contains(rhsText)) {					
					rhsText += "->a";
				} else {
					rhsText = "sizeof(" + rhsText + ")";
				}
			}
			if(lhs instanceof CArrayAccessExpression) {
				// an array given by a function call (directly or dereferenced) cannot be replaced
				if(((CArrayAccessExpression)lhs).getArray() instanceof CFunctionCallExpression) {
					throw new STRException("Cannot replace function " + ((CFunctionCallExpression)(((CArrayAccessExpression)lhs).getArray())).getFunction().toString());
				} else if((((CArrayAccessExpression)lhs).getArray() instanceof CPrefixUnaryExpression) &&
					(((CPrefixUnaryExpression)((CArrayAccessExpression)lhs).getArray()).getSubexpression() instanceof CFunctionCallExpression)) {
					throw new STRException("Cannot replace function " + ((CFunctionCallExpression)(((CPrefixUnaryExpression)((CArrayAccessExpression)lhs).getArray()).getSubexpression())).getFunction().toString());
				}
				// After the two checks above, the array must be a plain identifier; tracked
				// indexing becomes a stralloc_get_dereferenced_char_at call, recording the name
				// only under removal.
				if(identifiers.contains(((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText())) {
					lhsText = "stralloc_get_dereferenced_char_at(" + ((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText() + "," + ((CArrayAccessExpression)lhs).getSubscript().toString() + ")";
					if(removeStrallocs == true) {
						identifiersRemoved.add(((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText());
					}
				} else {
					lhsText = lhs.toString().replaceAll(" ", "");
				}
			}
			if(rhs instanceof CArrayAccessExpression) {
				if(identifiers.contains(((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText())) {
					rhsText = "stralloc_get_dereferenced_char_at(" + ((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText() + "," + ((CArrayAccessExpression)rhs).getSubscript().toString() + ")";
					if(removeStrallocs == true) {
						identifiersRemoved.add(((CIdentifierExpression)((CArrayAccessExpression)rhs).getArray()).getIdentifier().getText());
					}
				} else {
					rhsText = rhs.toString().replaceAll(" ", "");
				}
			}
			// The tracked operand is replaced inside the tree before the side is printed, so the
			// text and the tree both carry x->s.
			if(lhs instanceof CCastExpression) {
				String id = ((CCastExpression)lhs).getCastExpression().toString();
				if(identifiers.contains(id)) {
					((CCastExpression)lhs).getCastExpression().replaceWith(id + "->s");
				}
				lhsText = lhs.toString();
			}
			if(rhs instanceof CCastExpression) {
				String id = ((CCastExpression)rhs).getCastExpression().toString();
				if(identifiers.contains(id)) {
					((CCastExpression)rhs).getCastExpression().replaceWith(id + "->s");
				}
				rhsText = rhs.toString();
			}
			// Fallback for a side that no check above handled, such as a constant or an untracked
			// identifier: its source text with spaces, tabs and newlines removed.
			if(lhsText.equals("")) {
				lhsText = lhs.toString().replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", "");
			}
			if(rhsText.equals("")) {
				rhsText = rhs.toString().replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", "");
			}			
			// Sides are joined with single spaces around the operator text: "buf[i] == c" with
			// only buf tracked yields "stralloc_get_dereferenced_char_at(buf,i) == c".
			return lhsText + " " + node.getOperator().getText() + " " + rhsText; 
		} else if(lhs instanceof CPrefixUnaryExpression) {
			// Right side binary from here on: the left side is handled directly and the right
			// recursed with its parentheses restored. A tracked operand under * becomes *(x->s),
			// and this branch makes no amountToInc update.
			String lhsText = "";
			if(((CPrefixUnaryExpression)lhs).getSubexpression() instanceof CBinaryExpression) {
				Set<String> removed = new HashSet<String>();
				lhsText = simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)lhs).getSubexpression(), identifiers, true, removed, amountToInc);
				if(removed.size() == 1) {
					for(String str: removed) {
						if(identifiersRemoved != null) {
							identifiersRemoved.add(str);
						}
						lhsText = "stralloc_get_dereferenced_char_at(" + str + "," + lhsText + ")";
					}
				}
			} else if(identifiers.contains(((CPrefixUnaryExpression)lhs).getSubexpression().toString().replaceAll(" ", ""))) {
				if(((CPrefixUnaryExpression)lhs).getOperator().getText().equals("*")) {
					lhsText = "*(" + ((CPrefixUnaryExpression)lhs).getSubexpression().toString().replaceAll(" ", "") + "->s)";
				} else {
					lhsText = lhs.toString().replaceAll(" ", "");
				}
			} else {
				lhsText = lhs.toString().replaceAll(" ", "");
			}
			return lhsText + " " + node.getOperator() + " " +			
										(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
										(rhs.findFirstToken().getText().equals("(") ? ")" : "");
		} else if(lhs instanceof CIdentifierExpression) {
			// Here a tracked left identifier under removal becomes 0 for every operator, == and !=
			// included, and is recorded; without removal it becomes x->s.
			String lhsText = ((CIdentifierExpression)lhs).getIdentifier().getText();
			if(identifiers.contains(lhsText)) {				
				if(removeStrallocs == true) {
					identifiersRemoved.add(lhsText);
					return "0 " + node.getOperator() + " " + 
							(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
							(rhs.findFirstToken().getText().equals("(") ? ")" : "");
				} 
				return lhsText + "->s " + node.getOperator() + " " + 
						(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
						(rhs.findFirstToken().getText().equals("(") ? ")" : "");				
			} else { 
				// An untracked identifier lhs is kept as it is, and rhs gets its parentheses back,
				// so "a * (b + c)" keeps its grouping.
				return lhsText + " " + node.getOperator().getText() + " " + 
						(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
						(rhs.findFirstToken().getText().equals("(") ? ")" : "");
			}
		}  else if(lhs instanceof CSizeofExpression) {
			// The sizeof operand must be an identifier; tracked gives x->a, others sizeof(x).
			String id = ((CIdentifierExpression)((CSizeofExpression)lhs).getExpression()).getIdentifier().getText();
			String lhsText = "";
			if(identifiers.contains(id)) {
				lhsText = id + "->a";
			} else {
				lhsText = "sizeof(" + id + ")";
			}
  			return lhsText + " " + node.getOperator() + " " + 
					(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
					(rhs.findFirstToken().getText().equals("(") ? ")" : "");
		} else if(lhs instanceof CArrayAccessExpression) {
			// Tracked indexing becomes the stralloc_get_dereferenced_char_at call; the name is
			// recorded only under removal.
			String lhsText = "";				
			if(identifiers.contains(((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText())) {
				lhsText = "stralloc_get_dereferenced_char_at(" + ((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText() + "," + ((CArrayAccessExpression)lhs).getSubscript().toString() + ")";
				if(removeStrallocs == true) {
					identifiersRemoved.add(((CIdentifierExpression)((CArrayAccessExpression)lhs).getArray()).getIdentifier().getText());
				}
			} else {
				lhsText = lhs.toString().replaceAll(" ", "");
			}
			return lhsText + node.getOperator() + " " + 
					(rhs.findFirstToken().getText().equals("(") ? "(" : "") + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc) + 
					(rhs.findFirstToken().getText().equals("(") ? ")" : "");
		} else if(lhs instanceof CCastExpression) {
			// When tracked, the cast operand is replaced in the tree, and then the cast is
			// printed.
			String id = ((CCastExpression)lhs).getCastExpression().toString();
			if(identifiers.contains(id)) {
				((CCastExpression)lhs).getCastExpression().replaceWith(id + "->s");
			}
			return lhs.toString() + " " + node.getOperator().getText() + " " + simplifyBinaryExpression((CBinaryExpression)rhs, identifiers, removeStrallocs, identifiersRemoved, amountToInc);
		}
		// Reached for combinations not listed above, such as "1 + (a * b)" with a constant left
		// side, or a binary left side with a string literal right side; callers get null instead
		// of text.
		return null;
	}
	
	/**
	 * Rewrites a call as text and leaves the tree unchanged. The name comes from a plain
	 * identifier callee or from a prefix callee such as "*fp" over an identifier; any other callee
	 * leaves the name empty, which isSupportedFunction rejects, so STRException is thrown.
	 */
	public static String replaceFunction(CFunctionCallExpression func, ArrayList<String> identifiers) throws STRException {
		String funcName = "";
		if(func.getFunction() instanceof CIdentifierExpression) {
			funcName = ((CIdentifierExpression)func.getFunction()).getIdentifier().getText();
		} else if(func.getFunction() instanceof CPrefixUnaryExpression) {
			funcName = ((CIdentifierExpression)((CPrefixUnaryExpression)(func.getFunction())).getSubexpression()).getIdentifier().getText();
		}
		if(!isSupportedFunction(funcName)) {
			throw new STRException("Cannot replace function " + funcName + ".");
		}
		String toReturn = "";
		if(funcName.equals("strlen")) {
			// strlen on a tracked argument becomes "x->len", with no closing parenthesis. An
			// untracked argument keeps the call, and the closing parenthesis is added at the end.
			// A strlen with any other argument count produces only ")".
			if(func.getArgumentExpressionList().size() == 1) {										
				// With buf tracked, strlen(buf) returns "buf->len" at once; with s untracked,
				// "strlen(s" is built here and closed below.
				toReturn = func.getArgumentExpressionList().get(0).toString();
				if(identifiers.contains(toReturn)) {
					return toReturn + "->len";
				} else {
					toReturn = "strlen(" + toReturn;
				}
			}
		} else if (funcName.equals("strrchr")) {
			// strrchr is renamed to stralloc_strrchr, and its arguments are printed unchanged and
			// comma-separated, with no ->s rewriting.
			toReturn += "stralloc_strrchr(";
			for (ICExpression ex : func.getArgumentExpressionList()) {										
				toReturn += ex + (func.getArgumentExpressionList().indexOf(ex) == func.getArgumentExpressionList().size()-1 ? "" : ",");
			}
		} else {
			// Other supported calls keep their name; a tracked sizeof operand, which must be an
			// identifier, is written as x->a, a tracked identifier argument as x->s, and other
			// arguments as printed. A comma follows each argument except the one whose indexOf is
			// the last index.
			toReturn = funcName + "(";
			boolean isStralloc = false;
			for (ICExpression ex : func.getArgumentExpressionList()) {						
				// Reset for each argument so that one tracked argument does not mark the next.
				isStralloc = false;
				if (ex instanceof CSizeofExpression) {
					if(identifiers.contains(((CIdentifierExpression)((CSizeofExpression)ex).getExpression()).getIdentifier().getText())){
						isStralloc = true;
					}
					toReturn += ((CIdentifierExpression)((CSizeofExpression)ex).getExpression()).getIdentifier().getText() + (isStralloc ? "->a" : "") + (func.getArgumentExpressionList().indexOf(ex) == func.getArgumentExpressionList().size()-1 ? "" : ",");
				} else {
					if(ex instanceof CIdentifierExpression && identifiers.contains(((CIdentifierExpression)ex).getIdentifier().getText())) {
						isStralloc = true;
					}
					toReturn += ex + (isStralloc ? "->s" : "") + (func.getArgumentExpressionList().indexOf(ex) == func.getArgumentExpressionList().size()-1 ? "" : ",");
				}
			}
		}	
		// Closes every text built above; only the tracked strlen case returned earlier.
		toReturn += ")";
		return toReturn;
	}
	
	/**
	 * True for one level of char: an array of, or pointer to, char, signed char or unsigned char,
	 * or a const-qualified one. Among the const forms, arrays accept only const char while
	 * pointers accept all three. char** is false, as its pointed-to type is a pointer, and null is
	 * false. Types are compared by identity with the BasicType constants.
	 */
	public static boolean isCharPointer(Type decType) {
		
		boolean toReturn = false;
		if(decType == null) {
			return false;
		} else if(decType instanceof ArrayType) {
			if(((ArrayType)decType).getElementType() == BasicType.CHAR ||
				((ArrayType)decType).getElementType() == BasicType.SIGNED_CHAR ||
				((ArrayType)decType).getElementType() == BasicType.UNSIGNED_CHAR) {
				toReturn = true;
			} else if(((ArrayType)decType).getElementType() instanceof ConstType &&
				((ConstType)((ArrayType)decType).getElementType()).getQualifiedType() == BasicType.CHAR) {
				toReturn = true;
			}
		} else if(decType instanceof PointerType) {
			if(((PointerType)decType).getTypePointedTo() == BasicType.CHAR ||
			((PointerType)decType).getTypePointedTo() == BasicType.SIGNED_CHAR ||
			((PointerType)decType).getTypePointedTo() == BasicType.UNSIGNED_CHAR) {
				toReturn = true;
			} else if(((PointerType)decType).getTypePointedTo() instanceof ConstType &&
			(((ConstType)((PointerType)decType).getTypePointedTo()).getQualifiedType() == BasicType.CHAR ||
			 ((ConstType)((PointerType)decType).getTypePointedTo()).getQualifiedType() == BasicType.SIGNED_CHAR ||
			 ((ConstType)((PointerType)decType).getTypePointedTo()).getQualifiedType() == BasicType.UNSIGNED_CHAR)) {
			 	toReturn = true;
			}
		}
		return toReturn;
	}
	
	/**
	 * Exact, case-sensitive membership test over a fixed set of C library names plus printLine;
	 * each match returns at once, so order has no effect. "strcpy" is accepted, while "gets" and
	 * the empty string are not.
	 */
	public static boolean isSupportedFunction(String functionName) {
		if(functionName.equals("fopen")) {
			return true;
		}
		if(functionName.equals("fputs")) {
			return true;
		}
		if(functionName.equals("strcpy")) {
			return true;
		}
		if(functionName.equals("strncpy")) {
			return true;
		}
		if(functionName.equals("strcat")) {
			return true;
		}
		if(functionName.equals("strncat")) {
			return true;
		}
		if(functionName.equals("printf")) {
			return true;
		}
		if(functionName.equals("printLine")) {
			return true;
		}
		if(functionName.equals("snprintf")) {
			return true;
		}
		if(functionName.equals("sprintf")) {
			return true;
		}
		if(functionName.equals("fprintf")) {
			return true;
		}
		if(functionName.equals("fputs")) {
			return true;
		}
		if(functionName.equals("memset")) {
			return true;
		}
		if(functionName.equals("memcpy")) {
			return true;
		}
		if(functionName.equals("fread")) {
			return true;
		}
		if(functionName.equals("fwrite")) {
			return true;
		}
		if(functionName.equals("fclose")) {
			return true;
		}		
		if(functionName.equals("stat")) {
			return true;
		}
		if(functionName.equals("atoi")) {
			return true;
		}
		if(functionName.equals("atof")) {
			return true;
		}	
		if(functionName.equals("strrchr")) {
			return true;
		}
		if(functionName.equals("vsprintf")) {
			return true;
		}
		if(functionName.equals("strcmp")) {
			return true;
		}	
		if(functionName.equals("memcmp")) {
			return true;
		}	
		if(functionName.equals("strlen")) {
			return true;
		}	
		if(functionName.equals("fscanf")) {
			return true;
		}	
		if(functionName.equals("getenv")) {
			return true;
		}	
		if(functionName.equals("strtoul")) {
			return true;
		}	
		if(functionName.equals("strcmp")) {
			return true;
		}	
		if(functionName.equals("strncmp")) {
			return true;
		}	
		if(functionName.equals("strchr")) {				
			return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if the given node is contained within a compound statement.
	 * Selection statements are not counted.
	 */
	public static boolean isInCompoundStatement(IASTNode node) {		
		// A null input stops the loop at once, and so does running out of parents; both reach the
		// null check and return false.
		while(!(node instanceof ICBlockItem) && node != null) {
			node = node.getParent();
		}
		if(node == null) return false;
		// The test looks at the item's grandparent, not its direct parent, for the
		// CCompoundStatement; an if or switch item is rejected even when it sits directly in a
		// block.
		if(!(node instanceof ICSelectionStatement) && node.getParent().getParent() instanceof CCompoundStatement) {
			return true;
		}
		return false;
	}
	
	
}
