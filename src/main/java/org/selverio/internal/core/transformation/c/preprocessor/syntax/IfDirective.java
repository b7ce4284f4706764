/*
 * Represents the opening line of a conditional block. It records whether it was #if, #ifdef or
 * #ifndef, alongside the condition tokens after the name.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #if, #ifdef or #ifndef.
 */
public class IfDirective extends ConditionalDirective
{
    public static enum IfDirectiveType { IF, IFDEF, IFNDEF }

    private final IfDirectiveType type;

    public IfDirective(final List<CPPToken> tokens, final IfDirectiveType type, final List<CPPToken> condition)
    {
        super(tokens, condition);
        this.type = type;
    }

    /**
     * Lets a strategy tell a plain #if, whose condition is an expression, from the forms that test
     * whether a macro is defined.
     */
    public IfDirectiveType getIfDirectiveType()
    {
        return type;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
