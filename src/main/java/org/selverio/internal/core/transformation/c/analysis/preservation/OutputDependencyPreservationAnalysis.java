/*
 * Checks that a transformation of a C file keeps its output dependences. The edges come from the
 * OUTPUT_DEP attribute that ReachingDefinitionAnalysis leaves on flow nodes.
 * collectInitialDependencies records them for the original translation unit in initialModel.
 * checkDependencyPreservation later loads and attributes the transformed file through CVPG,
 * records its edges in finalModel and compares the two sets. Each difference the filter lets
 * through is written to the log as a header followed by lines naming the node at each end.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.reachingdefinition.ReachingDefinitionAnalysis;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class OutputDependencyPreservationAnalysis extends PreservationAnalysis<ICFlowNode>
{
    public OutputDependencyPreservationAnalysis(IModelFileElement file)
    {
        super(file);
    }

    public OutputDependencyPreservationAnalysis(String filename)
    {
        super(filename);
    }

    public void collectInitialDependencies(CTranslationUnit tu)
    {
        // A null unit is skipped, so no initial edges are recorded from it.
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
        // Any error already in the log, including one added before this call, skips the
        // comparison.
        if (!log.containsError()) {
            collectBindings(tu, finalModel, false);
            finalModel.processDifferencesFrom(initialModel, filter, new OutputDependencyDifferenceProcessor(log));
        }
    }

    /**
     * Runs the reaching definition analysis on the translation unit and records an edge from
     * each flow node to every node it is output dependent on.
     */
    private void collectBindings(CTranslationUnit tu, EdgeSet edgeSet, boolean firstPass)
    {
        // The analysis starts from the last flow node of the unit, and run must complete before
        // the OUTPUT_DEP attributes are read.
        ReachingDefinitionAnalysis analysis = new ReachingDefinitionAnalysis(tu.findLast(ICFlowNode.class));
        analysis.run();

        for(ICFlowNode node : tu.findAll(ICFlowNode.class)) {
            // Each entry pairs a node with an alias token, and only the node in fst becomes the
            // edge target. So entries that share a node but differ in token call add for the same
            // edge more than once.
            Set<Pair<ICFlowNode, AliasToken>> outputDeps = (Set) node.getAttribute("OUTPUT_DEP");
            if(outputDeps != null)
                for(Pair<ICFlowNode, AliasToken> outputDep : outputDeps)
                    edgeSet.add(node, outputDep.fst);
        }
    }

    private final class OutputDependencyDifferenceProcessor extends DifferenceProcessor
    {
        private OutputDependencyDifferenceProcessor(IErrorLog log)
        {
            super(log);
        }

        @Override
        public void processUnexpectedAddition(ICFlowNode from, ICFlowNode to)
        {
            addError("Completing this transformation will introduce an unexpected output dependency");
            // Transformed text is trimmed before it is quoted, while the deletion message quotes
            // original text untrimmed.
            addError(String.format("from \"%s\" on line %d",
                getTextInTransformedCode(from).trim(),
                getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("to \"%s\" on line %d.",
                getTextInTransformedCode(to).trim(),
                getLineNumInTransformedCode(to)),
                to, true);
        }

        @Override
        public void processUnexpectedDeletion(ICFlowNode from, ICFlowNode to)
        {
            addError("Completing this transformation will remove the output dependency");
            addError(String.format("from node \"%s\" on line %d",
                getTextInOriginalCode(from),
                getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("to node \"%s\" on line %d.",
                getTextInOriginalCode(to),
                getLineNumInOriginalCode(to)),
                to, false);
        }

        @Override
        public void processUnexpectedTailChange(ICFlowNode from, ICFlowNode to, ICFlowNode origTo)
        {
            String fromOrigText = getTextInOriginalCode(from);
            String fromNewText = getTextInTransformedCode(from).trim();

            // The trimmed transformed text is compared with the original text exactly as returned.
            // If they match, the header says the node kept its text but changed its dependence;
            // otherwise it is worded as a change of text.
            if (fromNewText.equals(fromOrigText)) {
                addError(String.format("Completing this transformation will cause \"%s\" (originally on line %d) to be output dependent on a different node.",
                    fromOrigText, getLineNumInOriginalCode(from)),
                    from, false);
            } else {
                addError(String.format("Changing \"%s\" to \"%s\" will cause one of its uses to be output dependent on a different node.",
                    fromOrigText, fromNewText, getLineNumInOriginalCode(from)),
                    from, false);
            }

            // The remaining lines give the original dependence (from and origTo, in the original
            // code), then the new one (from and to, in the transformed code).
            addError(String.format("In the original file, node \"%s\" on line %d",
                fromOrigText, getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("is output dependent on node \"%s\" on line %d,",
                getTextInOriginalCode(origTo), getLineNumInOriginalCode(origTo)),
                origTo, false);

            addError(String.format("but after transformation, node \"%s\" (on line %d)",
                fromNewText, getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("will be output dependent on node \"%s\" on line %d.",
                getTextInTransformedCode(to).trim(), getLineNumInTransformedCode(to)),
                to, true);
        }
    }
}
