/*
 * Each test drives a fresh daemon through DaemonSession: it opens a session and sets the project
 * with setdir, either to a local directory or to web mode filled by put. The effect is then
 * checked through a later rename, through xgetfilelist or through the index file orcvpg.dat in the
 * project directory. Checks on that file run inside whileRunning, after every reply has been read.
 */
package org.selverio.internal.core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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

	@Test
	void setdirLocalMakesTheIndexInTheDirectoryOnceATransformationRuns() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, "int f(int a) { return a; }\n");
		// Offset 10 of "int f(int a) ..." is the parameter a, length 1. The index size is read
		// only after the xrun reply has arrived.
		long size = DaemonSession.whileRunning(project, replies -> Files.size(project.resolve("orcvpg.dat")), DaemonSession.OPEN,
				DaemonSession.setdir(project), DaemonSession.xrun("rename", file, 10, 1, "b", false));
		assertTrue(size > 0);
	}

	@Test
	void setdirLocalWithoutADirectoryIsAnError() throws Exception {
		// Reply 1 answers the setdir; reply 0 answers the open.
		assertEquals("{\"reply\":\"Error\",\"message\":\"directory must be present if mode is \\\"local\\\"\"}",
				DaemonSession.run(project, DaemonSession.OPEN, "{\"command\":\"setdir\",\"mode\":\"local\"}").get(1));
	}

	@Test
	void setdirOnAMissingFolderOrAFileFailsAndALaterOneGetsTheIndex() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, "int f(int a) { return a; }\n");
		// The replies are: 0 open, 1 missing folder, 2 a file, 3 xgetfilelist, 4 setdir of the
		// project, 5 the rename. The failed setdirs leave the session in state 1, where
		// xgetfilelist is refused. The last setdir works, and the rename logs nothing.
		List<String> replies = DaemonSession.whileRunning(project, r -> { assertTrue(Files.size(project.resolve("orcvpg.dat")) > 0); return r; },
				DaemonSession.OPEN, DaemonSession.setdir(project.resolve("none")), DaemonSession.setdir(file), "{\"command\":\"xgetfilelist\"}",
				DaemonSession.setdir(project), DaemonSession.xrun("rename", file, 10, 1, "b", false));
		assertEquals("Failure", new JSONObject(replies.get(1)).getString("reply"));
		assertEquals("Failure", new JSONObject(replies.get(2)).getString("reply"));
		assertEquals("{\"reply\":\"Error\",\"message\":\"The xgetfilelist command is not valid in state 1\"}", replies.get(3));
		assertTrue(new JSONObject(replies.get(5)).getJSONArray("log").isEmpty(), replies.get(5));
	}

	@Test
	void setdirWebThenPutMakesTheFilesTheProject() throws Exception {
		// Offset 4, length 6 selects "shared" in /a.c. The rename also reaches the extern
		// declaration in /b.c, so reply 5, from xgetfilelist, names both put files.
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
		// Index i+1 skips the open reply. Comparing the count of distinct shortNames with the
		// array length shows that no transformation appears twice within one quality.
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
