/*
 * Drives the rmparens refactoring through a daemon session. Selecting a declaration is refused
 * with no file edits, and selecting a doubly parenthesized expression removes both pairs in one
 * run. Replies are read by position: the refusal at index 2 and the file at index 4.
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
 * Runs rmparens from the daemon as a client does.
 */
class RemoveParenthesesRefactoringTest {

	@TempDir
	Path project;

	@Test
	void removesTheParenthesesAroundAnExpressionAndRefusesADeclaration() throws Exception {
		String source = "int f(int a, int b)\n{\n\tint x;\n\tx = ((a + b));\n\treturn x;\n}\n";
		Path file = project.resolve("p.c");
		Files.writeString(file, source);
		// The second selection is the nine characters of "((a + b))", and the expected file keeps
		// only "a + b".
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rmparens", file, source.indexOf("int x;"), 6),
				DaemonSession.xrun("rmparens", file, source.indexOf("((a + b))"), 9),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Please select a valid expression.",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		assertEquals(source.replace("((a + b))", "a + b"),
				new JSONObject(replies.get(4)).getString("contents"));
	}
}
