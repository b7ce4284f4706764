package org.selverio.internal.core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * setdir and list, through the daemon; what the daemon writes to disk is looked at while it still
 * runs, since it deletes those files when it exits.
 */
class ProjectCommandsTest {

	@TempDir
	Path project;

	/** Looks at the replies while the daemon still runs. */
	interface Check<T> {
		T call(List<String> replies) throws Exception;
	}

	/**
	 * Sends the lines (each of which must get a reply) to a new daemon, then calls check with the
	 * replies while the daemon still runs and returns what check returns.
	 */
	static <T> T whileRunning(Path workingDirectory, Check<T> check, String... lines) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process daemon = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ORDaemon.class.getName())
				.directory(workingDirectory.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (Writer input = new OutputStreamWriter(daemon.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader output = new BufferedReader(new InputStreamReader(daemon.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line : lines)
				input.write(line + "\n");
			input.flush();
			List<String> replies = new ArrayList<>();
			for (int i = 0; i < lines.length; i++)
				replies.add(output.readLine());
			return check.call(replies);
		} finally {
			daemon.waitFor();
		}
	}

	@Test
	void setdirLocalMakesTheIndexInTheDirectoryOnceATransformationRuns() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, "int f(int a) { return a; }\n");
		long size = whileRunning(project, replies -> Files.size(project.resolve("orcvpg.dat")), DaemonSession.OPEN,
				DaemonSession.setdir(project), DaemonSession.xrun("rename", file, 10, 1, "b", false));
		assertTrue(size > 0);
	}

	@Test
	void setdirLocalWithoutADirectoryIsAnError() throws Exception {
		assertEquals("{\"reply\":\"Error\",\"message\":\"directory must be present if mode is \\\"local\\\"\"}",
				DaemonSession.run(project, DaemonSession.OPEN, "{\"command\":\"setdir\",\"mode\":\"local\"}").get(1));
	}

	@Test
	void setdirWebThenPutMakesTheFilesTheProject() throws Exception {
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, "{\"command\":\"setdir\",\"mode\":\"web\"}",
				new JSONObject().put("command", "put").put("filename", "/a.c").put("content", "int shared;\n").toString(),
				new JSONObject().put("command", "put").put("filename", "/b.c").put("content", "extern int shared;\n").toString(),
				DaemonSession.xrun("rename", Path.of("/a.c"), 4, 6, "common", false),
				"{\"command\":\"xgetfilelist\"}");
		assertEquals("[\"/a.c\",\"/b.c\"]", new JSONObject(replies.get(5)).getJSONArray("files").toString(), replies.toString());
	}

	@Test
	void listGivesEachRegisteredTransformationOncePerQuality() throws Exception {
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, "{\"command\":\"list\",\"quality\":\"in_development\"}",
				"{\"command\":\"list\",\"quality\":\"in_testing\"}", "{\"command\":\"list\",\"quality\":\"production\"}");
		// A quality lists the transformations of at least that quality; 35 classes are registered.
		int[] expected = { 35, 16, 0 };
		for (int i = 0; i < expected.length; i++) {
			JSONArray transformations = new JSONObject(replies.get(i + 1)).getJSONArray("transformations");
			Set<String> shortNames = new HashSet<>();
			for (int j = 0; j < transformations.length(); j++)
				shortNames.add(transformations.getJSONObject(j).getString("shortName"));
			assertEquals(expected[i], transformations.length(), transformations.toString());
			assertEquals(expected[i], shortNames.size(), transformations.toString());
		}
	}
}
