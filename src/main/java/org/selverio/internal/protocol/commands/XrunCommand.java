/*
 * Runs a transformation for "xrun" in state 2 and keeps its error log and patch in fields.
 * getErrorLog and getPatch expose these through ITransformationResultProvider. run initializes the
 * transformation from the command, runs it and deinitializes it, then reports the transformation's
 * name, the log and the changed files. Under the virtual file model each file's new contents go
 * straight into the reply. Otherwise each file's unified diff is written to a temporary file, and
 * only its path is returned. A failed transformation still gives an OK reply paired with state 2,
 * with the failure recorded in the log.
 */
package org.selverio.internal.protocol.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.NullProgressReporter;
import org.selverio.core.transformation.diff.DiffPatch;
import org.selverio.internal.core.protocol.ITransformationResultProvider;
import org.selverio.internal.core.protocol.JSONErrorLog;
import org.selverio.internal.core.protocol.ORDaemon;

public class XrunCommand extends Command implements ITransformationResultProvider {
    public String getCommand() { return "xrun"; }
    public Set<Integer> getRequiredStates() { return Collections.singleton(2); }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("transformation");
        validator.optionalSelection();
        validator.optionalArrayOfStringsAndBooleans("arguments");
        validator.optionalPositiveInt("limit");
    }

    /**
     * Both fields are replaced on each run, so they describe only the latest transformation;
     * before the first run both are null.
     */
    private JSONErrorLog errorLog = null;
    private IPatch patch = null;
    
    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
        ITransformation transformation = initializeTransformation(command);
        
        errorLog = new JSONErrorLog();
        try {
            patch = transformation.run(errorLog, new NullProgressReporter());
        } catch(Throwable exception) {
            errorLog.addFatalError(exception);
            patch = null;
        }
        // deinitialize runs whether or not the transformation threw, because the catch above does
        // not rethrow.
        transformation.deinitialize();
        
        JSONObject reply = createOKReply();
        reply.put("description", transformation.getName());
        // With no limit in the command, Integer.MAX_VALUE is passed to toJSONArray.
        int limit = (command.has("limit") ? command.getInt("limit") : Integer.MAX_VALUE);
        reply.put("log", errorLog.toJSONArray(limit));
        if (Model.getInstance().isVirtualFileModel()) reply.put("files", getFiles());
        else reply.put("files", writePatchFiles());
        return pair(reply, 2);
    }

    /**
     * Puts each affected file's new contents inline in the reply; a null patch gives an empty
     * array.
     */
    private JSONArray getFiles() throws ErrorFailureReply {
        JSONArray files = new JSONArray();
        if (patch != null) 
            for(String filename:patch.getAffectedFiles()) {
            JSONObject obj = new JSONObject();
            obj.put("filename", filename);
            obj.put("contents", patch.getNewContents(filename));
            files.put(obj);
        }
        return files;
    }
    
    /**
     * Writes one temporary diff file per affected file and returns their absolute paths under
     * patchFile. An IOException on any file ends the request with an ErrorReply naming that file.
     */
    private JSONArray writePatchFiles() throws ErrorFailureReply {
        JSONArray files = new JSONArray();
        if (patch != null) 
            for(String filename:patch.getAffectedFiles()) {
            try {
                String diff = makeUnifiedDiff(filename);
                File tempFile = writeTempFile(diff);
                JSONObject obj = new JSONObject();
                obj.put("filename", filename);
                obj.put("patchFile", tempFile.getAbsolutePath());
                files.put(obj);
            } catch(IOException e) {
                throw new ErrorReply("Error reading " + filename + ": " + e.getMessage());
            }
        }
        return files;
    }

    /**
     * Diffs the original contents against the new ones for one file, the same way xgetpatch does.
     * A null new content marks a filename outside the patch.
     */
    private String makeUnifiedDiff(String filename) throws IOException, ErrorReply {
        String oldContents = StringUtil.read(patch.getOriginalContents(filename));
        String newContents = patch.getNewContents(filename);
        if (newContents == null) throw new ErrorReply("Invalid filename " + filename);
        return DiffPatch.makeUnifiedDiff(oldContents, newContents, filename, filename);
    }
    
    /**
     * createTempFile picks a unique orpatch*.txt name in the default temporary directory.
     * FileWriter writes the contents in the platform's default charset.
     */
    private File writeTempFile(String contents) throws IOException {
        File tempFile = File.createTempFile("orpatch", ".txt");
        BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
        writer.write(contents);
        writer.close();
        return tempFile;
    }

    @Override public JSONErrorLog getErrorLog() { return errorLog; }
    @Override public IPatch getPatch() { return patch; }
}
