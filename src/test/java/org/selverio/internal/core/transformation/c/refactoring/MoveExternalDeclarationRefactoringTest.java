/*
 * Drives the movedecl refactoring through a daemon session on a file of top-level declarations. It
 * checks a move up by one place, a refusal for the first declaration, and that text before the
 * first declaration stays at the top. Each test writes m.c to a fresh temporary project, and every
 * comparison is exact, blank lines included.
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
 * Move External Declaration, driven from the daemon as a client drives it.
 */
class MoveExternalDeclarationRefactoringTest {

	/**
	 * A global, two functions and main, separated by blank lines; the first two tests share this
	 * text. The expected result keeps one blank line between each pair of declarations after the
	 * move.
	 */
	private static final String SOURCE = "int counter;\n\nint twice(int n) {\n    return 2 * n;\n}\n\n"
			+ "int thrice(int n) {\n    return 3 * n;\n}\n\nint main(void) {\n    return twice(thrice(counter));\n}\n";

	@TempDir
	Path project;

	@Test
	void movesTheFunctionUpOnePlace() throws Exception {
		Path file = project.resolve("m.c");
		Files.writeString(file, SOURCE);
		// A zero-length selection on the name thrice picks the whole function. With false and "1",
		// the expected file has thrice moved above twice.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movedecl", file, SOURCE.indexOf("thrice"), 0, false, "1"),
				DaemonSession.xgetfile(file));
		assertFalse(new JSONObject(replies.get(2)).getJSONArray("log").toString().contains("ERROR"), replies.get(2));
		assertEquals("int counter;\n\nint thrice(int n) {\n    return 3 * n;\n}\n\nint twice(int n) {\n    return 2 * n;\n}\n\n"
				+ "int main(void) {\n    return twice(thrice(counter));\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesToMoveTheFirstDeclarationUp() throws Exception {
		Path file = project.resolve("m.c");
		Files.writeString(file, SOURCE);
		// The selection spans exactly "int counter;" at offset 0, the first declaration, so the
		// reply carries a message and no files.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movedecl", file, 0, "int counter;".length(), false, "1"));
		JSONObject reply = new JSONObject(replies.get(2));
		assertEquals("You have selected the first declaration, it cannot be moved any higher!",
				reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}

	@Test
	void leavesTheFileLeadingTextAtTheTop() throws Exception {
		String source = "#include <stdio.h>\n\nint one;\nint two;\nint three;\n";
		Path file = project.resolve("m.c");
		Files.writeString(file, source);
		// With true in place of false, the selected declaration one ends up below two. The include
		// line and the blank line after it stay first.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movedecl", file, source.indexOf("one"), 0, true, "1"), DaemonSession.xgetfile(file));
		assertEquals("#include <stdio.h>\n\nint two;\nint one;\nint three;\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
