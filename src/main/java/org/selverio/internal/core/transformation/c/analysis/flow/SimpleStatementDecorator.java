package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Decorates simple statements.
 */
public class SimpleStatementDecorator extends ExpressionDecorator {
	
	/**
	 * Constructor 
	 * 
	 * @param statement
	 * 		 the statement
	 * @param expressionProcessor
	 * 		 the expression processor
	 */
	public SimpleStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor) {
		super(expressionProcessor);
		this.statement = statement;
	}

	/**
	 * Operates upon successor
	 * 
	 * @return Returns a set of flow nodes.
	 */
	@Override
	public Set<ICFlowNode> processSuccessor() {
		Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();

		Set<ICFlowNode> next = null;
		// An exit marker means the expression is fully evaluated, so flow continues to the
		// statement's successors, wrapped as an entry.
		if (containsExitNode(propagatedNodes)) {
			// get successor
			if (statement != null)
				next = ControlFlow.successors((ICFlowNode) statement);

			// Use statement
			if (next != null)
				flowNodes.addAll(next);

			return constructEntry(flowNodes);
		} else
			flowNodes.addAll(propagatedNodes);

		return flowNodes;
	}

	/**
	 * Operates upon predecessor
	 * 
	 * @return Returns a set of flow nodes.
	 */
	@Override
	public Set<ICFlowNode> processPredecessor() {
		Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();

		Set<ICFlowNode> previous = null;
		// An exit marker means the expression is the first thing evaluated, so flow comes from the
		// statement's predecessors, wrapped as an exit.
		if (containsExitNode(propagatedNodes)) {
			// Either it is the last statement or not
			if (statement != null)
				previous = ControlFlow.predecessors((ICFlowNode) statement);

			if (previous != null)
				flowNodes.addAll(previous);

			return constructExit(flowNodes);
		} else
			flowNodes.addAll(propagatedNodes);

		return flowNodes;
	}
}
