package org.selverio.internal.core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the daemon as its main method does, in a separate JVM, and builds the command lines that the
 * tests send to it.
 */
public final class DaemonSession {

	public static final String OPEN = "{\"command\":\"open\",\"version\":1.0}";

	private DaemonSession() {
	}

	/** Sends the lines to a new daemon started in the directory and returns its replies, one per line. */
	public static List<String> run(Path workingDirectory, String... lines) throws Exception {
		return run(workingDirectory, Map.of(), lines);
	}

	/** As {@link #run(Path, String...)}, with these variables added to the daemon's environment. */
	public static List<String> run(Path workingDirectory, Map<String, String> environment, String... lines) throws Exception {
		Process daemon = start(workingDirectory, environment);
		// Closing the writer at the end of this block ends the daemon's input. The read below only
		// finishes when the daemon closes its output.
		try (Writer input = new OutputStreamWriter(daemon.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line : lines)
				input.write(line + "\n");
		}
		List<String> replies = new ArrayList<>();
		try (BufferedReader output = new BufferedReader(new InputStreamReader(daemon.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = output.readLine(); line != null; line = output.readLine())
				replies.add(line);
		}
		// A nonzero exit code fails the test even when every reply looked right.
		assertEquals(0, daemon.waitFor());
		return replies;
	}

	/** Looks at the replies while the daemon still runs. */
	public interface Check<T> {
		T call(List<String> replies) throws Exception;
	}

	/**
	 * Sends the lines (each of which must get a reply) to a new daemon, then calls check with the
	 * replies while the daemon still runs and returns what check returns.
	 */
	public static <T> T whileRunning(Path workingDirectory, Check<T> check, String... lines) throws Exception {
		Process daemon = start(workingDirectory, Map.of());
		try (Writer input = new OutputStreamWriter(daemon.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader output = new BufferedReader(new InputStreamReader(daemon.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line : lines)
				input.write(line + "\n");
			// The writer is flushed but not closed, so the daemon keeps running while check looks
			// at its files.
			input.flush();
			List<String> replies = new ArrayList<>();
			// Exactly one readLine per line sent. A line that gets no reply, such as close, would
			// leave this loop waiting forever.
			for (int i = 0; i < lines.length; i++)
				replies.add(output.readLine());
			return check.call(replies);
		} finally {
			// The streams are closed before this finally block runs, so the daemon's input has
			// already ended when it is waited for.
			daemon.waitFor();
		}
	}

	private static Process start(Path workingDirectory, Map<String, String> environment) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The daemon runs on the test's own JVM and class path, so it runs the ORDaemon class
		// compiled with the tests.
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ORDaemon.class.getName())
				.directory(workingDirectory.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD);
		builder.environment().putAll(environment);
		return builder.start();
	}

	public static String setdir(Path directory) {
		return new JSONObject().put("command", "setdir").put("mode", "local").put("directory", directory.toString()).toString();
	}

	/** An xrun of the transformation on the selection, with its arguments (strings and booleans). */
	public static String xrun(String transformation, Path file, int offset, int length, Object... arguments) {
		JSONObject selection = new JSONObject().put("filename", file.toString()).put("offset", offset).put("length", length);
		// The arguments keep their order; for example, "b", false becomes ["b",false].
		return new JSONObject().put("command", "xrun").put("transformation", transformation)
				.put("textselection", selection).put("arguments", new JSONArray(arguments)).toString();
	}

	public static String xgetfile(Path file) {
		return new JSONObject().put("command", "xgetfile").put("filename", file.toString()).toString();
	}
}
