/*
 * Computes control dependences between flow nodes with a post-dominator analysis and compares the
 * original and transformed versions of a C file. The original tree's dependences are collected
 * into initialModel. When the check runs, CVPG attributes the file again and the transformed
 * tree's dependences go into finalModel. Each node gets an edge to every node it is control
 * dependent on, and any difference between the two edge sets is written to the log by the inner
 * processor. Errors from attribution stop the comparison.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.Set;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.analysis.controldependence.PostDominator;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * This class finds and stores the control dependences between flow nodes in a
 *    C program so that a new transformed version of that program can be checked to see whether it preserves
 *    those dependences.
 */
public final class ControlDependencePreservationAnalysis extends PreservationAnalysis<ICFlowNode> {
	public ControlDependencePreservationAnalysis(IModelFileElement file) {
		super(file);
	}

	public ControlDependencePreservationAnalysis(String filename) {
		super(filename);
	}

	/**
	 * A null tree is ignored, which leaves initialModel unchanged.
	 */
	public void collectInitialDependencies(CTranslationUnit tu) {
		if (tu != null) {
			prepareInitialTU(tu);
			collectBindings(tu, initialModel, true);
		}
	}
	public void checkDependencyPreservation(IErrorLog log) {
		checkDependencyPreservation(log, new FullyPreservingEdgeFilter<ICFlowNode>());
	}
	/**
	 * Checks that the control dependences of the transformed AST for this file match the ones collected
	 *    initially, reporting any differences to the log.
	 */
	public void checkDependencyPreservation(IErrorLog log, IEdgeFilter<ICFlowNode> filter) {
		CTranslationUnit tu = CVPG.getInstance().acquireTransientAST(filename);
		prepareFinalTU(tu);
		// Attribution errors are copied into the log first. Any error, including one logged
		// earlier, skips collection and comparison.
		addErrors(log, CVPG.getInstance().attribute(filename, true));
		if (!log.containsError()) {
			collectBindings(tu, finalModel, false);
			finalModel.processDifferencesFrom(initialModel, filter, new ControlDependencyDifferenceProcessor(log));
		}
	}

	/**
	 * The post-dominator analysis starts from the last flow node in the tree, which serves as the
	 * exit. calculateControlDependence stores a set on each node under CONTROL_DEPENDENCE, and the
	 * loop below reads those sets. For example, a statement in an if body whose set is {condition}
	 * yields the edge (statement, condition).
	 */
	private void collectBindings(final CTranslationUnit tu, final EdgeSet edgeSet, boolean firstPass) {
		// Determine the post-dominators and control dependences
		PostDominator pdom = new PostDominator(tu.findLast(ICFlowNode.class));
		pdom.calculateControlDependence();
		// Add an edge from each node to every node it is control dependent on
		for(ICFlowNode node : tu.findAll(ICFlowNode.class)) {
			@SuppressWarnings("unchecked")
			Set<ICFlowNode> derivedCDSet = (Set<ICFlowNode>)node.getAttribute("CONTROL_DEPENDENCE");
			// Nodes without the attribute add no edges.
			if(derivedCDSet != null)
				for(ICFlowNode derivedCD : derivedCDSet) edgeSet.add(node, derivedCD);
		}
	}
	/**
	 * Writes each edge difference as error lines tied to nodes. The flag is true where the text
	 * came from the transformed code and false where it came from the original.
	 */
	private final class ControlDependencyDifferenceProcessor extends DifferenceProcessor {
		private ControlDependencyDifferenceProcessor(IErrorLog log) {
			super(log);
		}

		@Override
		public void processUnexpectedAddition(ICFlowNode from, ICFlowNode to) {
			this.addError("Completing this transformation will introduce an unexpected control dependency");
			// Only the transformed text is trimmed here; the deletion messages below use the
			// original text as it is.
			this.addError(String.format("from \"%s\" on line %d", this.getTextInTransformedCode(from).trim(),
					this.getLineNumInTransformedCode(from)), from, true);
			this.addError(String.format(
					"to \"%s\" on line %d.", this.getTextInTransformedCode(to).trim(),
					this.getLineNumInTransformedCode(to)), to, true);
		}

		@Override
		public void processUnexpectedDeletion(ICFlowNode from, ICFlowNode to) {
			this.addError("Completing this transformation will remove the control dependency");
			this.addError(String.format("from \"%s\" on line %d", this.getTextInOriginalCode(from),
					this.getLineNumInOriginalCode(from)), from, false);
			this.addError(String.format("to \"%s\" on line %d.", this.getTextInOriginalCode(to),
					this.getLineNumInOriginalCode(to)), to, false);
		}

		@Override
		public void processUnexpectedTailChange(ICFlowNode from, ICFlowNode to, ICFlowNode origTo) {		
			String fromOrigText = this.getTextInOriginalCode(from);
			// Only the transformed text is trimmed before the comparison, so whitespace around the
			// original text leads to the second message.
			String fromNewText = this.getTextInTransformedCode(from).trim();
			if (fromNewText.equals(fromOrigText)) {
				this.addError(String.format("Completing this transformation will cause \"%s\" (originally on line %d) to be control dependent on a different node.", 
						fromOrigText, this.getLineNumInOriginalCode(from)), from, false);
			} else {
				this.addError(String.format("Changing \"%s\" to \"%s\" will cause one of its uses to be control dependent on a different node.", 
						fromOrigText, fromNewText, this.getLineNumInOriginalCode(from)), from, false);
			}
			// Gives the original dependence first and then the new one, so the two nodes can be
			// compared.
			this.addError(String.format("In the original file, node \"%s\" on line %d", fromOrigText,
					this.getLineNumInOriginalCode(from)), from, false);
			this.addError(String.format("is control dependent on node \"%s\" on line %d,", 
					this.getTextInOriginalCode(origTo), this.getLineNumInOriginalCode(origTo)), origTo, false);
			this.addError(String.format("but after transformation, node \"%s\" (on line %d)", fromNewText,
					this.getLineNumInTransformedCode(from)), from, true);
			this.addError(String.format("will be control dependent on node \"%s\" on line %d.", 
					this.getTextInTransformedCode(to).trim(), this.getLineNumInTransformedCode(to)), to, true);
		}

	}
}
