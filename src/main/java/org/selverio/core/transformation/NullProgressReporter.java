package org.selverio.core.transformation;

/**
 * A progress reporter that ignores every message.
 */
public class NullProgressReporter implements IProgressReporter {

	/**
	 * Messages are dropped, for runs that have no one to show them to.
	 */
	@Override
	public void showProgress(String message) {
	}
}
