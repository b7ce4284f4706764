/*
 * Collects, for any C syntax node or function flow node, the flow nodes from which control reaches
 * a continue statement inside it. A continue starts as a CTrueExitNode marker, meaning "reached
 * straight from this construct's entry". Enclosing statements then swap that marker for concrete
 * nodes: the predecessors of a block item, the true or false exits of an if or switch condition,
 * the predecessors of gotos that target a label, or a function's last parameter or entry node. If
 * the marker reaches the top of the first item of a block, or of an if, label or switch whose
 * condition or gotos resolve it, it passes further up. Loops report nothing outward, and case or
 * default bodies holding a marker raise an Error.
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
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

public class ContinueExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {

	/**
	 * Every returned set is a TreeSet on this shared comparator, so nodes the comparator ranks
	 * equal collapse into one entry when sets are merged with addAll.
	 */
	protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

	/**
	 * The processor has no instance fields, so one instance can serve any number of calls.
	 */
	public ContinueExitProcessor() {
	}

	@Override
	public Set<ICFlowNode> process(final CArrayAccessExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CAssignmentExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CBinaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CCastExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CCommaExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CCompoundLiteralExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CCompoundStatementExpression node) throws Error {
		// A statement expression wraps a compound block, so any continue inside it is resolved
		// exactly as in an ordinary block.
		return process(node.getCompoundStatement());
	}

	@Override
	public Set<ICFlowNode> process(final CConstantExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CElementAccessExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CFunctionCallExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CIdentifierExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CPostfixUnaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CPrefixUnaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CSizeofExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CStringLiteralExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CTernaryExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CBreakStatement stmt) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CCaseStatement stmt) throws Error {

		// Case bodies are searched like any statement, but a marker that survives the search
		// raises an Error instead of being resolved.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement innerStmt = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForContinueExits(innerStmt));

		if (ControlFlowUtil.containsExitNode(nodes)) { throw new Error("Case statement can not contain a Continue statement"); }

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CCompoundStatement stmt) throws Error {
		// Each block item is searched in turn and all results are merged; only a marker from the
		// first item is passed upward unchanged.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
		if (blockItemList != null) {
			for (int i = 0; i < blockItemList.size(); i++) {
				ICFlowNode blockItem = (ICFlowNode) blockItemList.get(i);
				// The result for one item may already hold concrete nodes, a marker, or both,
				// depending on how that item's own processing resolved it.
				Set<ICFlowNode> continueExits = ControlFlow.searchForContinueExits(blockItem);

				if (ControlFlowUtil.containsExitNode(continueExits)) {
					// For a later item the marker is dropped because its meaning, "reached from
					// this item's entry", is replaced by the item's predecessors. Example: in { a;
					// continue; } item 1 gives the marker, which becomes the predecessors of the
					// continue statement, that is a.
					if (i != 0) {
						ControlFlowUtil.removeExitNodes(continueExits);
					}

					nodes.addAll(continueExits);

					// add the predecessors of the block item (only when i is greater than 0)
					if (i > 0) {
						Set<ICFlowNode> predecessors = ControlFlow.predecessors(blockItem);
						if (predecessors != null) {
							if (!predecessors.isEmpty()) {
								nodes.addAll(predecessors);
							}
						}
					}
				} else {
					// Items without a marker may still contribute nodes already resolved deeper
					// inside them.
					nodes.addAll(continueExits);
				}
			}
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CContinueStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		// A continue reached with nothing before it inside the current construct is reported only
		// as this marker; enclosing statements translate it into real predecessor nodes.
		nodes.add(new CTrueExitNode());
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CDefaultStatement stmt) throws Error {
		// As with case, a marker coming out of a default body raises an Error rather than passing
		// upward.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement innerStmt = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForContinueExits(innerStmt));

		if (ControlFlowUtil.containsExitNode(nodes)) { throw new Error("Default statement can not contain a Continue statement"); }

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CDefinedExpression expr) {
		// This expression kind is not expected in the analysed code, so it fails with an unchecked
		// exception instead of returning a set.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Set<ICFlowNode> process(final CDoStatement stmt) throws Error {
		// A continue inside a do body belongs to that loop, which resolves it to its condition, so
		// nothing is reported outward, as for for and while.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CExpressionStatement stmt) throws Error {
		// Only a statement expression can carry a continue inside an expression statement; any
		// other expression yields an empty set.
		if (stmt.getExpression() instanceof CCompoundStatementExpression) { return process((CCompoundStatementExpression) stmt.getExpression()); }

		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CForStatement stmt) throws Error {
		// A continue inside a for body belongs to that loop, so nothing is reported outward. The
		// same holds for while and do.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CGotoStatement stmt) throws Error {
		// A goto transfers control to its label, so the goto itself yields no continue exits;
		// labels are handled from the labeled statement side.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CIfStatement stmt) throws Error {
		// Both branches are searched separately so that a marker in each branch can be tied to the
		// matching outcome of the condition.
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		// If Statement
		ICStatement ifStmt = stmt.getStatement();
		ICStatement elseStmt = stmt.getStatement2();

		// Get Continue Exits
		Set<ICFlowNode> ifExits = ControlFlow.searchForContinueExits(ifStmt);

		// if branch contains a continue
		if (ControlFlowUtil.containsExitNode(ifExits)) {
			// A continue reached straight from the then-branch entry is reached from the condition
			// evaluating true, so the marker becomes the condition's true exits.
			ControlFlowUtil.removeExitNodes(ifExits);

			// Add exits of the condition
			ifExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		// If
		nodes.addAll(ifExits);

		// Else
		if (elseStmt != null) {
			// The else branch is searched only when it exists; its marker maps to the condition's
			// false exits, so "if (c) x; else continue;" reports the false exits of c.
			Set<ICFlowNode> elseExits = ControlFlow.searchForContinueExits(elseStmt);

			// else branch contains a continue
			if (ControlFlowUtil.containsExitNode(elseExits)) {
				// remove nodes
				ControlFlowUtil.removeExitNodes(elseExits);

				// Add exits of the condition
				elseExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), false));
			}

			// Concrete nodes from either branch are merged unchanged; only the marker is
			// translated.
			nodes.addAll(elseExits);
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CLabeledStatement stmt) throws Error {

		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement innerStmt = stmt.getStatement();
		nodes.addAll(ControlFlow.searchForContinueExits(innerStmt));

		// A marker here means the continue is reached straight after the label, which is entered
		// by a goto as well as by falling through.
		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Remove Exit Nodes
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			Token label = stmt.getIdentifier();
			// Every reference to the label's identifier is looked up, so each goto naming this
			// label adds its own predecessors.
			Set<CTokenRef> gotoRefs = NameBinding.findReferences(label);

			ICFlowNode gotoStmt = null;
			for (CTokenRef gotoRef : gotoRefs) {
				label = gotoRef.getASTNode();
				// The referencing token is walked up to the goto statement that contains it, whose
				// predecessors are the nodes that jump to the label.
				gotoStmt = label.findNearestAncestor(CGotoStatement.class);

				// A null or empty predecessor set adds nothing for that goto.
				Set<ICFlowNode> gotoPred = ControlFlow.predecessors(gotoStmt);
				if (gotoPred != null) {
					if (!gotoPred.isEmpty()) {
						nodes.addAll(gotoPred);
					}
				}
			}

		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CReturnStatement stmt) throws Error {
		// A return leaves the function, so it contributes no continue exits.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CSwitchStatement stmt) throws Error {

		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement switchStatementBlock = stmt.getStatement();
		// The whole switch body is searched, including any case or default bodies it holds.
		nodes.addAll(ControlFlow.searchForContinueExits(switchStatementBlock));

		// A marker that reaches the switch itself is tied to the true exits of the switch
		// expression, since entering the body follows its evaluation.
		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Remove Exit Nodes
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			// Add expression exit
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CWhileStatement stmt) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CFunctionEntryNode entryNode) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CFunctionExitNode exitNode) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CDeclaration declaration) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CParameterDeclaration paramDeclaration) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(final CFunctionDefinition funcDef) throws Error {

		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);

		ICStatement functionBody = funcDef.getCompoundStatement();
		// The body is searched so that a marker reaching the function level can be bound to the
		// first node control passes through before the body.
		nodes.addAll(ControlFlow.searchForContinueExits(functionBody));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Remove Exit Nodes
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			// With parameters, the body is entered from the exit of the last parameter
			// declaration, so its exit nodes stand in for the marker; a null or empty exit set
			// adds nothing.
			CParameterDeclaration lastParam = funcDef.findLast(CParameterDeclaration.class);
			if (lastParam != null) {
				Set<ICFlowNode> exit = ControlFlow.findExit(lastParam);

				if (exit != null) {
					if (!exit.isEmpty()) {
						nodes.addAll(exit);
					}
				}
			} else {
				// no parameters: use the function entry node
				ICFlowNode entry = ControlFlow.findOrCreateEntryNode(funcDef);

				if (entry != null) {
					nodes.add(entry);
				}
			}
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(final CInitDeclarator cInitDeclarator) throws Error {
		// An init declarator holds only an initializer expression, which cannot contain a
		// continue.
		return new TreeSet<>(COMPARATOR);
	}

}
