package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * A token seen by the preprocessor.  Besides the token itself it records where it came from (its
 * guard: the macro invocation or #include that produced it), and the directives and removed
 * entities that precede it in the text, so that the tree prints back the original file.
 */
public class CPPToken extends Token implements IPrintableCPPEntity
{
    private IPrintableCPPEntity guard = null;
    private String filename = null;
    private int line = 0;
    /** Directives and removed entities printed before this token. */
    private List<IPrintableCPPEntity> precedingEntities = new ArrayList<IPrintableCPPEntity>();
    /** Entities printed after the last token of a file (trailing directives and white space). */
    private List<IPrintableCPPEntity> followingEntities = new ArrayList<IPrintableCPPEntity>();
    /** For a token of a macro expansion, the token it was copied from if that is a macro argument. */
    private CPPToken argument = null;

    public CPPToken(final Terminal terminal, final String text)
    {
        super(terminal, text);
    }

    /** A fresh copy with the same terminal, text, white space, file and line, and no attributes. */
    CPPToken copy()
    {
        final CPPToken copy = new CPPToken(getTerminal(), getText());
        copy.setWhiteBefore(getWhiteBefore());
        // The position is kept so that errors in an expansion point at the source line; callers
        // that need the "hideSet" attribute copy it themselves.
        copy.filename = filename;
        copy.line = line;
        return copy;
    }

    /** Links this copy to the argument token it was copied from, so that renaming it renames the argument. */
    void setArgument(final CPPToken argument)
    {
        this.argument = argument;
    }

    /** Renames the macro argument this token came from too, since the invocation prints the argument. */
    @Override
    public void setText(final String newText)
    {
        super.setText(newText);
        // The rename follows the chain set by setArgument, e.g. from an expansion copy to the
        // substituted copy to the token in the call, and stops at a token with no argument.
        if (argument != null)
            argument.setText(newText);
    }

    /** The node's copy, with lists of its own of the entities around it; renaming it renames no macro argument. */
    @Override
    public CPPToken clone()
    {
        final CPPToken clone = (CPPToken) super.clone();
        clone.argument = null;
        // The lists are new, but the entities in them are shared with the original token.
        clone.precedingEntities = new ArrayList<IPrintableCPPEntity>(precedingEntities);
        clone.followingEntities = new ArrayList<IPrintableCPPEntity>(followingEntities);
        return clone;
    }

    /** @return the text after any <code>##</code> pasting or <code>#</code> stringising, the key into "hideSet" */
    public String getTextWithReplacements()
    {
        return getText();
    }

    public String getFilename()
    {
        return filename;
    }

    void setPosition(final String filename, final int line)
    {
        this.filename = filename;
        this.line = line;
    }

    @Override
    public int getLine()
    {
        return line;
    }

    @Override
    public IPrintableCPPEntity getPreprocessorGuard()
    {
        return guard;
    }

    @Override
    public void setPreprocessorGuard(final IPrintableCPPEntity guard)
    {
        this.guard = guard;
    }

    /** @return the directives that textually precede this token */
    public List<CPPDirective> getPrecedingDirectives()
    {
        // A new list on each call that leaves out removed entities, so adding to it does not
        // change this token.
        final List<CPPDirective> result = new ArrayList<CPPDirective>();
        for (final IPrintableCPPEntity entity : precedingEntities)
            if (entity instanceof CPPDirective)
                result.add((CPPDirective) entity);
        return result;
    }

    List<IPrintableCPPEntity> getPrecedingEntities()
    {
        return precedingEntities;
    }

    List<IPrintableCPPEntity> getFollowingEntities()
    {
        return followingEntities;
    }

    @Override
    public CPPToken getFirstTokenInExpansion()
    {
        return this;
    }

    @Override
    public CPPToken getLastTokenInExpansion()
    {
        return this;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handleToken(this);
    }

    /**
     * Adds, in print order, the entities that print this token and the entities around it: an
     * entity without a guard prints itself, and an outermost guard prints once in place of all of
     * its expansion, so it is skipped when it equals <code>ctx</code>, the guard printed last.
     *
     * @return the new context
     */
    IPrintableCPPEntity collectPrintableEntities(final List<IPrintableCPPEntity> into, IPrintableCPPEntity ctx)
    {
        for (final IPrintableCPPEntity entity : precedingEntities)
            ctx = collect(entity, into, ctx);
        // A token written in the file prints itself and clears the context, so a later token from
        // the same guard prints that guard again.
        if (getPreprocessorGuard() == null)
        {
            into.add(this);
            ctx = null;
        }
        else
            ctx = collect(this, into, ctx);
        for (final IPrintableCPPEntity entity : followingEntities)
            ctx = collect(entity, into, ctx);
        return ctx;
    }

    private static IPrintableCPPEntity collect(final IPrintableCPPEntity entity, final List<IPrintableCPPEntity> into, final IPrintableCPPEntity ctx)
    {
        // Returns the outermost guard even when it was skipped, and null for an unguarded entity,
        // so the context always names the guard seen last.
        final IPrintableCPPEntity outermost = entity.getOutermostPreprocessorGuard();
        if (outermost == null)
            into.add(entity);
        else if (outermost != ctx)
            into.add(outermost);
        return outermost;
    }

    @Override
    public IPrintableCPPEntity printOn(final PrintStream out, IPrintableCPPEntity ctx)
    {
        final List<IPrintableCPPEntity> entities = new ArrayList<IPrintableCPPEntity>();
        ctx = collectPrintableEntities(entities, ctx);
        for (final IPrintableCPPEntity entity : entities)
            out.print(entity == this && !followingEntities.isEmpty() ? getWhiteBefore() + getText() : entity.toString());
        if (!followingEntities.isEmpty())
            out.print(getWhiteAfter());
        return ctx;
    }

    @Override
    public String toString()
    {
        return getWhiteBefore() + getText() + getWhiteAfter();
    }
}
