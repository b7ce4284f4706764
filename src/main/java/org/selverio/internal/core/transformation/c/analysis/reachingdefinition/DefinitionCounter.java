/*
 * Classifies individual C flow and syntax nodes as definitions: a process overload returns the
 * node itself when that node writes a value and null when it does not. Assignments, increments and
 * decrements, parameter declarations and init declarators are always returned. Identifiers and &
 * or * prefix expressions are returned only when they have array or pointer type and appear
 * directly in a function call's argument list. Each overload decides from its own node plus its
 * nearest enclosing call, and keeps no state between calls.
 */
package org.selverio.internal.core.transformation.c.analysis.reachingdefinition;

import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * The processor's result type is the flow node, so a non-null result means the node counts as a
 * definition and null means it does not. Two node kinds throw instead of returning null.
 */
public class DefinitionCounter implements ICFlowNodeProcessor<ICFlowNode, Exception>{

	/**
	 * Returns null, so the access itself is not a definition; a write such as a[i] = v is returned
	 * only by the assignment overload, as the whole assignment node.
	 */
	@Override
	public ICFlowNode process(CArrayAccessExpression node) throws Exception {
			return null;
	}
	@Override
	public ICFlowNode process(CAssignmentExpression node) throws Exception {
		return node;
	}
	@Override
	public ICFlowNode process(CBinaryExpression node) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CCastExpression node) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CCommaExpression node) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CCompoundLiteralExpression node) throws Exception {
		return null;
	}
	/**
	 * Statement expressions are rejected with UnsupportedOperationException, so a caller gets an
	 * exception here rather than a null result.
	 */
	@Override
	public ICFlowNode process(CCompoundStatementExpression node)
			throws Exception {
		throw new UnsupportedOperationException();
	}
	@Override
	public ICFlowNode process(CConstantExpression node) throws Exception {
		return null;
	}
	
	/**
	 * Declared without throws Exception; fails with an IllegalStateException that names the node
	 * class.
	 */
	@Override
	public ICFlowNode process(CDefinedExpression expr){
		throw new IllegalStateException(CDefinedExpression.class
				.getSimpleName() + " not handled");
	}
	
	@Override
	public ICFlowNode process(CElementAccessExpression node)
			throws Exception {
		return null;

	}
	/**
	 * The call itself is not a definition; its pointer or array arguments are picked out by the
	 * identifier and prefix overloads.
	 */
	@Override
	public ICFlowNode process(CFunctionCallExpression node) throws Exception {
		return null;
	}
		/**
		 * An identifier counts only when three tests all pass: it has an enclosing call, its
		 * unqualified type is an array or pointer, and it is itself one of that call's arguments.
		 * With char buf[8], f(buf) returns the identifier, f(buf + 1) returns null because the
		 * argument is the binary expression, and f(n) with int n returns null.
		 */
		@Override
	public ICFlowNode process(CIdentifierExpression node) throws Exception {
		
		// Only the nearest call is tested, so in g(f(p)) the identifier p is checked against f's
		// arguments and not against g's.
		CFunctionCallExpression funcExpression = node.findNearestAncestor(CFunctionCallExpression.class);
		if(funcExpression != null){
			Type expressionType = Type.unqualifiedTypeOf(org.selverio.internal.core.transformation.c.analysis.type.Type.of(node));
			// A type that cannot be determined gives null here, and the identifier is then not a
			// definition.
			if(expressionType != null){
				if(expressionType instanceof ArrayType || expressionType instanceof PointerType){
					if (isFunctionArgument(node, funcExpression)) {
						return node;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Only ++ and -- count, for example i++; every other postfix operator gives null.
	 */
	@Override
	public ICFlowNode process(CPostfixUnaryExpression node) throws Exception {
		Token operator = node.getOperator();

		if (operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
				|| operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
			return node;
		}

		return null;
	}
	
	/**
	 * ++ and -- always count. & and * count only under the same call-argument rule as identifiers,
	 * so f(&x) is returned when &x has pointer type, while -x, !x or &x outside a call give null.
	 */
	@Override
	public ICFlowNode process(CPrefixUnaryExpression node) throws Exception {
	Token operator = node.getOperator();
		if (operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
				|| operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
			return node;
		}
		else if (operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND || 
				operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK){
			CFunctionCallExpression funcExpression = node.findNearestAncestor(CFunctionCallExpression.class);
			if(funcExpression != null){
				// The type tested is that of the whole prefix expression, such as &x, and not that
				// of its operand.
				Type expressionType = Type.unqualifiedTypeOf(org.selverio.internal.core.transformation.c.analysis.type.Type.of(node));
				if(expressionType != null){
					if(expressionType instanceof ArrayType || expressionType instanceof PointerType){
						if (isFunctionArgument(node, funcExpression)) {
							return node;
						}
					}
				}
			}
		}
		return null;
	}
	@Override
	public ICFlowNode process(CSizeofExpression node) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CStringLiteralExpression node) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CTernaryExpression node) throws Exception {
		return null;
	}
	/**
	 * Statements, function entry and exit nodes, whole declarations and function definitions all
	 * return null here.
	 */
	@Override
	public ICFlowNode process(CBreakStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CCaseStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CCompoundStatement stmt) throws Exception {
		return null;


	}
	@Override
	public ICFlowNode process(CContinueStatement stmt) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CDefaultStatement stmt) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CDoStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CExpressionStatement stmt) throws Exception {
		return null;
	}


	@Override
	public ICFlowNode process(CForStatement stmt) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CGotoStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CIfStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CLabeledStatement stmt) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CReturnStatement stmt) throws Exception {
		return null;

	}
	@Override
	public ICFlowNode process(CSwitchStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CWhileStatement stmt) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CFunctionEntryNode entryNode) throws Exception {
		return null;
	}
	@Override
	public ICFlowNode process(CFunctionExitNode exitNode) throws Exception {
		return null;
	}
	/**
	 * A whole declaration is not itself returned; its CInitDeclarator parts are each returned by
	 * their own overload.
	 */
	@Override
	public ICFlowNode process(CDeclaration declaration) throws Exception {
		return null;
	}
	/**
	 * Every parameter declaration counts as a definition, because a parameter receives a value
	 * when the function is entered.
	 */
	@Override
	public ICFlowNode process(CParameterDeclaration paramDeclaration)
			throws Exception {
		return paramDeclaration;
	}
	@Override
	public ICFlowNode process(CFunctionDefinition funcDef) throws Exception {
		return null;
	}
	/**
	 * Declared without throws Exception; returns every init declarator, whatever it contains.
	 */
	@Override
	public ICFlowNode process(CInitDeclarator cInitDeclarator) {
		return cInitDeclarator;
	}
	
	/**
	 * Matches by reference identity against the call's direct arguments only, so an expression
	 * nested inside an argument never matches. A call with a null argument list gives false.
	 */
	private boolean isFunctionArgument(ICExpression expression, CFunctionCallExpression funcExpression) {
		IASTListNode<ICExpression> arguments = funcExpression.getArgumentExpressionList();
		if (arguments != null) {
			for (ICExpression argument : arguments) {
				if (argument == expression) {
					return true;
				}
				
			}
		}
		return false;
	}
}
