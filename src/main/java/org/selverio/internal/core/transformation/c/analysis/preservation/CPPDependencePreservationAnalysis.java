/*
 * Records which macro definition each macro use binds to, so a transformed C file can be checked
 * for the same bindings. Two kinds of use are covered: macro invocations, and identifiers in the
 * conditions of conditional directives. Initial collection fills initialModel from the original
 * tree. The check gets the transformed tree and runs rebindMacros, which preprocesses its printed
 * text again and attaches macro environments to tokens and conditionals. It then fills finalModel
 * and compares it with initialModel. When CVPG has preprocessor support turned off, both steps
 * return early, and the check only logs a warning.
 */
package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.List;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.preprocessor.DefaultIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPList;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPToken;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ConditionalDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.DefineDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ICPPEntity;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IMacroInvocation;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.SingleConfigCPreprocessor;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.UndefDirective;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public final class CPPDependencePreservationAnalysis extends PreservationAnalysis<IPrintableCPPEntity> {
	public CPPDependencePreservationAnalysis(IModelFileElement file) {
		super(file);
	}

	public CPPDependencePreservationAnalysis(String filename) {
		super(filename);
	}

	/**
	 * Returns without recording anything when preprocessor support is disabled, so initialModel
	 * stays as it was.
	 */
	public void collectInitialCPPDependences(CTranslationUnit tu) {
		if(!CVPG.getInstance().preprocessorEnabled)
            return;
		
		if (tu != null) {
			prepareInitialTU(tu);
			collectDependences(tu, initialModel, true);
		}
	}
	public void checkCPPDependencePreservation(IErrorLog log) {
		checkCPPDependencePreservation(log, new FullyPreservingEdgeFilter<IPrintableCPPEntity>());
	}
	public void checkCPPDependencePreservation(IErrorLog log, IEdgeFilter<IPrintableCPPEntity> filter) {
        if(!CVPG.getInstance().preprocessorEnabled) {

			log.addWarning("Skipping C preprocessor dependence preservation checking since preprocessor support is disabled");
			return;
		}
		CTranslationUnit tu = CVPG.getInstance().acquireTransientAST(filename);
		prepareFinalTU(tu);
		// Any failure in rebinding, such as a changed token stream or a macro that is no longer
		// defined, becomes a log error. That error makes the check below skip collection and
		// comparison.
		try {
			rebindMacros(tu);			
		} catch (Exception e) {
			log.addError(e.getMessage());
		}
	   	// Errors already in the log before this call also stop the comparison.
	   	if (!log.containsError()) {
			collectDependences(tu, finalModel, false);
			finalModel.processDifferencesFrom(initialModel, filter, new CPPDependenceDifferenceProcessor(log));
		}
	}
	/**
	 * Runs a single-configuration preprocessor over the printed tree, using an include loader and
	 * starting environment taken from GCC. It then walks the preprocessor's tokens and the tree's
	 * tokens side by side, and each pair must have equal text. For example, 10 tree tokens against
	 * 9 preprocessor tokens throws "too few tokens" on the tenth step. Directives are replayed
	 * into currentEnv as they are passed, so at each token it holds the effect of every earlier
	 * directive.
	 */
	private void rebindMacros(CTranslationUnit tu) throws Exception {
		MacroEnvironment currentEnv = MacroEnvironment.determineFromGCC();
		SingleConfigCPreprocessor cpp = new SingleConfigCPreprocessor(filename, tu.toString(),
				DefaultIncludeLoader.determineFromGCC(), currentEnv);
		CPPList<CPPToken>.Iterator cppIt = cpp.getTokenList().iterator();
		for(CPPToken astToken : CPPASTUtil.findAllTokens(tu)) {
			if(!cppIt.hasNext())
				throw new Exception("CPP expansion will change -- too few tokens");
			CPPToken cppToken = cppIt.next();
			if(!areEquivalent(cppToken, astToken))
				throw new Exception("CPP expansion will change: " + cppToken + " instead of " + astToken);
			// Definitions and undefinitions just before a token are applied first, so the
			// environment attached to that token already reflects them. The tree's own directives
			// print as the same text: a #define of the same text stays the same definition, and a
			// conditional directive takes the environment it now sees.
			List<CPPDirective> astDirectives = astToken.getPrecedingDirectives();
			// The index pairs the preprocessor's directives with the tree's directives by
			// position. When the preprocessor has more directives than the tree, astDirective is
			// null and a #define falls back to the preprocessor's own directive.
			int i = 0;
			for(CPPDirective directive : cppToken.getPrecedingDirectives()) {
				CPPDirective astDirective = i < astDirectives.size() ? astDirectives.get(i) : null;
				if(directive instanceof DefineDirective)
					currentEnv.define((DefineDirective)(astDirective instanceof DefineDirective
							&& astDirective.toString().trim().equals(directive.toString().trim()) ? astDirective : directive));
				else if(directive instanceof UndefDirective)
					currentEnv.undef((UndefDirective)directive);
				else if(astDirective instanceof ConditionalDirective)
					astDirective.setAttribute("MACRO_ENVIRONMENT", new MacroEnvironment(currentEnv));
				// Advances the position match even for directives that are not defines, undefs or
				// conditionals.
				i++;
			}
			// Each token receives the currentEnv object itself, while conditionals above receive a
			// new MacroEnvironment built from currentEnv at that point.
			astToken.setAttribute("MACRO_ENVIRONMENT", currentEnv);
			// Only the outermost guard is re-expanded. If no definition remains after expanding it
			// in currentEnv, the name is undefined at this point and rebinding fails.
			IPrintableCPPEntity guard = astToken.getOutermostPreprocessorGuard();
			if(guard instanceof IMacroInvocation) {
				IMacroInvocation macroInvocation = (IMacroInvocation)guard;
				macroInvocation.expandIn(currentEnv);
				if(macroInvocation.getMacroDefinition() == null)
					throw new Exception("Macro is now undefined - " + macroInvocation);
			}
		}
		// Preprocessor tokens left over after the last tree token mean the expansion would produce
		// more tokens than the tree holds.
		if(cppIt.hasNext())
			throw new Exception("CPP expansion will change -- too many tokens");
	}

	/**
	 * Compares text only; token kind and position are not part of the test.
	 */
	private boolean areEquivalent(CPPToken cppToken, CPPToken astToken) {
		return cppToken.getText().equals(astToken.getText());
	}
	/**
	 * Adds two kinds of edge, each starting at a definition's macro name token. An invocation gets
	 * an edge from its definition. Each identifier in a conditional's condition gets an edge from
	 * the definition it resolves to in that directive's stored environment. Identifiers the
	 * environment does not define add no edge. Each edge is also printed to standard output.
	 */
	private void collectDependences(final CTranslationUnit tu, 
			final EdgeSet edgeSet, boolean firstPass) {
		for(ICPPEntity tok : CPPASTUtil.findAllCPPEntities(tu)) {
			if(tok instanceof IMacroInvocation) {
				IMacroInvocation macroInvocation = (IMacroInvocation)tok;
				DefineDirective defineDirective = macroInvocation.getMacroDefinition();
				
				edgeSet.add(defineDirective.getMacroNameToken(), macroInvocation);
				System.out.println("CPP Dependence: " + defineDirective.getMacroNameToken() + " -> " + macroInvocation);
			}else if(tok instanceof ConditionalDirective)
			{
				ConditionalDirective directive = (ConditionalDirective) tok;
				// For the transformed tree this attribute is set by rebindMacros, using the
				// environment in effect just before the directive.
				MacroEnvironment macroEnv = (MacroEnvironment) directive.getAttribute("MACRO_ENVIRONMENT");
				
		
				for(CPPToken token : directive.getCondition())
				{
					// Only identifier tokens are looked up, so numbers and operators in a
					// condition such as "X > 2" add no edges.
					if (token.getTerminal() == InternalCParser.Terminal.IDENTIFIER)
					{
						DefineDirective defineDirective= macroEnv.get(token.getText());
						if (defineDirective != null)
						{
							edgeSet.add(defineDirective.getMacroNameToken(), token);
							System.out.println("CPP Dependence: " + defineDirective.getMacroNameToken() + " -> " + token);
						}
					}
				}
			}
		}
	}

	/**
	 * Each message line is tied to an entity, together with a flag that matches where its text
	 * came from: true for the transformed code, false for the original.
	 */
	private final class CPPDependenceDifferenceProcessor extends DifferenceProcessor {
		private CPPDependenceDifferenceProcessor(IErrorLog log) {
			super(log);
		}

		@Override
		public void processUnexpectedAddition(IPrintableCPPEntity from, IPrintableCPPEntity to) {
			// An addition only exists in the transformed code, so text and line numbers come from
			// there.
			this.addError("Completing this transformation will introduce an unexpected macro invocation");
			this.addError(String.format("    from \"%s\" on line %d", this.getTextInTransformedCode(from),
					this.getLineNumInTransformedCode(from)), from, true);
			this.addError(String.format("    to \"%s\" on line %d.", this.getTextInTransformedCode(to),
					this.getLineNumInTransformedCode(to)), to, true);
		}

		@Override
		public void processUnexpectedDeletion(IPrintableCPPEntity from, IPrintableCPPEntity to) {
			// A removed reference only exists in the original code, so text and line numbers come
			// from there.
			this.addError("Completing this transformation will remove the macro reference");
			this.addError(String.format("    from \"%s\" on line %d", this.getTextInOriginalCode(from),
					this.getLineNumInOriginalCode(from)), from, false);
			this.addError(String.format("    to \"%s\" on line %d.", this.getTextInOriginalCode(to),
					this.getLineNumInOriginalCode(to)), to, false);
		}

		@Override
		public void processUnexpectedTailChange(IPrintableCPPEntity from, IPrintableCPPEntity to, IPrintableCPPEntity origTo) {		
			String fromOrigText = this.getTextInOriginalCode(from);
			String fromNewText = this.getTextInTransformedCode(from);
			// Identical text means the use now binds to a different definition without being
			// edited itself; otherwise the message quotes both versions of the use.
			if (fromNewText.equals(fromOrigText)) {
				this.addError(String.format("Completing this transformation will cause \"%s\" (originally on line %d) to be defined by a different macro definition.", 
						fromOrigText, this.getLineNumInOriginalCode(from)), from, false);
			} else {
				this.addError(String.format("Changing \"%s\" to \"%s\" will cause one of its uses to refer to a different macro definition.", 
						fromOrigText, fromNewText, this.getLineNumInOriginalCode(from)), from, false);
			}
			// The lines below give the original binding first and then the new one, so a reader
			// can compare the two definitions.
			this.addError(String.format("    In the original file, the use of \"%s\" on line %d", fromOrigText,
					this.getLineNumInOriginalCode(from)), from, false);
			this.addError(String.format("        referred to the definition of \"%s\" on line %d,", 
					this.getTextInOriginalCode(origTo), this.getLineNumInOriginalCode(origTo)), origTo, false);
			this.addError(String.format("    but after transformation, the same use of \"%s\" (on line %d)", fromNewText,
					this.getLineNumInTransformedCode(from)), from, true);
			this.addError(String.format("        will refer to the definition of \"%s\" on line %d.", 
					this.getTextInTransformedCode(to), this.getLineNumInTransformedCode(to)), to, true);
		}

	}
}
