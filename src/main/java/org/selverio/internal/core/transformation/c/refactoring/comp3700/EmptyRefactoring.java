/*
 * Defines a refactoring whose precondition check, input validation and transform all do nothing,
 * so running it leaves the file unchanged; it supplies only a name and a short name.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;

public class EmptyRefactoring extends CRefactoring {

	@Override
	public String getName() {
		return "Empty Refactoring";
	}

	@Override
	public String getShortName() {
		return "empty";
	}
	
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

	}
}
