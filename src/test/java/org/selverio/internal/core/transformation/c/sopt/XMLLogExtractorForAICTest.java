/*
 * Writes an AIC study log through StudyLog for three selections, then runs the extractor's main.
 * It checks that each total the extractor prints and writes to result.txt equals a count taken
 * straight from the log's XML. Try-with-resources closes the StudyLog, so what it created under
 * its fixed folder is removed even when an assertion fails.
 */
package org.selverio.internal.core.transformation.c.sopt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Runs the AIC study extractor on a log that AIC wrote with DebugFlag on.
 */
class XMLLogExtractorForAICTest {

	@TempDir
	Path project;

	@Test
	void printsAndWritesTheTotalsOfTheLog() throws Exception {
		String source = "long widen(unsigned short w, signed char c)\n{\n\tlong total = 0;\n\tunsigned long mask = 0xFFul;\n"
				+ "\tif (c < 0) {\n\t\ttotal = w * 70000;\n\t}\n\ttotal = (int) mask + c;\n\treturn total;\n}\n\n"
				+ "int scale(int row, int width)\n{\n\tint idx;\n\tidx = row * width;\n\treturn idx;\n}\n";
		try (StudyLog study = new StudyLog("/home/analyst/CR-12research/Results/libpng-1.6.2/AICTest/")) {
			// Each of the three selections must log one test element and one change element, as
			// the next two asserts require.
			Document log = study.write(project, source, "AIC", "w * 70000", "c < 0", "row * width");
			assertEquals(3, StudyLog.count(log, "test"));
			assertEquals(3, StudyLog.count(log, "change"));
			// The expected lines are built from the log, not from fixed numbers, so they follow
			// whatever AIC logged. Each label must match the extractor's text exactly, including
			// its spacing.
			study.assertTotals(XMLLogExtractorForAIC::main,
					"Lines of Code: " + StudyLog.count(log, "original-line-count", null),
					"Number of Tokens Checked: " + StudyLog.count(log, "test"),
					"Number of Tokens that Pass Precondition: " + StudyLog.count(log, "result", "pass"),
					"Number of Token Instances Changed: " + StudyLog.count(log, "change"),
					"Number of Functions: " + StudyLog.count(log, "function-integer-instances"),
					"Number of References Checked:" + StudyLog.count(log, "references-checked", null),
					"Number of Statements Changed to Type Signed Long: " + StudyLog.count(log, "new-expression-rank", "long int"));
		}
	}
}
