/*
 * Parses a function with an if-else and a while loop, finds its assignments by their text, and
 * checks the dominator and post-dominator sets computed over its control flow. A node dominates
 * another only when every path from entry crosses it, and post-dominates it only when every path
 * to exit does. A branch arm and the loop body fail both tests, because the other arm, or zero
 * iterations, bypass them.
 */
package org.selverio.internal.core.transformation.c.analysis.controldependence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * Dominators and post-dominators of a function with a branch and a loop, over the node orders
 * ControlFlow takes from SortUtility.
 */
class DominatorTest {

	@Test
	void branchesAndLoopDominateOnlyWhatEveryPathCrosses() throws Exception {
		CTranslationUnit tu = new CParser().parse(new Lexer("int f(int c) {\n  int s = 0;\n"
				+ "  if (c) s = 1; else s = 2;\n  while (c) c = c - 1;\n  s = s + 3;\n  return s;\n}\n"));
		CFunctionDefinition function = tu.findFirst(CFunctionDefinition.class);
		Map<String, ICFlowNode> assignment = new HashMap<String, ICFlowNode>();
		// The keys are the trimmed text of each assignment, so the four lookups below must match
		// the source exactly.
		for (CAssignmentExpression expression : tu.findAll(CAssignmentExpression.class))
			assignment.put(expression.toString().trim(), expression);
		ICFlowNode thenBranch = assignment.get("s = 1"), elseBranch = assignment.get("s = 2");
		ICFlowNode loopBody = assignment.get("c = c - 1"), afterLoop = assignment.get("s = s + 3");

		// Both analyses are built from the then-branch node and then queried for other nodes of
		// the same function.
		Dominator dominator = new Dominator(thenBranch);
		ICFlowNode entry = ControlFlow.findOrCreateEntryNode(function);
		// Forward analysis starts at the entry node and backward analysis at the exit node, as the
		// first elements of the two sorted orders show.
		assertEquals(entry, ControlFlow.sortedNodesForForwardAnalysis(thenBranch).get(0));
		Set<ICFlowNode> dominatorsAfterLoop = dominator.getDominator(afterLoop);
		assertTrue(dominatorsAfterLoop.contains(entry));
		assertTrue(dominatorsAfterLoop.contains(afterLoop));
		assertFalse(dominatorsAfterLoop.contains(thenBranch));
		assertFalse(dominatorsAfterLoop.contains(elseBranch));
		assertFalse(dominatorsAfterLoop.contains(loopBody));
		assertFalse(dominator.getDominator(elseBranch).contains(thenBranch));

		PostDominator postDominator = new PostDominator(thenBranch);
		ICFlowNode exit = ControlFlow.findOrCreateExitNode(function);
		assertEquals(exit, ControlFlow.sortedNodesForBackwardAnalysis(thenBranch).get(0));
		Set<ICFlowNode> postDominatorsOfThen = postDominator.getPostDominator(thenBranch);
		assertTrue(postDominatorsOfThen.contains(afterLoop));
		assertFalse(postDominatorsOfThen.contains(loopBody));
		assertFalse(postDominatorsOfThen.contains(elseBranch));
		// The else path runs from entry to exit without the then branch, while every path crosses
		// the statement after the loop.
		assertFalse(postDominator.getPostDominator(entry).contains(thenBranch));
		assertTrue(postDominator.getPostDominator(entry).contains(afterLoop));
	}
}
