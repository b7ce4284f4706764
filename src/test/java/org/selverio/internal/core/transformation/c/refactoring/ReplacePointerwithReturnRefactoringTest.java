/*
 * Checks the replaceptr refactoring through the daemon. Each test writes r.c into a temporary
 * directory, sends OPEN and setdir and then one or two xrun commands with a selection offset and
 * length, and reads each JSON reply at the index of its command. A selection inside an expression
 * is refused. A selected call to a void function that writes through its pointer parameter turns
 * the function into one that returns the value. A function that already has a return statement is
 * refused, which is checked by the log message and an empty file list.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Runs replaceptr from the daemon as a client does.
 */
class ReplacePointerwithReturnRefactoringTest {

	@TempDir
	Path project;

	@Test
	void returnsThePointedValueAndAssignsTheCallAndRefusesAnExpression() throws Exception {
		String source = "void inc(int *p_x)\n{\n\t*p_x = *p_x + 1;\n}\n\nint main(void)\n{\n\tint x = 4;\n\tinc(&x);\n\treturn x;\n}\n";
		Path file = project.resolve("r.c");
		Files.writeString(file, source);
		// The first xrun selects the expression *p_x + 1 (8 characters) and must be refused; the
		// second selects the call inc(&x) (7 characters), so the rewrite is started from a call
		// site.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("replaceptr", file, source.indexOf("*p_x + 1"), 8),
				DaemonSession.xrun("replaceptr", file, source.indexOf("inc(&x)"), 7),
				DaemonSession.xgetfile(file));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("Please select a function."));
		assertTrue(refused.getJSONArray("files").isEmpty());
		// Worked result: void inc(int *p_x) becomes int inc(int p_x), each *p_x becomes p_x,
		// return p_x; is appended, and inc(&x) becomes x = inc(x).
		JSONArray log = new JSONObject(replies.get(3)).getJSONArray("log");
		// The log is passed as the failure message, so any error text is shown when the assertion
		// fails.
		assertFalse(log.toString().contains("ERROR"), log.toString());
		// Spacing is left to Correct Indentation, so only the words and their order are compared.
		assertEquals("int inc(int p_x) { p_x = p_x + 1; return p_x; } int main(void) { int x = 4; x = inc(x); return x; } ", new JSONObject(replies.get(4)).getString("contents").replaceAll("\\s+", " "));
	}

	@Test
	void refusesAFunctionThatAlreadyReturns() throws Exception {
		// Same source as above except for a bare return; at the end of inc, which must stop the
		// run with a refusal.
		String source = "void inc(int *p_x)\n{\n\t*p_x = *p_x + 1;\n\treturn;\n}\n\nint main(void)\n{\n\tint x = 4;\n\tinc(&x);\n\treturn x;\n}\n";
		Path file = project.resolve("r.c");
		Files.writeString(file, source);
		// Only OPEN, setdir and one xrun are sent, so reply 2 is that xrun's answer and no file is
		// fetched.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("replaceptr", file, source.indexOf("inc(&x)"), 7));
		JSONObject refused = new JSONObject(replies.get(2));
		assertTrue(refused.getJSONArray("log").toString().contains("The function already contains a return statement."));
		assertTrue(refused.getJSONArray("files").isEmpty());
	}
}
