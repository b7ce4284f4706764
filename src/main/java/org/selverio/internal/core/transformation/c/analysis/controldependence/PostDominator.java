/*
 * Computes postdominator sets, immediate postdominators and control dependence for the nodes
 * reachable from the given node, using the same bit-per-node scheme as the dominator computation
 * but walking the graph backwards. Nodes are ordered by
 * ControlFlow.sortedNodesForBackwardAnalysis. The first node is the root and is seeded with only
 * itself, and each other node intersects the sets of its successors. The constructor computes
 * postdominators and then immediate postdominators, in that order. calculateControlDependence is a
 * separate call that reads the immediate postdominators and writes a CONTROL_DEPENDENCE attribute
 * onto nodes.
 */
package org.selverio.internal.core.transformation.c.analysis.controldependence;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.FlowNodeComparator;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;

public class PostDominator {
	protected static Comparator<ICFlowNode> 	COMPARATOR 			= new FlowNodeComparator();
	private ArrayList<ICFlowNode> flowNodes;
	private HashMap<ICFlowNode, Integer> bitPosition;
	private int bitsetSize;
	HashMap<ICFlowNode, BitSet> postdominators;
	/**
	 * Maps a node to the bit position of its immediate postdominator; the root maps to null.
	 */
	HashMap<ICFlowNode, Integer> ipdom;

	public PostDominator(ICFlowNode node) {  
		flowNodes = ControlFlow.sortedNodesForBackwardAnalysis(node);
		bitsetSize = flowNodes.size();
		bitPosition = new HashMap<ICFlowNode, Integer>();
		setBitPositions();
		postdominators=new HashMap<ICFlowNode, BitSet>();
		calculatePDom();
		ipdom=new HashMap<ICFlowNode, Integer>();
		// Runs after calculatePDom because it derives its result from the finished postdominator
		// sets.
		calculateIPDom();
	}

	public Set<ICFlowNode> getPostDominator(ICFlowNode flowNode) {
		Set<ICFlowNode> nodes = new TreeSet<ICFlowNode>(COMPARATOR);

		BitSet pdomBits = postdominators.get(flowNode);
		if(pdomBits!=null)
			for (int i=pdomBits.nextSetBit(0); i>=0; i=pdomBits.nextSetBit(i+1)) 
			{
				ICFlowNode node = getFlowNodeAtPosition(i);
				if(node!=null)
					nodes.add(node);
			}
		return nodes;
	}

	/**
	 * Returns null for the root and for nodes outside the sorted list.
	 */
	public ICFlowNode getImmediatePostDominator(ICFlowNode flowNode) {
		Integer position= ipdom.get(flowNode);
		if(position!=null)
			return getFlowNodeAtPosition(position);
		return null;
	}
	
	/**
	 * For each edge A→S where S is not ipdom(A), walks from S up the immediate-postdominator chain
	 * until it reaches ipdom(A), and marks each visited node as control dependent on A. Example: A
	 * branches to B and C, both flow to D, and ipdom(A)=D. The edge A→B marks B, then ipdom(B)=D
	 * stops the walk; C is marked the same way.
	 */
	public void calculateControlDependence(){
		ArrayList<ICFlowNode> forwardFlowNodes = ControlFlow.sortedNodesForForwardAnalysis(flowNodes.get(0));
		for(ICFlowNode forwardFlowNode: forwardFlowNodes){
			Set<ICFlowNode> successors = ControlFlow.successors(forwardFlowNode);
			for(ICFlowNode successor: successors){
				if(getImmediatePostDominator(forwardFlowNode)!=null && !getImmediatePostDominator(forwardFlowNode).equals(successor)){
					ICFlowNode tempNode = successor;
					// The walk also stops at null, when the chain passes the root without meeting
					// ipdom(A).
					while(tempNode!=null){
						if(getImmediatePostDominator(forwardFlowNode).equals(tempNode)){
							break;
						}
						else{
							// Reads the node's existing set, or a new comparator-ordered set on
							// first use, and stores it back so the addition is kept.
							Set<ICFlowNode> controlDependences = tempNode.getAttribute("CONTROL_DEPENDENCE", new TreeSet<ICFlowNode>(COMPARATOR));
							controlDependences.add(forwardFlowNode);
							tempNode.setAttribute("CONTROL_DEPENDENCE", controlDependences);
						}
						tempNode=getImmediatePostDominator(tempNode);
					}
				}
			}
		}
	}

	private void calculatePDom() {
		BitSet allNodesBitSet = new BitSet(bitsetSize);
		allNodesBitSet.set(0, bitsetSize);

		for(int i=1; i < flowNodes.size(); i++)
			postdominators.put(flowNodes.get(i), allNodesBitSet);

		BitSet firstNodeBitSet = new BitSet(bitsetSize);
		firstNodeBitSet.set(0);
		postdominators.put(flowNodes.get(0), firstNodeBitSet);

		boolean change=true;
		while(change)
		{
			change=false;
			for(int i=1; i < flowNodes.size(); i++)
			{
				BitSet currentBitSet = (BitSet)postdominators.get(flowNodes.get(i)).clone();
				Set<ICFlowNode> successors = ControlFlow.successors(flowNodes.get(i));
				for(ICFlowNode successor : successors)
				{
					BitSet successorBitSet = postdominators.get(successor);
					// An exit-node successor contributes only the root's set, so only bit 0
					// survives from it in the intersection.
					if(successor instanceof CFunctionExitNode)
						successorBitSet = firstNodeBitSet;
					// Successors with no entry are skipped instead of emptying the set.
					if(successorBitSet!=null)
						currentBitSet.and(successorBitSet);
				}
				currentBitSet.set(getBitPosition(flowNodes.get(i)));
				if(!currentBitSet.equals(postdominators.get(flowNodes.get(i)))){
					change=true;
					postdominators.remove(flowNodes.get(i));
					postdominators.put(flowNodes.get(i), currentBitSet);
				}
			}
		}
	}
	
	/**
	 * First clears each node's own bit to get strict postdominators. Then, for a node, it removes
	 * from its candidates every node that strictly postdominates another candidate, which leaves
	 * the nearest one. For example, in the chain X→Y→Z→root, strict(X)={Y,Z,root};
	 * strict(Y)={Z,root} removes Z and the root, leaving Y.
	 */
	private void calculateIPDom()
	{
		HashMap<ICFlowNode, BitSet> temp = new HashMap<ICFlowNode, BitSet>();
		for (Map.Entry<ICFlowNode, BitSet> entry : postdominators.entrySet()) 
		{
			BitSet pdom = (BitSet) entry.getValue().clone();
			pdom.clear(getBitPosition(entry.getKey()));
			temp.put(entry.getKey(), pdom);
		}
		// The root has no immediate postdominator.
		ipdom.put(getFlowNodeAtPosition(0), null);
		for(int pos =1; pos<flowNodes.size() ; pos++)
		{
			BitSet currentBitSet = temp.get(getFlowNodeAtPosition(pos));
			BitSet tempSet=(BitSet) currentBitSet.clone();
			for (int i=currentBitSet.nextSetBit(0); i>=0; i=currentBitSet.nextSetBit(i+1)) 
		     {
		    	tempSet.andNot(temp.get(getFlowNodeAtPosition(i)));
		     }
			// Each put overwrites the last, so if more than one candidate remained, the highest
			// bit is the one kept.
			for (int i=tempSet.nextSetBit(0); i>=0; i=tempSet.nextSetBit(i+1)) 
			{
				ipdom.put(getFlowNodeAtPosition(pos), new Integer(i));
			}
		}
	}

	private void setBitPositions() {
		int position = 0;
		for (ICFlowNode flowNode : flowNodes) {
			bitPosition.put(flowNode, position++);
		}
	}

	private int getBitPosition(ICFlowNode node) {
		int position = bitPosition.get(node);
		if (position >= 0 && position < bitPosition.size()) {
			return position;
		}
		return  -1;
	}

	private ICFlowNode getFlowNodeAtPosition(int pos){
	      Integer position= new Integer(pos);
	      Set<Map.Entry<ICFlowNode, Integer>> bitposition= bitPosition.entrySet();
	      
	      if(!bitPosition.containsValue(position))
	    	  return null;
	      
          for (Map.Entry<ICFlowNode, Integer> entry : bitposition) {
              if (position.equals(entry.getValue())) {
                        return entry.getKey();
              }
          }
          return null;
       }
}
