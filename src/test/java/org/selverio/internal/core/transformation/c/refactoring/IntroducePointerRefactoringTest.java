/*
 * Drives the introptr refactoring through a daemon session. Accesses to a local inside a selected
 * block are rewritten through a new pointer declared at the top of that block. The first test
 * sends a plain statement, which must be refused with no file edits, and then the enclosing block.
 * The second selects a block that reads and writes members of a struct variable. Replies are read
 * by position, starting at index 2 for the first xrun.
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
 * Runs introptr from the daemon as a client does.
 */
class IntroducePointerRefactoringTest {

	@TempDir
	Path project;

	@Test
	void reachesAnAliasedLocalThroughAPointerAndRefusesAStatement() throws Exception {
		String source = "int f(int y)\n{\n\tint x = y;\n\tint *q = &x;\n\t{\n\t\tx = x + 1;\n\t}\n\treturn *q;\n}\n";
		Path file = project.resolve("p.c");
		Files.writeString(file, source);
		// The second selection, 17 characters, runs from the inner block's opening brace to its
		// closing brace (1 + 3 + 10 + 2 + 1). The alias q declared outside the block is left
		// untouched, as the expected text shows.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("introptr", file, source.indexOf("x = x + 1;"), 10),
				DaemonSession.xrun("introptr", file, source.indexOf("{\n\t\tx = x + 1;\n\t}"), 17),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("Introduce Pinter: Please select a compound statement."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("int f(int y) { int x = y; int *q = &x; { int *p_x = &x; (*p_x) = (*p_x) + 1; } return *q; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}

	@Test
	void reachesAStructMemberInTheBlockThroughAPointer() throws Exception {
		String source = "struct pt { int x; int y; };\nint g(int a)\n{\n\tstruct pt q;\n\tq.x = a;\n\t{\n\t\tq.y = q.x * 2;\n\t}\n\treturn q.y;\n}\n";
		Path file = project.resolve("s.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("introptr", file, source.indexOf("{\n\t\tq.y"), 21), DaemonSession.xgetfile(file));
		assertTrue(new JSONObject(replies.get(2)).getJSONArray("log").isEmpty(), replies.get(2));
		// The 21-character selection is the inner block brace to brace. The pointer takes the
		// struct's own type, and each member access becomes (*p_q).y or (*p_q).x.
		assertEquals("struct pt { int x; int y; }; int g(int a) { struct pt q; q.x = a; { struct pt *p_q = &q; (*p_q).y = (*p_q).x * 2; } return q.y; } ", new JSONObject(replies.get(3)).getString("contents").replaceAll("\\s+", " "));
	}
}
