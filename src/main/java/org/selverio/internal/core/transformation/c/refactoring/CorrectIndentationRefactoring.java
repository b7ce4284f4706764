/*
 * Re-indents the whole file open in the editor, with no checks and no user input. doTransform adds
 * nothing to the patch builder, so the base run, finding it empty, builds the patch from the
 * file's modified AST text.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.reindenter.Reindenter;

/**
 * Corrects the indentation of the file in the editor.
 */
public class CorrectIndentationRefactoring extends CRefactoring {
	@Override
	public String getName() {
		return "Correct Indentation";
	}
	
	@Override
	public String getShortName() {
		return "indent";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_DEVELOPMENT;
	}

	@Override
	protected void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm)
		throws PreconditionFailure {
		// Nothing to check
	}

	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm)
		throws PreconditionFailure {
		// Nothing to validate
	}

	@Override
	protected void doTransform(final IErrorLog status, final IProgressReporter pm) 
		throws PreconditionFailure {
		// The AST is never null here, because run reports a fatal error instead when the file
		// could not be parsed.
		Reindenter.reindent(astOfFileInEditor, astOfFileInEditor);
	}
}
