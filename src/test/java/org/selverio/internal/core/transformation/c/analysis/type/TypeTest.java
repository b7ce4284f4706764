/*
 * Writes declarations of a typedef, a variadic prototype, a function pointer and a two-dimensional
 * array, uses each in an expression statement of f, and checks the type that Type.of gives. The
 * statements are collected in source order, so e holds grid, grid[1], handler, handler(1, 0),
 * printf, count and "ab" at indexes 0 to 6.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.core.model.Model;
import org.selverio.core.model.VirtualFileModel;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Types of expressions whose declarations use arrays, function pointers, typedefs and a variadic
 * prototype, as Type.of computes them through OldTypeComputer.
 */
class TypeTest {

	@TempDir
	static Path database;

	@Test
	void typesOfDeclaredNamesAndOfExpressionsOverThem() throws Exception {
		if (!Model.getInstance().isVirtualFileModel())
			Model.setInstance(new VirtualFileModel());
		Model.getInstance().writeFile("/types.c", "typedef unsigned long size_t;\n"
				+ "int printf(const char *format, ...);\n"
				+ "int (*handler)(int, char *);\n"
				+ "int grid[2][3];\n"
				+ "size_t count;\n"
				+ "void f(void) {\n  grid;\n  grid[1];\n  handler;\n  handler(1, 0);\n  printf;\n  count;\n  \"ab\";\n}\n");
		CTranslationUnit tu = CVPG.getInstance(database.toString()).acquirePermanentAST("/types.c");
		List<ICExpression> e = new ArrayList<ICExpression>();
		for (CExpressionStatement statement : tu.findAll(CExpressionStatement.class))
			e.add(statement.getExpression());

		assertEquals(new ArrayType(BasicType.INT, new int[] { -1, -1 }), Type.of(e.get(0)));
		// One subscript drops one dimension; the array then converts to a pointer to the element.
		assertEquals(new ArrayType(BasicType.INT, new int[] { -1 }), Type.of(e.get(1)));
		assertEquals(new PointerType(BasicType.INT), ((ArrayType) Type.of(e.get(1))).convertToPointer());
		assertEquals("int (*) (int, char *)", Type.of(e.get(2)).toString());
		// Calling through the function pointer yields its int return type.
		assertEquals(BasicType.INT, Type.of(e.get(3)));
		FunctionType printf = assertInstanceOf(FunctionType.class, Type.of(e.get(4)));
		assertInstanceOf(EllipsisType.class, printf.getParameters().get(1));
		assertEquals(BasicType.INT, printf.getReturnType());
		assertInstanceOf(PointerType.class, Type.unqualifiedTypeOf(printf.getParameters().get(0)));
		// The prototype has two parameter entries: the format pointer, and an EllipsisType for the
		// dots.
		assertEquals(2, printf.getParameters().size());
		Type count = Type.of(e.get(5));
		// Type.of keeps the typedef name when printed; unqualifiedTypeOf resolves it to the
		// unsigned long it names.
		assertEquals("size_t", count.toString());
		assertEquals(BasicType.UNSIGNED_LONG_INT, Type.unqualifiedTypeOf(count));
		// The literal "ab" holds two characters plus the terminating null, hence three.
		assertEquals("char [3]", Type.of(e.get(6)).toString());
	}
}
