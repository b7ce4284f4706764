package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.NullIncludeLoader;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.ILexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Helpers for trees parsed through the preprocessor.  With the preprocessor on, a token's offset no
 * longer says where it is in the editor: offsets in the printed text go through
 * {@link #findOffsetForToken(CTranslationUnit, Token)} and
 * {@link #findTokenAtOffset(CTranslationUnit, int, boolean)}.
 */
public class CPPASTUtil
{
    /**
     * @return a lexer for a snippet of code: the preprocessor (with no include files) if it is
     *         enabled, the plain lexer otherwise
     */
    public static ILexer createLexer(final String text, final MacroEnvironment env) throws CPPSyntaxError
    {
        // With the null loader a snippet's #include lines stay in place but pull in nothing.
        if (preprocessorIsEnabled())
            return new SingleConfigCPreprocessor(text, new NullIncludeLoader(), env);
        return new Lexer(text);
    }

    public static boolean preprocessorIsEnabled()
    {
        return CVPG.getInstance().preprocessorEnabled;
    }

    /** @return the preprocessor tokens of the tree, in order */
    public static Iterable<CPPToken> findAllTokens(final IASTNode root)
    {
        final List<CPPToken> result = new ArrayList<CPPToken>();
        // Plain tokens are skipped, so a tree from the plain lexer gives an empty result.
        for (final Token token : root.findAllTokens())
            if (token instanceof CPPToken)
                result.add((CPPToken) token);
        return result;
    }

    /**
     * @return in source order, the directives, hidden entities, macro invocations (once each,
     *         outermost first) and tokens of the tree
     */
    public static Iterable<ICPPEntity> findAllCPPEntities(final IASTNode root)
    {
        final List<ICPPEntity> result = new ArrayList<ICPPEntity>();
        // Shared across all tokens, so a macro invocation or #include covering many tokens is
        // listed once.
        final Set<IPrintableCPPEntity> seenGuards = new HashSet<IPrintableCPPEntity>();
        for (final CPPToken token : findAllTokens(root))
        {
            for (final IPrintableCPPEntity entity : token.getPrecedingEntities())
                addWithGuards(entity, result, seenGuards);
            addWithGuards(token, result, seenGuards);
            for (final IPrintableCPPEntity entity : token.getFollowingEntities())
                addWithGuards(entity, result, seenGuards);
        }
        return result;
    }

    private static void addWithGuards(final ICPPEntity entity, final List<ICPPEntity> result, final Set<IPrintableCPPEntity> seenGuards)
    {
        final LinkedList<IPrintableCPPEntity> guards = new LinkedList<IPrintableCPPEntity>();
        // Walks outward from the innermost guard; addFirst puts the outermost first. For a token
        // from macro A expanded in an included file, the #include comes before A.
        for (IPrintableCPPEntity guard = entity.getPreprocessorGuard(); guard != null; guard = guard.getPreprocessorGuard())
            if (seenGuards.add(guard))
                guards.addFirst(guard);
        result.addAll(guards);
        // Blank entities (the white space at the end of the file) say nothing.
        if (!entity.toString().trim().isEmpty())
            result.add(entity);
    }

    /**
     * @return the entities that print the tree, in order: the concatenation of their
     *         <code>toString()</code>s is the printed text of <code>root</code>
     */
    public static Iterable<IPrintableCPPEntity> findAllPrintableCPPEntities(final IASTNode root)
    {
        final List<IPrintableCPPEntity> result = new ArrayList<IPrintableCPPEntity>();
        // The value each token returns is passed to the next token's call.
        IPrintableCPPEntity ctx = null;
        for (final CPPToken token : findAllTokens(root))
            ctx = token.collectPrintableEntities(result, ctx);
        return result;
    }

    /**
     * @return the offset of the token's text in the printed text of the tree, or, for a token that
     *         came from a macro or include file, the offset of the outermost invocation or #include
     */
    public static int findOffsetForToken(final CTranslationUnit tu, final Token token)
    {
        final Integer offset = findOffsetsForTokens(tu).get(token);
        // Tokens missing from the map, such as plain tokens, keep their own offset.
        return offset == null ? token.getOffset() : offset;
    }

    /**
     * @return for each preprocessor token of the tree, the offset {@link #findOffsetForToken}
     *         gives; empty for a tree from the plain lexer
     */
    public static Map<Token, Integer> findOffsetsForTokens(final CTranslationUnit tu)
    {
        final Map<IPrintableCPPEntity, Integer> entityOffsets = new IdentityHashMap<IPrintableCPPEntity, Integer>();
        int offset = 0;
        for (final IPrintableCPPEntity entity : findAllPrintableCPPEntities(tu))
        {
            // The offset points past the entity's leading white space, at its text: an entity
            // printed at 10 after two spaces maps to 12. putIfAbsent keeps the first place an
            // entity is printed.
            entityOffsets.putIfAbsent(entity, offset
                + (entity instanceof Token ? ((Token) entity).getWhiteBefore().length() : leadingWhiteLength(entity)));
            // Advances by the full printed length, white space included.
            offset += entity.toString().length();
        }
        final Map<Token, Integer> result = new IdentityHashMap<Token, Integer>();
        for (final CPPToken token : findAllTokens(tu))
        {
            final IPrintableCPPEntity guard = token.getOutermostPreprocessorGuard();
            // A guarded token maps to its outermost guard's offset; if that guard was never
            // printed, the token's own offset is used.
            result.put(token, entityOffsets.getOrDefault(guard == null ? token : guard, token.getOffset()));
        }
        return result;
    }

    private static int leadingWhiteLength(final IPrintableCPPEntity entity)
    {
        final Token token = leadingWhiteToken(entity);
        return token == null ? 0 : token.getWhiteBefore().length();
    }

    /** @return the token whose white text the entity prints first, or <code>null</code> */
    private static Token leadingWhiteToken(final IPrintableCPPEntity entity)
    {
        if (entity instanceof Token)
            return (Token) entity;
        if (entity instanceof MacroInvocation)
            return ((MacroInvocation) entity).getMacroNameToken();
        if (entity instanceof CPPDirective)
            return ((CPPDirective) entity).getPoundToken();
        // Entities with no leading token count as having no leading white space.
        return null;
    }

    /**
     * @return the text the file prints before the text of its first own token: its #include lines
     *         and other directives, comments and white space. With the preprocessor on, the tokens
     *         of the included headers come first in the tree and print as their #include.
     */
    public static String getTextBeforeFirstPrintedToken(final CTranslationUnit tu)
    {
        final StringBuilder sb = new StringBuilder();
        for (final IPrintableCPPEntity entity : findAllPrintableCPPEntities(tu))
        {
            if (entity instanceof Token)
                return sb.append(((Token) entity).getWhiteBefore()).toString();
            sb.append(entity.toString());
        }
        // Reached when nothing printable was found, as for a tree from the plain lexer.
        return tu.findFirstToken().getWhiteBefore();
    }

    /**
     * Inserts the text at the offset in {@link #getTextBeforeFirstPrintedToken}. The offset must
     * fall in white text: the text goes into the white text of the token or directive printed
     * there.
     */
    public static void insertBeforeFirstPrintedToken(final CTranslationUnit tu, int offset, final String text)
    {
        // Starting from the first token makes a tree with no printable entities insert into that
        // token's white space.
        Token token = tu.findFirstToken();
        for (final IPrintableCPPEntity entity : findAllPrintableCPPEntities(tu))
        {
            token = leadingWhiteToken(entity);
            // Stops at the first token or at the first entity whose leading white space holds the
            // offset; the test is inclusive, so an offset at the end of that white space lands
            // right before the entity's text. Example: after "#include <a.h>\n" (15 chars, no
            // white before #) and a token with white "\n", offset 16 becomes 1, just after the
            // newline.
            if (entity instanceof Token || (token != null && offset <= token.getWhiteBefore().length()))
                break;
            offset -= entity.toString().length();
        }
        final String white = token.getWhiteBefore();
        // An offset outside the white text throws StringIndexOutOfBoundsException from substring.
        token.setWhiteBefore(white.substring(0, offset) + text + white.substring(offset));
    }

    /**
     * @param start <code>true</code> for the first token of the entity printed at the offset,
     *        <code>false</code> for its last
     * @return the token, or <code>null</code> if the offset lies in no entity with tokens
     */
    public Token findTokenAtOffset(final CTranslationUnit tu, final int offset, final boolean start)
    {
        int entityOffset = 0;
        // A tree from the plain lexer holds plain tokens, each printed as its white text and text
        if (!(tu.findFirstToken() instanceof CPPToken))
        {
            for (final Token token : tu.findAllTokens())
            {
                entityOffset += token.toString().length();
                // Negative offsets and offsets past the end give null.
                if (0 <= offset && offset < entityOffset)
                    return token;
            }
            return null;
        }
        for (final IPrintableCPPEntity entity : findAllPrintableCPPEntities(tu))
        {
            final int nextEntityOffset = entityOffset + entity.toString().length();
            // Ranges are half-open: an offset equal to the printed length of the tree matches
            // nothing.
            if (entityOffset <= offset && offset < nextEntityOffset)
                return start ? entity.getFirstTokenInExpansion() : entity.getLastTokenInExpansion();
            entityOffset = nextEntityOffset;
        }
        return null;
    }

    /**
     * @return the text printed before the token's own text: the directives before it and its
     *         white space
     */
    public static String getWhiteBefore(final Token token)
    {
        if (!(token instanceof CPPToken))
            return token.getWhiteBefore();
        final IPrintableCPPEntity guard = ((CPPToken) token).getOutermostPreprocessorGuard();
        final List<IPrintableCPPEntity> entities = new ArrayList<IPrintableCPPEntity>();
        ((CPPToken) token).collectPrintableEntities(entities, null);
        final StringBuilder sb = new StringBuilder();
        for (final IPrintableCPPEntity entity : entities)
        {
            // Collection stops at the token or at its outermost guard, whichever is printed first.
            if (entity == token || entity == guard)
                break;
            sb.append(entity.toString());
        }
        // Under a guard the token's own white space lies inside the guard's expansion, so it is
        // left out.
        return guard == null ? sb.append(token.getWhiteBefore()).toString() : sb.toString();
    }

    /** @return whether the entity (a token, say) came from an included file */
    private static boolean isIncluded(final Object entity)
    {
        // Only the outermost guard counts: a token from a macro expanded inside an included file
        // still counts as included.
        return entity instanceof ICPPEntity && ((ICPPEntity) entity).getOutermostPreprocessorGuard() instanceof IncludeDirective;
    }

    /**
     * @return the index of the file's own first external declaration: with the preprocessor on, the
     *         included headers' declarations come before it
     */
    public static int findFirstDeclarationOfFile(final CTranslationUnit tu)
    {
        int first = 0;
        // Stops at the first declaration not from an included file; header declarations after it
        // are not skipped. Equals the size when all are included.
        while (first < tu.getExternalDeclarations().size()
            && isIncluded(tu.getExternalDeclarations().get(first).findFirstToken()))
            first++;
        return first;
    }

    /**
     * Moves the entities printed before <code>from</code> (all, or those from included files only)
     * in front of those printed before <code>to</code>; plain tokens hold them in their white text.
     */
    public static void movePrecedingEntities(final Token from, final Token to, final boolean includedOnly)
    {
        if (!(from instanceof CPPToken) || !(to instanceof CPPToken))
            return;
        // Collected first, so the preceding list is not changed while it is iterated.
        final List<IPrintableCPPEntity> moved = new ArrayList<IPrintableCPPEntity>();
        for (final IPrintableCPPEntity entity : ((CPPToken) from).getPrecedingEntities())
            if (!includedOnly || isIncluded(entity))
                moved.add(entity);
        ((CPPToken) from).getPrecedingEntities().removeAll(moved);
        ((CPPToken) to).getPrecedingEntities().addAll(0, moved);
    }

    /**
     * Detaches the tokens under the node from the directives and macro invocations around them, so
     * that the node prints as its plain (expanded) tokens.
     */
    public static void removeCPPGuards(final IASTNode node)
    {
        // Only the tokens change; the directives and invocations themselves are left as they were.
        for (final CPPToken token : findAllTokens(node))
        {
            token.setPreprocessorGuard(null);
            token.getPrecedingEntities().clear();
            token.getFollowingEntities().clear();
        }
    }
}
