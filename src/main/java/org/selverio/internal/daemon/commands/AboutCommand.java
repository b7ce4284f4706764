/*
 * Answers the "about" request with an OK reply carrying a fixed version text. It is accepted in
 * states 1, 2 and 3, and it returns the current state, so it never moves the daemon to another
 * state.
 */
package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

public class AboutCommand extends Command {
    @Override
    public String getCommand() {
        return "about";
    }

    @Override
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(1, 2, 3);
    }

    @Override
    public void configureValidator(JSONValidator validator) {
        // No constraints on input
    }

    @Override
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
        JSONObject reply = createOKReply();
        reply.put("text", "version 1.0");
        return pair(reply, server.getState());
    }
}
