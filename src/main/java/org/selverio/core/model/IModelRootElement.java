package org.selverio.core.model;

/**
 * The root of the model, whose children are its projects.
 */
public interface IModelRootElement extends IModelElement {

	/**
	 * Narrowed to projects, and unlike the base method it throws no IOException.
	 */
	@Override
	Iterable<? extends IModelProjectElement> getChildren();
}
