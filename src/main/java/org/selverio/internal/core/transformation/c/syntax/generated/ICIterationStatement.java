/*
 * Common type for loops; CWhileStatement implements it and its accept calls
 * visitICIterationStatement.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICIterationStatement extends IASTNode, ICStatement {

}
