package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;

/**
 * A use of a macro: its name, and for a function-like macro everything through the closing
 * parenthesis.  It prints as the original text of the call.
 */
public abstract class MacroInvocation extends CPPEntity implements IMacroInvocation
{
    /** The entities of the call, from the macro name on. */
    protected final List<ICPPEntity> callEntities;
    /**
     * Null until findDefinition runs, and null again after a lookup that finds nothing of the
     * wanted kind.
     */
    private DefineDirective macroDefinition = null;

    protected MacroInvocation(final List<ICPPEntity> callEntities)
    {
        this.callEntities = callEntities;
    }

    public CPPToken getMacroNameToken()
    {
        // The first call entity must be the macro name token, or this cast fails.
        return (CPPToken) callEntities.get(0);
    }

    @Override
    public DefineDirective getMacroDefinition()
    {
        return macroDefinition;
    }

    @Override
    public int getLine()
    {
        return getMacroNameToken().getLine();
    }

    /**
     * Looks the macro up, records the definition and returns it if it is of the given kind.
     *
     * @return the definition, or <code>null</code> if there is none of that kind
     */
    protected DefineDirective findDefinition(final MacroEnvironment env, final boolean functionLike)
    {
        final DefineDirective define = env.get(getMacroNameToken().getText());
        // A definition of the other kind counts as none, e.g. an object-like F used as F(x) is
        // recorded as null.
        macroDefinition = define != null && define.isFunctionLike() == functionLike ? define : null;
        return macroDefinition;
    }

    /**
     * Makes the tokens of an expansion: fresh copies whose "hideSet" adds this macro's name to the
     * name token's hide set and to the token's own, and whose first token takes the white space in
     * front of the macro name.  Each copy renames with the token it copies (see
     * {@link CPPToken#setText(String)}).
     */
    protected CPPList<ICPPEntity> finishExpansion(final List<CPPToken> tokens)
    {
        // Starting from the name token's hide set and adding this macro's name keeps the expansion
        // from expanding the same macro again.
        final Set<String> hideSet = new HashSet<String>(getMacroNameToken().getAttribute("hideSet", Collections.<String>emptySet()));
        hideSet.add(getMacroNameToken().getText());

        final CPPList<ICPPEntity> result = new CPPList<ICPPEntity>();
        for (final CPPToken token : tokens)
        {
            final CPPToken copy = token.copy();
            copy.setArgument(token);
            // Every token of the expansion reports the call's file and line for error messages.
            copy.setPosition(getMacroNameToken().getFilename(), getLine());
            final Set<String> tokenHideSet = new HashSet<String>(hideSet);
            tokenHideSet.addAll(token.getAttribute("hideSet", Collections.<String>emptySet()));
            copy.setAttribute("hideSet", tokenHideSet);
            if (result.isEmpty())
                copy.setWhiteBefore(getMacroNameToken().getWhiteBefore());
            result.add(copy);
        }
        return result;
    }

    /**
     * Substitutes the arguments into the replacement list of <code>define</code>: a parameter after
     * <code>#</code> becomes a string literal of its unexpanded argument, a parameter next to
     * <code>##</code> its unexpanded argument, any other parameter its expanded argument; then the
     * operands of each <code>##</code> are pasted into one token.
     */
    protected static List<CPPToken> substitute(final DefineDirective define,
                                               final Map<String, List<CPPToken>> rawArguments,
                                               final Map<String, List<CPPToken>> expandedArguments)
    {
        final List<CPPToken> replacement = define.getReplacementTokens();
        final List<CPPToken> result = new ArrayList<CPPToken>();
        boolean paste = false;
        boolean lastPieceEmpty = false;

        for (int i = 0; i < replacement.size(); i++)
        {
            final CPPToken token = replacement.get(i);
            final boolean beforePaste = i + 1 < replacement.size() && replacement.get(i + 1).getText().equals("##");
            final List<CPPToken> piece = new ArrayList<CPPToken>();

            // A ## at either end of the replacement list is not an operator and is copied as an
            // ordinary token.
            if (token.getText().equals("##") && i > 0 && i + 1 < replacement.size())
            {
                paste = true;
                continue;
            }
            else if (define.isFunctionLike() && token.getText().equals("#") && i + 1 < replacement.size()
                     && rawArguments.containsKey(replacement.get(i + 1).getText()))
            {
                final CPPToken string = new CPPToken(SingleConfigCPreprocessor.classify("\"\""),
                                                     stringify(rawArguments.get(replacement.get(++i).getText())));
                string.setWhiteBefore(token.getWhiteBefore());
                piece.add(string);
            }
            else if (rawArguments.containsKey(token.getText()))
            {
                final List<CPPToken> argument = paste || beforePaste ? rawArguments.get(token.getText())
                                                                     : expandedArguments.get(token.getText());
                for (final CPPToken argumentToken : argument)
                {
                    piece.add(copyWithHideSet(argumentToken));
                    piece.get(piece.size() - 1).setArgument(argumentToken);
                }
                if (!piece.isEmpty())
                    piece.get(0).setWhiteBefore(token.getWhiteBefore());
            }
            else
                piece.add(copyWithHideSet(token));

            final boolean pieceEmpty = piece.isEmpty();
            // Nothing is pasted when the left operand was an empty argument, so the right piece is
            // appended unchanged.
            if (paste && !lastPieceEmpty && !result.isEmpty())
            {
                final CPPToken left = result.get(result.size() - 1);
                // GNU: in ", ## __VA_ARGS__" the comma goes away when there are no variable arguments.
                if (left.getText().equals(",") && token.getText().equals(define.getVariadicParameter()))
                {
                    if (piece.isEmpty())
                        result.remove(result.size() - 1);
                }
                else if (!piece.isEmpty())
                {
                    final CPPToken right = piece.remove(0);
                    // The joined text is classified afresh, e.g. x ## 1 gives the single
                    // identifier x1.
                    final CPPToken pasted = new CPPToken(SingleConfigCPreprocessor.classify(left.getText() + right.getText()),
                                                         left.getText() + right.getText());
                    pasted.setWhiteBefore(left.getWhiteBefore());
                    result.set(result.size() - 1, pasted);
                }
            }
            result.addAll(piece);
            // An empty argument is a placemarker: pasting onto it, or it onto something, leaves the other operand.
            lastPieceEmpty = paste ? lastPieceEmpty && pieceEmpty : pieceEmpty;
            paste = false;
        }
        return result;
    }

    private static String stringify(final List<CPPToken> argument)
    {
        final StringBuilder sb = new StringBuilder("\"");
        for (final CPPToken token : argument)
        {
            // Any white space between tokens becomes one space, and none comes before the first
            // token, e.g. a   +  b gives "a + b".
            if (sb.length() > 1 && !token.getWhiteBefore().isEmpty())
                sb.append(' ');
            final String text = token.getText();
            // Backslashes and double quotes are escaped only in tokens that contain a quote
            // character, e.g. the literal "hi" is spelled \"hi\" inside the result.
            sb.append(text.indexOf('"') >= 0 || text.indexOf('\'') >= 0 ? text.replace("\\", "\\\\").replace("\"", "\\\"") : text);
        }
        return sb.append('"').toString();
    }

    /** A fresh copy of the token that keeps its hide set. */
    protected static CPPToken copyWithHideSet(final CPPToken token)
    {
        final CPPToken copy = token.copy();
        // The hide set is carried over only when the token has one; otherwise the copy gets no
        // "hideSet" attribute rather than an empty set.
        final Object hideSet = token.getAttribute("hideSet");
        if (hideSet != null)
            copy.setAttribute("hideSet", hideSet);
        return copy;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        // Prints the call as written, arguments and commas included, not its expansion.
        for (final ICPPEntity entity : callEntities)
            sb.append(entity.toString());
        return sb.toString();
    }
}
