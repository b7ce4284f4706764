/*
 * Checks that a transformation of a C file keeps its definition-use relations.
 * collectInitialDependencies runs the definition-use analysis on the original translation unit and
 * stores each pair as an edge in initialModel. A later checkDependencyPreservation call analyzes
 * the transformed file the same way into finalModel and compares the two sets. Differences the
 * filter does not skip reach the inner processor, which sets hasError for each one and writes a
 * message unless disableErrorLogging was called. A caller can turn logging off, run the check and
 * read getHasError as a yes-or-no answer.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.definitionusechain.DefinitionUse;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class DefinitionUsePreservationAnalysis extends PreservationAnalysis<ICFlowNode>
{
    /**
     * When false, the processor still records differences in hasError but writes no messages.
     */
    private boolean logErrors = true;
    /**
     * Set on the first reported difference and never reset, so it covers every check run on this
     * instance so far.
     */
    private boolean hasError = false;

    public DefinitionUsePreservationAnalysis(IModelFileElement file)
    {
        super(file);
    }

    public DefinitionUsePreservationAnalysis(String filename)
    {
        super(filename);
    }

    public void collectInitialDependencies(CTranslationUnit tu)
    {
        if (tu != null) {
            prepareInitialTU(tu);
            collectBindings(tu, initialModel, true);
        }
    }

    public void checkDependencyPreservation(IErrorLog log)
    {
        checkDependencyPreservation(log, new FullyPreservingEdgeFilter());
    }


    public void checkDependencyPreservation(IErrorLog log, IEdgeFilter<ICFlowNode> filter)
    {
        CTranslationUnit tu = CVPG.getInstance().acquireTransientAST(filename);
        prepareFinalTU(tu);
        addErrors(log, CVPG.getInstance().attribute(filename, true));
        // An error anywhere in the log, including one added before this call, skips the
        // comparison. In that case hasError is left unchanged, so it does not reflect attribution
        // failures.
        if (!log.containsError()) {
            collectBindings(tu, finalModel, false);
            finalModel.processDifferencesFrom(initialModel, filter, new DefUseDifferenceProcessor(log));
        }
    }

    /**
     * Runs the definition-use analysis on the translation unit and records an edge from each
     * flow node to every node in its definition-use set.
     */
    private void collectBindings(CTranslationUnit tu, EdgeSet edgeSet, boolean firstPass)
    {
        // The analysis starts from the last flow node of the unit, and run must finish before the
        // DefUse attributes are read below.
        DefinitionUse defuse = new DefinitionUse(tu.findLast(ICFlowNode.class));
        defuse.run();

        for(ICFlowNode node : tu.findAll(ICFlowNode.class)) {
            // The attribute pairs a set of alias tokens with a set of flow nodes. Only the nodes
            // in snd become edge targets, and nodes without the attribute are skipped.
            Pair<Set<AliasToken>, Set<ICFlowNode>> DefUses = (Pair) node.getAttribute("DefUse");
            if(DefUses != null) {
                for(ICFlowNode DefUse : DefUses.snd)
                    edgeSet.add(node, DefUse);
            }
        }
    }

    private final class DefUseDifferenceProcessor extends DifferenceProcessor
    {
        private DefUseDifferenceProcessor(IErrorLog log)
        {
            super(log);
        }

        @Override
        public void processUnexpectedAddition(ICFlowNode from, ICFlowNode to)
        {
            // hasError is set before the logErrors check, so a silent run still reports that a
            // difference exists.
            hasError = true;
            /* Check logErrors to see if it should be added to log */
            if(!logErrors)
                return;

            // Here from is the definition and to is the use, and both are described from the
            // transformed code.
            addError("Completing this transformation will introduce an unexpected definition-use");
            addError(String.format("from definition \"%s\" on line %d",
                getTextInTransformedCode(from).trim(),
                getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("to use \"%s\" on line %d.",
                getTextInTransformedCode(to).trim(),
                getLineNumInTransformedCode(to)),
                to, true);
        }

        @Override
        public void processUnexpectedDeletion(ICFlowNode from, ICFlowNode to)
        {
            hasError = true;
            /* Check logErrors to see if it should be added to log */
            if(!logErrors)
                return;

            addError("Completing this transformation will remove definition-use");
            addError(String.format("from definition \"%s\" on line %d",
                getTextInOriginalCode(from),
                getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("to use \"%s\" on line %d.",
                getTextInOriginalCode(to),
                getLineNumInOriginalCode(to)),
                to, false);
        }

        @Override
        public void processUnexpectedTailChange(ICFlowNode from, ICFlowNode to, ICFlowNode origTo)
        {
            hasError = true;
            /* Check logErrors to see if it should be added to log */
            if(!logErrors)
                return;

            String fromOrigText = getTextInOriginalCode(from);
            String fromNewText = getTextInTransformedCode(from).trim();

            addError(String.format("In the original file, definition \"%s\" on line %d",
                fromOrigText, getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("is used on node \"%s\" on line %d,",
                getTextInOriginalCode(origTo), getLineNumInOriginalCode(origTo)),
                origTo, false);

            addError(String.format("but after transformation, definition \"%s\" (on line %d)",
                fromNewText, getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("will be used on node \"%s\" on line %d.",
                getTextInTransformedCode(to).trim(), getLineNumInTransformedCode(to)),
                to, true);
        }
    }

    /**
     * Affects only differences processed after this call, and nothing turns logging back on.
     */
    public void disableErrorLogging()
    {
        this.logErrors = false;
    }

    public boolean getHasError()
    {
        return this.hasError;
    }
}
