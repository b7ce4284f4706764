/*
 * Gives a base visitor strategy for preprocessor entities in which every callback (tokens, macro
 * invocations, removed entities and each directive kind) goes to one overridable defaultAction,
 * which does nothing here. Subclasses such as CPPExpander override only the cases they act on, and
 * every other case still reaches defaultAction. handleToken skips defaultAction for a null token
 * and for END_OF_INPUT.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

public class CPPDirectiveParserStrategy implements ICPPDirectiveParserStrategy
{
// Primitive grammatical constructs
@Override public void handleToken(final CPPToken token)                                      throws CPPSyntaxError { if (token != null && token.getTerminal() != Terminal.END_OF_INPUT) defaultAction(); }
/**
 * Removed entities are dispatched like primitive tokens, so they also reach defaultAction.
 */
@Override public void handle(final RemovedCPPEntity                          macroCall)      throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final ObjectLikeMacroInvocation                 macroCall)      throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final FunctionLikeMacroInvocation               macroCall)      throws CPPSyntaxError { defaultAction(); }

// Valid directives
@Override public void handle(final DefineDirective                           defineDirective) throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final UndefDirective                            undefDirective)  throws CPPSyntaxError { defaultAction(); }
/**
 * CPPExpander replaces an active #include inline in its process loop before dispatching, so this
 * default stays in effect there.
 */
@Override public void handle(final IncludeDirective                          includeDirective)throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final LineControlDirective                      lineControlDirective) throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final ErrorDirective                            errorDirective)  throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final PragmaDirective                           pragmaDirective) throws CPPSyntaxError { defaultAction(); }

// Conditional directives
@Override public void handle(final IfDirective                               ifDirective)     throws CPPSyntaxError { defaultAction(); }
/**
 * The base keeps no conditional nesting, so a subclass that tracks #if state (as CPPExpander does
 * with its guard stack) must override these too, to keep pushes and pops balanced.
 */
@Override public void handle(final ElifDirective                             elifDirective)   throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final ElseDirective                             elseDirective)   throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final EndifDirective                            endifDirective)  throws CPPSyntaxError { defaultAction(); }

// Special-case directives
@Override public void handle(final NullDirective                             directive)       throws CPPSyntaxError { defaultAction(); }
/**
 * None of these three raise CPPSyntaxError unless a subclass overrides them or defaultAction.
 */
@Override public void handle(final UnrecognizedDirective                     directive)       throws CPPSyntaxError { defaultAction(); }
@Override public void handle(final InvalidDirective                          directive)       throws CPPSyntaxError { defaultAction(); }

/**
 * Declares CPPSyntaxError so that a subclass can reject every unhandled entity by throwing here.
 */
protected void defaultAction()                                                               throws CPPSyntaxError {}
}
