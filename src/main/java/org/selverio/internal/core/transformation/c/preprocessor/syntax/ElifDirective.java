/*
 * Represents an #elif line: its full token list, plus the condition tokens after the directive
 * name, which the strategy evaluates.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #elif.
 */
public class ElifDirective extends ConditionalDirective
{
    public ElifDirective(final List<CPPToken> tokens, final List<CPPToken> condition)
    {
        super(tokens, condition);
    }

    /**
     * Passing this typed object selects handle(ElifDirective) at compile time.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
