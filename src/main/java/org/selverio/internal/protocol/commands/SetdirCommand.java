/*
 * Handles the "setdir" request in states 1 and 2. It switches TransformationEngine to the virtual
 * file model for web mode or to the file-system model for local mode. It then marks orcvpg.dat in
 * the chosen directory for deletion at JVM exit and loads the C transformation engine from that
 * directory. On success the OK reply is paired with state 2. Any exception during setup yields a
 * failure reply paired with state 1.
 */
package org.selverio.internal.protocol.commands;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.core.transformation.TransformationEngine;
import org.selverio.core.transformation.c.CTransformationEngine;
import org.selverio.internal.core.protocol.ORDaemon;

public class SetdirCommand extends Command {
    public String getCommand() { return "setdir"; }
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(1, 2);
    }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("mode", Pattern.compile("local|web"));
        validator.optionalString("directory");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorReply {
        String mode = command.getString("mode");
        String directory = (command.has("directory") ? command.getString("directory") : null );
        // The validator leaves directory optional, so local mode's need for it is checked here;
        // web mode may omit it.
        if (mode.equals("local") && directory == null) throw new ErrorReply("directory must be present if mode is \"local\"");
        
        // The VPG database file in the chosen directory is removed when the daemon exits
        try {
            if (mode.equals("web")) {
                TransformationEngine.useVirtualFileModel();
            } else {
                TransformationEngine.useFileSystemFileModel(directory);
            }
            // Web mode without a directory falls back to the working directory "." for both the
            // database file and the engine load.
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
