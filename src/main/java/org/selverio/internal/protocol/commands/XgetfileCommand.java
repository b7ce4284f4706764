/*
 * Returns the new contents of one file from the daemon's stored patch for "xgetfile" in state 2,
 * paired with the current state.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

public class XgetfileCommand extends Command {
    public String getCommand() { return "xgetfile"; }
    public Set<Integer> getRequiredStates() { return unmodifiableSet(2); }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("filename");
    }
    
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        // A null patch means no transformation has run or it produced none, so there is nothing to
        // read.
        if (server.getPatch() == null) throw new ErrorReply("No previous transformation or transformation did not succeed");
        String filename = command.getString("filename");
        String newContents = server.getPatch().getNewContents(filename);
        // A null result is treated as a file that is not part of the patch.
        if (newContents == null) throw new ErrorReply("Invalid filename " + filename);
        JSONObject reply = createOKReply();
        reply.put("contents", newContents);
        return pair(reply, server.getState());
    }
}
