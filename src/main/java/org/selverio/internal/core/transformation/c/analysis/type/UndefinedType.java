/*
 * A Type with no fields whose only behavior is a fixed printed label.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

public class UndefinedType extends Type {

	/**
	 * default constructor for UndefinedType.
	 */
	public UndefinedType() {
	}

	@Override
	public String toString() {
		return "Undefined Type";
	}
}
