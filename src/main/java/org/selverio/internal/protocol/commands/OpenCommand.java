/*
 * Opens a session from state 0. Only protocol version 1.0 moves the daemon to state 1. Any other
 * version gets a failure reply listing the supported versions and stays in state 0.
 */
package org.selverio.internal.protocol.commands;

import java.util.Collections;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

/**
 * The "open" command opens a connection to the oRF Transformation Engine.
 */
public class OpenCommand extends Command {

	@Override public String getCommand() {
		return "open";
	}

	@Override public Set<Integer> getRequiredStates() {
		return Collections.singleton(0);
	}

	@Override public void configureValidator(JSONValidator validator) {
		validator.requireDouble("version");
		validator.optional("mode");
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
		double version = command.getDouble("version");
		// Compared as a double, so a client sending the integer 1 is accepted too.
		if (version == 1.0) {
			JSONObject reply = createOKReply();
			return pair(reply, 1);
		}
		else {
			JSONObject reply = createFailureReply("Unsupported protocol version " + version);
			reply.put("version", PROTOCOL_VERSIONS_SUPPORTED);
			return pair(reply, 0);
		}
	}

}
