/*
 * Collects the name bindings of a translation unit, optionally changes the AST in memory, then
 * checks those bindings against the current tree and records what is logged. With no change
 * nothing is reported. Removing the first external declaration, int x, cuts the binding from the
 * use of x in main to that declaration.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.core.model.Model;
import org.selverio.core.model.VirtualFileModel;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * A name binding preservation check after a change that removes the declaration a use binds to.
 */
class NameBindingPreservationAnalysisTest {

	@TempDir
	static Path database;

	/** Keeps what is logged; located errors are kept with their file name and offset. */
	private static final class RecordingLog implements IErrorLog {
		final List<String> errors = new ArrayList<String>();

		@Override
		public void addFatalError(String message) {
			errors.add("fatal: " + message);
		}

		@Override
		public void addError(String message) {
			errors.add(message);
		}

		@Override
		public void addError(String message, int offset, int length, String sourceText, String filename) {
			errors.add(message + " @" + filename + ":" + offset);
		}

		@Override
		public void addWarning(String message) {
		}

		@Override
		public boolean containsError() {
			return !errors.isEmpty();
		}

		@Override
		public boolean containsFatalError() {
			return false;
		}
	}

	@Test
	void removingTheDeclarationOfAUseIsReported() throws Exception {
		if (!Model.getInstance().isVirtualFileModel())
			Model.setInstance(new VirtualFileModel());
		Model.getInstance().writeFile("/binding.c", "int x;\nint main(void) { return x; }\n");
		CTranslationUnit tu = CVPG.getInstance(database.toString()).acquirePermanentAST("/binding.c");

		// Each analysis instance collects its own initial bindings, here before the tree is
		// changed.
		NameBindingPreservationAnalysis unchanged = new NameBindingPreservationAnalysis("/binding.c");
		unchanged.collectInitialNameBindings(tu);
		RecordingLog unchangedLog = new RecordingLog();
		unchanged.checkNameBindingPreservation(unchangedLog);
		assertFalse(unchangedLog.containsError(), unchangedLog.errors.toString());

		NameBindingPreservationAnalysis analysis = new NameBindingPreservationAnalysis("/binding.c");
		analysis.collectInitialNameBindings(tu);
		tu.getExternalDeclarations().remove(0);
		RecordingLog log = new RecordingLog();
		analysis.checkNameBindingPreservation(log);

		assertTrue(log.errors.toString().contains("will remove the name reference"), log.errors.toString());
		assertTrue(log.errors.toString().contains("from \"x\" on line 2 @/binding.c:31"), log.errors.toString());
		assertTrue(log.errors.toString().contains("to \"x\" on line 1. @/binding.c:4"), log.errors.toString());
	}
}
