/*
 * Rewrites a C function that passes its result out through one pointer parameter so that it
 * returns the value instead, starting from a call the user selected. doCheckInitialConditions
 * records the selected call. doTransform then resolves the call's definition and picks the single
 * pointer parameter whose name contains "p_". If every use of that parameter is a "*" dereference,
 * it rewrites the return type, the uses, the parameter, the body, the call and any prototypes.
 * Each new node is built by parsing text wrapped in a small dummy function. Rewritten subtrees are
 * recorded in edgesToFilter, and the name-binding check runs last against bindings collected
 * before any edit.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.HashSet;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPointer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class ReplacePointerwithReturnRefactoring extends CRefactoring {
	/**
	 * Set by doCheckInitialConditions and read throughout doTransform, so the check must run
	 * first.
	 */
	private CFunctionCallExpression functionCall;
	/**
	 * Set by getParameterIndex only when exactly one candidate parameter exists; it guards the
	 * rewrite because that index is 0 even when nothing matched.
	 */
	private boolean hasPointer = false;
	/**
	 * Becomes true only once the definition has actually been rewritten; the prototype and
	 * declarator updates run only then.
	 */
	private boolean replace = false;
	private Token functionName;
	/**
	 * Taken from the selected call's first token and passed to every lexer the parsing helpers
	 * create, so it must be set before any of them run.
	 */
	private MacroEnvironment macroEnv;
	private Set<CTokenRef> references = new HashSet<CTokenRef>();
	/**
	 * Filled only after a successful rewrite; otherwise variablesToRename returns null.
	 */
	private CTokenRef parameterTokenPosition;
	/**
	 * Collects the subtrees whose binding edges the final preservation check may ignore;
	 * setEdgeFilter can swap it before a transform.
	 */
	private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<Token>();

	@Override
	public String getName() {
		return "Replace Pointer with Return";
	}

	@Override
	public String getShortName() {
		return "replaceptr";
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// Searches the editor's AST for a function call expression under the selection.
		functionCall = findSelected(CFunctionCallExpression.class, astOfFileInEditor);
		if (functionCall == null) {
			fail("Please select a function.");
		}
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		// Bindings are captured before any edit, so the check at the end compares against the
		// untouched file.
		preservation.collectInitialNameBindings(astOfFileInEditor);
		edgesToFilter.determineFilteringEdges(functionCall.findNearestAncestor(ICStatement.class));
		Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		macroEnv = (MacroEnvironment) functionCall.findFirstToken().getAttribute("MACRO_ENVIRONMENT");
		// Resolves the called name to one of its declarations; a call through an unresolvable name
		// yields null and is refused below.
		Token declarationToken = findDeclaration(functionCall.getFunction().findFirstToken());
		CFunctionDefinition function = declarationToken == null ? null
				: declarationToken.findNearestAncestor(CFunctionDefinition.class);
		if (function == null) {
			fail("There must be a functon definition above your selected function call.");
		}
		edgesToFilter.determineFilteringEdges(function);

		Token parameterToken = null;
		IASTListNode<CParameterDeclaration> functionParameters = new ASTListNode<CParameterDeclaration>();
		IASTListNode<ICBlockItem> items = function.getCompoundStatement().getBlockItemList();
		CDirectDeclarator funcDirectDecl = function.getDeclarator().getDirectDeclarator();
		// A definition without a parameter list returns here with nothing changed and no
		// preservation check.
		if (funcDirectDecl.getParameterTypeList() == null) {
			return;
		}
		functionParameters = funcDirectDecl.getParameterTypeList().getParameterList();
		if (functionParameters != null) {
			int parameterIndex = getParameterIndex(functionParameters);
			if (parameterIndex > -1 && hasPointer) {
				CParameterDeclaration parameterBlockItem = functionParameters.get(parameterIndex);
				functionName = DeclaratorUtil
						.getDeclaratorIdentifier(funcDirectDecl.getDirectDeclarator());
				edgesToFilter.ignoreSubtree((IASTNode) functionName);
				ICExpression parameterDeclaration = functionCall.getArgumentExpressionList()
						.get(parameterIndex);
				// The argument expression, held in parameterDeclaration, is refused if its type
				// text names a struct or union or contains "[" for arrays. The parameter is also
				// refused if usedDirectly finds any non-dereferencing use. Example: for a call
				// f(&s) with s a struct, nothing is rewritten.
				if (!Type.of(parameterDeclaration).toString().contains("struct")
						&& !Type.of(parameterDeclaration).toString().contains("union")
						&& !Type.of(parameterDeclaration).toString().contains("[")
						&& !usedDirectly(functionParameters, parameterIndex)) {
					// A return already in the body, at any depth, would not return the new value, so
					// such a function is refused before anything is changed.
					if (function.getCompoundStatement().findFirst(CReturnStatement.class) != null) {
						fail("The function already contains a return statement.");
					}
					replace = true;
					// Replace the function's return type with the type of the pointer parameter; the
					// new type takes the text before the old one, directives included
					Token returnType = function.getDeclarationSpecifiers().get(0).findFirstToken();
					function.getDeclarationSpecifiers().get(0)
							.replaceWith(createFunctionReturn(returnType.getWhiteBefore(),
									parameterBlockItem.getDeclarationSpecifiers().toString()));
					CPPASTUtil.movePrecedingEntities(returnType, function.findFirstToken(), false);

					parameterToken = functionParameters.get(parameterIndex).findLastToken();
					// usedDirectly already guaranteed that each of these references sits under a
					// "*" prefix expression, so expression below is not null.
					references = NameBinding.findReferences(parameterToken);
					CDeclarator declarator = parameterBlockItem.getDeclarator();
					// Each dereference is replaced by the bare name re-parsed with the
					// dereference's leading whitespace. Example: "*p_x = *p_x + 1;" becomes "p_x =
					// p_x + 1;".
					for (CTokenRef reference : references) {
						Token refToken = reference.findToken();
						CPrefixUnaryExpression expression = refToken
								.findNearestAncestor(CPrefixUnaryExpression.class);
						String expressionWhiteBefore = expression.findFirstToken().getWhiteBefore();
						try {
							edgesToFilter.ignoreSubtree(declarator.getDirectDeclarator());
							ICExpression newNode = new CParser(typedefs).parseExpression(CPPASTUtil
									.createLexer(expressionWhiteBefore + declarator.getDirectDeclarator().toString(),
											macroEnv));
							edgesToFilter.determineFilteringEdges(newNode);
							expression.replaceWith(newNode);
							edgesToFilter.ignoreSubtree(declarator.getDirectDeclarator());
						} catch (Exception e) {
							fail("The expression could not be parsed.\n" + e.getMessage());
						}
					}

					// Bodies with a return statement were refused above, so the return is always
					// added here.
					if (!hasReturn(items)) {
						// Removes the first "*" of the declarator text and re-parses the
						// parameter. Example: "*p_x" becomes " p_x", trimmed to "p_x", so "int
						// *p_x" becomes "int p_x". "**p_x" keeps one level as "*p_x".
						int index = declarator.toString().indexOf("*");
						String declString = replaceCharAt(declarator.toString(), index, ' ');
						try {
							parameterBlockItem.replaceWith(createCParameterDeclaration(
									parameterBlockItem.getDeclarationSpecifiers(), declString.trim()));
						} catch (Exception e) {
							fail("The parameter declaration could not be parsed.\n" + e.getMessage());
						}
				// The return is built from the whitespace that preceded the closing brace, so it
				// takes the brace's place. The brace is then put on a fresh line.
				String indentation = function.findLastToken().getWhiteBefore();
				try {
					ICStatement newNode = new CParser(typedefs).parseStatement(CPPASTUtil.createLexer(
							indentation + "return " 
								+ declarator.getDirectDeclarator().toString() + ";", macroEnv));
							edgesToFilter.determineFilteringEdges(newNode);
							items.add(newNode);
							function.findLastToken().setWhiteBefore("\n");
						} catch (Exception e) {
							fail("The return statement could not be parsed.\n" + e.getMessage());
						}
					}

					// A non-identifier argument is cut down to its last token. Example: "&total"
					// becomes "total", which the call can then pass by value and assign to.
					if (!(parameterDeclaration instanceof CIdentifierExpression)) {
						String parameterDeclarationWhiteBefore = parameterDeclaration.findFirstToken()
								.getWhiteBefore();
						try {
							ICExpression newNode = new CParser(typedefs)
									.parseExpression(CPPASTUtil.createLexer(
											parameterDeclarationWhiteBefore + parameterDeclaration.findLastToken().toString(),
											macroEnv));
							parameterDeclaration.replaceWith(newNode);
						} catch (Exception e) {
							fail("The expression could not be parsed.\n" + e.getMessage());
						}
					}

					try {
						String functionCallWhiteBefore = functionCall.findFirstToken().getWhiteBefore();
						// A newline is prepended when the call's leading whitespace has none.
						if (!functionCallWhiteBefore.contains("\n")) {
							functionCallWhiteBefore = "\n" + functionCallWhiteBefore;
						}
						// Builds "<argument> =<name>(<arguments>)" from the already rewritten
						// arguments. Example: f(&total) becomes "total =f(total)".
						ICExpression newNode = new CParser(typedefs)
								.parseExpression(CPPASTUtil
										.createLexer(functionCallWhiteBefore
												+ parameterDeclaration.findLastToken().toString() + " ="
												+ functionName + "(" + functionCall.getArgumentExpressionList() + ")",
												macroEnv));
						edgesToFilter.determineFilteringEdges(newNode);
						functionCall.replaceWith(newNode);
						// functionCall still points at the replaced call node, so these are the
						// old argument subtrees being excluded from the binding comparison.
						for (int i = 0; i < functionCall.getArgumentExpressionList().size(); i++) {
							edgesToFilter.ignoreSubtree((IASTNode) functionCall.getArgumentExpressionList().get(i));
						}
					} catch (Exception e) {
						fail("The expression could not be parsed.\n" + e.getMessage());
					}
				}

				if (replace) {
					// Find and replace function declaration
					Set<CTokenRef> decls = NameBinding.findDeclaration(functionName);
					for (CTokenRef decl : decls) {
						CDeclaration funcDecl = decl.findToken().findNearestAncestor(CDeclaration.class);
						if (funcDecl == null) {
							continue;
						}
						String functionWhiteBefore = funcDecl.getDeclarationSpecifiers().get(0).findFirstToken()
								.getWhiteBefore();
						funcDecl.getDeclarationSpecifiers().get(0)
								.replaceWith(createFunctionReturn(functionWhiteBefore,
										parameterBlockItem.getDeclarationSpecifiers().toString()));

						// Only the first init-declarator of each prototype is updated, and the
						// parameter at the same index as in the definition is assumed.
						CDirectDeclarator funcDirectDeclaration = funcDecl.getInitDeclaratorList()
								.get(0).getDeclarator().getDirectDeclarator();
						IASTListNode<CParameterDeclaration> funcDeclParameters = new ASTListNode<CParameterDeclaration>();
						if (funcDirectDeclaration.getParameterTypeList() == null) {
							continue;
						}
						funcDeclParameters = funcDirectDeclaration.getParameterTypeList().getParameterList();
						CParameterDeclaration parameter = null;
						if (funcDeclParameters != null) {
							parameter = funcDeclParameters.get(parameterIndex);
						}
						// Strips the first "*" exactly as for the definition's parameter, e.g.
						// "int *p_x" to "int p_x".
						int index = parameter.toString().indexOf("*");
						String declString = replaceCharAt(parameter.toString(), index, ' ');
						try {
							parameter.replaceWith(createCParameterDeclaration(parameter.getDeclarationSpecifiers(),
									declString.trim()));
						} catch (Exception e) {
							fail("The parameter declaration could not be parsed.\n" + e.getMessage());
						}
					}

					// Code replaced in the function definition
					IASTListNode<CParameterDeclaration> funcParameters = funcDirectDecl.getParameterTypeList()
							.getParameterList();
					// Reads the pointer left on the already rewritten parameter and moves it onto
					// the function's declarator, so one pointer level shifts into the return type.
					// Example: "int **p_x" leaves "*", giving "int *f(...)"; "int *p_x" leaves
					// null, giving "int f(...)".
					CPointer poniter = funcParameters.get(parameterIndex).getDeclarator().getPointer();
					function.getDeclarator().setPointer(poniter);
					// The declarator is re-parsed from its text so the changed pointer becomes a
					// proper parsed node.
					function.getDeclarator().replaceWith(createFunctionDeclarator(function.getDeclarator().toString()));
					// Offsets must be recomputed after the edits, or findOffsetForToken below
					// would report stale positions for the new parameter name.
					CVPG.recomputeTokenOffsets(astOfFileInEditor);
					IASTListNode<CParameterDeclaration> newFunctionParameters = function.getDeclarator()
							.getDirectDeclarator().getParameterTypeList().getParameterList();
					// Records the file, offset and length of the rewritten parameter's name for
					// callers through variablesToRename.
					parameterTokenPosition = new CTokenRef(fileInEditor.getFullPath(),
							CPPASTUtil.findOffsetForToken(astOfFileInEditor,
									DeclaratorUtil.getDeclaratorIdentifier(
											newFunctionParameters.get(parameterIndex).getDeclarator())
											.findFirstToken()),
							DeclaratorUtil
									.getDeclaratorIdentifier(newFunctionParameters.get(parameterIndex).getDeclarator())
									.getLength());
				}
			}

		}
		// Reports to status any binding that changed between the initial collection and now,
		// except edges in the filtered subtrees.
		preservation.checkNameBindingPreservation(status, edgesToFilter);
	}

	/**
	 * Looks only at top-level items of the body; a return nested in a block is not seen here.
	 */
	private boolean hasReturn(IASTListNode<ICBlockItem> items) {
		boolean ret = false;
		for (ICBlockItem item : items) {
			if (item instanceof CReturnStatement) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * A reference counts as direct use when it has no enclosing prefix unary expression or the
	 * nearest one is not "*". Example: "p_x++" or "&p_x" makes this true and blocks the
	 * refactoring, while "*p_x = 0" does not.
	 */
	private boolean usedDirectly(IASTListNode<CParameterDeclaration> functionParameters, int parameterIndex) {
		boolean directUse = false;
		Token parameterToken = functionParameters.get(parameterIndex).findLastToken();
		Set<CTokenRef> refs = NameBinding.findReferences(parameterToken);
		for (CTokenRef ref : refs) {
			Token refToken = ref.findToken();
			CPrefixUnaryExpression expression = refToken.findNearestAncestor(CPrefixUnaryExpression.class);
			if (expression == null) {
				directUse = true;
				break;
			} else if (!expression.getOperator().getText().equals("*")) {
				directUse = true;
				break;
			}
		}
		return directUse;
	}

	// Finds the pointer parameter whose name contains "p_"; hasPointer is set only if exactly one exists
	private int getParameterIndex(IASTListNode<CParameterDeclaration> functionParameters) {
		int parameterIndex = 0;
		int numofPointer = 0;
		// A parameter qualifies when its name contains "p_" and it is a pointer, either on its own
		// declarator as in "int *p_x" or on the declarator nested inside its inner direct
		// declarator. With two qualifying parameters the count is 2, so hasPointer stays false.
		for (int i = 0; i < functionParameters.size(); i++) {
			CDeclarator paramDeclarator = functionParameters.get(i).getDeclarator();
			Token parameter = paramDeclarator == null ? null : DeclaratorUtil
					.getDeclaratorIdentifier(paramDeclarator);
			if (parameter != null && parameter.getText().contains("p_") && 
					((functionParameters.get(i).getDeclarator()!=null && functionParameters.get(i).getDeclarator().getPointer()!=null)
					|| (functionParameters.get(i).getDeclarator().getDirectDeclarator().getDirectDeclarator()!=null 
					&& functionParameters.get(i).getDeclarator().getDirectDeclarator().getDirectDeclarator().getDeclarator()!=null
					&& functionParameters.get(i).getDeclarator().getDirectDeclarator().getDirectDeclarator().getDeclarator().getPointer()!=null))) {
				numofPointer++;
				// Keeps the last match; this only matters when exactly one matched.
				parameterIndex = i;
			}
		}
		if (numofPointer == 1) {
			hasPointer = true;
		}
		return parameterIndex;
	}

	private Token findDeclaration(Token identifier) {
		Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
		// With several declarations, the first one the set yields is used.
		if (definitions.size() == 0)
			return null;
		return definitions.iterator().next().findToken();
	}

	private CParameterDeclaration createCParameterDeclaration(IASTListNode<ICDeclarationSpecifier> iastListNode,
			String declString) throws PreconditionFailure {

		// Wraps the parameter in "void f(<specifiers> <declarator>){}" so the full parser can
		// build it. Typedefs are collected again so that typedef names parse as types.
		String program = "void f(" + iastListNode + " " + declString + ")" + "{}";
		Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			return new CParser(typedefs).parse(CPPASTUtil.createLexer(program, macroEnv))
					.findFirst(CParameterDeclaration.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PreconditionFailure("Could not parse CParameterDeclaration");
		}
	}

	private IASTListNode<ICDeclarationSpecifier> createFunctionReturn(String functionWhiteBefore, String pointer)
			throws PreconditionFailure {
		CTranslationUnit ast = null;
		// Parses "<whitespace><type> f(){}" and keeps the specifiers, so the new return type
		// carries the old token's leading whitespace.
		String program = functionWhiteBefore + pointer + " " + "f()" + "{}";
		Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			ast = new CParser(typedefs).parse(CPPASTUtil.createLexer(program, macroEnv));
		} catch (Exception e) {
			e.printStackTrace();
			throw new PreconditionFailure("Could not parse CPrimitiveTypeSpecifier");
		}
		return ast.findFirst(CFunctionDefinition.class).getDeclarationSpecifiers();
	}

	private CDeclarator createFunctionDeclarator(String declarator)
			throws PreconditionFailure {
		CTranslationUnit ast = null;
		// Parses "void <declarator>{}" and keeps only the declarator; the placeholder "void" is
		// discarded.
		String program = "void " + declarator + "{}";
		Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			ast = new CParser(typedefs).parse(CPPASTUtil.createLexer(program, macroEnv));
		} catch (Exception e) {
			e.printStackTrace();
			throw new PreconditionFailure("Could not parse CPrimitiveTypeSpecifier");
		}
		return ast.findFirst(CFunctionDefinition.class).getDeclarator();
	}

	public CTokenRef variablesToRename() {
		return parameterTokenPosition;
	}

	public void setEdgeFilter(IgnoredSubtreeEdgeFilter<Token> edgeFilter) {
		// Takes effect only if called before doTransform, since that method fills and reads this
		// filter.
		edgesToFilter = edgeFilter;
	}

	/**
	 * Overwrites one character. pos must be within the string, or substring throws. Example:
	 * ("*p_x", 0, ' ') gives " p_x".
	 */
	public static String replaceCharAt(String s, int pos, char c) {
		return s.substring(0, pos) + c + s.substring(pos + 1);
	}
}
