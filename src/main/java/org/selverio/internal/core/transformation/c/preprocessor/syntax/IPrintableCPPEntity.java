package org.selverio.internal.core.transformation.c.preprocessor.syntax;

/**
 * An entity with original text of its own, which may stand in for the tokens of its expansion
 * when the tree is printed.
 */
public interface IPrintableCPPEntity extends ICPPEntity
{
    /**
     * @return the first token of this entity's expansion that reached the parser (a token returns
     *         itself), or <code>null</code> if there is none
     */
    CPPToken getFirstTokenInExpansion();

    /**
     * @return the last token of this entity's expansion that reached the parser (a token returns
     *         itself), or <code>null</code> if there is none
     */
    CPPToken getLastTokenInExpansion();
}
