package org.selverio.internal.core.transformation.c.eval;

/**
 * An interface for querying defined preprocessor macros.
 *
 */
public interface IMacroEnvironment {
	/**
	 * Check whether a macro is defined.
	 *
	 * @param macro the name of the macro
	 * @return {@code true} if the {@code macro} is defined, {@code false} otherwise
	 */
	boolean contains(String macro);
}
