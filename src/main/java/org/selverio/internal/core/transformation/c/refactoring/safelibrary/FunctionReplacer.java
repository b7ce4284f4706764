package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.Collections;
import java.util.List;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;

/**
 * Base for replacing a library call with another. Subclasses give the new call and may add
 * statements before or after the call's statement and headers to include.
 */
public abstract class FunctionReplacer {
	/**
	 * Returns a text description of this replacement,
	 * why it is better than the initial function,
	 * etc.
	 */
	public abstract String description();
	
	/**
	 * The core of this class.
	 * 
	 * returns an AST representing the replacement function
	 * 
	 * Throws an SLRException if anything goes wrong.
	 */
	public abstract CFunctionCallExpression getReplacement(
			CFunctionCallExpression init) throws SLRException;
	
	/**
	 * Sometimes a few extra statements are needed in order 
	 * to perform the replacement. Return them in a list
	 * of statements, and they'll be added after the
	 * statement containing the initial function call.
	 * 
	 * Throws an SLRException if anything goes wrong.
	 */
	public List<ICBlockItem> getFollowingStatements(
			final CFunctionCallExpression init) throws SLRException {
		// By default no statements are added.
		return Collections.emptyList();
	}
	
	/**
	 * Sometimes a few extra statements are needed in order 
	 * to perform the replacement. Return them in a list
	 * of statements, and they'll be added before the
	 * statement containing the initial function call.
	 * 
	 * Throws an SLRException if anything goes wrong.
	 */
	public List<ICBlockItem> getPrecedingStatements(
			final CFunctionCallExpression init) throws SLRException {
		// By default no statements are added.
		return Collections.emptyList();
	}
	
	/**
	 * Sometimes additional library headers may need to be included for
	 * the new function to work (eg. #include <assert.h> with assert)
	 */
	public List<String> getNewIncludes() {
		// By default no headers are added.
		return Collections.emptyList();
	}
}
