package org.selverio.internal.core.transformation.c.analysis.preservation;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IAttributable;

/**
 * A filter which ignores no change: every addition, deletion and tail change is reported.
 */
public class FullyPreservingEdgeFilter<T extends IAttributable> implements IEdgeFilter<T>
{
    /**
     * Every method returns false, so each difference between the models reaches the
     * DifferenceProcessor.
     */
    @Override
    public boolean shouldIgnoreAddition(T from, T to)
    {
        return false;
    }

    @Override
    public boolean shouldIgnoreDeletion(T from, T to)
    {
        return false;
    }

    @Override
    public boolean shouldIgnoreTailChange(T from, T to, T origTo)
    {
        return false;
    }
}
