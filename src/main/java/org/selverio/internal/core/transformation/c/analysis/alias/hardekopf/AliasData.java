package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A class containing the data about the aliases of pointers in a C program.
 */
public class AliasData {

    // Private fields.
    private HashMap<AliasToken, Set<AliasToken>> pointsTo;    // Maps X -> Y if X points to Y.  I.e., *X can refer to Y.
    private HashMap<AliasToken, Set<AliasToken>> pointedToBy;    // Maps X -> Y if X is pointed to by Y.  I.e., *Y can refer to X.
    private HashMap<AliasToken, Set<AliasToken>> aliasesOf;    // Maps X -> Y if X and Y can both refer to the same object.

    /**
     * Default constructor.
     *
     * @param pointsTo Maps X -> Y if X points to Y.  I.e., *X can refer to Y.
     * @param pointedToBy  Maps X -> Y if X is pointed to by Y.  I.e., *Y can refer to X.
     * @param aliasesOf Maps X -> Y if X and Y can both refer to the same object.
     */
    public AliasData(final HashMap<AliasToken, Set<AliasToken>> pointsTo,
            final HashMap<AliasToken, Set<AliasToken>> pointedToBy,
            final HashMap<AliasToken, Set<AliasToken>> aliasesOf) {
        this.pointsTo = pointsTo;
        this.pointedToBy = pointedToBy;
        this.aliasesOf = aliasesOf;
    }
    /**
     * Get all aliastokens that the given one can dereference to.
     *
     * @param identifier  the aliastoken to query the data for.
     * @return  the set of pointed-to aliastokens.
     */
    public Set<AliasToken> thosePointedToBy(final AliasToken identifier) {
        final Set<AliasToken> pointees = this.pointsTo.get(identifier);
        // An unknown token gets a fresh empty set that is not stored, so callers never receive
        // null.
        return pointees == null ? new HashSet<AliasToken>() : pointees;
    }

    /**
     * Get all aliastokens that dereference to the given one.
     *
     * @param identifier  the aliastoken to query the data for.
     * @return  the set of pointer aliastokens.
     */
    public Set<AliasToken> thoseThatPointTo(final AliasToken identifier) {
        final Set<AliasToken> pointers = this.pointedToBy.get(identifier);
        // Same rule as thosePointedToBy: an unknown token yields an unstored empty set.
        return pointers == null ? new HashSet<AliasToken>() : pointers;
    }

    /**
     * Get all aliastokens that dereference to the same thing as the given one.
     * Conservative; includes the given aliastoken in the returned set.
     *
     * @param identifier  the aliastoken to query the data for.
     * @return  the set of aliastokens that dereference to the same as the given aliastoken.
     */
    public Set<AliasToken> aliasesOf(final AliasToken identifier) {
        Set<AliasToken> aliases = this.aliasesOf.get(identifier);

        if (aliases == null) {
            aliases = new HashSet<AliasToken>();
        }
        // When the token is present, this adds it to the set stored in the map itself, so that
        // stored set keeps the token afterwards.
        aliases.add(identifier);
        return aliases;
    }

}
