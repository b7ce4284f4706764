/*
 * Common type for block items; ICStatement and ICDeclaration both extend it.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICBlockItem extends IASTNode {

}
