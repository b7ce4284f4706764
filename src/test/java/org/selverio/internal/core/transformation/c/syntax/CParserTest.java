/*
 * Exercises each CParser entry point, that is the whole unit, an expression, a declaration and a
 * statement, on sources built by a Lexer. It checks both the tree's node types and that toString
 * gives back the input. It also covers typedef-name scoping, the dangling else, and the line
 * number in a syntax error message.
 */
package org.selverio.internal.core.transformation.c.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Parses C through each entry point of CParser and checks the trees it builds.
 */
class CParserTest {

	@Test
	void translationUnitPrintsBackItsSource() throws Exception {
		// The source mixes comments, an include, a multi-line macro with a backslash continuation,
		// struct, union and enum declarations with a trailing comma, variadic parameters, a
		// designated initializer and each statement kind. This lets one round trip cover the
		// printing of all of them.
		String source = "/* header */\n#include <stdio.h>\n#define MAX(a, b) \\\n  ((a) > (b) ? (a) : (b))\n"
			+ "typedef struct point { int x, y; } point_t;\nunion u { int i; float f; };\n"
			+ "enum color { RED, GREEN = 2, };\nextern int printf(const char *format, ...);\n"
			+ "int main(int argc, char **argv)\n{\n  point_t p = { .x = 1 }; // comment\n"
			+ "  for (int i = 0; i < argc; i++) { if (i % 2) continue; p.x += i; }\n"
			+ "  switch (argc) { case 1: break; default: p.y = sizeof(int); }\n"
			+ "  do p.x--; while (p.x > 0);\n  return argc > 1 ? p.x : -p.y;\n}\n/* trailing */\n";

		CTranslationUnit unit = new CParser().parse(new Lexer(source));

		assertEquals(source, unit.toString());
	}

	@Test
	void identifiersInAnExpressionAreIdentifierExpressions() throws Exception {
		// With no typedef names in scope, a, b and c lex as plain identifiers, so all three
		// ternary operands must be identifier expressions.
		ICExpression expression = new CParser().parseExpression(new Lexer("a ? b : c"));

		CTernaryExpression ternary = assertInstanceOf(CTernaryExpression.class, expression);
		assertInstanceOf(CIdentifierExpression.class, ternary.getTestExpression());
		assertInstanceOf(CIdentifierExpression.class, ternary.getThenExpression());
		assertInstanceOf(CIdentifierExpression.class, ternary.getElseExpression());
	}

	@Test
	void declarationKeepsAllItsDeclarators() throws Exception {
		ICDeclaration declaration = new CParser().parseDeclaration(new Lexer("static int a = 1, *b;"));

		// Both declarators, a with its initializer and the pointer b, must stay in one
		// declaration's list, and the printed text must keep the static specifier.
		assertEquals(2, assertInstanceOf(CDeclaration.class, declaration).getInitDeclaratorList().size());
		assertEquals("static int a = 1, *b;", declaration.toString());
	}

	@Test
	void statementIsParsedAlone() throws Exception {
		ICStatement statement = new CParser().parseStatement(new Lexer("while (i) i--;"));

		// trim ignores whatever spacing the body keeps from the source, so only the body's text is
		// compared.
		assertEquals("i--;", assertInstanceOf(CWhileStatement.class, statement).getStatement().toString().trim());
	}

	@Test
	void typedefNameIsHiddenByAnInnerDeclarationOnlyInItsScope() throws Exception {
		// T is a typedef at file scope, then hidden inside f by a local int T, and visible again
		// after f's closing brace.
		CTranslationUnit unit = new CParser().parse(new Lexer(
			"typedef int T;\nT x;\nvoid f(void) { int T; T = 1; }\nT y;\n"));

		List<Terminal> terminals = new ArrayList<Terminal>();
		for (Token token : unit.findAllTokens()) {
			if (token.getText().equals("T")) {
				terminals.add(token.getTerminal());
			}
		}
		// In source order: the T being declared in the typedef is an identifier, T x uses the
		// type, int T and T = 1 name the local variable, and T y uses the type again once f's
		// scope has ended.
		assertEquals(List.of(Terminal.IDENTIFIER, Terminal.TYPEDEF_NAME, Terminal.IDENTIFIER, Terminal.IDENTIFIER,
			Terminal.TYPEDEF_NAME), terminals);
	}

	@Test
	void elseBelongsToTheNearestIf() throws Exception {
		CIfStatement outer = (CIfStatement) new CParser().parseStatement(
			new Lexer("if (a) if (b) x = 1; else x = 2;"));

		// The else binds to the inner if, so the outer if has no second statement and the inner
		// one holds "x = 2;".
		assertNull(outer.getStatement2());
		assertEquals("x = 2;", ((CIfStatement) outer.getStatement()).getStatement2().toString().trim());
	}

	@Test
	void syntaxErrorNamesItsLine() {
		Exception error = assertThrows(Exception.class,
			() -> new CParser().parse(new Lexer("int x;\nint f( {\n}\n")));

		assertTrue(error.getMessage().contains("line 2"), error.getMessage());
	}
}
