/*
 * Implements IErrorLog by discarding every call, so a run can go ahead with no log.
 */
package org.selverio.core.transformation;

/**
 * An error log that discards every entry.
 */
public class NullErrorLog implements IErrorLog {

	@Override
	public void addFatalError(String message) {
	}

	@Override
	public void addError(String message) {
	}

	@Override
	public void addError(String message, int offset, int length, String sourceText, String filename) {
	}

	@Override
	public void addWarning(String message) {
	}

	@Override
	public boolean containsError() {
		// This is false even after addError, because nothing is recorded.
		return false;
	}

	@Override
	public boolean containsFatalError() {
		return false;
	}
}
