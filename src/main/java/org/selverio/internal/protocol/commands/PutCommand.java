/*
 * Writes the given content to the named file through the shared Model. Allowed only in state 2,
 * and the state is kept on success.
 */
package org.selverio.internal.protocol.commands;

import java.io.IOException;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.core.model.Model;
import org.selverio.internal.core.protocol.ORDaemon;

// The Put command writes the contents of a file to disk.
public class PutCommand extends Command {
    public String getCommand() {
	return "put";
    }

    public Set<Integer> getRequiredStates() {
	return unmodifiableSet(2);
    }

    public void configureValidator(JSONValidator validator) {
	validator.requireString("filename");
	validator.requireString("content");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject input) 
	throws ErrorFailureReply {

	try {
	    // getString throws JSONException if a field is missing, and that exception is not caught
	    // here.
	    String fileName = input.getString("filename");
	    String content = input.getString("content");

	    Model m = Model.getInstance();
	    
	    m.writeFile(fileName, content);
	    JSONObject output = createOKReply();
	    return pair(output, server.getState());
	}
	catch(IOException e) {
	    // A write failure becomes a FailureReply whose message is the exception's stack-trace
	    // text.
	    throw new FailureReply(e);
	}
    }
}
