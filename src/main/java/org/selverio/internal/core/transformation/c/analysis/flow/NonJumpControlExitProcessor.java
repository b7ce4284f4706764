/*
 * Computes, for each kind of C syntax node, the flow nodes from which control can fall out of that
 * node in normal order; break, continue, goto and return contribute empty sets, so jumps are
 * ignored. Each process overload is one visitor case. Nested parts are resolved through
 * ControlFlow.findNonJumpExit or through the private processControlExit, which falls back to the
 * node itself when it is an expression with no exits of its own. When a nested result holds exit
 * marker nodes, meaning that the part can be passed through without reaching any inner node, the
 * if, switch and function cases remove the markers and substitute what precedes that part.
 * Examples are the condition's exits, the last K&R declaration or parameter, or the function entry
 * node. Every result is a TreeSet ordered by the shared COMPARATOR.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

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
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/*
 * This implementation should NOT consider jump statements
 * that could possibly lead to leaving any statement
 */
class NonJumpControlExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {

	
	/**
	 * TreeSet uses this comparator both for iteration order and for equality, so two nodes that
	 * compare as zero collapse into one entry of a result set.
	 */
	protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode)
	 */
	@Override
	public Set<ICFlowNode> process(final CFunctionEntryNode node) throws Error {
		// A function entry node is treated as its own exit point.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(node);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode)
	 */
	@Override
	public Set<ICFlowNode> process(final CFunctionExitNode node) throws Error {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(node);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration)
	 */
	@Override
	public Set<ICFlowNode> process(final CDeclaration declaration) throws Error {
		// Declarators run left to right, so a declaration is left from its last init declarator; a
		// declaration with no declarators has no exit node.
		final IASTListNode<CInitDeclarator> initDeclarators = declaration.getInitDeclaratorList();
		if (initDeclarators == null || initDeclarators.isEmpty()) {
			return new TreeSet<>(COMPARATOR);
		}
		// For example, for int a = 1, b = f(); this returns whatever the b = f() declarator
		// reports.
		return ControlFlow.findNonJumpExit(initDeclarators.get(initDeclarators.size() - 1));
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator)
	 */
	@Override
	public Set<ICFlowNode> process(final CInitDeclarator cInitDeclarator) {
		// An init declarator is a flow node in its own right and is reported as itself.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(cInitDeclarator);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration)
	 */
	@Override
	public Set<ICFlowNode> process(final CParameterDeclaration paramDeclaration) throws Error {
		// Parameter declarations are likewise their own exit, which lets the function case below
		// use the last one as a fallback.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(paramDeclaration);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition)
	 */
	@Override
	public Set<ICFlowNode> process(final CFunctionDefinition funcDef) throws Error {
		final CCompoundStatement stmt = funcDef.getCompoundStatement();
		// The body's exits are computed first; they are the function's exits unless the body can
		// be passed straight through.
		final Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);

		/*
		 * It implies that node exits can leave the body of the function,
		 * we find the last K&R declaration, the last parameter or the function
		 * entry (if there is neither) and return them
		 */
		if (ControlFlowUtil.containsExitNode(nodes)) {
			// A marker here means the body yields no statement to leave from, so the markers are
			// dropped and the node just before the body takes their place.
			ControlFlowUtil.removeExitNodes(nodes);
			/* If there is K&R declarations and at least one declaration exists, return only
			 * the last declaration
			 */
			if (funcDef.getDeclarationList() != null) {
				// Only the last K&R declaration matters, and its exits come from the declaration
				// case above, i.e. from its last init declarator.
				final CDeclaration knrDecl = funcDef.getDeclarationList().findLast(CDeclaration.class);
				if (knrDecl != null) {
					nodes.addAll(this.processControlExit(knrDecl));
					return nodes;
				}
			}
			// With no K&R declarations the last parameter declaration found under the definition
			// is used as the exit.
			final CParameterDeclaration paramDecl = funcDef.findLast(CParameterDeclaration.class);
			if (paramDecl != null) {
				nodes.add(paramDecl);
				return nodes;
			} else {
				// A function with neither K&R declarations nor parameters falls back to its entry
				// node, which is created on first use.
				nodes.add(ControlFlow.findOrCreateEntryNode(funcDef));
				return nodes;
			}
		} else {
			return nodes;
		}
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CCompoundStatement stmt) {
		final Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
		final IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
		if (blockItemList != null) {
			// The search starts from the last block item, because a block is left from its last
			// statement.
			int index = blockItemList.size() - 1;
			// Skip trailing function exit nodes
			ICBlockItem blockItem = blockItemList.get(index);
			// The loop walks back over trailing function exit nodes, e.g. for items [s1, s2, exit]
			// index goes 2 then 1 and stops at s2. The pre-decrement check keeps index from going
			// below zero, so if every item is an exit node the first one stays selected.
			while (blockItem instanceof CFunctionExitNode && --index >= 0) {
				blockItem = blockItemList.get(index);
			}
			// Block items that are not flow nodes contribute nothing to the result.
			if (blockItem instanceof ICFlowNode) {
				flowNodes.addAll(this.processControlExit((ICFlowNode) blockItem));
			}
		} else {
			// A block with no item list gets a single exit marker so that enclosing cases know it
			// can be passed through and can substitute the node that precedes it.
			ControlFlowUtil.addSingleExitNode(flowNodes);
		}
		return flowNodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CExpressionStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		if (stmt.getExpression() != null) {
			// A statement with an expression is left where its expression is left, or at the
			// expression itself when it reports no exits.
			return this.processControlExit(stmt.getExpression());
		}

		// An empty statement such as a lone semicolon is its own exit.
		nodes.add(stmt);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CIfStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		// The then-branch exits come first; markers in them mean control can go from a true
		// condition straight out of the if.
		final Set<ICFlowNode> ifExits = ControlFlow.findNonJumpExit(stmt.getStatement());
		if (ControlFlowUtil.containsExitNode(ifExits)) {
			ControlFlowUtil.removeExitNodes(ifExits);
			// Those markers are replaced by the condition's exits for a true outcome, so the
			// result only holds real flow nodes.
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}
		nodes.addAll(ifExits);
		// The else branch gets the same treatment, with the condition's false outcome.
		if (stmt.getStatement2() != null) {
			final Set<ICFlowNode> elseExits = ControlFlow.findNonJumpExit(stmt.getStatement2());
			if (ControlFlowUtil.containsExitNode(elseExits)) {
				ControlFlowUtil.removeExitNodes(elseExits);
				nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
			}
			nodes.addAll(elseExits);
		} else {
			// Without an else branch a false condition always leaves the if, so for if (x) a();
			// the result is a()'s exits together with x's false exits.
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
		}

		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CBreakStatement stmt) {
		// Jump statements leave by jumping, which this processor ignores, so they yield no exit.
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CCaseStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		// A case label is left wherever its labeled statement is left.
		nodes.addAll(this.processControlExit(stmt.getStatement()));
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CContinueStatement stmt) {
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CDefaultStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.addAll(this.processControlExit(stmt.getStatement()));
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CDefinedExpression expr) {
		// Preprocessor defined expressions are not supported and stop the analysis with an
		// exception.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CDoStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		// Only a false loop condition leaves a do loop; the body's end flows back to the
		// condition, so it is not an exit.
		nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CForStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CForStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		// Here getTestExpression is tested before getExpression; when neither exists the loop has
		// no non-jump exit and the set is empty.
		if (stmt.getTestExpression() != null) {
			// A false test expression leaves the for loop.
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getTestExpression(), false));
		} else if (stmt.getExpression() != null) {
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
		}

		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CGotoStatement stmt) {
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CLabeledStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.addAll(this.processControlExit(stmt.getStatement()));
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CReturnStatement stmt) {
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CSwitchStatement stmt) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		// The switch body's own exits are gathered first.
		final Set<ICFlowNode> switchExits = ControlFlow.findNonJumpExit(stmt.getStatement());

		if (ControlFlowUtil.containsExitNode(switchExits)) {
			ControlFlowUtil.removeExitNodes(switchExits);
			// If the body can be passed through, the markers are replaced by the exits of the
			// switch expression itself.
			nodes.addAll(this.processControlExit(stmt.getExpression()));
		}

		nodes.addAll(switchExits);

		// Only default labels belonging to this switch count; nested switches are not searched.
		if (!hasOwnDefault(stmt)) {
			/*
			 * There is no default case
			 * Hence switch expression can directly exit
			 */
			nodes.addAll(this.processControlExit(stmt.getExpression()));
		}

		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement)
	 */
	@Override
	public Set<ICFlowNode> process(final CWhileStatement stmt) {
		// A while loop is left only when its condition is false.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CArrayAccessExpression node) {
		/*
		 * Only the subscript is considered, the array expression
		 * is discarded
		 */
		final Set<ICFlowNode> exitForSubscript = ControlFlow.findNonJumpExit(node.getSubscript());
		// A subscript that reports no exits gives an empty set, so null never reaches callers.
		if (exitForSubscript == null || exitForSubscript.isEmpty()) {
			return new TreeSet<>(COMPARATOR);
		}
		return exitForSubscript;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CAssignmentExpression node) {
		// Assignments are reported as their own exit point.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(node);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CBinaryExpression node) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		final org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal operator = node.getOperator().getTerminal();

		// With && or ||, short-circuit evaluation can leave after either operand, so the exits of
		// both operands are gathered. processControlExit falls back to an operand itself when it
		// is an expression with no exits of its own.
		if (operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND) {
			nodes.addAll(this.processControlExit(node.getLhs()));
			nodes.addAll(this.processControlExit(node.getRhs()));

			// If neither operand contributes anything, the whole binary expression stands in as
			// the exit.
			if (nodes.isEmpty()) {
				nodes.add(node);
			}

			return nodes;
		} else if (operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR) {
			nodes.addAll(this.processControlExit(node.getLhs()));
			nodes.addAll(this.processControlExit(node.getRhs()));

			if (nodes.isEmpty()) {
				nodes.add(node);
			}

			return nodes;
		} else {
			// Every other binary operator is treated as a single exit point.
			nodes.add(node);
			return nodes;
		}
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CCastExpression node) {
		// A cast is left where its operand is left; a missing or empty result becomes a fresh
		// empty set.
		final Set<ICFlowNode> exitNodes = ControlFlow.findNonJumpExit(node.getCastExpression());
		if (exitNodes == null || exitNodes.isEmpty()) {
			return new TreeSet<>(COMPARATOR);
		}

		return exitNodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CCommaExpression node) {
		/*
		 * A comma expression is evaluated from left to right,
		 * hence RHS is evaluated last and only RHS is returned
		 */
		final Set<ICFlowNode> entryForRhs = ControlFlow.findNonJumpExit(node.getRhs());
		// When the right operand reports no exits, the right operand itself is returned, so a
		// comma expression always yields at least one node.
		if (entryForRhs == null || entryForRhs.isEmpty()) {
			final Set<ICFlowNode> entry = new TreeSet<>(COMPARATOR);
			entry.add(node.getRhs());
			return entry;
		}
		return entryForRhs;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CCompoundLiteralExpression node) {
		// Compound literals, constants, identifiers and string literals contribute no exit nodes.
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CCompoundStatementExpression node) {
		// A statement expression is left where its inner compound statement is left, i.e. at its
		// last non-exit block item.
		return this.process(node.getCompoundStatement());
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CConstantExpression node) {
		return  new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CElementAccessExpression node) {
		/*
		 * Subexpressions of this expression are not considered
		 */
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CFunctionCallExpression node) {
		// A function call is its own exit point.
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		nodes.add(node);
		return nodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CIdentifierExpression node) {
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CPostfixUnaryExpression node) {
		// Postfix ++ and -- are their own exit point; any other postfix operator passes the
		// question to its subexpression.
		final org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal operator = node.getOperator().getTerminal();

		if (operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN ||
			operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
			final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
			nodes.add(node);
			return nodes;
		}

		/*
		 * We only need to check if node.getSubexpression() is able to leave a statement
		 * If so, return the possible exit of the subexpression
		 */
		final Set<ICFlowNode> exitNodes = ControlFlow.findNonJumpExit(node.getSubexpression());
		if (exitNodes == null || exitNodes.isEmpty()) {
			return new TreeSet<>(COMPARATOR);
		}

		return exitNodes;
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CPrefixUnaryExpression node) {
		/*
		 * We only need to check if node.getSubexpression() is able to leave a statement
		 * If so, return the possible exit of the subexpression
		 */
		final Set<ICFlowNode> exitNodes = ControlFlow.findNonJumpExit(node.getSubexpression());
		// Unlike the postfix case, the subexpression is checked first, so for *f() the call f() is
		// returned, not the dereference.
		if (exitNodes != null && !exitNodes.isEmpty()) {
			return exitNodes;
		}

		final org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal operator = node.getOperator().getTerminal();

		// Only when the subexpression has no exits does the operator decide: ++, --, & and * make
		// the prefix expression its own exit.
		if (operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN ||
			operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS ||
			operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_AMPERSAND ||
			operator == org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal.LITERAL_STRING_ASTERISK) {

			final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
			nodes.add(node);
			return nodes;
		}

		// Other prefix operators, such as - or !, over an operand with no exits give an empty set.
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CSizeofExpression node) {
		// Only the expression form of sizeof is searched; a sizeof with no expression gives an
		// empty set.
		if (node.getExpression() != null) {
			final Set<ICFlowNode> exitNodes = ControlFlow.findNonJumpExit(node.getExpression());
			if (exitNodes != null && !exitNodes.isEmpty()) {
				return exitNodes;
			}
		}
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CStringLiteralExpression node) {
		return new TreeSet<>(COMPARATOR);
	}

	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor#process(org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression)
	 */
	@Override
	public Set<ICFlowNode> process(final CTernaryExpression node) {
		final Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		// Both result branches can end the evaluation, so the exits of the then and else
		// expressions are joined; the condition is not included.
		nodes.addAll(this.processControlExit(node.getThenExpression()));
		nodes.addAll(this.processControlExit(node.getElseExpression()));

		return nodes;
	}



	/*
	 * Helper function
	 */
	private static boolean hasOwnDefault(final CSwitchStatement stmt) {
		// findAll returns default labels at any depth, so each one is kept only if its nearest
		// enclosing switch is this statement. A default inside an inner switch has that inner
		// switch as its nearest ancestor and is skipped.
		for (final CDefaultStatement defaultStmt : stmt.findAll(CDefaultStatement.class)) {
			if (defaultStmt.findNearestAncestor(CSwitchStatement.class) == stmt) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Process the node and return the nodes that may cause
	 * control exit from the node.<br>
	 * This function always returns a non-null set.
	 *
	 * @return Returns a non-null, possibly empty set
	 */
	private Set<ICFlowNode> processControlExit(final ICFlowNode node) {
		// The node's own exits win whenever it reports any.
		final Set<ICFlowNode> exitStmt = ControlFlow.findNonJumpExit(node);
		if (exitStmt != null && !exitStmt.isEmpty()) {
			return exitStmt;
		} else if (node instanceof ICExpression) {
			final Set<ICFlowNode> nodeExit = new TreeSet<>(COMPARATOR);
			nodeExit.add(node);
			return nodeExit;
		}
		/*
		 * If this is not an expression, but a statement, which cannot be left,
		 * and we don't need to process
		 */
		return new TreeSet<>(COMPARATOR);
	}
}
