package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;

/**
 * This decorator is for {@link CInitializer} objects. A standalone
 * {@link CInitializer} object is not a block item. It is decorated to
 * return the enclosing {@link CInitDeclarator} or its predecessor.
 */
public class InitializerDecorator extends ExpressionDecorator {

	public InitializerDecorator(final CInitializer initializer, final IExpressionProcessor expressionProcessor) {
	  super(expressionProcessor);
	  this.initializer = initializer;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processSuccessor()
	 */
	@Override
	public Set<ICFlowNode> processSuccessor() {
	  final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

	  final Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processSuccessor();

	  // Both the true and the false markers collapse into the enclosing init declarator, because
	  // the initializer cannot be a block item itself.
	  if (this.containsExitNode(propagatedNodes)) {
		for (final ICFlowNode propagatedNode : propagatedNodes) {
			if (propagatedNode instanceof CFalseExitNode ||
		        propagatedNode instanceof CTrueExitNode) {
			  /*
			   * Find the nearest enclosing init declarator and insert it
			   */
			  final CInitDeclarator initDecl = this.initializer.findNearestAncestor(CInitDeclarator.class);
			  // An initializer outside any init declarator contributes nothing for its exit
			  // markers.
			  if (initDecl != null) {
				flowNodes.add(initDecl);
			  }
			} else {
			  flowNodes.add(propagatedNode);
			}
		}
	  } else {
		flowNodes.addAll(propagatedNodes);
	  }

	  return flowNodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ExpressionDecorator#processPredecessor()
	 */
	@Override
	public Set<ICFlowNode> processPredecessor() {
	  final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

	  final Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processPredecessor();

	  if (this.containsExitNode(propagatedNodes)) {
		// Both ancestors are assumed to exist here; the declaration is dereferenced without a null
		// check.
		final CDeclaration declaration = this.initializer.findNearestAncestor(CDeclaration.class);
		final CInitDeclarator initDecl = this.initializer.findNearestAncestor(CInitDeclarator.class);

		final IASTListNode<CInitDeclarator> initDeclaratorList = declaration.getInitDeclaratorList();

		/*
		 * For an initializer, we return the previous init declarator of the same
		 * declaration; if it belongs to the first init declarator of the list,
		 * return the predecessors of the declaration
		 */
		if (initDeclaratorList != null && !initDeclaratorList.isEmpty()) {
			// If the init declarator is not in the list, indexOf gives -1 and get(-2) would throw;
			// the code relies on initDecl belonging to this declaration.
			final int index = initDeclaratorList.indexOf(initDecl);
			if (index != 0) {
				// For "int a = 1, b = 2;" the predecessor of b's initializer is the declarator "a
				// = 1", wrapped as an exit.
				flowNodes.add(initDeclaratorList.get(index - 1));
				return this.constructExit(flowNodes);
			} else {
				// For the first declarator, flow comes from before the whole declaration; if that
				// is unknown, the processor's own nodes are kept.
				final Set<ICFlowNode> prevNodes = ControlFlow.predecessors(declaration);
				if (prevNodes != null && !prevNodes.isEmpty()) {
					flowNodes.addAll(prevNodes);
				} else {
					flowNodes.addAll(propagatedNodes);
				}
			}
		}
	  } else {
		flowNodes.addAll(propagatedNodes);
	  }
	  return flowNodes;
	}
}
