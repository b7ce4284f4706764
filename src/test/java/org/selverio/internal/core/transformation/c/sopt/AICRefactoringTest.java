/*
 * Drives AIC through a DaemonSession the way a client would: each test writes C source into a
 * temporary project, sends open, setdir, one or more xrun requests and a final xgetfile, and then
 * reads the JSON replies by the position of their request. With open and setdir first, index 2 is
 * the first xrun and the last index holds the file contents after every run.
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
 * Runs AIC from the daemon as a client does.
 */
class AICRefactoringTest {

	@TempDir
	Path project;

	@Test
	void castsAProductAssignedToALongAndRefusesASafelyUsedVariable() throws Exception {
		String source = "long widen(unsigned short w, signed char c)\n{\n\tlong total = 0;\n\tif (c < 0) {\n\t\ttotal = w * 70000;\n\t}\n"
				+ "\treturn total;\n}\n\nint scale(int row, int width)\n{\n\tint idx;\n\tidx = row * width;\n\treturn idx;\n}\n";
		Path file = project.resolve("widen.c");
		Files.writeString(file, source);
		// The first xrun selects the three characters "row" in scale, where the product only feeds
		// an int that is returned, and is expected to be refused. The second selects the single
		// character "w" in the product that is assigned to the long total.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("AIC", file, source.indexOf("row *"), 3),
				DaemonSession.xrun("AIC", file, source.indexOf("w *"), 1),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertEquals("The selected token has not been used in an unsafe context.", refused.getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// Only the second run edits the file: the product is wrapped in a cast to long int with
		// exactly this spacing, and scale is left as written.
		assertEquals(source.replace("total = w * 70000;", "total =((long int)( w * 70000));"), new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void castsToATypedefParameterType() throws Exception {
		String source = "typedef unsigned long size_t;\nvoid *memcpy(void *dst, const void *src, size_t n);\nchar buf[64];\n"
				+ "void copy(const char *src, int n)\n{\n\tint m = n;\n\tif (m > 0)\n\t\tmemcpy(buf, src, m);\n}\n";
		Path file = project.resolve("copy.c");
		Files.writeString(file, source);
		// The one-character selection is the argument m, which is passed to memcpy's size_t
		// parameter. The expected cast uses the typedef name rather than the type behind it.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("AIC", file, source.indexOf("m);"), 1), DaemonSession.xgetfile(file));
		assertEquals(source.replace("src, m);", "src,  (size_t) m );"), new JSONObject(replies.get(3)).getString("contents"));
	}
}
