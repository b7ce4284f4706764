package org.selverio.internal.core.transformation.c.sopt;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;

/**
 * Safe Library Replacement refactoring.
 *
 */
public class SLRRefactoring extends CRefactoring {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

	}

	/**
	 * Returns full name.
	 * @return Full name.
	 */
	@Override
	public String getName() {
		// Shown to users as the full name; getShortName returns its abbreviation, so change the
		// two together.
		return "Safe Library Replacement";
	}

	/**
	 * Returns short name.
	 * @return Short name.
	 */
	@Override
	public String getShortName() {
		// Short name returned alongside getName; it is the initials of the full name.
		return "SLR";
	}
}
