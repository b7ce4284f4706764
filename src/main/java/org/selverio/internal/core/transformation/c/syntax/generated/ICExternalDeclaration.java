/*
 * Common type for top-level declarations; ICDeclaration extends it, declaring nothing beyond
 * IASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICExternalDeclaration extends IASTNode {

}
