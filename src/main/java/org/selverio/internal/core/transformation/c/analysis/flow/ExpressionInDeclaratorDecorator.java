/*
 * Wraps another expression processor for an expression that initializes an init declarator. While
 * the wrapped processor stays inside the expression its nodes pass through unchanged. Once it
 * reports a true or false exit node, the successor becomes the init declarator itself, and the
 * predecessors become the exits of the preceding declarator, or the declaration's predecessors for
 * the first one.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;

/**
 * Processes {@link CInitDeclarator}'s expression
 */
public class ExpressionInDeclaratorDecorator extends ExpressionDecorator {

	public ExpressionInDeclaratorDecorator(CInitDeclarator initDeclarator, IExpressionProcessor expressionProcessor) {
		super(expressionProcessor);
		this.initDeclarator = initDeclarator;
	}

	@Override
	public Set<ICFlowNode> processSuccessor() {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
		
		// An exit node means evaluation of the expression is complete.
		if (containsExitNode(propagatedNodes)) {
			// the expression is left, so the init declarator follows
			flowNodes.add((ICFlowNode) initDeclarator);
		} else {
			// successors inside the expression
			flowNodes.addAll(propagatedNodes);
		}

		return flowNodes;
	}

	@Override
	public Set<ICFlowNode> processPredecessor() {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

		if (containsExitNode(propagatedNodes)) {
			// build own exits to own predecessors
			CDeclaration declaration = initDeclarator.findNearestAncestor(CDeclaration.class);
			IASTListNode<CInitDeclarator> initDeclaratorList = declaration.getInitDeclaratorList();

			if (initDeclaratorList == null || initDeclaratorList.isEmpty()) {
				return flowNodes;
			} else {

				int index = initDeclaratorList.indexOf(initDeclarator);

				// For int a = 1, b = f(); the predecessors at the start of b's expression are the
				// exits of a.
				if (index != 0) {
					flowNodes.add(initDeclaratorList.get(index - 1));
					return constructExit(flowNodes);
				} else {
					Set<ICFlowNode> prevNodes = ControlFlow.predecessors(declaration);
					// When the declaration has no predecessors, the wrapped processor's own nodes,
					// exit node included, are kept.
					if(prevNodes == null || prevNodes.isEmpty()){
						flowNodes.addAll(propagatedNodes);						
					}else{
						flowNodes.addAll(prevNodes);
					}					
				}
			}
		} else {
			// predecessors inside the expression
			flowNodes.addAll(propagatedNodes);
		}

		return flowNodes;
	}
}
