/*
 * Checks the CIT refactoring through the daemon: a local int passed to a function with an unsigned
 * parameter is redeclared as unsigned int. Each test writes show.c, selects by offset and length,
 * and compares the fetched file with the source in which only the declaration changed, leaving two
 * spaces before the name. A selected pointer parameter is refused with a log message and no file
 * change.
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
 * Runs CIT from the daemon as a client does.
 */
class ITCRefactoringTest {

	@TempDir
	Path project;

	@Test
	void retypesAnIntPassedAsUnsignedAndRefusesAPointer() throws Exception {
		String source = "void printUnsignedLine(unsigned unsignedNumber);\n\nvoid show(char *label)\n{\n\tint len = 64u;\n"
				+ "\tprintUnsignedLine(len);\n\tif (label) {\n\t\tprintUnsignedLine(label[0]);\n\t}\n}\n";
		Path file = project.resolve("show.c");
		Files.writeString(file, source);
		// The first xrun selects label, a char pointer, and is refused; the second selects len at
		// its first occurrence, the declaration.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("CIT", file, source.indexOf("label)"), 5),
				DaemonSession.xrun("CIT", file, source.indexOf("len"), 3),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("The selected token is not of integer type.", refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// Reply 4 is the file fetched after both runs; only the int len declaration differs.
		assertEquals(source.replace("\tint len = 64u;", "\tunsigned int  len = 64u;"), new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void retypesAnIntAlsoPassedToAFunctionDeclaredWithoutParameters() throws Exception {
		// record is declared with an empty parameter list, so the call record(len) gives no
		// parameter type, and the retype must still happen.
		String source = "void printUnsignedLine(unsigned unsignedNumber);\nint record();\n\nvoid show(void)\n{\n\tint len = 64u;\n"
				+ "\tprintUnsignedLine(len);\n\trecord(len);\n}\n";
		Path file = project.resolve("show.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("CIT", file, source.indexOf("len"), 3), DaemonSession.xgetfile(file));
		assertEquals(source.replace("\tint len = 64u;", "\tunsigned int  len = 64u;"), new JSONObject(replies.get(3)).getString("contents"));
	}

	@Test
	void retypesAnIntSelectedTogetherWithTheFollowingToken() throws Exception {
		String source = "void printUnsignedLine(unsigned unsignedNumber);\n\nvoid show(void)\n{\n\tint len = 64u;\n"
				+ "\tprintUnsignedLine(len);\n}\n";
		Path file = project.resolve("show.c");
		Files.writeString(file, source);
		// The selection "len =" (5 characters) spans the name, a space and the =; a name at the
		// start of the selection is enough.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("CIT", file, source.indexOf("len = "), 5), DaemonSession.xgetfile(file));
		assertEquals(source.replace("\tint len = 64u;", "\tunsigned int  len = 64u;"), new JSONObject(replies.get(3)).getString("contents"));
	}
}
