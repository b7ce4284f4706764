/*
 * Mutable holder for a symbol-table entry: a token reference, an optional named scope and a type.
 * The one- and two-argument constructors leave the type null, and the one-argument constructor
 * also leaves the scope null. hasNamedScope only tests for null, so an empty scope string still
 * counts as present.
 */
package org.selverio.internal.core.transformation.c.vpg;

import org.selverio.internal.core.transformation.c.analysis.type.Type;

public class SymTabEntryContent {
	private CTokenRef tokenRef;
	private String namedScope;
	private Type type;

	public void setTokenRef(CTokenRef tokenRef) {
		this.tokenRef = tokenRef;
	}

	public void setNamedScope(String namedScope) {
		this.namedScope = namedScope;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public SymTabEntryContent(CTokenRef tokenRef) {
		this.tokenRef = tokenRef;
		this.namedScope = null;
	}

	public SymTabEntryContent(CTokenRef tokenRef, String namedScope) {
		this.tokenRef = tokenRef;
		this.namedScope = namedScope;
	}

	public SymTabEntryContent(CTokenRef tokenRef, String namedScope, Type type) {
		super();
		this.tokenRef = tokenRef;
		this.namedScope = namedScope;
		this.type = type;
	}

	public CTokenRef getTokenRef() {
		return tokenRef;
	}

	public String getNamedScope() {
		return namedScope;
	}

	public Type getType() {
		return type;
	}

	public boolean hasNamedScope() {
		return namedScope != null;
	}
	
}
