package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

/**
 * The "close" command ends the session: it sends no reply and returns
 * state 0.
 */
public class CloseCommand extends Command {

	@Override public String getCommand() {
		return "close";
	}

	@Override public void configureValidator(JSONValidator validator) {
		// JSON with no fields
	}

	@Override public Set<Integer> getRequiredStates() {
		// Accepted in every state, including 0, so a session can be ended even before open
		// succeeds.
		return unmodifiableSet(0, 1, 2, 3);
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
		// State 0 is the only state in which open is accepted, so a new session must begin with
		// open.
		return pair(null, 0);
	}

}
