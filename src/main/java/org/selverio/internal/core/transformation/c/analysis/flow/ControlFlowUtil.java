package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;

/**
 * Tools for dealing with exit and entry nodes
 *
 */
public class ControlFlowUtil {

    protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();

    /**
     * Checks whether the given set of flow nodes contains an exit node.
     * @param flowNodes
     * @return true if an exit node is in the list
     */
    public static boolean containsExitNode(Set<ICFlowNode> flowNodes) {
        if (flowNodes != null) {
            for (ICFlowNode flowNode : flowNodes) {
                if (flowNode instanceof CTrueExitNode || flowNode instanceof CFalseExitNode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the exit nodes from the given set of flow nodes.
     * @param flowNodes the set of flow nodes to remove the exit nodes from 
     * @return the set of flow nodes without out exit nodes.
     */
    public static Set<ICFlowNode> removeExitNodes(Set<ICFlowNode> flowNodes) {
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        Set<ICFlowNode> exitNodes = new TreeSet<ICFlowNode>(COMPARATOR);
        if (flowNodes != null) {
            for (ICFlowNode flowNode : flowNodes) {
                if (flowNode instanceof CTrueExitNode || flowNode instanceof CFalseExitNode) {
                    exitNodes.add(flowNode);
                }
            }
            // The given set is changed in place and returned. Only a null input gets a new empty
            // set back.
            flowNodes.removeAll(exitNodes);
        }
        else {
            return new TreeSet<ICFlowNode>(COMPARATOR);
        }

        return flowNodes;
    }

    /**
     * Gets the exit nodes without any jump nodes
     * @param flowNode the flow node to find the exit nodes for
     * @return the flow nodes
     */
    public static Set<ICFlowNode> getNonJumpExits(ICFlowNode flowNode) {
        Set<ICFlowNode> exit = ControlFlow.findExit(flowNode);
        // The exposure test must run before removeExitNodes, which strips the very markers it
        // looks for.
        boolean isExitExposed = containsExitNode(exit);
        exit = removeExitNodes(exit);
        boolean isJumpExitExposed = false;

        // if one of the exist is a break
        Set<ICFlowNode> breakExits = ControlFlow.searchForBreakExits(flowNode);
        isJumpExitExposed |= containsExitNode(breakExits);
        // Jump targets are subtracted from the full exit set. Any exit marker seen in a jump
        // search counts as jump exposure, not fall-through.
        exit.removeAll(breakExits);

        // if one of the exits is a continue
        Set<ICFlowNode> continueExits = ControlFlow.searchForContinueExits(flowNode);
        isJumpExitExposed |= containsExitNode(continueExits);
        exit.removeAll(continueExits);

        // if one of the exits is a return
        Set<ICFlowNode> returnExits = ControlFlow.searchForReturnExits(flowNode);
        isJumpExitExposed |= containsExitNode(returnExits);
        exit.removeAll(returnExits);

        // if one of the exits is a goto
        Set<ICFlowNode> gotoExits = ControlFlow.searchForGotoExits(flowNode, new HashSet<>());
        isJumpExitExposed |= containsExitNode(gotoExits);
        exit.removeAll(gotoExits);


        // if the exit was exposed but not by a jump,
        // then we need to replace the removed exit node
        if (isExitExposed && !isJumpExitExposed) {
            exit.add(new CTrueExitNode());
        }

        return exit;
	}

    /**
     * If an exit node is not already in the set of nodes, it adds it to the set of nodes.
     * @param flowNodes the set 
     * @return the set of flow nodes wtih the exit node.
     */
    public static Set<ICFlowNode> addSingleExitNode(Set<ICFlowNode> flowNodes) {
        if (!containsExitNode(flowNodes)) {
            flowNodes.add(new CTrueExitNode());
        }
        return flowNodes;
    }

    /**
     * Adds the node to the set of nodes unless the node is an exit node.
     * If the node is an exit node, an exit node is added only if the set has none, and the node is discarded.
     * @param flowNodes the set of nodes
     * @param node the node to add
     * @return the set of nodes with a single exit node
     */
    public static Set<ICFlowNode> addSingleNode(Set<ICFlowNode> flowNodes, ICFlowNode node) {
        // The node is discarded if it is an exit marker. At most one marker is kept, and a true
        // exit is added only if the set holds neither kind.
        if (node instanceof CTrueExitNode || node instanceof CFalseExitNode) {
            addSingleExitNode(flowNodes);
        }
        else {
            flowNodes.add(node);
        }
        return flowNodes;
    }

    /**
     * Checks whether the given set of flow nodes contains a function exit node.
     * @param flowNodes
     * @return true if a function exit node is in the list
     */
    public static boolean containsFunctionExitNode(Set<ICFlowNode> flowNodes) {
        if (flowNodes != null) {
            for (ICFlowNode flowNode : flowNodes) {
                if (flowNode instanceof CFunctionExitNode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges two sets of flow nodes.
     * If both of them contain an exit node, the exit nodes of the second set are dropped.
     * @param flowNodes
     * @param nodesToAdd
     * @return the merged set
     */
    public static Set<ICFlowNode> mergeNodeSets(Set<ICFlowNode> flowNodes, Set<ICFlowNode> nodesToAdd) {
        // Keeps a single exit marker. Markers in nodesToAdd are removed from that set itself, so
        // the caller's second set is changed too.
        if (containsExitNode(flowNodes) && containsExitNode(nodesToAdd)) {
            removeExitNodes(nodesToAdd);
        }
        flowNodes.addAll(nodesToAdd);
        return flowNodes;
    }


    public static ICFlowNode findOrCreateExitNode(CFunctionDefinition function) {
        // This variant uses findFirst and appends with add(exitNode), unlike
        // ControlFlow.findOrCreateExitNode, which uses findLast and an explicit size() index.
        CFunctionExitNode exitNode = function.findFirst(CFunctionExitNode.class);
        if (exitNode == null) {
            exitNode = new CFunctionExitNode(function);
            IASTListNode<ICBlockItem> blockItemList = function.getCompoundStatement().getBlockItemList();
            if (blockItemList != null) {
                function.getCompoundStatement().getBlockItemList().add(exitNode);
            }
        }
        return exitNode;
    }

    public static ICFlowNode getEntryForFlowNode(ICFlowNode flowNode) {
        ICFlowNode entryForNode = ControlFlow.findEntry(flowNode);
        if (entryForNode != null) {
            return entryForNode;
        }
        // A node with no separate entry is its own entry.
        return flowNode;
    }

    /**
     * Gets the flow nodes of an expression
     * @param expr the expression to get the flow nodes for
     * @param isTrueExit 
     * @return the exit nodes 
     */
    public static Set<ICFlowNode> getExitsForExpression(ICExpression expr, boolean isTrueExit) {
        Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(COMPARATOR);
        if (expr instanceof CBinaryExpression) {

            InternalCParser.Terminal operator = ((CBinaryExpression)expr).getOperator().getTerminal();
            // For && and ||, the right operand is evaluated last, so its exits are always
            // included. If recursion finds none, the operand itself is the exit.
            if (operator == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND || operator == InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR) {
                nodes.addAll(getExitsForExpression(((CBinaryExpression)expr).getRhs(), isTrueExit));
                if (nodes.isEmpty()) {
                    nodes.add(((CBinaryExpression)expr).getRhs());
                }
                // The left operand can end evaluation early: for || on the true branch, for && on
                // the false branch. Only in those cases are its exits added.
                if (isTrueExit) {
                    if (operator == InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR) {
                        nodes.addAll(getExitsForExpression(((CBinaryExpression)expr).getLhs(), isTrueExit));
                        // This check is on the whole set, which already holds the right-hand
                        // exits, so the left operand is added as itself only when both sides gave
                        // nothing.
                        if (nodes.isEmpty()) {
                            nodes.add(((CBinaryExpression)expr).getLhs());
                        }
                    }
                }
                else {
                    if (operator == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND) {
                        nodes.addAll(getExitsForExpression(((CBinaryExpression)expr).getLhs(), isTrueExit));
                        if (nodes.isEmpty()) {
                            nodes.add(((CBinaryExpression)expr).getLhs());
                        }
                    }
                }
                return nodes;
            }
            else {
                nodes.add(expr);
                return nodes;
            }
        }
        else {
            // Non-binary expressions that contain a short-circuit operator are resolved through
            // their exits. Each exit is cast to ICExpression and examined again with the same
            // branch sense.
            if (expr.findFirst(CBinaryExpression.class) != null) {
                Set<ICFlowNode> exits = ControlFlow.findExit(expr);
                for (ICFlowNode exit : exits) {
                    nodes.addAll(getExitsForExpression((ICExpression)exit, isTrueExit));
                }
            }
            else {
                Set<ICFlowNode> exits = ControlFlow.findExit(expr);
                // An expression with no exits of its own is its own exit.
                if (exits != null && !exits.isEmpty()) {
                    nodes.addAll(exits);
                }
                else {
                    nodes.add(expr);
                }
            }
        }
        return nodes;
    }
}
