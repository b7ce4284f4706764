package org.selverio.internal.core.transformation.c.preprocessor.syntax;

/**
 * Anything that can sit in a {@link CPPList}: a token, a directive, a macro invocation or a removed
 * entity.  Its <code>toString()</code> is its source text, white space included.
 */
public interface ICPPEntity extends IAttributable
{
    int getLine();

    /**
     * @return the macro invocation or #include directive whose expansion produced this entity, or
     *         <code>null</code> for an entity written in the file itself
     */
    IPrintableCPPEntity getPreprocessorGuard();

    void setPreprocessorGuard(IPrintableCPPEntity guard);

    /**
     * Follows the guard chain to its end.
     *
     * @return the outermost guard, or <code>null</code> if this entity has no guard
     */
    default IPrintableCPPEntity getOutermostPreprocessorGuard()
    {
        IPrintableCPPEntity guard = getPreprocessorGuard();
        // Stops at the last guard that has no guard of its own, e.g. a token from macro B, whose
        // call came from expanding A, yields A, the guard printed in place of both.
        while (guard != null && guard.getPreprocessorGuard() != null)
            guard = guard.getPreprocessorGuard();
        return guard;
    }

    /** Double dispatch into the strategy's handler for this entity's class. */
    void handleUsing(ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError;
}
