/*
 * Expands a use of an object-like macro by looking up the name's definition in the macro
 * environment and substituting its replacement list with no arguments. The substituted tokens then
 * pass through the shared finishExpansion step.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.Collections;
import java.util.List;

import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;

/**
 * A use of an object-like macro.
 */
public class ObjectLikeMacroInvocation extends MacroInvocation
{
    public ObjectLikeMacroInvocation(final CPPToken macroName)
    {
        super(Collections.<ICPPEntity>singletonList(macroName));
    }

    @Override
    public CPPList<ICPPEntity> expandIn(final MacroEnvironment env) throws CPPSyntaxError
    {
        final DefineDirective define = findDefinition(env, false);
        // When findDefinition gives null, the invocation expands to an empty list.
        if (define == null)
            return new CPPList<ICPPEntity>();
        // Both maps are empty because an object-like macro has no parameters to bind.
        return finishExpansion(substitute(define, Collections.<String, List<CPPToken>>emptyMap(),
                                          Collections.<String, List<CPPToken>>emptyMap()));
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
