/*
 * Builds, for each translation unit, a list of that AST's tokens in the order the visitor reaches
 * them, so that a token can be found by its stream offset and length. A static cache maps each AST
 * to its list. The AST is held weakly as the key and the list is held weakly as the value, so
 * neither keeps the other alive. A lookup whose list has been collected builds a new one.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.eclipse.rephraserengine.core.util.TokenList;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public final class CTokenList extends TokenList<Token> {    
    /**
     * Entries can outlive their lists, because the WeakReference may be cleared while the key
     * stays, so readers must treat a cleared reference like a missing entry.
     */
    private static WeakHashMap<CTranslationUnit, WeakReference<CTokenList>> tokenLists = new WeakHashMap<CTranslationUnit, WeakReference<CTokenList>>();
    
    public static CTokenList getTokenListFor(CTranslationUnit ast) {
        WeakReference<CTokenList> resultRef = tokenLists.get(ast);
        // A missing entry and a cleared reference both give null here, and either case leads to a
        // rebuild.
        CTokenList result = (resultRef == null) ? null : resultRef.get();
        if(result == null) {
            return recreateTokenListFor(ast);
        } else
            return result;
    }
    
    /**
     * If the offsets in the token list ever change, you should call this to
     * recreate it.
     */
    public static CTokenList recreateTokenListFor(CTranslationUnit ast) {
        CTokenList list = new CTokenList(ast);
        // Replaces any earlier list for the same AST, so later lookups see the new offsets.
        tokenLists.put(ast, new WeakReference<CTokenList>(list));
        return list;
    }
    
    private CTokenList(CTranslationUnit ast) {
        // With a null AST no tokens are added.
        if(ast != null) {
            ast.accept(new ASTVisitor() {
                @Override
                public void visitToken(Token token) {
                    // Tokens are appended in visit order, which is the order the list indexes them
                    // by.
                    CTokenList.this.add(token);
                }
            });
        }
    }

    @Override
    protected Token[] createTokenArray(int size) {
        return new Token[size];
    }

    @Override
    protected int getStreamOffset(Token token) {
        return token.getOffset();
    }

    @Override
    protected int getLength(Token token) {
        return token.getLength();
    }

    @Override
    protected int getLine(Token token) {
        // Line numbers are not kept for C tokens, so any call for a line fails with this
        // exception.
        throw new UnsupportedOperationException("BCTokenList#getLine");
    }
}
