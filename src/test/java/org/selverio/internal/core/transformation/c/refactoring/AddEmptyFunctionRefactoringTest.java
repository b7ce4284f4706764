/*
 * Runs addfunc through the daemon on a nested block and checks both the new function and the
 * rewritten block, then checks that the function body itself is refused. The selection is an
 * offset with length 0 at a block's opening brace.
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
 * Add Empty Function, driven from the daemon as a client drives it.
 */
class AddEmptyFunctionRefactoringTest {

	private static final String SOURCE = "int f(int a) {\n    if (a > 0) {\n        a = a - 1;\n    }\n    return a;\n}\n";

	@TempDir
	Path project;

	@Test
	void addsAFunctionTakingThePointersTheBlockNeeds() throws Exception {
		Path file = project.resolve("e.c");
		Files.writeString(file, SOURCE);
		// The offset points at the brace of the if's block; g names the new function.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addfunc", file, SOURCE.indexOf("{\n        a"), 0, "g"),
				DaemonSession.xgetfile(file));
		assertFalse(new JSONObject(replies.get(2)).getJSONArray("log").toString().contains("ERROR"), replies.get(2));
		// The empty g taking int *p_a goes above f. Inside the block a pointer p_a to a is
		// declared right after the brace, each a becomes (*p_a), and the statements are not moved
		// into g.
		assertEquals("void g( int *p_a){\n}\n\nint f(int a) {\n    if (a > 0) {int *p_a = &a;\n        (*p_a) = (*p_a) - 1;\n    }\n"
				+ "    return a;\n}\n", new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesTheFunctionBody() throws Exception {
		Path file = project.resolve("e.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addfunc", file, SOURCE.indexOf("{"), 0, "g"));
		JSONObject reply = new JSONObject(replies.get(2));
		assertEquals("Error: this is the toppest level of compound statement.",
				reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}
}
