package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.io.IOException;
import java.util.List;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.preprocessor.IIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;

/**
 * #include "file", #include &lt;file&gt;, or #include followed by macros that expand to one of these; or the
 * same with #include_next.
 */
public class IncludeDirective extends CPPDirective
{
    /**
     * Only #include guards in the chain are counted, so macro expansions between them use none of
     * the limit; past 200 the directive fails, which stops a file that includes itself.
     */
    private static final int MAX_INCLUDE_DEPTH = 200;

    private String includeFilename = null;
    private boolean angled = false;

    public IncludeDirective(final List<CPPToken> tokens)
    {
        super(tokens);
    }

    /** @return the name of the file to include, as written (or as computed by the last expansion) */
    public String getIncludeFilename()
    {
        if (includeFilename == null)
            determineFilename(tokens.subList(2, tokens.size()));
        return includeFilename;
    }

    private boolean determineFilename(final List<CPPToken> operand)
    {
        if (operand.isEmpty())
            return false;
        final String first = operand.get(0).getText();
        // The length check rejects a lone quote, which both starts and ends with a quote.
        if (first.startsWith("\"") && first.endsWith("\"") && first.length() > 1)
        {
            includeFilename = first.substring(1, first.length() - 1);
            angled = false;
            return true;
        }
        if (first.equals("<"))
        {
            final StringBuilder sb = new StringBuilder();
            for (int i = 1; i < operand.size(); i++)
            {
                if (operand.get(i).getText().equals(">"))
                {
                    includeFilename = sb.toString();
                    angled = true;
                    return true;
                }
                // Inner white space is kept, but not before the first token, e.g. < stdio.h >
                // gives "stdio.h".
                sb.append(i == 1 ? "" : operand.get(i).getWhiteBefore()).append(operand.get(i).getText());
            }
        }
        // On failure the name becomes the directive's own text without its leading white space,
        // which the error message then shows.
        includeFilename = toString().substring(getPoundToken().getWhiteBefore().length());
        return false;
    }

    /**
     * Reads the included file into unexpanded entities (which the expander then expands in place).
     *
     * @return the entities of the file, or <code>null</code> if the file cannot be found
     */
    public CPPList<ICPPEntity> expandUsing(final IIncludeLoader loader) throws CPPSyntaxError
    {
        int depth = 0;
        for (IPrintableCPPEntity guard = getPreprocessorGuard(); guard != null; guard = guard.getPreprocessorGuard())
            if (guard instanceof IncludeDirective && ++depth > MAX_INCLUDE_DEPTH)
                throw new CPPSyntaxError("#include nested too deeply", this);

        if (!determineFilename(tokens.subList(2, tokens.size())))
        {
            // #include MACRO: expand the operand, then read it again.
            final MacroEnvironment env = getAttribute("MACRO_ENVIRONMENT", new MacroEnvironment());
            final CPPList<ICPPEntity> operand = new CPPList<ICPPEntity>();
            for (final CPPToken token : tokens.subList(2, tokens.size()))
                operand.add(token.copy());
            new CPPExpander(env).process(operand);
            if (!determineFilename(operand.castAsListOf(CPPToken.class)))
                throw new CPPSyntaxError("Invalid #include operand " + includeFilename, this);
        }

        final Pair<String, String> file;
        try
        {
            // The including file's name is passed so the loader can search relative to it, and the
            // last flag is true only for #include_next.
            file = loader.load(includeFilename, angled, getPoundToken().getFilename(), tokens.get(1).getText().equals("include_next"));
        }
        catch (IOException e)
        {
            throw new CPPSyntaxError("Unable to read include file " + includeFilename + ": " + e.getMessage(), this, e);
        }
        if (file == null)
            return null;

        final CPPList<ICPPEntity> result = SingleConfigCPreprocessor.tokenize(file.fst, file.snd, false);
        // An empty expansion would drop the directive's text from the printed file.
        if (result.isEmpty())
            result.add(new RemovedCPPEntity(this));
        return result;
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }
}
