/*
 * Represents an #else line, whose condition is always an empty immutable list, so callers can read
 * getCondition without a null check.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.Collections;
import java.util.List;

/**
 * #else.
 */
public class ElseDirective extends ConditionalDirective
{
    public ElseDirective(final List<CPPToken> tokens)
    {
        super(tokens, Collections.<CPPToken>emptyList());
    }

    /**
     * The strategy's handle(ElseDirective) overload receives this object with its static type
     * intact.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
