package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Observer bookkeeping for the node classes. While a node's observers are suspended, which nests,
 * getObservers returns none for it, so a node can change a field and re-parent the new child
 * before any observer hears of the change.
 */
public final class ASTNodeUtil {
    private ASTNodeUtil() {
    }

    /**
     * Each call must be matched by one resumeObservers, in a finally block where the change can
     * throw. A count left above zero silences the node for good.
     */
    public static void suspendObservers(IASTNode node) {
        // Other IASTNode implementations have no count and are ignored.
        if (node instanceof ASTNode) {
            ((ASTNode) node).observerSuspensions++;
        }
    }

    public static void resumeObservers(IASTNode node) {
        if (node instanceof ASTNode) {
            ((ASTNode) node).observerSuspensions--;
        }
    }

    /**
     * Returns a copy, so an observer may add or remove observers while it is notified.
     */
    public static Iterable<IASTObserver> getObservers(IASTNode node) {
        if (!(node instanceof ASTNode)) {
            return Collections.emptyList();
        }
        ASTNode astNode = (ASTNode) node;
        if (astNode.observers == null || astNode.observerSuspensions > 0) {
            return Collections.emptyList();
        }
        return new ArrayList<IASTObserver>(astNode.observers);
    }
}
