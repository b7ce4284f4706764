/*
 * Drives the movestmt refactoring through a daemon session on one small function. It checks a move
 * up one place, a move over an if statement whose body has no braces, and a refusal for a
 * declaration. Each test writes f.c to a fresh temporary project and compares the whole file
 * exactly, four-space indentation included.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Move Statement, driven from the daemon as a client drives it.
 */
class MoveStatementTest {

	private static final String SOURCE = "int f(int a) {\n    int b = a;\n    a = a + 1;\n    b = b * 2 + a;\n    return a + b;\n}\n";

	@TempDir
	Path project;

	@Test
	void movesTheStatementUpOnePlace() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movestmt", file, SOURCE.indexOf("b = b * 2 + a;"), "b = b * 2 + a;".length(), false, "1"),
				DaemonSession.xgetfile(file));
		assertEquals("int f(int a) {\n    int b = a;\n    b = b * 2 + a;\n    a = a + 1;\n    return a + b;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void skipsAnUnbracedBody() throws Exception {
		Path file = project.resolve("f.c");
		// Replaces "a = a + 1;" with an if and its unbraced body, so the statement before the
		// moved one spans two lines. The expected file moves the statement above the whole if, not
		// between the if and its body.
		String source = SOURCE.replace("a = a + 1;", "if (a)\n        a = 1;");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movestmt", file, source.indexOf("b = b * 2 + a;"), "b = b * 2 + a;".length(), false, "1"),
				DaemonSession.xgetfile(file));
		assertEquals(SOURCE.replace("a = a + 1;\n    b = b * 2 + a;", "b = b * 2 + a;\n    if (a)\n        a = 1;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesADeclaration() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		// The selection covers exactly "int b = a;", which is a declaration rather than a
		// statement, so the reply has a message and no files.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movestmt", file, SOURCE.indexOf("int b"), "int b = a;".length(), false, "1"));
		JSONObject reply = new JSONObject(replies.get(2));
		assertEquals("Please select a statement.",
				reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}
}
