package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.eval.CEvaluator;
import org.selverio.internal.core.transformation.c.eval.CEvaluatorException;
import org.selverio.internal.core.transformation.c.preprocessor.IIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.NullIncludeLoader;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.ILexer;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Walks a preprocessor entity list in place, tracking #if nesting, expanding macros and #include
 * directives, and hiding entities that lie in false branches.
 */
final class CPPExpander extends CPPDirectiveParserStrategy
{
    /**
     * Print a debugging message.  Intended to be called from an assert
     * statement, so that messages are only printed when assertions are enabled.
     *
     * @param s the message
     * @return always <code>true</code>
     */
    protected static boolean debug(final String s)
    {
        System.err.println(s);

        return true;
    }

    /**
     * State of one #if group: FALSE_BUT_HAS_BEEN_TRUE stops a later #elif or #else from being
     * taken once an earlier branch was taken.
     */
    private static enum Condition { TRUE, FALSE_BUT_HAS_BEEN_TRUE, FALSE_AND_HAS_NEVER_BEEN_TRUE }

    private final MacroEnvironment  macroEnv;
    private final IIncludeLoader    includeLoader;
    private final Stack<Condition>  conditionalGuards;

    public CPPExpander(final MacroEnvironment in)
    {
        this(in, new NullIncludeLoader());
    }

    public CPPExpander(final MacroEnvironment in, final IIncludeLoader includeLoader)
    {
        // Works on a copy, so #define and #undef seen here never alter the caller's environment.
        this.macroEnv          = new MacroEnvironment(in);
        this.includeLoader     = includeLoader;
        this.conditionalGuards = new Stack<Condition>();
    }

    public void process(final CPPList<ICPPEntity> list) throws CPPSyntaxError
    {
        // We cannot use a foreach loop because our list could be
        // modified by macro expansion via a call to Iterator.replaceWith.
        final CPPList<ICPPEntity>.Iterator it = list.iterator();

        while (it.hasNext())
        {
            ICPPEntity cur = it.next();

            // Each entity records a snapshot of the macros in effect at its position, so later
            // edits to macroEnv do not change what earlier entities recorded.
            cur.setAttribute("MACRO_ENVIRONMENT", new MacroEnvironment(macroEnv));

            // When we encounter a conditional directive, we must process it regardless of
            // whether its condition is true or false, because such directives
            // (e.g., #else, #endif) determine whether the following entities are active.
            if (cur instanceof ConditionalDirective)
                cur.handleUsing(this);
            else if (conditionIsTrue())
            {
                // Detect macro invocations.
                //
                // The legality of a macro invocation depends on two things: whether the
                // token is a macro identifier, and whether the next token is a '(' --
                // e.g., "f" is not a macro call if the preprocessor contains the macro
                // "#define f g (*z)" and the program text is "f (x)".
                //
                // Note that we process macro invocations, even if they have null macro expansions.
                if (isFunctionLikeMacro(cur) && !inHideSet(cur) && nextEntityIsRParen(it))
                {
                    // If cur is a macro invocation, we read tokens into a new FunctionLikeMacroInvocation object
                    // until we find the match to the '('.  Then we perform the macro expansion.

                    // Parse the macro invocation
                    it.mark();
                    // The '(' is still the next element, so parsing starts there; replaceFromMark
                    // then folds the name and the whole argument list into one invocation entity.
                    FunctionLikeMacroInvocation macro = parseFunctionLikeMacro(it);
                    macro.setPreprocessorGuard(cur.getPreprocessorGuard());
                    it.replaceFromMark(macro, true);
                    // Re-read the inserted invocation so the iterator is positioned on it before
                    // replaceWith swaps in the expansion.
                    cur = it.next();
                    assert cur == macro;

                    // Perform the macro expansion
                    CPPList<ICPPEntity> expansion = macro.expandIn(macroEnv);
                    // An expansion to nothing still leaves a RemovedCPPEntity, keeping the
                    // invocation's text in the list while hiding it from the parser.
                    if (expansion.isEmpty())
                        expansion = createRemovedCPPEntity(macro);

                    setOrigins(expansion, macro);      // Keep track of the names of the expanded macros.
                    // The expansion is spliced in and the loop resumes on its first element, so
                    // nested macros are rescanned; the hideSet check stops endless self-expansion.
                    it.replaceWith(expansion);         // Replace with the expanded list
                }
                else if (isObjectLikeMacro(cur) && !inHideSet(cur))
                {
                    // Wrapping the token first lets the invocation, not the bare token, become the
                    // origin recorded on each expanded entity.
                    ObjectLikeMacroInvocation macro = new ObjectLikeMacroInvocation((CPPToken) cur);
                    macro.setPreprocessorGuard(cur.getPreprocessorGuard());
                    it.replaceWith(macro);
                    cur = it.next();
                    assert cur == macro;

                    // Perform the macro expansion for object-like macros
                    CPPList<ICPPEntity> expansion = macro.expandIn(macroEnv);
                    if (expansion.isEmpty())
                        expansion = createRemovedCPPEntity(macro);

                    setOrigins(expansion, macro);      // Keep track of the names of the expanded macros.
                    it.replaceWith(expansion);         // Replace with the expanded list
                }
                // Detect #include directives and replace them with the
                // contents of the included file.
                else if (cur instanceof IncludeDirective)
                {
                    IncludeDirective includeDirective = (IncludeDirective)cur;
                    CPPList<ICPPEntity> expansion = includeDirective.expandUsing(includeLoader);
                    // A null result means the loader could not find the file, which is a hard
                    // error even in active code.
                    if (expansion == null)
                        throw new CPPSyntaxError("Unable to locate include file " + includeDirective.getIncludeFilename(), includeDirective.getPoundToken());

                    setOrigins(expansion, includeDirective);
                    it.replaceWith(expansion);
                }
                else
                    // Invoke the appropriate visitor method based on the
                    // type of this CPPEntity.  If the entity is not a macro
                    // directive or invocation, the strategy's defaultAction
                    // is invoked, which for CPPExpander is a no-op.
                    cur.handleUsing(this);
            }
            else
                // We're inside a false conditional.  Discard this entity and
                // replace it with an entity that is hidden from the parser.
                if (!(cur instanceof RemovedCPPEntity))
                    it.replaceWith(new RemovedCPPEntity(cur));
        }
    }

    private CPPList<ICPPEntity> createRemovedCPPEntity(final MacroInvocation macro)
    {
        final RemovedCPPEntity removed = new RemovedCPPEntity(macro);
        final CPPList<ICPPEntity> expansion = new CPPList<ICPPEntity>(removed);

        return expansion;
    }

    private boolean nextEntityIsRParen(final CPPList<ICPPEntity>.Iterator it)
    {
        // Only checks the element directly after the name, so the '(' must follow with no entity
        // between; otherwise the name is left as an ordinary token.
        return it.hasNext() &&
               it.peekAtNextElement() instanceof CPPToken &&
               ((CPPToken)it.peekAtNextElement()).getTerminal() == Terminal.LITERAL_STRING_LPAREN;
    }

    private boolean inHideSet(final ICPPEntity cur)
    {
        return cur instanceof CPPToken &&
               ((CPPToken) cur).getAttribute("hideSet", Collections.emptySet()).contains(((CPPToken) cur).getTextWithReplacements());
    }

    private void setOrigins(final CPPList<ICPPEntity> list, final IPrintableCPPEntity origin)
    {
        for (ICPPEntity entity : list)
            entity.setPreprocessorGuard(origin);
    }

    private boolean isFunctionLikeMacro(final ICPPEntity cur)
    {
        return cur instanceof CPPToken && macroEnv.containsFunctionLikeMacro(((CPPToken) cur).getText());
    }

    private boolean isObjectLikeMacro(final ICPPEntity cur)
    {
        return cur instanceof CPPToken && macroEnv.containsObjectLikeMacro(((CPPToken) cur).getText());
    }

    private FunctionLikeMacroInvocation parseFunctionLikeMacro(final CPPList<ICPPEntity>.Iterator it) throws CPPSyntaxError
    {
        it.mark();
        ICPPEntity token = it.next();
        expect(token, Terminal.LITERAL_STRING_LPAREN);

        // Parse arguments until RPAREN is found
        final List<List<ICPPEntity>> args = new LinkedList<List<ICPPEntity>>();

        while (true)
        {
            token = it.next();
            final Pair<List<ICPPEntity>,ICPPEntity> pair = parseMacroCallArgument(token, it);

            args.add(pair.fst);
            token = pair.snd;

            // Each argument ends on a ',' or ')'; a top-level ')' closes the call. Example:
            // f(a,(b,c)) gives two arguments, "a" and "(b,c)".
            if (match(token, Terminal.LITERAL_STRING_RPAREN))
                break;
            else if (!match(token, Terminal.LITERAL_STRING_COMMA))
                syntaxError();
        }

        // The copy runs from the name's mark through the closing ')', so the invocation holds the
        // full call text.
        return new FunctionLikeMacroInvocation((CPPList) it.copyFromMark(true), args);
    }

    private void expect(final ICPPEntity token, final Terminal type) throws CPPSyntaxError
    {
        if (!match(token, type))
            throw new CPPSyntaxError("Expected token " + type + "; found " + token, token);
    }

    private boolean match(final ICPPEntity token, final Terminal type)
    {
        return token != null && token instanceof CPPToken && ((CPPToken) token).getTerminal() == type;
    }

    private void syntaxError() throws CPPSyntaxError
    {
        throw new CPPSyntaxError(null, null);
    }

    private Pair<List<ICPPEntity>,ICPPEntity> parseMacroCallArgument(ICPPEntity token, final CPPList<ICPPEntity>.Iterator it) throws CPPSyntaxError
    {
        // An empty argument such as f() is rejected only when the first token is missing, not a
        // CPPToken, or END_OF_INPUT; a ',' or ')' here yields an empty argument.
        if (token == null || !(token instanceof CPPToken) || ((CPPToken)token).getTerminal() == Terminal.END_OF_INPUT)
            syntaxError();

        it.mark();

        while (true)
        {
            if (token == null || match(token, Terminal.END_OF_INPUT))
                syntaxError();
            else if (match(token, Terminal.LITERAL_STRING_COMMA) ||
                     match(token, Terminal.LITERAL_STRING_RPAREN))
                break;
            else if (match(token, Terminal.LITERAL_STRING_LPAREN))
                token = parseNestedParentheses(token, it);
            else
                token = it.next();
        }

        // The argument excludes the terminating ',' or ')', which is returned separately so the
        // caller can decide whether to continue.
        return new Pair<List<ICPPEntity>,ICPPEntity>(it.copyFromMark(false), token);
    }

    private ICPPEntity parseNestedParentheses(ICPPEntity currentToken, final CPPList<ICPPEntity>.Iterator it) throws CPPSyntaxError
    {
        // Depth starts at 0 and the opening '(' raises it to 1; the matching ')' brings it back to
        // 0 and the token after it is returned.
        int depth = 0;
        while (true)
        {
            if (currentToken == null || !(currentToken instanceof CPPToken) || ((CPPToken)currentToken).getTerminal() == Terminal.END_OF_INPUT)
                syntaxError();
            if (match(currentToken, Terminal.LITERAL_STRING_RPAREN) && --depth == 0)
                return it.next();
            else if (match(currentToken, Terminal.LITERAL_STRING_LPAREN))
                ++depth;
            currentToken = it.next();
        }
    }

    // Directives
    @Override
    public void handle(final DefineDirective defineDirective)
    {
        assert debug("Processing directive " + defineDirective.toString().trim());
        macroEnv.define(defineDirective);
    }

    @Override
    public void handle(final UndefDirective undefDirective)
    {
        assert debug("Processing directive " + undefDirective.toString().trim());
        macroEnv.undef(undefDirective);
    }

    @Override
    public void handle(final IfDirective ifDirective) throws CPPSyntaxError
    {
        assert debug("Processing directive " + ifDirective.toString().trim());

        switch(ifDirective.getIfDirectiveType())
        {
            case IF:
                try
                {
                    // Evaluation is skipped while any enclosing group is false, so a nested #if in
                    // dead code is pushed as never-true without parsing its expression.
                    conditionalGuards.push(evaluate(ifDirective.getCondition()) ? Condition.TRUE
                                                                                : Condition.FALSE_AND_HAS_NEVER_BEEN_TRUE);
                }
                catch (CEvaluatorException e)
                {
                    throw new CPPSyntaxError(e.getMessage(), ifDirective, e);
                }
                break;
            case IFDEF:
                conditionalGuards.push(macroEnvContains(ifDirective.getCondition()) ? Condition.TRUE
                                                                                    : Condition.FALSE_AND_HAS_NEVER_BEEN_TRUE);
                break;
            case IFNDEF:
                conditionalGuards.push(macroEnvContains(ifDirective.getCondition()) ? Condition.FALSE_AND_HAS_NEVER_BEEN_TRUE
                                                                                    : Condition.TRUE);
                break;
       }

       assert debug("  Evaluated to " + conditionalGuards.peek());
    }

    private boolean macroEnvContains(final List<CPPToken> condition)
    {
        // An #ifdef with no name counts as not defined instead of raising an error.
        if (condition.isEmpty())
            return false;

        if (condition.size() != 1)
            throw new Error("Invalid argument to #ifdef/#ifndef");

        final String macro = condition.get(0).getText();
        return macroEnv.contains(macro);
    }

    private boolean evaluate(final List<CPPToken> condition) throws CEvaluatorException
    {
        // Don't waste our time if the condition is already false.
        if (!conditionIsTrue())
            return false;

        // Copy the condition so that macros inside it can be expanded.
        final CPPList<ICPPEntity> conditionExpanded = new CPPList<ICPPEntity>(condition);

        // Hide the names of any macros inside "defined(X)".
        hideMacrosInDefinedExpressions(conditionExpanded);

        // Do macro expansion
        try
        {
            // A separate expander on a copy of the environment expands the condition without
            // disturbing this expander's guard stack.
            new CPPExpander(macroEnv).process(conditionExpanded);
        } catch (CPPSyntaxError e)
        {
            throw new CEvaluatorException("Error expanding macros in " + condition, e);
        }

        // Restore the names of any macros inside "defined(X)".
        unhideMacrosInDefinedExpressions(conditionExpanded);

        // Parse the expanded expression
        final ICExpression expr = parseExpression(conditionExpanded.castAsListOf(CPPToken.class));

        try
        {
            final Object result = CEvaluator.evaluate(expr, macroEnv);
            // Any non-BigInteger result counts as false. intValue keeps only the low 32 bits, so a
            // value such as 2^32 counts as zero and is false.
            return result instanceof BigInteger
                && ((BigInteger) result).intValue() != 0;
        }
        catch (IllegalStateException e)
        {
            throw new CEvaluatorException("Unable to evaluate " + toString(condition), e);
        }
    }

    /**
     * Prevents expansion of macro names in "defined(X)" or "defined X".
     *
     * @param list
     *         the preprocessor expression
     */
    private void hideMacrosInDefinedExpressions(final CPPList<ICPPEntity> list)
    {
        ICPPEntity lookback2 = null;
        ICPPEntity lookback1 = null;

        for (final CPPList<ICPPEntity>.Iterator it = list.iterator(); it.hasNext(); )
        {
            final ICPPEntity cur = it.next();

            // Hides X in both "defined X" and "defined ( X )" so that the X is not replaced by its
            // expansion before defined tests it.
            if (isMacro(cur) &&
                (isDefined(lookback1) || (isDefined(lookback2) && isLParen(lookback1))))
            {
                it.replaceWith(new RemovedCPPEntity(cur));
            }

            lookback2 = lookback1;
            lookback1 = cur;
        }
    }

    private boolean isMacro(final ICPPEntity cur)
    {
        return cur instanceof CPPToken && macroEnv.contains(((CPPToken)cur).getText());
    }

    private boolean isDefined(final ICPPEntity entity)
    {
        return entity instanceof CPPToken &&
               ((CPPToken) entity).getTerminal() == Terminal.LITERAL_STRING_DEFINED;
    }

    private boolean isLParen(final ICPPEntity entity)
    {
        return entity instanceof CPPToken &&
               ((CPPToken) entity).getTerminal() == Terminal.LITERAL_STRING_LPAREN;
    }

    private void unhideMacrosInDefinedExpressions(final CPPList<ICPPEntity> list)
    {
        for (final CPPList<ICPPEntity>.Iterator it = list.iterator(); it.hasNext(); )
        {
            final ICPPEntity cur = it.next();

            if (cur instanceof RemovedCPPEntity)
                it.replaceWith(((RemovedCPPEntity)cur).getRemovedEntity());
        }
    }

    private ICExpression parseExpression(final CPPList<CPPToken> conditionExpanded) throws CEvaluatorException
    {
        try
        {
            return new CParser().parseExpression(new ILexer()
            {
                private Iterator<CPPToken> it = (Iterator<CPPToken>) (Iterator) conditionExpanded.iterator();

                public Token getNextToken() throws Exception
                {
                    // After the last token the lexer returns END_OF_INPUT on every further call,
                    // which the parser needs to finish the expression.
                    return it.hasNext() ? it.next() : new CPPToken(Terminal.END_OF_INPUT, "(end of input)");
                }

                public String describeLastTokenPos()
                {
                    return "";
                }
            });
        }
        catch (Exception e)
        {
            throw new CEvaluatorException(String.format("Error parsing preprocessor conditional expression \"%s\"", toString(conditionExpanded)), e);
        }
    }

    private String toString(final List<CPPToken> condition)
    {
        final StringBuilder sb = new StringBuilder();
        for (final CPPToken token : condition)
            sb.append(token.toString());

        return sb.toString().trim();
    }

    @Override
    public void handle(final ElifDirective elifDirective)
    {
        assert debug("Processing directive " + elifDirective.toString().trim());

        try
        {
            Condition previousCondition = conditionalGuards.pop();
            // A branch that follows an already taken branch is never taken.
            if (!previousCondition.equals(Condition.TRUE) && !previousCondition.equals(Condition.FALSE_BUT_HAS_BEEN_TRUE)
                    && evaluate(elifDirective.getCondition()))
                conditionalGuards.push(Condition.TRUE);
            else if (!previousCondition.equals(Condition.TRUE) && !previousCondition.equals(Condition.FALSE_BUT_HAS_BEEN_TRUE))
                conditionalGuards.push(Condition.FALSE_AND_HAS_NEVER_BEEN_TRUE);
            else
                conditionalGuards.push(Condition.FALSE_BUT_HAS_BEEN_TRUE);
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
    }

    @Override
    public void handle(final ElseDirective elseDirective)
    {
        assert debug("Processing directive " + elseDirective.toString().trim());

        final Condition previousCondition = conditionalGuards.pop();
        // #else is taken only if no earlier #if or #elif branch in the group was true.
        if (previousCondition.equals(Condition.FALSE_AND_HAS_NEVER_BEEN_TRUE))
            conditionalGuards.push(Condition.TRUE);
        else
            conditionalGuards.push(Condition.FALSE_BUT_HAS_BEEN_TRUE);
    }

    @Override
    public void handle(final EndifDirective endifDirective)
    {
        assert debug("Processing directive " + endifDirective.toString().trim());

        // An #endif with no matching #if pops an empty Stack, which throws EmptyStackException.
        conditionalGuards.pop();
    }

    private boolean conditionIsTrue()
    {
        // Code is active only when every enclosing group is TRUE; an empty stack, meaning top
        // level, counts as true.
        for (final Condition cond : conditionalGuards)
            if (!cond.equals(Condition.TRUE))
                return false;

        return true;
    }

    public MacroEnvironment getCurrentMacroEnvironment()
    {
        // Returns a copy, so callers cannot change this expander's macro state.
        return new MacroEnvironment(this.macroEnv);
    }
}
