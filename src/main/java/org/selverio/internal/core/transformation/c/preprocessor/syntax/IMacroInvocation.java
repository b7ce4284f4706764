package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;

/**
 * A use of a macro in the program text.
 */
public interface IMacroInvocation extends IPrintableCPPEntity
{
    /**
     * Expands this invocation in the given environment and records the definition used.  A macro
     * that is not defined there expands to an empty list and leaves the definition
     * <code>null</code>.
     */
    CPPList<ICPPEntity> expandIn(MacroEnvironment env) throws CPPSyntaxError;

    /** @return the definition found by the last {@link #expandIn(MacroEnvironment)}, or <code>null</code> */
    DefineDirective getMacroDefinition();
}
