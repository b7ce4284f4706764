package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * A preprocessor directive: the tokens of one logical line that starts with <code>#</code>.
 */
public abstract class CPPDirective extends CPPEntity
{
    /** All tokens of the line, from the <code>#</code> on. */
    protected final List<CPPToken> tokens;

    protected CPPDirective(final List<CPPToken> tokens)
    {
        this.tokens = tokens;
    }

    public CPPToken getPoundToken()
    {
        // Precondition: the list is not empty and starts with the # token; an empty list throws
        // here.
        return tokens.get(0);
    }

    @Override
    public int getLine()
    {
        return getPoundToken().getLine();
    }

    /** @return the source text of the directive, from the white space before its <code>#</code> */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        // Each token prints with its white space, so the text keeps the source spacing, including
        // the white space before #.
        for (final CPPToken token : tokens)
            sb.append(token.getWhiteBefore()).append(token.getText());
        return sb.toString();
    }
}
