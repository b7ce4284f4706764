/*
 * Runs addbrace through a daemon session in a temporary project and checks either the rewritten
 * file or the refusal. When the selection is the body statement of an if or of an else if, that
 * statement gets braces; an empty selection is refused with a message and no file changes.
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
 * Add Brace, driven from the daemon as a client drives it.
 */
class AddBraceRefactoringTest {

	/**
	 * The if body a = b; has no braces; the first two tests select it.
	 */
	private static final String SOURCE = "int f(int a, int b) {\n    if (a > b)\n        a = b;\n    return a;\n}\n";

	@TempDir
	Path project;

	@Test
	void wrapsTheBodyOfTheIfInBraces() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addbrace", file, SOURCE.indexOf("a = b;"), "a = b;".length()),
				DaemonSession.xgetfile(file));
		// The opening brace goes right after the condition's closing parenthesis with no space,
		// and the closing brace goes on its own line at the if's indent.
		assertEquals("int f(int a, int b) {\n    if (a > b){\n        a = b;\n    }\n    return a;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesAnEmptySelection() throws Exception {
		Path file = project.resolve("f.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addbrace", file, SOURCE.indexOf("a = b;"), 0));
		// Index 2 is the xrun reply; with a selection length of 0 its first log message is the
		// refusal, and its files array is empty.
		JSONObject reply = new JSONObject(replies.get(2));
		assertEquals("Please select a valid statement", reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}

	@Test
	void wrapsTheBodyOfAnElseIf() throws Exception {
		// Only the else if body is selected, so the first if, with its comment after the
		// condition, keeps its unbraced form.
		String source = "int f(int a, int b) {\n    if (a > b) /* c */\n        a = b;\n    else if (a < 0)\n        a = 0;\n    return a;\n}\n";
		Path file = project.resolve("f.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addbrace", file, source.indexOf("a = 0;"), "a = 0;".length()),
				DaemonSession.xgetfile(file));
		assertEquals(source.replace("(a < 0)\n        a = 0;\n", "(a < 0){\n        a = 0;\n    }\n"),
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
