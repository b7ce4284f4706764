/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg,
 * written from the project's callers: a virtual program graph, that is, a cache of ASTs plus a
 * database of edges between their nodes.
 */
package org.eclipse.rephraserengine.core.vpg;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the ASTs of files and keeps the edge database up to date.
 * <p>
 * A permanent AST is held until it is released as often as it was acquired; while it is held,
 * every acquisition of that file, permanent or transient, returns the same AST object, so that
 * callers share one tree and its edits. A transient AST is cached softly and reused while the
 * file's modification stamp is unchanged. A released permanent AST is dropped, since it may have
 * been edited.
 *
 * @param <A> the type of the AST root
 * @param <T> the type of the nodes that references point to
 * @param <R> the type of the references
 */
public abstract class VPG<A, T, R extends NodeRef<T>> {
	private final VPGLog<T, R> log;
	final VPGDB<A, T, R> db;
	private final VPGWriter<A, T, R> writer;

	private final Map<String, A> permanentASTs = new HashMap<String, A>();
	private final Map<String, TransientAST<A>> transientASTs = new HashMap<String, TransientAST<A>>();

	private static final class TransientAST<A> {
		final SoftReference<A> ast;
		final long stamp;

		TransientAST(A ast, long stamp) {
			this.ast = new SoftReference<A>(ast);
			this.stamp = stamp;
		}
	}

	/**
	 * Only builds the parts; it parses nothing and asks the database nothing, since subclasses
	 * are not ready yet.
	 */
	protected VPG(IVPGComponentFactory<A, T, R> factory) {
		this.log = factory.createLog();
		this.db = factory.createDatabase(log);
		this.writer = factory.createVPGWriter(db, log);
	}

	/**
	 * @return the AST of the file, or null if it cannot be parsed
	 */
	protected abstract A parse(String filename);

	/**
	 * Called after each parse, to attach further information to the AST.
	 */
	protected abstract void attribute(String filename, A ast);

	public abstract String getSourceCodeFromAST(A ast);

	public abstract String describeEdgeType(int edgeType);

	public abstract String describeAnnotationType(int annotationType);

	/**
	 * @return true if the name stands for no real file, only for an end of edges
	 */
	public abstract boolean isVirtualFile(String filename);

	public VPGLog<T, R> getLog() {
		return log;
	}

	/**
	 * @return the held AST of the file if there is one, else a cached or new parse, or null if the
	 *         file cannot be parsed
	 */
	public A acquireTransientAST(String filename) {
		A ast = permanentASTs.get(filename);
		if (ast != null)
			return ast;
		long stamp = db.getModificationStamp(filename);
		TransientAST<A> cached = transientASTs.get(filename);
		if (cached != null && cached.stamp == stamp) {
			ast = cached.ast.get();
			if (ast != null)
				return ast;
		}
		transientASTs.remove(filename);
		ast = parse(filename);
		if (ast != null) {
			transientASTs.put(filename, new TransientAST<A>(ast, stamp));
			attribute(filename, ast);
		}
		return ast;
	}

	/**
	 * Holds the AST of the file until {@link #releaseAST(String)}. Acquiring a held file again gives
	 * the same AST and adds no hold: refactorings run inside another acquire it but never release it.
	 *
	 * @return the AST, or null (and nothing held) if the file cannot be parsed
	 */
	public A acquirePermanentAST(String filename) {
		A ast = permanentASTs.get(filename);
		if (ast == null) {
			ast = acquireTransientAST(filename);
			if (ast == null)
				return null;
			transientASTs.remove(filename);
			permanentASTs.put(filename, ast);
		}
		return ast;
	}

	/**
	 * Drops the hold on the file's AST.
	 */
	public void releaseAST(String filename) {
		permanentASTs.remove(filename);
	}

	/**
	 * @return the name of the file whose AST this is (compared by identity), or null if the VPG
	 *         did not hand it out or no longer knows it
	 */
	public String getFilenameCorrespondingTo(A ast) {
		for (Map.Entry<String, A> entry : permanentASTs.entrySet())
			if (entry.getValue() == ast)
				return entry.getKey();
		for (Map.Entry<String, TransientAST<A>> entry : transientASTs.entrySet())
			if (entry.getValue().ast.get() == ast)
				return entry.getKey();
		return null;
	}

	/**
	 * @return true if the file was never indexed or has changed since
	 */
	public boolean isOutOfDate(String filename) {
		Long indexed = db.getIndexedStamp(filename);
		return indexed == null || indexed != db.getModificationStamp(filename);
	}

	/**
	 * Indexes the file again: drops its edges, has the writer compute them from its AST, and
	 * records its modification stamp.
	 */
	public void forceRecomputationOfEdgesAndAnnotations(String filename) {
		long stamp = db.getModificationStamp(filename);
		db.deleteAllEdgesFor(filename);
		writer.computeDependencies(filename);
		writer.populateVPG(filename, acquireTransientAST(filename));
		db.setIndexedStamp(filename, stamp);
	}

	public Iterable<String> listAllFilenames() {
		return db.listAllFilenames();
	}

	public Iterable<VPGEdge<A, T, R>> getAllEdgesFor(String filename) {
		return db.getAllEdgesFor(filename);
	}

	/**
	 * This VPG records no annotations: no writer of the project produces any.
	 */
	public Iterable<Object> getAllAnnotationsFor(String filename) {
		return Collections.emptyList();
	}

	/**
	 * This VPG records no dependencies between files: no writer of the project computes any.
	 */
	public Iterable<String> getIncomingDependenciesTo(String filename) {
		return Collections.emptyList();
	}

	/**
	 * This VPG records no dependencies between files: no writer of the project computes any.
	 */
	public Iterable<String> getOutgoingDependenciesFrom(String filename) {
		return Collections.emptyList();
	}

	public void deleteAllEntriesFor(String filename) {
		db.deleteAllEntriesFor(filename);
	}

	/**
	 * Writes the database to its file; a failure is logged.
	 */
	public void flushDatabase() {
		try {
			db.flush();
		} catch (IOException e) {
			log.logError(e);
		}
	}
}
