/*
 * Expands a call of a function-like macro. It finds a function-like definition, checks the
 * argument count, and maps each parameter to its argument tokens. It then builds a second map of
 * fully macro-expanded copies of each argument. substitute uses the raw map beside # and ## and
 * the expanded map elsewhere, and finishExpansion turns the result into fresh tokens marked with
 * hide sets.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

/**
 * A call of a function-like macro, from its name through the closing parenthesis.
 */
public class FunctionLikeMacroInvocation extends MacroInvocation
{
    /** The arguments, without the commas and parentheses that separate them. */
    private final List<List<ICPPEntity>> arguments;

    public FunctionLikeMacroInvocation(final CPPList<ICPPEntity> callEntities, final List<List<ICPPEntity>> arguments)
    {
        super(callEntities);
        this.arguments = arguments;
    }

    @Override
    public CPPList<ICPPEntity> expandIn(final MacroEnvironment env) throws CPPSyntaxError
    {
        // An undefined or object-like name yields an empty list, and getMacroDefinition is left
        // null.
        final DefineDirective define = findDefinition(env, true);
        if (define == null)
            return new CPPList<ICPPEntity>();

        final List<String> parameters = define.getParameters();
        final String variadic = define.getVariadicParameter();
        // "f()" passes one empty argument, which is no argument at all for a macro without parameters.
        final List<List<ICPPEntity>> actual = parameters.isEmpty() && arguments.size() == 1 && arguments.get(0).isEmpty()
                                              ? new ArrayList<List<ICPPEntity>>() : arguments;
        // Without a variadic parameter the count must match exactly; with one, more arguments are
        // allowed. For example, (a, b, ...) called with one argument throws, while two or five are
        // accepted.
        if (variadic == null ? actual.size() != parameters.size() : actual.size() < parameters.size())
            throw new CPPSyntaxError("Macro " + define.getMacroName() + " takes " + parameters.size()
                                     + (variadic == null ? "" : " or more") + " arguments, but " + actual.size() + " were given", this);

        final Map<String, List<CPPToken>> raw = new HashMap<String, List<CPPToken>>();
        // tokensOf drops every non-token entity, so only CPPToken items reach substitution.
        for (int i = 0; i < parameters.size(); i++)
            raw.put(parameters.get(i), tokensOf(actual.get(i)));
        if (variadic != null)
        {
            final List<CPPToken> variableArguments = new ArrayList<CPPToken>();
            for (int i = parameters.size(); i < actual.size(); i++)
            {
                // A comma token is put between variable arguments but not before the first. With
                // one named parameter, f(1, 2, 3) gives the variadic name the tokens 2 , 3.
                if (i > parameters.size())
                    variableArguments.add(new CPPToken(Terminal.LITERAL_STRING_COMMA, ","));
                variableArguments.addAll(tokensOf(actual.get(i)));
            }
            raw.put(variadic, variableArguments);
        }

        final Map<String, List<CPPToken>> expanded = new HashMap<String, List<CPPToken>>();
        for (final Map.Entry<String, List<CPPToken>> argument : raw.entrySet())
        {
            // Each argument is expanded on its own copies, so the raw tokens stay unexpanded for #
            // and ##. setArgument links each copy back, so renaming an expanded token also renames
            // the text the invocation prints.
            final CPPList<ICPPEntity> list = new CPPList<ICPPEntity>();
            for (final CPPToken token : argument.getValue())
            {
                final CPPToken copy = copyWithHideSet(token);
                copy.setArgument(token);
                list.add(copy);
            }
            new CPPExpander(env).process(list);
            expanded.put(argument.getKey(), list.castAsListOf(CPPToken.class));
        }

        return finishExpansion(substitute(define, raw, expanded));
    }

    private static List<CPPToken> tokensOf(final List<ICPPEntity> argument)
    {
        final List<CPPToken> result = new ArrayList<CPPToken>();
        for (final ICPPEntity entity : argument)
            if (entity instanceof CPPToken)
                result.add((CPPToken) entity);
        return result;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
