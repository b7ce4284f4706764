package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Decorates switch statements.
 */
public class SwitchStatementDecorator extends ExpressionDecorator {
	
	/**
	 * Constructor 
	 * 
	 * @param statement
	 * 		 the statement
	 * @param expressionProcessor
	 * 		 the expression processor
	 */
	public SwitchStatementDecorator(IASTNode statement, IExpressionProcessor expressionProcessor) {
		super(expressionProcessor);
		this.statement = statement;
	}
	
	/**
	 * Operates upon successor.
	 * 
	 * @return
	 * 		Returns a set of flow nodes.
	 */
	@Override
	public Set<ICFlowNode> processSuccessor() {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
		
		// True or false exit markers mean the switch expression has been evaluated, so control may
		// go to any case or default label.
		if (containsExitNode(propagatedNodes)) {
			for (ICFlowNode propagatedNode: propagatedNodes) {
				if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
					// get all cases
					Set<CCaseStatement> caseStatements = ((CSwitchStatement) statement).collectAll(CCaseStatement.class);
					Set<CDefaultStatement> defaultStatements = ((CSwitchStatement) statement).collectAll(CDefaultStatement.class);
					// Labels of a nested switch belong to that switch, not to this one.
					caseStatements.removeIf(caseStatement -> caseStatement.findNearestAncestor(CSwitchStatement.class) != statement);
					defaultStatements.removeIf(defaultStatement -> defaultStatement.findNearestAncestor(CSwitchStatement.class) != statement);
					
					// add cases
					flowNodes.addAll(caseStatements);

					// add default
					flowNodes.addAll(defaultStatements);
				}
				else
					flowNodes.add(propagatedNode);
			}
			
			// Non-marker nodes are kept as they are alongside the case and default labels before
			// wrapping as an entry.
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
		// No marker check is needed: each marker is replaced in place by the switch statement's
		// predecessors and other nodes pass through; unlike the successor path, the result is not
		// wrapped as an exit.
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
		
		for (ICFlowNode propagatedNode: propagatedNodes) {
			if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
				// get previous statement
				Set<ICFlowNode> next = ControlFlow.predecessors((ICFlowNode)statement);
				
				// Use statement
				if (next != null)
					flowNodes.addAll(next);
			}
			else
				flowNodes.add(propagatedNode);
		}
		
		return flowNodes;
	}	
}
