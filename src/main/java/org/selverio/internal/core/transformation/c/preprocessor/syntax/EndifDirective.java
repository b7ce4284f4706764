/*
 * Represents an #endif line, whose condition is always an empty immutable list, so callers can
 * read getCondition without a null check.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.Collections;
import java.util.List;

/**
 * #endif.
 */
public class EndifDirective extends ConditionalDirective
{
    public EndifDirective(final List<CPPToken> tokens)
    {
        super(tokens, Collections.<CPPToken>emptyList());
    }

    /**
     * The strategy's handle(EndifDirective) overload receives this object with its static type
     * intact.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
