package org.selverio.core.transformation;

/**
 * Collects the fatal errors, errors and warnings a transformation reports.
 */
public interface IErrorLog {

	/** Logs an error that stops the transformation. */
	void addFatalError(String message);

	/**
	 * Logs an error that has no location in a file.
	 */
	void addError(String message);

	/**
	 * Logs an error located in a file.
	 *
	 * @param sourceText  the text of the file the offset refers to
	 */
	void addError(String message, int offset, int length, String sourceText, String filename);

	/**
	 * Logs a problem that does not count as an error.
	 */
	void addWarning(String message);

	/** Returns true iff an error (not a fatal error) has been logged. */
	boolean containsError();

	/** Returns true iff a fatal error has been logged. */
	boolean containsFatalError();
}
