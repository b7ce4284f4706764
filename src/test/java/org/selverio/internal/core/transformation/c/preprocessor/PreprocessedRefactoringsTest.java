/*
 * Checks refactorings run through the daemon with the C preprocessor on, against C files that
 * include local headers and use object-like macros, function-like macros and conditional blocks.
 * Each test writes its sources into a fresh temporary directory and opens a daemon session that
 * sends setdir, one or more xrun commands and usually xgetfile. The replies are then read by
 * position: an xrun reply carries the log, and the xgetfile reply carries the rewritten contents.
 * The helpers build on one another: run drives one session, transform also demands an empty log,
 * log returns only the messages, and assertSameAsWithoutThePreprocessor compares against a second
 * session run with the preprocessor off.
 */
package org.selverio.internal.core.transformation.c.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Runs refactorings from the daemon with ENABLE_PREPROCESSOR=1 on a project with a local header,
 * object-like and function-like macros and #if blocks.
 */
class PreprocessedRefactoringsTest {
	/**
	 * Contents of local.h: SCALE is an object-like macro and TWICE a function-like macro whose
	 * expansion uses SCALE, so TWICE(v) expands in two steps to ((v) * 2).
	 */
	private static final String HEADER = "#define SCALE 2\n#define TWICE(x) ((x) * SCALE)\n";

	/**
	 * Includes local.h and defines LIMIT as 10, so the #if branch is active and the #else branch
	 * is skipped. The word total occurs only in main: as a plain identifier, as the argument of
	 * TWICE and inside the active branch, so replacing every occurrence gives the expected rename.
	 */
	private static final String MAIN = "#include \"local.h\"\n#define LIMIT 10\n\nint counter;\n\n"
		+ "int helper(int v)\n{\n\treturn TWICE(v) + LIMIT;\n}\n\n"
		+ "int main(void)\n{\n\tint total = 0;\n\ttotal = TWICE(total) + total;\n"
		+ "#if LIMIT > 5\n\ttotal = total + 1;\n#else\n\tcounter = 0;\n#endif\n\treturn total;\n}\n";

	/**
	 * JUnit gives each test its own empty directory, so files written by one test never reach
	 * another.
	 */
	@TempDir
	Path project;

	/**
	 * Runs the transformation on the first occurrence of the selected text in main.c.
	 *
	 * @return the xrun reply and the xgetfile reply
	 */
	private List<JSONObject> run(String source, String transformation, String selected, Object... arguments) throws Exception {
		// Every run writes local.h, even for sources that do not include it; the sources that do
		// include it depend on this.
		Files.writeString(project.resolve("local.h"), HEADER);
		Path file = project.resolve("main.c");
		Files.writeString(file, source);
		// Commands go in the order open, setdir, xrun, xgetfile, and every test here reads the
		// replies in that order: index 2 is the xrun reply and index 3 the file contents. The
		// selection starts at the first occurrence of selected, and its length is the length of
		// selected.
		List<String> replies = DaemonSession.run(project, Map.of("ENABLE_PREPROCESSOR", "1"), DaemonSession.OPEN,
				DaemonSession.setdir(project),
				DaemonSession.xrun(transformation, file, source.indexOf(selected), selected.length(), arguments),
				DaemonSession.xgetfile(file));
		return List.of(new JSONObject(replies.get(2)), new JSONObject(replies.get(3)));
	}

	/** @return the transformed main.c, after checking that the transformation logged nothing */
	private String transform(String source, String transformation, String selected, Object... arguments) throws Exception {
		List<JSONObject> replies = run(source, transformation, selected, arguments);
		// An empty log means the transformation reported no message at all, not only no error. The
		// reply text is the failure message, so a failing test shows what was logged.
		assertTrue(replies.get(0).getJSONArray("log").isEmpty(), replies.get(0).toString());
		return replies.get(1).getString("contents");
	}

	/** Checks that the transformation gives main.c as with the preprocessor off, and logs nothing. */
	private void assertSameAsWithoutThePreprocessor(String source, String transformation, String selected, Object... arguments) throws Exception {
		// This session passes no environment map, so it runs with the preprocessor off and gives
		// the reference contents. transform then repeats the edit with ENABLE_PREPROCESSOR=1 in a
		// separate session; run first rewrites main.c from source, so the first session's edit
		// does not carry over.
		Path file = project.resolve("main.c");
		Files.writeString(file, source);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun(transformation, file, source.indexOf(selected), selected.length(), arguments), DaemonSession.xgetfile(file));
		// Only the reference session's contents are used; its log is not checked, while transform
		// still requires an empty log from the preprocessed run.
		assertEquals(new JSONObject(replies.get(3)).getString("contents"), transform(source, transformation, selected, arguments));
	}

	/** @return the messages the transformation logged */
	private String log(String source, String transformation, String selected, Object... arguments) throws Exception {
		// Unlike transform, this does not require an empty log, so it serves tests that expect a
		// refusal or a warning.
		return run(source, transformation, selected, arguments).get(0).getJSONArray("log").toString();
	}

	@Test
	void renameChangesTheVariableInsideAndOutsideMacroArguments() throws Exception {
		// The expected text also changes total inside TWICE(total), so a macro argument is edited
		// where it is written, not in its expansion.
		assertEquals(MAIN.replace("total", "sum"), transform(MAIN, "rename", "total", "sum", false));
	}

	@Test
	void renameAcceptsAStringLiteralSplicedOntoTheNextLineOfAMacro() throws Exception {
		// The backslash-newline splits GREETING's string literal across two lines; total occurs
		// only in main.
		String source = "#define GREETING \"hello, \\\n world\"\n\nint main(void)\n{\n\tint total = 0;\n\treturn total;\n}\n";
		assertEquals(source.replace("total", "sum"), transform(source, "rename", "total", "sum", false));
	}

	@Test
	void addFunctionDeclarationKeepsDirectivesAndMacroCalls() throws Exception {
		// The prototype goes just before helper's definition, and the #include, #define and
		// counter lines stay as written.
		assertEquals(MAIN.replace("\n\nint helper(int v)\n{", "\n\nint helper(int v);\n\nint helper(int v)\n{"),
				transform(MAIN, "AddFnDecl", "int helper"));
	}

	@Test
	void moveExternalDeclarationKeepsDirectivesAndMacroCalls() throws Exception {
		String helper = "\n\nint helper(int v)\n{\n\treturn TWICE(v) + LIMIT;\n}";
		// In the expected result helper is moved from after counter to the end of the file, with
		// its TWICE and LIMIT calls unchanged.
		assertEquals(MAIN.replace(helper, "") + helper, transform(MAIN, "movedecl", "int helper", true, "1"));
	}

	@Test
	void moveExternalDeclarationPastARedefinitionIsRefused() throws Exception {
		String source = "#define K 1\nint counter;\n\nint f(void)\n{\n\treturn K;\n}\n\n"
			+ "#undef K\n#define K 2\n\nint g(void)\n{\n\treturn K;\n}\n";
		// f uses K while K is 1. Moving f below the #undef and redefinition would make K expand to
		// 2, so the log must name both expansions.
		assertTrue(log(source, "movedecl", "int f", true, "1").contains("CPP expansion will change:  2 instead of  1"));
	}

	@Test
	void moveExternalDeclarationWithItsOwnDefinitionIsAccepted() throws Exception {
		String f = "#define K 1\n\nint f(void)\n{\n\treturn K;\n}";
		String g = "\n\n#undef K\n#define K 2\n\nint g(void)\n{\n\treturn K;\n}\n#undef K\n";
		// Here f moves together with the #define that gives K its value, and g's part ends with
		// #undef K, so after the move f's K still expands to 1 and transform requires an empty
		// log.
		assertEquals(g + f, transform(f + g, "movedecl", "int f", true, "1"));
	}

	@Test
	void moveCompoundStatementKeepsDirectivesAndMacroCalls() throws Exception {
		String block = "{\n\t\tint tmp = LIMIT;\n\t\ttotal = total + TWICE(tmp);\n\t}";
		String source = "#include \"local.h\"\n#define LIMIT 10\n\nint counter;\n\nint main(void)\n{\n\tint total = 0;\n"
			+ "#if LIMIT > 5\n\ttotal = total + 1;\n#endif\n\ttotal = TWICE(total);\n\t" + block + "\n\treturn total;\n}\n";
		// The extracted function takes a pointer to total, so each total in the block becomes
		// (*p_total), while LIMIT and TWICE(tmp) stay as written. The new function is placed after
		// the counter declaration, and the block is replaced by the call extracted(&total).
		assertEquals(source.replace("\t" + block, "\textracted(&total);").replace("int counter;\n",
				"int counter;\n\n\nvoid extracted( int *p_total){\n\t\t\nint tmp = LIMIT;\n\t\t(*p_total) = (*p_total) + TWICE(tmp);\n\t}\n"),
				transform(source, "movecs", block));
	}

	@Test
	void introducePointerStopsAtAReferenceInAMacroExpansion() throws Exception {
		String block = "{\n\t\ttotal = TWICE(total);\n\t}";
		String source = "#include \"local.h\"\n\nint main(void)\n{\n\tint total = 1;\n\t" + block + "\n\treturn total;\n}\n";
		// total appears as the argument of TWICE, so rewriting it through a pointer would touch a
		// macro call; the log must hold exactly one fatal error.
		assertEquals("[{\"severity\":\"FATAL_ERROR\",\"message\":\"Refactoring is stopped since it might change macros.\"}]",
				log(source, "introptr", block));
	}

	@Test
	void xgetfileGivesNestedMacroCallsAndHeaderAsWritten() throws Exception {
		// STR stringizes, CAT pastes tokens, and TWICE(TWICE(SCALE)) nests one call inside
		// another. Only last is renamed, so every other character must come back exactly as
		// written, not in expanded form.
		String source = "#include \"local.h\"\n#define STR(s) #s\n#define CAT(a, b) a ## b\n\n"
			+ "int CAT(count, 1) = TWICE(TWICE(SCALE));\nchar *name = STR(x + 1);\nint last = 0;\n";
		assertEquals(source.replace("last", "final"), transform(source, "rename", "last", "final", false));
	}

	@Test
	void renameInAFileThatIncludesTheCLibraryHeaders() throws Exception {
		// Eight system headers are included; count must be renamed everywhere in the file,
		// including inside the printf call.
		String source = "#include <stdio.h>\n#include <string.h>\n#include <stdlib.h>\n#include <stddef.h>\n"
			+ "#include <ctype.h>\n#include <assert.h>\n#include <errno.h>\n#include <math.h>\n\n"
			+ "int main(void)\n{\n\tint count = 3;\n\tprintf(\"%d\\n\", count);\n\treturn count;\n}\n";
		assertEquals(source.replace("count", "num"), transform(source, "rename", "count", "num", false));
	}

	@Test
	void renameInAFileThatUsesTheStdintTypes() throws Exception {
		// uint32_t comes from stdint.h, so the parser must know it as a type name for this file to
		// parse at all.
		String source = "#include <stdint.h>\n\nuint32_t twice(uint32_t v)\n{\n\tuint32_t bits = v * 2;\n\treturn bits;\n}\n";
		assertEquals(source.replace("bits", "width"), transform(source, "rename", "bits", "width", false));
	}

	@Test
	void extractFunctionFindsTheLocalHeaderWhereverTheDaemonRuns() throws Exception {
		// a.h supplies STEP, the macro used in the extracted statement.
		Files.writeString(project.resolve("a.h"), "#define STEP 2\nint twice(int v);\n");
		Path file = project.resolve("a.c");
		String statement = "y = y + STEP;";
		String source = "#include \"a.h\"\n\nint g(int y)\n{\n\t" + statement + "\n\treturn y;\n}\n";
		Files.writeString(file, source);
		// The daemon starts in a subdirectory while setdir points at the project, so a.h must be
		// found relative to the project, not to where the daemon runs.
		List<String> replies = DaemonSession.run(Files.createDirectory(project.resolve("elsewhere")), Map.of("ENABLE_PREPROCESSOR", "1"),
				DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("exfunc", file, source.indexOf(statement), statement.length(), "f"), DaemonSession.xgetfile(file));
		// Inside the new function f, y becomes py and is returned, and g calls f( y). STEP stays
		// unexpanded in both places. The xrun reply serves as the failure message.
		assertEquals("#include \"a.h\"\n\n int  f( int py){\n\t\npy = py + STEP;\n\treturn py;\n}\n\nint g(int y)\n{\n\ty = f( y);\n\treturn y;\n}\n",
				new JSONObject(replies.get(3)).getString("contents"), replies.get(2));
	}

	@Test
	void aSecondRunInTheSessionBindsNamesAtTheOffsetsItsTokensHave() throws Exception {
		// shared is declared extern in a.h and defined in a.c, and twice is declared in both, so
		// names must bind across the header and the file.
		Files.writeString(project.resolve("a.h"), "extern int shared;\nint twice(int v);\n");
		String source = "#include \"a.h\"\nint shared;\nint twice(int v) {\n    int r = v * 2;\n    return r;\n}\n";
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		// Two renames run in one session, and both take their offsets from the unchanged source.
		// The replies then come as two xrun replies at indexes 2 and 3, followed by the file at
		// index 4.
		List<String> replies = DaemonSession.run(project, Map.of("ENABLE_PREPROCESSOR", "1"), DaemonSession.OPEN,
				DaemonSession.setdir(project), DaemonSession.xrun("rename", file, source.indexOf("r ="), 1, "res", false),
				DaemonSession.xrun("rename", file, source.indexOf("v *"), 1, "val", false), DaemonSession.xgetfile(file));
		// Only the second rename's log is checked, and it must be empty.
		assertEquals("[]", new JSONObject(replies.get(3)).getJSONArray("log").toString());
		// The expected file has v renamed to val in the parameter and in its use, and r keeps its
		// name.
		assertEquals(source.replace("v)", "val)").replace("v *", "val *"), new JSONObject(replies.get(4)).getString("contents"));
	}

	@Test
	void extractLocalVariableGivesTheSameCAsWithoutThePreprocessor() throws Exception {
		String source = "#include \"local.h\"\nint f(int y)\n{\n\tif (y)\n\t\ty = y * SCALE + 20;\n\treturn y;\n}\n";
		// The literal 20 sits in an unbraced if body next to a SCALE macro; the preprocessed run
		// must give the same text as the plain run.
		assertSameAsWithoutThePreprocessor(source, "exlocal", "20", "twenty");
	}

	@Test
	void moveExternalDeclarationToTheTopLeavesTheEndOfAHeaderAtTheTop() throws Exception {
		String twice = "int twice(int v)\n{\n\treturn 2 * v;\n}";
		// twice is selected whole and moved with arguments false and "1". The only text before
		// counter is the stdio.h include, and the result must equal the plain run.
		assertSameAsWithoutThePreprocessor("#include <stdio.h>\nint counter = 0;\n\n" + twice + "\n", "movedecl", twice, false, "1");
	}

	@Test
	void addFunctionDeclarationBeforeTheFirstDefinitionAfterAHeader() throws Exception {
		String sq = "static long sq(long v) { return v * v; }";
		// sq is the first definition after the stdio.h include. The prototype must land where the
		// plain run puts it.
		assertSameAsWithoutThePreprocessor("#include <stdio.h>\n" + sq + "\n", "AddFnDecl", sq);
	}

	@Test
	void addEmptyFunctionBeforeTheFirstDefinitionAfterAHeader() throws Exception {
		String block = "{\n\t\ta = a + 2;\n\t}";
		// The selection is the inner block, not main's body, and helper names the new function.
		assertSameAsWithoutThePreprocessor("#include <stdio.h>\nint main(void)\n{\n\tint a = 1;\n\t" + block + "\n\treturn a;\n}\n",
				"addfunc", block, "helper");
	}

	@Test
	void extractFunctionPutsTheNewFunctionAfterTheDefineBeforeTheFunction() throws Exception {
		// There is no include here; the #define sits between k and f, and the new function add
		// must land where the plain run puts it.
		assertSameAsWithoutThePreprocessor("int k;\n#define LIMIT 10\nint f(int y)\n{\n\ty = y + LIMIT;\n\treturn y;\n}\n",
				"exfunc", "y = y + LIMIT;", "add");
	}

	@Test
	void replaceArithmeticOperatorFindsTheSelectionAfterAHeader() throws Exception {
		String source = "#include <stdio.h>\nint calc(int x, int y)\n{\n    int s;\n    s = x + y;\n    return s * 2;\n}\n";
		// RAO replaces the sum with addsi( x , y) and adds an include of IntegerLib.h right after
		// the stdio.h line. The offset of the selection is counted in main.c's own text.
		assertEquals(source.replace("h>\n", "h>\n#include \"IntegerLib.h\"\n").replace("x + y", "addsi( x , y)"),
				transform(source, "RAO", "x + y"));
	}

	@Test
	void changeIntegerTypeFindsTheSelectionAfterAHeader() throws Exception {
		String source = "#include <stdio.h>\nint g(unsigned long n);\nint calc(unsigned long x)\n{\n    int s;\n    s = x;\n    return g(s);\n}\n";
		Path file = project.resolve("main.c");
		Files.writeString(file, source);
		// CIT selects one character, the s inside g(s), two characters past the start of g(s).
		// optString returns an empty string when contents is missing, so a failure reports the
		// xrun reply instead of throwing. In the expected file s's declaration takes g's parameter
		// type, unsigned long.
		List<String> replies = DaemonSession.run(project, Map.of("ENABLE_PREPROCESSOR", "1"), DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("CIT", file, source.indexOf("g(s)") + 2, 1), DaemonSession.xgetfile(file));
		assertEquals(source.replace("int s;", "unsigned long int  s;"), new JSONObject(replies.get(3)).optString("contents"), replies.get(2));
	}

	@Test
	void nameBindingErrorsCountTheLinesOfTheFileNotOfTheHeader() throws Exception {
		String source = "#include <stdio.h>\nint counter = 0;\n\nstatic void bump(void) {\n    counter++;\n}\n";
		String log = log(source, "movedecl", source.substring(source.indexOf("static")).trim(), false, "1");
		assertTrue(log.contains("on line 5\"") && log.contains("on line 2.\""), log);
	}

	@Test
	void moveExternalDeclarationCountsTheDeclarationsOfTheFileNotOfTheHeader() throws Exception {
		String twice = "int twice(int v) {\n    return 2 * v;\n}";
		String source = "#include <stdio.h>\nint counter = 0;\n\nstatic void bump(void) {\n    counter++;\n}\n\n" + twice + "\n";
		// counter is main.c's first declaration, so that move is refused. twice is the third
		// declaration, and asking for 5 is refused because only counter and bump lie above it, so
		// stdio.h's declarations are not counted.
		assertTrue(log(source, "movedecl", "int counter = 0;", false, "1").contains("You have selected the first declaration"));
		assertTrue(log(source, "movedecl", twice, false, "5").contains("there are only 2 declarations above"));
	}

	@Test
	void safeTypeAddsItsIncludeAfterTheHeaders() throws Exception {
		// STR on msg, with two system includes ahead of greet, must give the same text as the
		// plain run.
		assertSameAsWithoutThePreprocessor("#include <stdio.h>\n#include <string.h>\nvoid greet(void)\n{\n"
			+ "    char *msg = \"hi\";\n    printf(\"%s\\n\", msg);\n}\n", "STR", "msg");
	}

	@Test
	void safeLibraryAddsItsIncludeAfterTheHeader() throws Exception {
		// SLR on the gets call, in a file that declares gets itself after stdio.h, must match the
		// plain run.
		assertSameAsWithoutThePreprocessor("#include <stdio.h>\nchar *gets(char *s);\nvoid two(void)\n{\n"
			+ "    char first[40];\n    gets(first);\n    puts(first);\n}\n", "SLR", "gets(first)");
	}

	@Test
	void replaceArithmeticOperatorAddsNoSecondIncludeOfIntegerLib() throws Exception {
		// The project has its own IntegerLib.h, which main.c already includes; RAO on the index i
		// - j must give the plain run's text.
		Files.writeString(project.resolve("IntegerLib.h"), "int subsi(int a, int b);\n");
		String source = "#include <stdio.h>\n#include \"IntegerLib.h\"\nint arr[4];\nint get(int i, int j)\n{\n    return arr[i - j];\n}\n";
		assertSameAsWithoutThePreprocessor(source, "RAO", "i - j");
	}
}
