/*
 * Answers "xgetpatch" in state 2 with a unified diff for one file, placed under contents. The diff
 * compares the original and new contents held in the daemon's stored patch. An unknown filename
 * gives an error reply, and an I/O failure gives a failure reply.
 */
package org.selverio.internal.protocol.commands;

import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONObject;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.core.protocol.ORDaemon;

public class XgetpatchCommand extends Command {
    public String getCommand() { return "xgetpatch"; }
    public Set<Integer> getRequiredStates() { return unmodifiableSet(2); }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("filename");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        if (server.getPatch() == null) throw new ErrorReply("No previous transformation or transformation did not succeed");
        try {
            String filename = command.getString("filename");
            // StringUtil.read can throw the IOException caught below, and it runs before the
            // filename is checked against the new contents.
            String oldContents = StringUtil.read(server.getPatch().getOriginalContents(filename));
            String newContents = server.getPatch().getNewContents(filename);
            if (newContents == null) throw new ErrorReply("Invalid filename " + filename);
            // The same filename is used for both the old and new names in the diff header.
            String unifiedDiff = DiffPatch.makeUnifiedDiff(oldContents, newContents, filename, filename);
            JSONObject reply = createOKReply();
            reply.put("contents", unifiedDiff);
            return pair(reply, server.getState());
        } catch(IOException e) {
            // I/O errors become a FailureReply, kept apart from the ErrorReply used for bad
            // requests.
            throw new FailureReply(e);
        }
    }
}
