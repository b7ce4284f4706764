package org.selverio.core.transformation;

/**
 * A source transformation (e.g. a refactoring). It is initialized from a selection, given its
 * arguments through setters marked with {@link UserInputString} or {@link UserInputBoolean},
 * run, and then deinitialized.
 */
public interface ITransformation {

	/** Returns the name shown to the user. */
	String getName();

	/** Returns the name clients use to pick this transformation. */
	String getShortName();

	/**
	 * Compared against a minimum by TransformationEngine.getTransformations(Quality).
	 */
	Quality getQuality();

	/**
	 * These three tell clients which initialize call fits the transformation. No selection is
	 * passed as an empty file selection.
	 */
	boolean canInitializeWithEditorSelection();

	boolean canInitializeWithFileSelection();

	boolean canInitializeWithNoSelection();

	/**
	 * Initializes the transformation from a text selection.
	 *
	 * @return true iff the transformation can run on the selection
	 */
	boolean initialize(String filePath, int offset, int length);

	/**
	 * Initializes the transformation from a set of selected files (empty for no selection).
	 *
	 * @return true iff the transformation can run on the selection
	 */
	boolean initialize(Iterable<String> selection);

	/** Initializes the transformation again on its current selection. */
	boolean reinitialize();

	/** Releases what initialization acquired. */
	void deinitialize();

	/** Runs the transformation, reporting problems to the log, and returns its changes. */
	IPatch run(IErrorLog log, IProgressReporter progressReporter);
}
