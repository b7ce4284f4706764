package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * A malformed directive, such as #define without a macro name; it is ignored.
 */
public class InvalidDirective extends CPPDirective
{
    public InvalidDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
