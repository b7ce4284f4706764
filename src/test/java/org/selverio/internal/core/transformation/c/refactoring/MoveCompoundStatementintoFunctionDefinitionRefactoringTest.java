/*
 * Drives the movecs refactoring through a daemon session. Selecting the whole function body is
 * refused. Selecting an inner block moves it into a new void function named extracted, which takes
 * the local it uses as a parameter. Replies are read by position: the refusal at index 2, the
 * applied move at 3 and the file at 4.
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
 * Runs movecs from the daemon as a client does.
 */
class MoveCompoundStatementintoFunctionDefinitionRefactoringTest {

	@TempDir
	Path project;

	@Test
	void movesTheBlockIntoANewFunctionAndRefusesTheFunctionBody() throws Exception {
		String source = "int show(int n)\n{\n\tint m = n;\n\t{\n\t\tm = m + 1;\n\t\tm = m * 2;\n\t}\n\treturn n;\n}\n";
		Path file = project.resolve("c.c");
		Files.writeString(file, source);
		// The first length runs from the body's opening brace to its last closing brace, leaving
		// out the final newline. The second, 30, covers the inner block brace to brace (1 + 3 + 10
		// + 3 + 10 + 2 + 1).
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("movecs", file, source.indexOf("{"), source.length() - source.indexOf("{") - 1),
				DaemonSession.xrun("movecs", file, source.indexOf("{\n\t\tm = m + 1;\n\t\tm = m * 2;\n\t}"), 30),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("Can't select the first compound statement of the CFunctionDefinition."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("void extracted( int m){ m = m + 1; m = m * 2; } int show(int n) { int m = n; extracted(m); return n; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}
}
