package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #pragma.
 */
public class PragmaDirective extends CPPDirective
{
    public PragmaDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
