/*
 * Drives the exfunc refactoring through a daemon session on a small C file in a fresh temporary
 * project. It sends two extraction requests and then a file read in one session. Replies are read
 * by position: after OPEN and setdir, the refusal is at index 2, the applied extraction at 3 and
 * the rewritten file at 4.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Runs exfunc from the daemon as a client does.
 */
class ExtractFunctionRefactoringTest {

	@TempDir
	Path project;

	@Test
	void extractsTheUpdatesOfALocalIntoAFunctionThatReturnsItAndRefusesAReturn() throws Exception {
		String source = "int scale(int n)\n{\n\tint total = 1;\n\tint k = n * 2;\n\ttotal = total + k;\n\ttotal = total * n;\n\treturn total;\n}\n";
		Path file = project.resolve("e.c");
		Files.writeString(file, source);
		// Each selection is a character offset and a length. 13 covers exactly "return total;",
		// and 38 covers the two assignments plus the newline and tab between them (18 + 2 + 18).
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("exfunc", file, source.indexOf("return total;"), 13, "grow"),
				DaemonSession.xrun("exfunc", file, source.indexOf("total = total + k;\n\ttotal = total * n;"), 38, "grow"),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("Extracting return statements is not allowed. Please modify your selection."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("int grow(int ptotal, int n){ int k = n * 2; ptotal = ptotal + k; ptotal = ptotal * n; return ptotal; } int scale(int n) { int total = 1; total = grow(total, n); return total; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}
}
