/*
 * Runs addreflex through the daemon; it adds an assignment of a variable to itself right after the
 * variable's local declaration. One session first has a global refused and then accepts a local,
 * and the second test selects a pointer declarator.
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
 * Runs addreflex from the daemon as a client does.
 */
class AddReflexiveAssignmentRefactoringTest {

	@TempDir
	Path project;

	@Test
	void addsTheAssignmentAfterTheLocalDeclarationAndRefusesAGlobal() throws Exception {
		String source = "int g;\n\nint f(int a)\n{\n\tint y;\n\ty = a + 1;\n\treturn y;\n}\n";
		Path file = project.resolve("r.c");
		Files.writeString(file, source);
		// Both xruns share one session: index 2 is the run on g, index 3 the run on y, and index 4
		// the file.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addreflex", file, source.indexOf("g;"), 1),
				DaemonSession.xrun("addreflex", file, source.indexOf("y;"), 1),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Adding reflexive assignment for a global variable is not possible.",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// y = y; goes on the line after int y;, with the same tab indent and before the existing y
		// = a + 1.
		assertEquals(source.replace("\tint y;\n", "\tint y;\n\ty = y;\n"),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void takesTheNameFromThePointerDeclarator() throws Exception {
		String source = "int f(void)\n{\n\tint *p;\n\treturn 0;\n}\n";
		Path file = project.resolve("r.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("addreflex", file, source.indexOf("*p"), 2), DaemonSession.xgetfile(file));
		assertEquals(source.replace("\tint *p;\n", "\tint *p;\n\tp = p;\n"),
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
