package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.util.SortUtility;

/**
 * ControlFlow, a class with various static utils 
 * finds the sucessors, predeccessors and entries/exits for a given flow node
 */
public class ControlFlow {
    
    /**
     * Gets the entry for a given flow node
     * @param flowNode
     * @return the entry of the given flow node
     */
    public static ICFlowNode findEntry(ICFlowNode flowNode) {
        // A fresh processor is made on each call, so no state carries over between lookups.
        return flowNode.processUsing(new ControlEntryProcessor());
    }
    
    public static Set<ICFlowNode> findExit(ICFlowNode flowNode) {
        return flowNode.processUsing(new ControlExitProcessor());
    }
    
    public static Set<ICFlowNode> findNonJumpExit(ICFlowNode flowNode) {
        return flowNode.processUsing(new NonJumpControlExitProcessor());
    }
    
    
    /**
     * Gets the entry for a given flow node strting from the
     * flow node and going up until the function definition
     * @param flowNode
     * @return the entry to this flow node or the enclosing function definition if there is no entry
     */
    public static ICFlowNode entry(ICFlowNode flowNode) {
        // A null entry means the node has none of its own. The search then climbs the ancestors
        // and falls back to the enclosing function definition.
        ICFlowNode entry = findEntry(flowNode);
        if (entry != null) {
            return entry;
        }
        else {
            IASTNode parent = flowNode;
            // The loop stops at the direct child of the function definition. This assumes the node
            // sits inside a function; otherwise getParent would eventually give null.
            while( !(parent.getParent() instanceof CFunctionDefinition)) {
                parent = parent.getParent();
                if (parent instanceof  ICFlowNode) {
                    entry = findEntry((ICFlowNode)parent);
                    if ( entry != null) {
                        return entry;
                    }
                }
            }
            return (ICFlowNode)parent.getParent();
        }
    }
    
    public static Set<ICFlowNode> successors(ICFlowNode flowNode) {
        return flowNode.processUsing(new ControlSuccessorsProcessor());
    }
    
    /**
     * Gets the set of exit nodes for a given flow node.
     * @param flowNode
     * @return the exit nodes of the given flow node
     */
    public static Set<ICFlowNode> exit(ICFlowNode flowNode) {
        // Unlike entry, a non-null empty exit set from findExit is returned as is. While climbing,
        // only a non-empty ancestor exit set ends the search.
        Set<ICFlowNode> exit = findExit(flowNode);
        if (exit != null) {
            return exit;
        }
        else {
            IASTNode parent = flowNode;
            while( !(parent.getParent() instanceof CFunctionDefinition)) {
                parent = parent.getParent();
                if (parent instanceof  ICFlowNode) {
                    exit = findExit((ICFlowNode)parent);
                    if ( exit != null && !exit.isEmpty()) {
                        return exit;
                    }
                }
            }
            // If no ancestor has exits, the function definition itself is the single exit, held in
            // an unordered HashSet.
            exit = new HashSet<ICFlowNode>();
            exit.add((ICFlowNode)parent.getParent());
            return exit;
        }
    }
    
    public static Set<ICFlowNode> predecessors(ICFlowNode flowNode) {
        return flowNode.processUsing(new ControlPredecessorProcessor());
    }
    
    /**
     * Gets the sorted set of flow nodes for forward analysis
     * @param flowNode
     * @return the sorted set
     */
    public static ArrayList<ICFlowNode> sortedNodesForForwardAnalysis(ICFlowNode flowNode) {
        // Both sorts cover the whole enclosing function, not just the given node. The result is
        // null when the node lies outside any function.
        CFunctionDefinition func = flowNode.findNearestAncestor(CFunctionDefinition.class);
        if (func != null) {
            return new SortUtility(true).nodesInReversePostfixOrder(func);
        }
        return null;
    }
    
    /**
     * Gets the sorted set of nodes for backwards alasysis
     * @param flowNode
     * @return the sorted set
     */
    public static ArrayList<ICFlowNode> sortedNodesForBackwardAnalysis(ICFlowNode flowNode) {
        CFunctionDefinition func = flowNode.findNearestAncestor(CFunctionDefinition.class);
        if (func != null) {
            // The only difference from the forward sort is the false flag given to SortUtility.
            return new SortUtility(false).nodesInReversePostfixOrder(func);
        }
        return null;
    }
    
    public static Set<ICFlowNode> searchForBreakExits(ICFlowNode flowNode){
        return flowNode.processUsing(new BreakExitProcessor());
    }
    
    public static Set<ICFlowNode> searchForContinueExits(ICFlowNode flowNode){
        return flowNode.processUsing(new ContinueExitProcessor());
    }
    
    public static Set<ICFlowNode> searchForGotoExits(ICFlowNode flowNode,  Set<CGotoStatement> skippedGotos) {
        return flowNode.processUsing(new GotoExitProcessor(skippedGotos));
    }
    
    public static Set<ICFlowNode> searchForReturnExits(ICFlowNode flowNode) {
        return flowNode.processUsing(new ReturnExitProcessor());
    }
    
    /**
     * Checks whether a break exit is exposed from the given flow node
     * @param flowNode the flow node to check
     * @return whether the given flow node exposes a break exit
     */
    public static Boolean isBreakExposed(ICFlowNode flowNode) {
        return flowNode.processUsing(new BreakExitExposerProcessor());
    }
    
    
    public static ICFlowNode findOrCreateEntryNode(CFunctionDefinition function) {
        // The entry node is put at index 0 of the body so it precedes every block item. With no
        // block item list, the node is made but not attached.
        CFunctionEntryNode entryNode = function.findFirst(CFunctionEntryNode.class);
        if (entryNode == null) {
            entryNode = new CFunctionEntryNode(function);
            IASTListNode<ICBlockItem> blockItemList = function.getCompoundStatement().getBlockItemList();
            if (blockItemList != null) {
                function.getCompoundStatement().getBlockItemList().add(0, entryNode);
            }
        }
        return entryNode;
    }
    
    public static ICFlowNode findOrCreateExitNode(CFunctionDefinition function) {
        // findLast is used together with appending at size(), so the exit node stays last in the
        // body.
        CFunctionExitNode exitNode = function.findLast(CFunctionExitNode.class);
        if (exitNode == null) {
            exitNode = new CFunctionExitNode(function);
            IASTListNode<ICBlockItem> blockItemList = function.getCompoundStatement().getBlockItemList();
            if (blockItemList != null) {
                function.getCompoundStatement().getBlockItemList().add(function.getCompoundStatement().getBlockItemList().size(), exitNode);
            }
        }
        return exitNode;
    }
        

}
