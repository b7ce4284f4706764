/*
 * Prepares the C side of the transformation engine through one static load method. It first
 * obtains the C VPG for the given project folder, then registers refactoring classes with the
 * shared TransformationEngine singleton. The class keeps no state of its own and cannot be
 * instantiated, so load is its only entry point, and the registrations here happen only when load
 * runs.
 */
package org.selverio.core.transformation.c;

import org.selverio.core.transformation.TransformationEngine;
import org.selverio.internal.core.transformation.c.refactoring.AddBraceRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.AddEmptyFunctionRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.AddFunctionDeclarationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.AddLocalVariableRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.AddReflexiveAssignmentRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.CorrectIndentationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.ExtractFunctionRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.ExtractLocalVariableRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.IntroducePointerRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveCompoundStatementintoFunctionDefinitionRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveExpressionRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveExternalDeclarationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveInitialAssignmentintoDeclarationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveLocalVariableRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.MoveStatement;
import org.selverio.internal.core.transformation.c.refactoring.RemoveParenthesesRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.RemoveUnusedParametersRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.RemoveUselessExpressionRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.RenameRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.ReplacePointerwithReturnRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.AddDefaultToSwitchStatementRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.AddElseStatementRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.AddNullStatementRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.ConvertForToWhileRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.DeclareOneVariablePerLineRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.EmptyRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.ExpandArithmeticEquationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.ExtractUnaryArithmeticRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.FormatConditionStatementRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.comp3700.RemoveUnnecessaryDeclarationRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.safelibrary.SafeLibraryRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.safetype.SafeTypeRefactoring;
import org.selverio.internal.core.transformation.c.sopt.AICRefactoring;
import org.selverio.internal.core.transformation.c.sopt.ITCRefactoring;
import org.selverio.internal.core.transformation.c.sopt.RAORefactoring;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * This is the underlying transformation engine of SelveRio/C.
 * It loads the VPG and contains a list of
 * refactorings that could be applied during the refactoring operations.
 * 
 */
public final class CTransformationEngine {
	/**
	 * Same literal that FileModelFileElement.matchesLanguage compares against, and there only
	 * files ending in .c match it.
	 */
	public static final String C_LANGUAGE = "C";
	
	/**
	 * Loads the VPG into the transformation engine.
	 * @param projectFolder the folder of the project to load
	 */
	public static void load(final String projectFolder) {
		// Load the VPG.
		CVPG.getInstance(projectFolder);

		// CVPG.getInstance above is called only for its effect of loading the VPG for
		// projectFolder, and its result is discarded; it runs before any refactoring is
		// registered. The engine obtained here is shared, so classes added to it are seen by every
		// other caller of TransformationEngine.getInstance.
		TransformationEngine engine = TransformationEngine.getInstance();
		/** Register the refactorings supported by SelveRio/C. */
		engine.add(AddFunctionDeclarationRefactoring.class);
		// Refactorings are passed as Class objects rather than instances; this call and those that
		// follow down to RemoveUselessExpressionRefactoring come from the general refactoring
		// package.
		engine.add(RenameRefactoring.class);
		engine.add(CorrectIndentationRefactoring.class);
		engine.add(MoveExternalDeclarationRefactoring.class);
		engine.add(MoveStatement.class);
		engine.add(AddLocalVariableRefactoring.class);
		engine.add(AddEmptyFunctionRefactoring.class);
		engine.add(ExtractFunctionRefactoring.class);
		engine.add(ExtractLocalVariableRefactoring.class);
		engine.add(AddBraceRefactoring.class);
		engine.add(MoveLocalVariableRefactoring.class);
		engine.add(IntroducePointerRefactoring.class);
		engine.add(RemoveParenthesesRefactoring.class);
		engine.add(RemoveUnusedParametersRefactoring.class);
		engine.add(ReplacePointerwithReturnRefactoring.class);
		engine.add(AddReflexiveAssignmentRefactoring.class);
		engine.add(MoveExpressionRefactoring.class);
		engine.add(MoveInitialAssignmentintoDeclarationRefactoring.class);
		engine.add(MoveCompoundStatementintoFunctionDefinitionRefactoring.class);
		engine.add(RemoveUselessExpressionRefactoring.class);
		// From here to RAORefactoring the classes come from the sopt package.
		engine.add(ITCRefactoring.class);
		engine.add(AICRefactoring.class);
		engine.add(ITCRefactoring.class);
		engine.add(RAORefactoring.class);
		// The safelibrary and safetype packages each contribute one refactoring.
		engine.add(SafeLibraryRefactoring.class);
		engine.add(SafeTypeRefactoring.class);
		// The remaining registrations, from EmptyRefactoring to the end of the method, all come
		// from the comp3700 package.
		engine.add(EmptyRefactoring.class);
		engine.add(AddNullStatementRefactoring.class);
		engine.add(FormatConditionStatementRefactoring.class);
		engine.add(AddElseStatementRefactoring.class);
		engine.add(DeclareOneVariablePerLineRefactoring.class);
		engine.add(AddDefaultToSwitchStatementRefactoring.class);
		engine.add(ConvertForToWhileRefactoring.class);
		engine.add(RemoveUnnecessaryDeclarationRefactoring.class);
		engine.add(ExtractUnaryArithmeticRefactoring.class);
		// load returns nothing and catches nothing, so any exception from CVPG.getInstance or
		// engine.add reaches its caller.
		engine.add(ExpandArithmeticEquationRefactoring.class);
	}

	
	/**
	 * Together with the final modifier, this private constructor leaves the static load method as
	 * the only way the class is used.
	 */
	private CTransformationEngine(){// private empty constructor to prevent instantiation
		
	}
}
