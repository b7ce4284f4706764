package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #if, #ifdef, #ifndef, #elif, #else or #endif.
 */
public abstract class ConditionalDirective extends CPPDirective
{
    /**
     * Shared with the caller rather than copied; #else and #endif pass an empty list, never null.
     */
    private final List<CPPToken> condition;

    protected ConditionalDirective(final List<CPPToken> tokens, final List<CPPToken> condition)
    {
        super(tokens);
        this.condition = condition;
    }

    /** @return the tokens after the directive's name (empty for #else and #endif) */
    public List<CPPToken> getCondition()
    {
        return condition;
    }
}
