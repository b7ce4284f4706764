package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.List;

/**
 * #define NAME replacement, or #define NAME(parameters) replacement.
 */
public class DefineDirective extends CPPDirective
{
    private final CPPToken macroNameToken;
    /** <code>null</code> for an object-like macro. */
    private final List<String> parameters;
    /** The name the variable arguments go by (<code>__VA_ARGS__</code> or a GNU name), or <code>null</code>. */
    private final String variadicParameter;
    private final List<CPPToken> replacement;

    public DefineDirective(final List<CPPToken> tokens, final CPPToken macroNameToken, final List<String> parameters,
                           final String variadicParameter, final List<CPPToken> replacement)
    {
        super(tokens);
        this.macroNameToken = macroNameToken;
        this.parameters = parameters;
        this.variadicParameter = variadicParameter;
        this.replacement = replacement;
    }

    public CPPToken getMacroNameToken()
    {
        return macroNameToken;
    }

    public String getMacroName()
    {
        // Read from the token on each call, so renaming the token renames the macro.
        return macroNameToken.getText();
    }

    public boolean isFunctionLike()
    {
        // A macro defined with empty parentheses has an empty parameter list and is function-like;
        // only null marks an object-like macro.
        return parameters != null;
    }

    /** @return the named parameters of a function-like macro, without the variadic one */
    public List<String> getParameters()
    {
        return parameters;
    }

    public String getVariadicParameter()
    {
        return variadicParameter;
    }

    public List<CPPToken> getReplacementTokens()
    {
        return replacement;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
