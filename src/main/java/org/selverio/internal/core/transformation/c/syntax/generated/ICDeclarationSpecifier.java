/*
 * Common type for declaration specifier nodes, declaring nothing beyond IASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface ICDeclarationSpecifier extends IASTNode {

}
