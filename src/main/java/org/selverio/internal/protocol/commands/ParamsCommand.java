/*
 * Describes the parameters of a named transformation, in state 2 only. The transformation is
 * looked up and initialized from any selection. Each expected argument is then reported, in
 * argument order, with its label, prompt, type name and typed default value.
 */
package org.selverio.internal.protocol.commands;

import java.util.List;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.TransformationArg;
import org.selverio.internal.core.protocol.ORDaemon;

/**
 * The "params" command, given the name of a transformation, returns a list of that 
 * transformation's parameters.
 */
public class ParamsCommand extends Command {

	@Override public String getCommand() {
		return "params";
	}

	@Override public Set<Integer> getRequiredStates() {
		return unmodifiableSet(2);
	}

	@Override public void configureValidator(JSONValidator validator) {
		validator.requireString("transformation");
		validator.optionalSelection();
	}

	@Override public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply {
		ITransformation transformation = initializeTransformation(command);

		JSONArray params = new JSONArray();
		List<TransformationArg> expectedArgs = TransformationArg.getArgumentsForTransformation(transformation);
		for (TransformationArg arg : expectedArgs) {
			JSONObject param = new JSONObject();
			param.put("label", arg.label);
			param.put("prompt", arg.prompt);
			param.put("type", typeString(arg.type));
			// Defaults are stored as strings, so boolean defaults are converted before they go
			// into the reply.
			param.put("default", typeCast(arg.type, arg.defaultValue));
			params.put(param);
		}
		JSONObject reply = createOKReply();
		reply.put("params", params);
		return pair(reply, server.getState());
	}

	/**
	 * Any type constant outside the two listed cases falls out of the switch and throws
	 * IllegalStateException.
	 */
	private String typeString(TransformationArg.Type type) {
		switch (type) {
		case BOOLEAN:
			return "boolean";
		case STRING:
			return "string";
		}
		// can't happen
		throw new IllegalStateException();
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; "yes", an empty string or null
	 * all become false.
	 */
	private Object typeCast(TransformationArg.Type type, String defaultValue) {
		switch (type) {
		case BOOLEAN:
			return Boolean.parseBoolean(defaultValue);
		case STRING:
			return defaultValue;
		}
		// can't happen
		throw new IllegalStateException();
	}

}
