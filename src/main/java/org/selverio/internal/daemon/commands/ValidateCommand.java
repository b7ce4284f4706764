/*
 * Handles "validate" in state 2: it runs initializeTransformation for its checks, then answers
 * with one valid entry per element of "arguments". Because "arguments" is required, the count
 * check and value setting in initializeTransformation run whenever the selection setup succeeds,
 * so a wrong count raises ErrorReply before any result is built.
 */
package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

// Arguments are not checked; every argument is reported as valid
public class ValidateCommand extends Command {
    @Override
    public String getCommand() {
        return "validate";
    }

    @Override
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(2);
    }

    @Override
    public void configureValidator(JSONValidator validator) {
        validator.requireString("transformation");
        validator.optionalSelection();
        validator.requireArrayOfStringsAndBooleans("arguments");
    }

    @Override
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        initializeTransformation(command);

        JSONArray result = new JSONArray();
        for (int i=0; i<command.getJSONArray("arguments").length(); ++i) {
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
