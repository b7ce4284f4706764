/*
 * Returns the full new text of one file from the daemon's current patch under "contents". It runs
 * only in state 2, needs a "filename" string, and leaves the daemon's state as it was.
 */
package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

public class XgetfileCommand extends Command {
	@Override
	public String getCommand() {
		return "xgetfile";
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

		String filename = cmd.getString("filename");
		String newContents = server.getPatch().getNewContents(filename);
		// A null new text is reported as an invalid filename rather than sent back as empty
		// contents.
		if (newContents == null) throw new ErrorReply("Invalid filename " + filename);

		JSONObject reply = createOKReply();

		reply.put("contents", newContents);
		return pair(reply, server.getState());
	}
}
