/*
 * Finds an include file by building an ordered list of candidate paths and returning the first
 * regular file among them, with its path and its text read as UTF-8. Quoted names search the
 * including file's directory, then the quote directories, then the system directories. Angled
 * names search only the system directories. determineFromGCC fills both lists from gcc's verbose
 * preprocessor output; on any failure both lists are empty, so only the including directory and
 * absolute names remain.
 */
package org.selverio.internal.core.transformation.c.preprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.rephraserengine.core.util.Pair;

/**
 * Loads include files from the file system: <code>"x"</code> beside the including file and then on
 * the search path, <code>&lt;x&gt;</code> on the system search path.
 */
public class DefaultIncludeLoader implements IIncludeLoader
{
    /**
     * Searched only for quoted names, after the including file's directory and before
     * systemDirectories.
     */
    private final List<String> quoteDirectories;
    private final List<String> systemDirectories;

    public DefaultIncludeLoader(final List<String> quoteDirectories, final List<String> systemDirectories)
    {
        this.quoteDirectories = quoteDirectories;
        this.systemDirectories = systemDirectories;
    }

    /**
     * Asks gcc (<code>gcc -E -v -x c -</code>) for its include search path.  If gcc is missing or
     * fails, the search path is empty.
     */
    public static DefaultIncludeLoader determineFromGCC()
    {
        final List<String> quote = new ArrayList<String>();
        final List<String> system = new ArrayList<String>();
        try
        {
            // gcc preprocesses an empty input from /dev/null; standard output is discarded because
            // the search list is printed on standard error.
            final Process gcc = new ProcessBuilder("gcc", "-E", "-v", "-x", "c", "-")
                .redirectInput(new File("/dev/null"))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
            // The search path is printed on standard error between these two kinds of lines:
            //   #include "..." search starts here:   (quote directories)
            //   #include <...> search starts here:   (system directories)
            //   End of search list.
            List<String> current = null;
            // Standard error is read to its end before waitFor, so gcc cannot stall on a full pipe
            // while it is being waited for.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(gcc.getErrorStream(), StandardCharsets.UTF_8)))
            {
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    // Only space-indented lines inside a section are entries, so " /usr/include"
                    // becomes "/usr/include" and the header lines are skipped.
                    if (line.startsWith("#include \"..."))
                        current = quote;
                    else if (line.startsWith("#include <..."))
                        current = system;
                    else if (line.startsWith("End of search list"))
                        current = null;
                    else if (current != null && line.startsWith(" "))
                        current.add(line.trim().replace(" (framework directory)", ""));
                }
            }
            // A timeout or a nonzero exit throws away whatever lists were parsed.
            if (!gcc.waitFor(60, TimeUnit.SECONDS) || gcc.exitValue() != 0)
                return new DefaultIncludeLoader(Collections.<String>emptyList(), Collections.<String>emptyList());
        }
        catch (Exception e)
        {
            return new DefaultIncludeLoader(Collections.<String>emptyList(), Collections.<String>emptyList());
        }
        return new DefaultIncludeLoader(quote, system);
    }

    @Override
    public Pair<String, String> load(final String filename, final boolean angled, final String includingFile, final boolean next) throws IOException
    {
        final List<File> candidates = new ArrayList<File>();
        // When includingFile is null this is null, and new File(null, filename) resolves against
        // the working directory.
        final File includingDirectory = includingFile == null ? null : new File(includingFile).getAbsoluteFile().getParentFile();
        if (new File(filename).isAbsolute())
            candidates.add(new File(filename));
        else
        {
            if (!angled)
            {
                candidates.add(new File(includingDirectory, filename));
                for (final String directory : quoteDirectories)
                    candidates.add(new File(directory, filename));
            }
            for (final String directory : systemDirectories)
                candidates.add(new File(directory, filename));
        }
        // For #include_next, the last candidate in the including file's directory is dropped along
        // with everything before it. For example, [src/a.h, /usr/include/a.h, /opt/a.h] included
        // from /usr/include leaves [/opt/a.h]. If nothing matches, the list stays whole.
        if (next && includingDirectory != null)
            for (int i = candidates.size() - 1; i >= 0; i--)
                if (candidates.get(i).getParentFile().equals(includingDirectory))
                {
                    candidates.subList(0, i + 1).clear();
                    break;
                }

        // The returned path is the candidate as built, not canonicalized.
        for (final File file : candidates)
            if (file.isFile())
                return new Pair<String, String>(file.getPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return null;
    }
}
