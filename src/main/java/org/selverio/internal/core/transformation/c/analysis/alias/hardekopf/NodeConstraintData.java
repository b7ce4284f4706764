/*
 * Builds and exports an alias-analysis graph: a list of nodes indexed by id, two maps from a
 * declaring token to its value or object node, and a list of constraints between nodes. The
 * constructor seeds three fixed nodes and one ADDR_OF constraint. addNode and addConstraint then
 * append with an id equal to the list size, so ids match positions. rearrangeForGalois reorders
 * and renumbers the nodes, and the two getGaloisFormat methods write counts followed by
 * comma-separated rows. Lookups by identifier go through findDeclaration, so any use of a name
 * reaches the node stored under its declaring token.
 */
package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

public class NodeConstraintData {
    /**
     * Position in this list equals the node's id, both after appends and after rearrangeForGalois
     * replaces the list.
     */
    private ArrayList<AliasNode> nodes;
    /**
     * A later node with the same token and kind replaces the earlier map entry, though both stay
     * in nodes; nodes with a null identifier all share the null key.
     */
    private HashMap<Token, AliasNode> valNodes;
    private HashMap<Token, AliasNode> objNodes;
    public LinkedList<AliasConstraint> constraints;
    
    public NodeConstraintData() {
        nodes = new ArrayList<>();
        valNodes = new HashMap<>();
        objNodes = new HashMap<>();
        
        // Three fixed nodes at ids 0, 1 and 2.
        nodes.add(new AliasNode(null, 0, 0, false));
        AliasNode i2p = new AliasNode(null, 1, 1, false);
        nodes.add(i2p);
        AliasNode p_i2p = new AliasNode(null, 2, 0, false);
        nodes.add(p_i2p);
        
        constraints = new LinkedList<>();
        // Initial constraint from p_i2p to i2p.
        constraints.add(new AliasConstraint(0, p_i2p, i2p, AliasConstraint.ADDR_OF, 0)); 
    }
    
    public AliasNode addNode(Token identifier, int size, boolean flag) 
            throws IllegalArgumentException {
        // Taken before the add, so the first node added after construction gets id 3.
        int id = nodes.size();
        AliasNode newNode = new AliasNode(identifier, id, size, flag);
        nodes.add(newNode);
        // Nodes whose isValue is false are stored as objects.
        if (newNode.isValue()) {
            valNodes.put(identifier, newNode);
        } else {
            objNodes.put(identifier, newNode);
        }
        return newNode;
    }
    
    public AliasConstraint addConstraint(AliasNode src, AliasNode dst, int type, int offset) 
            throws IllegalArgumentException {
        // Checked before an id is taken, so a rejected call leaves the constraint ids contiguous.
        if (src == null || dst == null) {
            throw new IllegalArgumentException("AliasConstraint cannot have a null src or dst.");
        }
        int id = constraints.size();
        AliasConstraint newConstraint = new AliasConstraint(id, src, dst, type, offset);
        constraints.add(newConstraint);
        return newConstraint;
    }
    
    public AliasNode getValue(Token identifier) {
        // When no declaration is found the lookup uses the null key, returning whichever node was
        // last stored under it.
        Token definition = findDeclaration(identifier);
        return valNodes.get(definition);
    }
    
    public AliasNode getObject(Token identifier) {
        Token definition = findDeclaration(identifier);
        return objNodes.get(definition);
    }

    public AliasNode getNodeWithId(int id) {
        // Throws IndexOutOfBoundsException for an id outside 0 to numberOfNodes() - 1.
        return nodes.get(id);
    }
    
    public int numberOfNodes() {
        return nodes.size();
    }
    
    public void rearrangeForGalois() {
        // Keep the three fixed nodes first, then all object nodes, then all
        // value nodes, renumbering ids to match the new positions.
        ArrayList<AliasNode> adjustedNodes = new ArrayList<>(nodes.size());
        for (int i = 0; i < 3; i++) {
            adjustedNodes.add(nodes.get(i));
        }
        // Example: nodes 3 (value), 4 (object), 5 (value) become 3 (old 4), 4 (old 3), 5 (old 5).
        for (int i = 3; i < nodes.size(); i++) {
            AliasNode node = nodes.get(i);
            if (node.isObject()) {
                node.setId(adjustedNodes.size());
                adjustedNodes.add(node);
            }
        }
        
        for (int i = 3; i < nodes.size(); i++) {
            AliasNode node = nodes.get(i);
            if (node.isValue()) {
                node.setId(adjustedNodes.size());
                adjustedNodes.add(node);
            }
        }
        nodes = adjustedNodes;
    }
    
    public String getGaloisFormatNodes() {
        StringBuilder sb = new StringBuilder();
        // Total nodes
        int numNodes = nodes.size();
        sb.append(String.valueOf(numNodes) + "\n");
        // Id of the last object node: the object nodes follow the fixed nodes
        int lastObjNode = 2;
        for (int i = 3; i < nodes.size(); i++) {
            if (nodes.get(i).isObject()) {
                lastObjNode++;
            }
        }
        sb.append(String.valueOf(lastObjNode) + "\n");
        // last function node 
        int lastFunctionNode = 0;
        sb.append(String.valueOf(lastFunctionNode) + "\n");
        // One row per node as id,size,flag, for example "3,1,0".
        for (AliasNode node : nodes) {
            sb.append(String.valueOf(node.getId()) + ",");
            sb.append(String.valueOf(node.getObjSize() + ","));
            sb.append(node.isFlag() ? "1" : "0");
            sb.append("\n");
        }
        return sb.toString();
    }
    
    public String getGaloisFormatConstraints() {
        StringBuilder sb = new StringBuilder();
        int numConstraints = constraints.size();
        sb.append(String.valueOf(numConstraints) + "\n");
        for (AliasConstraint constraint : constraints) {
            sb.append(String.valueOf(constraint.getId()) + ",");
            AliasNode src = constraint.getSrc();
            // Node ids are read at export time, so ids renumbered by rearrangeForGalois appear
            // here.
            sb.append(String.valueOf(src.getId()) + ",");
            AliasNode dst = constraint.getDst();
            sb.append(String.valueOf(dst.getId()) + ",");
            sb.append(String.valueOf(constraint.getType()) + ",");
            sb.append(String.valueOf(constraint.getOffset()) + "\n");
        }
        
        return sb.toString();
    }
    
    public static Token findDeclaration(Token identifier) {
        Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
        if (definitions.size() == 0) {
            // Not all identifiers have a declaration. Eg. functions
            return null;
        } else {
            // With several declarations, the one returned depends on the set's iteration order.
            return definitions.iterator().next().findToken();
        }
    }

}
