package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * AST Decorator for successor. Decorates each ICExpression component upwards. On each
 * level, previous decorator gives its result to the current decorator and asks to process or
 * not. Decides whether to propagate effect to ICStatement level or not.
 */
public class SuccessorProcessor extends ExpressionProcessors {
	
	/**
	 * Processes a statement with its sub-expression.
	 * 
	 * @param stmt
	 * 		the statement
	 * @param expr
	 * 		the expression
	 * @return Returns a set of flow nodes.
	 */
	public Set<ICFlowNode> process(ICStatement stmt, ICExpression expr) {
		IExpressionProcessor exprProcessor = new AtomicExpressionProcessor((ASTNode) expr);

		// Wraps one decorator per enclosing expression, innermost first, so each level can rewrite
		// the result of the level below.
		ICExpression parent = expr.findNearestAncestor(ICExpression.class);
		do {
			// Reached only on the first pass, when the expression has no enclosing expression; the
			// loop returns here and never repeats in that case.
			if (parent == null) { // the expression has no enclosing expression
				
				// Initializer contains this expression
				CInitializer initializer = expr.findNearestAncestor(CInitializer.class);

				// An initializer is checked before an init-declarator and before the statement
				// itself, so the closest declaration context decides the result.
				if (initializer != null) {
					exprProcessor = new InitializerDecorator(initializer, exprProcessor);
					return exprProcessor.processSuccessor();
				}
				else {
					// Init-declarator contains this expression
					CInitDeclarator initDeclarator = expr.findNearestAncestor(CInitDeclarator.class);

					if (initDeclarator != null) {
						exprProcessor = 
							new ExpressionInDeclaratorDecorator(initDeclarator, exprProcessor);
						return exprProcessor.processSuccessor();
					}
				}

				// A simple statement
				exprProcessor = wrapStatementProcessor(stmt, exprProcessor);
				return exprProcessor.processSuccessor();
			}
			// not at correct statement yet
			exprProcessor = getDecorator(exprProcessor, parent);

			// Stops when the outermost expression has been wrapped; init-declarators are
			// checked after the loop.
			parent = parent.findNearestAncestor(ICExpression.class);
		} while (parent != null);
		
		// Initializer contains this expression
		CInitializer initializer = expr.findNearestAncestor(CInitializer.class);

		if (initializer != null) {
			exprProcessor = new InitializerDecorator(initializer, exprProcessor);
			return exprProcessor.processSuccessor();
		}
		else {
			// Init-declarator contains this expression
			CInitDeclarator initDeclarator = expr.findNearestAncestor(CInitDeclarator.class);

			if (initDeclarator != null) {
				exprProcessor = 
					new ExpressionInDeclaratorDecorator(initDeclarator, exprProcessor);
				return exprProcessor.processSuccessor();
			}

			// A simple statement
			exprProcessor = wrapStatementProcessor(stmt, exprProcessor);
			return exprProcessor.processSuccessor();
		}
	}
}
