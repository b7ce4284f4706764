/*
 * Returns, under "files", the names of every file the daemon's current patch affects. It runs only
 * in state 2, takes no arguments and keeps the state unchanged.
 */
package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

public class XgetfilelistCommand extends Command {
	@Override
	public String getCommand() {
		return "xgetfilelist";
	}

	@Override
	public Set<Integer> getRequiredStates() {
		return unmodifiableSet(2);
	}

	@Override
	public void configureValidator(JSONValidator validator) {
	}

	@Override
	public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject cmd) throws ErrorFailureReply {
		if (server.getPatch() == null)
			throw new ErrorReply("No previous transformation or transformation did not succeed");

		JSONObject reply = createOKReply();

		// The affected-file collection is copied into a JSON array in its own iteration order.
		reply.put("files", new JSONArray(server.getPatch().getAffectedFiles()));
		return pair(reply, server.getState());
	}
}
