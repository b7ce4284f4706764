/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: the database that holds a VPG's edges.
 */
package org.eclipse.rephraserengine.core.vpg;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Stores the edges of a VPG and the modification stamp each file had when it was last indexed.
 * An edge belongs to the file of its source.
 */
public abstract class VPGDB<A, T, R extends NodeRef<T>> {
	/**
	 * @return the current modification stamp of the given file
	 */
	public abstract long getModificationStamp(String filename);

	/**
	 * @return the stamp recorded when the file was last indexed, or null if it never was
	 */
	public abstract Long getIndexedStamp(String filename);

	public abstract void setIndexedStamp(String filename, long stamp);

	/**
	 * Adds the edge unless the database already holds it.
	 */
	public abstract void ensure(VPGEdge<A, T, R> edge);

	/**
	 * @return the edges whose source lies in the given file
	 */
	public abstract List<VPGEdge<A, T, R>> getAllEdgesFor(String filename);

	public abstract List<VPGEdge<A, T, R>> getIncomingEdgesTo(NodeRef<?> sink);

	public abstract List<VPGEdge<A, T, R>> getOutgoingEdgesFrom(NodeRef<?> source);

	/**
	 * Removes the edges whose source lies in the given file.
	 */
	public abstract void deleteAllEdgesFor(String filename);

	/**
	 * Removes the file's stamp and every edge with an end in the file.
	 */
	public abstract void deleteAllEntriesFor(String filename);

	/**
	 * @return every file that has a stamp or an edge end
	 */
	public abstract Set<String> listAllFilenames();

	/**
	 * Writes the database to its storage.
	 */
	public abstract void flush() throws IOException;

	/**
	 * This database has no hypothetical mode, in which changes would be kept apart from the stored
	 * edges until committed.
	 */
	public boolean isInHypotheticalMode() {
		return false;
	}
}
