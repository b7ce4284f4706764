package org.selverio.core.model;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model whose files are found by walking the tree from its root and written to disk.
 */
public abstract class AbstractModel extends Model {

	/**
	 * Files are collected depth first, in the order getChildren gives them. A failure to list a
	 * folder is rethrown unchecked, because the overridden method declares no IOException.
	 */
	@Override
	public Iterable<IModelFileElement> getAllSourceFiles(String language) {
		List<IModelFileElement> result = new ArrayList<>();
		try {
			collectSourceFiles(getRoot(), language, result, new HashSet<String>());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return result;
	}

	private void collectSourceFiles(IModelElement element, String language, List<IModelFileElement> result,
			Set<String> visited) throws IOException {
		if (element instanceof IModelFileElement) {
			if (((IModelFileElement) element).matchesLanguage(language))
				result.add((IModelFileElement) element);
		} else if (!(element instanceof IModelFolderElement) || visited.add(element.getFullPath())) {
			// A folder reached again through a link is walked only once; the root and its project
			// share one path, so only folders are counted.
			for (IModelElement child : element.getChildren())
				collectSourceFiles(child, language, result, visited);
		}
	}

	@Override
	public boolean isVirtualFileModel() {
		return false;
	}

	@Override
	public void writeFile(String path, String contents) throws IOException {
		File file = new File(path);
		// A relative path is resolved against the root's full path, not the working directory. An
		// existing file is overwritten.
		if (!file.isAbsolute())
			file = new File(getRoot().getFullPath(), path);
		try (Writer writer = new FileWriter(file)) {
			writer.write(contents);
		}
	}
}
