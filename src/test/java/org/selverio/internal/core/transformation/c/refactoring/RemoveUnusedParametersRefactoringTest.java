/*
 * Checks the rmparams refactoring end to end. Each test writes a C file into a JUnit temporary
 * directory and drives the daemon through DaemonSession.run with OPEN, setdir, one or more xrun
 * commands and an xgetfile. It reads each JSON reply at the index of its command in that call. An
 * xrun names the refactoring and the file and gives the offset and length of the selection; the
 * xgetfile reply holds the new text under "contents". Expected text is the source with string
 * replacements applied, so any other change to the file fails the test.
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
 * Runs rmparams from the daemon as a client does.
 */
class RemoveUnusedParametersRefactoringTest {

	@TempDir
	Path project;

	/** Runs rmparams on the parameter b of the source and returns the changed file. */
	private String removeParameterB(String source) throws Exception {
		Path file = project.resolve("q.c");
		Files.writeString(file, source);
		// The selection is the single character b found by indexOf("b)"), which must be the
		// parameter itself, so the source must hold no earlier "b)". With OPEN, setdir, xrun and
		// xgetfile sent, reply 3 is the file.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rmparams", file, source.indexOf("b)"), 1), DaemonSession.xgetfile(file));
		return new JSONObject(replies.get(3)).getString("contents");
	}

	@Test
	void movesAnOverwrittenParameterIntoTheBodyAndRefusesACall() throws Exception {
		// b is assigned before it is ever read, so the value passed for it is never used; this is
		// the case in which the parameter becomes a local of the body.
		String source = "int f(int a, int b)\n{\n\tb = 2;\n\treturn a + b;\n}\n\nint main(void)\n{\n\treturn f(1, 5);\n}\n";
		Path file = project.resolve("q.c");
		Files.writeString(file, source);
		// The first xrun selects the call f(1, 5), 7 characters and not a parameter, and must be
		// refused; the second selects the parameter b; the file is fetched after both.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rmparams", file, source.indexOf("f(1, 5)"), 7),
				DaemonSession.xrun("rmparams", file, source.indexOf("b)"), 1),
				DaemonSession.xgetfile(file));
		// Reply 2 answers the first xrun: its first log entry is the refusal, and its empty file
		// list shows that nothing was written.
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("Please select a valid parameter declarator.",
				refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// Worked result: the parameter list shrinks to int a, the body opens with a
		// two-space-indented int b;, and the call loses its second argument, 5.
		assertEquals(source.replace("int a, int b", "int a").replace("{\n\tb = 2;", "{\n  int b;\n\tb = 2;").replace("f(1, 5)", "f(1)"),
				new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void removesTheArgumentFromEveryCall() throws Exception {
		// Two calls check that every call site loses its argument, not only the first.
		String source = "int f(int a, int b)\n{\n\tb = 2;\n\treturn a + b;\n}\n\nint main(void)\n{\n\treturn f(1, 5) + f(2, 6);\n}\n";
		assertEquals(source.replace("int a, int b", "int a").replace("{\n\tb = 2;", "{\n  int b;\n\tb = 2;")
				.replace("f(1, 5) + f(2, 6)", "f(1) + f(2)"), removeParameterB(source));
	}

	@Test
	void movesAStructParameterWhoseTagIsAlsoATypedefName() throws Exception {
		// The tag node is also a typedef name, so the moved declaration must keep the struct
		// keyword: the expected body begins with struct node b;.
		String source = "typedef struct node node;\nstruct node { int v; };\nstruct node g;\n\nint f(int a, struct node b)\n{\n\tb = g;\n"
				+ "\treturn a + b.v;\n}\n\nint main(void)\n{\n\treturn f(1, g);\n}\n";
		assertEquals(source.replace("int a, struct node b", "int a").replace("{\n\tb = g;", "{\n  struct node b;\n\tb = g;")
				.replace("f(1, g)", "f(1)"), removeParameterB(source));
	}
}
