/*
 * Computes, for each kind of C syntax node and for the function entry and exit pseudo-nodes, the
 * set of flow nodes that control can reach once that node finishes. Most cases delegate to
 * ControlFlow.findNonJumpExit. If, do, for, while, switch and labeled statements also collect the
 * return, break, continue and goto targets inside them through addJumpExits. Break, continue,
 * goto, constants, identifiers, string and compound literals and element accesses yield a fresh
 * empty set. Compound statements also turn exit markers found among their jump exits into the
 * enclosing function's exits or the block's predecessors. Sets are combined with
 * ControlFlowUtil.mergeNodeSets, which adds into its first argument and returns that same set.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Comparator;
import java.util.HashSet;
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
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;

/**
 * Processes a node as a control exit. Finds the nodes that are reachable after the current node executes. 
 */
class ControlExitProcessor implements ICFlowNodeProcessor<Set<ICFlowNode>, Error> {
    
    /**
     * Orders the empty TreeSets this processor creates. A TreeSet also uses its comparator for
     * equality, so two nodes that compare as 0 are stored once.
     */
    protected static Comparator<ICFlowNode> COMPARATOR = new FlowNodeComparator();
    
    @Override
    public Set<ICFlowNode> process(CFunctionEntryNode node) throws Error {
        // The entry and exit pseudo-nodes have no nested jumps, so only their fall-through
        // successors are returned.
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CFunctionExitNode node) throws Error {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CDeclaration declaration) throws Error {
        // Declarations and their parts cannot contain jumps, so only fall-through exits are
        // needed.
        return ControlFlow.findNonJumpExit(declaration);
    }
    
    @Override
    public Set<ICFlowNode> process(CInitDeclarator cInitDeclarator) {
        return ControlFlow.findNonJumpExit(cInitDeclarator);
    }
    
    @Override
    public Set<ICFlowNode> process(CParameterDeclaration paramDeclaration) throws Error {
        return ControlFlow.findNonJumpExit(paramDeclaration);
    }
    
    @Override
    public Set<ICFlowNode> process(CFunctionDefinition funcDef) throws Error {
        // A function's exits are the body's fall-through exits plus every return target inside it.
        // Plain addAll is used here, so exit markers from both sets are kept rather than dropped
        // as mergeNodeSets would drop them.
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(funcDef.getCompoundStatement());
        nodes.addAll(ControlFlow.searchForReturnExits(funcDef.getCompoundStatement()));
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CCompoundStatement stmt) {
        // Fall-through exits and return targets make up the base result. Break, continue, goto and
        // return targets are gathered separately below, because exit markers among them must be
        // resolved before they are added.
        Set<ICFlowNode> flowNodes = ControlFlow.findNonJumpExit(stmt);
        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.searchForReturnExits(stmt));
        
        // Exits from break
        Set<ICFlowNode> controlExitNodes = ControlFlow.searchForBreakExits(stmt);
        // Exits from continue
        controlExitNodes = ControlFlowUtil.mergeNodeSets(controlExitNodes, ControlFlow.searchForContinueExits(stmt));
        // Exits from goto
        controlExitNodes = ControlFlowUtil.mergeNodeSets(controlExitNodes, ControlFlow.searchForGotoExits(stmt, new HashSet<CGotoStatement>()));
        // Exits from return
        controlExitNodes = ControlFlowUtil.mergeNodeSets(controlExitNodes, ControlFlow.searchForReturnExits(stmt));
        
        // An exit marker among the jump exits means a jump leaves this block. The markers are
        // removed in place and replaced by real nodes: the function's exits when this block is a
        // function body, otherwise this block's predecessors.
        if (ControlFlowUtil.containsExitNode(controlExitNodes)) {
            ControlFlowUtil.removeExitNodes(controlExitNodes);
            if (stmt.getParent() instanceof CFunctionDefinition) {
                // The returned set is ignored because mergeNodeSets adds into flowNodes itself.
                // findExit on the function goes back through this processor's CFunctionDefinition
                // case.
                ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.findExit((ICFlowNode) stmt.getParent()));
            }
            else {
                Set<ICFlowNode> predecessors = ControlFlow.predecessors(stmt);
                // Predecessors may be null or empty, for example for a block with nothing before
                // it; in that case nothing is merged.
                if (predecessors != null && !predecessors.isEmpty()) {
                    ControlFlowUtil.mergeNodeSets(flowNodes, predecessors);
                }
            }
        }
        // Plain addAll is used, so any marker already in flowNodes stays alongside the jump
        // targets, whose markers were already removed above.
        flowNodes.addAll(controlExitNodes);
        return flowNodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CExpressionStatement stmt) {
        // An expression statement that wraps a compound statement expression is handled like that
        // block, so jumps inside it become exits of the statement.
        if (stmt.getExpression() instanceof CCompoundStatementExpression) {
            return process((CCompoundStatementExpression) stmt.getExpression());
        }
        return ControlFlow.findNonJumpExit(stmt);
    }
    
    @Override
    public Set<ICFlowNode> process(CIfStatement stmt) {
        // If, do, for, labeled, switch and while statements all follow this pattern: fall-through
        // exits first, then the jump targets found anywhere inside the statement.
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CBreakStatement stmt) {
        // A break has no exits of its own. Its target is reported when an enclosing statement or
        // block runs searchForBreakExits; the same holds for continue and goto.
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CCaseStatement stmt) {
        return ControlFlow.findNonJumpExit(stmt);
    }
    
    @Override
    public Set<ICFlowNode> process(CContinueStatement stmt) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CDefaultStatement stmt) {
        return ControlFlow.findNonJumpExit(stmt);
    }
    
    @Override
    public Set<ICFlowNode> process(CDefinedExpression expr) {
        // Callers must never route this node kind here; instead of returning a set it fails at
        // once with IllegalStateException.
        throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
    }
    
    @Override
    public Set<ICFlowNode> process(CDoStatement stmt) {
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CForStatement stmt) {
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CGotoStatement stmt) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CLabeledStatement stmt) {
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CReturnStatement stmt) {
        // Only fall-through exits are returned. The jump to the function's end is picked up by
        // searchForReturnExits when an enclosing node is processed.
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CSwitchStatement stmt) {
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CWhileStatement stmt) {
        Set<ICFlowNode> nodes = ControlFlow.findNonJumpExit(stmt);
        nodes = addJumpExits(stmt, nodes);
        return nodes;
    }
    
    @Override
    public Set<ICFlowNode> process(CArrayAccessExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CAssignmentExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CBinaryExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CCastExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CCommaExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CCompoundLiteralExpression node) {
        // Each empty result is a new set because callers such as mergeNodeSets and the
        // CFunctionDefinition case add into the returned set.
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CCompoundStatementExpression node) {
        // Delegates to the compound statement case, so exit markers in the inner block are
        // resolved exactly as for an ordinary block.
        return process(node.getCompoundStatement());
    }
    
    @Override
    public Set<ICFlowNode> process(CConstantExpression node) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CElementAccessExpression node) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CFunctionCallExpression node) {
        // Only fall-through exits are taken; the callee's own control flow is not followed.
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CIdentifierExpression node) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CPostfixUnaryExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CPrefixUnaryExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CSizeofExpression node) {
        return ControlFlow.findNonJumpExit(node);
    }
    
    @Override
    public Set<ICFlowNode> process(CStringLiteralExpression node) {
        return new TreeSet<ICFlowNode>(COMPARATOR);
    }
    
    @Override
    public Set<ICFlowNode> process(CTernaryExpression node) {
        // A ternary's branches are left to findNonJumpExit; no jump search is done for
        // expressions.
        return ControlFlow.findNonJumpExit(node);
    }
    
    /**
     * Adds jump exits to the given set of flow nodes
     * @param node the flow node to find jump exits from, i.e. return/break/continue/goto
     * @param flowNodes the flownodes to add the jump exit nodes to
     * @return a set of flow nodes
     */
    private Set<ICFlowNode> addJumpExits(ICFlowNode node, Set<ICFlowNode> flowNodes) {
        // Return, Break, Continue, GoTo
        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.searchForReturnExits(node));
        // Each merge drops the incoming set's exit markers when the accumulated set already holds
        // one. For example, if flowNodes already has a CTrueExitNode, a CFalseExitNode among the
        // break exits is discarded, so markers come only from the first set that had any.
        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.searchForBreakExits(node));
        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.searchForContinueExits(node));
        // A new empty skip set is passed on every call, so no goto is treated as already visited
        // at the start of the search.
        flowNodes = ControlFlowUtil.mergeNodeSets(flowNodes, ControlFlow.searchForGotoExits(node, new HashSet<CGotoStatement>()));
        return flowNodes;
    }
    
}
