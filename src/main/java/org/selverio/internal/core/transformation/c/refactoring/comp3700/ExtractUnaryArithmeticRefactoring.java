/*
 * Moves ++ and -- out of a selected expression statement into statements of their own.
 * doCheckInitialConditions collects the prefix and postfix ++ and -- nodes found in the statement
 * into exprToChange and records the item list of the nearest enclosing block. doTransform visits
 * the nodes in sorted order, and each one on a plain variable directly under a binary or
 * assignment expression is replaced by the bare variable. The increment is then parsed as a new
 * statement and inserted into the block list, just before the containing item for prefix or just
 * after it for postfix. For example, "x = ++i;" becomes "++i;" then "x = i;", and "x = i++;"
 * becomes "x = i;" then "i++;".
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

public class ExtractUnaryArithmeticRefactoring extends CRefactoring {
/**
 * The ++ and -- nodes found in the selection, filled by the check and consumed by doTransform.
 */
private ArrayList<ICExpression> exprToChange;

	/**
	 * Item list of the block around the selection; the new statements are inserted into this list.
	 */
	private IASTListNode<ICBlockItem> blockList;

	@Override
	public String getName() {
		return "Extract Unary Arithmetic Refactoring";
	}

	@Override
	public String getShortName() {
		return "extract unary";
	}

    @Override
	public Quality getQuality() { return Quality.IN_TESTING; }
    
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		CExpressionStatement exprStmt = findSelected(CExpressionStatement.class, astOfFileInEditor);

        if (exprStmt == null){
		    fail("Selection is not an expression statement");
        }
        // Only items of the nearest enclosing block are searched when the new statement is
        // inserted; a statement that is not one of them (an unbraced body) keeps its increments.
        blockList = exprStmt.findNearestAncestor(CCompoundStatement.class).getBlockItemList();
		
		// Prefix and postfix nodes are gathered separately and then merged into one set below.
		Set<CPrefixUnaryExpression> prefixUnaryExprs = exprStmt.collectAll(CPrefixUnaryExpression.class);
		Set<CPostfixUnaryExpression> postfixUnaryExprs = exprStmt.collectAll(CPostfixUnaryExpression.class);
		
		if (prefixUnaryExprs.size() == 0 && postfixUnaryExprs.size() == 0){
			fail("Selection does not contain a unary expression");
		}
		Set<ICExpression> unaryExprs = new HashSet<>();
		unaryExprs.addAll(postfixUnaryExprs);
		unaryExprs.addAll(prefixUnaryExprs);
		
		// this array will have our prefix and postfix expressions
		this.exprToChange = new ArrayList<>();
		for (ICExpression unaryExpr : unaryExprs){
			InternalCParser.Terminal operator = null;
			if (unaryExpr instanceof CPrefixUnaryExpression){
				operator = ((CPrefixUnaryExpression)unaryExpr).getOperator().getTerminal();
			}
			if (unaryExpr instanceof CPostfixUnaryExpression){
				operator = ((CPostfixUnaryExpression)unaryExpr).getOperator().getTerminal();
			}

			// Any operator other than ++ or -- is dropped here.
			if (operator == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS || operator == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN){
				this.exprToChange.add(unaryExpr);
			}
		}

		if (exprToChange.size() == 0){
			fail ("Selection does not contain ++ or -- expressions");
		}
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// no user input, skipping
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {

		// Sorting by source text fixes the processing order, which would otherwise follow HashSet
		// iteration. It also fixes the order in which several inserted statements land in the
		// block.
		Collections.sort(exprToChange, new Comparator<ICExpression>() {
			public int compare(ICExpression expr1, ICExpression expr2){
				return expr1.toString().compareTo(expr2.toString());
			}
		});

		for (ICExpression unary : exprToChange) {
			CIdentifierExpression ident = new CIdentifierExpression();
			if (unary instanceof CPrefixUnaryExpression) {
				ICExpression identExp = ((CPrefixUnaryExpression) unary).getSubexpression();
				boolean extraSpace = unary.toString().contains("(");
				// The new identifier takes the whitespace that preceded the operator, so "x = ++i"
				// becomes "x = i" and keeps the space after "=". When the unary's text contains
				// "(", one more space is appended.
				String spacing = ((CPrefixUnaryExpression) unary).getOperator().getWhiteBefore();
				// The operand is cast to CIdentifierExpression, so only a plain variable such as
				// "++i" is handled; any other operand such as "++a[i]" is left in place.
				if (!(identExp instanceof CIdentifierExpression)) {
					continue;
				}
				ident.setIdentifier(((CIdentifierExpression) identExp).getIdentifier());
				ident.findFirstToken().setWhiteBefore(spacing);
				if (extraSpace) {
					ident.findFirstToken().setWhiteBefore(spacing + " ");
				}
			} else if (unary instanceof CPostfixUnaryExpression) {
                ICExpression identExp = ((CPostfixUnaryExpression) unary).getSubexpression();
                if (!(identExp instanceof CIdentifierExpression)) {
                    continue;
                }
                boolean extraSpace = unary.toString().contains("(");
                // For postfix, the identifier token is reused with its own leading whitespace,
                // which already follows the token before it.
                ident.setIdentifier(((CIdentifierExpression) identExp).getIdentifier());
				if (extraSpace) {
					ident.findFirstToken().setWhiteBefore(" ");
				}
            }
			// The unary node is replaced by the bare identifier only under a binary (not within an
			// && or ||) or assignment parent in an item of the block; otherwise it stays in place
			// and no statement is added for it.
			IASTNode parent = unary.getParent();
			if (!blockList.contains(unary.findNearestAncestor(ICBlockItem.class))) {
				continue;
			} else if (parent instanceof CBinaryExpression) {
				CBinaryExpression logical = (CBinaryExpression) parent;
				// Walks up from the parent through the enclosing binary expressions. Because of
				// short-circuit evaluation, an && or || anywhere above may mean the operand is
				// never evaluated, and hoisting the increment into its own statement would make it
				// unconditional. Such a node is left alone.
				while (logical != null && !logical.getOperator().getText().equals("&&")
						&& !logical.getOperator().getText().equals("||")) {
					logical = logical.findNearestAncestor(CBinaryExpression.class);
				}
				if (logical != null) {
					continue;
				}
				// Whichever side holds the node, compared by identity, receives the identifier.
				if (unary == ((CBinaryExpression) parent).getRhs()) {
					((CBinaryExpression) parent).setRhs(ident);
				} else if (unary == ((CBinaryExpression) parent).getLhs()) {
					((CBinaryExpression) parent).setLhs(ident);
				}
			}else if (parent instanceof CAssignmentExpression) {
				((CAssignmentExpression) parent).setAssignmentExpression(ident);
			} else {
				continue;
			}
            // Prefix stuff
			CExpressionStatement parentStatement = parent.findNearestAncestor(CExpressionStatement.class);
			if (unary instanceof CPrefixUnaryExpression) {
				// Every space is removed from the node's text, so "++ i" gives "++i;", which is
				// then parsed into a new statement.
				String newExpr = unary.toString().replace(" ", "") + ";";
				ICBlockItem item = unary.findNearestAncestor(ICBlockItem.class);
				for (int k = 0; k < blockList.size(); k++) {
					if (blockList.get(k) == item) {
						// Typedef names from the whole file are passed to the parser so that names
						// used as types parse correctly.
						Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
						try {
							ICStatement exprAssign = new CParser(typedefs).parseStatement(new Lexer(newExpr));
                            // The new statement takes the item's original leading whitespace, and
                            // the item moves to a new line with the same indentation. With "\n
                            // " before the item, the new statement keeps "\n    " and the item
                            // gets "\r\n" followed by the four spaces.
                            String indentation = blockList.get(k).findFirstToken().getWhiteBefore();
                            String newIndentation = indentation.replace("\r", "").replace("\n", "");
                            blockList.get(k).findFirstToken().setWhiteBefore("\r\n" + newIndentation);
                            exprAssign.findFirstToken().setWhiteBefore(indentation);
                            blockList.add(k, (ICBlockItem) exprAssign);
							break;
						} catch (Exception e) {
							break;
						}
					}
				}
            //Postfix stuff
		    } else if (unary instanceof CPostfixUnaryExpression) {
				String newExpr = unary.toString().replace(" ", "") + ";";
				ICBlockItem item = unary.findNearestAncestor(ICBlockItem.class);
				for (int k = 0; k < blockList.size(); k++) {
					if (blockList.get(k) == item) {
						Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
						try {
							ICStatement exprAssign = new CParser(typedefs).parseStatement(new Lexer(newExpr));
                            String indentation = blockList.get(k).findFirstToken().getWhiteBefore();
                            String newIndentation = indentation.replace("\r", "").replace("\n", "");
                            // The postfix statement goes at k + 1, after the item, on its own
                            // line; the newlines are taken out of the copied whitespace so only
                            // the item's indentation remains.
                            exprAssign.findFirstToken().setWhiteBefore("\r\n" + newIndentation);
                            blockList.add(k + 1, (ICBlockItem) exprAssign);
							break;
						} catch (Exception e) {
							break;
						}
					}
				}


			}
        }
    }
}
