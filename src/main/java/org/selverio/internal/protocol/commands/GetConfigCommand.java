/*
 * Reads one configuration value and returns it under "value" in an OK reply, leaving the daemon
 * state unchanged. The validator pattern limits the key to six names, and the whole key must
 * match.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORConfigManager;
import org.selverio.internal.core.protocol.ORDaemon;

public class GetConfigCommand extends Command {

	@Override public String getCommand() {
		return "getconfig";
	}

	@Override public Set<Integer> getRequiredStates() {
		return unmodifiableSet(1, 2, 3);
	}

	@Override public void configureValidator(JSONValidator validator) {
		validator.requireString("key", Pattern.compile("includepath|excludepath|fileext|macro|other|configfile"));
		validator.optionalString("subkey");
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorReply {
		String key = command.getString("key");
		String subkey = command.has("subkey") ?  command.getString("subkey") : null;
		System.out.println(" extracted == " + key + ", " + subkey);
		// The path and extension keys take no subkey. For macro, other and configfile the subkey
		// is optional and is passed on as null when absent.
		if ((key.equals("includepath") || key.equals("excludepath") ||
				key.equals("fileext")) && subkey != null) {
			throw new ErrorReply("subkey must not be present if key is \"" + key + "\"");
		}

		// Each call creates a fresh ORConfigManager.
		String content = new ORConfigManager().getValue(key, subkey);
		JSONObject reply = createOKReply();
		reply.put("value", content);
		return pair(reply, server.getState());
	}

}
