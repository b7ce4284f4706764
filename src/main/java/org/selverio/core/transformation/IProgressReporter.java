package org.selverio.core.transformation;

/**
 * Receives progress messages from a long-running task.
 */
public interface IProgressReporter {

	/** Reports what the task is doing now. */
	void showProgress(String message);
}
