package org.selverio.core.model;

/**
 * A folder in the model.
 */
public interface IModelFolderElement extends IModelElement {
}
