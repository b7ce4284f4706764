/*
 * Writes the unified diff of one file from the daemon's current patch to a temporary file and
 * replies with that file's absolute path. It runs only in state 2, needs a "filename", keeps the
 * state unchanged, and refuses to run under the virtual file model.
 */
package org.selverio.internal.daemon.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.daemon.ORDaemon;

public class XwritepatchCommand extends Command {
	@Override
	public String getCommand() {
		return "xwritepatch";
	}

	@Override
	public Set<Integer> getRequiredStates() {
		return unmodifiableSet(2);
	}

	@Override
	public void configureValidator(JSONValidator validator) {
		validator.requireString("filename");
	}

	@Override
	public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject cmd) throws ErrorFailureReply {
		if (server.getPatch() == null)
			throw new ErrorReply("No previous transformation or transformation did not succeed");

        // The patch is checked before the file model, so with no patch the client gets the
        // no-transformation error even in virtual file mode.
        if (Model.getInstance().isVirtualFileModel())
            throw new ErrorReply("xwritepatch cannot be issued in web file mode");

		try {
			String filename = cmd.getString("filename");
			String oldContents = StringUtil.read(server.getPatch().getOriginalContents(filename));
			String newContents = server.getPatch().getNewContents(filename);
			if (newContents == null) throw new ErrorReply("Invalid filename " + filename);

			String unifiedDiff = DiffPatch.makeUnifiedDiff(oldContents, newContents, filename, filename);
			File tempFile = File.createTempFile("orpatch", "txt");
			// The file is deleted when the JVM exits, so the client must read it while the daemon
			// is still running.
			tempFile.deleteOnExit();

			BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
			writer.write(unifiedDiff);

			writer.close();

			JSONObject reply = createOKReply();
			// "filename" in the reply names the temporary diff file, not the requested source
			// file.
			reply.put("filename", tempFile.getAbsoluteFile());
			return pair(reply, server.getState());
		} catch (IOException e) {
			throw new FailureReply(e);
		}
	}
}
