/*
 * Handles "xwritepatch" in state 2. It writes the unified diff of one file from the daemon's
 * stored patch to a temporary file and replies with that file's absolute path. The request is
 * rejected when there is no patch or when the virtual file model is active. The temporary file is
 * scheduled for deletion when the JVM exits.
 */
package org.selverio.internal.protocol.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.core.protocol.ORDaemon;

public class XwritepatchCommand extends Command {
    public String getCommand() { return "xwritepatch"; }
    public Set<Integer> getRequiredStates() { return unmodifiableSet(2); }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("filename");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        if (server.getPatch() == null) throw new ErrorReply("No previous transformation or transformation did not succeed");
        
        // isVirtualFileModel is the test this command uses for web mode, as the error message
        // says, so it works only under the file-system model.
        if (Model.getInstance().isVirtualFileModel()) {
            throw new ErrorReply("xwritepatch cannot be issued in web file mode");
        }

        try {
            String filename = command.getString("filename");
            String oldContents = StringUtil.read(server.getPatch().getOriginalContents(filename));
            String newContents = server.getPatch().getNewContents(filename);
            if (newContents == null) throw new ErrorReply("Invalid filename " + filename);
            String unifiedDiff = DiffPatch.makeUnifiedDiff(oldContents, newContents, filename, filename);
            // createTempFile guarantees a fresh name, so repeated requests do not overwrite each
            // other's diff files.
            File tempFile = File.createTempFile("orpatch", ".txt");
            tempFile.deleteOnExit();
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
            writer.write(unifiedDiff);
            writer.close();
            JSONObject reply = createOKReply();
            // The path goes under filename here, while xrun reports the same kind of path under
            // patchFile.
            reply.put("filename", tempFile.getAbsoluteFile());
            return pair(reply, server.getState());
        } catch(IOException e) {
            // Failures while reading the original or writing the temporary file become a
            // FailureReply.
            throw new FailureReply(e);
        }
    }
}
