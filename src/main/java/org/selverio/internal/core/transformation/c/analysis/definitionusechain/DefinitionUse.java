/*
 * Builds a per-node view of definitions and uses and runs a backward fixed point, in = use ∪ (out
 * − def), over the function's flow nodes. It then tags each defining node with the nodes
 * downstream that use one of its aliases. The constructor collects definition and use bundles
 * through visitors and builds an alias analysis over the enclosing translation unit. It then
 * precomputes the use and def maps, which need both the bundles and the alias analysis. run() does
 * the data flow and writes the "DefUse" attributes.
 */
package org.selverio.internal.core.transformation.c.analysis.definitionusechain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.alias.HardekopfAliasAnalysis;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.reachingdefinition.DefinitionComputer;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class DefinitionUse {
	
	public ArrayList<ICFlowNode> flowNodes;
	/**
	 * One entry per node in flowNodes order, with a null second element when the node defines
	 * nothing.
	 */
	public ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundles;
	private ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundles;
	/**
	 * Node to pairs of (that node, an expression it uses); the gen set of the flow equation.
	 */
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> use;
	/**
	 * Defining node to pairs of (use node, used expression) naming an alias of what it defines;
	 * this is the kill set.
	 */
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> def;
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> out;
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> in;
	private HardekopfAliasAnalysis aliasAnalysis;

	
	public DefinitionUse(ICFlowNode node){
		this.out=new HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>>();
		this.in=new HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>>();
		this.flowNodes = ControlFlow.sortedNodesForForwardAnalysis(node);
		// Reversed so the backward pass handles later nodes first, which lets values spread in
		// fewer passes.
		Collections.reverse(flowNodes);
		definitionBundles = createDefinitionBundles();
		useBundles = createUseBundles();
		 
		// The alias analysis covers the whole translation unit, and getDef relies on it, so it is
		// built before getDef runs.
		CTranslationUnit tu = node.findNearestAncestor(CTranslationUnit.class);
		aliasAnalysis=new HardekopfAliasAnalysis(tu);
		use = getUse();
		def = getDef();	 
	}

	
	public void run(){
		boolean updated=true;
		// tempIn persists across passes, so a successor's value from an earlier pass or earlier in
		// this pass is visible.
		HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> tempIn = new HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>>();
		while(updated){
			updated=false;
			for(ICFlowNode flowNode: flowNodes){
				Set<ICFlowNode> successors = ControlFlow.successors(flowNode);
				if(successors!= null && !successors.isEmpty()){
					Set<Pair<ICFlowNode, IASTNode>> inSuccessor = new HashSet<Pair<ICFlowNode, IASTNode>>();
					for(ICFlowNode successor: successors){
						// Function entry and exit successors contribute nothing to out.
						if(!(successor instanceof CFunctionEntryNode) && !(successor instanceof CFunctionExitNode) && tempIn.get(successor)!=null){
							inSuccessor.addAll(tempIn.get(successor));
						}
					}
					// When no successor contributes, any out value from an earlier pass stays as
					// it was.
					if(!inSuccessor.isEmpty()){
						out.put(flowNode, inSuccessor);
					}
			}
			Set<Pair<ICFlowNode, IASTNode>> outMinusDefValues = new HashSet<Pair<ICFlowNode, IASTNode>>();
			Set<Pair<ICFlowNode, IASTNode>> useUnionOutMinusDefValues = new HashSet<Pair<ICFlowNode, IASTNode>>();
			// With no out set the difference stays empty, so in reduces to the node's own uses;
			// with no uses, in is just out minus def.
			if(out.get(flowNode)!=null && def.get(flowNode)!=null){
				outMinusDefValues = difference(out.get(flowNode), def.get(flowNode));
			}
			else if(out.get(flowNode)!=null && def.get(flowNode)==null){
				outMinusDefValues = out.get(flowNode);
			}
			if(outMinusDefValues!=null && use.get(flowNode)!=null){
				useUnionOutMinusDefValues = union(outMinusDefValues, use.get(flowNode));
			}
			else if(outMinusDefValues==null){
				useUnionOutMinusDefValues = use.get(flowNode);
			}
			else if(use.get(flowNode)==null){
				useUnionOutMinusDefValues = outMinusDefValues;
			}
			tempIn.put(flowNode, useUnionOutMinusDefValues);
			}
			// The loop ends when a full pass reproduces the same in map.
			if(!in.equals(tempIn)){
				updated=true;
				in.putAll(tempIn);
			}
		}
		addDefinitionUse();
	}
	
	private ArrayList<Pair<ICFlowNode, IASTNode>> createDefinitionBundles(){
		ArrayList<Pair<ICFlowNode, IASTNode>> bundle = new ArrayList<Pair<ICFlowNode, IASTNode>>();
		Pair<ICFlowNode, IASTNode> defNodePair;
		for(ICFlowNode node: flowNodes){
			try{
				defNodePair = node.processUsing(new DefinitionComputer());
				if(defNodePair!=null){
					bundle.add(defNodePair);
				}
				else{
					bundle.add(new Pair<ICFlowNode, IASTNode>(node, null));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return bundle;
	}
	
	private ArrayList<Pair<ICFlowNode, List<IASTNode>>> createUseBundles(){
		ArrayList<Pair<ICFlowNode, List<IASTNode>>> bundle = new ArrayList<Pair<ICFlowNode, List<IASTNode>>>();
		Pair<ICFlowNode, List<IASTNode>> useNodePair;
		for(ICFlowNode node: flowNodes){
			try{
				useNodePair = node.processUsing(new UseComputer());
				if(useNodePair!=null){
					bundle.add(useNodePair);
				}
				else{
					bundle.add(new Pair<ICFlowNode, List<IASTNode>>(node, null));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return bundle;
	}
	
	/**
	 * Pairs bundles by node identity and records every expression each node uses, keyed by that
	 * node.
	 */
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> getUse(){
		HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> uses = new HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>>();
		for(Pair<ICFlowNode, IASTNode> defBundle : definitionBundles){
			for(Pair<ICFlowNode, List<IASTNode>> useBundle : useBundles){
				if(useBundle.snd!=null && defBundle.fst==useBundle.fst){
					for(IASTNode useSnd : useBundle.snd){
						if(uses.containsKey(defBundle.fst)){
							uses.get(defBundle.fst).add(Pair.of(defBundle.fst, useSnd));
						}
						else{
							Set<Pair<ICFlowNode, IASTNode>> intSet = new HashSet<Pair<ICFlowNode, IASTNode>>();
							intSet.add(Pair.of(defBundle.fst, useSnd));
							uses.put(defBundle.fst, intSet);
						}
					}
				}
			}
		}
		return uses;
	}
	
	/**
	 * For each definition, scans the use bundles in list order until it meets the defining node's
	 * own bundle with uses. For each alias of the defined expression, it keeps the first use in a
	 * bundle whose text matches that alias.
	 */
	private HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> getDef(){
		HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>> defs = new HashMap<ICFlowNode, Set<Pair<ICFlowNode, IASTNode>>>();
		for(Pair<ICFlowNode, IASTNode> defBundle : definitionBundles){
			for(Pair<ICFlowNode, List<IASTNode>> useBundle : useBundles){
				if(useBundle.snd!=null ){
					if(defBundle.fst==useBundle.fst)
						break;
					IASTNode definedNode = defBundle.snd;		
					AliasToken aliasToken = new AliasToken(definedNode);
					if(aliasToken.isValidAliasToken()){
						Set<AliasToken> aliases = aliasAnalysis.aliasesOf(aliasToken);
						if(aliases!=null){
							for(AliasToken alias : aliases){
								for(IASTNode useSnd : useBundle.snd){
									// Texts are compared after replaceComments, so "*p" and "&p"
									// both match an alias named p.
									if(useSnd!=null && defBundle.snd!=null && replaceComments(useSnd.toString()).equals(alias.getIdentifier().getText())){
										if(defs.containsKey(defBundle.fst)){
											defs.get(defBundle.fst).add(Pair.of(useBundle.fst, useSnd));
											break;
											}
										else{
											Set<Pair<ICFlowNode, IASTNode>> intSet = new HashSet<Pair<ICFlowNode, IASTNode>>();
											intSet.add(Pair.of(useBundle.fst, useSnd));
											defs.put(defBundle.fst, intSet);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return defs;
	}
	
	/**
	 * For each defining node with an out set, collects the nodes whose out expressions match an
	 * alias of the defined expression. It stores Pair(aliases, those nodes) as "DefUse", rewriting
	 * the attribute as matches accumulate.
	 */
	private void addDefinitionUse(){
		for(Pair<ICFlowNode, IASTNode> defBundle : definitionBundles){
			if(defBundle.snd==null)
				continue;
			if(out.containsKey(defBundle.fst)){
				Set<ICFlowNode> temp = new HashSet<ICFlowNode>();
				for(Pair<ICFlowNode, IASTNode> outPair :  out.get(defBundle.fst)){
						IASTNode definedNode = defBundle.snd;		
						AliasToken aliasToken = new AliasToken(definedNode);
						if(aliasToken.isValidAliasToken()){
							Set<AliasToken> aliases = aliasAnalysis.aliasesOf(aliasToken);
							if(aliases!=null){
								for(AliasToken alias : aliases){
									if(outPair.snd!=null && alias.getIdentifier().getText().equals(replaceComments(outPair.snd.toString()))){
										temp.add(outPair.fst);
									}
								}
							}
							defBundle.fst.setAttribute("DefUse", Pair.of(aliases, temp));
						}
					}
				}
	     }
	 }
	
	/**
	 * Returns a new set and leaves both inputs untouched.
	 */
	public static <T> Set<T> union(Set<T> setA, Set<T> setB) {
	    Set<T> tmp = new HashSet<T>(setA);
	    tmp.addAll(setB);
	    return tmp;
	}
	
	/**
	 * Pairs count as equal when the trimmed text of both node and expression match, even if they
	 * are different objects.
	 */
	public Set<Pair<ICFlowNode, IASTNode>> difference(Set<Pair<ICFlowNode, IASTNode>> setA, Set<Pair<ICFlowNode, IASTNode>> setB){
		Set<Pair<ICFlowNode, IASTNode>> tmp = new HashSet<Pair<ICFlowNode, IASTNode>>();
		for(Pair<ICFlowNode, IASTNode> x : setA){
			boolean contain = false;
			for(Pair<ICFlowNode, IASTNode> y : setB){
				if(x.fst!=null && y.fst!=null && x.snd!=null && x.fst!=null && x.fst.toString().trim().equals(y.fst.toString().trim()) && x.snd.toString().trim().equals(y.snd.toString().trim())){
					contain=true;
				}
			}
			if(!contain){
				tmp.add(x);
			}
		}
		return tmp;
	}
	private String replaceComments(String withComments) {
		return  withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "")
										 .replace("*", "").replace("&", "")
										 .trim();
	}
}
