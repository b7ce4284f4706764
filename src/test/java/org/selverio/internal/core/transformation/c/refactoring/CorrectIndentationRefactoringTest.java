/*
 * Runs the indent transformation over whole files through the daemon and compares the result. The
 * selection is offset 0 with length 0. In every expected result each statement sits four spaces
 * deeper per level of nesting, whatever indentation it had before, and a file that does not parse
 * gets a Failure reply.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Correct Indentation, driven from the daemon as a client drives it.
 */
class CorrectIndentationRefactoringTest {

	@TempDir
	Path project;

	@Test
	void indentsEveryFunctionBodyAndTheNestedBlock() throws Exception {
		Path file = project.resolve("main.c");
		// Every body line starts at column 0, so all indentation in the result comes from the
		// transformation; the global int limit; stays at the left margin.
		Files.writeString(file, "int limit;\n\nint twice(int n) {\nreturn 2 * n;\n}\n\n"
				+ "int main(void) {\nint x = 1;\nif (x) {\nx = 2;\n}\nreturn twice(x);\n}\n");
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("indent", file, 0, 0), DaemonSession.xgetfile(file));
		assertEquals("int limit;\n\nint twice(int n) {\n    return 2 * n;\n}\n\n"
				+ "int main(void) {\n    int x = 1;\n    if (x) {\n        x = 2;\n    }\n    return twice(x);\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void keepsTheLineAfterALineCommentOnItsOwnLine() throws Exception {
		Path file = project.resolve("c.c");
		// The comment // one ends its line, and x = 2; must still start on the next line.
		Files.writeString(file, "int main(void) {\nint x = 1; // one\nx = 2;\nreturn x;\n}\n");
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("indent", file, 0, 0), DaemonSession.xgetfile(file));
		assertEquals("int main(void) {\n    int x = 1; // one\n    x = 2;\n    return x;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesAFileThatDoesNotParse() throws Exception {
		Path file = project.resolve("bad.c");
		// return 0 lacks its semicolon, so the file does not parse.
		Files.writeString(file, "int main(void) {\n    return 0\n}\n");
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("indent", file, 0, 0));
		assertEquals("Failure", new JSONObject(replies.get(2)).getString("reply"));
	}

	@Test
	void indentsAnIfElseOnceAndABreakOutsideASwitchAsAStatement() throws Exception {
		Path file = project.resolve("s.c");
		// The lines of sign start at mixed depths, and its else branch has no braces; the break
		// sits in an if inside a while, not in a switch.
		Files.writeString(file, "int sign(int x)\n{\n        if (x < 0) {\n  return -1;\n            }\nelse\nreturn 1;\n}\n"
				+ "int loop(int n) {\n while (n > 0) {\n   if (n == 3) {\nbreak;\n   }\n }\nreturn n;\n}\n");
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("indent", file, 0, 0), DaemonSession.xgetfile(file));
		// The unbraced return 1 under else sits one level deeper than else, and break is indented
		// like any other statement at its depth.
		assertEquals("int sign(int x)\n{\n    if (x < 0) {\n        return -1;\n    }\n    else\n        return 1;\n}\n"
				+ "int loop(int n) {\n    while (n > 0) {\n        if (n == 3) {\n            break;\n        }\n    }\n    return n;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
