package org.selverio.internal.daemon.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.NullProgressReporter;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.daemon.ITransformationResultProvider;
import org.selverio.internal.daemon.JSONErrorLog;
import org.selverio.internal.daemon.ORDaemon;

/**
 * This performs a transformation.
 * <p>
 * Input JSON object:
 * <ul>
 * <li><strong>"command"</strong>: "xrun"</li>
 * <li><strong>"transformation"</strong>: {string} name of transformation</li>
 * <li><strong>"file"</strong>: {string} file for selection (required if one of startLine,
 * startCol, endLine, endCol is present)</li>
 * <li><strong>"startLine"</strong>: {integer} start line for selection (1-based)</li>
 * <li><strong>"startCol"</strong>: {integer} start column for selection (1-based)</li>
 * <li><strong>"endLine"</strong>: {integer} end line for selection (1-based, inclusive)</li>
 * <li><strong>"endCol"</strong>: {integer} end column for selection (1-based, exclusive)</li>
 * <li><strong>"arguments"</strong>: {array of strings and booleans} arguments for the
 * transformation</li>
 * <li><strong>"limit"</strong>: <i>(optional)</i>
 * {positive integer} maximum number of errors to return</li>
 * </ul>
 *
 * Output JSON object:
 * <ul>
 * <li><strong>"command"</strong>: "xrun"</li>
 * <li><strong>"description"</strong>: {string} description of transformation that was run</li>
 * <li><strong>"log"</strong>: {array of error objects} transformation process log</li>
 * <li><strong>"files"</strong>: {array of file objects} files that were patched; file object is:
 * <ul>
 * <li><strong>"filename"</strong>: filename</li>
 * <li><strong>"patchFile"</strong>: path of a <code>diff -r -u</code> patch file</li>
 * </ul>
 * </li>
 * </ul>
 */
public class XrunCommand extends Command implements ITransformationResultProvider {
	/**
	 * Both fields hold the result of the latest run and are replaced on every run. Later commands
	 * read them through getErrorLog and getPatch.
	 */
	private JSONErrorLog errorLog = null;
	private IPatch patch = null;

	@Override
	public String getCommand() {
		return "xrun";
	}

	@Override
	public Set<Integer> getRequiredStates() {
		return Collections.singleton(2);
	}

	@Override
	public void configureValidator(JSONValidator validator) {
		validator.requireString("transformation");
		validator.optionalSelection();
		validator.optionalArrayOfStringsAndBooleans("arguments");
		validator.optionalPositiveInt("limit");
	}

	@Override
	public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject cmd) throws ErrorFailureReply {
		ITransformation transformation = initializeTransformation(cmd);

		// A fresh log for each run keeps entries from an earlier run out of this reply.
		errorLog = new JSONErrorLog();
		try {
			// Any Throwable is logged as fatal and leaves patch null. The reply is still OK, with
			// the failure in "log" and an empty "files" array.
			patch = transformation.run(errorLog, new NullProgressReporter());
		} catch (Throwable t) {
			errorLog.addFatalError(t);
			patch = null;
		}
		// This runs whether or not the transformation threw, because the catch above takes
		// everything.
		transformation.deinitialize();

		JSONObject reply = createOKReply();
		reply.put("description", transformation.getName());
		int limit = cmd.has("limit") ? cmd.getInt("limit") : Integer.MAX_VALUE;
		reply.put("log", errorLog.toJSONArray(limit));

		// In virtual file mode the new contents go inline in the reply. Otherwise each diff is
		// written to a temp file and only its path is sent.
		boolean virtualFileModel = Model.getInstance().isVirtualFileModel();
		if (virtualFileModel)
			reply.put("files", getFiles());
		else
			reply.put("files", writePatchFiles());

		// The state is always 2 afterwards, whether or not the transformation succeeded.
		return pair(reply, 2);
	}


	/**
	 * This returns the new contents of the files for which patches were created along with the filenames.
	 * @return the filenames and their new code.
	 */
	private JSONArray getFiles() throws ErrorFailureReply {
		JSONArray files = new JSONArray();
		// A null patch gives an empty array, not an error.
		if (patch != null) {
			for (String filename : patch.getAffectedFiles()) {
				JSONObject obj = new JSONObject();
				obj.put("filename", filename);
				obj.put("contents", patch.getNewContents(filename));
				files.put(obj);
			}
		}
		return files;
	}

	/**
	 * Writes one diff temp file for each affected file. The first IOException aborts the whole
	 * reply, so files already written are not listed.
	 */
	private JSONArray writePatchFiles() throws ErrorFailureReply {
		JSONArray files = new JSONArray();
		if (patch != null) {
			for (String filename : patch.getAffectedFiles()) {
				try {
					File tempFile = writeTempFile(makeUnifiedDiff(filename));
					JSONObject obj = new JSONObject();
					obj.put("filename", filename);
					obj.put("patchFile", tempFile.getAbsolutePath());
					files.put(obj);
				} catch (IOException e) {
					throw new ErrorReply("Error reading " + filename + ": " + e.getMessage());
				}
			}
		}
		return files;
	}

	/**
	 * The original is read before the null check, so an unreadable original shows up as an
	 * IOException, not as an invalid filename.
	 */
	private String makeUnifiedDiff(String filename) throws IOException, ErrorReply {
		String oldContents = StringUtil.read(patch.getOriginalContents(filename));
		String newContents = patch.getNewContents(filename);
		if (newContents == null) throw new ErrorReply("Invalid filename " + filename);
		return DiffPatch.makeUnifiedDiff(oldContents, newContents, filename, filename);
	}

	private File writeTempFile(String contents) throws IOException {
		File tempFile = File.createTempFile("orpatch", ".txt");
		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
		writer.write(contents);
		writer.close();
		return tempFile;
	}

	/**
	 * Get the error log of last performed transformation.
	 */
	@Override
	public JSONErrorLog getErrorLog() {
		return errorLog;
	}

	/**
	 * Get the patch of last performed transformation.
	 */
	@Override
	public IPatch getPatch() {
		return patch;
	}

}
