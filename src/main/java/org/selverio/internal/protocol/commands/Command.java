/*
 * Base for protocol commands. Each subclass names its command, lists the daemon states it may run
 * in, registers field rules on a JSONValidator, and returns a reply paired with the next state.
 * Shared helpers build OK and failure replies. initializeTransformation finds a transformation by
 * short name, initializes it from a file or text selection, then applies positional arguments.
 * Lookup and argument problems become ErrorReply, and selection problems become FailureReply.
 */
package org.selverio.internal.protocol.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.TransformationArg;
import org.selverio.core.transformation.TransformationEngine;
import org.selverio.internal.core.protocol.ORDaemon;
import org.selverio.internal.core.protocol.ProtocolConstants;

/**
 * Command is the superclass of all protocol commands. It encapsulates one of the
 * messages the daemon can receive.
 */
public abstract class Command implements ProtocolConstants {

	/** Gets the name of the command represented by this class. */
	public abstract String getCommand();

	/** Returns the set of states in which the command is valid. */
	public abstract Set<Integer> getRequiredStates();

	/** Configures a JSONValidator with the rules for the current command. */
	public abstract void configureValidator(JSONValidator validator);


	/**
	 * Duplicate values collapse into one element, and callers cannot modify the result.
	 */
	protected Set<Integer> unmodifiableSet(Integer...values) {
		return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
	}

	/**
	 * The reply may be null, as the close command sends it with state 0.
	 */
	protected static Pair<JSONObject, Integer> pair(JSONObject reply, int state) {
		return new Pair<JSONObject, Integer>(reply, state);
	}

	protected JSONObject createOKReply() {
		JSONObject reply = new JSONObject();
		reply.put("reply", "OK");
		return reply;
	}

	protected JSONObject createFailureReply(String message) {
		JSONObject reply = new JSONObject();
		reply.put("reply", "Failure");
		reply.put("message", message);
		return reply;
	}

	/**
	 * The message is the throwable's full printed stack trace, not just its message text.
	 */
	protected JSONObject createFailureReply(Throwable e) {
		JSONObject reply = new JSONObject();
		reply.put("reply", "Failure");
		ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
		e.printStackTrace(new PrintStream(bs));
		reply.put("message", bs.toString());
		return reply;
	}
	

	/**
	 * Runs the command and returns its reply together with the new server state.
	 * 
	 * @param server  the daemon receiving the command
	 * @param command  the JSON command
	 */
	public abstract Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorFailureReply;

	/**
	 * Order matters: the transformation is found, then initialized from the selection, then given
	 * arguments, so argument setters act on an already initialized transformation. A missing
	 * transformation field makes getString throw JSONException.
	 */
	protected ITransformation initializeTransformation(JSONObject command) throws ErrorFailureReply {
		String shortName = command.getString("transformation");
		ITransformation transformation = getTransformationNamed(shortName);
		if (transformation == null)
			throw new ErrorReply("There is no transformation named " + shortName);
		String message = initializeFromSelection(command, transformation);
		if (message != null)
			throw new FailureReply(message);

		// When the field is absent, no argument setter is called.
		if (command.has("arguments"))
			setTransformationArgs(transformation, command);
		return transformation;
	}

	/**
	 * Arguments are positional, and the count must match exactly: with two expected arguments, a
	 * three-element array fails with "Expected 2 arguments; received 3". Each element is passed in
	 * its toString form, so a JSON true becomes "true".
	 */
	private void setTransformationArgs(ITransformation transformation, JSONObject command) throws ErrorReply {
		JSONArray args = command.getJSONArray("arguments");
		List<TransformationArg> expectedArgs = TransformationArg.getArgumentsForTransformation(transformation);
		if (args.length() != expectedArgs.size())
			throw new ErrorReply(String.format("Expected %d arguments; received %d", expectedArgs.size(), args.length()));
		for (int i = 0; i < args.length(); ++i)
			expectedArgs.get(i).setValue(transformation, args.get(i).toString());
	}

	/**
	 * Linear search that compares short names ignoring case, so "Rename" and "rename" find the
	 * same transformation. The first match wins, and null means none matched.
	 */
	private ITransformation getTransformationNamed(String shortName) {
		TransformationEngine engine = TransformationEngine.getInstance();
		for (ITransformation transformation : engine.getTransformations()) {
			if (transformation.getShortName().equalsIgnoreCase(shortName))
				return transformation;
		}
		return null;
	}

	/**
	 * Returns null on success, or a message saying why initialization was refused. An array-valued
	 * fileselection is checked first, and textselection is consulted only when there is none. With
	 * neither field, the transformation is not initialized and null is returned.
	 */
	private String initializeFromSelection(JSONObject json, ITransformation t) {
		if (json.has("fileselection") && json.get("fileselection") instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json.get("fileselection");
			List<String> filenames = new ArrayList<>(jsonArray.length());
			for (int i = 0, len = jsonArray.length(); i < len; ++i) {
				if (!(jsonArray.get(i) instanceof String))
					return "Selection array must only contain strings";
				filenames.add(jsonArray.getString(i));
			}
			// An empty array means no selection. The transformation must permit that separately,
			// and it still receives an empty list.
			if (filenames.isEmpty()) {
				if (!t.canInitializeWithNoSelection())
					return t.getName() + " requires a selection";
				if (!t.initialize(filenames))
					return t.getName() + " could not be initialized";
			} else {
				if (!t.canInitializeWithFileSelection())
					return t.getName() + " cannot be run on a file selection";
				if (!t.initialize(filenames))
					return t.getName() + " cannot be run on the selected files";
			}
			return null;
		} else if (json.has("textselection") && json.get("textselection") instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) json.get("textselection");
			String message = validateEditorSelection(jsonObject);
			if (message != null)
				return message;
			String filename = jsonObject.getString("filename");
			int offset = jsonObject.getInt("offset");
			int length = jsonObject.getInt("length");
			if (!t.canInitializeWithEditorSelection())
				return t.getName() + " cannot be run with an editor selection";
			if (!t.initialize(filename, offset, length))
				return String.format("%s cannot be run on the given selection (%s, offset %d, length %d) - selected text is \"%s\"",
						t.getName(), filename, offset, length, getSelectedText(filename, offset, length));
		}
		return null;
	}


	/**
	 * Used only to enrich the error text. A missing file, a read error or an out-of-range span all
	 * yield "(unknown)".
	 */
	private String getSelectedText(String filename, int offset, int length) {
		String result = "(unknown)";
		IModelFileElement file = Model.getInstance().getFile(filename);
		if (file != null) {
			try {
				String contents = StringUtil.read(file.getContents());
				// The sum is computed as a long, so offset 2147483647 with length 1 cannot wrap to
				// a negative int and pass the check.
				if ((long) offset + length <= contents.length())
					result = contents.substring(offset, offset + length);
			} catch (IOException e) {}
		}
		return result;
	}

	/**
	 * Requires filename plus nonnegative integer offset and length, so the getInt calls that
	 * follow never see negative values. Messages here carry no field-name prefix.
	 */
	private String validateEditorSelection(JSONObject jsonObject) {
		JSONValidator validator = new JSONValidator();
		validator.requireString("filename");
		validator.requireNonnegativeInt("offset");
		validator.requireNonnegativeInt("length");
		return validator.validate(jsonObject);
	}

}
