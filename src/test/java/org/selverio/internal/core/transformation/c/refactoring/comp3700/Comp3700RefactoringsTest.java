/*
 * Checks the comp3700 refactorings through two helpers. Both write a.c into a temporary directory
 * and run OPEN, setdir and one xrun, whose selection is the first occurrence of a given substring
 * of the source. refactor also fetches the file and requires an empty log, so any message at all
 * fails the test. refusal fetches nothing, requires an empty file list and returns the first log
 * message. Expected outputs are whole files, so they fix spacing and line endings exactly as the
 * refactorings write them.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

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
 * The comp3700 refactorings, each driven from the daemon as a client drives it, by the short name
 * the daemon registers.
 */
class Comp3700RefactoringsTest {

	@TempDir
	Path project;

	/** Runs the refactoring on the selected text of the source and returns the changed file. */
	private String refactor(String shortName, String source, String selection) throws Exception {
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		// The selection starts at the first occurrence of the text and spans its length, so that
		// text must not appear earlier in the source than the part meant.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun(shortName, file, source.indexOf(selection), selection.length()),
				DaemonSession.xgetfile(file));
		// Reply 2 is the xrun answer and is also the failure message, so an unexpected log entry
		// is shown; reply 3 is the fetched file.
		assertTrue(new JSONObject(replies.get(2)).getJSONArray("log").isEmpty(), replies.get(2));
		return new JSONObject(replies.get(3)).getString("contents");
	}

	/** Runs the refactoring on the selected text of the source, checks that it changed no file and returns its message. */
	private String refusal(String shortName, String source, String selection) throws Exception {
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		// No xgetfile is sent, so the reply list ends at the xrun answer.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun(shortName, file, source.indexOf(selection), selection.length()));
		JSONObject reply = new JSONObject(replies.get(2));
		// A refusal must leave every file untouched; its reason is the first log entry.
		assertTrue(reply.getJSONArray("files").isEmpty(), replies.get(2));
		return reply.getJSONArray("log").getJSONObject(0).getString("message");
	}

	@Test
	void emptyChangesNothing() throws Exception {
		String source = "int main() {\n    int x = 0;\n    return x;\n}\n";
		// empty runs without a log entry and without a single change: the output equals the input.
		assertEquals(source, refactor("empty", source, "int x = 0;"));
	}

	@Test
	void nullStatementFillsAnEmptyBlock() throws Exception {
		String source = "int main() {\n    int x = 0;\n    if (x == 0) {\n    }\n    return x;\n}\n";
		// The ; gets the body's indent, four spaces deeper than the if.
		assertEquals("int main() {\n    int x = 0;\n    if (x == 0) {\n        ;\n    }\n    return x;\n}\n",
				refactor("Null Statement", source, "if (x == 0) {\n    }"));
	}

	@Test
	void nullStatementFillsTwoEmptyBlocks() throws Exception {
		String source = "int f(int n) {\n    if (n) {\n    }\n    if (n > 1) {\n    }\n    return n;\n}\n";
		// Selecting the whole trimmed function checks that every empty block in the selection is
		// filled, not only the first.
		assertEquals("int f(int n) {\n    if (n) {\n        ;\n    }\n    if (n > 1) {\n        ;\n    }\n    return n;\n}\n",
				refactor("Null Statement", source, source.trim()));
	}

	@Test
	void formatConditionPutsTheConstantOnTheLeft() throws Exception {
		String source = "int f(int x) {\n    if (x>5)\n        x = 1;\n    return x;\n}\n";
		// Worked example: x>5 becomes 5<x. The comparison is mirrored, not negated, and the
		// missing spaces around the operator stay missing.
		assertEquals("int f(int x) {\n    if (5<x)\n        x = 1;\n    return x;\n}\n",
				refactor("fmtconditionstatement", source, "x>5"));
	}

	@Test
	void formatConditionGivesTwoConstantsTheirComparisonsValue() throws Exception {
		String source = "int f(int r) {\n    if (2 < 3) r = 1;\n    if (4 < 4) r = 2;\n    return r;\n}\n";
		// When both sides are constants the comparison is replaced by its value: 2 < 3 by true, 4
		// < 4 by false.
		assertEquals(source.replace("2 < 3", "true").replace("4 < 4", "false"), refactor("fmtconditionstatement", source, source.trim()));
	}

	@Test
	void addElseEndsAnElseIfChain() throws Exception {
		String source = "int f(int x) {\n    if (x == 0) {\n        x = 1;\n    } else if (x == 1) {\n        x = 2;\n    }\n"
				+ "    return x;\n}\n";
		// The empty else is appended after the last closing brace, with one space on each side,
		// before the existing line break.
		assertEquals("int f(int x) {\n    if (x == 0) {\n        x = 1;\n    } else if (x == 1) {\n        x = 2;\n    } else { } \n"
				+ "    return x;\n}\n",
				refactor("addElse", source, "if (x == 0) {\n        x = 1;\n    } else if (x == 1) {\n        x = 2;\n    }"));
	}

	@Test
	void addElseEndsAnUnbracedChainAndRefusesOneEndingInAnUnbracedElse() throws Exception {
		String chain = "if (x == 0)\n        x = 1;\n    else if (x == 1)\n        x = 2;";
		String source = "int f(int x) {\n    " + chain + "\n    return x;\n}\n";
		// In an unbraced chain the else goes right after the last statement, x = 2;.
		assertEquals(source.replace("x = 2;", "x = 2; else { } "), refactor("addElse", source, chain));
		// Adding else x = 3; makes the chain end in an else. The selection then runs from the if
		// to the end of x = 3;, whose 6 characters give the + 6.
		source = source.replace("x = 2;", "x = 2;\n    else\n        x = 3;");
		assertEquals("Selected if statement already has a nested else statement",
				refusal("addElse", source, source.substring(source.indexOf("if"), source.indexOf("x = 3;") + 6)));
	}

	@Test
	void oneVariablePerLineSplitsADeclaration() throws Exception {
		String source = "int main() {\n    int a, b = 2, *p;\n    a = b;\n    return a;\n}\n";
		// Each declarator gets its own line. Those without an initializer, a and the pointer p,
		// are given = 0, while b keeps its 2.
		assertEquals("int main() {\n    int a = 0;\n    int b = 2;\n    int *p = 0;\n    a = b;\n    return a;\n}\n",
				refactor("one-var-per-line", source, "int a, b = 2, *p;"));
	}

	@Test
	void oneVariablePerLineGivesEachDeclaratorItsOwnInitializer() throws Exception {
		String source = "int main() {\n    int n, arr[3];\n    arr[0] = n;\n    return n;\n}\n";
		// The array arr[3] gets no initializer, unlike the scalar n.
		assertEquals("int main() {\n    int n = 0;\n    int arr[3];\n    arr[0] = n;\n    return n;\n}\n",
				refactor("one-var-per-line", source, "int n, arr[3];"));
	}

	@Test
	void defaultToSwitchEndsTheLastCaseAndAddsADefault() throws Exception {
		String switchStatement = "switch (x) {\n    case 0:\n        x = 1;\n    }";
		String source = "int f(int x) {\n    " + switchStatement + "\n    return x;\n}\n";
		// The last case, which ran off the end of the switch, gets a break;, and a default with
		// its own break is added at the indent of case.
		assertEquals("int f(int x) {\n    switch (x) {\n    case 0:\n        x = 1;\n        break;\n    default:\n        break;\n    }\n"
				+ "    return x;\n}\n",
				refactor("Default to switch", source, switchStatement));
	}

	@Test
	void defaultToSwitchLeavesASwitchThatHasOne() throws Exception {
		String inner = "switch (y) {\n        case 1:\n            break;\n        }";
		String outer = "switch (x) {\n    case 0:\n        " + inner + "\n        break;\n    default:\n        break;\n    }";
		String source = "int f(int x, int y) {\n    " + outer + "\n    return x;\n}\n";
		// The outer switch already has a default and stays as it is; only the inner one gets
		// default: break;. The replaced text matches only the inner closing brace, the one
		// indented eight spaces.
		assertEquals(source.replace("break;\n        }", "break;\n        default:\n            break;\n        }"),
				refactor("Default to switch", source, outer));
	}

	@Test
	void forToWhileMovesTheInitialisationBeforeTheLoop() throws Exception {
		String loop = "for (i = 0; i < 10; i++) {\n        s += i;\n    }";
		String source = "int main() {\n    int i, s = 0;\n    " + loop + "\n    return s;\n}\n";
		// The declaration line is untouched. i = 0; follows it after a blank line, the condition
		// becomes the while test with no space after while, and i++; moves to the end of the body.
		assertEquals("int main() {\n    int i, s = 0;\n\n    i = 0;\n    while(i < 10) {\n        s += i;\n        i++;\n    }\n"
				+ "    return s;\n}\n",
				refactor("forToWhile", source, loop));
	}

	@Test
	void forToWhileRefusesALoopWhoseContinueWouldSkipTheStep() throws Exception {
		String loop = "for (i = 0; i < 10; i++) {\n        if (i == 3)\n            continue;\n        s += i;\n    }";
		String source = "int main() {\n    int i, s = 0;\n    " + loop + "\n    return s;\n}\n";
		// In a while body the continue would jump past the moved i++, so at i == 3 the step would
		// be skipped every time; the refactoring must refuse.
		assertEquals("The loop body contains a continue statement, which would skip the step in a while loop",
				refusal("forToWhile", source, loop));
	}

	@Test
	void removeUnnecessaryDeclarationDropsUnreferencedLocals() throws Exception {
		String source = "int func(int c) {\n    int a, b;\n    int unused;\n    a = 3;\n    return a + c;\n}\n";
		// b and unused are never referenced, so b is dropped from int a, b; and int unused; goes
		// entirely; the parameter c is untouched.
		assertEquals("int func(int c) {\n    int a;\n    a = 3;\n    return a + c;\n}\n",
				refactor("rmdeclar", source, source.trim()));
	}

	@Test
	void removeUnnecessaryDeclarationKeepsAUsedPointer() throws Exception {
		String source = "int f(char *b) {\n    char *m;\n    int *q;\n    m = b;\n    return *m;\n}\n";
		// m is read, so char *m stays; only q, never used, is removed.
		assertEquals(source.replace("    int *q;\n", ""), refactor("rmdeclar", source, source.trim()));
	}

	@Test
	void removeUnnecessaryDeclarationKeepsAnInitializerThatCallsAFunction() throws Exception {
		String source = "int next(void);\nint f(int c) {\n    int t = next();\n    int unused;\n    return c;\n}\n";
		// t is never read, yet its declaration stays because its initializer is a call; only
		// unused goes. The selection starts at int f, so the prototype is outside it.
		assertEquals(source.replace("    int unused;\n", ""), refactor("rmdeclar", source, source.substring(source.indexOf("int f")).trim()));
	}

	@Test
	void extractUnaryLeavesAnUnbracedBody() throws Exception {
		String source = "int main() {\n    int i = 0, x = 0;\n    if (x == 0)\n        x = i++ + 5;\n    return i + x;\n}\n";
		// The statement is the unbraced body of an if, so nothing is extracted and the file is
		// unchanged.
		assertEquals(source, refactor("extract unary", source, "x = i++ + 5;"));
	}

	@Test
	void extractUnaryMovesIncrementsOutOfTheStatement() throws Exception {
		String source = "int main() {\n    int i = 0, j = 0, x;\n    x = ++i + j--;\n    return x;\n}\n";
		// Worked example: ++i moves before the statement and j-- after it, each leaving its bare
		// operand in place. The lines the refactoring writes end in \r\n, while the rest keep \n.
		assertEquals("int main() {\n    int i = 0, j = 0, x;\n    ++i;\r\n    x = i + j;\r\n    j--;\n    return x;\n}\n",
				refactor("extract unary", source, "x = ++i + j--;"));
	}

	@Test
	void extractUnaryLeavesIncrementsItCannotReplace() throws Exception {
		String source = "int g(int v);\nint main() {\n    int a[3] = {0}, i = 0, j = 0, x;\n    x = a[i++] + g(j++);\n    return x;\n}\n";
		// An increment inside a subscript or a call argument is left in place, and the file is
		// unchanged.
		assertEquals(source, refactor("extract unary", source, "x = a[i++] + g(j++);"));
	}

	@Test
	void expandArithmeticOperatorKeepsPrecedence() throws Exception {
		String source = "int f(int a, int b, int c) {\n    a *= b + c;\n    return a;\n}\n";
		// The right side is parenthesized so that b + c is still added before the product: a * (b
		// + c), not a * b + c.
		assertEquals("int f(int a, int b, int c) {\n    a = a * (b + c);\n    return a;\n}\n",
				refactor("expandarithop", source, "a *= b + c;"));
	}

	@Test
	void expandArithmeticOperatorCopiesTheWholeTarget() throws Exception {
		String source = "int f(int i) {\n    int arr[3];\n    arr[i] += 10;\n    return arr[i];\n}\n";
		// The target arr[i] is copied whole into the right side.
		assertEquals(source.replace("arr[i] += 10;", "arr[i] = arr[i] + 10;"), refactor("expandarithop", source, "arr[i] += 10;"));
	}

	@Test
	void expandArithmeticOperatorRefusesATargetWithAnIncrement() throws Exception {
		String source = "int f(int *a, int i) {\n    a[i++] += 2;\n    return i;\n}\n";
		// Copying a[i++] into the right side would make i++ run twice, so the run is refused.
		assertEquals("The target of the assignment has a side effect, which would run twice.",
				refusal("expandarithop", source, "a[i++] += 2;"));
	}

	@Test
	void expandArithmeticOperatorRefusesAShiftAssignment() throws Exception {
		String source = "int f(int a) {\n    a <<= 1;\n    return a;\n}\n";
		// <<= counts as no arithmetic assignment, so a shift is refused.
		assertEquals("The selected expression does not contain an arithmetic assignment.",
				refusal("expandarithop", source, "a <<= 1;"));
	}
}
