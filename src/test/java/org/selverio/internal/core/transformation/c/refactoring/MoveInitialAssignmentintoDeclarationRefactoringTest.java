/*
 * Drives the moveasgt refactoring through a daemon session. The selected declarator of a local
 * receives a later assignment's value as its initializer, and that assignment is removed. The
 * tests cover applied moves, a refusal for a selected expression, and cases where the file must
 * come back unchanged. Each test writes i.c to a fresh temporary project and compares the whole
 * file exactly, including the double spaces the refactoring emits in "int  x =  ...".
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
 * Runs moveasgt from the daemon as a client does.
 */
class MoveInitialAssignmentintoDeclarationRefactoringTest {

	@TempDir
	Path project;

	@Test
	void movesTheFirstAssignmentIntoTheDeclarationAndRefusesAnExpression() throws Exception {
		String source = "int f(int a)\n{\n\tint x;\n\tx = a + 1;\n\treturn x;\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		// The first request selects the expression "a + 1" and is refused. The second selects the
		// declarator x with a one-character selection and merges the assignment into it.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("a + 1"), 5),
				DaemonSession.xrun("moveasgt", file, source.indexOf("x;"), 1),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Please select a valid declarator.",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		assertEquals(source.replace("\tint x;\n\tx = a + 1;", "\tint  x =  a + 1;"),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void movesTheAssignmentInAFunctionOfVoid() throws Exception {
		String source = "int f(void)\n{\n\tint a = 4;\n\tint x;\n\tx = a * 2;\n\treturn x;\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("x;"), 1), DaemonSession.xgetfile(file));
		assertEquals(source.replace("\tint x;\n\tx = a * 2;", "\tint  x =  a * 2;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void keepsAnAssignmentWhoseValueReadsANameDefinedAfterTheDeclaration() throws Exception {
		String source = "int f(int a)\n{\n\tint y;\n\ta = 5;\n\ty = a * 2;\n\treturn y;\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		// Here a is written between the declaration of y and the assignment to y. Moving "a * 2"
		// up into the declaration would read a before that write, so the file must be unchanged.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("y;"), 1), DaemonSession.xgetfile(file));
		assertEquals(source, new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void keepsAnAssignmentWhoseValueIsSetBeforeAForLoopWithoutInit() throws Exception {
		String source = "int f(int n)\n{\n\tint s;\n\tint x;\n\ts = n;\n\tfor (; n > 0; n--)\n\t\t;\n\tx = s;\n\treturn x;\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		// s is written after x is declared, and a for loop with no init clause sits between that
		// write and "x = s;". The expected file is still unchanged.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("x;"), 1), DaemonSession.xgetfile(file));
		assertEquals(source, new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void movesTheAssignmentInAFunctionWithCodeAfterItsReturn() throws Exception {
		String source = "int f(int n)\n{\n\tint x;\n\tx = n;\n\treturn x;\n\tn = 0;\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		// The statement after the return does not stop the merge.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("x;"), 1), DaemonSession.xgetfile(file));
		assertEquals(source.replace("\tint x;\n\tx = n;", "\tint  x =  n;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void keepsAWriteToAnArrayElement() throws Exception {
		String source = "int f(void)\n{\n\tint a[3];\n\ta[0] = 5;\n\treturn a[0];\n}\n";
		Path file = project.resolve("i.c");
		Files.writeString(file, source);
		// Selecting the four-character declarator "a[3]" must leave the element write "a[0] = 5;"
		// where it is.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("moveasgt", file, source.indexOf("a[3]"), 4), DaemonSession.xgetfile(file));
		assertEquals(source, new JSONObject(replies.get(3)).getString("contents"));
	}
}
