package org.selverio.core.model;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.selverio.internal.core.model.file.FileModel;

/**
 * The source code model the transformations work on. One model is current at a time; it is
 * chosen with {@link #setInstance(Model)} and, until then, is the file system model of the
 * working directory.
 */
public abstract class Model {

	/**
	 * Shared by the whole process. Replacing it changes what every later getInstance caller sees,
	 * including PatchBuilder.
	 */
	private static Model instance = null;

	/** Returns the current model. */
	public static Model getInstance() {
		// Built lazily, so the file system model of "." is only made when no model was set first.
		// A failure to read it is rethrown unchecked.
		if (instance == null) {
			try {
				instance = new FileModel(new File("."));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** Makes the given model the current one. */
	public static void setInstance(Model model) {
		// Null makes the next getInstance fall back to the working directory model.
		instance = model;
	}

	/** Returns the root element, whose children are the projects. */
	public abstract IModelRootElement getRoot();

	/**
	 * Returns the file with the given path, or null if there is no such file.
	 *
	 * @param path  a full path, or a path relative to the model's root
	 */
	public abstract IModelFileElement getFile(String path);

	/** Returns the project containing the given path, or null. */
	public abstract IModelProjectElement getProjectForPath(String path);

	/** Returns the project containing the given element, or null. */
	public abstract IModelProjectElement getProjectForElement(IModelElement element);

	public abstract ISpecialUserSettings getSpecialUserSettings();

	/** Returns every file in the model that holds source code in the given language. */
	public abstract Iterable<IModelFileElement> getAllSourceFiles(String language);

	/** Returns true iff the files live in memory rather than on disk. */
	public abstract boolean isVirtualFileModel();

	/**
	 * Replaces the contents of the file with the given path, creating it if needed.
	 *
	 * @param path  a full path, or a path relative to the model's root
	 */
	public abstract void writeFile(String path, String contents) throws IOException;
}
