/*
 * Given a control-flow node of a C function, reports the variable that the node defines as a pair
 * of the node and the AST node naming what is written, or null when the node defines nothing.
 * Definitions come from assignments, prefix and postfix ++ and --, init declarators, parameter
 * declarations, and expressions of array or pointer type passed directly as arguments to a call,
 * which count as possibly written by the callee. getDefinedNode reduces an lvalue expression to
 * the identifier it writes. checkIfParameterByReference and isFunctionArgument decide the
 * by-reference case from the expression's type and its nearest enclosing call. Shapes the code
 * does not accept throw exceptions instead of returning null.
 */
package org.selverio.internal.core.transformation.c.analysis.reachingdefinition;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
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
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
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
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * The class has no fields, so one instance carries no state from one node to the next and can be
 * reused across nodes.
 */
public class DefinitionComputer implements ICFlowNodeProcessor<Pair<ICFlowNode, IASTNode>, Exception> {

	@Override
	public Pair<ICFlowNode, IASTNode> process(CArrayAccessExpression node) throws Exception {
		// We need to check if the node is an argument of a function
		if (checkIfParameterByReference(node)) {
			// The array part is resolved, not the access itself: for m[0] the array part is the
			// identifier expression m, so the defined token is the identifier m.
			IASTNode token = getDefinedNode(node.getArray());
			return Pair.of(node, token);
		}
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CAssignmentExpression node) throws Exception {
		// Any lvalue shape that getDefinedNode does not accept has already thrown before this
		// check is reached.
		IASTNode token = getDefinedNode(node.getUnaryExpression());
		if(token == null)
			throw new Exception("lvalue of an Assignment cannot be NULL.");
		
		return Pair.of(node, token);
	}

	/**
	 * Reduces an lvalue to what it writes. x gives its identifier. a[i] gives the first identifier
	 * expression found in a's part, so the whole array a is defined, not one element. s.f and p->f
	 * likewise give the identifier found in the structure part. *p gives the dereference node
	 * itself, because the pointee is written and not p.
	 */
	private IASTNode getDefinedNode(IASTNode node) throws Exception {
		if (node instanceof CIdentifierExpression)
			return ((CIdentifierExpression)node).getIdentifier();
		
		if (node instanceof CArrayAccessExpression) {
			CArrayAccessExpression aae = (CArrayAccessExpression) node;
			CIdentifierExpression expr = aae.getArray().findFirst(CIdentifierExpression.class);
			if(expr == null)
				throw new Exception("Identifier expression not found in:" + node);
			else
				return expr.getIdentifier();
		}
		
		if (node instanceof CElementAccessExpression) {
			CElementAccessExpression eae = (CElementAccessExpression)node;
			CIdentifierExpression expr = eae.getStructure().findFirst(CIdentifierExpression.class);
			if(expr == null)
				throw new Exception("Identifier expression not found in:" + node);
			else
				return expr.getIdentifier();
		
		}
		
		// Only * is accepted here; the whole *p node is returned rather than an identifier, so
		// callers may receive an expression node as the defined target.
		if (node instanceof CPrefixUnaryExpression) {
			CPrefixUnaryExpression pue = (CPrefixUnaryExpression)node;
			Token token = pue.getOperator();
			if(token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK)
				return node;
			else
				throw new Exception("Prefix Unary Expression other than * used in lvalue Position:" + node);
		}
		
		// Any other lvalue shape, such as a cast or a call result, ends the computation with an
		// exception.
		throw new Exception("Identifier expression not found in:" + node);
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CBinaryExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCastExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCommaExpression node) throws Exception {
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCompoundLiteralExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCompoundStatementExpression node) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CConstantExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CElementAccessExpression node) throws Exception {
		// We need to check if node is an argument of a function.
		if (checkIfParameterByReference(node)) {
			IASTNode token = getDefinedNode(node.getStructure());
			return Pair.of(node, token);
		}
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CFunctionCallExpression node) throws Exception {
		//This we do not care here.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CIdentifierExpression node) throws Exception {
		//we need to check if node is an argument of a function.
		if (checkIfParameterByReference(node)) {
			return Pair.of(node, node.getIdentifier());
		}
		return null;
	}

	/**
	 * True only if three things hold: there is an enclosing call, the node's type is an array or
	 * pointer type, and the node is itself one of that call's arguments. Only the nearest call is
	 * checked, so in f(g(p)) p must be an argument of g. In f(p + 1), p is not an argument; the
	 * binary expression is, so this gives false.
	 */
	private boolean checkIfParameterByReference(ICExpression node) {
	  //the node is passed by reference if it lies inside a function call expression,
	  //its type is an array or pointer type,
	  //and it is one of the arguments of that call
		CFunctionCallExpression funcExpression = node.findNearestAncestor(CFunctionCallExpression.class);
		if (funcExpression != null) {
			// When the type is unknown and comes back as null, the node is not treated as passed
			// by reference.
			Type expressionType = Type.unqualifiedTypeOf(Type.of(node));
			if (expressionType != null &&
		          (expressionType instanceof ArrayType || expressionType instanceof PointerType)) {
				   return isFunctionArgument(node, funcExpression);
			}
		}  
	    return false;
	}
	
	/**
	 * Arguments are compared by identity (==), so only the exact argument node matches, not a
	 * subexpression of it. A null argument list gives false.
	 */
	private boolean isFunctionArgument(ICExpression expression, CFunctionCallExpression funcExpression) {
        IASTListNode<ICExpression> argumentList = funcExpression.getArgumentExpressionList();
        
        if(argumentList != null) {
	        for (ICExpression argument: argumentList) {
	               if (argument == expression) {
	                  return true;
	               }
	        }
	    }
        return false;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CPostfixUnaryExpression node) throws Exception {
		//post fix expression that is of the post increment/decrement form gives a definition.
		Token token = node.getOperator();
		if (token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS ||
                  token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
			IASTNode target = getDefinedNode(node.getSubexpression());
			if(target == null)
				throw new Exception("Target of a Postfix Unary Expression (++ or --) cannot be NULL.");
			else
				return Pair.of(node, target);
		}
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CPrefixUnaryExpression node) throws Exception {
		 //prefix expression that is of the pre increment/decrement form gives a definition.
	 	 //otherwise it may give a definition if we are talking about a function param
		Token token = node.getOperator();
		if (token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS ||
            token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
			IASTNode target = getDefinedNode(node.getSubexpression());
			if(target == null)
				throw new Exception("Target of a Postfix Unary Expression (++ or --) cannot be NULL.");
			else
				return Pair.of(node, target);
		}
		else if ((token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND || 
				  token.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK) && 
				 checkIfParameterByReference(node)) {
			// The operand is resolved, so f(&x) defines x, f(&s.a) defines s, and f(*pp) with pp
			// of type int ** defines pp.
			IASTNode target = getDefinedNode(node.getSubexpression());
			if(target == null)
				throw new Exception("Target of pointer expression (* or &) inside a function cannot be NULL.");
			else
				return Pair.of(node, target);
		}
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CSizeofExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CStringLiteralExpression node) throws Exception {
		//In this case we do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CTernaryExpression node) throws Exception {
		//We do not care. It cannot be on lhs.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CBreakStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCaseStatement stmt) throws Exception {
		//We do not care. 
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CCompoundStatement stmt) throws Exception {
		//We do not care. 
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CContinueStatement stmt) throws Exception {
		//We do not care. 
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CDefaultStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CDefinedExpression expr) {
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CDoStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CExpressionStatement stmt) throws Exception {
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CForStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CGotoStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CIfStatement stmt) throws Exception {
		//We do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CLabeledStatement stmt) throws Exception {
		//We do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CReturnStatement stmt) throws Exception {
		//In this case we do not care. No lhs.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CSwitchStatement stmt) throws Exception {
		//We do not care.
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CWhileStatement stmt) throws Exception {
		//We do not care
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CFunctionEntryNode entryNode) throws Exception {
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CFunctionExitNode exitNode) throws Exception {
		//Cannot be on LHS
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CDeclaration declaration) throws Exception {
		//In this case we do not care. The Declarator is inside the InitDeclarator
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CParameterDeclaration paramDeclaration) throws Exception {
		// Each parameter counts as a definition at function entry. A parameter with no declarator,
		// such as the void of f(void), defines nothing.
		CDeclarator declarator = paramDeclaration.findFirst(CDeclarator.class);
		if (declarator == null) {
			return null;
		} 
		else {
			IASTNode token = DeclaratorUtil.getDeclaratorIdentifier(declarator);
			if(token == null)
				throw new Exception("The Token of the Function Paramater:" + paramDeclaration + " cannot be null");
			
			// The parameter declaration node itself is the defining node in the pair.
			return new Pair<ICFlowNode, IASTNode>(paramDeclaration, token);	
		}
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CFunctionDefinition funcDef) throws Exception {
		return null;
	}

	@Override
	public Pair<ICFlowNode, IASTNode> process(CInitDeclarator cInitDeclarator) throws Exception {
		CDeclarator declarator = cInitDeclarator.findFirst(CDeclarator.class);
		if (declarator == null) {
			throw new Exception("The Declarator of the Init Declarator:" + cInitDeclarator +  " cannot be null");
		} 
		else {
			IASTNode token = DeclaratorUtil.getDeclaratorIdentifier(declarator);
			if(token == null)
				throw new Exception("The Token of the Init Declarator:" + cInitDeclarator +  " cannot be null");
			
			return new Pair<>(cInitDeclarator,token);	
		}
	}
	
}
