/*
 * Computes reaching definitions over one function's control flow with bit sets, treating
 * definitions whose targets share an alias set as killing each other. The constructor orders the
 * flow nodes, pairs each with the node it defines, and numbers the non-null definitions; bit k of
 * every set stands for the k-th such definition in list order. run then iterates out[n] = gen[n] ∪
 * (in[n] − kill[n]) to a fixed point. Along the way it stores the reaching definitions and the
 * same-identifier output dependences on each flow node as the "REACHING_DEFS" and "OUTPUT_DEP"
 * attributes. run must be called after construction for outMap and those attributes to be filled.
 */
package org.selverio.internal.core.transformation.c.analysis.reachingdefinition;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.alias.HardekopfAliasAnalysis;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class ReachingDefinitionAnalysis {
	
	/**
	 * Flow nodes in forward-analysis order; position i here matches position i in
	 * definitionBundles.
	 */
	private ArrayList<ICFlowNode> flowNodes;
	/**
	 * Exactly one pair per flow node, in flowNodes order, with snd null when the node defines
	 * nothing.
	 */
	private ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundles;
	/**
	 * Number of pairs with a non-null snd; this is the width of every bit set.
	 */
	private int definitionCount;
	private HashMap<ICFlowNode, BitSet> outMap;
	/**
	 * Keyed by alias set under set equality; each value holds the bit numbers of the definitions
	 * whose target has that alias set, and serves as the kill source.
	 */
	private HashMap<Set<AliasToken>, HashSet<Integer>> bitPositions;
	private HardekopfAliasAnalysis aliasAnalysis;
	
	/**
	 * The order matters: bundles must exist before counting and bit numbering, and the alias
	 * analysis before bit numbering. outMap stays empty until run.
	 */
	public ReachingDefinitionAnalysis(ICFlowNode node) {
		flowNodes = ControlFlow.sortedNodesForForwardAnalysis(node);
		CTranslationUnit tu = node.findNearestAncestor(CTranslationUnit.class);
		aliasAnalysis = new HardekopfAliasAnalysis(tu);
		definitionBundles = createDefinitionBundles(flowNodes);
		definitionCount = countDefinitionNodes(definitionBundles);
		bitPositions = setBitPositions(definitionBundles, aliasAnalysis);
		outMap = new HashMap<ICFlowNode, BitSet>();
	}
	
	public ArrayList<Pair<ICFlowNode, IASTNode>> getDefinitionBundles() {
		return definitionBundles;
	}

	public HashMap<Set<AliasToken>, HashSet<Integer>> getBitPositions() {
		return bitPositions;
	}

	public int getDefinitionCount() {
		return definitionCount;
	}

	/**
	 * Repeats full passes over flowNodes until one pass changes no out set, so any change costs at
	 * least one more pass.
	 */
	public void run() {
		boolean updated = true;
		// Every out set starts empty, which lets predecessors later in the order contribute
		// nothing on the first pass.
		for (ICFlowNode flowNode : flowNodes) {
			outMap.put(flowNode,new BitSet(definitionCount));
		}
		
		while (updated) {
			updated = false;
			for (ICFlowNode flowNode : flowNodes) {
				BitSet in;
				BitSet temp;
				BitSet out;
				BitSet currentOut;
				
				// Initialize the in bitset
				temp = new BitSet(definitionCount);
				
				// Get the index of the current definition Node, which has the flowNode.
				int currentIndex = flowNodes.indexOf(flowNode);
				// currentIndex also indexes definitionBundles because both lists are aligned; the
				// result is -1 when this node defines nothing.
				int currentDefinitionIndex = currentDefinitionIndex(definitionBundles, definitionBundles.get(currentIndex));
				
				// Now compute the in of the flowNode,
				// in[n] = U_{m is pred(n)} (out[m])
				Set<ICFlowNode> prevNodes = ControlFlow.predecessors(flowNode);
				// The in set is the union of the predecessors' out sets, skipping function entry
				// and exit nodes.
				if (prevNodes != null && !prevNodes.isEmpty()) {
					for (ICFlowNode prevNode : prevNodes) {
						if (prevNode instanceof CFunctionEntryNode || prevNode instanceof CFunctionExitNode) {
							// Function entry and exit nodes are skipped.
							continue;
						}
						// A predecessor that is not among the sorted flow nodes has no out set and
						// adds nothing.
						if (outMap.get(prevNode) == null) {
							// Only prints a message; that predecessor adds nothing to in.
							System.out.println(prevNode + " of  " + flowNode + " does not have any problem");
						} else {
							temp.or(outMap.get(prevNode));
						}
					}
				}
				in = temp;
				// Add all the "reaching definitions"
				addReachingDefinitions(in, flowNode, currentDefinitionIndex);
				
				// Add all the "output dependencies"
				addOutputDependence(in, flowNode, currentDefinitionIndex);
				
				// Compute the out
				// out[n] = gen[n] U (in[n]-kill[n])
				
				IASTNode definedNode = definitionBundles.get(currentIndex).snd;
				
				// If the "gen[n]" set is empty for this node then the "out[n]" set will
				// be equal to the "in[n]" set.
				AliasToken aliasToken = definedNode == null ? null : new AliasToken(definedNode);
				// A definition whose alias token is invalid is treated like no definition: out
				// becomes in unchanged.
				if(aliasToken != null && aliasToken.isValidAliasToken()) {
					// Now generate 'gen' for this node, gen[n]
					// gen[n] = {index of current node}
					BitSet gen = new BitSet(definitionCount);
					gen.set(currentDefinitionIndex);
					
					// Now generate 'kill' for this node, kill[n]
					// kill[n] = {u_v} - {u}
					BitSet kill = new BitSet(definitionCount);
					Set<AliasToken> aliases = aliasAnalysis.aliasesOf(aliasToken);
					// If definitions 1 and 4 share this alias set and the current one is 4, the
					// positions are {1, 4} and kill becomes {1}.
					Set<Integer> intPositions = bitPositions.get(aliases);
					
					if (intPositions != null) {
						for (int pos : intPositions) {
							if (pos == currentDefinitionIndex) {
								continue;
							}
							kill.set(pos);
						}
					}

					// in is a fresh set made for this node on this pass, so changing it in place
					// affects no other node's set.
					temp = in;
					temp.andNot(kill);
					temp.or(gen);
					out = temp;
					
					currentOut = outMap.get(flowNode);
					
					// Check if anything to be updated
					if (!currentOut.equals(out)) {
						updated = true;
					}
					
					outMap.put(flowNode, out);
				}else{
					// Update the out
					// out[n] = in[n]
					out = temp;
					currentOut = outMap.get(flowNode);
					// Check if anything to be updated
					if (!currentOut.equals(out)) {
						updated = true;
					}
					outMap.put(flowNode, out);
				}
			}
		}
	}


	/**
	 * Counts non-null definitions before the first pair whose snd is the same object as pair.snd.
	 * For [A:null, B:x, C:null, D:y], D's pair gives 1. A pair with a null snd never matches and
	 * gives -1.
	 */
	private int currentDefinitionIndex(ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundlesList, Pair<ICFlowNode, IASTNode> pair) {
		int index = 0;
		for (Pair<ICFlowNode, IASTNode> definitionBundle : definitionBundlesList) {
			if (definitionBundle.snd != null) {
				if (definitionBundle.snd == pair.snd) {
					return index;
				}else{
					index++;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of currentDefinitionIndex: maps the n-th definition to its list index. For [A:null,
	 * B:x, C:null, D:y], n = 0 gives 1 and n = 1 gives 3. n must be below definitionCount,
	 * otherwise the scan runs past the list end.
	 */
	private int getIndexInDefinitionBundleForNthDefinition(
			ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundlesList, int n) {
		int index = -1;
		if (n < 0) return -1;
		for (int i = n; i >= 0; i--) {
			index++;
			IASTNode definedNode = definitionBundles.get(index).snd;
			while(definedNode == null) {
				index++;
				definedNode = definitionBundles.get(index).snd;
			}
		}
		return index;
	}

	// Pairs each flow node with the node it defines (null if none)
	private ArrayList<Pair<ICFlowNode, IASTNode>> createDefinitionBundles(ArrayList<ICFlowNode> nodes) {
		ArrayList<Pair<ICFlowNode, IASTNode>> bundle = new ArrayList<Pair<ICFlowNode, IASTNode>>();
		for (ICFlowNode node : nodes) {
			Pair<ICFlowNode, IASTNode> defNodePair;
			try {
				defNodePair = node.processUsing(new DefinitionComputer());
				if (defNodePair != null) {
					bundle.add(defNodePair);
				} else {
					bundle.add(new Pair<ICFlowNode, IASTNode>(node, null));
				}
			} catch (Exception e) {
				e.printStackTrace();
				bundle.add(new Pair<ICFlowNode, IASTNode>(node, null));
			}
		}
		return bundle;
	}
	

	private int countDefinitionNodes(ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundlesList) {
		int size = 0;
		for (Pair<ICFlowNode, IASTNode> bundle : definitionBundlesList) {
			if (bundle.snd != null) {
				size++;
			}
		}
		return size;
	}

	/**
	 * position advances for every non-null definition, including those with invalid alias tokens,
	 * so bit numbers agree with currentDefinitionIndex. Invalid ones get no entry and so are never
	 * killed.
	 */
	private HashMap<Set<AliasToken>, HashSet<Integer>> setBitPositions(
			ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundlesList,
			HardekopfAliasAnalysis aliasInfo) {
		int position = 0;
		HashMap<Set<AliasToken>, HashSet<Integer>> bits = new HashMap<Set<AliasToken>, HashSet<Integer>>();
		for (Pair<ICFlowNode, IASTNode> bundle : definitionBundlesList) {
			if (bundle.snd != null) {
				IASTNode definedNode = bundle.snd;
				HashSet<Integer> intSet;
				AliasToken aliasToken = new AliasToken(definedNode);
				if (aliasToken.isValidAliasToken()) {
					Set<AliasToken> aliases = aliasInfo.aliasesOf(aliasToken);
					// Two definitions land in the same entry when aliasesOf returns equal sets for
					// them.
					if (bits.containsKey(aliases)) {
						intSet = bits.get(aliases);
						intSet.add(new Integer(position));
						bits.put(aliases, intSet);
					} else {
						intSet = new HashSet<Integer>();
						intSet.add(new Integer(position));
						bits.put(aliases, intSet);
					}
				}
				position++;
			}
		}
		return bits;
	}
	
	/**
	 * Records each reaching definition with a valid alias token as a (defining flow node, alias
	 * token) pair on this node.
	 */
	private void addReachingDefinitions(BitSet in, ICFlowNode flowNode, int currentDefinitionIndex) {
		for (int i = in.nextSetBit(0); i >= 0; i = in.nextSetBit(i + 1)) {
			int indexInDefBundle = getIndexInDefinitionBundleForNthDefinition(definitionBundles, i);
			ICFlowNode reachingNode = definitionBundles.get(indexInDefBundle).fst;
			IASTNode definedNode = definitionBundles.get(indexInDefBundle).snd;
			AliasToken definedAliasToken = new AliasToken(definedNode);
			if (definedAliasToken.isValidAliasToken()) {
				Set<Pair<ICFlowNode, AliasToken>> reachingDefs = flowNode.getAttribute("REACHING_DEFS", new HashSet<Pair<ICFlowNode, AliasToken>>());
				reachingDefs.add(Pair.of(reachingNode, definedAliasToken));
				flowNode.setAttribute("REACHING_DEFS", reachingDefs);
			}
		}
	}
	/**
	 * Records reaching definitions whose alias token has the same identifier object as this node's
	 * own definition. Nothing is recorded for nodes that define nothing or for null identifiers.
	 */
	private void addOutputDependence(BitSet in, ICFlowNode flowNode, int currentDefinitionIndex) {
		if (currentDefinitionIndex < 0) return;
		
		for (int i = in.nextSetBit(0); i >= 0; i = in.nextSetBit(i + 1)) {
			int indexInDefBundle = getIndexInDefinitionBundleForNthDefinition(definitionBundles, i);
			// Depends only on currentDefinitionIndex, so the same list index is produced on every
			// iteration.
			int indexOfFlowNode = getIndexInDefinitionBundleForNthDefinition(definitionBundles, currentDefinitionIndex);
			ICFlowNode reachingNode = definitionBundles.get(indexInDefBundle).fst;
			IASTNode definedNode = definitionBundles.get(indexInDefBundle).snd;
			IASTNode tempFlowNode = definitionBundles.get(indexOfFlowNode).snd;
			AliasToken definedAliasToken = new AliasToken(definedNode);
			AliasToken tempToken = new AliasToken(tempFlowNode);
			if (definedAliasToken.isValidAliasToken() && tempToken.isValidAliasToken() && tempToken.getIdentifier() == definedAliasToken.getIdentifier() && tempToken.getIdentifier() != null) {
				Set<Pair<ICFlowNode, AliasToken>> outputDep = flowNode.getAttribute("OUTPUT_DEP", new HashSet<Pair<ICFlowNode, AliasToken>>());
				outputDep.add(Pair.of(reachingNode, definedAliasToken));
				flowNode.setAttribute("OUTPUT_DEP", outputDep);
			}
		}
	}
}
