/*
 * Maps a function call to the replacer for the unsafe library function it names, matching only
 * calls whose callee is a plain identifier.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public final class ReplacerFinder {
    /**
     * Names are tested in order and are distinct, so at most one matches. Each call returns a
     * fresh replacer, which matters because MemcpyReplacer keeps state between getReplacement and
     * getPrecedingStatements.
     */
    public static FunctionReplacer getReplacer(final CFunctionCallExpression call) {
        // Find the appropriate replacer, if this call is an unsafe library function.
        if (matchFunctionCallName(call, "gets")) {
            return new GetsReplacer();
        }
        if (matchFunctionCallName(call, "strcpy")) {
            return new StrcpyReplacer();
        }
        if (matchFunctionCallName(call, "strcat")) {
            return new StrcatReplacer();
        }
        if (matchFunctionCallName(call, "sprintf")) {
            return new SprintfReplacer();
        }
        if (matchFunctionCallName(call, "vsprintf")) {
            return new VsprintfReplacer();
        }
        if (matchFunctionCallName(call, "memcpy")) {
            return new MemcpyReplacer();
        }
        
        // Return null if no replacer is found.
        return null;
    }

    private static boolean matchFunctionCallName(final CFunctionCallExpression call, final String functionName) {
        final ICExpression name = call.getFunction();
        // Calls through any other callee expression, such as a function pointer, return false, so
        // getReplacer gives null for them.
        if (name instanceof CIdentifierExpression) {
            return functionName.equals(((CIdentifierExpression) name).getIdentifier().getText());
        }
        return false;
    }
}
