/*
 * Wraps one file of the file-system model and takes its canonical path once, in the constructor.
 * That path serves as the full path and drives hashing, equality and ordering, so elements made
 * from differently written paths to the same file are equal. Contents are opened from disk on each
 * getContents call, and a file never has children.
 */
package org.selverio.internal.core.model.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;

import org.selverio.core.model.AbstractModelElement;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.IModelProjectElement;

/**
 * This implementation of IModelFileElement is backed by a java.io.File.
 * 
 */
public class FileModelFileElement extends AbstractModelElement implements IModelFileElement {
	private final File file;
	private final String canonicalPath;
	
	FileModelFileElement(File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("file cannot be null");
		}
		this.file = file;
		// getCanonicalPath may throw IOException; FileModel.adapt catches it and returns null.
		this.canonicalPath = file.getCanonicalPath();
	}
	
	@Override
	public Iterable<IModelProjectElement> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public Reader getContents() throws IOException {
		return new BufferedReader(new FileReader(file));
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getFullPath() {
		return canonicalPath;
	}
	
	@Override
	public String getFilenameExtension() {
		String name = getName();
		int indexOfLastPeriod = name.lastIndexOf('.');
		// Examples: main.c gives c, while .bashrc (period at index 0) and Makefile (index -1) give
		// null.
		if (indexOfLastPeriod <= 0) {
			return null;
		} else {
			return name.substring(indexOfLastPeriod + 1);
		}
	}
	
	@Override
	public boolean matchesLanguage(String language) {
		// Only the exact language name "C" is recognized, and the extension match is
		// case-sensitive, so main.C does not match.
		if("C".equals(language)) {
			return getFilenameExtension() != null && getFilenameExtension().equals("c");
		} else {
			return false;
		}
	}

	@Override
	public long getModificationTime() {
		return file.lastModified();
	}

	@Override
	protected String getDescription() {
		return file.getName();
	}
	
	@Override
	public int hashCode() {
		return getFullPath().hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		} else if ((that == null) || !(getClass().equals(that.getClass()))) {
			return false;
		} else {
			return getFullPath().equals(((FileModelFileElement) that).getFullPath());
		}
	}
	
	@Override
	public int compareTo(IModelFileElement that) {
		// Unlike equals, this throws IllegalArgumentException for null or a different class
		// instead of answering.
		if ((that == null) || !(getClass().equals(that.getClass()))) {
			throw new IllegalArgumentException();
		} else {
			return getFullPath().compareTo(that.getFullPath());
		}
	}
	
}
