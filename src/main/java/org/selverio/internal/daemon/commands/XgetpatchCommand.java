/*
 * Builds a unified diff for one file of the daemon's current patch, comparing its original text
 * with its new text, and returns it under "contents". It runs only in state 2, needs a "filename"
 * and keeps the state unchanged.
 */
package org.selverio.internal.daemon.commands;

import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONObject;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.daemon.ORDaemon;

public class XgetpatchCommand extends Command {
	@Override
	public String getCommand() {
		return "xgetpatch";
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
		if (server.getPatch() == null) {
			throw new ErrorReply("No previous transformation or transformation did not succeed");
		}

		try {
			String filename = cmd.getString("filename");
			// The original text is read first; an IOException from this read becomes a
			// FailureReply below, while a null new text becomes an ErrorReply.
			String oldContents = StringUtil.read(server.getPatch().getOriginalContents(filename));
			String newContents = server.getPatch().getNewContents(filename);
			if (newContents == null) {
				throw new ErrorReply("Invalid filename " + filename);
			}
			// The same name labels both sides, so the diff headers show that file name on the old
			// and the new line.
			String unifiedDiff = DiffPatch.makeUnifiedDiff(oldContents, newContents,
				filename, filename);

			JSONObject reply = createOKReply();
			reply.put("contents", unifiedDiff);
			return pair(reply, server.getState());
		} catch (IOException e) {
			throw new FailureReply(e);
		}
	}
}
