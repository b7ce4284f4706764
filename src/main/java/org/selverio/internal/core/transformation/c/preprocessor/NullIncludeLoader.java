package org.selverio.internal.core.transformation.c.preprocessor;

import org.eclipse.rephraserengine.core.util.Pair;

/**
 * Loads every include file as empty, so #include directives in code snippets are kept but add
 * nothing and never fail.
 */
public class NullIncludeLoader implements IIncludeLoader
{
    @Override
    public Pair<String, String> load(final String filename, final boolean angled, final String includingFile, final boolean next)
    {
        // Never null: the requested name serves as the path and the contents are empty.
        return new Pair<String, String>(filename, "");
    }
}
