/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.analysis.symtab,
 * written from the project's callers: a symbol table that can be serialized.
 */
package org.eclipse.rephraserengine.core.analysis.symtab;

import java.io.Serializable;

import org.eclipse.rephraserengine.core.analysis.symtab.SerializeSymTabEntry.TableEntryType;

/**
 * A symbol table kept as a chain of entries, newest first: the current pointer is the entry last
 * entered, and each entry's parent is the one before it, back to a root entry without a parent.
 */
public class SerializeSymTab<N, S> implements Serializable {
	private static final long serialVersionUID = 1L;

	private SerializeSymTabEntry<N, S> currentPointer = new SerializeSymTabEntry<N, S>(null, null, null, null);

	public SerializeSymTabEntry<N, S> getCurrentPointer() {
		return currentPointer;
	}

	/**
	 * Adds a name; it becomes the current pointer.
	 */
	public void enter(N namespace, String name, S content) {
		currentPointer = new SerializeSymTabEntry<N, S>(namespace, name, content, currentPointer);
	}

	/**
	 * Adds an entry for a named scope, which becomes the current pointer.
	 *
	 * @return the new, empty table of the named scope
	 */
	public SerializeSymTab<N, S> enterNamedScope(String name) {
		SerializeSymTab<N, S> scope = new SerializeSymTab<N, S>();
		currentPointer = new SerializeSymTabEntry<N, S>(null, name, null, currentPointer);
		currentPointer.setTableEntryType(TableEntryType.NAMED_SCOPE);
		currentPointer.setNamedScope(scope);
		return scope;
	}
}
