/*
 * Replaces the C library call under the cursor with a call built by the FunctionReplacer that
 * ReplacerFinder returns for it. The initial-condition check fills the replacee and replacer
 * fields, and doTransform reads both, so the check has to run first. A replacer may also supply
 * statements to put before and after the call. These go around the expression statement that holds
 * the call, inside the nearest enclosing compound statement. Any headers the replacement needs are
 * added as #include text before the file's first printed token.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

/**
 * A safe library refactoring for the C language.
 */
public class SafeLibraryRefactoring extends CRefactoring {
	/**
	 * Both fields stay null until doCheckInitialConditions runs, and doTransform dereferences them
	 * afterwards.
	 */
	private FunctionReplacer replacer;
	private CFunctionCallExpression replacee;

	@Override
	public String getName() {
		return "Safe Library Replacement";
	}

	@Override
	public String getShortName() {
		return "SLR";
	}

	/**
	 * Uses the same lookup as findReplacer, so a caller can test a call without running the
	 * refactoring.
	 */
	public static boolean isSupported(final CFunctionCallExpression call) {
		return ReplacerFinder.getReplacer(call) != null;
	}

	@Override
	protected void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm)
			throws PreconditionFailure {
		// The order matters because findReplacer looks up the replacee that getSelection sets.
		getSelection();
		findReplacer();
	}

	private void getSelection() throws PreconditionFailure {
		// A selected call is used directly; otherwise a selected identifier counts only as the
		// callee. With the cursor on strcpy in strcpy(a, b) the call is found, but with the cursor
		// on a the call's function is not a, so replacee is reset to null.
		replacee = findSelected(CFunctionCallExpression.class, astOfFileInEditor);
		if (replacee == null) {
			CIdentifierExpression id = findSelected(CIdentifierExpression.class, astOfFileInEditor);
			if (id != null) {
				replacee = id.findNearestAncestor(CFunctionCallExpression.class);
				if (replacee != null && replacee.getFunction() != id) {
					replacee = null;
				}
			}
		}

		if (replacee == null) {
			fail("Curser must be on a function call.");
		}
		// The callee must be a plain name; a call through an expression such as (*fp)(x) is
		// rejected here.
		if (!(replacee.getFunction() instanceof CIdentifierExpression)) {
			fail("Function pointers are not supported.");
		}
	}

	private void findReplacer() throws PreconditionFailure {
		replacer = ReplacerFinder.getReplacer(replacee);
		if (replacer == null) {
			throw new PreconditionFailure("Selected function is not supported.");
		}
	}

	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		// No user input is required
	}

	@Override
	protected void doTransform(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		ICExpression newFunctionCall = null;
		try {
			newFunctionCall = replacer.getReplacement(replacee);
		} catch (SLRException ex) {
			fail(ex.getMessage());
		}

		// Empty defaults mean that, when no extra statements come back, the insertion block below
		// is skipped entirely.
		List<ICBlockItem> precedingStatements = Collections.emptyList();
		List<ICBlockItem> followingStatements = Collections.emptyList();
		try {
			precedingStatements = replacer.getPrecedingStatements(replacee);
			followingStatements = replacer.getFollowingStatements(replacee);
		} catch (SLRException ex) {
			fail(ex.getMessage());
		}

		if (!precedingStatements.isEmpty() || !followingStatements.isEmpty()) {
			// Extra statements can only be placed when the call sits inside an expression
			// statement, because they are inserted as siblings of that statement.
			ICBlockItem exprItem = replacee.findNearestAncestor(ICBlockItem.class);
			if (exprItem != null && exprItem instanceof CExpressionStatement) {
				ICBlockItem containingItem = exprItem.findNearestAncestor(ICBlockItem.class);

				/*
				 * Keep moving up the AST until we either reach a compound statement or a parent that we cannot
				 * insert instructions before (e.g., the conditional of an if statement) or there is no parent
				 */
				while (!(containingItem instanceof CCompoundStatement)) {
					if ((containingItem instanceof CIfStatement) || (containingItem instanceof CWhileStatement)
							|| (containingItem instanceof CForStatement) || (containingItem instanceof CDoStatement)) {
						throw new PreconditionFailure("Preceding or following statements could not be inserted.");
					}

					if (containingItem == null) {
						throw new PreconditionFailure("Preceding or following statements could not be inserted.");
					}
					// Any other statement kind between the expression statement and the block is
					// passed over while climbing.
					containingItem = containingItem.findNearestAncestor(ICStatement.class);
				}

				IASTListNode<ICBlockItem> stmts = ((CCompoundStatement) containingItem).getBlockItemList();
				// insertBefore and insertAfter anchor on exprItem, so it must be a direct item of
				// this block and not nested deeper.
				if (!stmts.contains(exprItem)) {
					throw new PreconditionFailure("Error inserting preceding or following statements.");
				}

				// Each item goes straight before the same anchor, so the order is kept: [p1, p2]
				// yields p1; p2; expr.
				for (ICBlockItem preceding : precedingStatements) {
					stmts.insertBefore(exprItem, preceding);
				}

				for (ICBlockItem following : followingStatements) {
					stmts.insertAfter(exprItem, following);
					// Moving the anchor to the item just inserted keeps the order: [f1, f2] yields
					// expr; f1; f2 rather than expr; f2; f1.
					exprItem = following;
				}
			} else {
				throw new PreconditionFailure("Preceeding or following statements could not be inserted.");
			}
		}

		// The call node is swapped only after the insertions, which used it to find the enclosing
		// statement.
		replacee.replaceWith(newFunctionCall);
		for (String newInclude : replacer.getNewIncludes()) {
			insertNewInclude(newInclude);
		}
	}

	/**
	 * Includes are printed before the file's first own token, so they are edited as text, not as
	 * AST nodes.
	 */
	private void insertNewInclude(final String newInclude) {
		// Get the text printed before the AST's first own token
		final String previousWhiteSpace = CPPASTUtil.getTextBeforeFirstPrintedToken(astOfFileInEditor);

		// newIncludes carry their own delimiters, for example "<glib.h>", because they are
		// appended after "#include ". Any number of spaces may sit between the directive and the
		// name.
		Pattern p = Pattern.compile("\\s+#include *" + newInclude + "\\s+");
		Matcher m = p.matcher(previousWhiteSpace);

		// Don't add an include if one is already present
		if (!m.find()) {
			// Find where to add the new include
			int lastIncl = previousWhiteSpace.lastIndexOf("#include");
			// Otherwise the offset is just past the newline ending the last #include. For
			// "\n#include <a.h>\n" lastIncl is 1, that newline is at 15, and the new line goes in
			// at offset 16.
			if (lastIncl == -1) {
				// If there are no includes, add the new one to the start of the file
				CPPASTUtil.insertBeforeFirstPrintedToken(astOfFileInEditor, 0, "#include " + newInclude + "\n");
			} else {
				// If there is an include, add the new one after the last include
				CPPASTUtil.insertBeforeFirstPrintedToken(astOfFileInEditor, previousWhiteSpace.indexOf("\n", lastIncl) + 1, "#include " + newInclude + "\n");
			}
		}
	}
}
