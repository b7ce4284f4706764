/*
 * Checks that a transformation of a C file keeps its control dependences. The caller first passes
 * the original translation unit to collectInitialDependencies, which stores each control
 * dependence as an edge in initialModel. A later checkDependencyPreservation call loads and
 * attributes the transformed file through CVPG, builds the same kind of edges into finalModel and
 * compares the two sets. Each difference the filter does not skip becomes error messages from the
 * inner processor, which quotes transformed code for new edges and original code for removed ones.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.Set;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.controldependence.PostDominator;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class ControlDependencyPreservationAnalysis extends PreservationAnalysis<ICFlowNode>
{
    public ControlDependencyPreservationAnalysis(IModelFileElement file)
    {
        super(file);
    }

    public ControlDependencyPreservationAnalysis(String filename)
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
        // Attribution problems are copied into the log first. containsError then checks the whole
        // log, so an error logged before this call also skips the comparison.
        addErrors(log, CVPG.getInstance().attribute(filename, true));
        if (!log.containsError()) {
            collectBindings(tu, finalModel, false);
            // Every difference that is reported goes to the processor, which writes to the same
            // log.
            finalModel.processDifferencesFrom(initialModel, filter, new ControlDependencyDifferenceProcessor(log));
        }
    }

    /**
     * Computes control dependence for the translation unit and records an edge from each
     * flow node to every node it is control dependent on.
     */
    private void collectBindings(CTranslationUnit tu, EdgeSet edgeSet, boolean firstPass)
    {
        // Control dependence is computed from the last flow node in the unit. It must be
        // calculated before the loop reads the CONTROL_DEPENDENCE attribute from each node.
        PostDominator pdom = new PostDominator(tu.findLast(ICFlowNode.class));
        pdom.calculateControlDependence();

        for(ICFlowNode node : tu.findAll(ICFlowNode.class)) {
            Set<ICFlowNode> derivedCDSet = (Set<ICFlowNode>) node.getAttribute("CONTROL_DEPENDENCE");
            if(derivedCDSet != null)
                for(ICFlowNode derivedCD : derivedCDSet)
                    edgeSet.add(node, derivedCD);
        }
    }

    private final class ControlDependencyDifferenceProcessor extends DifferenceProcessor
    {
        private ControlDependencyDifferenceProcessor(IErrorLog log)
        {
            super(log);
        }

        @Override
        public void processUnexpectedAddition(ICFlowNode from, ICFlowNode to)
        {
            // Each message spans several addError calls: first a header with no node, then one
            // line for each end of the edge, tied to that node. The boolean says whether the text
            // and line come from the transformed code (true) or the original code (false).
            addError("Completing this transformation will introduce an unexpected control dependency");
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
            // A removed edge exists only in the original file, so both ends are described from the
            // original code.
            addError("Completing this transformation will remove the control dependency");
            addError(String.format("from \"%s\" on line %d",
                getTextInOriginalCode(from),
                getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("to \"%s\" on line %d.",
                getTextInOriginalCode(to),
                getLineNumInOriginalCode(to)),
                to, false);
        }

        @Override
        public void processUnexpectedTailChange(ICFlowNode from, ICFlowNode to, ICFlowNode origTo)
        {
            // A tail change keeps the same source node but gives it a different target: origTo is
            // the target before the transformation and to is the target after it.
            String fromOrigText = getTextInOriginalCode(from);
            String fromNewText = getTextInTransformedCode(from).trim();

            addError(String.format("In the original file, node \"%s\" on line %d",
                fromOrigText, getLineNumInOriginalCode(from)),
                from, false);

            addError(String.format("is control dependent on node \"%s\" on line %d,",
                getTextInOriginalCode(origTo), getLineNumInOriginalCode(origTo)),
                origTo, false);

            addError(String.format("but after transformation, node \"%s\" (on line %d)",
                fromNewText, getLineNumInTransformedCode(from)),
                from, true);

            addError(String.format("will be control dependent on node \"%s\" on line %d.",
                getTextInTransformedCode(to).trim(), getLineNumInTransformedCode(to)),
                to, true);
        }
    }
}
