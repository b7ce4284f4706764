/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: the log of a VPG, kept in a file.
 */
package org.eclipse.rephraserengine.core.vpg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Errors met while parsing and indexing. Each entry is appended to the log file at once.
 */
public class VPGLog<T, R extends NodeRef<T>> {
	private final File logFile;

	public VPGLog(File logFile, IVPGComponentFactory<?, T, R> factory) {
		this.logFile = logFile;
	}

	public void logError(String message) {
		append("ERROR: " + message);
	}

	/**
	 * Logs an exception with its stack trace.
	 */
	public void logError(Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		append("ERROR: " + trace.toString().trim());
	}

	private void append(String entry) {
		try (Writer writer = new FileWriter(logFile, true)) {
			writer.write(entry + System.lineSeparator());
		} catch (IOException e) {
			System.err.println("Cannot write to " + logFile + ": " + e.getMessage());
			System.err.println(entry);
		}
	}
}
