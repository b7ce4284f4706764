/*
 * Writes a CIT study log through StudyLog for three selected identifiers, then runs the ITC
 * extractor's main. Each total it prints and writes to result.txt is checked against a count read
 * from the same XML. Closing the StudyLog removes the folder it created.
 */
package org.selverio.internal.core.transformation.c.sopt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Runs the CIT study extractor on a log that CIT wrote with DebugFlag on.
 */
class XMLLogExtractorForITCTest {

	@TempDir
	Path project;

	@Test
	void printsAndWritesTheTotalsOfTheLog() throws Exception {
		String source = "void printUnsignedLine(unsigned unsignedNumber);\n\nint table[100];\n\n"
				+ "int show(char *label, int row, int width)\n{\n\tint len = 64u;\n\tint idx;\n\tprintUnsignedLine(len);\n"
				+ "\tidx = row * width;\n\treturn table[idx];\n}\n";
		try (StudyLog study = new StudyLog("/home/user/CR-12research/Results/gmp-4.2.3/CIT-total/")) {
			// All three names are tested, but only one of them may produce a change element.
			Document log = study.write(project, source, "CIT", "len", "idx", "label");
			assertEquals(3, StudyLog.count(log, "test"));
			assertEquals(1, StudyLog.count(log, "change"));
			// Passing null as the value sums the attribute rather than counting matches. Lines of
			// Code adds every original-line-count attribute, and the reference total adds every
			// reference-count attribute.
			study.assertTotals(XMLLogExtractorForITC::main,
					"Lines of Code: " + StudyLog.count(log, "original-line-count", null),
					"Number of Tokens Checked: " + StudyLog.count(log, "test"),
					"Number of Unsafe Token Instances: " + StudyLog.count(log, "result", "pass"),
					"Number of Token Instances Changed: " + StudyLog.count(log, "change"),
					"Number of Functions: " + StudyLog.count(log, "function-integer-instances"),
					"Total Number of References Checked: " + StudyLog.count(log, "reference-count", null),
					"Number of types changed from int to unsigned int: " + StudyLog.count(log, "final-type", "unsigned int"));
		}
	}
}
