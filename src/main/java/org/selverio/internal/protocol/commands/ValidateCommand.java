/*
 * Answers "validate" in state 2 with one result entry per supplied argument. Every entry is
 * reported as valid with an empty message, so three arguments give three {valid: true, message:
 * ""} objects in result.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORDaemon;

public class ValidateCommand extends Command {
    public String getCommand() { return "validate"; }
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(2);
    }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("transformation");
        validator.optionalSelection();
        validator.requireArrayOfStringsAndBooleans("arguments");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command)
            throws ErrorFailureReply {
        // The returned transformation is discarded, and no argument is checked against it.
        initializeTransformation(command);

        JSONArray result = new JSONArray();
        for (int i = 0; i < command.getJSONArray("arguments").length(); ++i) {
            JSONObject obj = new JSONObject();
            obj.put("valid", true);
            obj.put("message", "");
            result.put(obj);
        }
        
        JSONObject reply = createOKReply();
        reply.put("result", result);
        return pair(reply, server.getState());
    }
}
