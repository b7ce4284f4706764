/*
 * Answers the list request with the transformations registered at the requested quality level and
 * keeps the daemon state. Each entry gives the lowercased short name and the display name. In
 * state 1 it first loads the C transformation engine from the working directory.
 */
package org.selverio.internal.protocol.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.Quality;
import org.selverio.core.transformation.TransformationEngine;
import org.selverio.core.transformation.c.CTransformationEngine;
import org.selverio.internal.core.protocol.ORDaemon;

/**
 * The "list" command lists all available transformations.
 */
public class ListCommand extends Command {

	@Override public String getCommand() {
		return "list";
	}

	@Override public Set<Integer> getRequiredStates() {
		return unmodifiableSet(1, 2, 3);
	}

	/**
	 * Selection fields are accepted here, but run does not read them.
	 */
	@Override public void configureValidator(JSONValidator validator) {
		validator.optionalSelection();
		validator.requireString("quality",
				Pattern.compile("in_development|in_testing|production"));
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) {
		Quality quality = getQuality(command);
		if (server.getState() == 1) {
			// On first use, load the C transformation engine from the current
			// directory; the VPG file is deleted when the program exits.
			new File("./orcvpg.dat").deleteOnExit();
			CTransformationEngine.load(".");
		}
		List<JSONObject> transformations = new ArrayList<>();
		for (ITransformation transformation : TransformationEngine.getInstance().getTransformations(quality)) {
			JSONObject t = new JSONObject();
			// Lowercasing does not stop a client from sending the name back, because lookup by
			// short name ignores case.
			t.put("shortName", transformation.getShortName().toLowerCase());
			t.put("name", transformation.getName());
			transformations.add(t);
		}
		JSONObject reply = createOKReply();
		reply.put("transformations", transformations);
		return pair(reply, server.getState());
	}

	/**
	 * The checks ignore case, though the validator pattern already limits the value to three
	 * lowercase spellings. Any other string throws IllegalStateException.
	 */
	private Quality getQuality(JSONObject command) {
		String qualityString = command.getString("quality");
		Quality quality;
		if (qualityString.equalsIgnoreCase("in_development"))
			quality = Quality.IN_DEVELOPMENT;
		else if (qualityString.equalsIgnoreCase("in_testing"))
			quality = Quality.IN_TESTING;
		else if (qualityString.equalsIgnoreCase("production"))
			quality = Quality.PRODUCTION;
		else
			throw new IllegalStateException();
		return quality;
	}

}
