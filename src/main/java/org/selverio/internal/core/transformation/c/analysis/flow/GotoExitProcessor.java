/*
 * Computes, for a statement or function, the flow nodes from which control leaves after a goto
 * inside it. It visits each node kind and recurses into child statements through
 * ControlFlow.searchForGotoExits. A goto yields a CTrueExitNode marker. Each enclosing construct
 * that finds markers in its child's result either passes them up or replaces them with concrete
 * nodes: its controlling expression's exits, the predecessors of the gotos naming a label, or the
 * last parameter or entry of the function. The skip set of gotos is shared with the caller and
 * grows as compound statements are visited, so results can depend on which scopes were handled
 * earlier.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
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
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * Visitor over {@link ICFlowNode} to process all the exit processor of this statement after a goto statement is
 * executed. Scanner stops at function entry of goto statement.
 */
public class GotoExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {

	/**
	 * Orders every result set; since the sets are TreeSets, two nodes the comparator ranks equal
	 * count as a single entry.
	 */
	protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

	/**
	 * Holds the caller's own set, not a copy, so gotos added by addSkippedGotoStatements stay
	 * visible to the caller and to every later call on this processor.
	 */
	private Set<CGotoStatement> skippedGotos;

	public GotoExitProcessor(Set<CGotoStatement> skippedLabels) {
		this.skippedGotos = skippedLabels;
	}

	@Override
	public Set<ICFlowNode> process(CArrayAccessExpression node) throws Error {
		// Plain expressions yield no goto exits; the same empty result is returned by the other
		// expression cases below, except statement expressions.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CAssignmentExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CBinaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCastExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCommaExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundLiteralExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CConstantExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatementExpression node) throws Error {
		// A statement expression wraps a block that may contain gotos, so it is searched exactly
		// like a compound statement.
		return process(node.getCompoundStatement());
	}

	@Override
	public Set<ICFlowNode> process(CElementAccessExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CFunctionCallExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CIdentifierExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CPostfixUnaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CPrefixUnaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CSizeofExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CStringLiteralExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CTernaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CBreakStatement stmt) throws Error {
		// Jump statements other than goto (break, continue, return) contribute no exits of their
		// own.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCaseStatement stmt) throws Error {
		// Case and default labels share one handler that searches the labelled statement.
		return processCaseAndDefaultStatement(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
		// Must run before the loop, because isSkippable reads the skip set that this call may
		// extend.
		addSkippedGotoStatements(stmt);

		if (blockItemList != null) {
			for (int i = 0; i < blockItemList.size(); i++) {
				ICFlowNode blockItem = (ICFlowNode) blockItemList.get(i);
				// we need to ignore a block item, because it can be created from a flow node
				// that
				// has a nested scope (ie. a compound statement) and it was skipped from the
				// GotoExitProcessor.
				if (isSkippable(blockItem)) {
					continue;
				}
				// Each item is searched separately, and the exits found for all items are merged
				// into one result.
				Set<ICFlowNode> gotoExits = ControlFlow.searchForGotoExits(blockItem, skippedGotos);

				// A marker means the item ends in an unresolved goto. At index 0 the marker is
				// kept and passed up to the enclosing construct. For example, `{ goto L; s; }`
				// keeps the marker, while `{ s0; goto L; }` drops it and adds the non-jump exit of
				// s0 instead.
				if (ControlFlowUtil.containsExitNode(gotoExits)) {
					if (i != 0) {
						// We remove an exit node from a goto since it is form a jump statement
						ControlFlowUtil.removeExitNodes(gotoExits);
					}
					nodes.addAll(gotoExits);
					// we also need to propagate the last flow node that is prior to the goto stmt
					// block item
					if (i > 0) {
						ICFlowNode prevNode = (ICFlowNode) blockItemList.get(i - 1);
						// The non-jump exit of the preceding item gives the point where control
						// stood just before the goto item.
						nodes.addAll(ControlFlow.findNonJumpExit(prevNode));
					}
				} else {
					// Results without a marker are already resolved and are merged unchanged.
					nodes.addAll(gotoExits);
				}
			}
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CContinueStatement stmt) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CDefaultStatement stmt) throws Error {
		return processCaseAndDefaultStatement(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CDefinedExpression expr) {
		// Any defined() expression reaching this processor raises IllegalStateException instead of
		// giving a result.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Set<ICFlowNode> process(CDoStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement doStatementBlock = stmt.getStatement();
		// The body's result is returned as is, markers included, so an enclosing handler resolves
		// them; the loop condition is not consulted here.
		nodes.addAll(ControlFlow.searchForGotoExits(doStatementBlock, skippedGotos));
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CExpressionStatement stmt) throws Error {

		// Only a statement-expression wrapper can contain a goto; any other expression statement
		// yields an empty set.
		if (stmt.getExpression() instanceof CCompoundStatementExpression) {
			return process((CCompoundStatementExpression) stmt.getExpression());
		}
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CForStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement forBlockStmt = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForGotoExits(forBlockStmt, skippedGotos));
		// On a marker, the replacement depends on which header parts exist, checked in the order
		// below.
		if (ControlFlowUtil.containsExitNode(nodes)) {
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			// With neither a test nor an update expression, there are three cases. for (;;) gives
			// a fresh CTrueExitNode. for (i = 0;;) gives the init expression's true exits. for
			// (int i = 0;;) gives the declaration's exit.
			if (stmt.getTestExpression() == null && stmt.getExpression() == null) {
				if (stmt.getInitExpression() == null && stmt.getDeclaration() == null) {
					nodes.add(new CTrueExitNode());
				} else if (stmt.getInitExpression() != null) { // an init expression is present
					nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getInitExpression(), true));
				} else { // a declaration is the loop's init statement
					Set<ICFlowNode> exit = ControlFlow.findExit((ICFlowNode) stmt.getDeclaration());
					if (exit != null && !exit.isEmpty()) {
						nodes.addAll(exit);
					}
				}
			} else if (stmt.getTestExpression() != null) {
				// A test takes precedence: for (i = 0; i < n; i++) resolves to the true exits of i
				// < n.
				nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getTestExpression(), true));
			} else {
				// Only the update expression is left here, as in for (;; i++).
				nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
			}
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CGotoStatement stmt) throws Error {

		// this is the nested goto, we are going to find the exits in the
		// next scope for the goto statement.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		// The marker tells each enclosing handler that a goto was reached and still needs
		// resolving.
		nodes.add(new CTrueExitNode());
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CIfStatement stmt) throws Error {
		// We need to process both branches of if-else stmt
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement ifStmt = stmt.getStatement();
		ICStatement elseStmt = stmt.getStatement2();

		// The then branch's markers are replaced by the condition's true exits.
		Set<ICFlowNode> ifExits = ControlFlow.searchForGotoExits(ifStmt, skippedGotos);
		if (ControlFlowUtil.containsExitNode(ifExits)) {
			ifExits = ControlFlowUtil.removeExitNodes(ifExits);
			ifExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}
		nodes.addAll(ifExits);

		if (elseStmt != null) {
			// The else branch uses the false exits, so each branch maps to the outcome that enters
			// it.
			Set<ICFlowNode> elseExits = ControlFlow.searchForGotoExits(elseStmt, skippedGotos);
			if (ControlFlowUtil.containsExitNode(elseExits)) {
				elseExits = ControlFlowUtil.removeExitNodes(elseExits);
				elseExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
			}
			nodes.addAll(elseExits);
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CLabeledStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement innerStmt = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForGotoExits(innerStmt, skippedGotos));

		// Markers here are replaced by whatever precedes each goto naming this label.
		if (ControlFlowUtil.containsExitNode(nodes)) {
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			Token label = stmt.getIdentifier();
			// Each reference token of the label is one goto site. Its nearest CGotoStatement
			// ancestor is the goto whose predecessors are collected.
			Set<CTokenRef> gotoRefs = NameBinding.findReferences(label);
			ICFlowNode gotoStmt = null;
			for (CTokenRef gotoRef : gotoRefs) {
				label = gotoRef.getASTNode();
				gotoStmt = label.findNearestAncestor(CGotoStatement.class);
				Set<ICFlowNode> gotoPred = ControlFlow.predecessors(gotoStmt);
				// A goto with no recorded predecessors adds nothing.
				if (gotoPred != null && !gotoPred.isEmpty()) {
					nodes.addAll(gotoPred);
				}
			}
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CReturnStatement stmt) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CSwitchStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement switchStatementBlock = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForGotoExits(switchStatementBlock, skippedGotos));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// The body's markers are replaced by the true exits of the switch expression.
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CWhileStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement whileStatementBlock = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForGotoExits(whileStatementBlock, skippedGotos));
		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Reset <TRUE/FALSE>ExitNodes of while statements
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			// The while condition's true exits stand in for a goto reached inside the body.
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CFunctionEntryNode entryNode) throws Error {
		// Function entry and exit nodes, declarations and init declarators contain no goto, so
		// they yield an empty set.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CFunctionExitNode exitNode) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CParameterDeclaration paramDeclaration) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CFunctionDefinition funcDef) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement functionBody = funcDef.getCompoundStatement();
		// Markers still unresolved at function level fall back to the start of the function.
		nodes.addAll(ControlFlow.searchForGotoExits(functionBody, skippedGotos));
		if (ControlFlowUtil.containsExitNode(nodes)) {
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			// we need to resolve the parameters declaration
			CParameterDeclaration lastParam = funcDef.findLast(CParameterDeclaration.class);
			if (lastParam != null) {
				// The exit of the last parameter declaration is where control stands before the
				// body begins.
				Set<ICFlowNode> exit = ControlFlow.findExit(lastParam);
				if (exit != null && !exit.isEmpty()) {
					nodes.addAll(exit);
				}
			} else {
				// there are no parameters,
				// we then need to propagate the function entry node
				ICFlowNode entry = ControlFlow.findOrCreateEntryNode(funcDef);
				if (entry != null) {
					nodes.add(entry);
				}
			}
		}
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	/**
	 * Searches the statement after a case or default label. Unlike the other handlers, it does not
	 * remove markers: the switch expression's true exits are added beside them, so the marker
	 * still reaches the enclosing handlers.
	 */
	private Set<ICFlowNode> processCaseAndDefaultStatement(ICStatement stmt) {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement innerStmt = null;
		if (stmt instanceof CCaseStatement) {
			innerStmt = ((CCaseStatement) stmt).getStatement();
		} else if (stmt instanceof CDefaultStatement) {
			innerStmt = ((CDefaultStatement) stmt).getStatement();
		}
		// A node of neither kind, or a label with no inner statement, gives an empty set.
		if (innerStmt == null) {
			return nodes;
		}
		nodes.addAll(ControlFlow.searchForGotoExits(innerStmt, skippedGotos));
		if (ControlFlowUtil.containsExitNode(nodes)) {
			// the exits continue from the expression of the enclosing switch statement
			CSwitchStatement switchStmt = stmt.findNearestAncestor(CSwitchStatement.class);
			nodes.addAll(ControlFlowUtil.getExitsForExpression(switchStmt.getExpression(), true));
		}
		return nodes;
	}

	/**
	 * Adds to the shared skip set every goto nested anywhere in stmt whose flow entry has stmt on
	 * its parent chain. The chain is walked all the way to the root.
	 */
	private void addSkippedGotoStatements(CCompoundStatement stmt) {
		// If we have inner goto stmt we need to find if the entry of that goto is
		// contained in the current scope
		Set<CGotoStatement> gotoStmts = stmt.collectAll(CGotoStatement.class);
		for (CGotoStatement gotoStmt : gotoStmts) {
			ICFlowNode gotoEntry = ControlFlow.findEntry(gotoStmt);
			// Gotos for which ControlFlow finds no entry are left out of the skip set.
			if (gotoEntry != null) {
				// if the goto entry exists check if the parents are the compound statement
				IASTNode parent = gotoEntry.getParent();
				boolean found = false;
				while (parent != null) {
					if (parent.equals(stmt)) {
						found = true;
						break;
					}
					parent = parent.getParent();
				}
				if (found) {
					// This addition remains in the caller's set after the call returns.
					skippedGotos.add(gotoStmt);
				}
			}
		}
	}

	/**
	 * The block item is skipped from processing if it is the goto statement resolved by the GotoExitProcessor.
	 *
	 * @param blockItem
	 *            the item in the compound statement that might be skippable
	 * @return true iff blockItem has to be skipped
	 */
	private boolean isSkippable(ICFlowNode blockItem) {
		// An item that contains a compound statement is never skipped, whatever gotos it holds.
		if (blockItem.findFirst(CCompoundStatement.class) == null) {
			Set<CGotoStatement> gotoStatements = blockItem.collectAll(CGotoStatement.class);
			// The item must hold exactly one goto, and that goto must be in the skip set. For
			// example, `if (e) goto L;` with its goto recorded is skipped, while an item holding
			// two gotos is searched.
			if (gotoStatements.size() == 1) {
				// this might be a skipped goto statement
				for (CGotoStatement gotoStatement : gotoStatements) {
					if (skippedGotos.contains(gotoStatement)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
