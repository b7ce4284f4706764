/*
 * Represents a directive line that is only a # token, and dispatches itself to the parser
 * strategy's matching handle overload.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * A line holding only #.
 */
public class NullDirective extends CPPDirective
{
    public NullDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
