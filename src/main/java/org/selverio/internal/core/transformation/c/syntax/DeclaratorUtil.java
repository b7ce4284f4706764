package org.selverio.internal.core.transformation.c.syntax;

import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Contains static utility methods for working with declarators.
 */

public final class DeclaratorUtil {

  /**
   * Constructor is private, so no instances of this class can be created.
   */
  private DeclaratorUtil() {
    // empty
  }

  /**
   * Getter for the identifier contained in the given direct declarator.
   *
   * @param decl the direct declarator to use as reference
   *
   * @return the identifier represented by the direct declarator
   */
  public static Token getDeclaratorIdentifier(final CDirectDeclarator decl) {
    if (decl == null) {
      return null;
    }

    // A direct declarator holds either an identifier or a nested declarator or direct declarator;
    // they are tried in that order and the first one present wins.
    if (decl.getIdentifier() != null) {
      return decl.getIdentifier();
    }

    if (decl.getDeclarator() != null) {
      // A nested declarator such as "(*p)" is unwrapped until its identifier is found; null
      // results if none holds one, e.g. an abstract declarator.
      return getDeclaratorIdentifier(decl.getDeclarator());
    }

    if (decl.getDirectDeclarator() != null) {
      return getDeclaratorIdentifier(decl.getDirectDeclarator());
    }
    return null;
  }

  /**
   * Getter for the identifier contained in the given declarator.
   *
   * @param node the declarator to use as reference
   *
   * @return the identifier represented by the direct declarator
   */
  public static Token getDeclaratorIdentifier(final CDeclarator node) {
    if (node == null) {
      return null;
    }

    // Pointer parts of the declarator are skipped; only the direct declarator can carry the name.
    CDirectDeclarator decl = node.getDirectDeclarator();
    if (decl != null) {
      return getDeclaratorIdentifier(decl);
    }
    return null;

  }

}
