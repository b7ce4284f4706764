/*
 * Runs addlocal through the daemon; it takes declaration text such as unsigned count and adds it
 * as a local at the top of the selected function. A selection outside any function is refused, and
 * a type named by a typedef earlier in the file is accepted.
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
 * Add Local Variable, driven from the daemon as a client drives it.
 */
class AddLocalVariableRefactoringTest {

	private static final String SOURCE = "int total;\n\nint f(int a) {\n    int b = a;\n    return a + b;\n}\n";

	@TempDir
	Path project;

	@Test
	void addsTheDeclarationAtTheTopOfTheFunction() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addlocal", file, SOURCE.indexOf("int f"), 0, "unsigned count"),
				DaemonSession.xgetfile(file));
		assertFalse(new JSONObject(replies.get(2)).getJSONArray("log").toString().contains("ERROR"), replies.get(2));
		// The new declaration goes before int b = a, the body's first statement, at the same
		// indent.
		assertEquals("int total;\n\nint f(int a) {\n    unsigned count;\n    int b = a;\n    return a + b;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesASelectionOutsideAFunction() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		// The selection covers the global line int total;, which is not inside a function.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addlocal", file, 0, "int total;".length(), "unsigned count"));
		JSONObject reply = new JSONObject(replies.get(2));
		assertEquals("Please select a function.", reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}

	@Test
	void addsADeclarationOfAFileTypedef() throws Exception {
		String source = "typedef unsigned long count_t;\n" + SOURCE;
		Path file = project.resolve("f.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addlocal", file, source.indexOf("int f"), 0, "count_t n"), DaemonSession.xgetfile(file));
		// count_t is only a typedef name, so its use in the declaration depends on the typedef
		// before it; the log must be fully empty.
		assertEquals("[]", new JSONObject(replies.get(2)).getJSONArray("log").toString());
		assertEquals(source.replace("    int b", "    count_t n;\n    int b"), new JSONObject(replies.get(3)).getString("contents"));
	}
}
