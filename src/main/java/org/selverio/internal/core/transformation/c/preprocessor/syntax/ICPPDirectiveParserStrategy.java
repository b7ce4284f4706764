/*
 * Visitor with one callback for each concrete entity class. An entity's handleUsing passes itself
 * to the overload for its own type, so an implementation needs no instanceof tests. Every method
 * may throw CPPSyntaxError.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

/**
 * Visitor over preprocessor entities; see {@link ICPPEntity#handleUsing(ICPPDirectiveParserStrategy)}.
 */
public interface ICPPDirectiveParserStrategy
{
    /**
     * Tokens and macro calls arrive here; removed entities also get their own callback.
     */
    void handleToken(CPPToken token) throws CPPSyntaxError;
    void handle(RemovedCPPEntity macroCall) throws CPPSyntaxError;
    void handle(ObjectLikeMacroInvocation macroCall) throws CPPSyntaxError;
    void handle(FunctionLikeMacroInvocation macroCall) throws CPPSyntaxError;

    void handle(DefineDirective defineDirective) throws CPPSyntaxError;
    void handle(UndefDirective undefDirective) throws CPPSyntaxError;
    void handle(IncludeDirective includeDirective) throws CPPSyntaxError;
    void handle(LineControlDirective lineControlDirective) throws CPPSyntaxError;
    void handle(ErrorDirective errorDirective) throws CPPSyntaxError;
    void handle(PragmaDirective pragmaDirective) throws CPPSyntaxError;

    /**
     * The conditional directives arrive one by one, each through its own method.
     */
    void handle(IfDirective ifDirective) throws CPPSyntaxError;
    void handle(ElifDirective elifDirective) throws CPPSyntaxError;
    void handle(ElseDirective elseDirective) throws CPPSyntaxError;
    void handle(EndifDirective endifDirective) throws CPPSyntaxError;

    /**
     * Null, unrecognized and malformed directives each still get a callback.
     */
    void handle(NullDirective directive) throws CPPSyntaxError;
    void handle(UnrecognizedDirective directive) throws CPPSyntaxError;
    void handle(InvalidDirective directive) throws CPPSyntaxError;
}
