/*
 * Records, for each preprocessor entity in a C translation unit, the conditional directives (#if,
 * #ifdef, #elif, #else) it sits under, so a transformed version of the file can be checked for the
 * same dependences. collectInitialCPPDependences fills initialModel from the original tree.
 * checkCPPDependencePreservation later gets the transformed tree for filename from CVPG and fills
 * finalModel the same way. It then compares the two models and has the inner processor write each
 * difference to the log as error lines. The initial collection has to run first, because the check
 * compares against whatever initialModel holds.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.Stack;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ElifDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ElseDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.EndifDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ICPPEntity;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IfDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.UndefDirective;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class CPPControlDependencePreservationAnalysis extends PreservationAnalysis<ICPPEntity> {
	/**
	 * Only stored and returned through the accessors at the end of the class; the dependence
	 * collection here does not read it.
	 */
	private MacroEnvironment macroEnv;
	public CPPControlDependencePreservationAnalysis(IModelFileElement file) {
		super(file);
	}

	public CPPControlDependencePreservationAnalysis(String filename) {
		super(filename);
	}

	/**
	 * A null tree is ignored, which leaves initialModel unchanged.
	 */
	public void collectInitialCPPDependences(CTranslationUnit tu) {
		if (tu != null) {
			prepareInitialTU(tu);
			collectDependences(tu, initialModel, true);
		}
	}
	public void checkCPPDependencePreservation(IErrorLog log) {
		checkCPPDependencePreservation(log, new FullyPreservingEdgeFilter<ICPPEntity>());
	}
	/**
	 * The filter decides which edge differences are reported; the one-argument overload passes a
	 * filter that preserves every edge. If the log already contains an error after the final tree
	 * is prepared, nothing is collected or compared.
	 */
	public void checkCPPDependencePreservation(IErrorLog log, IEdgeFilter<ICPPEntity> filter) {
		CTranslationUnit tu = CVPG.getInstance().acquireTransientAST(filename);
		prepareFinalTU(tu);
	   	if (!log.containsError()) {
			collectDependences(tu, finalModel, false);
			finalModel.processDifferencesFrom(initialModel, filter, new CPPDependenceDifferenceProcessor(log));
		}
	}

	
	/**
	 * Each stack slot is one open conditional nesting level. An entity gets an edge to every
	 * non-null slot, so it depends on all enclosing branches, not just the innermost one. For #if
	 * A / #if B / x, the entity x gets edges to both directives.
	 */
	private void collectDependences(final CTranslationUnit tu, 
			final EdgeSet edgeSet, boolean firstPass) {
		// Stack of the conditional directives enclosing the current entity
		Stack<ICPPEntity> stack = new Stack<ICPPEntity>();
		
		// Entities are handled in the order CPPASTUtil returns them, and the stack logic relies on
		// that being source order.
		for(ICPPEntity tok : CPPASTUtil.findAllCPPEntities(tu)) {
			if(tok instanceof IfDirective)
				stack.push(tok);
			else if(tok instanceof ElifDirective || tok instanceof ElseDirective){
				// An #elif or #else replaces the branch on top instead of nesting. For "#if A ...
				// #else ... y", y depends on the #else and not on #if A. The size check keeps an
				// #else with no open #if from popping an empty stack.
				if(stack.size() > 0)
					stack.pop();
				stack.push(tok);
			}
			else if(tok instanceof EndifDirective){
				// An #endif with nothing open is skipped instead of throwing EmptyStackException.
				if(stack.size() > 0) 
					stack.pop();
			}
			else if(tok instanceof UndefDirective){
				// An #undef drops every open branch whose text, once "#ifdef" is removed, equals
				// the #undef text once "#undef" is removed. For example, "#ifdef FOO" is dropped
				// by "#undef FOO". A dropped branch keeps its place on the stack as null until its
				// matching #endif.
				if(stack.size() > 0) 
					for(int i =0; i<stack.size(); i++)
						if(stack.get(i) != null && stack.get(i).toString().replace("#ifdef", "").trim().equals(tok.toString().replace("#undef", "").trim()))
							stack.set(i, null);	
			}
			else if(stack.size() > 0 && Character.isLetter(tok.toString().trim().charAt(0)))
				for(int i =0; i<stack.size(); i++)
					if(stack.get(i) != null)
					    edgeSet.add(tok, stack.get(i));
			
		}
	}
	/**
	 * Turns each reported edge difference into error lines, taking text and line numbers from the
	 * entities themselves.
	 */
	private final class CPPDependenceDifferenceProcessor extends DifferenceProcessor {
		private CPPDependenceDifferenceProcessor(IErrorLog log) {
			super(log);
		}

		@Override
		public void processUnexpectedAddition(ICPPEntity from, ICPPEntity to) {
			// Writes three lines: a headline, then the dependent entity and the directive it newly
			// depends on, each with its text and line.
			addError("Completing this transformation will introduce an unexpected control dependence");
			addError(String.format("    from \"%s\" on line %d", from.toString(), from.getLine()));
			addError(String.format("    to \"%s\" on line %d.", to.toString(), to.getLine()));
		}

		@Override
		public void processUnexpectedDeletion(ICPPEntity from, ICPPEntity to) {
			addError("Completing this transformation will remove the control dependence");
			addError(String.format("    from \"%s\" on line %d", from.toString(), from.getLine()));
			addError(String.format("    to \"%s\" on line %d.", to.toString(), to.getLine()));
		}

		@Override
		public void processUnexpectedTailChange(ICPPEntity from, ICPPEntity to, ICPPEntity origTo) {		
			String fromOrigText = getTextInOriginalCode(from);
			String fromNewText = getTextInTransformedCode(from);
			// Unchanged text means the entity only moved under a different directive. Changed text
			// gets a message that quotes both the old and the new text.
			if (fromNewText.equals(fromOrigText)) {
				addError(String.format("Completing this transformation will cause \"%s\" (originally on line %d) to be control dependent on a different conditional directive.", 
						fromOrigText, getLineNumInOriginalCode(from)));
			} else {
				addError(String.format("Changing \"%s\" to \"%s\" will cause one of its uses to be control dependent on a different conditional directive.", 
						fromOrigText, fromNewText, from.getLine()));
			}
			addError(String.format("    In the original file, the use of \"%s\" on line %d", fromOrigText, from.getLine()));
			addError(String.format("    is control dependent on conditional directive \"%s\" on line %d,", 
					getTextInOriginalCode(origTo), origTo.getLine()));
			addError(String.format("    but after transformation, the same use of \"%s\" (on line %d)", fromNewText, from.getLine()));
			addError(String.format("    will be control dependent on conditional directive \"%s\" on line %d.", 
					getTextInTransformedCode(to), to.getLine()));
		}

	}
	/**
	 * Replaces any environment set before; passing null is allowed and only stores null.
	 */
	public void setMacroEnvironment(MacroEnvironment macroEnvironment) {
		this.macroEnv = macroEnvironment;
	}

	public MacroEnvironment getMacroEnvironment() {
		return macroEnv;
	}
}
