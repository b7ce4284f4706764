/*
 * Drives the movelocal refactoring through a daemon session. A plain statement is refused with no
 * file edits, while a selected block receives the declaration of a local used only inside it.
 * Replies are read by position: the refusal at index 2, the applied move at 3 and the file at 4.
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
 * Runs movelocal from the daemon as a client does.
 */
class MoveLocalVariableRefactoringTest {

	@TempDir
	Path project;

	@Test
	void movesALocalUsedOnlyInTheBlockIntoItAndRefusesAStatement() throws Exception {
		String source = "int g(int n)\n{\n\tint t;\n\tint r = n;\n\t{\n\t\tt = n * 2;\n\t\tr = r + t;\n\t}\n\treturn r;\n}\n";
		Path file = project.resolve("m.c");
		Files.writeString(file, source);
		// The block selection is 30 characters, brace to brace. t is used only inside the block,
		// while r is also returned after it and keeps its declaration outside.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movelocal", file, source.indexOf("r = r + t;"), 10),
				DaemonSession.xrun("movelocal", file, source.indexOf("{\n\t\tt = n * 2;\n\t\tr = r + t;\n\t}"), 30),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("MoveLocal Variable: Please select a compound statement."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("int g(int n) { int r = n; { int t; t = n * 2; r = r + t; } return r; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}
}
