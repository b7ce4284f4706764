/*
 * Represents a #line directive, or a bare # followed by a number, kept as its raw token list.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #line, or # followed by a line number.
 */
public class LineControlDirective extends CPPDirective
{
    public LineControlDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    /**
     * Dispatches to handle(LineControlDirective), so the strategy interprets the line number.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
