/*
 * Drives the rmexpr refactoring through a daemon session, which deletes an expression statement
 * made of a lone identifier. One test checks a refusal for a declaration and then a removal. The
 * other checks two selections that must leave the file unchanged.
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
 * Runs rmexpr from the daemon as a client does.
 */
class RemoveUselessExpressionRefactoringTest {

	@TempDir
	Path project;

	@Test
	void removesALoneIdentifierStatementAndRefusesADeclaration() throws Exception {
		String source = "int f(int a)\n{\n\tint x = a;\n\tx;\n\treturn x;\n}\n";
		Path file = project.resolve("u.c");
		Files.writeString(file, source);
		// The offset is one past the tab, so the one-character selection lands on the x of "x;".
		// The expected file loses that whole line, newline included.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rmexpr", file, source.indexOf("int x = a;"), 10),
				DaemonSession.xrun("rmexpr", file, source.indexOf("\tx;") + 1, 1),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Make sure an expression was selected to be removed because this run is empty",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		assertEquals(source.replace("\tx;\n", ""),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void keepsAStatementThatIsNotALoneIdentifierItem() throws Exception {
		String source = "int f(int y)\n{\n\tint k = 0;\n\tif (y)\n\t\tk;\n\ty = k + 1;\n\treturn y;\n}\n";
		Path file = project.resolve("u.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rmexpr", file, source.indexOf("k;"), 1),
				DaemonSession.xrun("rmexpr", file, source.indexOf("k + 1"), 1), DaemonSession.xgetfile(file));
		// The first selection is the unbraced body of an if, and the second is an identifier
		// inside a larger expression. The first reply's log is empty, and the file is unchanged
		// after both.
		assertEquals("[]", new JSONObject(replies.get(2)).getJSONArray("log").toString());
		assertEquals(source, new JSONObject(replies.get(4)).getString("contents"));
	}
}
