/*
 * Writes an RAO study log through StudyLog for a product, a sum and a comparison, then runs the
 * RAO extractor's main. Its printed and written totals are checked against counts read from the
 * log, including how often each safe function was chosen.
 */
package org.selverio.internal.core.transformation.c.sopt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Runs the RAO study extractor on a log that RAO wrote with DebugFlag on.
 */
class XMLLogExtractorForRAOTest {

	@TempDir
	Path project;

	@Test
	void printsAndWritesTheTotalsOfTheLog() throws Exception {
		String source = "int table[100];\n\nint lookup(int row, int width, unsigned short w, signed char c)\n{\n\tint idx;\n"
				+ "\tidx = row * width;\n\tif (c < 0)\n\t\treturn w + 1;\n\treturn table[idx];\n}\n";
		try (StudyLog study = new StudyLog("/home/researcher/CR-12research/Results/openssl-1.0.1e/RAO-total/")) {
			Document log = study.write(project, source, "RAO", "row * width", "w + 1", "c < 0");
			assertEquals(3, StudyLog.count(log, "test"));
			// Two of the three selections must change, so the comparison is the one expected to be
			// left alone.
			assertEquals(2, StudyLog.count(log, "change"));
			study.assertTotals(XMLLogExtractorForRAO::main,
					"Lines of Code: " + StudyLog.count(log, "original-line-count", null),
					"Number of Expressions Checked: " + (StudyLog.count(log, "test") + StudyLog.count(log, "change") - StudyLog.count(log, "final-change")),
					"Number of Unsafe Expressions: " + StudyLog.count(log, "change"),
					"Number of Functions: " + StudyLog.count(log, "function-integer-instances"),
					"Number of multsi(): " + StudyLog.count(log, "safe-function", "multsi()"),
					"Number of addsi(): " + StudyLog.count(log, "safe-function", "addsi()"));
		}
	}
}
