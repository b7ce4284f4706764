/*
 * Parses C through CParser and requires that printing the tree gives back the exact source. This
 * covers old-style parameter declarations, compound literals of a typedef struct, a typedef used
 * with __inline, a static redeclared without static, and function-pointer parameters naming struct
 * and typedef types. A file with only a directive and a comment must also come back unchanged.
 */
package org.selverio.internal.core.transformation.c.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * C that name binding used to stop the parse on, and a file without tokens.
 */
class CParserNameBindingActionsTest {

	private static String parseAndPrint(String source) throws Exception {
		// toString of the translation unit must reproduce every character, whitespace included, so
		// any equality failure means text was lost or reordered.
		return new CParser().parse(new Lexer(source)).toString();
	}

	@Test
	void nameBindingLetsTheParseOfRealCThrough() throws Exception {
		String[] sources = {
			"void f(int);\nvoid f(c) int c; { c = 1; }\n",
			"typedef struct { int x, y; } T;\nint g(void) { return ((T){1,2}).x; }\n",
			"typedef int T;\nstatic __inline T h(T a) { return a; }\n",
			"static int a; int a;\n",
			"struct d { int x; };\ntypedef struct d D;\nint scan(int (*s)(const struct d *), int (*t)(D *));\n",
			"struct d { int x; };\nint scan(struct d *(*s)(int)) { return 0; }\n" };
		for (String source : sources)
			assertEquals(source, parseAndPrint(source));
	}

	@Test
	void aFileWithoutTokensKeepsItsText() throws Exception {
		// The input has no C tokens at all, only a directive and a comment, and the tree must
		// still keep all of its text.
		assertEquals("#define X 1\n/* only a comment */\n", parseAndPrint("#define X 1\n/* only a comment */\n"));
	}
}
