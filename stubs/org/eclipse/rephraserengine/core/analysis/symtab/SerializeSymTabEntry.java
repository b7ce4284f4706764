/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.analysis.symtab,
 * written from the project's callers: one entry of a serializable symbol table.
 */
package org.eclipse.rephraserengine.core.analysis.symtab;

import java.io.Serializable;

/**
 * An entry of a {@link SerializeSymTab}: a name, or a named scope holding a nested table. Entries
 * are chained through their parents back to the table's root entry, which has no parent.
 */
public class SerializeSymTabEntry<N, S> implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum TableEntryType {
		TOKEN,
		NAMED_SCOPE
	}

	private N namespace;
	private String name;
	private S content;
	private final SerializeSymTabEntry<N, S> parent;
	private TableEntryType tableEntryType = TableEntryType.TOKEN;
	private SerializeSymTab<N, S> namedScope = null;

	public SerializeSymTabEntry(N namespace, String name, S content, SerializeSymTabEntry<N, S> parent) {
		this.namespace = namespace;
		this.name = name;
		this.content = content;
		this.parent = parent;
	}

	public SerializeSymTabEntry<N, S> getParent() {
		return parent;
	}

	public TableEntryType getTableEntryType() {
		return tableEntryType;
	}

	public void setTableEntryType(TableEntryType tableEntryType) {
		this.tableEntryType = tableEntryType;
	}

	public N getNamespace() {
		return namespace;
	}

	public void setNamespace(N namespace) {
		this.namespace = namespace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public S getContent() {
		return content;
	}

	public void setContent(S content) {
		this.content = content;
	}

	public SerializeSymTab<N, S> getNamedScope() {
		return namedScope;
	}

	public void setNamedScope(SerializeSymTab<N, S> namedScope) {
		this.namedScope = namedScope;
	}
}
