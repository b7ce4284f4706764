/*
 * Wraps one directory of the file-system model and fixes its full path as the canonical path at
 * construction. Each getChildren call builds a new FileChildrenAdapter and so lists the
 * directory's current contents again.
 */
package org.selverio.internal.core.model.file;

import java.io.File;
import java.io.IOException;

import org.selverio.core.model.AbstractModelElement;
import org.selverio.core.model.IModelElement;
import org.selverio.core.model.IModelFolderElement;

/**
 * This implementation of IModelFolderElement is backed by a java.io.File directory.
 * 
 */
public class FileModelFolderElement extends AbstractModelElement
        implements IModelFolderElement {
	private final File folder;
	private final String canonicalPath;
	
	FileModelFolderElement(File folder) throws IOException {
		if (folder == null) {
			throw new IllegalArgumentException("folder cannot be null");
		}
		this.folder = folder;
		this.canonicalPath = folder.getCanonicalPath();
	}
	
	@Override
	public Iterable<IModelElement> getChildren() throws IOException {
		return new FileChildrenAdapter(folder);
	}

	@Override
	public String getName() {
		return folder.getName();
	}

	@Override
	public String getFullPath() {
		return canonicalPath;
	}
	
	@Override
	protected String getDescription() {
		// The trailing slash sets folders apart from files, whose description is the bare name.
		return folder.getName() + "/";
	}	
}
