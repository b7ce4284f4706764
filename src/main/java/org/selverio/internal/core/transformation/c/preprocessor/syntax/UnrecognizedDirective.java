package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * A directive whose name is not one the preprocessor knows, such as #warning or #ident; it is ignored.
 */
public class UnrecognizedDirective extends CPPDirective
{
    public UnrecognizedDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    /**
     * Java picks the strategy's overload for UnrecognizedDirective from the static type of this.
     */
    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
