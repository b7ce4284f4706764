/*
 * Computes, for every node reachable from the given flow node, the set of nodes that dominate it,
 * as an iterative bit-vector data-flow problem. The constructor orders the nodes with
 * ControlFlow.sortedNodesForForwardAnalysis and gives each node its list index as its bit number.
 * It then runs the fixed-point loop, and getDominator turns a node's bitset back into a sorted
 * node set through that numbering.
 */
package org.selverio.internal.core.transformation.c.analysis.controldependence;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.FlowNodeComparator;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;

public class Dominator {
	protected static Comparator<ICFlowNode> 	COMPARATOR 			= new FlowNodeComparator();
	private ArrayList<ICFlowNode> flowNodes;
	/**
	 * Bit i set in a node's value means flowNodes.get(i) dominates that node; changed entries are
	 * replaced with a new BitSet, never modified in place.
	 */
	HashMap<ICFlowNode, BitSet> dominators=new HashMap<ICFlowNode, BitSet>();
	private int bitsetSize;
	/**
	 * Maps each node to its index in flowNodes, which is also its bit number in every BitSet.
	 */
	private HashMap<ICFlowNode, Integer> bitPosition;
	
	public Dominator(ICFlowNode node) {  
		flowNodes = ControlFlow.sortedNodesForForwardAnalysis(node);
		bitsetSize = flowNodes.size(); 
		this.bitPosition = new HashMap<ICFlowNode, Integer>();
		setBitPositions();

	// Must follow setBitPositions, because run() looks up each node's bit through bitPosition.
	run();
	}

	public Set<ICFlowNode> getDominator(ICFlowNode flowNode) {
		Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(COMPARATOR);

		// A node outside the sorted list has no entry and yields an empty set.
		BitSet domBits = dominators.get(flowNode);
		if(domBits!=null)
		for (int i=domBits.nextSetBit(0); i>=0; i=domBits.nextSetBit(i+1)) 
	    {
			ICFlowNode node = getFlowNodeAtPosition(i);
			if(node!=null)
				nodes.add(node);
	    }
		return nodes;
	}


	/**
	 * Applies Dom(n) = {n} ∪ ⋂ Dom(p) over all predecessors p until stable. For example, with A
	 * branching to B and C and both joining at D: Dom(B)={A,B} and Dom(C)={A,C}, so D gets {A}
	 * plus its own bit, giving {A,D}.
	 */
	public void run() {
		BitSet allNodesBitSet = new BitSet(bitsetSize);
		allNodesBitSet.set(0, bitsetSize);
		
		// Every non-first node starts from the same all-ones BitSet instance; this is harmless
		// because updates clone it first.
		for(int i=1; i < flowNodes.size(); i++)
			dominators.put(flowNodes.get(i), allNodesBitSet);
		
		BitSet firstNodeBitSet = new BitSet(bitsetSize);
		firstNodeBitSet.set(0);
		// The first node in the sorted order acts as the root and is dominated only by itself.
		dominators.put(flowNodes.get(0), firstNodeBitSet);

		boolean change=true;
		while(change)
		{
			change=false;
			for(int i=1; i < flowNodes.size(); i++)
			{
				BitSet currentBitSet = (BitSet)dominators.get(flowNodes.get(i)).clone();
				Set<ICFlowNode> predecessors = ControlFlow.predecessors(flowNodes.get(i));
				for(ICFlowNode predecessor : predecessors)
				{
					BitSet predecessorsBitSet = dominators.get(predecessor);
					// Predecessors outside the sorted list are skipped instead of clearing the
					// intersection.
					if(predecessorsBitSet!=null)
					currentBitSet.and(predecessorsBitSet);
				}
				currentBitSet.set(getBitPosition(flowNodes.get(i)));
				// Each stored set only loses bits over time, so the loop ends once a full pass
				// leaves every set unchanged.
				if(!currentBitSet.equals(dominators.get(flowNodes.get(i)))){
					change=true;
					dominators.remove(flowNodes.get(i));
					dominators.put(flowNodes.get(i), currentBitSet);
				}
			}
		}
	}

	private int getBitPosition(ICFlowNode node) {
		int position = bitPosition.get(node);
		if (position >= 0 && position < bitPosition.size()) {
			return position;
		}
		return  -1;
	}
	
	private void setBitPositions() {
           int position = 0;
           for (ICFlowNode flowNode : flowNodes) {
                 bitPosition.put(flowNode, position++);
           }
	}
	
    /**
     * Reverse lookup by a linear scan of the position map, so each call costs time proportional to
     * the node count.
     */
    private ICFlowNode getFlowNodeAtPosition(int pos){
	      Integer position= new Integer(pos);
	      Set<Map.Entry<ICFlowNode, Integer>> bitposition= bitPosition.entrySet();
	      
	      if(!bitPosition.containsValue(position))
	    	  return null;
	      
	      for (Map.Entry<ICFlowNode, Integer> entry : bitposition) {
	    	  if (position.equals(entry.getValue())) 
	    		  return entry.getKey();
	      }
	      return null;
      }	
}
