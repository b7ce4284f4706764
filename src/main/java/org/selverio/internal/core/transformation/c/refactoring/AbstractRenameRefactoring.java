package org.selverio.internal.core.transformation.c.refactoring;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Base of refactorings that, like {@link RenameRefactoring}, change every declaration of an
 * identifier and the references to them. A subclass assigns {@link #targetToken} and then looks
 * up its declarations and their references with the same rules as Rename.
 */
public abstract class AbstractRenameRefactoring extends CRefactoring {

	/** The identifier whose declarations {@link #findDeclarations()} looks up. */
	protected Token targetToken;

	/**
	 * @return the declarations of {@link #targetToken}: those bound in its file, or, if one of
	 * them is bound to a global in another file, the declarations bound to that global.
	 * @throws PreconditionFailure if the identifier is ambiguously declared.
	 */
	protected Set<CTokenRef> findDeclarations() throws PreconditionFailure {
		Set<CTokenRef> declarationsInFile = new TreeSet<CTokenRef>();
		findDeclarationsInFile(declarationsInFile, CVPG.getInstance().getTokenRef(targetToken));
		// If any declaration in this file is bound to a global elsewhere, the result becomes every
		// declaration bound to that global.
		CTokenRef global = findGlobalFor(declarationsInFile);

		if (global == null)
			return declarationsInFile;

		return findReferencesToGlobal(global);
	}

	/**
	 * Adds the declarations for {@code selectedTokenRef} to {@code declarationsInFile}, following
	 * declarations of declarations; a token without a declaration is its own.
	 * @throws PreconditionFailure if too many declarations are found.
	 */
	private void findDeclarationsInFile(Set<CTokenRef> declarationsInFile, CTokenRef selectedTokenRef) throws PreconditionFailure {
		Set<CTokenRef> decls = NameBinding.findDeclaration(selectedTokenRef.findToken());

		// If the selected token has more than one declaration, the refactoring stops with a
		// PreconditionFailure, as documented above.
		if (decls.size() > 1)
			fail(targetToken.getText() + " is ambiguously declared");
		else if (decls.isEmpty())
			declarationsInFile.add(selectedTokenRef);
		else {
			CTokenRef decl = decls.iterator().next();
			// add returns false for a declaration already visited, which ends the recursion when
			// declarations lead back to each other.
			if (!declarationsInFile.add(decl))
				return;

			// This follows the declarations decl is itself bound to, skipping decl.
			Set<CTokenRef> nextLevel = new HashSet<CTokenRef>(NameBinding.findDeclaration(decl.findToken()));
			nextLevel.remove(decl);
			for (CTokenRef nextDecl : nextLevel)
				findDeclarationsInFile(declarationsInFile, nextDecl);
		}
	}

	/**
	 * @return a global bound externally to one of {@code declarationsInFile}, or null if it does not exist.
	 */
	private CTokenRef findGlobalFor(Set<CTokenRef> declarationsInFile) {
		for (CTokenRef declarationInFile : declarationsInFile) {
			Set<CTokenRef> globals = declarationInFile.getIncoming(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal());
			// A declaration with more than one external binding is treated as an impossible state.
			if (globals.size() > 1)
				throw new IllegalStateException();
			else if (globals.size() == 1)
				return globals.iterator().next();

			// Bindings are checked in both directions, incoming first; the first declaration with
			// one decides.
			globals = declarationInFile.getOutgoing(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal());
			if (globals.size() > 1)
				throw new IllegalStateException();
			else if (globals.size() == 1)
				return globals.iterator().next();
		}

		return null;
	}

	/**
	 * @return external references to {@code global}.
	 */
	private Set<CTokenRef> findReferencesToGlobal(CTokenRef global) {
		// The TreeSet keeps the result sorted and drops a global reached both ways.
		Set<CTokenRef> decls = new TreeSet<CTokenRef>();
		decls.addAll(global.getOutgoing(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal()));
		decls.addAll(global.getIncoming(CVPG.EdgeTypes.EXTERNAL_BINDING.ordinal()));
		return decls;
	}

	/**
	 * @return references to {@code declaration} in its file.
	 */
	protected Set<CTokenRef> findReferencesToDeclarationInFile(CTokenRef declaration) throws PreconditionFailure {
		return NameBinding.findReferences(declaration.findToken());
	}

	/**
	 * Adds {@code #include "newInclude} to the file in the editor, after its last include or else
	 * at its start, unless the file already has it. The argument carries the closing quote, e.g.
	 * {@code stralloc.h"}. Includes are printed before the file's first own token, so that text is
	 * edited.
	 */
	protected void insertNewInclude(String newInclude) {
		final String previousWhiteSpace = CPPASTUtil.getTextBeforeFirstPrintedToken(astOfFileInEditor);
		final String directive = "#include \"" + newInclude;

		// The insert is skipped when a line already includes the file; spaces and tabs are allowed
		// around # and include, and quote makes dots in the name literal.
		if (Pattern.compile("(^|\\n)[ \\t]*#[ \\t]*include[ \\t]*\"" + Pattern.quote(newInclude)).matcher(previousWhiteSpace).find())
			return;

		final int lastInclude = previousWhiteSpace.lastIndexOf("#include");
		if (lastInclude == -1) {
			CPPASTUtil.insertBeforeFirstPrintedToken(astOfFileInEditor, 0, directive + "\n");
		} else {
			// For example, with "#include <a.h>\nint", the newline is at 14 and the directive goes
			// in at 15.
			final int endOfLine = previousWhiteSpace.indexOf('\n', lastInclude);
			// If the last include ends without a newline, a newline is put before the directive.
			if (endOfLine == -1)
				CPPASTUtil.insertBeforeFirstPrintedToken(astOfFileInEditor, previousWhiteSpace.length(), "\n" + directive + "\n");
			else
				CPPASTUtil.insertBeforeFirstPrintedToken(astOfFileInEditor, endOfLine + 1, directive + "\n");
		}
	}
}
