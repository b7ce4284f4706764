/*
 * Handles "setdir" in states 1 and 2. It chooses the web (virtual) or local (file system) file
 * model, marks an orcvpg.dat in the chosen directory for deletion at exit, and loads the C
 * transformation engine from that directory. Success moves to state 2; any exception gives a
 * failure reply with the stack trace and state 1.
 */
package org.selverio.internal.daemon.commands;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.core.transformation.TransformationEngine;
import org.selverio.core.transformation.c.CTransformationEngine;
import org.selverio.internal.daemon.ORDaemon;

public class SetdirCommand extends Command {
    @Override
    public String getCommand() {
        return "setdir";
    }

    @Override
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(1, 2);
    }

    @Override
    public void configureValidator(JSONValidator validator) {
        validator.requireString("mode", Pattern.compile("local|web"));
        validator.optionalString("directory");
    }

    @Override
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorReply {
        String mode = command.getString("mode");
        String directory = command.has("directory") ? command.getString("directory") : null;
        // Local mode needs a directory. Web mode may omit it, and then "." is used for the data
        // file and the engine load.
        if (mode.equals("local") && directory == null) {
            throw new ErrorReply("directory must be present if mode is \"local\"");
        }

        try {
            if (mode.equals("web")) {
                TransformationEngine.useVirtualFileModel();
            } else {  // local mode uses the file system
                TransformationEngine.useFileSystemFileModel(directory);
            }

            File dir = new File(directory == null ? "." : directory);
            new File(dir, "orcvpg.dat").deleteOnExit();
            CTransformationEngine.load(dir.getAbsolutePath());

            JSONObject reply = createOKReply();
            return pair(reply, 2);
        } catch (Exception e) {
            JSONObject reply = createFailureReply(e);
            return pair(reply, 1);
        }
    }
}
