/*
 * Feeds C files through SingleConfigCPreprocessor into CParser and checks the translation unit
 * that results. Its tokens are the expanded tokens of the active branches only, its toString
 * returns the exact source text, and CPPASTUtil maps an editor offset to a token and back,
 * including tokens produced by a macro. The remaining tests cover a missing include, wrong macro
 * arity, self-reference, variadic macros with the GNU comma paste, and conditions nested inside a
 * false branch.
 */
package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.transformation.c.preprocessor.DefaultIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Parses files through the preprocessor and the parser, joined as CVPG joins them.
 */
class SingleConfigCPreprocessorTest {
	/**
	 * An include guard wraps LIMIT and a prototype, so SOURCE's #ifdef LOCAL_H sees LOCAL_H as
	 * defined.
	 */
	private static final String HEADER = "#ifndef LOCAL_H\n#define LOCAL_H\n#define LIMIT 42\nint limit(void);\n#endif\n";

	/**
	 * SIZE is 10, so the first #if branch is taken; LIMIT comes from the header, and after #undef
	 * SIZE the #ifndef branch is active. CAT makes var1, SQUARE(3) expands to ((3) * (3)), and STR
	 * turns the double space into one. Neither comment reaches the tokens.
	 */
	private static final String SOURCE = "/* uses local.h */\n#include \"local.h\"\n"
		+ "#define SIZE 10\n#define SQUARE(x) ((x) * (x))\n#define STR(s) #s\n#define CAT(a, b) a ## b\n\n"
		+ "#if defined(SIZE) && SIZE > 5\nint big = SIZE;\n#elif defined SMALL\nint small = 1;\n#else\nint neither;\n#endif\n"
		+ "#ifdef LOCAL_H\nint fromHeader = LIMIT;\n#endif\n"
		+ "#undef SIZE\n#ifndef SIZE\nint CAT(var, 1) = SQUARE(3);\n#endif\n"
		+ "char *name = STR(hello  world); // the end\n";

	@TempDir
	Path directory;

	private CTranslationUnit parse(String source) throws Exception {
		Files.writeString(directory.resolve("local.h"), HEADER);
		Path file = directory.resolve("main.c");
		Files.writeString(file, source);
		// The include loader and the starting macro set both come from determineFromGCC, and
		// local.h sits in the same directory as main.c.
		return new CParser().parse(new SingleConfigCPreprocessor(file.toString(), Files.newBufferedReader(file),
			DefaultIncludeLoader.determineFromGCC(), MacroEnvironment.determineFromGCC()));
	}

	private static String tokens(CTranslationUnit unit) {
		StringJoiner joiner = new StringJoiner(" ");
		// Tokens are joined by single spaces, so the expected strings show token boundaries, not
		// the source's spacing.
		for (CPPToken token : CPPASTUtil.findAllTokens(unit))
			joiner.add(token.getText());
		return joiner.toString();
	}

	@Test
	void parserReceivesTheExpandedTokensOfActiveBranchesOnly() throws Exception {
		assertEquals("int limit ( void ) ; int big = 10 ; int fromHeader = 42 ; "
			+ "int var1 = ( ( 3 ) * ( 3 ) ) ; char * name = \"hello world\" ;", tokens(parse(SOURCE)));
	}

	@Test
	void unitPrintsBackTheOriginalText() throws Exception {
		assertEquals(SOURCE, parse(SOURCE).toString());
	}

	@Test
	void editorOffsetMapsToItsTokenAndBack() throws Exception {
		CTranslationUnit unit = parse(SOURCE);

		int offsetOfBig = SOURCE.indexOf("big =");
		Token big = new CPPASTUtil().findTokenAtOffset(unit, offsetOfBig, true);
		assertEquals("big", big.getText());
		// big is written in the text, so its offset maps back to exactly where it was found.
		assertEquals(offsetOfBig, CPPASTUtil.findOffsetForToken(unit, big));

		// A token from a macro expansion maps to the macro's name in the text, and back.
		int offsetOfSize = SOURCE.indexOf("SIZE;");
		Token ten = new CPPASTUtil().findTokenAtOffset(unit, offsetOfSize, true);
		assertEquals("10", ten.getText());
		assertEquals(offsetOfSize, CPPASTUtil.findOffsetForToken(unit, ten));
	}

	@Test
	void missingIncludeFileIsAnErrorThatNamesIt() {
		CPPSyntaxError error = assertThrows(CPPSyntaxError.class, () -> parse("#include \"missing.h\"\nint x;\n"));
		assertTrue(error.getMessage().contains("missing.h"), error.getMessage());
	}

	@Test
	void selfReferentialMacroExpandsOnce() throws Exception {
		// Inside its own expansion x is not expanded again, so it stays an identifier within (x +
		// 1).
		assertEquals("int y = ( x + 1 ) ;", tokens(parse("#define x (x + 1)\nint y = x;\n")));
	}

	@Test
	void variableArgumentsAndTheGnuCommaPaste() throws Exception {
		// With only the format argument, the ## before __VA_ARGS__ drops the preceding comma,
		// giving log ( "a" ); with extra arguments the comma stays.
		CTranslationUnit unit = parse("#define LOG(format, ...) log(format, ## __VA_ARGS__)\n"
			+ "void f(void) { LOG(\"a\"); LOG(\"b\", 1, 2); }\n");
		assertEquals("void f ( void ) { log ( \"a\" ) ; log ( \"b\" , 1 , 2 ) ; }", tokens(unit));
	}

	@Test
	void wrongNumberOfMacroArgumentsIsAnError() {
		// TWO takes two parameters but is called with one.
		assertThrows(CPPSyntaxError.class, () -> parse("#define TWO(a, b) a + b\nint x = TWO(1);\n"));
	}

	@Test
	void conditionsNestInsideAFalseBranch() throws Exception {
		// The outer #if 0 hides everything in it, including the #ifdef and #else of a defined
		// macro, and the nested #endif still pairs correctly.
		CTranslationUnit unit = parse("#if 0\n#ifdef LOCAL_H\nint hidden;\n#else\nint alsoHidden;\n#endif\n#endif\nint shown;\n");
		assertEquals("int shown ;", tokens(unit));
	}
}
