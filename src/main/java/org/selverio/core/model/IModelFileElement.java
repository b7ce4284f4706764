package org.selverio.core.model;

import java.io.IOException;
import java.io.Reader;

/**
 * A source file in the model.
 */
public interface IModelFileElement extends IModelElement, Comparable<IModelFileElement> {

	/** Returns a reader over the file's contents; the caller closes it. */
	Reader getContents() throws IOException;

	/** Returns the text after the last period of the name, or null if there is none. */
	String getFilenameExtension();

	/** Returns true iff this file holds source code in the given language (e.g. "C"). */
	boolean matchesLanguage(String language);

	/** Returns a stamp that grows whenever the file's contents change. */
	long getModificationTime();
}
