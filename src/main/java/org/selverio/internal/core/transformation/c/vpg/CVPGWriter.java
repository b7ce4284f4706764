/*
 * Fills the database for one file. It runs name binding and then call-graph analysis on the file's
 * AST, writing their results to the database, and copies any errors they report into the VPG log.
 */
package org.selverio.internal.core.transformation.c.vpg;

import org.eclipse.rephraserengine.core.vpg.VPGDB;
import org.eclipse.rephraserengine.core.vpg.VPGLog;
import org.eclipse.rephraserengine.core.vpg.VPGWriter;
import org.selverio.internal.core.transformation.c.analysis.callgraph.CallGraphAnalysis;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

final class CVPGWriter extends VPGWriter<CTranslationUnit, Token, CTokenRef> {
    public CVPGWriter(VPGDB<CTranslationUnit, Token, CTokenRef> db, VPGLog<Token, CTokenRef> log) {
        super(db, log);
    }

    @Override
    public void computeDependencies(String filename) {
    }

    @Override
    protected void populateVPG(String filename, CTranslationUnit ast) {
        // A file that could not be parsed gets no entries.
        if(ast == null)
            return;
        // In hypothetical mode, tokens are renumbered before analysis, so the references written
        // use the recomputed offsets.
        if(db.isInHypotheticalMode())
            CVPG.recomputeTokenOffsets(ast);
        ErrorWarningLog semanticErrors = new ErrorWarningLog();
        // Name bindings (with their external edges) and call-graph edges are written per file;
        // errors found are copied into the VPG log.
        CNameBindingAnalysis.analyze(filename, ast, db, semanticErrors);
        CallGraphAnalysis.create(filename, ast, db, semanticErrors);
        semanticErrors.addTo(log);
    }
}
