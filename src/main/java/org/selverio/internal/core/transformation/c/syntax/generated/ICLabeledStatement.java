/*
 * Common type for labeled statements, declaring nothing beyond ICStatement.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICLabeledStatement extends IASTNode, ICStatement {

}
