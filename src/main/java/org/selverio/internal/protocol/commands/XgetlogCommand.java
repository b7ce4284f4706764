/*
 * Returns the last transformation's error log for "xgetlog" in state 2. An optional positive limit
 * is passed on to the log's JSON conversion.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

public class XgetlogCommand extends Command {
    public String getCommand() { return "xgetlog"; }
    public Set<Integer> getRequiredStates() { return unmodifiableSet(2); }
    
    public void configureValidator(JSONValidator validator) {
        validator.optionalPositiveInt("limit");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        if (server.getErrorLog() == null) throw new ErrorReply("No previous transformation or transformation did not succeed");
        // With no limit in the command, Integer.MAX_VALUE is handed to toJSONArray.
        int limit = (command.has("limit") ? command.getInt("limit") : Integer.MAX_VALUE);
        JSONObject reply = createOKReply();
        reply.put("log", server.getErrorLog().toJSONArray(limit));
        return pair(reply, server.getState());
    }
}
