/*
 * Keeps files in memory, keyed by the exact path given to writeFile, in a sorted map that this
 * instance owns. Every file belongs to one project, the root's only child. writeFile creates or
 * updates an entry and gives it a fresh stamp. Lookups, the project's children and
 * getAllSourceFiles all read that same map, so a write shows up in each of them right away.
 */
package org.selverio.core.model;

import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An in-memory model for the daemon's "web" mode: the client sends each file with "put", and
 * files are named by exactly the path the client used.
 */
public final class VirtualFileModel extends Model {

	private static final ISpecialUserSettings SPECIAL_USER_SETTINGS = new ISpecialUserSettings() {
		@Override public boolean isFortranVPGLoggingEnabled() { return false; }
		@Override public int getFortranFixedFormCommentColumn() { return 72; }
		@Override public String getFortranDefaultIndentation() { return "    "; }
	};

	/** Stamp of the last write; each write takes a larger one. */
	private static long lastStamp = Long.MIN_VALUE;

	/**
	 * A TreeMap keeps paths sorted, so getAllSourceFiles and the project's children list files in
	 * path string order.
	 */
	private final Map<String, VirtualFileElement> files = new TreeMap<>();

	private final IModelProjectElement PROJECT = new VirtualProjectElement();

	private final IModelRootElement ROOT = new VirtualRootElement();

	@Override
	public IModelRootElement getRoot() {
		return ROOT;
	}

	@Override
	public IModelFileElement getFile(String path) {
		return files.get(path);
	}

	@Override
	public IModelProjectElement getProjectForPath(String path) {
		return files.containsKey(path) ? PROJECT : null;
	}

	@Override
	public IModelProjectElement getProjectForElement(IModelElement element) {
		// This is an identity check, not path equality: a different element object with the same
		// path gets null.
		return element != null && files.get(element.getFullPath()) == element ? PROJECT : null;
	}

	@Override
	public ISpecialUserSettings getSpecialUserSettings() {
		return SPECIAL_USER_SETTINGS;
	}

	@Override
	public Iterable<IModelFileElement> getAllSourceFiles(String language) {
		List<IModelFileElement> result = new ArrayList<>();
		for (VirtualFileElement file : files.values())
			if (file.matchesLanguage(language))
				result.add(file);
		return result;
	}

	@Override
	public boolean isVirtualFileModel() {
		return true;
	}

	@Override
	public void writeFile(String path, String contents) {
		VirtualFileElement file = files.get(path);
		// Only the first write to a path creates an element. Later writes update it in place, so
		// an element obtained earlier sees the new contents and stamp.
		if (file == null)
			files.put(path, file = new VirtualFileElement(path));
		file.contents = contents;
		file.stamp = nextStamp();
	}

	private static synchronized long nextStamp() {
		// The stamp is the later of the clock and the last stamp plus one, so it always grows,
		// even within one millisecond or if the clock goes back: two writes at clock 1000 get 1000
		// and 1001. The counter is static, so all instances share it.
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	/** The single project, holding every file. */
	private class VirtualProjectElement extends AbstractModelElement implements IModelProjectElement {
		@Override
		public String getName() {
			return "web";
		}

		@Override
		public String getFullPath() {
			return "";
		}

		@Override
		public Iterable<IModelFileElement> getChildren() {
			// This is a read-only view of the live map, not a copy, so files written later appear
			// in it.
			return Collections.unmodifiableCollection(files.values());
		}

		@Override
		public String getRelativePathTo(IModelElement element) {
			// The project's path is empty, so a file's path relative to the project is its full
			// path unchanged.
			return getProjectForElement(element) == PROJECT ? element.getFullPath() : null;
		}

		@Override
		protected String getDescription() {
			return "(In-memory Project Model)";
		}
	}

	private class VirtualRootElement implements IModelRootElement {
		@Override
		public String getName() {
			return "";
		}

		@Override
		public String getFullPath() {
			return "";
		}

		@Override
		public Iterable<IModelProjectElement> getChildren() {
			return Collections.singletonList(PROJECT);
		}

		@Override
		public void printOn(PrintStream out) {
			PROJECT.printOn(out);
		}

		@Override
		public String toString() {
			return PROJECT.toString();
		}
	}

	/** A file held in memory. */
	private static final class VirtualFileElement extends AbstractModelElement implements IModelFileElement {
		private final String path;
		private String contents;
		private long stamp;

		VirtualFileElement(String path) {
			this.path = path;
		}

		@Override
		public String getName() {
			// The name is the text after the last '/' or '\\': "src\\a.c" gives "a.c". With no
			// separator the index is -1, and the whole path is returned.
			return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		}

		@Override
		public String getFullPath() {
			return path;
		}

		@Override
		public Iterable<? extends IModelElement> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public Reader getContents() {
			return new StringReader(contents);
		}

		@Override
		public String getFilenameExtension() {
			String name = getName();
			int indexOfLastPeriod = name.lastIndexOf('.');
			// An index of 0 or less means no period, or only a leading one: ".c" gives null, while
			// "a.b.c" gives "c".
			return indexOfLastPeriod <= 0 ? null : name.substring(indexOfLastPeriod + 1);
		}

		@Override
		public boolean matchesLanguage(String language) {
			// Only "C" is recognised, and only files whose extension is exactly lowercase "c"
			// match it.
			return "C".equals(language) && "c".equals(getFilenameExtension());
		}

		@Override
		public long getModificationTime() {
			return stamp;
		}

		@Override
		public int compareTo(IModelFileElement that) {
			return path.compareTo(that.getFullPath());
		}

		@Override
		protected String getDescription() {
			return getName();
		}
	}
}
