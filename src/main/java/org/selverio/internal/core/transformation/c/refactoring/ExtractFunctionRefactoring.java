/*
 * Extracts a selected run of C block items into a new function. It first checks the selection and
 * rejects case or default labels, register variables, return statements, some break or continue
 * statements, a goto or label whose partner is outside the selection, and declarations used after
 * the selection. determineSelectedStatements fills either the list and index-range fields or the
 * single-statement field, and every later check reads those fields, so it must run first. run then
 * chains smaller refactorings. Each step starts at a file position or data reported by an earlier
 * step, all steps share one status log, and each later step runs only while no error or fatal
 * error has been logged. The patch returned is the one from the last step that ran, or an empty
 * patch if none ran.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.PatchBuilder;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

@SuppressWarnings("restriction")
public class ExtractFunctionRefactoring extends CRefactoring {
	/**
	 * Index in blockItemList of the block item holding the first selected token; it has meaning
	 * only when blockItemList is non-null.
	 */
	private int firstBlockItemIndex; 
	/**
	 * Index of the last block item whose subtree holds the last selected character, so the
	 * selection is the inclusive range from firstBlockItemIndex to this index.
	 */
	private int lastBlockItemIndex; 
	/**
	 * List node that holds the selected block items; it stays null when the first block item's
	 * parent is not a list, and then singleStatementBlockItem is used instead.
	 */
	private IASTListNode<ICBlockItem> blockItemList; 
	/**
	 * Set only when the first selected block item has a parent that is not a list node; it is then
	 * the only item checked.
	 */
	private ICBlockItem singleStatementBlockItem; 
	/**
	 * Name for the new function, given through setFunctionName and passed on to
	 * AddEmptyFunctionRefactoring.
	 */
	private String functionName;
	/**
	 * Set to true by findRegisterDeclarations and not cleared anywhere in this class.
	 */
	private boolean hasRegister;

	@Override
	public String getName() {
		return "Extract Function";
	}

	@Override
	public String getShortName() {
		return "exfunc";
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// This call both tests the selection and fills the selection fields, so it must come
		// before the loop below reads them.
		if (!determineSelectedStatements()) {
			fail("Extract Function: Please select a valid statement");
		}
		// validate each selected block item
		if (blockItemList != null) {
			// The range is inclusive: with indices 2 and 4, items 2, 3 and 4 are each validated.
			for (int i = firstBlockItemIndex; i <= lastBlockItemIndex; i++) {
				ICBlockItem block = blockItemList.get(i);
				validateSelection(block);
			}
		} else {
			validateSelection(singleStatementBlockItem);
		}

	}

	@UserInputString(label = "Function Name:", prompt = "Please enter a valid function name")
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * Statements are scanned for constructs that cannot move into a separate function, and
	 * declarations are checked for uses after the selection; block items of any other kind pass
	 * unchecked.
	 */
	private void validateSelection(ICBlockItem block) throws PreconditionFailure {

		if (block instanceof ICStatement) {
			boolean hasReturn = false;
			if(block instanceof CCaseStatement)
				fail("Extracting case statements is not allowed. Please modify your selection.");
			if(block instanceof CDefaultStatement)
				fail("Extracting default statements is not allowed. Please modify your selection.");
			
			// Any identifier in the item whose declaration carries a register specifier sets
			// hasRegister, which fails the check right below.
			findRegisterDeclarations(block);
			if(hasRegister)
				fail("Extracting registers is not allowed. Please modify your selection.");
			
			// Any exception thrown while walking the statement becomes a PreconditionFailure, so
			// run reports it as a fatal error and it does not propagate.
			try {
				hasReturn = ((ICStatement) block).processUsing(new FindReturnStatementProcessor());
			} catch (Throwable e) {
				throw new CRefactoring.PreconditionFailure("The return statements cannot be processed");
			}

			if (hasReturn)
				fail("Extracting return statements is not allowed. Please modify your selection.");
			
			//break or continue
			boolean hasBreakOrContinue = false;
			try {
				hasBreakOrContinue = ((ICStatement) block).processUsing(new FindIllegalBreakOrContinueStatementProcessor());
			} catch (Throwable e) {
				throw new CRefactoring.PreconditionFailure("The break/continue statements cannot be processed");
			} 
			if (hasBreakOrContinue)
				fail("This selection of break/continue statement is not allowed. Please modify your selection.");
		
			//goto
			ICBlockItem item = null;
			try {
				item = ((ICStatement) block).processUsing(new FindGotoStatementProcessor());
			} catch (Throwable e) {
				throw new CRefactoring.PreconditionFailure("Goto statements cannot be processed");
			}

			// The pairing check runs only when the processor returns a CGotoStatement; a null
			// result or one of another type skips it, and item is reused for the label search
			// below.
			if(item instanceof CGotoStatement) 
				checkgoto(item);
				
			//labeled
			try {
				item = ((ICStatement) block).processUsing(new FindLabeledStatementProcessor());
			} catch (Throwable e) {
				throw new CRefactoring.PreconditionFailure("The Labeled statements cannot be processed");
			}
			
			if(item instanceof CLabeledStatement) 
				checkLabel(item);
			

		} else if (block instanceof CDeclaration) {
			// find declaration of references
			checkDeclaration(block);
		}
	}

	
	private void findRegisterDeclarations(ICBlockItem block) {
		// Visits every token of the item, resolves each IDENTIFIER to its declaring token through
		// name binding, climbs to the enclosing CDeclaration and scans that declaration's
		// specifiers.
		block.accept(new ASTVisitor() {
			@Override
			public void visitToken(Token token) {
				if (token.getTerminal() == InternalCParser.Terminal.IDENTIFIER) {
					Token declToken = findDeclaration(token);
					if (declToken != null) {
						CDeclaration decls = declToken.findNearestAncestor(CDeclaration.class);
						if (decls != null) {
							IASTListNode<ICDeclarationSpecifier> types = decls.getDeclarationSpecifiers();
							for (ICDeclarationSpecifier type : types) {
								// The match is textual, on each specifier's string form, so any
								// specifier whose text contains the keyword sets the flag.
								if (type.toString().contains("register"))
								hasRegister = true;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * For each declarator, the declared identifier is resolved and all references to it are
	 * collected. The check fails if any reference starts after the last token of the last selected
	 * item: with the selection ending at offset 120, a reference at 150 fails and one at 90
	 * passes.
	 */
	private void checkDeclaration(ICBlockItem block) throws PreconditionFailure {
		IASTListNode<CInitDeclarator> declarators = ((CDeclaration) block).getInitDeclaratorList();
		for (CInitDeclarator declarator : declarators) {
			Set<CTokenRef> decls = NameBinding.findReferences(findDeclaration(DeclaratorUtil
					.getDeclaratorIdentifier(declarator.getDeclarator())));

			for (CTokenRef decl : decls) {
				// The bound is the offset of the last token of the last selected item, so
				// references before or inside the selection pass.
				if (decl.getOffset() > blockItemList.get(lastBlockItemIndex).findLastToken().getOffset())
					fail("Your selection contains a declaration which is used out of the selected area."
							+ "Please modify your selection.");
			}
		}
	}

	/**
	 * A lone statement outside a list has no goto that could pair with it, so a label there fails
	 * at once. Otherwise the gotos of the selected items are gathered, and the check requires one
	 * whose target text equals the label's text.
	 */
	private void checkLabel(ICBlockItem block) throws PreconditionFailure {
		if (blockItemList == null) {
			if (block instanceof CLabeledStatement)
				fail("Extracting label without its goto is not possible, please modify your selection.");
		} else {
			Token label = ((CLabeledStatement) block).getIdentifier();
			Set<CGotoStatement> allgoto = new HashSet<>();
			for (int j = firstBlockItemIndex; j <= lastBlockItemIndex; j++) {
				// At most one goto per selected item is collected, the one findFirst returns, and
				// only those are compared with the label.
				if (blockItemList.get(j).findFirst(CGotoStatement.class) != null)
					allgoto.add(blockItemList.get(j).findFirst(CGotoStatement.class));
			}
			
			boolean hasGoTo = false;
			for (CGotoStatement goTo : allgoto) {
				if (goTo.getIdentifier().getText().equals(label.getText()))
					hasGoTo = true;
			}
			if (!hasGoTo)
				fail("Extracting label without its goto is not possible, please modify your selection.");
		}
	}

	/**
	 * Mirror image of checkLabel: a lone goto fails at once, and otherwise a label with the same
	 * text must be found among the labels collected from the selected items, at most one per item.
	 */
	private void checkgoto(ICBlockItem block) throws PreconditionFailure {
		if (blockItemList == null) {
			if (block instanceof CGotoStatement)
				fail("Extracting goto without its label is not possible, please modify your selection.");
		} else {
			Token gotoLabel = ((CGotoStatement) block).getIdentifier();
			Set<CLabeledStatement> allLabels = new HashSet<>();
			for (int j = firstBlockItemIndex; j <= lastBlockItemIndex; j++) {
				if (blockItemList.get(j).findFirst(CLabeledStatement.class) != null)
					allLabels.add(blockItemList.get(j).findFirst(CLabeledStatement.class));
			}
			boolean hasLabel = false;
			for (CLabeledStatement label : allLabels) {
				if (label.getIdentifier().getText().equals(gotoLabel.getText()))
					hasLabel = true;
			}
			if (!hasLabel)
				fail("Extracting goto without its label is not possible, please modify your selection.");

		}
	}

	/**
	 * Returns false for an empty selection or when no token or block item is found at the
	 * selection start. The last character is at offset + length - 1, so offset 40 with length 10
	 * looks up the token at 49. That token must lie in the same list as the first item.
	 */
	private boolean determineSelectedStatements() {
		if (editorSelectionLength == 0)
			return false;
		// find first block item of the selection
		CPPASTUtil cppAST = new CPPASTUtil();
		Token firstToken = cppAST
				.findTokenAtOffset(astOfFileInEditor, editorSelectionOffset, true);
		if (firstToken == null)
			return false;
		ICBlockItem firstBlockItem = firstToken.findNearestAncestor(ICBlockItem.class);
		if (firstBlockItem == null)
			return false;
		IASTNode parent = firstBlockItem.getParent();
		if (parent instanceof IASTListNode) {
			// The parent was just found to be a list, so the nearest list ancestor is normally
			// that parent.
			blockItemList = firstBlockItem.findNearestAncestor(IASTListNode.class);
			if (blockItemList == null)
				return false;
			firstBlockItemIndex = blockItemList.indexOf(firstBlockItem);
			// find the last block item of the selection
			Token lastToken = cppAST.findTokenAtOffset(astOfFileInEditor, editorSelectionOffset
					+ editorSelectionLength - 1, false);
			if (lastToken == null)
				return false;
			// A last token outside this list means the selection ends in a different block, and
			// the selection is rejected.
			if (!isAncestor(blockItemList, lastToken))
				return false;
			
			int index = findLastBlockItemIndex(blockItemList, lastToken);
			// indexOf of the element at index gives index back when the list holds distinct nodes.
			lastBlockItemIndex = blockItemList.indexOf(blockItemList.get(index));
		} else {
			singleStatementBlockItem = firstBlockItem;
		}

		return true;

	}

	/**
	 * No checks on user input happen here, so the function name reaches
	 * AddEmptyFunctionRefactoring unvalidated.
	 */
	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
	}

	
	/**
	 * Walks up from the token's parent and, at each ancestor, scans the list for an identical
	 * node. Because the walk climbs, a later match overwrites an earlier one. A token inside item
	 * 3 gives 3, and 0 is returned when no ancestor is in the list.
	 */
	private int findLastBlockItemIndex(IASTListNode<ICBlockItem> BlockItemList, Token lastToken){
		int index = 0;
		if (lastToken.getParent() != null) {
			IASTNode parent = lastToken.getParent();
			while (parent != null) {
				for (int i = 0; i < BlockItemList.size(); i++) {
					if (parent == BlockItemList.get(i))
						index = i;
				}
				parent = parent.getParent();
			}
		}
		return index;
	}

	/**
	 * Climbs from the token's parent all the way to the root with no early exit, and reports true
	 * if the list node appears anywhere on that chain.
	 */
	private boolean isAncestor(IASTListNode<ICBlockItem> BlockItemList, Token lastToken) {
		boolean isAncestor = false;
		if (lastToken.getParent() != null) {
			IASTNode parent = lastToken.getParent();
			while (parent != null) {
				if (parent == BlockItemList)
					isAncestor = true;
				parent = parent.getParent();
			}
		}
		return isAncestor;
	}

	/**
	 * Returns null when name binding finds no declaration. With several declarations, the set's
	 * iteration order decides which token is returned.
	 */
	private static Token findDeclaration(Token identifier) {
		Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
		if (definitions.size() == 0)
			return null;
		return definitions.iterator().next().findToken();
	}

	@Override
	public IPatch run(IErrorLog status, IProgressReporter pm) {
		/*
		 * Runs the component refactorings in sequence, each one on the
		 * position produced by the previous one.
		 */
		IPatch result = PatchBuilder.emptyPatch();
		// A PreconditionFailure raised anywhere in the chain, including by fail, is caught at the
		// end and recorded as a fatal error.
		try {

			if (astOfFileInEditor == null) {
				fail("The file (" + fileInEditor.getName() + ") could not be parsed.");
			} else {

				// The VPG is brought up to date before any checks run, because the checks rely on
				// name binding lookups.
				CVPG.getInstance().ensureVPGIsUpToDate(pm);
				doCheckInitialConditions(status, pm);
				if (!status.containsFatalError()) {
					doValidateUserInput(status, pm);
					if (!status.containsFatalError()) {
						// start to run all refactoring
						/* AddBrace */
						AddBraceRefactoring addBrace = new AddBraceRefactoring();
						// AddBrace is the only step that uses the raw editor selection; each later
						// step starts from a position an earlier step reports.
						addBrace.initialize(fileInEditor.getFullPath(), (editorSelectionOffset),
								editorSelectionLength);
						result = addBrace.run(status, pm);

						/* MoveLocalVariable */
						if (!status.containsError() && !status.containsFatalError()) {
							MoveLocalVariableRefactoring moveLocal = new MoveLocalVariableRefactoring();
							// The edge filter is handed from step to step along the chain.
							moveLocal.setEdgeFilter(addBrace.getEdgeFilter());
							moveLocal.initialize(fileInEditor.getFullPath(), addBrace
									.getNewCompoundStatementPosition().getOffset(), addBrace.getNewCompoundStatementPosition()
									.getLength());
							result = moveLocal.run(status, pm);

							/* MoveInitialAssignmentintoDeclarationRefactoring */
							if (!status.containsError() && !status.containsFatalError()) {
								MoveInitialAssignmentintoDeclarationRefactoring moveInitialAssignment = new MoveInitialAssignmentintoDeclarationRefactoring();
								// One run per declarator moved by the previous step. The position
								// is the declarator's span, and the offset is taken from the
								// current AST.
								for (CDeclarator decl : moveLocal.getDeclaredVariables()) {
									// One run per declarator moved by the previous step, and the
									// same refactoring object is reinitialized each time. result
									// keeps only the patch from the last iteration.
									moveInitialAssignment.initialize(fileInEditor.getFullPath(),
											CPPASTUtil.findOffsetForToken(astOfFileInEditor, decl
													.findFirstToken()), decl.getLength());
									result = moveInitialAssignment.run(status, pm);
								}

								/* pointer */
								if (!status.containsError() && !status.containsFatalError()) {
									IntroducePointerRefactoring introPointer = new IntroducePointerRefactoring();
									// The assignment step's position is used when variables were
									// moved and shouldMove is true, where shouldMove comes from
									// the last loop iteration; otherwise moveLocal's position is
									// used.
									if (!moveLocal.getDeclaredVariables().isEmpty()
											&& moveInitialAssignment.shouldMove())
										introPointer.initialize(fileInEditor.getFullPath(),
												moveInitialAssignment.getNewCompoundStatementPosition().getOffset(),
												moveInitialAssignment.getNewCompoundStatementPosition().getLength());
									else 
										introPointer.initialize(fileInEditor.getFullPath(),
												moveLocal.getNewCompoundStatementPosition().getOffset(),
												moveLocal.getNewCompoundStatementPosition().getLength());
									result = introPointer.run(status, pm);

									/* remove parentheses */
									if (!status.containsError() && !status.containsFatalError()) {
										RemoveParenthesesRefactoring removePar = new RemoveParenthesesRefactoring();
										Iterator<CPrefixUnaryExpression> prefixIterator = introPointer
												.getVariablesWithPointer().iterator();
										// Parentheses are removed only around the first pointer
										// expression the iterator yields; any others are left
										// unchanged.
										if(prefixIterator.hasNext()){
											CPrefixUnaryExpression prefix = prefixIterator.next();
											removePar.initialize(fileInEditor.getFullPath(),
													CPPASTUtil.findOffsetForToken(astOfFileInEditor, prefix.findFirstToken()),
													prefix.getLength());
											result = removePar.run(status, pm);
										}

										/* empty function defined */
										if (!status.containsError() && !status.containsFatalError()) {
											// The target is the whole compound statement that
											// contains the block items, from its first token to
											// its last.
											CTokenRef newCompoundStatementPosition = new CTokenRef(
													fileInEditor.getFullPath(), CPPASTUtil.findOffsetForToken(astOfFileInEditor, introPointer
														.getFirstBlockItemList().findNearestAncestor(
																CCompoundStatement.class).findFirstToken()),
														introPointer.getFirstBlockItemList().findNearestAncestor(
																CCompoundStatement.class).getLength());
											// The new function gets the declared variables and the
											// ellipsis found by the pointer step, together with
											// the chosen name.
											AddEmptyFunctionRefactoring emptyfunc = new AddEmptyFunctionRefactoring();
											emptyfunc.setFunctionName(functionName);
											emptyfunc.setVariablesDeclared(introPointer.getVariablesDeclared());
											emptyfunc.setEllipsis(introPointer.getEllipsis());
											emptyfunc.initialize(fileInEditor.getFullPath(),
													newCompoundStatementPosition.getOffset(),
													newCompoundStatementPosition.getLength());
											result = emptyfunc.run(status, pm);

											/* MoveCompoundStatementintoFunctionDefinitionRefactoring */
											if (!status.containsError() && !status.containsFatalError()) {
												// Offsets are recomputed after the empty function is
												// added, so the compound statement's position below
												// is read from the updated AST.
												CVPG.recomputeTokenOffsets(astOfFileInEditor);
												CTokenRef compoundStatementPosition = new CTokenRef(
														fileInEditor.getFullPath(), CPPASTUtil.findOffsetForToken(astOfFileInEditor, introPointer
														.getFirstBlockItemList().findNearestAncestor(
																CCompoundStatement.class).findFirstToken()),
														introPointer.getFirstBlockItemList().findNearestAncestor(
																CCompoundStatement.class).getLength());
												MoveCompoundStatementintoFunctionDefinitionRefactoring moveCompoundStatement = new MoveCompoundStatementintoFunctionDefinitionRefactoring();
												// The index reported by the empty-function step,
												// along with its title and edge filter, tells the
												// move step where the new function is.
												moveCompoundStatement.setIndex(emptyfunc.getNewIndex());
												moveCompoundStatement
														.setVariablesDeclared(introPointer.getVariablesDeclared());
												moveCompoundStatement.setFunctionTitle(emptyfunc
														.getFunctionTitle());
												moveCompoundStatement.setEdgeFilter(emptyfunc
														.getEdgeFilter());
												moveCompoundStatement.initialize(fileInEditor.getFullPath(),
														compoundStatementPosition.getOffset(),
														compoundStatementPosition.getLength());
												result = moveCompoundStatement.run(status, pm);

												/* ReplacePointerwithReturnRefactoring */
												if (!status.containsError() && !status.containsFatalError()) {
													ReplacePointerwithReturnRefactoring replacePointer = new ReplacePointerwithReturnRefactoring();
													replacePointer.initialize(fileInEditor.getFullPath(),
															moveCompoundStatement.getNewFunctionPosition()
																	.getOffset(), moveCompoundStatement
																	.getNewFunctionPosition().getLength());
													replacePointer.setEdgeFilter(moveCompoundStatement.getEdgeFilter());
													result = replacePointer.run(status, pm);

													// Renaming and every later step run only when
													// replacePointer reports a variable to rename.
													if (!status.containsError() && !status.containsFatalError() && (replacePointer.variablesToRename() != null)) {
														CPPASTUtil cppAST = new CPPASTUtil();
														RenameRefactoring rename = new RenameRefactoring();
														// The new name is the text of the token at that
														// offset with "p_" replaced by "p" and then trimmed,
														// so "p_count" becomes "pcount".
														rename.setName(cppAST
																.findTokenAtOffset(astOfFileInEditor,
																		replacePointer
																				.variablesToRename()
																				.getOffset(), false)
																.toString().replace("p_", "p").trim());
														// Rename is told not to release the AST, since
														// astOfFileInEditor is still read by the steps after
														// it.
														rename.setCanReleaseAST(false);
														rename.initialize(fileInEditor.getFullPath(),
																replacePointer.variablesToRename()
																		.getOffset(), replacePointer
																		.variablesToRename()
																		.getLength());
														result = rename.run(status, pm);

														/* RemoveUnusedParametersRefactoring */

														if (!status.containsError()
																&& !status.containsFatalError()  && (replacePointer.variablesToRename() != null)) {
															RemoveUnusedParametersRefactoring removeUnused = new RemoveUnusedParametersRefactoring();
															// The parameter list position that the rename
															// reports is the target for removing unused
															// parameters.
															removeUnused.initialize(
																	fileInEditor.getFullPath(),
																	rename.getParameterList()
																			.getOffset(), rename
																			.getParameterList()
																			.getLength());
															result = removeUnused.run(status, pm);
															if (!status.containsError()
																	&& !status.containsFatalError()
																	&& (removeUnused.getnewDeclaratorPosition() != null)) {
																// A fresh assignment-moving step runs once, on the
																// declarator position from removeUnused, and only
																// when that position is non-null.
																MoveInitialAssignmentintoDeclarationRefactoring moveInitial = new MoveInitialAssignmentintoDeclarationRefactoring();
																moveInitial
																		.initialize(
																				fileInEditor
																						.getFullPath(),
																				removeUnused
																						.getnewDeclaratorPosition()
																						.getOffset(),
																				removeUnused
																						.getnewDeclaratorPosition()
																						.getLength());
																result = moveInitial.run(status,
																		pm);															
															}
														}															
													}
												}
											}
										}
									}
								}
							}
						}

					}
				}

			}

		} catch (PreconditionFailure error) {
			// After a failure, result still holds the patch from the last step that finished.
			status.addFatalError(error.getMessage());
		}

		return result;

	}

	/**
	 * The extraction happens in the overridden run, which never calls this method, so any call
	 * here throws.
	 */
	@Override
	protected void doTransform(final IErrorLog status, final IProgressReporter pm)
			throws PreconditionFailure {
		// Unreachable.
		throw new IllegalStateException("unreachable");
	}
}
