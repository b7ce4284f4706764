/*
 * Handles "put" in state 2 by writing the given content to the named file through the model
 * singleton, then replying OK without changing state. An IOException from the write becomes a
 * FailureReply whose message is the exception's printed stack trace.
 */
package org.selverio.internal.daemon.commands;

import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.internal.daemon.ORDaemon;

public class PutCommand extends Command {
    @Override
    public String getCommand() {
        return "put";
    }

    @Override
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(2);
    }

    @Override
    public void configureValidator(JSONValidator validator) {
        validator.requireString("filename");
        validator.requireString("content");
    }

    @Override
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        try {
            String filename = command.getString("filename");
            String content = command.getString("content");
            Model.getInstance().writeFile(filename, content);
            return pair(createOKReply(), server.getState());
        } catch (IOException e) {
            throw new FailureReply(e);
        }
    }
}
