package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.ArrayList;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Removes Unnecessary Variables Declared in Functions Automatically
 * <br/>
 * This is very similar to removing unused function, but at the
 * declaration level instead of the function level. This module
 * identifies unused names that are declared in the selected function
 * and removes their declarations.
 * <br/>
 * Example : 
 * Input -  void func(int c) {
 * 				int a, b;
 * 				a = 3;	
 * 				printf("%d\n", a);
 * 				return;
 * 			}
 * Result -	void func(int c) {
 * 				int a;
 * 				a = 3;
 * 				printf("%d\n", a);
 * 				return;
 * 			}
 * 
 */


public class RemoveUnnecessaryDeclarationRefactoring extends CRefactoring {
	/**
	 * Set by doCheckInitialConditions and read by doTransform.
	 */
	private CFunctionDefinition selectedDefinition;

	@Override
	public String getName() {
		return "Remove Unnecessary Declaration";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_DEVELOPMENT;
	}

	@Override
	public String getShortName() {
		return "rmdeclar";
	}

	@Override
	protected void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm)
			throws PreconditionFailure {
		selectedDefinition = findSelected(CFunctionDefinition.class, astOfFileInEditor);
		if (selectedDefinition == null) {
			fail("Please select a single valid function definition");
		}
	}

	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm)
			throws PreconditionFailure {
		
	}

	/**
	 * Does the actual transformation here, basically iterates over
	 * all of the declarators in the selected function and removes
	 * those that are never referenced and whose initializer has no side effect.
	 */
	@Override
	protected void doTransform(final IErrorLog status, final IProgressReporter pm)
			throws PreconditionFailure {
		
		// All reference lookups finish before any node is removed or changed.
		final ArrayList<CInitDeclarator> unusedDeclarators = new ArrayList<CInitDeclarator>();
		for (final CInitDeclarator declarator : selectedDefinition.collectAll(CInitDeclarator.class)) {
			// A declarator whose initializer has a side effect (a call, an assignment, ++ or --) is
			// kept, since removing it would drop that effect.
			final CInitializer initializer = declarator.getInitializer();
			if (initializer != null && hasSideEffect(initializer)) {
				continue;
			}
			if (NameBinding.findReferences(DeclaratorUtil.getDeclaratorIdentifier(declarator.getDeclarator())).isEmpty()) {
				unusedDeclarators.add(declarator);
			}
		}
		
		final ArrayList<CInitDeclarator> unusedInMultipleDeclaration = new ArrayList<CInitDeclarator>();
		for (final CInitDeclarator declarator : unusedDeclarators) {
			final CDeclaration parentDeclaration = declarator.findNearestAncestor(CDeclaration.class);
			final IASTListNode<CInitDeclarator> initDeclaratorList = parentDeclaration.getInitDeclaratorList();
			// A declaration with a single declarator is removed whole. Otherwise only the
			// declarator is removed, in the second pass.
			if (initDeclaratorList.size() == 1) {
				
				// In a for header the declaration becomes ";" so the header keeps its first
				// clause.
				if (parentDeclaration.getParent() instanceof CForStatement) {
					parentDeclaration.replaceWith(";");
				} else {
					// Two levels up is the enclosing block when the declaration lies in a block's
					// item list.
					final IASTNode parent = parentDeclaration.getParent().getParent();
					final IASTNode parentsParent = parent.getParent();
					if (parentsParent instanceof CIfStatement && parent instanceof CCompoundStatement) {
						final CCompoundStatement parentStatement = (CCompoundStatement) parent;
						final CIfStatement parentParentIf = (CIfStatement) parentsParent;
						// A then-block holding only this declaration, with no else, becomes ";" so
						// the if keeps a body: if (c) { int t; } turns into if (c) ;
						if (parentStatement.getBlockItemList().size() <= 1 && parentParentIf.getStatement2() == null) {
							parent.replaceWith(";");
						} else {
							parentDeclaration.removeFromTree();
						}
					} else if (parent instanceof CCompoundStatement &&
							!(parentsParent instanceof CWhileStatement
							 || parentsParent instanceof CForStatement
							 || parentsParent instanceof CDoStatement
							 || parentsParent instanceof CIfStatement
							 || parentsParent instanceof CFunctionDefinition) &&
							((CCompoundStatement) parent).getBlockItemList().size() <= 1
					) {
						parent.removeFromTree();
					} else {
						parentDeclaration.removeFromTree();
					}
				}
				
			} else {
				unusedInMultipleDeclaration.add(declarator);
			}
		}
		// Each unused declarator is removed from its list. With int a, b; and both unused, the
		// first removal leaves int b; and the second empties the list, so the declaration goes
		// too.
		for (final CInitDeclarator declaration : unusedInMultipleDeclaration) {
			final CDeclaration parent = declaration.findNearestAncestor(CDeclaration.class);
			final IASTListNode<CInitDeclarator> usedDeclarators = parent.getInitDeclaratorList();
			usedDeclarators.remove(declaration);
			// Written back so the declaration holds the shortened list.
			parent.setInitDeclaratorList(usedDeclarators);
			if (usedDeclarators.isEmpty()) {
				// Same rule as above: an emptied for-header declaration becomes ";".
				if (parent.getParent() instanceof CForStatement) {
					parent.replaceWith(";");
				} else {
					parent.removeFromTree();
				}
			}
		}
		
	}
}
