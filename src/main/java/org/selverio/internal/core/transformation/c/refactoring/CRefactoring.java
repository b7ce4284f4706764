package org.selverio.internal.core.transformation.c.refactoring;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.PatchBuilder;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPToken;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Abstract superclass for all C refactorings.
 * 
 */
public abstract class CRefactoring implements ITransformation {

	/**
	 * A name starts with a letter, an underscore or a backslash-u/U escape with four hex digits,
	 * and may go on with digits too. For example "x1" matches but "1x" does not.
	 */
	private static final Pattern IDENTIFIER_PATTERN = Pattern
		.compile("([_a-zA-Z]|\\\\[Uu][0-9A-Fa-f][0-9A-Fa-f][0-9A-Fa-f][0-9A-Fa-f])([_a-zA-Z0-9]|\\\\[Uu][0-9A-Fa-f][0-9A-Fa-f][0-9A-Fa-f][0-9A-Fa-f])*"); //$NON-NLS-1$

	/**
	 * This is used with matches(), so the whole name must equal one keyword. "int" is rejected,
	 * but "integer" is accepted.
	 */
	private static final Pattern RESERVED_WORD_PATTERN = Pattern
		.compile("auto|break|case|char|const|continue|default|do|double|else|enum|extern|float|for" //$NON-NLS-1$
			+ "|goto|if|inline|int|long|register|restrict|return|short|signed" //$NON-NLS-1$
			+ "|sizeof|static|struct|switch|typedef|union|unsigned|void|volatile" //$NON-NLS-1$
			+ "|while|_Bool|_Complex|_Imaginary"); //$NON-NLS-1$

	@Override
	public Quality getQuality() {
		return Quality.IN_DEVELOPMENT;
	}
	
	@Override
	public boolean canInitializeWithEditorSelection() {
		return true;
	}
	
	@Override
	public boolean canInitializeWithFileSelection() {
		return false;
	}
	
	@Override
	public boolean canInitializeWithNoSelection() {
		return false;
	}

	/** The file that is selected in the editor on which this refactoring
	 * should be performed. */
	protected IModelFileElement fileInEditor;

	/** The selection offset in the editor. */
	protected int editorSelectionOffset;
	
	/** The selection length in the editor. */
	protected int editorSelectionLength;

	/**
	 * The AST of the file that is selected in the editor on which this
	 * refactoring should be performed.
	 */
	protected CTranslationUnit astOfFileInEditor;

	/** The PatchBuilder that is used to create changes. */
	protected PatchBuilder patchBuilder;

	/**
	 * @see ITransformation#initialize(String, int, int)
	 */
	@Override
	public boolean initialize(String filePath, int selectionOffset, int selectionLength) {
		fileInEditor = Model.getInstance().getFile(filePath);
		editorSelectionOffset = selectionOffset;
		editorSelectionLength = selectionLength;
		// The permanent AST is held until reinitialize or deinitialize releases it. A null AST is
		// not an error here; run reports it as a parse failure.
		astOfFileInEditor = CVPG.getInstance().acquirePermanentAST(fileInEditor.getFullPath());
		patchBuilder = new PatchBuilder();
		return astOfFileInEditor != null;
	}

	/**
	 * @see ITransformation#reinitialize()
	 */
	@Override
	public boolean reinitialize() {
		//Simply re-acquire the AST from the VPG.
                CVPG.getInstance().releaseAST(fileInEditor.getFullPath());
                // This pairs with the release just above, so one hold is kept per path.
                astOfFileInEditor = CVPG.getInstance().acquirePermanentAST(fileInEditor.getFullPath());
		// A fresh builder drops changes gathered by any earlier run.
		patchBuilder = new PatchBuilder();
		return astOfFileInEditor != null;
	}

	/**
	 * @see ITransformation#initialize(Iterable<String>)
	 */
	@Override
	public boolean initialize(Iterable<String> selection) {
		return false;
	}	

	/**
	 * @see ITransformation#deinitialize()
	 */
	@Override
	public void deinitialize() {
		// fileInEditor is still null if initialize was never called.
		astOfFileInEditor = null;
		if (fileInEditor != null) {
			CVPG.getInstance().releaseAST(fileInEditor.getFullPath());
		}
	}

	/**
	 * This exception class models a precondition failure.
	 */
	protected static class PreconditionFailure extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 * @param message the error message for the precondition failure
		 */
		public PreconditionFailure(final String message) {
			super(message);
		}
	}

	/**
	 * @see ITransformation#run(IErrorLog, IProgressReporter)
	 */
	@Override
	public IPatch run(final IErrorLog log, final IProgressReporter progressReporter) {
		try {
			// We only refactor files that were parsed
                        if (astOfFileInEditor == null) {
                                fail("The file (" + fileInEditor.getName() + ") could not be parsed."); //$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                                // The VPG is brought up to date before the subclass hooks run, so
                                // their checks see current data.
                                CVPG.getInstance().ensureVPGIsUpToDate(progressReporter);
                                doCheckInitialConditions(log, progressReporter);
                                // Each phase runs only if the earlier ones logged no fatal error.
                                // A thrown PreconditionFailure skips all the remaining phases.
                                if (log.containsFatalError() == false) {
                                        doValidateUserInput(log, progressReporter);
                                        if (log.containsFatalError() == false) {
                                                doTransform(log, progressReporter);
						//After the doTransform(), we have to check if the patchBuilder is empty or not.
						if(patchBuilder.isEmpty()) {
				    			// If doTransform recorded no explicit change, the printed text of
				    			// the AST replaces the whole file.
				    			addChangeFromModifiedAST(fileInEditor);
						}
                                        }
				}
			}
		} catch (PreconditionFailure error) {
			log.addFatalError(error.getMessage());
		}

		// The patch is returned even after a failure, holding whatever was added before it.
		return patchBuilder.getPatch();
	}

	/**
	 * Adds the changes to the set of changes beign built based on the modified AST.
	 */
	protected void addChangeFromModifiedAST(final IModelFileElement file) {
		String filePath = file.getFullPath();
		CTranslationUnit ast = CVPG.getInstance().acquireTransientAST(filePath);
		// The whole file is replaced by the printed AST rather than edited by range.
		String sourceCode = ast.toString();		
		patchBuilder.setFileContents(filePath, sourceCode);
	}	

	/**
	 * This is the actual method that is overridden for checking the initial
	 * conditions of the refactoring. Checking initial conditions includes
	 * calculate any needed information and to check conditions on the input
	 * program. If they do not hold, a {@link #fail(String) precondition failure is thrown}.
	 *
	 * @param log
	 *            the error log
	 * @param pm
	 *            the progress monitor
	 * @throws PreconditionFailure
	 *             if something fails (can be thrown automatically by
	 *             {@link #fail(String)}.
	 */
	protected abstract void doCheckInitialConditions(final IErrorLog log, final IProgressReporter pm)
		throws PreconditionFailure;

	/**
	 * This is the actual method that is overridden for validating any user input
	 * that might be needed for the refactoring. Validating user input includes
	 * asking a popup dialog, validate select AST node etc. And of course, throwing
	 * a {@link #fail(String) precondition failure} if any of these fails.
	 *
	 * @param log
	 *            the error log
	 * @param pm
	 *            the progress monitor
	 * @throws PreconditionFailure
	 *             if something fails (can be thrown automatically by
	 *             {@link #fail(String)}.
	 */
	protected abstract void doValidateUserInput(final IErrorLog log, final IProgressReporter pm)
		throws PreconditionFailure;

	/**
	 * This is the actual method that is overridden for transforming the program.
	 * @param log
	 *            the error log
	 * @param pm
	 *            the progress monitor
	 * @throws PreconditionFailure
	 *             if something fails (can be thrown automatically by
	 *             {@link #fail(String)}.
	 */
	protected abstract void doTransform(final IErrorLog log, final IProgressReporter pm)
		throws PreconditionFailure;

	/**
	 * This should be used to "throw" a {@link PreconditionFailure precondition failure exception}.
	 *
	 * @param message
	 *            the message that additionally describe the failure
	 * @throws PreconditionFailure
	 *             the resulting exception
	 */
	protected void fail(final String message) throws PreconditionFailure {
		throw new PreconditionFailure(message);
	}

	/**
	 * Determines if this name is a valid C identifier, i.e. not a keyword/reserved word and
	 * a valid character sequence.
	 *
	 * @return <code>true</code> if this name is a valid C identifier
	 * @param name the name to check
	 * @throws PreconditionFailure if a check failed that should be shown to the user
	 */
	protected static final boolean isValidIdentifier(final String name) throws PreconditionFailure {
		// This is slightly incorrect since it uses UCS-2 and not UCS-4
		// But there are only minor issues for characters which need two code units in UTF-16
		return IDENTIFIER_PATTERN.matcher(name).matches() && !RESERVED_WORD_PATTERN.matcher(name).matches();
	}

	/**
	 * Whether running this node can change the program's state: it holds a call, an assignment,
	 * ++ or --.
	 */
	protected static final boolean hasSideEffect(final IASTNode node) {
		return node.findFirst(CFunctionCallExpression.class) != null
				|| node.findFirst(CAssignmentExpression.class) != null
				|| node.findAllTokens(InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS).iterator().hasNext()
				|| node.findAllTokens(InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN).iterator().hasNext();
	}

	/**
	 * Returns the VPG.
	 * @return the vpg
	 */
	protected final CVPG getVPG() {
		return CVPG.getInstance();
	}

	/**
	 * Returns the innermost AST node of type <code>T</code> below
	 * <code>rootOfSearchSubtree</code> that matches the editor selection.
	 * If the selection has insertion point semantics, the tightest
	 * surrounding node is returned; otherwise the node that spans exactly
	 * the selected range.
	 */
	protected final <T> T findSelected(Class<T> node, Object rootOfSearchSubtree) {
		// With the preprocessor on, the root must be an IASTNode. Otherwise any object is walked
		// by reflection.
		if(CPPASTUtil.preprocessorIsEnabled()) {
			assert rootOfSearchSubtree instanceof IASTNode;
			return findSelectedWithCPP(node, (IASTNode) rootOfSearchSubtree);
		} else {
			return findSelectedNoCPP(node, rootOfSearchSubtree);
		}		
	}

	/**
	 * Finds the tokens at the start and the end of the editor selection and
	 * returns their nearest common ancestor of type <code>T</code>, or null
	 * if there is none.
	 */
	private <T> T findSelectedWithCPP(Class<T> nodeClass, IASTNode root) throws Error {
		CPPToken startToken = null;
		CPPToken endToken = null;
		// Offsets are rebuilt by summing the printed lengths in order. For entities "int" and "
		// x", the ranges are [0,3) and [3,5).
		int nextEntityOffset = 0;
		for(IPrintableCPPEntity e : CPPASTUtil.findAllPrintableCPPEntities(root)) {
			int thisEntityOffset = nextEntityOffset;
			nextEntityOffset += e.toString().length();
			
			// The start entity is the one whose half-open range holds the selection start.
			if(thisEntityOffset <= editorSelectionOffset && editorSelectionOffset < nextEntityOffset) {
				startToken = e.getFirstTokenInExpansion();
			}
			// The end entity is the one whose range (start, end] holds the selection end. With
			// offset 0 and length 3, "int" is both start and end. A caret at 3 gives " x" as start
			// and "int" as end.
			if(thisEntityOffset < editorSelectionOffset + editorSelectionLength && nextEntityOffset >= editorSelectionOffset + editorSelectionLength) {
				endToken = e.getLastTokenInExpansion();
			}
		}
		T result = null;
		// The result is null when either end lies outside all entities, such as past the end of
		// the text.
		if(startToken != null && endToken != null) {
			List<T> startAncestors = findAllAncestors(nodeClass, startToken);
			List<T> endAncestors = findAllAncestors(nodeClass, endToken);
			// Both lists run from the token upward, so the first shared node is the innermost
			// common ancestor.
			result = findFirstCommonElement(startAncestors, endAncestors);
		}
		return result;
	}
	
	private <T> List<T> findAllAncestors(Class<T> nodeClass, IASTNode root) {
		List<T> result = new LinkedList<T>();
		for(IASTNode n = root; n != null; n = n.getParent()) {
			// Subclasses of nodeClass count, and the starting token itself is included if it
			// matches.
			if(nodeClass.isAssignableFrom(n.getClass()))
				result.add((T)n);
		}
		return result;
	}
	
	/**
	 * Elements are compared by identity. The cost is the product of the two list lengths.
	 */
	private <T> T findFirstCommonElement(List<T> l1, List<T> l2) {
		for(T e1 : l1) {
			for(T e2 : l2) {
				if(e1 == e2)
					return e1;
			}
		}
		return null;
	}
	
	private <T> T findSelectedNoCPP(Class<T> node, Object rootOfSearchSubtree) throws Error {
		Object object = rootOfSearchSubtree;
		try {
			// Children are searched before the node itself, so the deepest match wins. Any
			// reflective failure, including a missing method, is rethrown as an Error.
			Method getChildren = object.getClass().getMethod("getChildren"); //$NON-NLS-1$
			for(Object child : (Iterable<?>) getChildren.invoke(object)) {
				// The recursion goes back through findSelected, so it dispatches again on the
				// preprocessor setting.
				T result = findSelected(node, child);
				if(result != null)
					return result;
			}
			
	                if (node.isAssignableFrom(object.getClass())) {
				Object firstToken = object.getClass().getMethod("findFirstToken").invoke(object); //$NON-NLS-1$
				Object lastToken = object.getClass().getMethod("findLastToken").invoke(object); //$NON-NLS-1$
				// A node without tokens can never match the selection.
				if(firstToken == null || lastToken == null)
					return null;

				int firstOffset = (Integer) firstToken.getClass().getMethod("getOffset").invoke(firstToken); //$NON-NLS-1$
				int lastOffset = (Integer) lastToken.getClass().getMethod("getOffset").invoke(lastToken); //$NON-NLS-1$
				// lastOffset is an exclusive end. For example, a token at offset 10 with length 4
				// gives 14.
				lastOffset += (Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken); //$NON-NLS-1$

				// We have nothing selected and just an insertion point
				if (editorSelectionLength == 0) {
					// With only a caret, the first node whose span holds it is taken. Since
					// children are searched first, this is the innermost such node.
					if (firstOffset <= editorSelectionOffset && editorSelectionOffset < lastOffset) {
						return (T) object;
					}
				}
				// Otherwise the node must span exactly the selection. A span from 10 to 14 needs
				// offset 10 and length 4.
				if (editorSelectionOffset == firstOffset && editorSelectionLength == (lastOffset - firstOffset)) {
					return (T) object;
				}
	                }
	                return null;
		}
		catch(Exception e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Get all C source files without any duplicate entries.
	 *
	 * @return C source files without duplicate entries
	 */
	protected final Iterable<IModelFileElement> getAllCSourceFilesNoDuplicates() {
		// The TreeSet decides duplicates by compareTo, not equals, and returns the files in sorted
		// order.
		Set<IModelFileElement> result = new TreeSet<IModelFileElement>();
		for (final IModelFileElement file :
				Model.getInstance().getAllSourceFiles("C")) { //$NON-NLS-1$
			result.add(file);
		}
		return result;
	}
}
