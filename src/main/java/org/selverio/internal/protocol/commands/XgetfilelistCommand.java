/*
 * Lists the files touched by the daemon's stored patch for "xgetfilelist" in state 2. It takes no
 * parameters, so its validator is empty.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

public class XgetfilelistCommand extends Command {
    public String getCommand() { return "xgetfilelist"; }
    public Set<Integer> getRequiredStates() { return unmodifiableSet(2); }
    
    public void configureValidator(JSONValidator validator) {
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        if (server.getPatch() == null) throw new ErrorReply("No previous transformation or transformation did not succeed");
        JSONObject reply = createOKReply();
        // The affected file names are wrapped in a JSONArray so they go out as a JSON list under
        // files.
        reply.put("files", new JSONArray(server.getPatch().getAffectedFiles()));
        return pair(reply, server.getState());
    }
}
