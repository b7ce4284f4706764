package org.selverio.internal.core.transformation.c.refactoring;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.core.transformation.UserInputBoolean;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Renames a symbol.
 */
public final class RenameRefactoring extends CRefactoring {

	/** Maximum length of a new name. */
	private static final int MAX_IDENTIFIER_LENGTH_IN_CHARS = 256;

	/** Stores the identifier that the subclass wants to rename. */
	private Token tokenToRename;

	/** Stores the old name of the element. */
	private String oldName;

	/** Stores the user-entered new name for this element. */
	private String newName;

	/** If true, occurrences will also be replaced in comments. */
	private boolean replaceInComments;

	/**
	 * Set only while transforming with canReleaseAST false. It spans the declarator enclosing the
	 * renamed identifier in the editor's file.
	 */
	private CTokenRef parametersListPosition;

	/** Whether the AST of each file may be released after it has been transformed. */
	private boolean canReleaseAST = true;

	@Override
	public String getName() {
		return "Rename";
	}

	@Override
	public String getShortName() {
		return "rename";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	}

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

		tokenToRename = findSelected(Token.class, astOfFileInEditor);
		if (tokenToRename == null || !canRename(tokenToRename))
			fail(String.format("Please select an identifier.  (You selected %s.)",
					getSelectedText(12)));

		oldName = tokenToRename.getText();
	}

	/**
	 * Returns either the identifier that is currently selected or a string like "'foo + bar', which is not an
	 * identifier." If faced with a long selection, the returned string is truncated to {@code maxLength} characters.
	 * @param maxLength is the maximum allowed length of the returned string.
	 * @return a caption for the currently-selected text.
	 */
	private String getSelectedText(int maxLength) {
		// A non-null token here was rejected by canRename, so it is reported as not an identifier.
		if (tokenToRename != null)
			return "\"" + tokenToRename.getText() + "\", which is not an identifier";

		// Example: offset 5, length 30, maxLength 12 takes characters 5 to 17 and appends "...".
		// Offsets beyond the text fall back to "?????".
		try {
			int startOffset = editorSelectionOffset;
			int endOffset = startOffset + Math.min(editorSelectionLength, maxLength);

			return "\"" + astOfFileInEditor.toString().substring(startOffset, endOffset)
					+ ((editorSelectionLength > maxLength) ? "...\"" : "\"");
		} catch (StringIndexOutOfBoundsException e) {
			return "?????";
		}
	}

	/**
	 * @return true if this renamer can rename {@code token}.
	 */
	protected boolean canRename(Token token) {
		// Typedef names are accepted as well as plain identifiers.
		return token.getTerminal() == InternalCParser.Terminal.IDENTIFIER
				|| token.getTerminal() == InternalCParser.Terminal.TYPEDEF_NAME;
	}

	@UserInputString(order = 1, label = "New name:", prompt = "Please enter a new name for this identifier.")
	public void setName(String newName) {
		this.newName = newName;
	}

	@UserInputBoolean(order = 2, label = "Replace occurrences in comments", defaultValue = false,
			prompt = "Should occurrences in comments be replaced as well?")
	public void setReplaceInComments(boolean value) {
		replaceInComments = value;
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// The length check comes first, so an over-long name reports that message rather than the
		// identifier one.
		if (newName.length() > MAX_IDENTIFIER_LENGTH_IN_CHARS)
			fail(String.format("The new name is too long: it may not be longer than %d characters.",
					MAX_IDENTIFIER_LENGTH_IN_CHARS));

		if (!isValidIdentifier(newName))
			fail(newName + " is not a valid identifier");
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		Map<IModelFileElement, Set<CTokenRef>> tokensToChange = determineTokensToChange();
		boolean needFunctionDefinition = false;
		boolean foundFunctionDefinition = false;
		boolean raisedMainError = false;

		// With comment replacement on, every C source file is visited, including files with no
		// tokens to rename. The containsKey check below covers those.
		for (IModelFileElement file: determineFilesToConsider(tokensToChange)) {
			pm.showProgress(String.format("Renaming %s to %s in %s...", oldName, newName, file.getName()));

			// An unparsable file is skipped with only a warning, so its occurrences keep the old
			// name while the other files change.
			CTranslationUnit ast = CVPG.getInstance().acquirePermanentAST(file.getFullPath());
			if (ast == null) {
				status.addWarning(String.format("The file %s could not be parsed.  Occurrences in "
						+ "that file will not be renamed.", file.getFullPath()));
				continue;
			}

			//Collect all initial name bindings.
			NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(file);
			// Bindings are collected before any token in this file is renamed, so the check after
			// renaming sees the original state.
			preservation.collectInitialNameBindings(ast);

			if (tokensToChange.containsKey(file)) {
				for (CTokenRef tokenRef: tokensToChange.get(file)) {
					Token token = tokenRef.findToken();
					// Every token ref must resolve into the AST just acquired for this file.
					assert token.findNearestAncestor(CTranslationUnit.class) == ast;

					// Renaming a call or prototype requires that some renamed token, in any file,
					// is a function definition. Otherwise an error is added after the loop.
					if (isFunctionCall(token) || isFunctionDeclaration(token))
						needFunctionDefinition = true;
					else if (isFunctionDefinition(token)) {
						foundFunctionDefinition = true;
						// The main error is raised at most once across all files.
						if (token.getText().equals("main") && !newName.equals("main") && !raisedMainError) {
							status.addError("The program entrypoint must be called \"main\".  Renaming "
									+ "the main function will cause the program to have no entrypoint.");
							raisedMainError = true;
						}
					}
					rename(token);
				}
			}

			if (replaceInComments)
				replaceOccurrencesInComments(file);

			preservation.checkNameBindingPreservation(status);
			addChangeFromModifiedAST(file);
			// When the AST is kept, token offsets are recomputed because renaming changed token
			// lengths. The declarator position is then recorded for the editor's file on every
			// iteration, so the last iteration wins.
			if (canReleaseAST)
				CVPG.getInstance().releaseAST(file.getFullPath());
			else {
				CVPG.recomputeTokenOffsets(astOfFileInEditor);
				CDeclarator parametersList = tokenToRename.findNearestAncestor(CDeclarator.class);
				parametersListPosition = new CTokenRef(fileInEditor.getFullPath(),
						CPPASTUtil.findOffsetForToken(astOfFileInEditor, parametersList.findFirstToken()),
						parametersList.getLength());
			}
		}

		// This is an error only if a call or prototype was renamed and no definition was renamed
		// in any file.
		if (needFunctionDefinition && !foundFunctionDefinition)
			status.addError("A definition was not found for this function.  Is it defined in a library?");
	}

	/**
	 * @return true if this token appears to be an identifier and it refers to a function.
	 */
	private boolean isFunctionCall(Token token) {
		CFunctionCallExpression enclosingCall = token.findNearestAncestor(CFunctionCallExpression.class);
		if (enclosingCall != null) {
			ICExpression function = enclosingCall.getFunction();
			if (function instanceof CIdentifierExpression)
				return ((CIdentifierExpression)function).getIdentifier() == token;
		}

		return false;
	}

	/**
	 * @return true if this token appears to be an identifier and it refers to a function declaration (it's a prototype).
	 */
	private boolean isFunctionDeclaration(Token token) {
		CDeclaration enclosingDeclaration = token.findNearestAncestor(CDeclaration.class);
		CDeclarator enclosingDeclarator = token.findNearestAncestor(CDeclarator.class);
		if (enclosingDeclaration != null && enclosingDeclarator != null) {
			if (DeclaratorUtil.getDeclaratorIdentifier(enclosingDeclarator) == token) {
				return enclosingDeclarator.getDirectDeclarator().getParameterTypeList() != null;
			}
		}

		return false;
	}

	/**
	 * @return true if this token appears to be an identifier and it refers to a function definition.
	 */
	private boolean isFunctionDefinition(Token token) {
		CFunctionDefinition enclosingFunction = token.findNearestAncestor(CFunctionDefinition.class);
		if (enclosingFunction != null)
			return DeclaratorUtil.getDeclaratorIdentifier(enclosingFunction.getDeclarator()) == token;

		return false;
	}

	/**
	 * @return a map of source files to tokens in each file to change.
	 * @throws PreconditionFailure if a declaration is ambiguous.
	 */
	private Map<IModelFileElement, Set<CTokenRef>> determineTokensToChange() throws PreconditionFailure {
		// Sorted collections fix the order in which files are processed and drop duplicate token
		// refs. Keys and elements must be comparable.
		Map<IModelFileElement, Set<CTokenRef>> tokensToChange = new TreeMap<>();

		for (CTokenRef declaration: findDeclarations()) {

			// Declarations whose token can no longer be resolved contribute neither themselves nor
			// their references.
			if (declaration.findToken() == null) {
				// Skip declarations whose token can no longer be found.
				continue;
			}

			add(tokensToChange, declaration);
			addReferences(tokensToChange, declaration);
		}

		return tokensToChange;
	}

	/**
	 * Adds references to {@code declaration} and, recursively, the references to those references to {@code tokensToChange}.
	 */
	private void addReferences(Map<IModelFileElement, Set<CTokenRef>> tokensToChange, CTokenRef declaration) throws PreconditionFailure {
		// Recursion goes deeper only while a reference has references of its own. The TreeSet
		// absorbs tokens reached more than once.
		for (CTokenRef reference: findReferencesToDeclarationInFile(declaration)) {
			add(tokensToChange, reference);
			if (!findReferencesToDeclarationInFile(reference).isEmpty())
				addReferences(tokensToChange, reference);
		}
	}

	/**
	 * @return all source files that must be considered by the renamer.
	 */
	private Iterable<IModelFileElement> determineFilesToConsider(Map<IModelFileElement, Set<CTokenRef>> tokensToChange) {
		Iterable<IModelFileElement> allCSourceFiles = getAllCSourceFilesNoDuplicates();
		Set<IModelFileElement> filesWithTokensToChange = tokensToChange.keySet();

		if (replaceInComments)
			return allCSourceFiles;

		return filesWithTokensToChange;
	}

	/**
	 * Adds a reference to {@code tokenRef} to {@code tokensToChange}.
	 */
	private void add(Map<IModelFileElement, Set<CTokenRef>> tokensToChange, CTokenRef tokenRef) {
		// Token refs whose file is unknown to the Model are silently dropped.
		IModelFileElement filename = Model.getInstance().getFile(tokenRef.getFilename());
		if (filename != null) {
			if (!tokensToChange.containsKey(filename))
				tokensToChange.put(filename, new TreeSet<CTokenRef>());
			tokensToChange.get(filename).add(tokenRef);
		}
	}

	/**
	 * @return declarations for the tokens that will be changed.
	 * @throws PreconditionFailure if the selected identifier is ambiguously declared.
	 */
	private Set<CTokenRef> findDeclarations() throws PreconditionFailure {
		// If any in-file declaration has an external binding, the result is the global's bound
		// declarations, not declarationsInFile.
		Set<CTokenRef> declarationsInFile = new TreeSet<>();
		findDeclarationsInFile(declarationsInFile, CVPG.getInstance().getTokenRef(tokenToRename));
		CTokenRef global = findGlobalFor(declarationsInFile);

		if (global == null)
			return declarationsInFile;

		return findReferencesToGlobal(global);
	}

	/**
	 * @return a global bound externally to one of {@code declarationsInFile}, or null if it does not exist.
	 */
	private CTokenRef findGlobalFor(Set<CTokenRef> declarationsInFile) {
		for (CTokenRef declarationInFile: declarationsInFile) {
			// Incoming edges are checked before outgoing ones, and the first declaration with
			// exactly one binding wins. More than one binding in either direction is an
			// IllegalStateException.
			Set<CTokenRef> globals = declarationInFile.getIncoming(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal());
			if (globals.size() > 1)
				throw new IllegalStateException();
			else if (globals.size() == 1)
				return globals.iterator().next();

			globals = declarationInFile.getOutgoing(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal());
			if (globals.size() > 1)
				throw new IllegalStateException();
			else if (globals.size() == 1)
				return globals.iterator().next();
		}

		return null;
	}

	/**
	 * Adds the declarations for {@code selectedTokenRef} to {@code declarationsInFile}.
	 * @throws PreconditionFailure if too many declarations are found.
	 */
	protected void findDeclarationsInFile(Set<CTokenRef> declarationsInFile, CTokenRef selectedTokenRef) throws PreconditionFailure {
		// More than one declaration fails. None means the selected token is treated as its own
		// declaration. Exactly one is added, and any further declarations of it, other than
		// itself, are followed recursively.
		Set<CTokenRef> decls = NameBinding.findDeclaration(selectedTokenRef.findToken());

		if (decls.size() > 1)
			fail(tokenToRename.getText() + " is ambiguously declared");
		else if (decls.isEmpty())
			declarationsInFile.add(selectedTokenRef);
		else {
			CTokenRef decl = decls.iterator().next();
			declarationsInFile.add(decl);

			Set<CTokenRef> nextLevel = new HashSet<>(NameBinding.findDeclaration(decl.findToken()));
			nextLevel.remove(decl);
			if (!nextLevel.isEmpty())
				for (CTokenRef nextDecl: nextLevel)
					findDeclarationsInFile(declarationsInFile, nextDecl);
		}
	}

	/**
	 * @return references to {@code declaration}.
	 */
	private Set<CTokenRef> findReferencesToDeclarationInFile(CTokenRef declaration) throws PreconditionFailure {
		return NameBinding.findReferences(declaration.findToken());
	}

	/**
	 * @return external references to {@code global}.
	 */
	private Set<CTokenRef> findReferencesToGlobal(CTokenRef global) {
		Set<CTokenRef> decls = new TreeSet<>();
		decls.addAll(global.getOutgoing(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal()));
		decls.addAll(global.getIncoming(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal()));
		return decls;
	}

	/**
	 * Renames {@code identifierToken} to the user-supplied name unless it is null.
	 * @param identifierToken is the token to change.
	 */
	private void rename(Token identifierToken) {
		// Null tokens are skipped rather than renamed.
		if (identifierToken == null)
			return;

		identifierToken.setText(newName);
	}

	/**
	 * Renames occurrences of {@code oldName} in the comments of {@code file}.
	 * @param file is the file whose comments are updated.
	 * @return true if a comment was changed.
	 */
	private boolean replaceOccurrencesInComments(IModelFileElement file) {
		boolean changed = false;

		CTranslationUnit ast = CVPG.getInstance().acquireTransientAST(file.getFullPath());
		if (ast != null) {
			for (Token token: ast.findAllTokens()) {
				String whiteBefore = token.getWhiteBefore();
				String whiteAfter = token.getWhiteAfter();
				boolean modify = false;

				token.getLengthIncludingWhitetext();

				String replacement = replaceInComment(whiteBefore);
				if (replacement != null) {
					whiteBefore = replacement;
					modify = true;
				}

				replacement = replaceInComment(whiteAfter);
				if (replacement != null) {
					whiteAfter = replacement;
					modify = true;
				}

				if (modify) {
					token.setWhiteBefore(whiteBefore);
					token.setWhiteAfter(whiteAfter);
					changed = true;
				}
			}
		}

		return changed;
	}

	/**
	 * @return a modified comment, with occurrences of {@code oldName} replaced by {@code newName}, or null if no
	 * occurrences were found.  (Occurrences inside a longer word are left unchanged.)
	 */
	private String replaceInComment(String whitetext) {
		boolean modified = false;
		StringBuilder sb = new StringBuilder();
		// Each gap between consecutive segments stands for one occurrence of oldName.
		String[] segments = whitetext.split(oldName.replace("\\", "\\\\"), 0);
		for (int i = 0; i < segments.length; i++) {
			sb.append(segments[i]);
			if (i < segments.length - 1) {
				// A word character directly before or after the match means it is part of a longer
				// identifier, so it is kept. The line-separator alternation is needed because '.'
				// does not match those characters.
				boolean foundMatchInMiddleOfWord = segments[i].matches("(.|[\\r\\n\\u0085\\u2028\\u2029])*[A-Za-z0-9_]$") ||
						segments[i + 1].matches("^[A-Za-z0-9_](.|[\\r\\n\\u0085\\u2028\\u2029])*");
				if (foundMatchInMiddleOfWord)
					sb.append(oldName);
				else {
					sb.append(newName);
					modified = true;
				}
			}
		}

		if (modified)
			return sb.toString();
		else
			return null;
	}

	/**
	 * @return the token ref that points to the declarator enclosing the renamed identifier
	 */
	public CTokenRef getParameterList() {
		// Throws until doTransform has run with canReleaseAST set to false.
		if (parametersListPosition == null)
			throw new IllegalArgumentException("Refactoring must be run before you can get the position of the function"); 

		return parametersListPosition;
	}

	/**
	 * Controls whether ASTs are released after each file is transformed.
	 */
	public void setCanReleaseAST(boolean canReleaseAST) {
		// Must be set before doTransform runs to have any effect.
		this.canReleaseAST = canReleaseAST;
	}
}
