/*
 * Runs AddFnDecl through the daemon and checks where the prototype lands, or why it is refused. A
 * prototype built from the definition's header is inserted just before the definition, followed by
 * a blank line. A selection of a variable declaration is refused with a message that names the
 * selected node type.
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
 * Add Function Declaration, driven from the daemon as a client drives it.
 */
class AddFunctionDeclarationRefactoringTest {

	private static final String SOURCE = "int limit = 3;\n\nstatic long cube(long y) {\n    return y * y * y;\n}\n";

	@TempDir
	Path project;

	@Test
	void insertsThePrototypeBeforeTheDefinition() throws Exception {
		Path file = project.resolve("d.c");
		Files.writeString(file, SOURCE);
		// An offset at the name cube with length 0 is enough to pick the definition that encloses
		// it.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("AddFnDecl", file, SOURCE.indexOf("cube"), 0), DaemonSession.xgetfile(file));
		assertEquals("int limit = 3;\n\nstatic long cube(long y);\n\nstatic long cube(long y) {\n    return y * y * y;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void refusesAVariable() throws Exception {
		Path file = project.resolve("d.c");
		Files.writeString(file, SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("AddFnDecl", file, 0, "int limit = 3;".length()));
		JSONObject reply = new JSONObject(replies.get(2));
		// After a blank line the message ends with CDeclaration, the type of the selected node.
		assertEquals("Please select a function definition.\n\nCDeclaration",
				reply.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(reply.getJSONArray("files").isEmpty());
	}

	@Test
	void insertsThePrototypeAfterTheFileLeadingText() throws Exception {
		// The first line becomes an include, and the prototype must still go after it, just before
		// static.
		String source = SOURCE.replace("int limit = 3;", "#include <stdio.h>");
		Path file = project.resolve("d.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("AddFnDecl", file, source.indexOf("cube"), 0), DaemonSession.xgetfile(file));
		assertEquals(source.replace("static", "static long cube(long y);\n\nstatic"),
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
