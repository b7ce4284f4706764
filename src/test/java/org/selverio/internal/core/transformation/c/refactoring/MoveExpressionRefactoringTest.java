/*
 * Drives the MoveExpression refactoring through a daemon session. A reflexive assignment such as
 * "t = t;" placed before the selection receives the selected expression, and the selection is
 * replaced by t. Each test writes m.c to a fresh temporary project and compares the rewritten file
 * exactly.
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
 * Runs MoveExpression from the daemon as a client does.
 */
class MoveExpressionRefactoringTest {

	@TempDir
	Path project;

	@Test
	void movesTheExpressionIntoTheReflexiveAssignmentAndRefusesWithoutOne() throws Exception {
		String source = "int f(int a, int b)\n{\n\tint y;\n\tint t;\n\tt = t;\n\ty = a * b + 1;\n\treturn y;\n}\n";
		Path file = project.resolve("m.c");
		Files.writeString(file, source);
		// The first request is a one-character selection on the y of "return y", which has no
		// reflexive assignment before it and is refused. The second moves "a * b", so the
		// assignment to y keeps "+ 1" and reads t.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("MoveExpression", file, source.indexOf("return y") + 7, 1),
				DaemonSession.xrun("MoveExpression", file, source.indexOf("a * b"), 5),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Please insert the variable declaration and reflexive assignment right before your selection.",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		assertEquals(source.replace("t = t;\n\ty = a * b + 1;", "t = a * b;\n\ty = t + 1;"),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void movesAStatementThatFollowsAComment() throws Exception {
		String source = "int g(int a);\nint f(int a)\n{\n\tint t;\n\tt = t;\n\t/* c */\n\tg(a);\n\treturn t;\n}\n";
		Path file = project.resolve("m.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("MoveExpression", file, source.indexOf("g(a);"), 5), DaemonSession.xgetfile(file));
		// The comment between the reflexive assignment and the call stays in place, and the call
		// statement shrinks to a lone "t;".
		assertEquals(source.replace("t = t;\n\t/* c */\n\tg(a);", "t = g(a);\n\t/* c */\n\tt;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void movesTheWholeStatementForACaretInsideIt() throws Exception {
		String source = "int g(int a);\nint f(int a)\n{\n\tint t;\n\tt = t;\n\ta = a + g(1);\n\treturn a;\n}\n";
		Path file = project.resolve("m.c");
		Files.writeString(file, source);
		// A zero-length selection inside the call's argument still moves the full expression
		// statement. As a result, the whole assignment to a becomes the right-hand side of t.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("MoveExpression", file, source.indexOf("1);"), 0), DaemonSession.xgetfile(file));
		assertEquals(source.replace("t = t;\n\ta = a + g(1);", "t = a = a + g(1);\n\tt;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
