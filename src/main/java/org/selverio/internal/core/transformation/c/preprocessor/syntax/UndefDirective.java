package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #undef NAME.
 */
public class UndefDirective extends CPPDirective
{
    public UndefDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    /** @return the name of the macro to undefine, or <code>null</code> */
    public CPPToken getMacroNameToken()
    {
        // Tokens are #, undef, NAME and so on; the result is null when the line ends after undef.
        return tokens.size() > 2 ? tokens.get(2) : null;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
