/*
 * Creates a new, empty void function from a selected compound statement that is not a function
 * body, and inserts it in front of the function that encloses the selection.
 * doCheckInitialConditions picks the block, and setFunctionName with doValidateUserInput takes the
 * name. doTransform builds the parameter list from declarations given through setVariablesDeclared
 * or returned by an IntroducePointerRefactoring run, plus identifiers used in the block and
 * declared earlier in the enclosing function. It parses that signature text with the file's
 * typedefs and macro environment, and keeps a matching argument-list text for the getters.
 * Subtrees that are copied or rewritten go into edgesToFilter, which the final name binding
 * preservation check skips.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class AddEmptyFunctionRefactoring extends CRefactoring {
	/**
	 * 3 * 1024 = 3072 characters; doValidateUserInput compares it with variableFunctionNameString.
	 */
	private static final int MAX_FUNCTION_NAME_LENGTH_IN_CHARS = 3 * 1024;
	private CCompoundStatement blockExtracted;
	private String variableFunctionNameString;
	private String variableFunctionNameStringMore;
	private String functionNameString;
	private String functionTitle;
	private String functionName;
	private String functionTitleMore;
	private String functionTitleAdded;
	private String functionTitleAddedMore;
	private CFunctionDefinition newFunction;
	/**
	 * Stays null until setVariablesDeclared or doTransform fills it; a non-null value makes
	 * doTransform skip the IntroducePointerRefactoring run.
	 */
	private ArrayList<CDeclaration> variablesDeclared;
	/**
	 * Parameter declaration texts of the new signature, in this order: the declared variables, the
	 * block identifiers added through addToList, then "..." when hasEllipsis is set; j is kept
	 * equal to its size.
	 */
	private ArrayList<String> paraList = new ArrayList<String>();
	/**
	 * Argument texts for the title: the first reverseNum entries are initializer texts, the rest
	 * are identifier names; countWithin is kept equal to its size.
	 */
	private ArrayList<String> paraListWithin = new ArrayList<String>();
	/**
	 * Replaced by the filter of the IntroducePointerRefactoring run when doTransform performs that
	 * run.
	 */
	private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<Token>();
	private boolean hasEllipsis;
	private MacroEnvironment macroEnv;
	int i = 0;
	int j = 0;
	int a = 0;
	int count = 0;
	int countWithin = 0;
	int checked = 0;
	int reverseNum = 0;
	/**
	 * The enclosing function's position among the file's own external declarations; 0 selects the
	 * functionTitle and indexAfter results, any other value selects the ...More results.
	 */
	int index;
	int indexAfter;
	int indexAfterMore;

	@Override
	public String getName() {
		return "Add Empty Function";
	}

	@Override
	public String getShortName() {
		return "addfunc";
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
			throws CRefactoring.PreconditionFailure {
		// only if the user select the compound statement,this runantime will start.
		blockExtracted = findSelected(CCompoundStatement.class, astOfFileInEditor);

		if (blockExtracted == null) {
			fail("Please select a valid compound statement.");
		} else if (blockExtracted.getBlockItemList() == null) {
			fail("Error: this is an empty compound statement.");
		} else if (blockExtracted.findNearestAncestor(CFunctionDefinition.class).getCompoundStatement() == blockExtracted) {
			fail("Error: this is the toppest level of compound statement.");
		}
	}

	@UserInputString(label = "Function Name:", prompt = "Please enter a valid function name")
	public void setFunctionName(String functionName) {
		functionNameString = functionName;
		this.functionTitle = functionName;
		this.functionName = functionName;
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws CRefactoring.PreconditionFailure {
		// A placeholder only; doTransform replaces this text before anything is parsed.
		if (variableFunctionNameString == null) {
			variableFunctionNameString = "extracted";
		}

		if (variableFunctionNameString != null && variableFunctionNameString.length() > MAX_FUNCTION_NAME_LENGTH_IN_CHARS) {
			fail("The length of function name is too long: it may not be longer than 3*1024 characters.");
		}
		// Only the user-entered name is tested as a C identifier here.
		if (!isValidIdentifier(functionNameString)) {
			fail("Error: The function name :" + functionNameString + " is not valid.");
		}
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws CRefactoring.PreconditionFailure {
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		// Bindings are recorded before any tree change, so the check at the end compares the
		// rewritten tree against this state.
		preservation.collectInitialNameBindings(astOfFileInEditor);

		final CFunctionDefinition funcDefinition = blockExtracted.findNearestAncestor(CFunctionDefinition.class);
		// Upper bound for declarations that count as outer to the block: an identifier becomes a
		// parameter only if its declaration starts before this offset.
		final int blockExtracOffset = blockExtracted.getOffset();
		// Passed to the lexer in createCFunction and createCFunctionMore, so the generated text is
		// lexed under the same macros as the selected block.
		macroEnv = (MacroEnvironment) blockExtracted.findFirstToken().getAttribute("MACRO_ENVIRONMENT");

		final Set<String> visitedBefore = new HashSet<String>();
		
		if(variablesDeclared==null){
			IntroducePointerRefactoring introPointer = new IntroducePointerRefactoring();
			introPointer.initialize(fileInEditor.getFullPath(), CPPASTUtil.findOffsetForToken(astOfFileInEditor, blockExtracted.findFirstToken()), blockExtracted.getLength());
			introPointer.run(status, pm);
			this.variablesDeclared = introPointer.getVariablesDeclared();
			this.edgesToFilter = introPointer.getEdgeFilters();
			this.hasEllipsis = introPointer.getEllipsis(); 
		}
		
		for (CDeclaration var : variablesDeclared) {
			String list = var.getDeclarationSpecifiers().toString();
			String queue = var.getInitDeclaratorList().get(0).getDeclarator().toString();
			// Built from the specifiers and only the first declarator; for example, specifiers
			// "static int" and declarator "n" give "static int n", then " int n" after
			// replaceStorageClasses, and the later trim gives "int n".
			String argumnetParameter = replaceComments(list).trim() + " " + replaceComments(queue).trim();
			argumnetParameter = replaceStorageClasses(argumnetParameter);
			paraList.add(argumnetParameter);
			j++;
			// For a struct or union, only its tag identifier is ignored; every other specifier is
			// ignored as a whole subtree.
			for (ICDeclarationSpecifier vardec : var.getDeclarationSpecifiers()) {
				if(vardec instanceof CStructOrUnionSpecifier){
					edgesToFilter.ignoreSubtree(((CStructOrUnionSpecifier) vardec).getIdentifier());
				} else {
					edgesToFilter.ignoreSubtree(vardec);
				}
			}
			edgesToFilter.ignoreSubtree(var.getInitDeclaratorList().get(0).getDeclarator());
		}
		blockExtracted.accept(new ASTVisitor() {

			@Override
			public void visitToken(Token token) {
				// A name enters visitedBefore only when it is accepted, so a rejected name is
				// examined again at each later occurrence.
				if (token.getTerminal() == InternalCParser.Terminal.IDENTIFIER
						&& !visitedBefore.contains(token.getText())) {
					final CDeclaration cDecl = token.findNearestAncestor(CDeclaration.class);
					if (cDecl != null) {
						String cDeclString = cDecl.toString().trim();
						// A declaration whose trimmed text equals one in variablesDeclared sends
						// its initializer to the argument list instead of the identifier.
						if(!isSame(cDeclString)){
							try {
								// findDeclarationInFile fails when the name has more than one
								// declaration; the catch below prints the failure and skips this
								// token.
								final CTokenRef declarationInFile = findDeclarationInFile(
										CVPG.getInstance().getTokenRef(token));
								if (declarationInFile != null) {
									final int declOffset = declarationInFile.getOffset();
									// Both bounds are strict here, so only declarations inside the
									// enclosing function and before the block qualify; array
									// element accesses and names inside struct specifiers are
									// excluded.
									if ( declOffset < blockExtracOffset
											&& declOffset > funcDefinition.getOffset()
											&& !(token.getParent() instanceof CElementAccessExpression)
											&& token.findNearestAncestor(CStructOrUnionSpecifier.class) == null) {
										paraListWithin.add(token.getText());
										countWithin++;
										putIntoParaList(token);
										visitedBefore.add(token.getText());
									}
								}
							} catch (PreconditionFailure e) {
								e.printStackTrace();
							}
							
						} else {
							// Arguments from initializers are added after the earlier ones, in front
							// of the other collected identifiers of paraListWithin, and reverseNum
							// counts them; a duplicate initializer text is added only once.
							final String paraWithin = cDecl.getInitDeclaratorList()
									.get(0).getInitializer().toString();
							int test = 0;
							// countWithin equals paraListWithin's size, so this scans every
							// collected argument for the same text.
							for (int verify = 0; verify < countWithin; verify++) {
								if (paraListWithin.get(verify).toString().equals(paraWithin)) {
									test = 1;
								}
							}
							if (test == 0) {
								paraListWithin.add(reverseNum, paraWithin);
								countWithin++;
								reverseNum++;
							}		
						}
					} else {
						// Identifiers outside any declaration are resolved with findDeclaration,
						// which takes the first declaration found and does not fail when there are
						// several.
						final Token declarationInFile;
						try {
							declarationInFile = findDeclaration(token);
							if (declarationInFile != null) {
								final int declOffset = declarationInFile.getOffset();
								// Unlike the declaration branch, the lower bound is inclusive, so
								// a declaration that starts exactly at the function's offset also
								// qualifies.
								if ( declOffset < blockExtracOffset
										&& declOffset >= funcDefinition.getOffset()
										&& !(token.getParent() instanceof CElementAccessExpression)
										&& token.findNearestAncestor(CStructOrUnionSpecifier.class) == null) {
									paraListWithin.add(token.getText());
									countWithin++;

									putIntoParaList(token);
									visitedBefore.add(token.getText());
								}
							}
						} catch (PreconditionFailure e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Compares trimmed source texts, not tree identity, against each entry of
			// variablesDeclared.
			private boolean isSame(String comp) {
				for(CDeclaration cutDecl: variablesDeclared){
					if(comp.equals(cutDecl.toString().trim())){
						return true;
					}
				}
				return false;
			}
		});

		// Added after all other parameters, so a variadic signature keeps "..." last.
		if(hasEllipsis){
			paraList.add("...");
			j++;
		}
		final CFunctionDefinition findNearestCFunction = blockExtracted.findNearestAncestor(CFunctionDefinition.class);
		// The position of the enclosing function among the external declarations picks the layout:
		// index 0 keeps no leading newline, any other index starts the new text with a newline.
		// The included headers' declarations before the file's own are not counted.
		index = astOfFileInEditor.getExternalDeclarations().indexOf(findNearestCFunction)
				- CPPASTUtil.findFirstDeclarationOfFile(astOfFileInEditor);
		// case 1: the enclosing function is the first external declaration
		if (index == 0) {
			variableFunctionNameString = "void " + functionNameString;
			functionTitle = functionNameString;
			functionTitleAdded = "void " + functionNameString;
			if (!variableFunctionNameString.endsWith("(")) {
				variableFunctionNameString += "(";
				functionTitle += "(";
				functionTitleAdded += "(";
			}

			// For example, paraList ["int a", "int b"] gives "void f(int a,  int b){\n}\n" for
			// parsing and "void f(int a, int b){" for functionTitleAdded.
			if (j != 0) {
				for (int k = 0; k < j; k++) {
					String finalFormat = paraList.get(k);
					if (k == j - 1) {
						variableFunctionNameString += " " + replaceComments(finalFormat).trim() + "){\n}\n";
						functionTitleAdded += replaceComments(finalFormat).trim() + "){";
					} else {
						variableFunctionNameString += replaceComments(finalFormat).trim() + "," + " ";
						functionTitleAdded += replaceComments(finalFormat).trim() + "," + " ";
					}
				}
			} else {
				// With no parameters the results are "void f(){\n}\n" and the title "f()".
				variableFunctionNameString += "){\n}\n";
				functionTitle += ")";
				functionTitleAdded += "){";
			}
			// The initializer texts are emitted last-found first, then the identifiers in visiting
			// order; for example, ["p", "x", "y"] with reverseNum 1 gives "f(p, x, y)", and ["p",
			// "q", "x"] with reverseNum 2 gives "f(q, p, x)".
			if (countWithin != reverseNum) {

				for (int q = reverseNum - 1; q >= 0; q--) {
					String finalFormatWithinReverse = paraListWithin.get(q);
					functionTitle += replaceComments(finalFormatWithinReverse).trim() + "," + " ";
				}

				for (int p = reverseNum; p < countWithin; p++) {
					String finalFormatWithin = paraListWithin.get(p);
					if (p == countWithin - 1) {
						functionTitle += replaceComments(finalFormatWithin).trim() + ")";
					} else {
						functionTitle += replaceComments(finalFormatWithin).trim() + "," + " ";
					}

				}

			} else {

				// All entries are initializers here, so the entry at index 0 closes the list; for
				// example, ["p", "q"] gives "f(q, p)".
				for (int q = reverseNum - 1; q >= 0; q--) {
					String finalFormatWithinReverse = paraListWithin.get(q);

					if (q == 0) {
						functionTitle += replaceComments(finalFormatWithinReverse) + ")";
					} else {
						functionTitle += replaceComments(finalFormatWithinReverse) + "," + " ";
					}
				}

			}

			final CFunctionDefinition findNearestCFunctionSingle = blockExtracted.findNearestAncestor(CFunctionDefinition.class);
			final CTranslationUnit returnToCtranslationunit = blockExtracted.findNearestAncestor(CTranslationUnit.class);
			// The new function takes over the whitespace (with the preprocessor on, the directives
			// too) that preceded the enclosing function, and the enclosing function is then given a
			// single newline, so the blank line layout stays in front of the inserted code.
			variableFunctionNameString = findNearestCFunctionSingle.findFirstToken().getWhiteBefore()
					+ variableFunctionNameString;
			// Throws PreconditionFailure when the built text does not parse.
			newFunction = createCFunction();

			// The parameters are newly created tokens, so their declarators and whole specifier
			// lists are kept out of the binding comparison.
			CParameterTypeList parameterTypeList = newFunction.getDeclarator().getDirectDeclarator().getParameterTypeList();
			if(parameterTypeList != null){
				IASTListNode<CParameterDeclaration> parameterDeclarations = parameterTypeList.getParameterList();
				for (CParameterDeclaration parameterDeclaration : parameterDeclarations) {
					edgesToFilter.ignoreSubtree(parameterDeclaration.getDeclarator());
					edgesToFilter.ignoreSubtree(parameterDeclaration.getDeclarationSpecifiers());
				}
			}

			findNearestCFunctionSingle.findFirstToken().setWhiteBefore("\n");
			CPPASTUtil.movePrecedingEntities(findNearestCFunctionSingle.findFirstToken(), newFunction.findFirstToken(), false);

			// The new function is placed directly in front of the enclosing one, so it is declared
			// before any later call to it.
			returnToCtranslationunit.getExternalDeclarations().insertBefore(findNearestCFunctionSingle,
					newFunction);

			final CFunctionDefinition findNearestCFunctionAfter = blockExtracted.findNearestAncestor(CFunctionDefinition.class);

			// Taken after insertion and without subtracting the header offset, so it is the
			// enclosing function's new raw position.
			indexAfter = astOfFileInEditor.getExternalDeclarations().indexOf(findNearestCFunctionAfter);
		} else { // case 2: the enclosing function is preceded by other external declarations
			// The leading newline separates the new function from the external declaration that
			// precedes it.
			variableFunctionNameStringMore = "\nvoid " + functionNameString;
			functionTitleMore = functionNameString;
			functionTitleAddedMore = "\nvoid " + functionNameString;
			if (!variableFunctionNameStringMore.endsWith("(")) {
				variableFunctionNameStringMore += "(";
				functionTitleMore += "(";
				functionTitleAddedMore += "(";
			}

			if (j != 0) {
				for (int k = 0; k < j; k++) {
					String finalFormatMore = paraList.get(k);
					if (k == j - 1) {
						variableFunctionNameStringMore += " " + replaceComments(finalFormatMore).trim() + "){\n}\n";
						// In this case the last parameter gets a leading space in
						// functionTitleAddedMore as well.
						functionTitleAddedMore += " " + replaceComments(finalFormatMore).trim() + "){";
					} else {
						variableFunctionNameStringMore += replaceComments(finalFormatMore).trim() + "," + " ";
						functionTitleAddedMore += replaceComments(finalFormatMore).trim() + "," + " ";
					}
				}
			} else {
				variableFunctionNameStringMore += "){\n}\n";
				functionTitleMore += ")";
				functionTitleAddedMore += "){";
			}
			// Same argument ordering as the first case, but every entry is trimmed in each loop.
			if (countWithin != reverseNum) {

				for (int q = reverseNum - 1; q >= 0; q--) {
					String finalFormatWithinReverseMore = paraListWithin.get(q);
					functionTitleMore += replaceComments(finalFormatWithinReverseMore).trim() + "," + " ";
				}
				for (int p = reverseNum; p < countWithin; p++) {
					String finalFormatWithinMore = paraListWithin.get(p);
					if (p == countWithin - 1) {
						functionTitleMore += replaceComments(finalFormatWithinMore).trim() + ")";
					} else {
						functionTitleMore += replaceComments(finalFormatWithinMore).trim() + "," + " ";
					}
				}
			} else {
				for (int q = reverseNum - 1; q >= 0; q--) {
					String finalFormatWithinReverseMore = paraListWithin.get(q);
					if (q == 0) {
						functionTitleMore += replaceComments(finalFormatWithinReverseMore).trim() + ")";
					} else {
						functionTitleMore += replaceComments(finalFormatWithinReverseMore).trim() + "," + " ";
					}
				}
			}
			final CFunctionDefinition findNearestCFunctionMore = blockExtracted.findNearestAncestor(CFunctionDefinition.class);
			final CTranslationUnit returnToCtranslationunit = blockExtracted.findNearestAncestor(CTranslationUnit.class);
			variableFunctionNameStringMore = findNearestCFunctionMore.findFirstToken().getWhiteBefore()
					+ variableFunctionNameStringMore;
			newFunction = createCFunctionMore();

			CParameterTypeList parameterTypeList = newFunction.getDeclarator().getDirectDeclarator().getParameterTypeList();
			if(parameterTypeList != null){
				IASTListNode<CParameterDeclaration> parameterDeclarations = parameterTypeList.getParameterList();
				// Filtering is narrower than in the first case: only the declarator, a struct tag
				// identifier and a primitive type token are ignored for each parameter.
				for (CParameterDeclaration parameterDeclaration : parameterDeclarations) {
					IASTListNode<ICDeclarationSpecifier> declarationSpecifiers = parameterDeclaration.getDeclarationSpecifiers();
					edgesToFilter.ignoreSubtree(parameterDeclaration.getDeclarator());
					for (int l = 0; l < declarationSpecifiers.size(); l++) {
						if (declarationSpecifiers.get(l) instanceof CStructOrUnionSpecifier) {
							edgesToFilter.ignoreSubtree(((CStructOrUnionSpecifier) declarationSpecifiers.get(l))
									.getIdentifier());
						} else if (declarationSpecifiers.get(l) instanceof CPrimitiveTypeSpecifier) {
							edgesToFilter.ignoreSubtree(((CPrimitiveTypeSpecifier) declarationSpecifiers.get(l))
									.getType());
						}
					}
				}
			}

			// As in the first case, the enclosing function gives its leading layout and directives
			// to the new function and keeps a single newline.
			findNearestCFunctionMore.findFirstToken().setWhiteBefore("\n");
			CPPASTUtil.movePrecedingEntities(findNearestCFunctionMore.findFirstToken(), newFunction.findFirstToken(), false);

			returnToCtranslationunit.getExternalDeclarations().insertBefore(findNearestCFunctionMore,
					newFunction);

			final CFunctionDefinition findNearestCFunctionAfter = blockExtracted.findNearestAncestor(CFunctionDefinition.class);
			indexAfterMore = astOfFileInEditor.getExternalDeclarations().indexOf(findNearestCFunctionAfter);
		}
		// Reports any name whose binding changed, except on the edges collected in edgesToFilter.
		preservation.checkNameBindingPreservation(status, edgesToFilter);
	}

	/**
	 * The checks run in order on the text the previous one left behind, and each one removes every
	 * occurrence of its word; "static extern int x" loses both words, while "extern static int x"
	 * keeps "static".
	 */
	private String replaceStorageClasses(String argumnetParameter) {
		if (argumnetParameter.trim().startsWith("static")) {
			argumnetParameter = argumnetParameter.replace("static", "");
		}
		if (argumnetParameter.trim().startsWith("extern")) {
			argumnetParameter = argumnetParameter.replace("extern", "");
		}
		if (argumnetParameter.trim().startsWith("auto")) {
			argumnetParameter = argumnetParameter.replace("auto", "");
		}
		return argumnetParameter;
	}

	/**
	 * Returns the single declaration of the referenced name, null when there is none, and fails
	 * when there are several.
	 */
	protected CTokenRef findDeclarationInFile(CTokenRef selectedTokenRef)
			throws CRefactoring.PreconditionFailure {
		final Set<CTokenRef> decls = NameBinding.findDeclaration(selectedTokenRef.findToken());
		if (decls.size() > 1) {
			fail("it is ambiguously declared");
		} else if (decls.isEmpty()) {
			return null;
		}
		return decls.iterator().next();
	}

	/**
	 * Turns the declaration of an accepted identifier into a parameter text. A local declaration
	 * with an init-declarator is used before a parameter declaration of the enclosing function.
	 * The declarator subtree is ignored, and for each specifier both the specifier and the
	 * declaration its first token resolves to, such as a typedef, get their filtering edges
	 * determined.
	 */
	void putIntoParaList(Token token) throws PreconditionFailure {

		final CTokenRef origDeclarationInFile = findDeclarationInFile(
				CVPG.getInstance().getTokenRef(token));
		final CDeclaration targetDeclaration = origDeclarationInFile.findToken()
				.findNearestAncestor(CDeclaration.class);

		final CParameterDeclaration targetparaDeclaration = origDeclarationInFile.findToken()
				.findNearestAncestor(CParameterDeclaration.class);

		if (targetDeclaration != null) {

			final CInitDeclarator targetDeclarator = origDeclarationInFile.findToken()
					.findNearestAncestor(CInitDeclarator.class);

			if (targetDeclarator != null) {

				final IASTListNode<ICDeclarationSpecifier> types = targetDeclaration
						.getDeclarationSpecifiers();
				final String typeString = types.toString();
				final String declaratorString = targetDeclarator.getDeclarator().toString();

				edgesToFilter.ignoreSubtree(targetDeclarator.getDeclarator());
				for (ICDeclarationSpecifier type : types) {
					// findDeclaration runs twice with the same token; the second call supplies the
					// declaration whose edges are filtered.
					if (findDeclaration(type.findFirstToken()) != null) {
						edgesToFilter.determineFilteringEdges(findDeclaration(type.findFirstToken()));
					}
					edgesToFilter.determineFilteringEdges(type);
				}

				addToList(typeString,declaratorString); 
			}
		} else if (targetparaDeclaration != null) {

			final IASTListNode<ICDeclarationSpecifier> types = targetparaDeclaration
					.getDeclarationSpecifiers();
			final String typeString = types.toString();
			
       edgesToFilter.ignoreSubtree(targetparaDeclaration.getDeclarator());
			for (ICDeclarationSpecifier type: types) {
				if (findDeclaration(type.findFirstToken())!= null) {
					edgesToFilter.determineFilteringEdges(findDeclaration(type.findFirstToken()));
				}	
				 edgesToFilter.determineFilteringEdges(type); 
			}
			
			final String declaratorString = targetparaDeclaration.getDeclarator().toString();
			
			addToList(typeString, declaratorString);
		}
	}

	/**
	 * Builds "type declarator", drops a leading storage class and comments, and keeps j equal to
	 * paraList's size.
	 */
	private void addToList(String typeString, String declaratorString) {
		String list = typeString + " " + declaratorString;
		list = replaceStorageClasses(list);
		paraList.add(replaceComments(list).trim());
		j++;
	}
	
	private CFunctionDefinition createCFunctionMore() throws PreconditionFailure {
		final String programMore = variableFunctionNameStringMore.toString();
		CTranslationUnit ast = null;

		// The file's typedef names are passed to the parser, so parameter types such as typedef
		// names parse as types in the isolated text.
		final Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			ast = new CParser(typedefs).parse(CPPASTUtil.createLexer(programMore, macroEnv));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CRefactoring.PreconditionFailure("Could not parse CFunctionDefinitionMore");
		}
		// Returns the first function definition of the parsed text, which is the generated one.
		return ast.findFirst(CFunctionDefinition.class);
	}

	/**
	 * Parses the text built for the first case.
	 */
	private CFunctionDefinition createCFunction() throws PreconditionFailure {
		final String program = variableFunctionNameString.toString();
		CTranslationUnit ast = null;

		final Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			ast = new CParser(typedefs).parse(CPPASTUtil.createLexer(program, macroEnv));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CRefactoring.PreconditionFailure("Could not parse CFunctionDefinition");
		}
		return ast.findFirst(CFunctionDefinition.class);
	}

	/**
	 * Returns the token of the first declaration found, or null; unlike findDeclarationInFile, it
	 * never fails on several declarations.
	 */
	private static Token findDeclaration(final Token identifier) {
		final Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);

		if (definitions.size() == 0) {
			return null;
		}

		return definitions.iterator().next().findToken();
	}

	// strips block comments, line comments and preprocessor lines
	private String replaceComments(String withComments) {
		return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
	}

	/**
	 * Setting this before doTransform skips the IntroducePointerRefactoring run, so edgesToFilter
	 * and hasEllipsis then come from this object's own state.
	 */
	public void setVariablesDeclared(ArrayList<CDeclaration> variablesDeclared) {
		this.variablesDeclared = variablesDeclared;
	}

	/**
	 * The argument is not used; this returns the first-case title only.
	 */
	public String getFunctionTitle(ArrayList<String> variablesDeclared) {
		return functionTitle;
	}

	public String getFunctionTitleAdded(ArrayList<String> variablesDeclared) {
		return functionTitleAdded;
	}
	
	/**
	 * index stays 0 until doTransform runs, so the first-case text is returned before that.
	 */
	public String getFunctionTitleAdded() {
		if (index == 0) {
			return functionTitleAdded + "\n";
		} else {
			return functionTitleAddedMore + "\n";
		}
	}

	public String getFunctionTitle() {
		if (index == 0) {
			return functionTitle;
		} else {
			return functionTitleMore;
		}
	}

	public ArrayList<CDeclaration> getVariableDecl() {
		return variablesDeclared;
	}
	
	public String getFunctionName() {
		return functionName;
	}

	public void setEllipsis(boolean hasEllipsis) {
		this.hasEllipsis = hasEllipsis;
	}

	/**
	 * The enclosing function's position after insertion, taken from the branch doTransform used.
	 */
	public int getNewIndex() {
		if (index == 0) {
			return indexAfter;
		} else {
			return indexAfterMore;
		}
	}
	
	public IgnoredSubtreeEdgeFilter<Token> getEdgeFilter() {
	  return edgesToFilter;
	}
}
