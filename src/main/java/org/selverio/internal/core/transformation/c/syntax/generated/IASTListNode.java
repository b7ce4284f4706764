package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.List;

/**
 * An AST node that is also a list of elements.
 */
public interface IASTListNode<T> extends List<T>, IASTNode {
	/**
	 * Insert the first element before the second element in the list.
	 */
	public void insertBefore(T upper, T lower);
	
	/**
	 * Insert the first element after the second element in the list.
	 */
	public void insertAfter(T upper, T lower);
}
