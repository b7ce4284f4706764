package org.selverio.internal.core.transformation.c.analysis.name;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Analyses to find the declaration of an Token that corresponds to a C program Entity.
 */
public final class NameBinding
{
    /**
     * Holds only static lookups and is never instantiated.
     */
    private NameBinding()
    {
    }

    /**
     * Find declaration of the given name-token.
     *
     * @param token the token
     * @return initial declaration of the argument token
     */
    public static Set<CTokenRef> findDeclaration(Token token)
    {
        if (token == null)
        {
            throw new IllegalArgumentException("token cannot be null");
        }

        // If a binding is already stored on the token, return it.
        if (token.getAttribute("NAME_BINDING") != null)
        {
            return (Set<CTokenRef>) token.getAttribute("NAME_BINDING");
        }

        // If token is a declaration token return the same token.
        if (isIdentifier(token) && (token.findNearestAncestor(CDeclaration.class) != null
                || token.findNearestAncestor(CParameterDeclaration.class) != null))
        {
            return Collections.singleton(CVPG.getInstance().getTokenRef(token));
        }

        // return the declaration from Name_Binding
        return token.getAttribute("NAME_BINDING", Collections.emptySet());
    }

    /**
     * Find declaration token of the given name-token.
     * 
     * @param token name token
     * @return set of declaration tokens
     */
    public static Set<Token> findDeclarationTokens(Token token)
    {
        // Declarations stored as references are turned back into tokens. Duplicates collapse in
        // the set, and a reference that finds no token adds whatever findToken returns.
        Set<CTokenRef> tokenRefs = findDeclaration(token);
        HashSet<Token> tokens = new HashSet<>();
        for (CTokenRef tokenRef : tokenRefs)
        {
            Token declaredToken = tokenRef.findToken();
            tokens.add(declaredToken);
        }
        return tokens;
    }

    /**
     * Checks whether the token is an identifier or a typedef name.
     */
    private static boolean isIdentifier(Token token)
    {
        return token.getTerminal() == InternalCParser.Terminal.IDENTIFIER
                || token.getTerminal() == InternalCParser.Terminal.TYPEDEF_NAME;
    }

    /**
     * Find all reference of the given name-token.
     *
     * @param token the token
     * @return set of referenced of the argument token
     */
    public static Set<CTokenRef> findReferences(Token token)
    {
        if (token == null)
        {
            throw new IllegalArgumentException("token cannot be null");
        }

        // Reads only the stored NAME_REFERENCES attribute and returns an empty set when none has
        // been stored.
        return token.getAttribute("NAME_REFERENCES", Collections.emptySet());
    }

}
