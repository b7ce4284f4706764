package org.selverio.core.model;

import java.io.IOException;
import java.io.PrintStream;

/**
 * An element of the source code model: the root, a project, a folder or a file.
 */
public interface IModelElement {

	/** Returns the element's own name (the last segment of its path). */
	String getName();

	/** Returns the path that identifies this element in its model. */
	String getFullPath();

	/** Returns the elements contained in this one. */
	Iterable<? extends IModelElement> getChildren() throws IOException;

	/** Prints a description of this element and its children. */
	void printOn(PrintStream out);
}
