package org.selverio.internal.core.transformation.c.analysis.type;

import java.util.ArrayList;

/**
 * A C function type: the return type and the parameter types in order. A variadic prototype
 * ends its parameters with an {@link EllipsisType}; an empty list stands for both "(void)" and an
 * old-style "()". {@link PointerType} prints a pointer to a function from
 * {@link #getReturnTypeString()} and {@link #getParamString()}.
 */
public final class FunctionType extends Type {
	private Type returnType;

	/**
	 * The list is kept as given. A null list prints "()" like an empty one, but the two are
	 * unequal.
	 */
	private ArrayList<Type> parameters;

	public FunctionType(Type returnType, ArrayList<Type> parameters) {
		this.returnType = returnType;
		this.parameters = parameters;
	}

	public Type getReturnType() {
		return returnType;
	}

	public ArrayList<Type> getParameters() {
		return parameters;
	}

	public String getReturnTypeString() {
		// A null return type prints as "null".
		return String.valueOf(returnType);
	}

	/**
	 * @return the parameter types in parentheses, separated by ", ", e.g. "(int, char *, ...)"
	 */
	public String getParamString() {
		final StringBuilder sb = new StringBuilder("(");
		if (parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(parameters.get(i));
			}
		}
		return sb.append(")").toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (returnType == null ? 0 : returnType.hashCode());
		// List equality follows element order, so (int, char) differs from (char, int).
		result = prime * result + (parameters == null ? 0 : parameters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FunctionType other = (FunctionType) obj;
		return (returnType == null ? other.returnType == null : returnType.equals(other.returnType))
				&& (parameters == null ? other.parameters == null : parameters.equals(other.parameters));
	}

	/**
	 * Prints the type name, e.g. "int (char *, ...)".
	 */
	@Override
	public String toString() {
		return getReturnTypeString() + " " + getParamString();
	}
}
