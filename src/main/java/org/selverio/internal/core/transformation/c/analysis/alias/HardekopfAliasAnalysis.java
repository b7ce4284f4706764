package org.selverio.internal.core.transformation.c.analysis.alias;

import java.util.Collections;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.NullErrorLog;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasData;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.HardekopfAnalysis;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;

/**
 * Wraps the Galois implementation of Hardekopf's flow-insensitive pointer analysis, providing methods to
 * query the data it generates.
 */
public final class HardekopfAliasAnalysis {

    /**
     * Null when the analysis failed. The query methods dereference it without a check.
     */
    private AliasData data;

    /**
     * This constructor takes a translation unit and runs the flow-insensitive pointer analysis on it with no error log
     * provided.
     *
     * @param ast the abstract syntax tree of the translation unit to run alias analysis on.
     */
    public HardekopfAliasAnalysis(final CTranslationUnit ast) {
        this(ast, new NullErrorLog());
    }

    /**
     * This constructor takes a translation unit and runs the flow-insensitive pointer analysis on it with an error log
     * provided.
     *
     * @param ast the abstract syntax tree of the translation unit to run alias analysis on.
     * @param errorLog the error log to report errors to.
     */
    public HardekopfAliasAnalysis(final CTranslationUnit ast, final IErrorLog errorLog) {
        // run returns null after reporting any failure to errorLog.
        this.data = HardekopfAnalysis.run(ast, errorLog);
    }

    /**
     * After constructing this object, clients should check this method to ensure that the analysis was successful.
     *
     * @return true if the analysis succeeded, false if an error occured during analysis (in which case the query
     * methods must not be used).
     */
    public boolean wasAnalysisSuccessful() {
        return this.data != null;
    }

    /**
     * Get all alias tokens that point to the given one.
     *
     * @param identifier  the alias token to query.
     * @return  an unmodifiable set of pointer alias tokens.
     */
    public Set<AliasToken> thoseThatPointTo(final AliasToken identifier) {
        // The wrapper stops callers from altering the set held inside data.
        return Collections.unmodifiableSet(this.data.thoseThatPointTo(identifier));
    }

    /**
     * Get all alias tokens that the given one points to.
     *
     * @param identifier  the alias token to query.
     * @return  an unmodifiable set of pointed-to alias tokens.
     */
    public Set<AliasToken> thosePointedToBy(final AliasToken identifier) {
        return Collections.unmodifiableSet(this.data.thosePointedToBy(identifier));
    }

    /**
     * Get all alias tokens that may refer to the same object as the given one, including the given one.
     *
     * @param identifier  the alias token to query.
     * @return  an unmodifiable set of alias tokens.
     */
    public Set<AliasToken> aliasesOf(final AliasToken identifier) {
        return Collections.unmodifiableSet(this.data.aliasesOf(identifier));
    }
}
