/*
 * Computes, for each kind of C syntax node, the set of flow nodes from which control can reach
 * that node directly. Statements go through findPredecessor, which uses the previous item in the
 * enclosing block. For the first item of a block, or a statement not inside a block,
 * findPrevStatement asks the surrounding loop, if, switch, label or function header instead.
 * Expressions are handed to a fresh PredecessorProcessor together with their nearest statement,
 * and the answer is mapped to exit nodes by constructExit. Parameters, init-declarators and K&R
 * declarations chain to their previous sibling and end at the function entry node, which
 * ControlFlow finds or creates. The sets built here are TreeSets ordered by the shared COMPARATOR.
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
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Error is the processor's declared exception type, so overrides may declare throws Error. The
 * failures raised here are unchecked IllegalStateException or UnsupportedOperationException.
 */
class ControlPredecessorProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {
	/**
	 * Orders every TreeSet built in this class. Nodes that the comparator ranks as equal count
	 * once, so a predecessor reached along two search paths is not duplicated. It is static and
	 * not final, so all instances share it.
	 */
	protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();
	/**
	 * Replaced by a new PredecessorProcessor on every expression lookup, so nothing from one
	 * lookup carries into the next.
	 */
	private PredecessorProcessor expressionProcessor;

	/**
	 * The entry node starts the function's flow, so its predecessor set is empty.
	 */
	@Override
	public Set<ICFlowNode> process(CFunctionEntryNode entryNode) {
		return Collections.emptySet();
	}

	@Override
	public Set<ICFlowNode> process(CFunctionExitNode exitNode) {
		Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);

		CFunctionDefinition funcDef = exitNode.getFunction();
		CCompoundStatement funcBody = funcDef.getCompoundStatement();

			// Normally the function exit is reached from these body exits, and they are returned
			// as they are in the else branch below.
			Set<ICFlowNode> exitNodes = ControlFlow.findExit(funcBody);
			// When the body's exits include an exit node, the predecessor is taken from the
			// function header instead. The size check keeps an empty exit set out of this branch.
			if (exitNodes != null && exitNodes.size() > 0
					&& ControlFlowUtil.containsExitNode(exitNodes)) {
				// the predecessor is the last K&R declaration, the last parameter,
				// or the function entry
				if (funcDef.getDeclarationList() != null) {
					// If the K&R list holds no CDeclaration, nothing is added and the result stays
					// empty.
					CDeclaration knrDecl = funcDef.getDeclarationList().findLast(CDeclaration.class);
					if (knrDecl != null) {
						flowNodes.addAll(ControlFlow.findExit(knrDecl));
					}
				} else {
					// Without a K&R list, the last parameter node itself is added. A function with
					// no parameters falls back to its entry node, which is created if it does not
					// exist yet.
					CParameterDeclaration lastParam = funcDef.findLast(CParameterDeclaration.class);
					if (lastParam != null) {
						flowNodes.add(lastParam);
					} else {
						flowNodes.add(ControlFlow.findOrCreateEntryNode(funcDef));
					}
				}
			} else {
				// Otherwise the exit node's predecessors are exactly the exits of the body;
				// exitNodes may be null here, in which case nothing is added.
				if (exitNodes != null) {
					flowNodes.addAll(exitNodes);
				}
			}
			return flowNodes;
	}

	@Override
	public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
		// A K&R declaration is resolved by findPredecessor's declaration-list case; any other
		// declaration is resolved by its block position.
		return findPredecessor(declaration);
	}

	@Override
	public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) {
		// if current cInitDeclarator has something in it
		ICExpression expressionInDecl = cInitDeclarator.findFirst(ICExpression.class);
		// An init-declarator that contains an expression is reached after that expression
		// finishes, so the expression's exits are returned directly. If the expression has no
		// exits, the search falls through to the siblings.
		if (expressionInDecl != null) {
			Set<ICFlowNode> exitForExpression = ControlFlow.findExit(expressionInDecl);
			if (exitForExpression != null && !exitForExpression.isEmpty()) {
				return exitForExpression;
			}
		}
		// otherwise, going up to find its previous sibling or parent node
		CDeclaration declaration = cInitDeclarator.findNearestAncestor(CDeclaration.class);
		IASTListNode<CInitDeclarator> initDeclaratorList = declaration.getInitDeclaratorList();
		if (initDeclaratorList != null && !initDeclaratorList.isEmpty()) {
			// Example: in "int a, b;" the declarator b has index 1, so its predecessors are the
			// exits of a. The declarator a has index 0, so it inherits the declaration's own
			// predecessors.
			int index = initDeclaratorList.indexOf(cInitDeclarator);
			if (index == 0) {
				return findPredecessor(declaration);
			} else {
				Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
				flowNodes.addAll(ControlFlow.findExit(initDeclaratorList.get(index - 1)));
				return flowNodes;
			}
		} else {
			// Every declarator is expected to sit in its declaration's list, so a null or empty
			// list is treated as a malformed tree.
			throw new IllegalStateException("The list of InitDeclarators is empty. This should never happen.");
		}
	}

	@Override
	public Set<ICFlowNode> process(CParameterDeclaration paramDeclaration) throws Error {
		// treat it as a declaration list, where the previous node would be the entry
		// of parent function
		CParameterTypeList paramTypeList = paramDeclaration.findNearestAncestor(CParameterTypeList.class);
		if (paramTypeList != null) {
			IASTListNode<CParameterDeclaration> paramList = paramTypeList.getParameterList();
			// Example: for f(int x, int y), y at index 1 takes the exits of x. x at index 0 takes
			// the function entry node, which is created on first use.
			int index = paramList.indexOf(paramDeclaration);
			Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
			// if current node is not the first parameter
			if (index != 0) {
				flowNodes.addAll(ControlFlow.findExit(paramList.get(index - 1)));
				return flowNodes;
			} else {
				ICFlowNode entry = ControlFlow.findOrCreateEntryNode(paramDeclaration
						.findNearestAncestor(CFunctionDefinition.class));
				flowNodes.add(entry);
				return flowNodes;
			}
		} else {
			throw new UnsupportedOperationException(
					"The Parameters must be a descendant of CParameterTypeList; but here, they were not.");
		}
	}

	@Override
	public Set<ICFlowNode> process(CFunctionDefinition funcDef) throws Error {
		// Function definitions get no predecessors; flow inside a function starts at its entry
		// node.
		return Collections.emptySet();
	}

	@Override
	public Set<ICFlowNode> process(CCompoundStatement stmt) {
		// Compound, expression, break, continue, do, for, goto, if, return, switch and while
		// statements all use findPredecessor. For these kinds the result depends only on where the
		// statement sits.
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CExpressionStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CBreakStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CCaseStatement stmt) {
		// A case label has two kinds of predecessor: what falls into it from the previous item,
		// and the switch's controlling expression. The expression's exits are requested with the
		// same true flag that the if case uses for its then branch.
		Set<ICFlowNode> predecessors = findPredecessor(stmt);
		// the case is also reached from the enclosing switch expression
		CSwitchStatement switchStmt = stmt.findNearestAncestor(CSwitchStatement.class);
		// A case outside any switch cannot be reached by a jump, so it is rejected.
		if (switchStmt == null) {
			throw new IllegalStateException("case statement has no enclosing switch statement");
		} else {
			predecessors.addAll(ControlFlowUtil.getExitsForExpression(switchStmt.getExpression(), true));
		}
		return predecessors;
	}

	@Override
	public Set<ICFlowNode> process(CContinueStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CDefaultStatement stmt) {
		// Same two-part rule as a case label: fall-through predecessors plus the enclosing switch
		// expression's exits.
		Set<ICFlowNode> predecessors = findPredecessor(stmt);
		CSwitchStatement switchStmt = stmt.findNearestAncestor(CSwitchStatement.class);
		if (switchStmt == null) {
			throw new IllegalStateException("case statement has no enclosing switch statement");
		} else {
			predecessors.addAll(ControlFlowUtil.getExitsForExpression(switchStmt.getExpression(), true));
		}
		return predecessors;
	}

	@Override
	public Set<ICFlowNode> process(CDefinedExpression expr) {
		// CDefinedExpression nodes are rejected with IllegalStateException instead of being given
		// predecessors.
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Set<ICFlowNode> process(CDoStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CForStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CGotoStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CIfStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CLabeledStatement stmt) {
		// A label is reached by falling into it and by every goto that names it. For each matching
		// goto, the goto's own predecessors from ControlFlow.predecessors are added, not the goto
		// node itself.
		Set<ICFlowNode> predecessors = findPredecessor(stmt);
		// find all gotos with same identifier in the function
		Set<CGotoStatement> gotoStatements = findGotoStatement(stmt);
		for (CGotoStatement gotoStatement : gotoStatements) {
			predecessors.addAll(ControlFlow.predecessors(gotoStatement));
		}
		return predecessors;
	}

	private Set<CGotoStatement> findGotoStatement(CLabeledStatement stmt) {
		// Gotos are matched by comparing token text with the label. The whole enclosing function
		// body is scanned, so gotos before or after the label, and in nested blocks, are all
		// found. Example: "out:" matches "goto out;" anywhere in the same function. An empty set
		// is returned when the label token or the enclosing function is missing.
		Token label = stmt.getIdentifier();
		CFunctionDefinition enclosingFunction = stmt.findNearestAncestor(CFunctionDefinition.class);
		if (label != null && enclosingFunction != null) {
			Set<CGotoStatement> matchingGotos = new TreeSet<>(COMPARATOR);
			// scan the whole function body for gotos naming this label
            Set<CGotoStatement> gotoStatements = enclosingFunction.getCompoundStatement()
                    .collectAll(CGotoStatement.class);
			for (CGotoStatement gotoStatement: gotoStatements) {
				if (gotoStatement.getIdentifier().getText().equals(label.getText())) {
					matchingGotos.add(gotoStatement);
				}
			}
			return matchingGotos;
		} else {
			return Collections.emptySet();
		}
	}

	@Override
	public Set<ICFlowNode> process(CReturnStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CSwitchStatement stmt) {
		return findPredecessor(stmt);
	}

	@Override
	public Set<ICFlowNode> process(CWhileStatement stmt) {
		return findPredecessor(stmt);
	}

	// The cases this deals with:
	// 1. the node is a declaration in a K&R declaration list
	// 2. match the node in a Compound Statement
	// 3. otherwise, the node is matched to its enclosing statement
    private Set<ICFlowNode> findPredecessor(ICFlowNode node) {
        // A null node gets null rather than an empty set.
        if (node == null) {
            return null;
        }

        // K&R declarations lie outside every statement, so they are handled before the statement
        // lookup. The first one follows the entry node, and each later one follows the exits of
        // the item before it. Example: in "int f(a, b) int a; char b; {...}", "char b;" at index 1
        // takes the exits of "int a;".
        if (node instanceof CDeclaration) {
            CFunctionDefinition funcDef = node.findNearestAncestor(CFunctionDefinition.class);

            IASTListNode<ICDeclaration> declarationList = funcDef.getDeclarationList();

            if (declarationList != null
                    && declarationList.collectAll(CDeclaration.class).contains(node)) {
                int index = declarationList.indexOf(node);

                if (index > 0 && index <= declarationList.size() - 1) {
                    Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
                    flowNodes.addAll(ControlFlow.findExit((ICFlowNode) funcDef.getDeclarationList().get(index - 1)));
                    return flowNodes;
                } else if (index == 0) {
                    Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
                    ICFlowNode entry = ControlFlow.findOrCreateEntryNode(funcDef);
                    flowNodes.add(entry);
                    return flowNodes;
                } else {
                    // Reached for an index that is neither 0 nor a later position in the list,
                    // such as a negative one from indexOf.
                    throw new UnsupportedOperationException();
                }
            }
        }

        // Every other node is placed by its nearest enclosing statement; a node outside every
        // statement gets null.
        ICStatement parentStatement = node.findNearestAncestor(ICStatement.class);

        if (parentStatement == null) {
            return null;
        }

        // Inside a block, the previous block item decides the predecessors. The first item, or an
        // item right after a function entry node, defers to whatever surrounds the block.
        if (parentStatement instanceof CCompoundStatement) {
            IASTListNode<ICBlockItem> list = ((CCompoundStatement) parentStatement)
                    .getBlockItemList();
            if (list != null && !list.isEmpty()) {
                int index = list.indexOf(node);
                // A negative index means the node is not a direct item of this block, which is
                // treated as an error.
                if (index < 0) {
                    throw new IllegalStateException("Invalid Index: The compound statement "
                            + parentStatement + " does not contain " + node);
                } else if (index == 0) {
                    return findPrevStatement(node, parentStatement, true);
                } else {
                    ICFlowNode prevNode = (ICFlowNode) list.get(index - 1);
                    if (prevNode instanceof CFunctionEntryNode) {
                        return findPrevStatement(node, parentStatement, true);
                    } else {
                        // The previous item's exits, as ControlFlow.findNonJumpExit reports them,
                        // form the base set.
                        Set<ICFlowNode> flowNodes = ControlFlow.findNonJumpExit(prevNode);
                        // When the previous item contains a for, if, while, do, switch or block,
                        // the exits found by searchForBreakExits are merged in. The exits from
                        // searchForContinueExits are merged as well, except when the previous item
                        // is itself a do statement.
                        if(prevNode.findFirst(CForStatement.class) != null
                                || prevNode.findFirst(CIfStatement.class) != null
                                || prevNode.findFirst(CWhileStatement.class) != null
                                || prevNode.findFirst(CDoStatement.class) != null
                                || prevNode.findFirst(CSwitchStatement.class) != null
                                || prevNode.findFirst(CCompoundStatement.class) != null) {
                            flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes,
                                    ControlFlow.searchForBreakExits(prevNode));
                            if (!(prevNode instanceof CDoStatement)) {
                                flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes,
                                        ControlFlow.searchForContinueExits(prevNode));
                            }
                            // If the merged set holds exit nodes, they are removed and replaced by
                            // the previous item's own predecessors, found by recursing on it.
                            if (ControlFlowUtil.containsExitNode(flowNodes)) {
                                ControlFlowUtil.removeExitNodes(flowNodes);
                                flowNodes.addAll(findPredecessor(prevNode));
                            }
                        }
                        return flowNodes;
                    }
                }
            } else {
                throw new IllegalStateException("The compound statement " + parentStatement
                        + " does not contain " + node);
            }
        } else {
            // When the nearest statement is not a block, for example an unbraced body, that
            // statement itself decides the predecessors.
            return findPrevStatement(node, parentStatement, false);
        }
    }


	/**
	 * isInsideCompoundStatement is true when currentNode is the first item of the block
	 * parentStatement. In that case the statement around the block decides; otherwise
	 * parentStatement itself does.
	 */
	private Set<ICFlowNode> findPrevStatement(ICFlowNode currentNode,
			ICStatement parentStatement, boolean isInsideCompoundStatement) {
		// Let's find its parent of parent statement.
		// This deals with:
		// 1. the previous statement relative to the given node
		// 2. The case the given node is already the first node in the statement list.
		if (parentStatement != null) {
			ICStatement stmt = null;
			if (isInsideCompoundStatement) {
				// For a block, look one level further out. The first item of a braced loop body is
				// preceded by what precedes that body.
				stmt = parentStatement.findNearestAncestor(ICStatement.class);
			} else {
				stmt = parentStatement;
			}

			if (stmt != null) {

				Set<ICFlowNode> flowNode = new TreeSet<>(COMPARATOR);
				if (stmt instanceof CForStatement) {
					// when it is the first thing inside for body, return the test expression in for
					// loop; without a test expression, use the initializer and the loop expression.
				                if (currentNode instanceof CDeclaration && !isInsideCompoundStatement) {
				                  	return ControlFlow.predecessors(stmt);
				                }

				                // Otherwise the body is reached from the test expression's exits,
				                // requested with the true flag. Without a test, getExpression is
				                // tried the same way.
				                if (((CForStatement) stmt).getTestExpression() != null) {
					                flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							((CForStatement) stmt).getTestExpression(), true));
				                } else if (((CForStatement) stmt).getExpression() != null) {
					                flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							((CForStatement) stmt).getExpression(), true));
				                } else {

                                    // When neither accessor yields an expression, the first pass
                                    // comes from the init declaration, the init expression, or the
                                    // for statement's predecessors. Later passes come from the
                                    // loop expression or getExpression2. Example: for (i = 0; ;
                                    // i++) collects i = 0 and i++, and constructExit then swaps
                                    // each for its exits.
                                    if (((CForStatement) stmt).getDeclaration() != null) {
					                    flowNode.add((ICFlowNode) ((CForStatement) stmt).getDeclaration());
                                    } else if (((CForStatement) stmt).getInitExpression() != null) {
				                  	    flowNode.add(((CForStatement) stmt).getInitExpression());
				                    } else {
					                    flowNode.addAll(ControlFlow.predecessors(stmt));
                                    }

                                    if (((CForStatement) stmt).getLoopExpression() != null) {
					                    flowNode.add(((CForStatement) stmt).getLoopExpression());
                                    } else if(((CForStatement) stmt).getExpression2() != null) {
					                    flowNode.add(((CForStatement) stmt).getExpression2());
                                    }
                                }
                                return constructExit(flowNode);
			} else if (stmt instanceof CIfStatement) {
				// inside the then-part the condition was true, otherwise it was false
				if (isInIfPart((CIfStatement) stmt, currentNode)) {
					flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							((CIfStatement) stmt).getExpression(), true));
				} else {
					flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							((CIfStatement) stmt).getExpression(), false));
				}
				return flowNode;
			} else if (stmt instanceof CWhileStatement) {
				// we add the while expression (as its predecessor)
				flowNode.addAll(ControlFlowUtil.getExitsForExpression(
						((CWhileStatement) stmt).getExpression(), true));
				return flowNode;
			} else if (stmt instanceof CDoStatement) {
				// A do body is entered first from whatever precedes the do statement and again
				// after each evaluation of its condition, so both sets are joined.
				flowNode.addAll(ControlFlowUtil.getExitsForExpression(
						((CDoStatement) stmt).getExpression(), true));

				flowNode.addAll(ControlFlow.predecessors(stmt));
				return flowNode;
			} else if (stmt instanceof CCaseStatement) {
				// A block under a case label is reached both from the switch expression and from
				// whatever flows into the label itself.
				CSwitchStatement switchStmt = stmt
						.findNearestAncestor(CSwitchStatement.class);
				if (switchStmt == null) {
					throw new IllegalStateException("case statement has no enclosing switch statement");
				} else {
					flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							switchStmt.getExpression(), true));
					flowNode.addAll(ControlFlow.predecessors(stmt));
					return flowNode;
				}
			} else if (stmt instanceof CDefaultStatement) {
				CSwitchStatement switchStmt = stmt
						.findNearestAncestor(CSwitchStatement.class);
				if (switchStmt == null) {
					throw new IllegalStateException("default statement has no enclosing switch statement");
				} else {
					flowNode.addAll(ControlFlowUtil.getExitsForExpression(
							switchStmt.getExpression(), true));
					flowNode.addAll(ControlFlow.predecessors(stmt));
					return flowNode;
				}
			} else if (stmt instanceof CSwitchStatement) {
				// For a switch body, the controlling expression node itself is added along with
				// its exits.
				flowNode.add(((CSwitchStatement) stmt).getExpression());
				flowNode.addAll(ControlFlowUtil.getExitsForExpression(
						((CSwitchStatement) stmt).getExpression(), true));
				return flowNode;
			} else {
				// Any other surrounding statement, such as a labeled statement or a nested block,
				// passes the question outward. The predecessors of parentStatement are returned,
				// so a block's first item inherits the block's own predecessors.
				return ControlFlow.predecessors(parentStatement);
			}
		} else { // parent node is a function
			// With no statement around the block, the block is the function body, and its first
			// item follows the function header. Without K&R declarations it follows the exits of
			// the last parameter, or else the entry node. With K&R declarations it follows the
			// exits of the last one.
			CFunctionDefinition function = parentStatement
					.findNearestAncestor(CFunctionDefinition.class);
			if (function == null) {
				throw new IllegalStateException("statement has no enclosing function");
			} else {
				if (function.getDeclarationList() == null) {
					CParameterDeclaration lastParam = function
							.findLast(CParameterDeclaration.class);
					if (lastParam != null) {
						Set<ICFlowNode> result = new TreeSet<>(COMPARATOR);
						result.add(lastParam);
						// constructExit swaps the parameter for its exits, keeping the parameter
						// itself when it has none.
						return constructExit(result);
					} else {
						Set<ICFlowNode> result = new TreeSet<>(COMPARATOR);
						ICFlowNode entry = ControlFlow.findOrCreateEntryNode(function);
						result.add(entry);
						return result;
					}
				} else {
					CDeclaration knrDecl = function.getDeclarationList()
							.findLast(CDeclaration.class);
					if (knrDecl != null) {
						Set<ICFlowNode> result = new TreeSet<>(COMPARATOR);
						result.addAll(ControlFlow.findExit(knrDecl));
						return result;
					}
				}
			}
		}
	}
	// Reached when parentStatement is null, or when the function body is reached but its K&R list
	// holds no CDeclaration.
	return null;
}
    @Override
    public Set<ICFlowNode> process(CArrayAccessExpression node) {
        // All expression kinds here except CDefinedExpression and CCompoundStatementExpression use
        // findPredecessorExpression; the node type does not change the path taken.
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CAssignmentExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CBinaryExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CCastExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CCommaExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CCompoundLiteralExpression node) {
        return findPredecessorExpression(node);
    }

    // the predecessor of a compound-statement-expression is the predecessor
    // of its compound statement
    @Override
    public Set<ICFlowNode>
            process(CCompoundStatementExpression node) {
        // This calls process(CCompoundStatement), which runs findPredecessor on the inner block,
        // so the result follows that block's position in the tree.
        return process(node.getCompoundStatement());
    }

    @Override
    public Set<ICFlowNode> process(CConstantExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CElementAccessExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CFunctionCallExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CIdentifierExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CPostfixUnaryExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CPrefixUnaryExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CSizeofExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CStringLiteralExpression node) {
        return findPredecessorExpression(node);
    }

    @Override
    public Set<ICFlowNode> process(CTernaryExpression node) {
        return findPredecessorExpression(node);
    }

    private Set<ICFlowNode> findPredecessorExpression(ICExpression node) {
        // The expression's predecessors are computed relative to its nearest statement, which is
        // handed to PredecessorProcessor along with the expression.
        ICStatement enclosingStatement = node.findNearestAncestor(ICStatement.class);

        if (enclosingStatement == null) {
            // outside any statement, only expressions in a K&R declaration list are handled
            CFunctionDefinition funcDef = node.findNearestAncestor(CFunctionDefinition.class);
            if (funcDef.getDeclarationList() == null) {
                return null;
            }
            if (!funcDef.getDeclarationList().collectAll(ICExpression.class).contains(node)) {
                return null;
            }
        }
        // For an expression in a K&R declaration list, enclosingStatement is null when it reaches
        // the processor.
        expressionProcessor = new PredecessorProcessor();
        return constructExit(expressionProcessor.process(enclosingStatement, node));
      }

	/**
	 * Replaces each node with the exits that ControlFlow.findExit gives for it, and keeps a node
	 * unchanged when it has none. Example: {p, q}, where p has exits {e1, e2} and q has no exits,
	 * becomes {e1, e2, q}. A new set is returned and the input is left as it is.
	 */
	private Set<ICFlowNode> constructExit(Set<ICFlowNode> flowNodes) {
		Set<ICFlowNode> temp = new TreeSet<>(COMPARATOR);
		for (ICFlowNode flowNode : flowNodes) {
			Set<ICFlowNode> exitNodes = ControlFlow.findExit(flowNode);
			if (exitNodes != null && !exitNodes.isEmpty()) {
				temp.addAll(exitNodes);
			} else {
				temp.add(flowNode);
			}
		}
		return temp;
	}

	// check if the target is inside the then-part of the if statement
    private boolean isInIfPart(CIfStatement stmt, ICFlowNode target) {
        ICStatement ifPart = stmt.getStatement();
        // This tests membership among all flow nodes under the then branch, so a target nested
        // deep inside that branch counts as in it.
        Set<ICFlowNode> containedStmts = ifPart.collectAll(ICFlowNode.class);
        return containedStmts.contains(target);
    }


}
