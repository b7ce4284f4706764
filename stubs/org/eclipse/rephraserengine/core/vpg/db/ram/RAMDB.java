/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.vpg.db.ram,
 * written from the project's callers: a VPG database held in memory and saved to a file.
 */
package org.eclipse.rephraserengine.core.vpg.db.ram;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.rephraserengine.core.vpg.IVPGComponentFactory;
import org.eclipse.rephraserengine.core.vpg.NodeRef;
import org.eclipse.rephraserengine.core.vpg.VPGDB;
import org.eclipse.rephraserengine.core.vpg.VPGEdge;

/**
 * Keeps the edges and stamps in memory, indexed by source file and by each end. The file is read
 * on first use (through {@link #readObject(ObjectInputStream)}, not from the constructor, so that
 * no subclass code runs during construction) and written by {@link #flush()}. A missing or
 * unreadable file gives an empty database.
 */
public abstract class RAMDB<A, T, R extends NodeRef<T>> extends VPGDB<A, T, R> {
	private final File file;
	private boolean loaded = false;

	private HashMap<String, Long> stamps = new HashMap<String, Long>();
	private final Map<String, Set<VPGEdge<A, T, R>>> edgesBySourceFile = new HashMap<String, Set<VPGEdge<A, T, R>>>();
	private final Map<NodeRef<?>, Set<VPGEdge<A, T, R>>> edgesBySource = new HashMap<NodeRef<?>, Set<VPGEdge<A, T, R>>>();
	private final Map<NodeRef<?>, Set<VPGEdge<A, T, R>>> edgesBySink = new HashMap<NodeRef<?>, Set<VPGEdge<A, T, R>>>();

	/**
	 * The references are stored as they are, so the factory is not needed to rebuild them.
	 */
	public RAMDB(IVPGComponentFactory<A, T, R> factory, File file) {
		this.file = file;
	}

	/**
	 * Reads one object of the saved database.
	 */
	protected Object readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		return in.readObject();
	}

	@SuppressWarnings("unchecked")
	private void load() {
		if (loaded)
			return;
		loaded = true;
		if (!file.isFile() || file.length() == 0)
			return;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			HashMap<String, Long> savedStamps = (HashMap<String, Long>) readObject(in);
			List<VPGEdge<A, T, R>> savedEdges = (List<VPGEdge<A, T, R>>) readObject(in);
			stamps = savedStamps;
			for (VPGEdge<A, T, R> edge : savedEdges)
				ensure(edge);
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			stamps = new HashMap<String, Long>();
			edgesBySourceFile.clear();
			edgesBySource.clear();
			edgesBySink.clear();
		}
	}

	@Override
	public void flush() throws IOException {
		load();
		List<VPGEdge<A, T, R>> edges = new ArrayList<VPGEdge<A, T, R>>();
		for (Set<VPGEdge<A, T, R>> fileEdges : edgesBySourceFile.values())
			edges.addAll(fileEdges);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(stamps);
			out.writeObject(edges);
		}
	}

	@Override
	public Long getIndexedStamp(String filename) {
		load();
		return stamps.get(filename);
	}

	@Override
	public void setIndexedStamp(String filename, long stamp) {
		load();
		stamps.put(filename, stamp);
	}

	@Override
	public void ensure(VPGEdge<A, T, R> edge) {
		load();
		if (!index(edgesBySourceFile, edge.getSource().getFilename(), edge))
			return;
		index(edgesBySource, edge.getSource(), edge);
		index(edgesBySink, edge.getSink(), edge);
	}

	private static <K, E> boolean index(Map<K, Set<E>> map, K key, E edge) {
		Set<E> edges = map.get(key);
		if (edges == null) {
			edges = new LinkedHashSet<E>();
			map.put(key, edges);
		}
		return edges.add(edge);
	}

	private static <K, E> void unindex(Map<K, Set<E>> map, K key, E edge) {
		Set<E> edges = map.get(key);
		if (edges != null && edges.remove(edge) && edges.isEmpty())
			map.remove(key);
	}

	private void delete(VPGEdge<A, T, R> edge) {
		unindex(edgesBySourceFile, edge.getSource().getFilename(), edge);
		unindex(edgesBySource, edge.getSource(), edge);
		unindex(edgesBySink, edge.getSink(), edge);
	}

	private static <E> List<E> copy(Set<E> edges) {
		return edges == null ? Collections.<E>emptyList() : new ArrayList<E>(edges);
	}

	@Override
	public List<VPGEdge<A, T, R>> getAllEdgesFor(String filename) {
		load();
		return copy(edgesBySourceFile.get(filename));
	}

	@Override
	public List<VPGEdge<A, T, R>> getIncomingEdgesTo(NodeRef<?> sink) {
		load();
		return copy(edgesBySink.get(sink));
	}

	@Override
	public List<VPGEdge<A, T, R>> getOutgoingEdgesFrom(NodeRef<?> source) {
		load();
		return copy(edgesBySource.get(source));
	}

	@Override
	public void deleteAllEdgesFor(String filename) {
		for (VPGEdge<A, T, R> edge : getAllEdgesFor(filename))
			delete(edge);
	}

	@Override
	public void deleteAllEntriesFor(String filename) {
		deleteAllEdgesFor(filename);
		for (NodeRef<?> sink : new ArrayList<NodeRef<?>>(edgesBySink.keySet()))
			if (filename.equals(sink.getFilename()))
				for (VPGEdge<A, T, R> edge : copy(edgesBySink.get(sink)))
					delete(edge);
		stamps.remove(filename);
	}

	@Override
	public Set<String> listAllFilenames() {
		load();
		Set<String> result = new TreeSet<String>(stamps.keySet());
		for (NodeRef<?> source : edgesBySource.keySet())
			if (source.getFilename() != null)
				result.add(source.getFilename());
		for (NodeRef<?> sink : edgesBySink.keySet())
			if (sink.getFilename() != null)
				result.add(sink.getFilename());
		return result;
	}
}
