/*
 * Finds anti-dependences, where a flow node redefines a location that an earlier node reads, using
 * a forward fixed-point analysis of reaching uses over the flow graph reached from the given node.
 * The constructor builds a definition bundle and a use bundle for each node, in sorted node order,
 * and gives each node that has uses a bit position. It also maps the alias sets of used tokens to
 * those positions. run then repeats out = (in minus killed uses) plus this node's use until no out
 * set changes. A use that is in a node's in set but not in its out set was killed by that node's
 * definition, so the node holding that use records the pair in its ANTI_DEPS attribute.
 */
package org.selverio.internal.core.transformation.c.analysis.antidependence;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.alias.HardekopfAliasAnalysis;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.definitionusechain.UseComputer;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ControlFlow;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.reachingdefinition.DefinitionComputer;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

@SuppressWarnings({ "deprecation" })
// TODO Provide indication through attributes as to the nature of antidependence (e.g., between
// scalar variables, between heap variables, etc.)

public class AntiDependenceAnalysis {

    // Flow nodes in forward-analysis order; a node's position here is also its position in
    // definitionBundles and useBundles.
    private ArrayList<ICFlowNode> flowNodes;
    // One entry per flow node, holding the AST nodes it reads, or null when it reads nothing or
    // use computation threw.
    private ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundles;
    // Number of bits in each set: one for each node whose use list is non-empty and has a non-null
    // first entry.
    private int useCount;
    // Out set of each node from the latest pass; bit i set means the reads of the i-th use node
    // still reach past that node.
    private HashMap<ICFlowNode, BitSet> outMap;
    // Maps the alias set of each used token to the bit positions of the use nodes reading a token
    // with that alias set; a definition kills positions only when its own alias set equals a key
    // here.
    private HashMap<Set<AliasToken>, HashSet<Integer>> bitPositions;
    private HardekopfAliasAnalysis aliasAnalysis;
    // One entry per flow node, holding the AST node it defines, or null.
    private ArrayList<Pair<ICFlowNode, IASTNode>> definitionBundles;

    public AntiDependenceAnalysis(ICFlowNode node) {

        this.flowNodes = ControlFlow.sortedNodesForForwardAnalysis(node);

        CTranslationUnit tu = node.findNearestAncestor(CTranslationUnit.class);
        this.aliasAnalysis = new HardekopfAliasAnalysis(tu);
        // Both bundle lists get exactly one entry per node even when a computer returns null or
        // throws, so their indexes stay aligned with flowNodes.
        this.definitionBundles = createDefinitionBundles(flowNodes);
        this.useBundles = createUseBundles(flowNodes);
        this.useCount = countUseNodes(useBundles);
        // Bit numbering here matches currentUseIndex and getIndexInUseBundleForNthUse because all
        // three skip the same entries.
        this.bitPositions = setBitPositions(useBundles, aliasAnalysis);
        this.outMap = new HashMap<ICFlowNode, BitSet>();
    }

    @SuppressWarnings("unchecked")
    public void run() {

        boolean updated = true;

        // Every out set starts empty, so each pass only adds uses until the least fixed point is
        // reached.
        for (ICFlowNode flowNode : flowNodes) {
            outMap.put(flowNode, new BitSet(useCount));
        }

        while (updated) {
            updated = false;

            for (ICFlowNode n : flowNodes) {

                BitSet temp = new BitSet(useCount);
                int currentIndex = flowNodes.indexOf(n);
                // Bit position of this node's use, or -1 when it has none; the lookup matches use
                // lists by object identity.
                int currentUseIndex = currentUseIndex(useBundles, useBundles.get(currentIndex));
                Set<ICFlowNode> prevNodes = ControlFlow.predecessors(n);
                if (prevNodes != null && !prevNodes.isEmpty()) {
                    for (ICFlowNode prevNode : prevNodes) {
                        // Out sets of function entry and exit nodes are left out of in, so uses do
                        // not flow through them.
                        if ((!(prevNode instanceof CFunctionEntryNode))
                                && !((prevNode instanceof CFunctionExitNode))) {
                            if (outMap.get(prevNode) == null) {
                                System.out.println(prevNode + " of  " + n + " does not have any problem");
                            } else {
                                temp.or(outMap.get(prevNode));
                            }
                        }
                    }
                }
                // in is kept apart from temp because it is needed at the end to find which
                // incoming uses this node killed.
                BitSet in = (BitSet) temp.clone();
                List<IASTNode> usedNode = null;
                if (currentUseIndex >= 0) {
                    usedNode = useBundles.get(currentUseIndex).snd;
                }
                BitSet gen = new BitSet(useCount);
                if (currentUseIndex >= 0) {
                    gen.set(currentUseIndex);
                }

                // usedNode is non-null exactly when currentUseIndex is at least 0, so in the else
                // branch gen stays empty.
                if (usedNode != null) {
                    BitSet kill = new BitSet(useCount);
                    IASTNode def = definitionBundles.get(currentIndex).snd;
                    AliasToken aliasToken = new AliasToken(def);
                    // The own use is spared below, so in x = x + 1 the read of x stays in the
                    // node's out set while earlier reads of x are killed.
                    if (def != null && aliasToken.isValidAliasToken()) {
                        Set<AliasToken> aliases = aliasAnalysis.aliasesOf(aliasToken);
                        Set<Integer> intPositions = bitPositions.get(aliases);
                        if (intPositions != null) {
                            for (Integer intPosition : intPositions) {
                                int pos = intPosition.intValue();
                                if (pos == currentUseIndex) {
                                    continue;
                                } else {
                                    kill.set(pos);
                                }
                            }

                        }
                    }
                    gen.andNot(kill);
                    temp = (BitSet) in.clone();
                    temp.andNot(kill);
                    // out = (in minus kill) plus gen; any change from the previous pass forces
                    // another pass.
                    temp.or(gen);
                    BitSet currentOut = outMap.get(n);
                    if (!currentOut.equals(temp)) {
                        updated = true;
                    }
                    outMap.put(n, temp);
                } else {
                    temp = (BitSet) in.clone();
                    BitSet kill = new BitSet(useCount);
                    IASTNode def = definitionBundles.get(currentIndex).snd;
                    AliasToken aliasToken = new AliasToken(def);
                    if (def != null && aliasToken.isValidAliasToken()) {
                        Set<AliasToken> aliases = aliasAnalysis.aliasesOf(aliasToken);
                        Set<Integer> intPositions = bitPositions.get(aliases);
                        if (intPositions != null) {
                            for (Integer intPosition : intPositions) {
                                int pos = intPosition.intValue();
                                if (pos == currentUseIndex) {
                                    continue;
                                } else {
                                    kill.set(pos);
                                }
                            }

                        }
                    }

                    // Same transfer as above with an empty gen, so out is in minus the uses this
                    // definition kills.
                    temp.andNot(kill);
                    temp.or(gen);
                    BitSet currentOut = outMap.get(n);
                    if (!currentOut.equals(temp)) {
                        updated = true;
                    }
                    outMap.put(n, temp);
                }

                // Set ATTR
                // U intersection (currentIn xor In(i))
                BitSet changedBits = (BitSet) in.clone();
                // Keeps the bits in in but not in out, which are the uses this node killed; e.g.
                // for y = x at position 0 followed by x = 2, the second node has in {0}, kill {0}
                // and out {}, so bit 0 is reported.
                changedBits.xor(temp);
                changedBits.and(in);
                // Runs on every pass, not only once the fixed point is reached.
                addAntiDependence(changedBits, n, currentUseIndex);
            }
        }
    }

    public ArrayList<Pair<ICFlowNode, List<IASTNode>>> getUseBundles() {
        return this.useBundles;
    }

    public HashMap<Set<AliasToken>, HashSet<Integer>> getBitPositions() {
        return this.bitPositions;
    }

    public int getUseCount() {
        return this.useCount;
    }

    // Runs UseComputer on each node; a null result or any exception still adds a (node, null)
    // entry, keeping one entry per node in flowNodes order.
    private ArrayList<Pair<ICFlowNode, List<IASTNode>>> createUseBundles(ArrayList<ICFlowNode> nodes) {

        ArrayList<Pair<ICFlowNode, List<IASTNode>>> bundle = new ArrayList<Pair<ICFlowNode, List<IASTNode>>>();

        for (ICFlowNode node : nodes) {
            try {
                Pair<ICFlowNode, List<IASTNode>> defNodePair = node.processUsing(new UseComputer());
                if (defNodePair != null) {
                    bundle.add(defNodePair);
                    continue;
                }
                bundle.add(new Pair<ICFlowNode, List<IASTNode>>(node, null));
            } catch (Exception e) {
                e.printStackTrace();
                bundle.add(new Pair<ICFlowNode, List<IASTNode>>(node, null));
            }

        }

        return bundle;
    }

    // Counts the entries that get a bit position; the same three-part test is used in
    // setBitPositions, currentUseIndex and getIndexInUseBundleForNthUse and must stay identical in
    // all of them.
    private int countUseNodes(ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundlesList) {

        int size = 0;

        for (Pair<ICFlowNode, List<IASTNode>> useBundle : useBundlesList) {
            if (useBundle.snd != null && useBundle.snd.size() > 0 && useBundle.snd.get(0) != null) {
                size++;
            }
        }

        return size;
    }

    // Gives positions 0, 1, 2, ... to use nodes in list order and files each valid used token's
    // alias set under that node's position; the position advances even when none of the node's
    // tokens is valid.
    private HashMap<Set<AliasToken>, HashSet<Integer>> setBitPositions(
            ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundles, HardekopfAliasAnalysis aliasInfo) {

        int position = 0;
        HashMap<Set<AliasToken>, HashSet<Integer>> bits = new HashMap<Set<AliasToken>, HashSet<Integer>>();
        for (Pair<ICFlowNode, List<IASTNode>> useBundle : useBundles) {
            if (useBundle.snd != null && useBundle.snd.size() > 0 && useBundle.snd.get(0) != null) {
                List<IASTNode> usedNodes = useBundle.snd;
                for (IASTNode usedNode : usedNodes) {
                    AliasToken aliasToken = new AliasToken(usedNode);
                    if (aliasToken.isValidAliasToken()) {
                        Set<AliasToken> aliases = aliasInfo.aliasesOf(aliasToken);
                        if (bits.containsKey(aliases)) {
                            HashSet<Integer> intSet = bits.get(aliases);
                            intSet.add(new Integer(position));
                            bits.put(aliases, intSet);
                        } else {
                            HashSet<Integer> intSet = new HashSet<Integer>();
                            intSet.add(new Integer(position));
                            bits.put(aliases, intSet);
                        }
                    }
                }
                position++;
            }
        }

        return bits;
    }

    // Returns how many use nodes come before the one whose list is the very same object as
    // pair.snd, or -1 when pair has no uses, since such a list never passes the test.
    private int currentUseIndex(ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundlesList,
            Pair<ICFlowNode, List<IASTNode>> pair) {

        int index = 0;
        for (Pair<ICFlowNode, List<IASTNode>> useBundle : useBundlesList) {
            if (useBundle.snd != null && useBundle.snd.size() > 0 && useBundle.snd.get(0) != null) {
                if (useBundle.snd == pair.snd) {
                    return index;
                }
                index++;
            }
        }

        return -1; // node not found
    }

    // Works like createUseBundles but with DefinitionComputer, giving at most one defined AST node
    // per flow node.
    private ArrayList<Pair<ICFlowNode, IASTNode>> createDefinitionBundles(ArrayList<ICFlowNode> nodes) {

        ArrayList<Pair<ICFlowNode, IASTNode>> bundle = new ArrayList<Pair<ICFlowNode, IASTNode>>();

        for (ICFlowNode node : nodes) {
            try {
                Pair<ICFlowNode, IASTNode> defNodePair = node.processUsing(new DefinitionComputer());

                if (defNodePair != null) {
                    bundle.add(defNodePair);
                    continue;
                }
                bundle.add(new Pair<ICFlowNode, IASTNode>(node, null));
            } catch (Exception e) {
                e.printStackTrace();
                bundle.add(new Pair<ICFlowNode, IASTNode>(node, null));
            }
        }

        return bundle;
    }

    // Reverses the bit numbering by skipping entries without uses, returning the list index of the
    // n-th use node counted from 0; e.g. for entries [null, [x], null, [y]] and n = 1 it returns
    // 3. A negative n gives -1.
    private int getIndexInUseBundleForNthUse(ArrayList<Pair<ICFlowNode, List<IASTNode>>> useBundlesList, int n) {

        int index = -1;

        if (n < 0) {
            return -1;
        }
        for (; n >= 0; n--) {
            index++;
            List<IASTNode> usedNode = useBundles.get(index).snd;
            while (!(usedNode != null && usedNode.size() > 0 && usedNode.get(0) != null)) {
                index++;
                usedNode = useBundles.get(index).snd;
            }
        }

        return index;
    }

    @SuppressWarnings("unchecked")
    private void addAntiDependence(BitSet changedBits, ICFlowNode flowNode, int currentDefinitionIndex) {

        // Each set bit is a use killed by flowNode's definition.
        for (int i = changedBits.nextSetBit(0); i >= 0; i = changedBits.nextSetBit(i + 1)) {

            int indexInDefBundle = getIndexInUseBundleForNthUse(useBundles, i);
            // The bundle lists share flowNodes order, so the use-list index also picks the node
            // holding that use out of definitionBundles.
            ICFlowNode definingNode = definitionBundles.get(indexInDefBundle).fst;
            // The definition made by flowNode itself, which becomes the token recorded against the
            // using node.
            IASTNode antiDep = definitionBundles.get(flowNodes.indexOf(flowNode)).snd;
            AliasToken flowNodeAliasToken = new AliasToken(antiDep);

            if (flowNodeAliasToken.isValidAliasToken()) {

                // Reads the node's existing set, or the new empty set passed as the fallback, then
                // adds (redefining node, token) and stores the set back.
                Set<Pair<ICFlowNode, AliasToken>> antiDeps = (Set<Pair<ICFlowNode, AliasToken>>) definingNode
                        .getAttribute("ANTI_DEPS", new HashSet<Pair<ICFlowNode, AliasToken>>());

                antiDeps.add(Pair.of(flowNode, flowNodeAliasToken));
                definingNode.setAttribute("ANTI_DEPS", antiDeps);

            }
        }
    }
}
