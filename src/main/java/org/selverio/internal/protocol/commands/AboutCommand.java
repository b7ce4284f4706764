package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

/**
 * The "about" command tells the version of the oRF Transformation Engine that
 * is being used.
 */
public class AboutCommand extends Command {

	@Override public String getCommand() {
		return "about";
	}

	/**
	 * Valid in every state after a successful open (1 to 3), but not in state 0.
	 */
	@Override public Set<Integer> getRequiredStates() {
		return unmodifiableSet(1, 2, 3);
	}

	@Override public void configureValidator(JSONValidator validator) {
		// JSON with no fields
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
		JSONObject reply = createOKReply();
		reply.put("text", "version 1.0");
		// Returns the current state, so asking for the version never changes state.
		return pair(reply, server.getState());
	}

}
