/*
 * Computes the control-flow successors of C syntax nodes within one function, with one process
 * overload per node kind, each returning the nodes control can reach next in a TreeSet ordered by
 * FlowNodeComparator. The function entry leads to the first parameter, or else to the declaration
 * list or the body. Statements and declarations go through findSuccessor, which takes the next
 * block item that has an entry, or climbs scopes via findNextStatement to a loop's re-entry point,
 * the enclosing statement's successors or the function exit node. Break, continue and goto use
 * ControlFlow.findEntry, returns go to the exit node, and expressions are delegated to a
 * SuccessorProcessor.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Collections;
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
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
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
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * Processes the successors of {@link ICFlowNode}s
 */
public class ControlSuccessorsProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {
	/**
	 * Orders every returned set; since the sets are TreeSets, two nodes the comparator ranks equal
	 * are kept only once.
	 */
	private static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();
	/**
	 * Holds the SuccessorProcessor made by the latest expression query; findSuccessorForExpression
	 * replaces it on each call before using it.
	 */
	private SuccessorProcessor expressionProcessor;
	

	/**
	 * Starts the function's chain with the first parameter if there is one, else the entry of the
	 * first declaration-list item, else the entry of the body. For f(int x, int y) the result is
	 * {x}; for f() { a = 1; } it is the entry found for the body.
	 */
	@Override
	public Set<ICFlowNode> process(CFunctionEntryNode entryNode) {
		CFunctionDefinition funcDef = entryNode.getFunction();
		
		// Parameters come first, if there are any
		CParameterDeclaration firstParam = funcDef.findFirst(CParameterDeclaration.class);
		
		if (firstParam != null) {
			Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
			flowNodes.add(firstParam);
			return flowNodes; // only the first parameter; the others follow from process(CParameterDeclaration paramDeclaration)
		}
		
		ICFlowNode entry = null;
		// A non-null declaration list comes before the body, so its first element is where flow
		// starts; the list is taken to hold at least one element.
		if (funcDef.getDeclarationList() != null) {
			entry = ControlFlow.findEntry((ICFlowNode) funcDef.getDeclarationList().get(0));
		} else {
			CCompoundStatement functionBody = funcDef.getCompoundStatement();
			entry = ControlFlow.findEntry(functionBody);
		}
		
		if (entry != null) {
			Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
			flowNodes.add(entry);
			return flowNodes;
		}
		
		// Reached when findEntry gives nothing for the first declaration or the body, leaving the
		// entry node without successors.
		return Collections.emptySet();
	}

	@Override
	public Set<ICFlowNode> process(CFunctionExitNode exitNode) {
		// The exit node ends the graph, so it has no successors.
		return Collections.emptySet();
	}

	@Override
	public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
		return findSuccessor(declaration);
	}

	@Override
	public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) {
		// Init declarators of one declaration run left to right. For int a = 1, b = 2; a yields
		// the entry of b, and b, being last, yields whatever follows the whole declaration through
		// findSuccessor.
		CDeclaration declaration = cInitDeclarator.findNearestAncestor((CDeclaration.class));

		IASTListNode<CInitDeclarator> initDeclaratorList = declaration.getInitDeclaratorList();
		if (initDeclaratorList != null && initDeclaratorList.size() > 0) {
			int index = initDeclaratorList.indexOf(cInitDeclarator);
			if (index == initDeclaratorList.size() - 1) {
				return findSuccessor(declaration);
			} else {
				Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
				flowNodes.add(initDeclaratorList.get(index + 1));
				return constructEntry(flowNodes);
			}
		} else {
			// A declaration whose declarator list is null or empty cannot hold this declarator, so
			// this is treated as a broken invariant.
			throw new UnsupportedOperationException("The list of InitDeclarators is empty. This should never happen.");
		}
	}

	@Override
	public Set<ICFlowNode> process(CParameterDeclaration paramDeclaration) throws Error {
		// Parameters form a chain in list order, and the last one hands over to the body's entry,
		// or to nothing if the body has no entry. For f(int x, int y): x yields y's entry and y
		// yields the body entry.
		CParameterTypeList paramTypeList = paramDeclaration.findNearestAncestor(CParameterTypeList.class);
		if (paramTypeList != null) {
			IASTListNode<CParameterDeclaration> paramList = paramTypeList.getParameterList();
			int index = paramList.indexOf(paramDeclaration);

			Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
			if (index == paramList.size() - 1) {
				CFunctionDefinition funcDefinition = paramDeclaration.findNearestAncestor(CFunctionDefinition.class);
				// The last parameter is followed by the entry of the function body.
				ICFlowNode node = ControlFlow.findEntry(funcDefinition.getCompoundStatement());
				if (node != null) {
					flowNodes.add(node);
					return constructEntry(flowNodes);
				} else {
					return Collections.emptySet();
				}

			} else {
				flowNodes.add(paramList.get(index + 1));
				return constructEntry(flowNodes);
			}
		} else {
			// A parameter outside a parameter type list has no list position to chain from, so it
			// is rejected.
			throw new UnsupportedOperationException(
					"The Parameters must be a descendant of CParameterTypeList; but here, they were not.");
		}
	}

	@Override
	public Set<ICFlowNode> process(CFunctionDefinition funcDef) throws Error {
		// The definition node itself is not a step in the flow; successors start from the function
		// entry node.
		return Collections.emptySet();
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatement stmt) {
		return findSuccessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CExpressionStatement stmt) {
		return findSuccessor(stmt);
	}

	/**
	 * The target is resolved by ControlFlow.findEntry on the break itself; a null result throws.
	 */
	@Override
	public Set<ICFlowNode> process(CBreakStatement stmt) {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		ICFlowNode node = ControlFlow.findEntry(stmt);
		if(node != null){
			flowNodes.add(node);
			return flowNodes;
		}else{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public Set<ICFlowNode> process(CCaseStatement stmt) {
		return findSuccessor(stmt);
	}

	/**
	 * Resolved like break: findEntry on the continue statement gives the single target, and null
	 * throws.
	 */
	@Override
	public Set<ICFlowNode> process(CContinueStatement stmt) {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		ICFlowNode node = ControlFlow.findEntry(stmt);
		if(node != null){
			flowNodes.add(node);
			return flowNodes;
		}else{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public Set<ICFlowNode> process(CDefaultStatement stmt) {
		return findSuccessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CDefinedExpression expr) {
		// Defined expressions are given no place in the flow, so asking for their successor
		// throws.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Set<ICFlowNode> process(CDoStatement stmt) {
		return findSuccessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CForStatement stmt) {
		return findSuccessor(stmt);
	}

	/**
	 * Resolved like break and continue; the returned set holds the one node findEntry gives for
	 * the goto.
	 */
	@Override
	public Set<ICFlowNode> process(CGotoStatement stmt) {
		Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
		ICFlowNode node = ControlFlow.findEntry(stmt);
		if(node != null){
			flowNodes.add(node);
			return flowNodes;
		}else{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public Set<ICFlowNode> process(CIfStatement stmt) {
		return findSuccessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CLabeledStatement stmt) {
		return findSuccessor(stmt);
	}

	/**
	 * A return never falls through: its only successor is the function exit node obtained from
	 * ControlFlowUtil.
	 */
	@Override
	public Set<ICFlowNode> process(CReturnStatement stmt) {
		CFunctionDefinition function = stmt.findNearestAncestor(CFunctionDefinition.class);
		if (function == null) {
			throw new IllegalStateException("return statement has no enclosing function");
		}

		Set<ICFlowNode> result = new TreeSet<ICFlowNode>(COMPARATOR);
		result.add(ControlFlowUtil.findOrCreateExitNode(function));
		return result;
	}

	@Override
	public Set<ICFlowNode> process(CSwitchStatement stmt) {
		return findSuccessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CWhileStatement stmt) {
		return findSuccessor(stmt);
	}

	/**
	 * Finds what follows a statement or declaration. Declarations of the function's declaration
	 * list chain among themselves and into the body; any other node continues with the next block
	 * item that has an entry, or climbs out through findNextStatement. A null node, or one with no
	 * enclosing statement, yields null.
	 */
	private Set<ICFlowNode> findSuccessor(ICFlowNode node) {
		if (node == null) {
			return null;
		}

		if (node instanceof CDeclaration) {
			CFunctionDefinition funcDef = node.findNearestAncestor(CFunctionDefinition.class);
			IASTListNode<ICDeclaration> declarationList = funcDef.getDeclarationList();

			// Declarations in the function's declaration list
			if (declarationList != null && declarationList.collectAll(CDeclaration.class).contains(node)) {
				// Example: with declarations d0 and d1 in the list, d0 yields the entry of d1 and
				// d1 yields the body entry.
				int index = declarationList.indexOf(node);

				if (index < declarationList.size() - 1) {
					Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
					flowNodes.add(ControlFlowUtil
							.getEntryForFlowNode((ICFlowNode) funcDef.getDeclarationList().get(index + 1)));
					return flowNodes;
				} else if (index == (declarationList.size() - 1)) {
					// The last declaration is followed by the entry of the function body.
					ICFlowNode entry = ControlFlow.findEntry(funcDef.getCompoundStatement());

					// If the body has no entry, control falls through to the general search below
					// instead of returning.
					if (entry != null) {
						Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
						flowNodes.add(entry);
						return flowNodes;
					}
				} else {
					throw new UnsupportedOperationException();
				}
			}
		}

		boolean found = false;
		// Find the statement scopes.
		ICStatement parentStatement = node.findNearestAncestor(ICStatement.class);

		// A node with no enclosing statement yields null rather than an empty set.
		if (parentStatement == null) {
			return null;
		}

		// Items that give no entry are skipped: for items a, b, c where the node is a and b has no
		// entry, the successor is c's entry.
		if (parentStatement instanceof CCompoundStatement) {
			IASTListNode<ICBlockItem> list = ((CCompoundStatement) parentStatement).getBlockItemList();
			for (ICBlockItem item : list) {
				// Found the node already, so the entry of the next item with an entry is the successor.
				if (found) {
					Set<ICFlowNode> flowNodes = new TreeSet<ICFlowNode>(COMPARATOR);
					ICFlowNode entry = ControlFlow.findEntry((ICFlowNode) item);
					if (entry != null) {
						flowNodes.add(entry);
						return flowNodes;
					} 
				}

				if (item == node) {
					found = true;
				}
			}

			if (found) {
				// The node ends its block, so continue searching from the enclosing statement.
				return findNextStatement(node, parentStatement, true);
			} else {
				// Thrown when the node is not a direct item of its nearest enclosing block.
				throw new UnsupportedOperationException();
			}
		} else {
			// found is always false in this case.
			return findNextStatement(node, parentStatement, false);
		}

	}

	/**
	 * Climbs out of a finished scope. When isInsideCompoundStatement is true, parentStatement is
	 * the block the node just ended, so the controlling statement is the one around that block;
	 * otherwise parentStatement itself controls. Loops send control back into their own parts,
	 * other statements defer to ControlFlow.successors of parentStatement, and with no statement
	 * above, control reaches the function exit.
	 */
	private Set<ICFlowNode> findNextStatement(ICFlowNode currentNode, ICStatement parentStatement,
			boolean isInsideCompoundStatement) {
		if (parentStatement != null) {
			ICStatement stmt = null;
			if (isInsideCompoundStatement) {
				stmt = parentStatement.findNearestAncestor(ICStatement.class);
			} else {
				stmt = parentStatement;
			}

			if (stmt != null) {
				Set<ICFlowNode> flowNode = new TreeSet<ICFlowNode>(COMPARATOR);
				if (stmt instanceof CForStatement) {
					// After the for's own declaration the order is getExpression, then the body
					// block if it has items, then getExpression2 if the block is empty, and an
					// empty set if that is null too; a body that is not a block is used directly.
					if (currentNode instanceof CDeclaration
							&& currentNode.equals(((CForStatement) stmt).getDeclaration())) {
						if (((CForStatement) stmt).getExpression() != null) {
							flowNode.add(((CForStatement) stmt).getExpression());
						} else if (((CForStatement) stmt).getStatement() instanceof CCompoundStatement) {
							CCompoundStatement block = (CCompoundStatement) ((CForStatement) stmt).getStatement();
							if (block.getBlockItemList() == null) {
								if (((CForStatement) stmt).getExpression2() == null) {
									return Collections.emptySet();
								} else {
									flowNode.add(((CForStatement) stmt).getExpression2());
								}
							} else {
								flowNode.add(block);
							}
						} else {
							flowNode.add(((CForStatement) stmt).getStatement());
						}
					} else {
						// From anywhere else in the for, the first non-null of getLoopExpression,
						// getExpression2, getTestExpression and getExpression is chosen, and only
						// when all four are null is the body's entry used. If getTestExpression is
						// the only one of these present, it becomes the successor.
						if (((CForStatement) stmt).getLoopExpression() != null) {
							flowNode.add(((CForStatement) stmt).getLoopExpression());
						} else if (((CForStatement) stmt).getExpression2() != null) {
							flowNode.add(((CForStatement) stmt).getExpression2());
						} else if (((CForStatement) stmt).getTestExpression() != null) {
							flowNode.add(((CForStatement) stmt).getTestExpression());
						} else if (((CForStatement) stmt).getExpression() != null) {
							flowNode.add(((CForStatement) stmt).getExpression());
						} else {
							ICFlowNode entryForBody = ControlFlow.findEntry(((CForStatement) stmt).getStatement());
							if(entryForBody != null){
								flowNode.add(entryForBody);
							}
						}
					}
					// Each chosen part is replaced by its entry before being returned.
					return constructEntry(flowNode);
				} else if (stmt instanceof CWhileStatement) {
					// Reaching the end of a while or do body goes back to the loop's expression,
					// so the loop is evaluated again.
					flowNode.add(((CWhileStatement) stmt).getExpression());
					return constructEntry(flowNode);
				} else if (stmt instanceof CDoStatement) {
					flowNode.add(((CDoStatement) stmt).getExpression());
					return constructEntry(flowNode);
				} else {
					// For any other enclosing statement the successors of parentStatement are
					// used; when climbing out of a block this asks for the block's own successors.
					return ControlFlow.successors(parentStatement);
				}
			}
			
			// No statement lies above, so the function body has ended and its exit node follows.
			CFunctionDefinition function = parentStatement.findNearestAncestor(CFunctionDefinition.class);
			if (function == null) {
				throw new IllegalStateException("return statement has no enclosing function");
			}

			Set<ICFlowNode> result = new TreeSet<ICFlowNode>(COMPARATOR);
			result.add(ControlFlowUtil.findOrCreateExitNode(function));
			return result;
		} else {
			// A null parentStatement yields null.
			return null;
		}
	}

	/**
	 * Every expression kind but the statement expression goes through findSuccessorForExpression,
	 * which works within the enclosing statement.
	 */
	@Override
	public Set<ICFlowNode> process(CArrayAccessExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CAssignmentExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CBinaryExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CCastExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CCommaExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundLiteralExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatementExpression node) {
		// A statement expression takes the successors of its compound statement as a whole.
		return process(node.getCompoundStatement());
	}

	@Override
	public Set<ICFlowNode> process(CConstantExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CElementAccessExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CFunctionCallExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CIdentifierExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CPostfixUnaryExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CPrefixUnaryExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CSizeofExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CStringLiteralExpression node) {
		return findSuccessorForExpression(node);
	}

	@Override
	public Set<ICFlowNode> process(CTernaryExpression node) {
		return findSuccessorForExpression(node);
	}
	
	/**
	 * Hands the query to a new SuccessorProcessor with the nearest enclosing statement. An
	 * expression outside any statement is served only if it lies in the function's declaration
	 * list, and then the processor receives null as the statement; otherwise null is returned.
	 */
	private Set<ICFlowNode> findSuccessorForExpression(ICExpression node){
		ICStatement enclosingStatement = node.findNearestAncestor(ICStatement.class);
		if (enclosingStatement == null) {
			// The expression is not inside a statement; it is only handled when it is part of
			// the function's declaration list.
			CFunctionDefinition funcDef = node.findNearestAncestor(CFunctionDefinition.class);
			if (funcDef.getDeclarationList() == null) {
				return null;
			}else{
				if(!funcDef.getDeclarationList().collectAll(ICExpression.class).contains(node)){
					return null;
				}
			}
		}
	
		
		expressionProcessor = new SuccessorProcessor();
		
		return expressionProcessor.process(enclosingStatement, node);
	}

	/**
	 * Swaps each node for its entry from ControlFlow.findEntry and keeps nodes without an entry
	 * unchanged; results equal under the comparator collapse into one.
	 */
	private Set<ICFlowNode> constructEntry(Set<ICFlowNode> flowNodes) {
		// Replace each node by its entry node, if it has one.
		Set<ICFlowNode> temp = new TreeSet<ICFlowNode>(COMPARATOR);
		for (ICFlowNode flowNode : flowNodes) {
			ICFlowNode entryForNode = ControlFlow.findEntry(flowNode);
			if (entryForNode != null) {
				temp.add(entryForNode);
			} else {
				temp.add(flowNode);
			}
		}

		return temp;
	}
}
