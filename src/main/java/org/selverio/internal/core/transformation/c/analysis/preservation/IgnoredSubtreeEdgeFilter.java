/*
 * Decides which dependence changes a preservation check skips. An added, removed or retargeted
 * edge is ignored when either end lies inside a registered subtree, that is, when the end node or
 * one of its ancestors equals a registered node. determineFilteringEdges registers every
 * identifier and typedef-name token under a given node.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * A filter which ignores changes to dependencies from or to nodes which were specified by
 * calls to {@link #ignoreSubtree}.
 */
public class IgnoredSubtreeEdgeFilter<T extends IASTNode> implements IEdgeFilter<T>
{
    /**
     * Registered roots are compared by equals and hashCode, so registering the same node twice has
     * no effect.
     */
    private final Set<IASTNode> subtreesToIgnore = new HashSet<IASTNode>();

    public void ignoreSubtree(IASTNode subtree)
    {
        subtreesToIgnore.add(subtree);
    }

    @Override
    public boolean shouldIgnoreAddition(T from, T to)
    {
        return isInSubtreeToIgnore(from, to);
    }

    @Override
    public boolean shouldIgnoreDeletion(T from, T to)
    {
        return isInSubtreeToIgnore(from, to);
    }

    @Override
    public boolean shouldIgnoreTailChange(T from, T to, T origTo)
    {
        // Only from and to are tested, not origTo, so a retarget away from an ignored node is
        // still reported when both current ends lie outside every registered subtree.
        return isInSubtreeToIgnore(from, to);
    }

    private boolean isInSubtreeToIgnore(T from, T to)
    {
        for (IASTNode subtreeToIgnore : subtreesToIgnore) {
            if (isInSubtree(to, subtreeToIgnore) || isInSubtree(from, subtreeToIgnore)) {
                return true;
            }
        }

        return false;
    }

    private boolean isInSubtree(T to, IASTNode subtreeToIgnore) {
        boolean isInSubtree = false;
        // Walks from the node up through getParent to the root, and keeps walking after a match.
        for (IASTNode node = to; node != null; node = node.getParent()) {
            if(subtreeToIgnore.equals(node)) {
                isInSubtree = true;
            }
        }
        return isInSubtree;

    }

    /**
     * Marks every identifier and typedef-name token under the given node as ignored.
     */
    public void determineFilteringEdges(IASTNode nodes) {
        nodes.accept(new ASTVisitor() {
            @Override
            public void visitToken(Token token) {
                // Each matching token becomes its own root, so only edges that touch those tokens,
                // or nodes below them, are ignored.
                if(token.getTerminal() == InternalCParser.Terminal.IDENTIFIER || token.getTerminal() == InternalCParser.Terminal.TYPEDEF_NAME) {
                    ignoreSubtree(token);
                }
            }
        });
    }
}
