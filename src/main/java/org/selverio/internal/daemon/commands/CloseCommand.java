package org.selverio.internal.daemon.commands;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.daemon.ORDaemon;

public class CloseCommand extends Command {
    @Override
    public String getCommand() {
        return "close";
    }

    @Override
    public Set<Integer> getRequiredStates() {
        // Accepted in every state, including 0, so close works even before a session is opened.
        return unmodifiableSet(0, 1, 2, 3);
    }

    @Override
    public void configureValidator(JSONValidator validator) {
        // No constraints on input
    }

    @Override
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
        // No reply is sent for close; the daemon returns to the initial state
        return pair(null, 0);
    }
}
