package org.selverio.core.model;

/**
 * A project in the model: a top-level element below the root.
 */
public interface IModelProjectElement extends IModelElement {

	/** Returns the element's path relative to this project, or null if it is not in it. */
	String getRelativePathTo(IModelElement element);
}
