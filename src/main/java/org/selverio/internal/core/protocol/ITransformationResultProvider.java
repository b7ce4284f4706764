package org.selverio.internal.core.protocol;

import org.selverio.core.transformation.IPatch;

/**
 * Gives the log and the patch of the last transformation run.
 */
public interface ITransformationResultProvider {

	/** Returns the log of the last run, or null if there was none. */
	JSONErrorLog getErrorLog();

	/** Returns the patch of the last run, or null if there was none or it failed. */
	IPatch getPatch();
}
