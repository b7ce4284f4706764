package org.selverio.internal.core.transformation.c.preprocessor;

import java.io.IOException;

import org.eclipse.rephraserengine.core.util.Pair;

/**
 * Finds and reads the files named by #include directives.
 */
public interface IIncludeLoader
{
    /**
     * @param filename the name between the quotes or angle brackets
     * @param angled <code>true</code> for <code>&lt;filename&gt;</code>, <code>false</code> for <code>"filename"</code>
     * @param includingFile the path of the file that holds the directive, or <code>null</code>
     * @param next <code>true</code> for #include_next, which looks only in the directories after the
     *        one that holds the including file
     * @return the path of the file found and its contents, or <code>null</code> if it was not found
     */
    Pair<String, String> load(String filename, boolean angled, String includingFile, boolean next) throws IOException;
}
