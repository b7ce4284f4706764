/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: the part of a VPG that indexes one file.
 */
package org.eclipse.rephraserengine.core.vpg;

/**
 * Computes the edges of one file and records them in the database. The VPG calls
 * {@link #computeDependencies(String)} and then {@link #populateVPG(String, Object)} each time it
 * indexes a file.
 */
public abstract class VPGWriter<A, T, R extends NodeRef<T>> {
	protected final VPGDB<A, T, R> db;
	protected final VPGLog<T, R> log;

	public VPGWriter(VPGDB<A, T, R> db, VPGLog<T, R> log) {
		this.db = db;
		this.log = log;
	}

	/**
	 * Records the files that the given file depends on.
	 */
	public abstract void computeDependencies(String filename);

	/**
	 * Records the edges of the given file; the AST is null when the file could not be parsed.
	 */
	protected abstract void populateVPG(String filename, A ast);
}
