/*
 * Defines M0 to M199, each as its own number, in an environment and copies it, then changes only
 * the original: it defines one new macro and undefines M7. The copy keeps M7 and never sees LATER,
 * while the original shows both changes.
 */
package org.selverio.internal.core.transformation.c.preprocessor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPToken;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.DefineDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.SingleConfigCPreprocessor;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.UndefDirective;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

/**
 * Copies of an environment share their definitions but not their later changes.
 */
class MacroEnvironmentTest {
	@Test
	void copyKeepsItsMacrosWhenTheOriginalChanges() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
			text.append("#define M").append(i).append(' ').append(i).append('\n');
		MacroEnvironment original = new MacroEnvironment();
		for (DefineDirective define : SingleConfigCPreprocessor.parseDefinitions("m.h", text.toString()))
			original.define(define);

		MacroEnvironment copy = new MacroEnvironment(original);
		List<DefineDirective> later = SingleConfigCPreprocessor.parseDefinitions("m.h", "#define LATER\n");
		original.define(later.get(0));
		original.undef(undef("M7"));

		assertTrue(copy.contains("M7"));
		assertFalse(copy.contains("LATER"));
		assertFalse(original.contains("M7"));
		// M199 has no parameter list, so it counts as an object-like macro.
		assertTrue(original.containsObjectLikeMacro("M199"));
	}

	private static UndefDirective undef(String name) {
		// Builds the tokens of "#undef name" by hand; the hash token carries a null terminal kind.
		return new UndefDirective(List.of(new CPPToken(null, "#"), new CPPToken(Terminal.IDENTIFIER, "undef"),
			new CPPToken(Terminal.IDENTIFIER, name)));
	}
}
