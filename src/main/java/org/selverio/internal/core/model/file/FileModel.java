package org.selverio.internal.core.model.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;

import org.selverio.core.model.AbstractModel;
import org.selverio.core.model.IModelElement;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.IModelProjectElement;
import org.selverio.core.model.IModelRootElement;
import org.selverio.core.model.ISpecialUserSettings;

/**
 * This class provides file system-based access to the source code model of an
 * analyzed code base.
 * 
 */
public final class FileModel extends AbstractModel {
    /**
     * Fixed settings. Every call returns the same constants.
     */
    private static final ISpecialUserSettings SPECIAL_USER_SETTINGS = new ISpecialUserSettings() {
    	@Override public boolean isFortranVPGLoggingEnabled() { return false; }
    	@Override public int getFortranFixedFormCommentColumn() { return 72; }
    	@Override public String getFortranDefaultIndentation() { return "    "; }
    };
	
	// Top-level folder for the project
	private final File projectRoot;
	private final String projectRootCanonicalPath;
	
	/**
	 * ROOT refers to PROJECT only inside its methods, so declaring ROOT first is fine: PROJECT is
	 * read at call time, after construction. getFullPath here uses the path as given, while
	 * PROJECT uses the canonical one.
	 */
	private final IModelRootElement ROOT = new IModelRootElement() {
		@Override
		public String getName() {
			// Pretend to be the resource workspace root
			return "";
		}
		
		@Override
		public String getFullPath() {
			return projectRoot.getPath();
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
	};


	// There is only one project, corresponding to the entire project root
	// folder. This is an implementation of IModelProjectElement.

	private final IModelProjectElement PROJECT = new IModelProjectElement() {
		@Override
		public String getName() {
			return projectRoot.getName();
		}

		@Override
		public String getFullPath() {
			return projectRootCanonicalPath;
		}

		@Override
		public Iterable<IModelElement> getChildren() throws IOException {
			return new FileChildrenAdapter(projectRoot);
		}

		@Override
		public String getRelativePathTo(IModelElement element) {
			// Elements from other models, or paths that no longer adapt, get null.
			if (FileModel.this.getProjectForElement(element) != this) {
				return null;
			}
			String elementPath = element.getFullPath();
			String projectPath = getFullPath();
			// Both sides are canonical paths. With project "/p", "/p/src/a.c" gives "src/a.c" and
			// "/p" itself gives "".
			if (elementPath.startsWith(projectPath + File.separator)) {
				return elementPath.substring(projectPath.length() + File.separator.length());
			} else if (elementPath.startsWith(projectPath)) {
				return elementPath.substring(projectPath.length());
			} else {
				// A path outside the project is returned whole.
				return elementPath;
			}
		}
		
		@Override
		public void printOn(PrintStream out) {
			out.print(this.getFullPath() + " - (File System-based Project Model)");
			try {
				for (IModelElement child : this.getChildren()) {
					out.print("\n");
					// Each child starts on a new line, and all of its lines, including nested
					// ones, are shifted by 4 spaces.
					out.print(indent(child.toString()));
				}
			} catch (IOException e) {
				// A listing failure is printed to the same stream instead of propagating, so
				// toString never throws it.
				e.printStackTrace(out);
			}
			out.flush();
		}

		@Override
		public String toString() {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			this.printOn(new PrintStream(bs));
			return bs.toString();
		}
		
		private final String indent(String string) {
			return "    " + string.replace("\n", "\n    ");
		}		
	};
	
	/**
	 * Creates a new instance of FileModel
	 * 
	 * @param projectRoot the root of the resource tree containing all of the
	 *                    files to analyze and refactor
	 */
	public FileModel(File projectRoot) throws IOException {
		if (projectRoot == null) {
			throw new IllegalArgumentException("projectRoot cannot be null");
		}
		this.projectRoot = projectRoot;
		// Canonical form resolves "." and ".." and links, so it compares directly with element
		// paths, which are also canonical. This may throw IOException.
		this.projectRootCanonicalPath = projectRoot.getCanonicalPath();
	}
	
	@Override
	public IModelRootElement getRoot() {
		return ROOT;
	}

	@Override
	public IModelFileElement getFile(String path) {
		File file = new File(path);
		// Relative paths are resolved against projectRoot, not the working directory.
		if (!file.isAbsolute()) {
			file = new File(projectRoot, path);
		}
		IModelElement result = adapt(file);
		// Folders and unsupported resources yield null.
		if (result instanceof IModelFileElement) {
			return (IModelFileElement) result;
		}
		return null;
	}

	
	/**
	 * Adaptor for File -> IModelElement. </br>
	 * Resources that are neither readable files nor accessible folders are not
	 * supported, and this adaptor returns null for them. <tt>adapt(folder)</tt>
	 * yields an instance of FileModelFolderElement, and <tt>adapt(file)</tt>
	 * yields an instance of FileModelFileElement.
	 * 
	 * @pre
	 *  resource != null
	 */
	public static IModelElement adapt(File resource) {
		try {
			if (resource.isFile() && resource.canRead()) {
				return new FileModelFileElement(resource);
			} else if (resource.isDirectory() && resource.canRead() && resource.canExecute()) {
				return new FileModelFolderElement(resource);
			} else {
				return null;
			}
		} catch(IOException e){
			return null;
		}
	}
	
	@Override
	public IModelProjectElement getProjectForPath(String path) {
		// Any readable file or accessible folder maps to the single project, whatever its
		// location.
		return adapt(new File(path)) != null ? PROJECT : null;
	}
	
	@Override
	public IModelProjectElement getProjectForElement(IModelElement element) {
		if (!(element instanceof FileModelFileElement) && !(element instanceof FileModelFolderElement)) {
			return null;
		}
		return getProjectForPath(element.getFullPath());
	}

	@Override
	public ISpecialUserSettings getSpecialUserSettings() {
		return SPECIAL_USER_SETTINGS;
	}
}
