/*
 * Lists a directory once, at construction, keeping only readable files and readable, searchable
 * subdirectories. It hands them out through a read-only iterator that adapts each entry with
 * FileModel.adapt only when next reaches it.
 */
package org.selverio.internal.core.model.file;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;

import org.selverio.core.model.IModelElement;

/**
 * An adapter over a files children
 * 
 */
public final class FileChildrenAdapter implements Iterable<IModelElement> {
	private final File[] resources;
	
	public FileChildrenAdapter(File container) throws IOException{
		resources = collectAccessibleResources(container);
	}
	
	private static File[] collectAccessibleResources(File container) throws IOException {
		File[] resources = container.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isFile() && file.canRead()) ||
				       (file.isDirectory() && file.canRead() && file.canExecute());
			}
		});
		// listFiles gives null when the container is not a directory or cannot be read; an empty
		// directory gives an empty array instead, which iterates nothing.
		if (resources == null) {
			throw new IOException("Unable to read directory " + container.getName());
		} else {
			return resources;
		}
	}
	
	@Override
	public Iterator<IModelElement> iterator() {
		return new Iterator<IModelElement>() {
			int nextIndex = 0;
			@Override
			public boolean hasNext() {
				return nextIndex < resources.length;
			}

			@Override
			public IModelElement next() {
				return adapt(resources[nextIndex++]);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
	private IModelElement adapt(File resource) {
		IModelElement result = FileModel.adapt(resource);
		// An entry that passed the filter can still fail here if its permissions changed after
		// listing or its canonical path cannot be resolved.
		if (result == null) {
			throw new IllegalStateException("INTERNAL ERROR: resource is not an file or folder");
		}
		return result;
	}
}
