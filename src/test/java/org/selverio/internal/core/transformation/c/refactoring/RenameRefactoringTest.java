/*
 * Drives the rename refactoring through a daemon session on a global defined in a.c and declared
 * extern in b.c. It checks that both files change, or that a name clash is refused. The helper
 * rewrites both files on each call and puts the rename request after OPEN and setdir. Its reply is
 * therefore at index 2, and the replies to any extra lines follow in order.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Rename, driven from the daemon as a client drives it, on a global that two files share.
 */
class RenameRefactoringTest {

	private static final String DEFINING = "int counter;\nint next(int step) {\n\tint local = step + 1;\n\tcounter = counter + local;\n\treturn local;\n}\n";

	private static final String USING = "extern int counter;\nint main(void) {\n\tcounter = 2;\n\treturn counter;\n}\n";

	@TempDir
	Path project;

	/**
	 * Joins the three fixed lines and the caller's extra lines into one array for the run call.
	 * The selection is the first occurrence of oldName in DEFINING, taken at its full length.
	 */
	private List<String> rename(String oldName, String newName, String... more) throws Exception {
		Path defining = project.resolve("a.c");
		Files.writeString(defining, DEFINING);
		Files.writeString(project.resolve("b.c"), USING);
		String[] lines = { DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rename", defining, DEFINING.indexOf(oldName), oldName.length(), newName, false) };
		String[] all = new String[lines.length + more.length];
		System.arraycopy(lines, 0, all, 0, lines.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		return DaemonSession.run(project, all);
	}

	@Test
	void renamesAGlobalInBothFilesToANameOfAnotherLength() throws Exception {
		List<String> replies = rename("counter", "total", DaemonSession.xgetfile(project.resolve("a.c")),
				DaemonSession.xgetfile(project.resolve("b.c")));
		assertEquals("[]", new JSONObject(replies.get(2)).getJSONArray("log").toString(), replies.get(2));
		assertEquals(DEFINING.replace("counter", "total"), new JSONObject(replies.get(3)).getString("contents"));
		assertEquals(USING.replace("counter", "total"), new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void refusesANameThatClashesWithAParameter() throws Exception {
		JSONObject reply = new JSONObject(rename("local", "step").get(2));
		String log = reply.getJSONArray("log").toString();
		// The log is serialized JSON, so the quotes around the names appear as backslash-quote.
		assertTrue(log.contains("Changing \\\"local\\\" to \\\"step\\\" will cause one of its uses to refer to a different declaration."), log);
		assertFalse(log.contains("Exception"), log);
	}
}
