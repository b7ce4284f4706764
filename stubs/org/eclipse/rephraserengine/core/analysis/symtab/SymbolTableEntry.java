/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.analysis.symtab,
 * written from the project's callers: one entry of a symbol table.
 */
package org.eclipse.rephraserengine.core.analysis.symtab;

/**
 * A name in a namespace of a {@link SymbolTable} scope, with its content.
 */
public class SymbolTableEntry<N, S> {
	private final N namespace;
	private final String name;
	private final S content;

	SymbolTableEntry(N namespace, String name, S content) {
		this.namespace = namespace;
		this.name = name;
		this.content = content;
	}

	/**
	 * @return the content object itself, so changes to it show in the table
	 */
	public S getContent() {
		return content;
	}

	@Override
	public String toString() {
		return namespace + " " + name + ": " + content;
	}
}
