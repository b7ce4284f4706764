package org.selverio.internal.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.core.transformation.IErrorLog;

/**
 * An error log whose entries are sent to the client as JSON objects, each with a "severity"
 * (FATAL_ERROR, ERROR or WARNING) and a "message", and for a located error a "context" with the
 * "filename", "offset" and "length".
 */
public class JSONErrorLog implements IErrorLog {

	/**
	 * Kept in logging order, which toJSONArray preserves.
	 */
	private final List<JSONObject> entries = new ArrayList<>();
	private boolean containsError = false;
	private boolean containsFatalError = false;

	@Override
	public void addFatalError(String message) {
		// A fatal error sets only its own flag, so containsError stays false for it.
		containsFatalError = true;
		add("FATAL_ERROR", message);
	}

	/** Logs an exception that stopped the transformation, with its stack trace. */
	public void addFatalError(Throwable e) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
		// The whole stack trace becomes the message.
		e.printStackTrace(new PrintStream(bs));
		addFatalError(bs.toString());
	}

	@Override
	public void addError(String message) {
		containsError = true;
		add("ERROR", message);
	}

	@Override
	public void addError(String message, int offset, int length, String sourceText, String filename) {
		containsError = true;
		JSONObject context = new JSONObject();
		context.put("filename", filename);
		context.put("offset", offset);
		context.put("length", length);
		// The source text is not sent; only the file name, offset and length are.
		add("ERROR", message).put("context", context);
	}

	@Override
	public void addWarning(String message) {
		// Warnings set no flag.
		add("WARNING", message);
	}

	private JSONObject add(String severity, String message) {
		JSONObject entry = new JSONObject();
		entry.put("severity", severity);
		entry.put("message", message);
		entries.add(entry);
		return entry;
	}

	@Override
	public boolean containsError() {
		return containsError;
	}

	@Override
	public boolean containsFatalError() {
		return containsFatalError;
	}

	/** Returns at most the first limit entries, in the order they were logged. */
	public JSONArray toJSONArray(int limit) {
		// A limit above the count gives all entries, and a negative limit throws. The JSONArray
		// copies the entries from the subList view.
		return new JSONArray(entries.subList(0, Math.min(limit, entries.size())));
	}
}
