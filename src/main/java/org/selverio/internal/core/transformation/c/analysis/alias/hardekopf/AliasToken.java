/*
 * Represents a C variable access as its resolved declaration token plus a count of '*'
 * dereferences, so p becomes {declaration of p, 0} and **p becomes {declaration of p, 2}. The node
 * constructor accepts a bare token or a chain of '*' prefix expressions ending in an identifier,
 * and resolves it to a declaration through name binding. Anything else produces an invalid token
 * with a null identifier and -1 dereferences. Equality and hashing use both fields, so these
 * objects can serve as keys in the alias maps.
 */
package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

import java.util.Objects;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class AliasToken {

    private Token identifier;
    private int dereferences;

    public AliasToken(final IASTNode node){
        Token token = null;
        int deref = 0; 

        if(node instanceof Token){
            token = (Token) node;
            deref = 0;
        } else if(node instanceof CPrefixUnaryExpression) {
            //Pointer
            boolean isValidExpression;

            // Validation must come first because the two helpers below never look at operators;
            // skipping it would read &x exactly like *x.
            isValidExpression = this.isValidPrefixExpression((CPrefixUnaryExpression) node);
            if (isValidExpression){
                token = this.getIdentifierFromUnaryExpression((CPrefixUnaryExpression) node);
                deref = this.getDereferencesFromUnaryExpression((CPrefixUnaryExpression) node, 0);
            }
        }

        if(token != null){
            // When name binding returns several declarations, the loop keeps whichever one the
            // set's iteration yields last; an empty set leaves declaredToken null and falls
            // through to the invalid state.
            final Set<Token> declarationtokens = NameBinding.findDeclarationTokens(token);
            Token declaredToken = null;
            for(final Token declarationtoken : declarationtokens){
                declaredToken = declarationtoken;
            }

            if(declaredToken != null){
                this.identifier = declaredToken;
                this.dereferences = deref;
                return;
            }
        }

        // Reached for unsupported nodes such as &x or a[i], or when no declaration is found;
        // isValidAliasToken reports false for this state.
        this.identifier = null;
        this.dereferences = -1;
    }

    public AliasToken(final Token identifier, final int dereferences){
        this.identifier = identifier;
        this.dereferences = dereferences;
    }

    public Token getIdentifier() {
        return this.identifier;
    }

    public int getDereferences(){
        return this.dereferences;
    }

    /**
     * {p,0} gives {p,1}, the token for *p; the declaration is reused rather than resolved again.
     */
    public AliasToken getNextDereference(){
        return new AliasToken(this.identifier, this.dereferences + 1);
    }

    public boolean isValidAliasToken(){
        // Only the failing path of the node constructor sets null and -1 here; the two-argument
        // constructor stores whatever it is given without checks.
        return this.identifier != null && this.dereferences >= 0;
    }

    @Override
    public boolean equals(final Object other) {
        if(!(other instanceof AliasToken)){
            return false;
        }
        return Objects.equals(this.identifier, ((AliasToken)other).identifier) && this.dereferences == ((AliasToken)other).dereferences;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal tokens have equal identifiers and equal counts and
        // therefore equal sums.
        return Objects.hashCode(this.identifier) + this.dereferences;
    }

    @Override
    public String toString(){
        return "{" + this.identifier + "," + String.valueOf(this.dereferences) + "}";
    }

    /**
     * Returns true for pointer prefix types that are starting with '*' and not much else.
     *
     * @param expr  the prefix expression to check.
     * @return  true iff the expression is a pointer prefix type, false otherwise.
     */
    private boolean isValidPrefixExpression(final CPrefixUnaryExpression expr) {
        ICExpression subExpression;

        // Each level of the chain must use '*'; the recursive call below repeats this operator
        // check for every nested level.
        if(!this.isValidPrefix(expr)){
            return false;
        }

        subExpression = expr.getSubexpression();
        if(subExpression instanceof CIdentifierExpression) {
            return true;
        }

        //Nested pointer prefixes.
        if(subExpression instanceof CPrefixUnaryExpression) {
            return this.isValidPrefixExpression((CPrefixUnaryExpression) subExpression);
        }

        return false;
    }

    /**
     * Checks that the given operator represents a valid prefix operator type.
     * Currently includes only '*'.
     *
     * @param expr  the expression with the operator to check.
     * @return  true iff the operator is a valid prefix type, false otherwise.
     */
    private boolean isValidPrefix(final CPrefixUnaryExpression expr) {
        final Token operator = expr.getOperator();

        if(operator.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK){
            return true;
        }

        return false;
    }

    /**
     * Get the identifier from a nested chain of prefix unary expressions.
     * @param expr - parent CPrefixUnaryExpression
     * @return the identifier token of the innermost CIdentifierExpression, or null if there is none
     */
    private Token getIdentifierFromUnaryExpression(final CPrefixUnaryExpression expr) {
        ICExpression subExpression;

        subExpression = expr.getSubexpression();

        // Stops at the first identifier going inward, so for **p this returns the token p.
        if(subExpression instanceof CIdentifierExpression) {
            return ((CIdentifierExpression) subExpression).getIdentifier();
        }
        if(subExpression instanceof CPrefixUnaryExpression) {
            return this.getIdentifierFromUnaryExpression((CPrefixUnaryExpression) subExpression);
        }

        return null;
    }

    /**
     * For **p the outer call sees *p as its subexpression and recurses with count 1; the inner
     * call sees identifier p and returns 2. The -1 result marks a chain not ending in an
     * identifier, which the constructor's validation has already excluded.
     */
    private int getDereferencesFromUnaryExpression(final CPrefixUnaryExpression expr, int dereferenceCount) {
        ICExpression subExpression;

        subExpression = expr.getSubexpression();
        if(subExpression instanceof CIdentifierExpression) {
            ++dereferenceCount;
            return dereferenceCount;
        }

        if(subExpression instanceof CPrefixUnaryExpression) {
            return this.getDereferencesFromUnaryExpression((CPrefixUnaryExpression) subExpression, ++dereferenceCount);
        }

        return -1;
    }
}
