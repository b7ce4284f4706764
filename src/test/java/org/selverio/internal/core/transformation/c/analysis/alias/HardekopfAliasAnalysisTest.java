/*
 * Writes a small C function into the in-memory file model, takes its AST from the CVPG index in a
 * temporary directory, and checks the points-to and alias sets that HardekopfAliasAnalysis solves.
 * p = &a makes p point to a, and q = p copies that address, so both pointers end with the set {a}.
 */
package org.selverio.internal.core.transformation.c.analysis.alias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.core.model.Model;
import org.selverio.core.model.VirtualFileModel;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Points-to sets and aliases of a copied address, solved through the points-to runtime.
 */
class HardekopfAliasAnalysisTest {

	@TempDir
	static Path database;

	@Test
	void copiedAddressMakesBothPointersAliasTheVariable() throws Exception {
		// The virtual file model is installed only when it is not already in place, so the file is
		// written in memory.
		if (!Model.getInstance().isVirtualFileModel())
			Model.setInstance(new VirtualFileModel());
		Model.getInstance().writeFile("/alias.c", "void f(void) {\n  int a;\n  int *p;\n  int *q;\n  p = &a;\n  q = p;\n}\n");
		CTranslationUnit tu = CVPG.getInstance(database.toString()).acquirePermanentAST("/alias.c");
		Map<String, Token> declaration = new HashMap<String, Token>();
		// Only the first token with each text is kept, and the first a, p and q are their
		// declarations.
		for (Token token : tu.findAllTokens())
			if (!declaration.containsKey(token.getText()))
				declaration.put(token.getText(), token);
		AliasToken a = new AliasToken(declaration.get("a"), 0);
		AliasToken p = new AliasToken(declaration.get("p"), 0);
		AliasToken q = new AliasToken(declaration.get("q"), 0);

		HardekopfAliasAnalysis analysis = new HardekopfAliasAnalysis(tu);

		assertTrue(analysis.wasAnalysisSuccessful());
		assertEquals(Set.of(a), analysis.thosePointedToBy(p));
		assertEquals(Set.of(a), analysis.thosePointedToBy(q));
		assertEquals(Set.of(p, q), analysis.thoseThatPointTo(a));
		// Dereferencing either pointer reaches a, so a, *p and *q are all aliases of *p.
		assertEquals(Set.of(a, p.getNextDereference(), q.getNextDereference()), analysis.aliasesOf(p.getNextDereference()));
	}
}
