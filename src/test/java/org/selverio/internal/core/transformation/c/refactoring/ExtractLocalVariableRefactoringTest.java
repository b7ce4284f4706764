/*
 * Drives the exlocal refactoring through a daemon session and checks both a refusal and the type
 * given to the new local. Each test writes x.c into a fresh temporary project and sends OPEN,
 * setdir, one or more xrun requests and an xgetfile. Replies are read by position: index 2 is the
 * first xrun, and the file contents follow the last xrun.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Runs exlocal from the daemon as a client does.
 */
class ExtractLocalVariableRefactoringTest {

	@TempDir
	Path project;

	@Test
	void extractsAProductIntoAnInitializedLocalAndRefusesADeclaration() throws Exception {
		String source = "int f(int a, int b)\n{\n\tint d = a - b;\n\tint c;\n\tc = a * b + d;\n\treturn c;\n}\n";
		Path file = project.resolve("x.c");
		Files.writeString(file, source);
		// The first selection, "a - b", sits inside the initializer of d and must be refused. The
		// second, "a * b" in the assignment to c, is applied, so "+ d" stays outside the new
		// local.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("exlocal", file, source.indexOf("a - b"), 5, "prod"),
				DaemonSession.xrun("exlocal", file, source.indexOf("a * b"), 5, "prod"),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("Extracting variables in declarations is not allowed."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("int f(int a, int b) { int d = a - b; int c; int prod = a * b; c = prod + d; return c; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}

	@Test
	void typesASmallUnsuffixedConstantAsInt() throws Exception {
		String source = "int f(int a)\n{\n\tif (a < 20)\n\t\treturn 1;\n\treturn 0;\n}\n";
		Path file = project.resolve("x.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("exlocal", file, source.indexOf("20"), 2, "lim"), DaemonSession.xgetfile(file));
		// The new declaration keeps the spacing the refactoring emits, two spaces after the type
		// and after "=", so this comparison is exact rather than word-based. Index 3 holds the
		// file because only one xrun was sent.
		assertEquals(source.replace("\tif (a < 20)", "\tint  lim =  20;\n\tif (a < lim)"), new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void typesSizeofAsUnsignedLongOnAarch64() throws Exception {
		String source = "int f(void)\n{\n\treturn sizeof(int) * 2;\n}\n";
		Path file = project.resolve("x.c");
		Files.writeString(file, source);
		// The daemon runs in its own JVM, so os.arch is set there for this run only.
		List<String> replies = DaemonSession.run(project, Map.of("JAVA_TOOL_OPTIONS", "-Dos.arch=aarch64"), DaemonSession.OPEN,
				DaemonSession.setdir(project), DaemonSession.xrun("exlocal", file, source.indexOf("sizeof"), 15, "v1"), DaemonSession.xgetfile(file));
		// The length 15 spans all of "sizeof(int) * 2", so the whole product becomes the
		// initializer. Under the aarch64 setting it is typed unsigned long int.
		assertEquals(source.replace("\treturn sizeof(int) * 2;", "\tunsigned long int  v1 =  sizeof(int) * 2;\n\treturn v1;"),
				new JSONObject(replies.get(3)).getString("contents"));
	}
}
