/*
 * Common type for jump statements, declaring nothing beyond ICStatement.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICJumpStatement extends IASTNode, ICStatement {

}
