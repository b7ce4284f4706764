/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: the factory through which a VPG builds its parts.
 */
package org.eclipse.rephraserengine.core.vpg;

/**
 * Creates the log, database and writer of a VPG, and the node references it stores.
 *
 * @param <A> the type of the AST root
 * @param <T> the type of the nodes that references point to
 * @param <R> the type of the references
 */
public interface IVPGComponentFactory<A, T, R extends NodeRef<T>> {
	VPGLog<T, R> createLog();

	VPGDB<A, T, R> createDatabase(VPGLog<T, R> log);

	VPGWriter<A, T, R> createVPGWriter(VPGDB<A, T, R> db, VPGLog<T, R> log);

	R getVPGNode(String filename, int offset, int length);
}
