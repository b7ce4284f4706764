/*
 * Lets a preservation check skip chosen differences: each method returns true when an added,
 * removed or retargeted edge should not be reported.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IAttributable;

public interface IEdgeFilter<T extends IAttributable>
{
    boolean shouldIgnoreAddition(T from, T to);

    boolean shouldIgnoreDeletion(T from, T to);

    boolean shouldIgnoreTailChange(T from, T to, T origTo);
}
