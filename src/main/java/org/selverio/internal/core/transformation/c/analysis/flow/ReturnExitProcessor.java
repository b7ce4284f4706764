/*
 * Computes, for one C syntax node, the set of flow nodes that a return inside it leads back to,
 * one process overload per node kind. Expressions and simple statements give an empty set.
 * Compound statements, loops, branches and labels first gather their children's results through
 * ControlFlow.searchForReturnExits. When that result holds an exit marker (a CTrueExitNode, or
 * whatever ControlFlowUtil.containsExitNode detects), the marker is swapped for the nodes that
 * really precede the return, such as a loop condition, an if condition, a switch expression or the
 * predecessors of a goto. Every result is a TreeSet ordered by the shared COMPARATOR, so nodes the
 * comparator treats as equal are stored once.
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

/**
 * Finds a return exit node.
 */
public class ReturnExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {

	/**
	 * Comparator to sort flow nodes
	 */
	protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();
	
	@Override
	public Set<ICFlowNode> process(CArrayAccessExpression node) throws Error {
		// Plain expressions cannot contain a return, so they add nothing; a new mutable set is
		// built on each call, so callers can merge into it freely.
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
	public Set<ICFlowNode> process(CCompoundStatementExpression node) throws Error {
		// A statement expression wraps a block, so any returns inside that block are found by the
		// compound-statement handler.
		return process(node.getCompoundStatement());
	}

	@Override
	public Set<ICFlowNode> process(CConstantExpression node) throws Error {
		return new TreeSet<>(COMPARATOR);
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
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CCaseStatement stmt) throws Error {
		// Case and default labels share one handler, which needs the enclosing switch to resolve
		// an exit marker.
		return processCaseAndDefaultStatement(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
		
		// A block with no item list, such as an empty body, has no return exits.
		if (blockItemList == null)
			return nodes;
			
		for (int i=0; i<blockItemList.size(); i++) {
	
			// Items are visited in source order, and each block item is cast to a flow node, so
			// every item must also implement ICFlowNode.
			ICFlowNode blockItem = (ICFlowNode) blockItemList.get(i);
			Set<ICFlowNode> returnExits = ControlFlow.searchForReturnExits(blockItem);
			
			// Items with no return inside them add nothing and are skipped.
			if (returnExits.isEmpty())
				continue;
			
			if (ControlFlowUtil.containsExitNode(returnExits)) {
				// Only the first item may pass its exit marker up unchanged, because a return
				// there means the block itself begins at the return. Later items apply
				// removeExitNodes, and the item's predecessors stand in for the marker.
				if (i != 0)
					ControlFlowUtil.removeExitNodes(returnExits);
				
				nodes.addAll(returnExits);
	
				// if there are previous sibling statements, then the first statement
				// from that will propagate effect
				if (i > 0) {
					// Worked case: for {x = 1; return;}, item 0 is an assignment statement and
					// gives an empty set. Item 1, a bare return, gives {CTrueExitNode}, and since
					// i = 1 the assignment statement preceding it is added in the marker's place.
					Set<ICFlowNode> predecessors = ControlFlow.predecessors(blockItem);
					if (predecessors != null && !predecessors.isEmpty())
						nodes.addAll(predecessors);				
				}
			}
			else
				nodes.addAll(returnExits);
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
		// Preprocessor defined() expressions are not expected in control flow, so reaching one
		// fails fast.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Set<ICFlowNode> process(CDoStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
	
		ICStatement doStatementBlock = stmt.getStatement();
		// Only the loop body is searched; its result, including any exit marker, is passed up as
		// is.
		nodes.addAll(ControlFlow.searchForReturnExits(doStatementBlock));
	
		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CExpressionStatement stmt) throws Error {
		// An expression statement can hold a return only when it wraps a statement expression;
		// every other expression gives an empty set.
		if (stmt.getExpression() instanceof CCompoundStatementExpression)
			return process( (CCompoundStatementExpression) stmt.getExpression());

		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CForStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement forBlockStmt = stmt.getStatement();

		// The header parts are used only when the body's result has an exit marker, meaning a
		// return at the start of the body.
		nodes.addAll(ControlFlow.searchForReturnExits(forBlockStmt));

		// The marker is replaced by exits from the header part that runs just before the body,
		// checked in this order: test expression, then update expression, then init expression,
		// then declaration.
		if (ControlFlowUtil.containsExitNode(nodes)) {
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			// forStatement can have AssignmentExpressions,
			// UnaryExpressions,FunctionCallExpressions
			if (stmt.getTestExpression() == null && stmt.getExpression() == null) {
				// Worked case: for (;;) { return; } has no test, update, init or declaration, so
				// the body's marker becomes a new CTrueExitNode and the decision moves up to the
				// enclosing construct.
				if (stmt.getInitExpression() == null && stmt.getDeclaration() == null) {
					// this is equivalent to a whileTrue loop
					nodes.add(new CTrueExitNode());
				}
				else if (stmt.getInitExpression() != null)	// there is either init-expression or declaration
					nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getInitExpression(), true));
				else {	// now there's no init-expression
					// The declaration is cast to a flow node, and findExit may give null or an
					// empty set, in which case nothing is added.
					Set<ICFlowNode> exit = ControlFlow.findExit((ICFlowNode) stmt.getDeclaration());

					if (exit != null && !exit.isEmpty())
						nodes.addAll(exit);
				}
			}
			else if (stmt.getTestExpression() != null)	//there is either test-expression or expression
				nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getTestExpression(), true));
			else	//now there's no test-expression
				nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CGotoStatement stmt) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CIfStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement ifStmt = stmt.getStatement();
		ICStatement elseStmt = stmt.getStatement2();

		Set<ICFlowNode> ifExits = ControlFlow.searchForReturnExits(ifStmt);
		if (ControlFlowUtil.containsExitNode(ifExits)) {
			ifExits = ControlFlowUtil.removeExitNodes(ifExits);
			// The then-branch's marker becomes the condition's exits with the flag true; the
			// else-branch below passes false, so the flag selects which outcome of the condition
			// leads into the branch.
			ifExits.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		nodes.addAll(ifExits);

		// Without an else branch, only the then-branch's exits are collected.
		if (elseStmt != null) {
			Set<ICFlowNode> elseExits = ControlFlow.searchForReturnExits(elseStmt);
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

		nodes.addAll(ControlFlow.searchForReturnExits(innerStmt));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// A labeled statement is entered by jumping to its label, so the marker is replaced by
			// the predecessors of every goto that names this label.
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			// Get the label-identifier
			Token label = stmt.getIdentifier();

			// For each reference of the label
			Set<CTokenRef> gotoRefs = NameBinding.findReferences(label);
			ICFlowNode gotoStmt = null;

			for (CTokenRef gotoRef : gotoRefs) {
				// The label variable is reused to hold the referencing token, and its nearest goto
				// ancestor is the jumping statement.
				label = gotoRef.getASTNode();
				gotoStmt = label.findNearestAncestor(CGotoStatement.class);
				
				Set<ICFlowNode> gotoPred = ControlFlow.predecessors(gotoStmt);
				if (gotoPred != null && !gotoPred.isEmpty())	// it can be the successor of any statement, we don't know
					nodes.addAll(gotoPred);
			}
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CReturnStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		
		// A return with a value exits through its expression: the expression's own exits when
		// findExit reports some, or else the expression node itself.
		if (stmt.getExpression() != null) {	
			Set<ICFlowNode> exits = ControlFlow.findExit(stmt.getExpression());
			if (exits != null && !exits.isEmpty())
				nodes.addAll(exits);
			else	//no sub expressions
				nodes.add(stmt.getExpression());
		}else
			nodes.add(new CTrueExitNode());

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CSwitchStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement switchStatementBlock = stmt.getStatement();

		nodes.addAll(ControlFlow.searchForReturnExits(switchStatementBlock));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// A return at the start of the switch body comes right after the switch expression is
			// evaluated, so that expression's exits replace the marker.
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CWhileStatement stmt) throws Error {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		ICStatement whileStatementBlock = stmt.getStatement();

		nodes.addAll(ControlFlow.searchForReturnExits(whileStatementBlock));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// A return at the start of a while body comes right after the loop condition, so the
			// condition's exits with the flag true replace the marker.
			nodes = ControlFlowUtil.removeExitNodes(nodes);
			nodes.addAll(ControlFlowUtil.getExitsForExpression(stmt.getExpression(), true));
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CFunctionEntryNode entryNode) throws Error {
		// Entry and exit nodes are synthetic flow nodes with no syntax below them, so they give
		// nothing.
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CFunctionExitNode exitNode) throws Error {
		return new TreeSet<>(COMPARATOR);
	}

	@Override
	public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
		// Declarations and parameter declarations give an empty set here; only the for-loop
		// handler looks at a declaration's exits, through ControlFlow.findExit.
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

		// The body is searched once; nested functions are not expected inside it.
		nodes.addAll(ControlFlow.searchForReturnExits(functionBody));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Just replacing, we don't need to go further inside the function
			// definition
			nodes = ControlFlowUtil.removeExitNodes(nodes);

			// Return-exit
			// It will be the last parameter, e.g. int foo(char a, double b);
			CParameterDeclaration lastParam = funcDef.findLast(CParameterDeclaration.class);

			// If body's exit is taken out, then only 'b' will be taken, not 'a'
			// If the function has no parameter, then the function-entry is returned
			if (lastParam != null) {
				Set<ICFlowNode> exit = ControlFlow.findExit(lastParam);
				if (exit != null && !exit.isEmpty())
					nodes.addAll(exit);
			} else {	// no parameter
				// With no parameters, the function's entry node, found or created by ControlFlow,
				// is what precedes a return at the start of the body.
				ICFlowNode entry = ControlFlow.findOrCreateEntryNode(funcDef);
				if (entry != null)
					nodes.add(entry);
			}
		}

		return nodes;
	}

	@Override
	public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) throws Error {
		// Init-declarators give an empty set as well.
		return new TreeSet<>(COMPARATOR);
	}
	
	/**
	 * Handles case and default statements.
	 * 
	 * @param stmt
	 * @return Returns the set of exits that replaces the body
	 */
	private Set<ICFlowNode> processCaseAndDefaultStatement(ICStatement stmt) {
		Set<ICFlowNode> nodes = new TreeSet<>(COMPARATOR);
		// Only CCaseStatement and CDefaultStatement are unwrapped; any other statement leaves
		// innerStmt null and gives an empty set.
		ICStatement innerStmt = null;

		if (stmt instanceof CCaseStatement)
			innerStmt = ((CCaseStatement) stmt).getStatement();
		else if (stmt instanceof CDefaultStatement)
			innerStmt = ((CDefaultStatement) stmt).getStatement();

		if (innerStmt == null)
			return nodes;

		nodes.addAll(ControlFlow.searchForReturnExits(innerStmt));

		if (ControlFlowUtil.containsExitNode(nodes)) {
			// Here the exit marker is kept, and the exits of the enclosing switch's expression are
			// added next to it. This requires the label to sit inside a switch, since a null
			// switchStmt would throw on getExpression.
			CSwitchStatement switchStmt = stmt.findNearestAncestor(CSwitchStatement.class);
			nodes.addAll(ControlFlowUtil.getExitsForExpression(switchStmt.getExpression(), true));
		}

		return nodes;
	}
}
