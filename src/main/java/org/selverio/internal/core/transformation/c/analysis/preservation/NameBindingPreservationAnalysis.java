/*
 * Checks that a transformation of a C file keeps every name reference bound to the same
 * declaration. Edges run from each identifier or typedef-name token to the declaration tokens that
 * NameBinding finds for it. collectInitialNameBindings stores these edges for the original
 * translation unit in initialModel. checkNameBindingPreservation later loads and attributes the
 * transformed file through CVPG, stores its edges in finalModel and compares the two sets.
 * Differences the filter does not skip become messages in the log: new edges are quoted from the
 * transformed code and removed ones from the original.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class NameBindingPreservationAnalysis extends PreservationAnalysis<Token>
{
    public NameBindingPreservationAnalysis(IModelFileElement file)
    {
        super(file);
    }

    public NameBindingPreservationAnalysis(String filename)
    {
        super(filename);
    }

    public void collectInitialNameBindings(CTranslationUnit tu)
    {
        // A null unit records no initial bindings.
        if (tu != null) {
            prepareInitialTU(tu);
            collectBindings(tu, initialModel, true);
        }
    }

    public void checkNameBindingPreservation(IErrorLog log)
    {
        checkNameBindingPreservation(log, new FullyPreservingEdgeFilter());
    }


    public void checkNameBindingPreservation(IErrorLog log, IEdgeFilter<Token> filter)
    {
        CTranslationUnit tu = CVPG.getInstance().acquireTransientAST(filename);
        prepareFinalTU(tu);
        addErrors(log, CVPG.getInstance().attribute(filename, true));
        // Any error already in the log, including one added before this call, skips the
        // comparison.
        if (!log.containsError()) {
            collectBindings(tu, finalModel, false);
            finalModel.processDifferencesFrom(initialModel, filter, new NameBindingDifferenceProcessor(log));
        }
    }

    /**
     * Records an edge from each identifier or typedef-name token to every declaration it
     * binds to, other than itself.
     */
    private void collectBindings(CTranslationUnit tu, EdgeSet edgeSet, boolean firstPass)
    {
        for(Token tok : tu.findAllTokens()) {
            if(tok.getTerminal() == InternalCParser.Terminal.IDENTIFIER || tok.getTerminal() == InternalCParser.Terminal.TYPEDEF_NAME) {
                // A token can resolve to several declarations, and each one gives its own edge.
                for(CTokenRef decl : NameBinding.findDeclaration(tok)) {
                    Token declToken = decl.findToken();
                    // This is an identity check: a declaration token that resolves to the token
                    // itself adds no edge.
                    if(declToken != tok)
                        edgeSet.add(tok, declToken);
                }
            }
        }
    }

    private final class NameBindingDifferenceProcessor extends DifferenceProcessor
    {
        private NameBindingDifferenceProcessor(IErrorLog log)
        {
            super(log);
        }

        @Override
        public void processUnexpectedAddition(Token from, Token to)
        {
            addError("Completing this transformation will introduce an unexpected name reference");
            // Continuation lines are indented under the header. Token text is used as is, without
            // the trimming the flow-node analyses apply.
            addError(String.format("    from \"%s\" on line %d",
                getTextInTransformedCode(from),
                getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("    to \"%s\" on line %d.",
                getTextInTransformedCode(to),
                getLineNumInTransformedCode(to)),
                to, true);
        }

        @Override
        public void processUnexpectedDeletion(Token from, Token to)
        {
            addError("Completing this transformation will remove the name reference");
            addError(String.format("    from \"%s\" on line %d",
                getTextInOriginalCode(from),
                getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("    to \"%s\" on line %d.",
                getTextInOriginalCode(to),
                getLineNumInOriginalCode(to)),
                to, false);
        }

        @Override
        public void processUnexpectedTailChange(Token from, Token to, Token origTo)
        {
            String fromOrigText = getTextInOriginalCode(from);
            String fromNewText = getTextInTransformedCode(from);

            // Equal text means the name was kept but its binding moved. Different text means the
            // use was renamed, so the header is worded as a rename.
            if (fromNewText.equals(fromOrigText)) {
                addError(String.format("Completing this transformation will cause \"%s\" (originally on line %d) to refer to a different declaration.",
                    fromOrigText, getLineNumInOriginalCode(from)),
                    from, false);
            } else {
                addError(String.format("Changing \"%s\" to \"%s\" will cause one of its uses to refer to a different declaration.",
                    fromOrigText, fromNewText, getLineNumInOriginalCode(from)),
                    from, false);
            }

            // The remaining lines give the original binding (from and origTo, in the original
            // code), then the new one (from and to, in the transformed code).
            addError(String.format("    In the original file, the use of \"%s\" on line %d",
                fromOrigText, getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("        referred to the declaration of \"%s\" on line %d,",
                getTextInOriginalCode(origTo), getLineNumInOriginalCode(origTo)),
                origTo, false);

            addError(String.format("    but after transformation, the same use of \"%s\" (on line %d)",
                fromNewText, getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("        will refer to the declaration of \"%s\" on line %d.",
                getTextInTransformedCode(to), getLineNumInTransformedCode(to)),
                to, true);
        }
    }
}
