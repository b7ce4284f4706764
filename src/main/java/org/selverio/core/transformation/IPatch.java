package org.selverio.core.transformation;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

/**
 * The changes a transformation makes: the new contents of each affected file.
 */
public interface IPatch {

	/** Returns the full paths of the files the patch changes, in the order they were changed. */
	Set<String> getAffectedFiles();

	/** Returns the new contents of the file, or null if the patch does not change it. */
	String getNewContents(String file);

	/** Returns the file's contents from before the transformation. */
	Reader getOriginalContents(String file) throws IOException;
}
