/*
 * Represents an #error line, which keeps only its tokens and leaves the response to the strategy.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #error.
 */
public class ErrorDirective extends CPPDirective
{
    public ErrorDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    /**
     * Dispatches to handle(ErrorDirective) through the compile-time overload.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
