/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.analysis.symtab,
 * written from the project's callers: a scoped symbol table.
 */
package org.eclipse.rephraserengine.core.analysis.symtab;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One scope of a symbol table. Each scope maps names to entries, separately per namespace, and
 * knows its enclosing scope; look-ups search this scope and then the enclosing ones. A named scope
 * is a child scope that its enclosing scope also keeps under a name (the member table of a struct
 * or union, for instance). The current pointer is the entry last entered or ensured in this scope.
 *
 * @param <N> the type of the namespaces
 * @param <S> the type of the entries' content
 */
public class SymbolTable<N, S> {
	private final SymbolTable<N, S> parent;
	private final Map<N, Map<String, SymbolTableEntry<N, S>>> entries = new HashMap<N, Map<String, SymbolTableEntry<N, S>>>();
	private final Map<String, SymbolTable<N, S>> namedScopes = new HashMap<String, SymbolTable<N, S>>();
	private SymbolTableEntry<N, S> currentPointer = null;

	/**
	 * Creates an outermost scope.
	 */
	public SymbolTable() {
		this(null);
	}

	private SymbolTable(SymbolTable<N, S> parent) {
		this.parent = parent;
	}

	private Map<String, SymbolTableEntry<N, S>> localEntries(N namespace) {
		Map<String, SymbolTableEntry<N, S>> result = entries.get(namespace);
		if (result == null) {
			result = new LinkedHashMap<String, SymbolTableEntry<N, S>>();
			entries.put(namespace, result);
		}
		return result;
	}

	/**
	 * @return the entry for the name in this scope or the nearest enclosing one that has it, or
	 *         null
	 */
	public SymbolTableEntry<N, S> foundEntryAt(N namespace, String name) {
		for (SymbolTable<N, S> scope = this; scope != null; scope = scope.parent) {
			Map<String, SymbolTableEntry<N, S>> local = scope.entries.get(namespace);
			if (local != null && local.containsKey(name))
				return local.get(name);
		}
		return null;
	}

	/**
	 * @return the content for the name in this scope or the nearest enclosing one, or null
	 */
	public S lookup(N namespace, String name) {
		SymbolTableEntry<N, S> entry = foundEntryAt(namespace, name);
		return entry == null ? null : entry.getContent();
	}

	public boolean contains(N namespace, String name) {
		return foundEntryAt(namespace, name) != null;
	}

	/**
	 * Adds the name to this scope, replacing any entry it had here.
	 */
	public void enter(N namespace, String name, S content) {
		currentPointer = new SymbolTableEntry<N, S>(namespace, name, content);
		localEntries(namespace).put(name, currentPointer);
	}

	/**
	 * Adds the name to this scope unless it is there already, in which case the existing entry is
	 * kept and becomes the current pointer.
	 */
	public void ensure(N namespace, String name, S content) {
		SymbolTableEntry<N, S> existing = localEntries(namespace).get(name);
		if (existing == null)
			enter(namespace, name, content);
		else
			currentPointer = existing;
	}

	/**
	 * Removes the name from this scope.
	 */
	public void remove(N namespace, String name) {
		localEntries(namespace).remove(name);
	}

	/**
	 * @return a copy of the names and contents of this scope alone, in the order they were entered
	 */
	public Map<String, S> getLocalEntriesIn(N namespace) {
		Map<String, S> result = new LinkedHashMap<String, S>();
		for (Map.Entry<String, SymbolTableEntry<N, S>> entry : localEntries(namespace).entrySet())
			result.put(entry.getKey(), entry.getValue().getContent());
		return result;
	}

	public SymbolTableEntry<N, S> getCurrentPointer() {
		return currentPointer;
	}

	/**
	 * @return a new scope inside this one
	 */
	public SymbolTable<N, S> enterScope() {
		return new SymbolTable<N, S>(this);
	}

	/**
	 * @return a new scope inside this one, which this one also keeps under the given name
	 */
	public SymbolTable<N, S> enterNamedScope(String name) {
		SymbolTable<N, S> scope = enterScope();
		namedScopes.put(name, scope);
		return scope;
	}

	/**
	 * @return the enclosing scope; the outermost scope returns itself
	 */
	public SymbolTable<N, S> exitScope() {
		return parent == null ? this : parent;
	}

	/**
	 * @return the named scope kept by this scope or the nearest enclosing one that has it, or null
	 */
	public SymbolTable<N, S> getNamedScope(String name) {
		SymbolTable<N, S> scope = getStartingScope(name);
		return scope == null ? null : scope.namedScopes.get(name);
	}

	/**
	 * @return this scope or the nearest enclosing one that keeps a named scope of that name, or
	 *         null
	 */
	public SymbolTable<N, S> getStartingScope(String name) {
		for (SymbolTable<N, S> scope = this; scope != null; scope = scope.parent)
			if (scope.namedScopes.containsKey(name))
				return scope;
		return null;
	}

	public SymbolTable<N, S> outermostScope() {
		SymbolTable<N, S> scope = this;
		while (scope.parent != null)
			scope = scope.parent;
		return scope;
	}

	public boolean isOutermostScope() {
		return parent == null;
	}
}
