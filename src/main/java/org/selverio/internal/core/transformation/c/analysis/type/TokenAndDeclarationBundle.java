/*
 * Pairs a parser Token with the ASTNode of its declaration in one mutable, package-private holder.
 * Both parts can be replaced through setters after construction, and neither is checked for null.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

final class TokenAndDeclarationBundle {
    private Token token;

    private ASTNode declaration;

    public TokenAndDeclarationBundle(Token token, ASTNode declaration) {
        this.token = token;
        this.declaration = declaration;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public ASTNode getDeclaration() {
        return declaration;
    }

    public void setDeclaration(ASTNode declaration) {
        this.declaration = declaration;
    }
}
