/*
 * Drives RAO through a DaemonSession as a client would: it writes C into a temporary project,
 * selects an offset and a length per xrun, and compares the contents that xgetfile returns.
 * Replies are read by the index of their request, so an xrun that comes right after open and
 * setdir answers at index 2.
 */
package org.selverio.internal.core.transformation.c.sopt;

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
 * Runs RAO from the daemon as a client does.
 */
class RAORefactoringTest {

	@TempDir
	Path project;

	@Test
	void replacesAProductUsedAsAnIndexAndRefusesAComparison() throws Exception {
		String source = "int table[100];\n\nint lookup(int row, int width, signed char c)\n{\n\tint idx;\n\tidx = row * width;\n"
				+ "\tif (c < 0)\n\t\treturn 0;\n\treturn table[idx];\n}\n";
		Path file = project.resolve("lookup.c");
		Files.writeString(file, source);
		// The first run selects the five characters "c < 0", a comparison, which is refused with a
		// log message and no files. The second selects the whole eleven-character product that is
		// later used as an array index.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("RAO", file, source.indexOf("c < 0"), 5),
				DaemonSession.xrun("RAO", file, source.indexOf("row * width"), 11),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("The selected binary expression is not an arithmetic expression.", refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// The accepted run adds an include of IntegerLib.h as the new first line and rewrites the
		// product as a multsi call on the same two operands.
		assertEquals("#include \"IntegerLib.h\"\n" + source.replace("idx = row * width;", "idx = multsi( row , width);"),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void replacesTheStatementOfACompoundAssignmentInAnIfWithAnElse() throws Exception {
		String source = "unsigned int count;\n\nvoid add(int c, unsigned int step)\n{\n\tif (c)\n\t\tcount += step;\n\telse\n\t\tcount = 0;\n}\n";
		Path file = project.resolve("add.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("RAO", file, source.indexOf("count +="), 13), DaemonSession.xgetfile(file));
		String contents = new JSONObject(replies.get(3)).getString("contents");
		// Only the tail of the rewrite is pinned: the new code must close its brace right before
		// the else, so the else still belongs to the same if.
		assertTrue(contents.contains(" , step);}\n\telse\n"), contents);
	}

	@Test
	void passesTheOldValueOfAPostfixIncrementToACall() throws Exception {
		String source = "int table[100];\nvoid put(int v);\n\nint step(int i)\n{\n\tput(i++);\n\treturn table[i];\n}\n";
		Path file = project.resolve("step.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("RAO", file, source.indexOf("i++"), 3), DaemonSession.xgetfile(file));
		String contents = new JSONObject(replies.get(3)).getString("contents");
		// The call must still receive the value of i from before the increment, and the increment
		// follows as its own assignment through addsi.
		assertTrue(contents.contains("put(i);i=addsi(i ,1);"), contents);
	}
}
