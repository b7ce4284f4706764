/*
 * Common type for selection statements, declaring nothing beyond ICStatement.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICSelectionStatement extends IASTNode, ICStatement {

}
