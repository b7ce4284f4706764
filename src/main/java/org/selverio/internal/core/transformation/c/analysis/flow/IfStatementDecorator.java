/*
 * Rewires the exits of an if statement's condition, as reported by the wrapped expression
 * processor, to the nodes where control actually goes. In processSuccessor a false exit becomes
 * the if statement's own successors. A true exit becomes the then-branch, or the if statement's
 * successors when that branch is a compound statement with no block item list. The result is then
 * passed through constructEntry. In processPredecessor either exit marker becomes the if
 * statement's predecessors, and the marker is kept when there are none.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class IfStatementDecorator extends ExpressionDecorator {
	public IfStatementDecorator(final IASTNode statement,
							final IExpressionProcessor expressionProcessor) {
		super(expressionProcessor);
		this.statement = statement;
	}

	@Override
	public Set<ICFlowNode> processSuccessor() {
		final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

		final Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processSuccessor();

		// Without any true or false exit marker the condition's nodes are already real flow nodes,
		// so they are returned unchanged and constructEntry is skipped.
		if (this.containsExitNode(propagatedNodes)) {
			for (final ICFlowNode propagatedNode : propagatedNodes) {
				// False - go where the if statement itself goes
				if (propagatedNode instanceof CFalseExitNode) {
					final Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
					if (next != null) {
						flowNodes.addAll(next);
					}
				} else if (propagatedNode instanceof CTrueExitNode) {
					// True - go to the statement inside the if statement
					if (((CIfStatement)this.statement).getStatement() instanceof CCompoundStatement) {
						final CCompoundStatement innerStmt = (CCompoundStatement) ((CIfStatement)this.statement).getStatement();
						// A compound branch with no block item list gives control nowhere to go
						// inside it, so a true outcome leaves the if just as a false one does.
						if (innerStmt.getBlockItemList() == null) {
							final Set<ICFlowNode> next = ControlFlow.successors((ICFlowNode) this.statement);
							if (next != null) {
								flowNodes.addAll(next);
							}
						} else {
							flowNodes.add(innerStmt);
						}
					} else {
						flowNodes.add(((CIfStatement)this.statement).getStatement());
					}
				} else {
					// Nodes that are not exit markers are kept as they are.
					flowNodes.add(propagatedNode);
				}
			}
			return this.constructEntry(flowNodes);
		} else {
			flowNodes.addAll(propagatedNodes);
		}

		return flowNodes;
	}

	@Override
	public Set<ICFlowNode> processPredecessor() {
		final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

		final Set<ICFlowNode> propagatedNodes = this.expressionProcessor.processPredecessor();

		for (final ICFlowNode propagatedNode : propagatedNodes) {
			if (propagatedNode instanceof CTrueExitNode || propagatedNode instanceof CFalseExitNode) {
				final Set<ICFlowNode> prev = ControlFlow.predecessors((ICFlowNode) this.statement);
				// If the if statement has no known predecessors, the marker itself is kept so that
				// the set does not become empty.
				if (prev == null || prev.isEmpty()) {
					flowNodes.add(propagatedNode);
				} else {
					flowNodes.addAll(prev);
				}
			} else {
				flowNodes.add(propagatedNode);
			}
		}

		return flowNodes;
	}
}
