/*
 * Returns the error log of the daemon's last transformation as a JSON array under "log",
 * optionally capped by a positive "limit". It runs only in state 2 and leaves the state unchanged.
 */
package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

public class XgetlogCommand extends Command {
	@Override
	public String getCommand() {
		return "xgetlog";
	}

	@Override
	public Set<Integer> getRequiredStates() {
		return unmodifiableSet(2);
	}

	@Override
	public void configureValidator(JSONValidator validator) {
		validator.optionalPositiveInt("limit");
	}

	@Override
	public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject cmd) throws ErrorFailureReply {
		if (server.getErrorLog() == null)
			throw new ErrorReply("No previous transformation or transformation did not succeed");

		// Without a limit, Integer.MAX_VALUE is passed as the cap, so in practice no entries are
		// cut.
		int limit = cmd.has("limit") ? cmd.getInt("limit") : Integer.MAX_VALUE;

		JSONObject reply = createOKReply();
		reply.put("log", server.getErrorLog().toJSONArray(limit));
		return pair(reply, server.getState());
	}

}
