package org.selverio.core.transformation;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.StringUtil;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;

/**
 * Builds an {@link IPatch} from whole-file replacements. The original contents of a file are read
 * from the current {@link Model} when the file is first changed, so later edits to the model do
 * not move the base of the patch.
 */
public class PatchBuilder {

	/**
	 * LinkedHashMaps keep the order in which files were first changed, which is the order
	 * getAffectedFiles reports.
	 */
	private final Map<String, String> originalContents = new LinkedHashMap<>();
	private final Map<String, String> newContents = new LinkedHashMap<>();

	/** Returns a patch that changes nothing. */
	public static IPatch emptyPatch() {
		return new PatchBuilder().getPatch();
	}

	/**
	 * Sets the new contents of a file.
	 *
	 * @param fullPath  the file's path in the model
	 */
	public void setFileContents(String fullPath, String contents) {
		// Only the first change reads the original. Setting a file twice keeps the contents from
		// before the first change.
		if (!originalContents.containsKey(fullPath))
			originalContents.put(fullPath, readFromModel(fullPath));
		newContents.put(fullPath, contents);
	}

	private static String readFromModel(String fullPath) {
		IModelFileElement file = Model.getInstance().getFile(fullPath);
		if (file == null)
			return ""; // a file the transformation creates
		try {
			return StringUtil.read(file.getContents());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Returns true iff no file has been changed. */
	public boolean isEmpty() {
		// True until the first setFileContents call, even if that call set a file to its original
		// contents.
		return newContents.isEmpty();
	}

	/** Returns the changes made so far; later changes to this builder do not affect it. */
	public IPatch getPatch() {
		// The maps are copied, so the patch does not see later setFileContents calls.
		return new Patch(new LinkedHashMap<>(originalContents), new LinkedHashMap<>(newContents));
	}

	private static final class Patch implements IPatch {
		private final Map<String, String> originalContents;
		private final Map<String, String> newContents;

		Patch(Map<String, String> originalContents, Map<String, String> newContents) {
			this.originalContents = originalContents;
			this.newContents = newContents;
		}

		@Override
		public Set<String> getAffectedFiles() {
			return Collections.unmodifiableSet(newContents.keySet());
		}

		@Override
		public String getNewContents(String file) {
			return newContents.get(file);
		}

		@Override
		public Reader getOriginalContents(String file) throws IOException {
			String contents = originalContents.get(file);
			// A file the patch does not change is as the model has it.
			return new StringReader(contents == null ? readFromModel(file) : contents);
		}
	}
}
