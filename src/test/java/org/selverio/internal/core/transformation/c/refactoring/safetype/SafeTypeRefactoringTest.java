/*
 * Checks the STR refactoring, which turns a char pointer local into a stralloc, through the
 * daemon. Each test body is wrapped in HEAD and a closing return 0;, and the selection is the name
 * of the first char * declarator. replace returns the xrun and xgetfile replies; replaced requires
 * an empty log and returns the file text. assertHasLines then looks for whole output lines, so
 * most tests fix only the rewritten statements, not the whole file. Refusal tests check the first
 * log message and an empty file list.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Safe Type Replacement, driven from the daemon as a client drives it.
 */
class SafeTypeRefactoringTest {

	/**
	 * Ends with the opening brace of main, so each body starts inside main and its lines are one
	 * tab deep.
	 */
	private static final String HEAD = "#include <stdio.h>\n#include <stdlib.h>\n#include <string.h>\n\nint main(void)\n{\n";

	@TempDir
	Path project;

	/** Runs STR on the name of the first "char *" declarator in the body and returns the xrun and xgetfile replies. */
	private JSONObject[] replace(String body) throws Exception {
		String source = HEAD + body + "\treturn 0;\n}\n";
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		// name is the offset just past "char *" (6 characters). end walks over letters only, so
		// the selection is the run of letters of the first declarator's name, for example b in
		// char *b;.
		int name = source.indexOf("char *") + 6, end = name;
		while (Character.isLetter(source.charAt(end)))
			end++;
		// Reply 2 is the STR run and reply 3 the file after it.
		var replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("STR", file, name, end - name), DaemonSession.xgetfile(file));
		return new JSONObject[] { new JSONObject(replies.get(2)), new JSONObject(replies.get(3)) };
	}

	private String replaced(String body) throws Exception {
		JSONObject[] replies = replace(body);
		// The xrun reply is the failure message, so a refusal shows its reason.
		assertTrue(replies[0].getJSONArray("log").isEmpty(), replies[0].toString());
		return replies[1].getString("contents");
	}

	private static void assertHasLines(String contents, String... lines) {
		// Each line must stand alone, with a newline and one tab before it and a newline after it.
		// A line one level deeper is matched by giving its extra tab in the argument, as the
		// return test does.
		for (String line : lines)
			assertTrue(contents.contains("\n\t" + line + "\n"), line + " not in\n" + contents);
	}

	@Test
	void replacesTheBufferAndItsUsesWithStrallocAndIncludesItsHeader() throws Exception {
		// Worked result: the stralloc.h include is added after the last include. Each char * local
		// becomes a stralloc pointer set to the address of a zeroed stralloc named ssss_ plus its
		// name. The malloc and free lines vanish, strcpy and strcat become copybuf and catbuf with
		// an explicit strlen, and strlen(c) becomes c->len. c, which is assigned b, is rewritten
		// too.
		assertEquals("#include <stdio.h>\n#include <stdlib.h>\n#include <string.h>\n#include \"stralloc.h\"\n\nint main(void)\n{\n"
				+ "\tstralloc *b;\n\tstralloc ssss_b={0,0,0};\n\tb = &ssss_b;\n"
				+ "\tstralloc *c;\n\tstralloc ssss_c={0,0,0};\n\tc = &ssss_c;\n"
				+ "\tint n;\n"
				+ "\tstralloc_copybuf(b,\"hi\",strlen(\"hi\"));\n"
				+ "\tstralloc_catbuf(b,\" you\",strlen(\" you\") );\n"
				+ "\tc = b;\n"
				+ "\tn = c->len;\n"
				+ "\treturn 0;\n}\n",
				replaced("\tchar *b;\n\tchar *c;\n\tint n;\n\n\tb = malloc(64);\n\tstrcpy(b, \"hi\");\n\tstrcat(b, \" you\");\n"
						+ "\tc = b;\n\tn = strlen(c);\n\tfree(b);\n"));
	}

	@Test
	void callsTheFunctionThatInitializesTheBufferOnce() throws Exception {
		String contents = replaced("\tchar *p = getenv(\"HOME\");\n\tint n;\n\n\tn = strlen(p);\n");
		// p is filled by copying from ssss_init_p rather than by calling getenv again.
		assertHasLines(contents, "stralloc_copybuf(p,ssss_init_p, strlen(ssss_init_p));");
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of "getenv(" occurrences; it must be exactly 1.
		assertEquals(1, contents.split("getenv\\(", -1).length - 1, contents);
	}

	@Test
	void movesAnotherDeclaratorOfTheDeclarationOutWithItsInitializer() throws Exception {
		// s is selected. t, declared in the same statement, moves to a declaration of its own,
		// keeps its initializer and stays a char pointer.
		assertHasLines(replaced("\tchar *s, *t = \"x\";\n\tint n;\n\n\ts = malloc(8);\n\tn = strlen(s) + strlen(t);\n"),
				"stralloc *s;",
				"char * t = \"x\";");
	}

	@Test
	void rewritesLoopAndIfConditions() throws Exception {
		// w is selected, and t, assigned from w, is rewritten too. *t++ becomes a read at offset 0
		// joined by && to an increment by 1, strlen(w) becomes w->len, and *w becomes a read at
		// offset 0.
		assertHasLines(replaced("\tchar *w = (char *) malloc(16);\n\tchar *t = NULL;\n\tint n = 0;\n\n\tstrcpy(w, \"hey\");\n\tt = w;\n"
				+ "\twhile (*t++)\n\t\tn++;\n\tif (strlen(w) > 2)\n\t\tn = n + 1;\n\tdo {\n\t\tn--;\n\t} while (*w);\n"),
				"while (stralloc_get_dereferenced_char_at(t,0) && stralloc_increment_by(t,1))",
				"if (w->len > 2)",
				"} while (stralloc_get_dereferenced_char_at(w,0));");
	}

	@Test
	void rewritesIndexingAndDereferencedAssignments() throws Exception {
		// Writes become stralloc_dereference_replace_by(buffer, offset, value, 0) and reads
		// stralloc_get_dereferenced_char_at(buffer, offset). *(d + 1) gives offset 0 + 1, *d gives
		// offset 0, and d += 2 becomes stralloc_increment_by(d,2).
		assertHasLines(replaced("\tchar *d;\n\tchar c = 'z';\n\tint i = 0;\n\n\td = malloc(32);\n"
				+ "\td[i] = c;\n\t*(d + 1) = 'q';\n\tc = d[2];\n\td += 2;\n\t*d = c;\n"),
				"stralloc_dereference_replace_by(d,i, c,0);",
				"stralloc_dereference_replace_by(d,0 + 1,'q',0);",
				"c = stralloc_get_dereferenced_char_at(d,2);",
				"stralloc_increment_by(d,2);",
				"stralloc_dereference_replace_by(d,0,c,0);");
	}

	@Test
	void keepsTheOperatorOfACompoundAssignmentToAnElement() throws Exception {
		// d[i] += c is written as a store of the element read at i plus the right side in
		// parentheses.
		assertHasLines(replaced("\tchar *d;\n\tchar c = 1;\n\tint i = 0;\n\n\td = malloc(32);\n\td[i] += c;\n"),
				"stralloc_dereference_replace_by(d,i,stralloc_get_dereferenced_char_at(d,i) + ( c),0);");
	}

	@Test
	void readsThroughAnOffsetAndStoresTheBufferIntoAnArrayElement() throws Exception {
		// a is an array of char pointers and is not rewritten, so storing d into it passes d->s.
		assertHasLines(replaced("\tchar *d;\n\tchar *a[2];\n\tchar c;\n\n\td = malloc(32);\n\tc = *(d + 1);\n\ta[1] = d;\n"),
				"c = stralloc_get_dereferenced_char_at(d,0 + 1);",
				"a[1] = d->s;");
	}

	@Test
	void storesAnElementOfAnOrdinaryArrayThroughAnOffset() throws Exception {
		// Values from ordinary arrays are kept as written, except that the two-level m[1][i]
		// becomes *(m[1]+i).
		assertHasLines(replaced("\tchar *d;\n\tint k[4] = {1, 2, 3, 4};\n\tchar m[2][3] = {\"ab\", \"cd\"};\n\tint i = 0;\n\n\td = malloc(32);\n"
				+ "\t*(d + 1) = k[i];\n\t*(d + 2) = *(k + 3);\n\t*d = m[1][i];\n"),
				"stralloc_dereference_replace_by(d,0 + 1,k[i],0);",
				"stralloc_dereference_replace_by(d,0 + 2,*(k + 3),0);",
				"stralloc_dereference_replace_by(d,0,*(m[1]+i),0);");
	}

	@Test
	void storesACallOrPostfixValueThroughAnOffset() throws Exception {
		// A call or postfix expression on the right is passed through unchanged as the stored
		// value.
		assertHasLines(replaced("\tchar *d;\n\tint i = 0;\n\n\td = malloc(32);\n\t*(d + 1) = getchar();\n\t*(d + 2) = i++;\n\t*d = getchar();\n"),
				"stralloc_dereference_replace_by(d,0 + 1,getchar(),0);",
				"stralloc_dereference_replace_by(d,0 + 2,i++,0);",
				"stralloc_dereference_replace_by(d,0,getchar(),0);");
	}

	@Test
	void storesTheCurrentCharacterOfABufferThroughAnOffset() throws Exception {
		// p becomes a stralloc through p = d, so *p is read with
		// stralloc_get_dereferenced_char_at(p,0).
		assertHasLines(replaced("\tchar *d;\n\tchar *p;\n\n\td = malloc(32);\n\tp = d;\n\t*(d + 1) = *p;\n"),
				"stralloc_dereference_replace_by(d,0 + 1,stralloc_get_dereferenced_char_at(p,0),0);");
	}

	@Test
	void keepsTheOtherTargetsOfAChainedAssignmentFromABuffer() throws Exception {
		// t, a char pointer, takes the stralloc itself; v, a void pointer, gets s->s.
		assertHasLines(replaced("\tchar *s;\n\tchar *t;\n\tvoid *v;\n\n\ts = malloc(8);\n\tt = v = s;\n"),
				"t = s;",
				"v = s->s;");
	}

	@Test
	void readsAnOffsetThroughThePointerNamedInIt() throws Exception {
		// The return is the unbraced body of an if and sits two tabs deep, so the expected line
		// carries one extra tab for assertHasLines.
		assertHasLines(replaced("\tchar *w;\n\tchar *t;\n\tint n = 0;\n\n\tw = malloc(16);\n\tt = w;\n\tif (n)\n\t\treturn *(t + 1);\n"),
				"\treturn stralloc_get_dereferenced_char_at(t,0 + 1);");
	}

	@Test
	void rewritesStringFunctions() throws Exception {
		// strcpy from a literal becomes copybuf with strlen. strcpy and strcat between the two
		// buffers become stralloc_copy and stralloc_cat, and strcmp keeps its name but takes ->s
		// of both.
		assertHasLines(replaced("\tchar *x;\n\tchar *y;\n\tint r;\n\n\tx = malloc(16);\n\ty = malloc(16);\n"
				+ "\tstrcpy(x, \"a.txt\");\n\tstrcpy(y, x);\n\tstrcat(y, x);\n\tr = strcmp(x, y);\n"),
				"stralloc_copybuf(x,\"a.txt\",strlen(\"a.txt\"));",
				"stralloc_copy(y,x);",
				"stralloc_cat(y,x);",
				"r = strcmp(x->s,y->s);");
	}

	@Test
	void rewritesMemoryFunctions() throws Exception {
		// memset becomes stralloc_memset with a trailing 0, memcpy into y becomes copybuf from
		// x->s, and memcmp takes ->s of both.
		assertHasLines(replaced("\tchar *x;\n\tchar *y;\n\tint r;\n\n\tx = malloc(16);\n\ty = malloc(16);\n"
				+ "\tmemset(x, 0, 16);\n\tmemcpy(y, x, 3);\n\tr = memcmp(x, y, 2);\n"),
				"stralloc_memset(x, 0, 16,0);",
				"stralloc_copybuf(y,x->s, 3);",
				"r = memcmp(x->s,y->s, 2);");
	}

	@Test
	void rewritesPrinting() throws Exception {
		// The %s arguments get s->s and *s a read at offset 0; the spaces after the commas vanish
		// in the rewritten argument lists.
		assertHasLines(replaced("\tchar *s;\n\tint n = 2;\n\n\ts = malloc(8);\n"
				+ "\tprintf(\"%s %c %d\\n\", s, *s, n);\n\tfprintf(stderr, \"%s\\n\", s);\n"),
				"printf(\"%s %c %d\\n\",s->s,stralloc_get_dereferenced_char_at(s,0),n);",
				"fprintf(stderr, \"%s\\n\",s->s);");
	}

	@Test
	void keepsPrintArgumentsThatAreNotSavedPointers() throws Exception {
		// Arguments not tied to the buffer, *q and -n, keep their text, including their leading
		// space.
		assertHasLines(replaced("\tchar *s;\n\tchar *q = \"z\";\n\tint n = 2;\n\n\ts = malloc(8);\n"
				+ "\tprintf(\"%s %c %d\\n\", s, *q, -n);\n"),
				"printf(\"%s %c %d\\n\",s->s, *q, -n);");
	}

	@Test
	void rewritesFileFunctionsKeepingTheirOtherArguments() throws Exception {
		// Only the buffer argument changes, to name->s; mode, sizes and stream stay as written.
		assertHasLines(replaced("\tchar *name;\n\tFILE *fp;\n\n\tname = malloc(32);\n"
				+ "\tfp = fopen(name, \"w\");\n\tfwrite(name, 1, 7, fp);\n\tfputs(name, stdout);\n"),
				"fp = fopen(name->s, \"w\");",
				"fwrite(name->s, 1, 7, fp);",
				"fputs(name->s, stdout);");
	}

	@Test
	void rewritesScanfAndAtoi() throws Exception {
		assertHasLines(replaced("\tchar *line;\n\tint i;\n\n\tline = malloc(32);\n\tscanf(\"%s\", line);\n\ti = atoi(line);\n"),
				"scanf(\"%s\",line->s);",
				"i = atoi(line->s);");
	}

	@Test
	void replacesInAFunctionThatDeclaresAStructTag() throws Exception {
		// A struct tag declared inside main ahead of the buffer must not stop the rewrite.
		assertHasLines(replaced("\tstruct pair { int a; int b; };\n\tchar *s;\n\n\ts = malloc(8);\n\tstrcpy(s, \"hi\");\n"),
				"stralloc_copybuf(s,\"hi\",strlen(\"hi\"));");
	}

	@Test
	void refusesABufferPassedToAFunctionItCannotRewriteWithoutChange() throws Exception {
		// puts(m) stops the run with an error whose message begins as checked below, and no file
		// is written.
		JSONObject run = replace("\tchar *m;\n\n\tm = malloc(8);\n\tputs(m);\n")[0];
		assertTrue(run.getJSONArray("log").getJSONObject(0).getString("message").startsWith("Error: cannot replace function"),
				run.toString());
		assertTrue(run.getJSONArray("files").isEmpty());
	}

	@Test
	void refusesAPreIncrementedReadWhoseStepCannotBeInserted() throws Exception {
		// A pre-incremented read, *++t, as the unbraced body of an if is refused with a parse
		// error and no change.
		JSONObject run = replace("\tchar *t;\n\tchar c = 0;\n\tint n = 1;\n\n\tt = malloc(16);\n\tif (n)\n\t\tc = *++t;\n")[0];
		assertEquals("Error parsing expression statement", run.getJSONArray("log").getJSONObject(0).getString("message"), run.toString());
		assertTrue(run.getJSONArray("files").isEmpty());
	}

	@Test
	void refusesALocalThatIsNotACharPointer() throws Exception {
		// Builds its own source because it selects n, an int, not a char pointer; the selection is
		// the one character after "int ".
		String source = HEAD + "\tchar *s = malloc(32);\n\tint n;\n\tstrcpy(s, \"abc\");\n\tn = strlen(s);\n\treturn 0;\n}\n";
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		JSONObject run = new JSONObject(DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("STR", file, source.indexOf("int n") + 4, 1)).get(2));
		assertTrue(run.getJSONArray("log").getJSONObject(0).getString("message").startsWith("Refactoring cannot be performed"), run.toString());
		assertTrue(run.getJSONArray("files").isEmpty());
	}
}
