/*
 * Rewrites one selected C integer operation (++, --, binary +, -, *, / or +=, -=, *=, /=) into a
 * call to a rank-specific safe arithmetic function, and adds an include of IntegerLib.h to the
 * file. doCheckInitialConditions finds the node from the editor selection, checks its operator and
 * integer operand types, and requires that the expression, or the variable it writes, reaches an
 * unsafe use such as a sensitive call, a control statement, an array index or a return. On success
 * it stores selectedExpression and may set lvalueType and lvalueRank. doTransform then runs
 * addSafeFunction, which reads those fields and may hoist nested ++ or -- into separate
 * statements.
 */
package org.selverio.internal.core.transformation.c.sopt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeBundle;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * class RAORefactoring - implements the Replace Arithmetic Operator refactoring.
 * Replaces arithmetic operations which require safety with calls to safe arithmetic functions.
 *
 */
@SuppressWarnings("unchecked")
public class RAORefactoring extends CRefactoring {
	/**
	 * Names of functions whose arguments count as unsafe uses; filled once in the constructor and
	 * matched by exact name in isSensitiveFunction.
	 */
	private HashSet<String> sensitiveFunctions;
	/**
	 * Node that passed the checks in doCheckInitialConditions; doTransform starts from this node,
	 * so the check has to run first.
	 */
	private IASTNode selectedExpression;
	/** The selection searches compare these offsets in the editor with the selection. */
	private Map<Token, Integer> tokenOffsets;
	/**
	 * Typedef-resolved type of the variable being written, set by isLvalueUnsafe only when that
	 * variable is an identifier of an integer type; expressionTypeSecure and the binary branch of
	 * addSafeFunction read it.
	 */
	private Type lvalueType;
	/**
	 * IntegerHierarchy rank of lvalueType, written together with it and compared against operand
	 * ranks to choose the safe function.
	 */
	private int lvalueRank;
	/**
	 * Shared XML logger; records are written only when DEBUG is set.
	 */
	private XMLLogger log;
	/**
	 * Read once from DebugFlag in the constructor; when true, each check writes a test record to
	 * the logger.
	 */
	private boolean DEBUG;
	/**
	 * Id written into each debug record; it starts at 0 or at the value given to setTestId, and
	 * grows by one after each pass record but not after fail records.
	 */
	private int testID = 0;

	//variable used to test the refactoring.
	private IASTNode exprToTest = null;
	/**
	 * Only the ordinal is used: followNameBinding compares its int argument with
	 * OUTGOING.ordinal() and treats any other value as INCOMING.
	 */
	private enum Direction {
		OUTGOING,
		INCOMING
	}
	/**
	 * Refactoring constructor.
	 * Creates new instance of the RAORefactoring class.
	 */
	public RAORefactoring() {
		// The sensitive-function set is loaded and SoptUtilities.setDataSet is called here, so
		// both happen before any check or transform on this instance.
		this.initializeSensitiveFunctions();
		SoptUtilities.setDataSet();
		DEBUG = DebugFlag.getInstance().getDebugBool();
		log = XMLLogger.getInstance();
		// The hoisting lists are created once per instance and only appended to, so statements
		// collected by one transform stay in them for any later transform on the same instance.
		prefixExpressions = new ArrayList<>();
		postfixExpressions = new ArrayList<>();
	} //constructor

	/**
	 * Sets the property "exprToTest".
	 * Is used to set the IASTNode which we want to test.
	 */
	public void setTestExpr(IASTNode newExpr) {
		// A non-null test node replaces the selection search in doCheckInitialConditions; every
		// other check still applies to it.
		exprToTest = newExpr;
	} // method: setTestExpr

	/**
	 * Sets the id used in the next debug record; later pass records count up from it.
	 */
	public void setTestId(int id) {
		testID = id;
	}
	/**
	 * Instantiates the sensitiveFunctions list with the information provided
	 * by SoptUtilities.
	 */
	private void initializeSensitiveFunctions() {
		sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
	} // method: initializeSensitiveFunctions

	/**
	 * Returns the refactoring name.
	 */
	@Override
	public String getName() {
		return ("Replace Arithmetic Operator");
	} // method: getName

	/**
	 * Returns the short refactoring name.
	 */
	@Override
	public String getShortName() {
		return ("RAO");
	} // method: getShortName

	/**
	 * Returns quality of RAO.
	 */
	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	} // method: getQuality

	/**
	 * Checks if the intializial conditions of the refactoring were fulfilled.
	 */
	@Override
	public void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure{
		IASTNode expr = null;
		// Without a test node, the selection search looks for the four node kinds the rewrite
		// supports; findInSelected tries the deepest node enclosing the selection first, then a
		// node lying inside it.
		if (exprToTest == null) {
			List<Class<? extends Object>> classes = new ArrayList<>();
			classes.add(CPrefixUnaryExpression.class);
			classes.add(CPostfixUnaryExpression.class);
			classes.add(CBinaryExpression.class);
			classes.add(CAssignmentExpression.class);
			expr = (IASTNode) this.findInSelected(classes, this.astOfFileInEditor);
		} else
			expr = exprToTest;

		// A null node means the selection matched none of the supported kinds; in debug mode the
		// record carries "null" as its expression text.
		if (expr == null) {
			if (DEBUG){
				log.writeElement("test", log.createTestAttributes(testID, "null", "fail", "initial check",
						"invalid expression type", "none"), "The selected part can not be converted to a binary expression with arithmetic operators",1);
				fail("The selected part can not be converted to a binary expression with arithmetic operators");
				
			}
			fail("The selected part can not be converted to a binary expression with arithmetic operators");
		}
		String functionString;
		// The enclosing function's declarator text, or "global" at file scope, only labels the
		// debug records; the same lookup recurs in the other checks.
		CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
		if(functionDef == null){
			functionString = "global";
		}
		else {
			functionString = functionDef.getDeclarator().toString();
		}
		// The condition reads (not ++ and not --) or no enclosing expression statement; the
		// rewrite turns ++ and -- into an assignment, so a unary such as -x, or a ++ outside an
		// expression statement, is rejected.
		if (expr instanceof CPrefixUnaryExpression) {
			if (!((CPrefixUnaryExpression) expr).getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) &&
					!((CPrefixUnaryExpression) expr).getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN) ||
					expr.findNearestAncestor(CExpressionStatement.class) == null) {
				if (DEBUG){
					log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
							"invalid prefix operator", functionString), "The selected part does not a valid prefix operator for a binary expression",1);
					fail("The selected part does not a valid prefix operator for a binary expression.");
				}
				fail("The selected part does not a valid prefix operator for a binary expression.");
			}
		} else if (expr instanceof CPostfixUnaryExpression) {
			// Same rule as the prefix case: only x++ or x-- inside an expression statement passes.
			if (!((CPostfixUnaryExpression) expr).getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) &&
					!((CPostfixUnaryExpression) expr).getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN) ||
					expr.findNearestAncestor(CExpressionStatement.class) == null) {
				if (DEBUG){
					log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
							"invalid postfix operator", functionString), "The selected part does not a valid postfix operator for a binary expression",1);
				}
				fail("The selected part does not a valid postfix operator for a binary expression.");
			}
		} else if(expr instanceof CBinaryExpression) {
			// A binary expression needs no enclosing statement; only its operator is tested here,
			// and its operand types are tested by isIntegerOperation below.
			if(!this.isArithmeticExpression((CBinaryExpression)expr)) {
				if (DEBUG){
					log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
							"invalid binary operator", functionString), "The selected binary expression is not an arithmetic expression.",1);
				}
				fail("The selected binary expression is not an arithmetic expression.");
			}
		} else if (expr instanceof CAssignmentExpression) {
			// Only +=, -=, *= and /= are accepted, again only inside an expression statement;
			// plain = and operators such as %= or <<= fail.
			if(!(((CAssignmentExpression) expr).getAssignmentOperator().getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_EQUALS) ||
				((CAssignmentExpression) expr).getAssignmentOperator().getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_EQUALS) ||
				((CAssignmentExpression) expr).getAssignmentOperator().getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK_EQUALS) ||
				((CAssignmentExpression) expr).getAssignmentOperator().getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH_EQUALS)) 
				|| expr.findNearestAncestor(CExpressionStatement.class) == null){
				if (DEBUG){
					log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
							"invalid assignment operator", functionString), "The selected assignment expression can not be converted to a valid binary expression.",1);
				}
				fail("The selected assignment expression can not be converted to a valid binary expression.");
			}
		}
		// Every operand, and for an assignment both sides, must be an integer type with a known
		// rank and must not be a pointer, so p++ on an int pointer fails here.
		if (!isIntegerOperation(expr)) {
			if (DEBUG){
				log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
						"operation on types other than integers", functionString), "The selected part contains an arithmetic expression that does not have integer parameters",1);
			}
			fail("The selected part contains an arithmetic expression that does not have integer parameters");
		}
		

		// The check passes only when some unsafe use exists; && short-circuits, so isLvalueUnsafe,
		// and with it any write to lvalueType and lvalueRank, runs only when the expression itself
		// is used safely.
		if (!this.expressionIsUsedUnsafe(expr) &&
				!this.isLvalueUnsafe(expr)) {
			if (DEBUG){
				log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "fail", "initial check",
						"used safely", functionString), "The selected token has not been used in an unsafe context",1);
			}
			fail("The selected token has not been used in an unsafe context.");
		}

		// Kept for doTransform, which rewrites exactly this node.
		selectedExpression = expr;
	} // method: doCheckInitialConditions

	/**
	 * Reflective variant of the selection search that uses each token's own getOffset instead of
	 * tokenOffsets and takes one target class. A child enclosing the selection is searched first
	 * and returned itself only when nothing deeper matches; a child lying inside the selection is
	 * returned at once if it matches, otherwise searched. The first non-null result ends the scan
	 * over later children.
	 */
	protected <T> T findInSelected2(Class<T> nodeType, Object node) {
		T result = null;
		try {
			final Method getChildren = node.getClass().getMethod("getChildren");
			for (final Object child : (Iterable<?>) getChildren.invoke(node)) {
				if (result == null) {
					if (IASTNode.class.isAssignableFrom(child.getClass())) {
						final Object firstToken = child.getClass().getMethod("findFirstToken").invoke(child);
						final Object lastToken = child.getClass().getMethod("findLastToken").invoke(child);

						if (firstToken != null && lastToken != null) {
							int firstOffset = ((Integer) firstToken.getClass().getMethod("getOffset").invoke(firstToken)).intValue();
							int lastOffset = ((Integer) lastToken.getClass().getMethod("getOffset").invoke(lastToken)).intValue() +
									((Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken)).intValue();

							// Spans are half-open: a child whose first token starts at 8 and whose
							// last token starts at 18 with length 2 spans 8 to 20, which encloses
							// a selection at offset 10 of length 5 (10 to 15).
							if (firstOffset <= this.editorSelectionOffset && lastOffset >= this.editorSelectionOffset + this.editorSelectionLength) {
								result = this.findInSelected2(nodeType, child);
								if (result == null && nodeType.isAssignableFrom(child.getClass())) {
									return (T) child;
								}
							} else if (firstOffset >= this.editorSelectionOffset && lastOffset <= this.editorSelectionOffset + this.editorSelectionLength) {
								if(nodeType.isAssignableFrom(child.getClass())) {
									return (T) child;
								}
								result = this.findInSelected2(nodeType, child);
							}
						}
					}
				} else {
					return result;
				}
			}
		} catch (final Exception e) {
			// Any reflection failure, including a node class without getChildren, surfaces as an
			// unchecked Error rather than as a precondition failure.
			throw new Error(e);
		}

		return result;
	} // method: findInSelected2

	/**
	 * Rebuilds tokenOffsets from the editor AST on every call, because both searches read offsets
	 * from it; the top-down result wins, and the bottom-up search runs only when the top-down one
	 * finds nothing.
	 */
	protected <T> T findInSelected(List<Class<?extends Object>> nodeType, Object node) {
		T result;
		tokenOffsets = CPPASTUtil.findOffsetsForTokens(astOfFileInEditor);
		result = this.topDownNodeSearch(nodeType, node);
		if (result != null) {
			return result;
		}
		result = this.bottomUpNodeSearch(nodeType, node);
		return result;
	} // method: findInSelected

	/**
	 * Post-order search for a listed node lying wholly inside the selection. Children are searched
	 * first and the first hit is returned; the node itself is tested only after a child search
	 * came back empty, so a node without children yields null. A node that qualifies is then
	 * replaced by its outermost ancestor that also qualifies.
	 */
	protected <T> T bottomUpNodeSearch(List<Class<? extends Object>> nodeType, Object node) {
		T result = null;
		try {
			final Method getChildren = node.getClass().getMethod("getChildren");
			final Iterator<?> iter = ((Iterable<?>) getChildren.invoke(node)).iterator();
			do {
				Object child;
				if (!iter.hasNext()) {
					return result;
				}
				child = iter.next();
				result = this.bottomUpNodeSearch(nodeType, child);
				if (result != null) {
					return result;
				}
			} while (!IASTNode.class.isAssignableFrom(node.getClass()) || !this.nodeInSelection(nodeType, (IASTNode) node));
			// the node itself lies in the selection: take its outermost matching ancestor
			result = (T) node;
			Object parent = ((IASTNode) node).getParent();
			while (parent != null) {
				if (this.nodeInSelection(nodeType, (IASTNode) parent)) {
					result = (T) parent;
				}
				parent = ((IASTNode) parent).getParent();
			}
		} catch (final Exception e) {
			throw new Error(e);
		}
		return result;
	} // method: bottomUpNodeSearch

	/**
	 * Tests whether a node's span lies entirely within the selection and its class is one of the
	 * listed ones. Offsets come from tokenOffsets, falling back to the token's own offset when the
	 * token is not in the map; the end is the last token's offset plus its length. Example:
	 * selection 10 to 15 with tokens at 11 and 13 of length 2 gives 11 to 15, which is inside.
	 */
	protected <T> boolean nodeInSelection(List<Class<? extends Object>> nodeType, IASTNode node) {
		try {
			final Object firstToken = node.getClass().getMethod("findFirstToken").invoke(node);
			final Object lastToken = node.getClass().getMethod("findLastToken").invoke(node);

			if (firstToken != null && lastToken != null) {
				final int firstOffset = tokenOffsets.getOrDefault(firstToken, ((Token) firstToken).getOffset());
				int lastOffset = tokenOffsets.getOrDefault(lastToken, ((Token) lastToken).getOffset()) +
						((Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken)).intValue();

				if (firstOffset >= this.editorSelectionOffset && lastOffset <= this.editorSelectionOffset + this.editorSelectionLength) {
					for (final Class<? extends Object> t : nodeType) {
						if (t.isAssignableFrom(node.getClass())) {
							return true;
						}
					}
				}
			}
		} catch (final Exception e) {
			throw new Error(e);
		}
		return false;
	} // method: nodeInSelection

	/**
	 * Descends through children whose span encloses the selection, so it finds the deepest listed
	 * node containing it; a child is returned itself only when no descendant matched. Children
	 * that do not enclose the selection are skipped with their whole subtree, and a zero-length
	 * selection is enclosed by any node whose span touches its offset.
	 */
	protected <T> T topDownNodeSearch(List<Class<? extends Object>> nodeType, Object node) {
		T result = null;
		try {
			final Method getChildren = node.getClass().getMethod("getChildren");
			for (final Object child : (Iterable<?>) getChildren.invoke(node)) {
				if (IASTNode.class.isAssignableFrom(child.getClass())) {
					final Object firstToken = child.getClass().getMethod("findFirstToken").invoke(child);
					final Object lastToken = child.getClass().getMethod("findLastToken").invoke(child);

					if (firstToken != null && lastToken != null) {
						final int firstOffset = tokenOffsets.getOrDefault(firstToken, ((Token) firstToken).getOffset());
						final int lastOffset = tokenOffsets.getOrDefault(lastToken, ((Token) lastToken).getOffset()) +
								((Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken)).intValue();

						if (firstOffset <= this.editorSelectionOffset && lastOffset >= this.editorSelectionOffset + this.editorSelectionLength) {
							result = this.topDownNodeSearch(nodeType, child);
							if (result == null) {
								for (final Class<? extends Object> t : nodeType) {
									if (t.isAssignableFrom(child.getClass())) {
										return (T) child;
									}
								}
							}
						}
					}
				}
			}
		} catch (final Exception e) {
			throw new Error(e);
		}

		return result;
	} // method: topDownNodeSearch

	/**
	 * Determines if the expression is used in an unsafe context. This
	 * method checks whether the expression is an argument of a sensitive
	 * function, or is used in a control statement, an array access or a
	 * return statement.
	 *
	 * @param expr - Expression potentially to replace.
	 * @return true if the expression is used unsafe
	 */
	private boolean expressionIsUsedUnsafe(final IASTNode expr) {
		// Only the nearest enclosing call is examined; its callee name is looked up in
		// sensitiveFunctions.
		CFunctionCallExpression functionCall = expr.findNearestAncestor(CFunctionCallExpression.class);
		String functionString;
		CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
		if(functionDef == null){
			functionString = "global";
		}
		else {
			functionString = functionDef.getDeclarator().toString();
		}
		if(functionCall != null) {
			if(functionCall.getFunction() instanceof CIdentifierExpression) {
				if(this.isSensitiveFunction(((CIdentifierExpression) functionCall.getFunction()).getIdentifier().getText())) {
					//it's used right here in an unsafe function
					//unsafe
					if (DEBUG) {
						log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "expression used unsafe",
								"in unsafe function", functionString), null,0);
						testID++;
					}
					
					return true;
				}
			} else if(functionCall.getFunction() instanceof CPrefixUnaryExpression) {
				// For a callee written as a prefix unary, such as *fp, the name compared is the
				// text of the operand's first token.
				if(this.isSensitiveFunction(((CPrefixUnaryExpression)functionCall.getFunction()).getSubexpression().findFirstToken().getText())) {
					//it's used as dereference in a function
					//unsafe
					if (DEBUG) {
						log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "expression used unsafe",
								"in unsafe function", functionString), null,0);
						testID++;
					}
					
					return true;
				}
			}
		}

		// Any enclosing if, while, do, for or switch counts, whether the expression sits in its
		// condition or its body.
		if(expr.findNearestAncestor(CIfStatement.class) != null ||
				expr.findNearestAncestor(CWhileStatement.class) != null ||
				expr.findNearestAncestor(CDoStatement.class) != null ||
				expr.findNearestAncestor(CForStatement.class) != null ||
				expr.findNearestAncestor(CSwitchStatement.class) != null){
			//EXPR IS used in control statement
			//consider UNSAFE
			if (expr.findNearestAncestor(CIfStatement.class) != null){
			}else if (expr.findNearestAncestor(CWhileStatement.class) != null){
			}else if (expr.findNearestAncestor(CDoStatement.class) != null){
			}else if (expr.findNearestAncestor(CForStatement.class) != null){
			}else if (expr.findNearestAncestor(CSwitchStatement.class) != null){
			}
			// The order of these tests decides which reason is logged when several contexts apply
			// at once.
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "expression used unsafe",
						"in control statement", functionString), null,0);
				testID++;
			}
			return true ;

		}else if(expr.findNearestAncestor(CArrayAccessExpression.class) != null){
			//if it's used as an array access expression
			//unsafe
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "expression used unsafe",
						"in array access", functionString), null,0);
				testID++;
			}
			// An array access anywhere above the expression counts, e.g. the index in a[i + 1].
			return true;
		}else if(expr.findNearestAncestor(CReturnStatement.class) != null) {
			//if it's used in a return statement
			//unsafe
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "expression used unsafe",
						"in return statement", functionString), null,0);
				testID++;
			}
			// A return anywhere above counts, e.g. return a * b; it is tested only after the
			// control-statement and array tests.
			return true;
		}
		//otherwise it's safe
		return false;
	} // method: expressionIsUsedUnsafe

	/**
	 * Returns a boolean determining if the integerExpression is being used
	 * unsafe.
	 *
	 * @param IASTNode expr
	 * @return boolean
	 */
	private boolean isLvalueUnsafe(final IASTNode expr) throws PreconditionFailure {
		IASTNode idExpr = null;
		// Finds the variable the operation writes: for a binary expression the left side of the
		// nearest enclosing assignment, or else the declarator of the nearest init-declarator, as
		// n in int n = a + b; for a compound assignment its own left side; for ++ or -- its
		// operand.
		if (expr instanceof CBinaryExpression || expr instanceof CAssignmentExpression) {
			IASTNode assignExpr = null;
			if (expr instanceof CBinaryExpression) {
				assignExpr = expr.findNearestAncestor(CAssignmentExpression.class);
				if(assignExpr == null) {
					assignExpr = expr.findNearestAncestor(CInitDeclarator.class);
				}
			}else {
				//if the expr is an assignment expression
				assignExpr = expr;
			}
			// A binary expression outside any assignment or initializer writes no variable, so
			// there is nothing to check.
			if(assignExpr == null) {
				return false;
			} else {
				if(assignExpr instanceof CAssignmentExpression) {
					idExpr = ((CAssignmentExpression) assignExpr).getUnaryExpression();
				}
				else if(assignExpr instanceof CInitDeclarator){
					idExpr = ((CInitDeclarator) assignExpr).getDeclarator();
				}
				else {
					return false;
				}
			}
		} else if (expr instanceof CPrefixUnaryExpression) {
			idExpr = ((CPrefixUnaryExpression) expr).getSubexpression();
		} else if (expr instanceof CPostfixUnaryExpression) {
			idExpr = ((CPostfixUnaryExpression) expr).getSubexpression();
		}

		//need to find out if the expression is used as dereference and the depth of the dereference
		int amountDereferenced = 0;
		// Prefix and postfix layers are peeled off the target, counting each * to get the
		// dereference depth, so **p += 1 yields p with depth 2; declarators carry no operators and
		// skip this step.
		if(!(idExpr instanceof CDeclarator)) {
			while(idExpr instanceof CPrefixUnaryExpression || idExpr instanceof CPostfixUnaryExpression) {
				if(idExpr instanceof CPrefixUnaryExpression) {
					if(((CPrefixUnaryExpression)idExpr).getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) {
						amountDereferenced++;
					}
					idExpr = ((CPrefixUnaryExpression)idExpr).getSubexpression();
				} else if(idExpr instanceof CPostfixUnaryExpression) {
					idExpr = ((CPostfixUnaryExpression)idExpr).getSubexpression();
				}
			}
		}

		//the idExpr could be a declarator of a pointer in a parameter in a function definition
		if(idExpr != null) {
			CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
			String functionString;
			if(functionDef == null){
				functionString = "global";
			}
			else {
				functionString = functionDef.getDeclarator().toString();
			}
			// An array element as target, e.g. buf[i] = a + b, is unsafe at once, without looking
			// at references.
			if(idExpr instanceof CArrayAccessExpression) {
				//array lvalues can become unsafe states
				if (DEBUG) {
					// For a binary expression the record shows the whole enclosing assignment, or
					// the declaration when there is no assignment.
					if(expr instanceof CBinaryExpression) {
						IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
						if(parentExpressionNode == null) {
							parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
						}
						log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe", "used as array access expression",
								functionString), null,0);
					} else {
						log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe", "used as array access expression",
								functionString), null,0);
					}
					testID++;
				}
				
				return true;
			} else if(idExpr instanceof CElementAccessExpression) {
				if (DEBUG) {
					if(expr instanceof CBinaryExpression) {
						IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
						if(parentExpressionNode == null) {
							parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
						}
						log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
								"used in union or structure element access expression", functionString), null,0);
					} else {
						log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
								"used in union or structure element access expression", functionString), null,0);
					}
					testID++;
				}
				return true;
			} else if(idExpr instanceof CIdentifierExpression) {
				//now we determine if the lvalue is a primitive data type or actually a pointer type.

				//need to unwrap the type so that typedefs aren't found as primitive for example
				//typedef int bufsize -- we check for bufsize being int, and it might not be
				lvalueType = Type.unqualifiedTypeOf(Type.of((CIdentifierExpression)idExpr));
				//only integer lvalues are considered
				if(IntegerHierarchy.getInstance().getRank(lvalueType.toString()) != IDataSet.UNDEFINED) {
					//need to tell if it's an unsafe state and the rank
					lvalueRank = IntegerHierarchy.getInstance().getRank(lvalueType.toString());

					//now we need to dead store check
					if(!(expr instanceof CBinaryExpression)) {
						//means it's an assignment expression
						return this.areReferencesSafe(((CIdentifierExpression)idExpr).getIdentifier(), amountDereferenced, expr);
					} else {
						// A binary expression is judged by the variable's references only when an
						// operand rank reaches the variable's test rank (expressionTypeSecure
						// false); otherwise it falls through to false. Compound assignments and
						// ++/-- always go to the reference check.
						if(!this.expressionTypeSecure((CBinaryExpression)expr)) {
							return this.areReferencesSafe(((CIdentifierExpression)idExpr).getIdentifier(), amountDereferenced, expr);
						}
					}
				}
			}
			else if(idExpr instanceof CDeclarator) {
				// An initializer such as int n = a + b; follows n's references with depth 0, so
				// every reference in a listed context counts.
				return this.areReferencesSafe(((CDeclarator)idExpr).getDirectDeclarator().getIdentifier(), 0, expr);
			}
		} else if(idExpr instanceof CDeclarator) {
			Type declarationType = Type.unqualifiedTypeOf(Type.getDeclarationType(((CDeclarator)idExpr).getDirectDeclarator().getIdentifier()));
			if(declarationType instanceof PointerType) {
				//pointer variables
				return false;
			}
			return this.areReferencesSafe(((CDeclarator) idExpr).getDirectDeclarator().getIdentifier(), 0, expr);
		}
		return false; //otherwise if not considered, then it's safe
	}

	/**
	 * Returns true when an unsafe use is found. The token is resolved to its single declaration,
	 * every reference to that declaration is collected, and isUnsafe checks them; if none is
	 * unsafe but the variable was written through a dereference of a pointer parameter, it is
	 * still reported unsafe. A null token, a null declaration or an empty reference list gives
	 * false.
	 */
	private boolean areReferencesSafe(final Token token, final int amountDereferenced, final IASTNode expr) throws PreconditionFailure {
		CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
		String functionString;
		if(functionDef == null){
			functionString = "global";
		}
		else {
			functionString = functionDef.getDeclarator().toString();
		}

		if(token == null) {
			return false;
		}
		//follow the token to its declaration, then check every reference to it
		//for the sake of safety, return on the first unsafe condition
		Token declarationToken = this.followDeclaration(token);
		if(declarationToken == null) {
			return false;
		}
		// INCOMING yields references rather than declarations; with depth 0 every reference in a
		// listed context counts, with depth n only those read through n dereferences.
		ArrayList<Token> referenceTokens = this.followNameBinding(declarationToken, Direction.INCOMING.ordinal());
		if(referenceTokens != null && referenceTokens.size() != 0) {
			if (this.isUnsafe(referenceTokens, amountDereferenced, expr)) {
				return true;
			} else if (amountDereferenced > 0 && this.isDeclaredAsPointerInParameters(declarationToken)) {
				//this is the case where the pointer is a parameter.  It could be used to return information
				if (DEBUG) {
					if(expr instanceof CBinaryExpression) {
						IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
						if(parentExpressionNode == null) {
							parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
						}
						log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
								"could be returned by side-effect", functionString), null,0);
					} else {
						log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
								"could be returned by side-effect", functionString), null,0);
					}
					testID++;
				}
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * True only when the declaration sits in a parameter declaration whose declarator has a
	 * pointer part, e.g. out in void f(int *out); a local int *q gives false.
	 */
	private boolean isDeclaredAsPointerInParameters(final Token declarationToken) {
		CParameterDeclaration paramDec = declarationToken.findNearestAncestor(CParameterDeclaration.class);
		if(paramDec != null) {
			if(paramDec.getDeclarator().getPointer() != null) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns a boolean determining if the expression to check has the same
	 * rank as the parts it operates on.
	 *
	 * @param CBinaryExpression expr
	 * @return boolean
	 */
	private boolean expressionTypeSecure(final CBinaryExpression expr) {
		//now we traverse downward

		boolean result = true;

		//first things first is to traverse the tree -- is it an arithmetic expression all the way down
		if(expr.getLhs() instanceof CBinaryExpression) {
			result = this.expressionTypeSecure((CBinaryExpression)expr.getLhs());
		}
		if(expr.getRhs() instanceof CBinaryExpression) {
			result = this.expressionTypeSecure((CBinaryExpression) expr.getRhs());
		}

		//at this point the tree is checking out so far.  If result is still true, then we have to
		//determine if the operands are larger rank than the lvalue
		//first we need that rank of the lvalue itself

		if(result) {
			// The lvalue rank is lowered by one unless lvalueType is a signed BasicType; a
			// non-basic type counts as unsigned because isSigned starts false. The expression is
			// insecure when either operand's rank is at or above that test rank: with a signed
			// lvalue of rank 3, an operand of rank 3 fails and one of rank 2 passes; with an
			// unsigned lvalue of rank 3 the test rank is 2, so rank 2 already fails.
			boolean isSigned = false;
			if(lvalueType instanceof BasicType) {
				isSigned = ((BasicType)lvalueType).isSigned();
			}
			int testRank = lvalueRank;
			if(!isSigned) {
				testRank = lvalueRank - 1;
			}

			// Operand types are typedef-resolved with unqualifiedTypeOf, as the lvalue type is,
			// before their ranks are looked up.
			Type leftExprType = Type.unqualifiedTypeOf(Type.of(expr.getLhs()));
			Type rightExprType = Type.unqualifiedTypeOf(Type.of(expr.getRhs()));

			if(testRank <= IntegerHierarchy.getInstance().getRank(leftExprType.toString()) ||
					testRank <= IntegerHierarchy.getInstance().getRank(rightExprType.toString())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns a boolean determining if the CBinaryExpression is an arithmetic expression.
	 *
	 * @param CBinaryExpression expr
	 * @return boolean
	 */
	private boolean isArithmeticExpression(final CBinaryExpression expr) {
		//checks for +, -, *, /.

		if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS)) {
			return true;
		} else if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)) {
			return true;
		} else if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) {
			return true;
		} else if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH)) {
			return true;
		}
		// Only +, -, * and / qualify; %, shifts, bitwise and comparison operators fall through to
		// false.
		return false;
	}
	/**
	 * Determines if the expression operates on integer data types only
	 *
	 * @param expr - Expression to be tested
	 * @return success
	 */
	private boolean isIntegerOperation(final IASTNode expr) {
		// Every operand must pass isIntegerType and must not be a PointerType: for ++ and -- that
		// is the operand, for compound assignments both the target and the value, for binary
		// expressions both sides.
		Type leftType, rightType;

		if (expr instanceof CBinaryExpression) {
			leftType = Type.unqualifiedTypeOf(Type.of((((CBinaryExpression) expr).getLhs())));
			rightType = Type.unqualifiedTypeOf(Type.of((((CBinaryExpression) expr).getRhs())));

			if (this.isIntegerType(leftType) && this.isIntegerType(rightType) && !(rightType instanceof PointerType) && !(leftType instanceof PointerType)) {
				return true;
			}
			return false;
		} else if (expr instanceof CPrefixUnaryExpression) {
			if (this.isIntegerType(Type.unqualifiedTypeOf(Type.of(((CPrefixUnaryExpression) expr).getSubexpression()))) &&
					!(Type.unqualifiedTypeOf(Type.of(((CPrefixUnaryExpression) expr).getSubexpression())) instanceof PointerType)) {
				return true;
			}
		} else if (expr instanceof CPostfixUnaryExpression) {
			if (this.isIntegerType(Type.unqualifiedTypeOf(Type.of(((CPostfixUnaryExpression) expr).getSubexpression()))) &&
					!(Type.unqualifiedTypeOf(Type.of(((CPostfixUnaryExpression) expr).getSubexpression())) instanceof PointerType)) {
				return true;
			}
		} else if (expr instanceof CAssignmentExpression) {
			if (this.isIntegerType(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression) expr).getUnaryExpression()))) &&
					!(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression) expr).getUnaryExpression())) instanceof PointerType)) {
				if (this.isIntegerType(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression) expr).getAssignmentExpression()))) &&
						!(Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression) expr).getAssignmentExpression())) instanceof PointerType)) {
					//the right expression needs to also be an integer type
					return true;
				}
			}
		}
		return false;
	} // method: isIntegerOperation

	/**
	 * Determines if the provided type is included in the valid Integer Types.
	 *
	 * @param dataType - Type to be tested.
	 * @return
	 */
	protected boolean isIntegerType(final Type dataType) {
		// A type is an integer type when its printed name has a rank other than IDataSet.UNDEFINED
		// in IntegerHierarchy; a null type or a null name gives false.
		if (dataType != null) {
			String derivedTypeString = dataType.toString();

			if (derivedTypeString != null) {
				return IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED;
			}
		}
		return false;
	} // method: isIntegerType

	/**
	 * Returns true or false depending on whether the tokens are in fact unsafe
	 *
	 * @param referenceTokens - tokens to check for unsafe
	 * @return success
	 */
	private boolean isUnsafe(final ArrayList<Token> referenceTokens, final int amountDereferenced, final IASTNode expr) {
		// Scans the references in order and returns true at the first unsafe one. A reference
		// whose nearest enclosing call names a sensitive function is unsafe when its dereference
		// depth matches; separately, a reference under a control statement, else under an array
		// access, else under a return, is unsafe on the same depth condition.
		for(Token referenceToken : referenceTokens) {
			CFunctionCallExpression functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
			// The function label comes from the selected expression, not from the reference, so
			// each record names the function where the rewrite happens.
			CFunctionDefinition functionDef = expr.findNearestAncestor(CFunctionDefinition.class);
			String functionString;
			if(functionDef == null) {
				functionString = "global";
			} else {
				functionString = functionDef.getDeclarator().toString();
			}
			if(functionCall != null) {
				if(functionCall.getFunction() instanceof CIdentifierExpression) {
					//check against the sensitive functions list
					//if it's an sensitive function, we need to determine if the lvalue has been dereferenced
					if(this.isSensitiveFunction(((CIdentifierExpression) functionCall.getFunction()).getIdentifier().getText())) {
						if(this.isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
							//it's unsafe
							if (DEBUG) {
								if(expr instanceof CBinaryExpression) {
									IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
									if(parentExpressionNode == null) {
										parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
									}
									log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
											"used in unsafe function", functionString), null,0);
								} else {
									log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
											"used in unsafe function", functionString), null,0);
								}
								testID++;
							}
							return true;
						}
					}
				}
			}
			// These three tests are exclusive in this order: a reference under any if, while, do,
			// for or switch is judged only there, even if it also sits in an array access or a
			// return.
			if(referenceToken.findNearestAncestor(CIfStatement.class) != null ||
					referenceToken.findNearestAncestor(CWhileStatement.class) != null ||
					referenceToken.findNearestAncestor(CDoStatement.class) != null ||
					referenceToken.findNearestAncestor(CForStatement.class) != null ||
					referenceToken.findNearestAncestor(CSwitchStatement.class) != null){
				if(this.isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
					if (DEBUG) {
						if(expr instanceof CBinaryExpression) {
							IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
							if(parentExpressionNode == null) {
								parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
							}
							log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
									"used in control statement", functionString), null,0);
						} else {
							log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
									"used in control statement", functionString), null,0);
						}
						testID++;
					}
					
					return true; //unsafe
				}
			} else if(referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null) {
				//if the token is used as an array access expression
				//check to see if it's an unsafe state or not
				if(this.isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
					if (DEBUG) {
						if(expr instanceof CBinaryExpression) {
							IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
							if(parentExpressionNode == null) {
								parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
							}
							log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
									"used in array access", functionString), null,0);
						} else {
							log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
									"used in array access", functionString), null,0);
						}
						testID++;
					}
					
					return true; //unsafe
				}
			} else if(referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
				//if the token is used in a return statement
				if(this.isLValueDereferencedToUnsafeState(referenceToken, amountDereferenced)) {
					if (DEBUG) {
						IASTNode parentExpressionNode = expr.findNearestAncestor(CAssignmentExpression.class);
						if(parentExpressionNode == null) {
							parentExpressionNode = expr.findNearestAncestor(CDeclaration.class);
						}
						if(expr instanceof CBinaryExpression) {
							log.writeElement("test", log.createTestAttributes(testID, parentExpressionNode.toString(), "pass", "lvalue unsafe",
									"used in return statement", functionString), null,0);
						} else {
							log.writeElement("test", log.createTestAttributes(testID, expr.toString(), "pass", "lvalue unsafe",
									"used in return statement", functionString), null,0);
						}
						testID++;
					}
					return true; //unsafe
				}
			}
		}
		return false; //otherwise if not considered, then it's safe
	}

	/**
	 * Determines whether or not the referenceToken is dereferenced once or not based on the
	 * amountDereferenced parameter
	 */
	private boolean isLValueDereferencedToUnsafeState(final Token referenceToken, final int amountToCheckDereferenced) {
		// Depth 0 means the variable itself is written, so any reference in a listed context
		// counts.
		if(amountToCheckDereferenced == 0) {
			return true;
		} else if(amountToCheckDereferenced > 0) {
			// For depth n, enclosing prefix unaries are climbed, counting each *, until n are
			// found or none remain. With depth 1, the reference p in x = *p + 1 sits inside *p, so
			// the count reaches 1 and the result is true; the p in f(p) has no prefix ancestor, so
			// the result is false.
			CPrefixUnaryExpression pre = referenceToken.findNearestAncestor(CPrefixUnaryExpression.class);
			if(pre == null) {
				return false;
			}
			int currentDereferenceCount = 0;
			while(currentDereferenceCount != amountToCheckDereferenced && pre != null) {
				if(pre.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) {
					currentDereferenceCount++;
				}
				pre = pre.findNearestAncestor(CPrefixUnaryExpression.class);
			}
			if(currentDereferenceCount == amountToCheckDereferenced) {
				return true;
			}
			return false;
		} else {
			// A negative depth never matches.
			return false;
		}
	}

	/*
	 * Checks the passed functionName against the list of sensitive functions
	 */
	private boolean isSensitiveFunction(String functionName) {
		// Exact, case-sensitive match; a null name never matches, since equals(null) is false.
		for(String sensitiveFunction : this.sensitiveFunctions) {
			if(sensitiveFunction.equals(functionName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For the cases with multiple criteria.  Contains the user interaction.
	 */
	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		// Nothing to validate: the refactoring takes no input beyond the selection.
		return;
	} // method: doValidateUserInput


	/**
	 * Transforms selected integerExpression by replacing with a safe integer
	 * operator.
	 */
	@Override
	public void doTransform (final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		// Starts from the node stored by doCheckInitialConditions; addSafeFunction also reads
		// lvalueType and lvalueRank for binary expressions, and these are set during that check.
		IASTNode expr = this.selectedExpression;
		ChangeBundle newExpr;
		newExpr = this.addSafeFunction(expr);
		// When a nested ++ or -- was hoisted, the enclosing expression statement is rebuilt as a
		// block with the hoisted statements around it, and that statement becomes the node that is
		// replaced.
		if(this.prefixExpressions.size() + this.postfixExpressions.size() > 0) {
			CExpressionStatement expressionParent = expr.findNearestAncestor(CExpressionStatement.class);
			newExpr = this.addPrefixAndPostfixStatements(expressionParent, newExpr, expr);
			expr = expressionParent;
		}
		// A compound assignment becomes a block, which replaces its whole expression statement.
		else if(newExpr.getChangedNode() instanceof CCompoundStatement) {
			expr = expr.findNearestAncestor(CExpressionStatement.class);
		}
		// In debug mode one final-change record shows the replaced text and the new text, labelled
		// with the enclosing function or Global.
		if(DEBUG){
			CFunctionDefinition temp = expr.findNearestAncestor(CFunctionDefinition.class);
			if(temp == null){
				log.writeElement("final-change", log.createFinalChangeAttributes("Global",
						expr.toString(), newExpr.getChangeString()), null,1);
			}
			else {
				String functionString = expr.findNearestAncestor(CFunctionDefinition.class).getDeclarator().toString();
				log.writeElement("final-change", log.createFinalChangeAttributes(functionString,
						expr.toString(), newExpr.getChangeString()), null,1);
			}
		}

		// A parsed node is printed back to text; when parsing failed, the raw change string is
		// used instead.
		if(newExpr.getChangedNode() != null) {
			expr.replaceWith(newExpr.getChangedNode().toString()); //replace the original
		} else {
			//change failed
			expr.replaceWith(newExpr.getChangeString());
		}

		//add the "#include "IntegerLib.h"" to the file
		CTranslationUnit cUnit = expr.findNearestAncestor(CTranslationUnit.class);
		// The include goes into the text the file prints before its first own token. It is placed
		// after the line of the last existing #include, or at the very start if there is none. The
		// contains check keeps a second run from adding it twice.
		String previousWhiteSpace = CPPASTUtil.getTextBeforeFirstPrintedToken(cUnit);
		if(!previousWhiteSpace.contains("#include \"IntegerLib.h\"")) {
			//meaning it has to add the token
			int posCheck1 = previousWhiteSpace.lastIndexOf("#include ");
			int pos;
			if(posCheck1 == -1) {
				pos = -1;
			} else {
				// Example: with header text "#include <stdio.h>\nint", lastIndexOf gives 0, the
				// newline after it is at 18, and the new line goes in at 19, just after it; if the
				// last include has no newline after it, pos is -1 and the line goes to offset 0.
				pos = previousWhiteSpace.indexOf("\n", posCheck1);
			}
			if(pos == -1) {
				//no other includes
				pos = 0;
				CPPASTUtil.insertBeforeFirstPrintedToken(cUnit, pos, "#include \"IntegerLib.h\"\n");
			} else {
				CPPASTUtil.insertBeforeFirstPrintedToken(cUnit, pos + 1, "#include \"IntegerLib.h\"\n");
			}
		}
	} // method: doTransform
	

	/**
	 * Wraps the rewritten statement in a dummy function so it parses as a block: hoisted prefix
	 * statements first, then the statement, then hoisted postfix statements, each ending in a
	 * semicolon. Selecting i++ in y = i++ + 1; with change text i=f(i ,1) gives {y = i + 1;i=f(i
	 * ,1);}.
	 */
	private ChangeBundle addPrefixAndPostfixStatements(IASTNode node, ChangeBundle expr, IASTNode expressionTested) {
		String expressionString = "void foo(){";
		for (int i = 0; i < this.prefixExpressions.size(); i++){
			expressionString += this.prefixExpressions.get(i) + ";";
		}
		String nodeString = node.toString();
		// When the change is just the bare variable, every occurrence of the selected expression's
		// text in the statement is replaced by it; otherwise the change text forms the statement.
		if(expr.getChangedNode() instanceof CIdentifierExpression) {
			nodeString.trim();
			CharSequence newSeq =  expr.getChangeString().trim();
			expressionString += node.toString().replace(expressionTested.toString().trim(), newSeq);
		} else {
			expressionString += (expr.getChangeString() + ';');
		}
		for (int i = 0; i < postfixExpressions.size(); i++){
			expressionString += (postfixExpressions.get(i) + ";");
		}
		expressionString += "}";
		try {
			expr.setChangedNode(new CParser().parse(new Lexer(expressionString)).findFirst(CCompoundStatement.class));
		} catch(Exception e) {
			e.printStackTrace();
			expr.setChangedNode(null);
			// "void foo()" is 10 characters long, so the fallback text starts at the opening
			// brace, e.g. "{i=f(i ,1);...}".
			expr.setChangeString(expressionString.substring(10));
		}
		return expr;
	}
	/**
	 * Statements to emit before and after the rewritten statement;
	 * handleNestedPrefixOrPostfixOperators appends to them and addPrefixAndPostfixStatements emits
	 * them in list order.
	 */
	private ArrayList<String> prefixExpressions, postfixExpressions;

	/**
	 * Picks the safe function from the operator and an integer rank, then hands the text building
	 * to createSafeFunctionExpression. ++ and -- map to + and - with 1 as the second operand and
	 * the operand's rank; compound assignments map to their base operator with the target's rank.
	 * When no branch applies, the returned bundle keeps the original node and no change string.
	 */
	protected ChangeBundle addSafeFunction(final IASTNode node) {
		int nodeTypeRank = 0;
		ChangeBundle expr = new ChangeBundle(null, null);
		expr.setChangedNode(node);
		String function = "";
		ICExpression lExpr = null;
		ICExpression rExpr = null;
		if (node instanceof CPrefixUnaryExpression) {
			CPrefixUnaryExpression pre = (CPrefixUnaryExpression) node;
			String rankString = Type.unqualifiedTypeOf(Type.of((pre.getSubexpression()))).toString();
			nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);
			ICExpression nestedExpr = pre.getSubexpression();
			if (pre.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, nestedExpr.toString(), "1", this.removePointer(rankString));
			} else if (pre.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, nestedExpr.toString(), "1", this.removePointer(rankString));
			}
		} else if (node instanceof CPostfixUnaryExpression) {
			CPostfixUnaryExpression post = (CPostfixUnaryExpression) node;
			String rankString = Type.unqualifiedTypeOf(Type.of((post.getSubexpression()))).toString();
			nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);
			ICExpression nestedExpr = post.getSubexpression();
			if (post.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, nestedExpr.toString(), "1", this.removePointer(rankString));
			} else if (post.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, nestedExpr.toString(), "1", this.removePointer(rankString));
			}
		} else if (node instanceof CAssignmentExpression) {
			CAssignmentExpression assignExpr = (CAssignmentExpression) node;
			rExpr = assignExpr.getAssignmentExpression();
			String rankString = Type.unqualifiedTypeOf(Type.of((assignExpr.getUnaryExpression()))).toString();
			nodeTypeRank = IntegerHierarchy.getInstance().getRank(rankString);

			Terminal assignmentOperator = assignExpr.getAssignmentOperator().getOperator().getTerminal();
			if(assignmentOperator.equals(Terminal.LITERAL_STRING_PLUS_EQUALS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_PLUS, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, assignExpr.getUnaryExpression().toString(), rExpr.toString(), removePointer(rankString));
			} else if(assignmentOperator.equals(Terminal.LITERAL_STRING_HYPHEN_EQUALS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_HYPHEN, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, assignExpr.getUnaryExpression().toString(), rExpr.toString(), removePointer(rankString));
			} else if(assignmentOperator.equals(Terminal.LITERAL_STRING_ASTERISK_EQUALS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_ASTERISK, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, assignExpr.getUnaryExpression().toString(), rExpr.toString(), removePointer(rankString));
			} else if(assignmentOperator.equals(Terminal.LITERAL_STRING_SLASH_EQUALS)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(Terminal.LITERAL_STRING_SLASH, nodeTypeRank);
				expr = createSafeFunctionExpression(((ICExpression) node), function, assignExpr.getUnaryExpression().toString(), rExpr.toString(), removePointer(rankString));
			}
		} else if (node instanceof CBinaryExpression) {
			CBinaryExpression binExpr = (CBinaryExpression) node;
			lExpr = binExpr.getLhs();
			rExpr = binExpr.getRhs();
			Type leftExprType;
			Type rightExprType;
			lExpr = binExpr.getLhs();
			rExpr = binExpr.getRhs();
			leftExprType = Type.unqualifiedTypeOf(Type.of(binExpr.getLhs()));
			rightExprType = Type.unqualifiedTypeOf(Type.of(binExpr.getRhs()));
			// A constant side takes the other side's type, so x + 1 uses the rank of x rather than
			// that of the literal.
			if(binExpr.getRhs() instanceof CConstantExpression) {
				rightExprType = leftExprType;
			}
			if(binExpr.getLhs() instanceof CConstantExpression) {
				leftExprType = rightExprType;
			}
			IntegerHierarchy temp = IntegerHierarchy.getInstance();
			temp.getRank(leftExprType.toString());
			int leftExprRank = IntegerHierarchy.getInstance().getRank(leftExprType.toString());
			int rightExprRank = IntegerHierarchy.getInstance().getRank(rightExprType.toString());
			boolean isSigned = false;
			if(this.lvalueType instanceof BasicType) {
				isSigned = ((BasicType)this.lvalueType).isSigned();
			}
			int testRank = this.lvalueRank;
			if(!isSigned) {
				testRank = this.lvalueRank - 1;
			}
			String rankString;
			// The lvalue's rank is used when both operands share it, or when both are below the
			// test rank (the same signed/unsigned adjustment as expressionTypeSecure); otherwise
			// the larger operand rank wins, with ties going to the right. A signed lvalue of rank
			// 3 with operands of rank 4 and 2 uses 4 and the left type.
			if ((this.lvalueRank == leftExprRank && this.lvalueRank == rightExprRank) ||
					(testRank > leftExprRank && testRank > rightExprRank)) {
				function = IntegerHierarchy.getInstance().safeFunctionName(
						binExpr.getOperator().getTerminal(), this.lvalueRank);
				nodeTypeRank = this.lvalueRank;
				rankString = this.lvalueType.toString();
			} else if (leftExprRank > rightExprRank) {
				function = IntegerHierarchy.getInstance().safeFunctionName(
						binExpr.getOperator().getTerminal(), leftExprRank);
				nodeTypeRank = leftExprRank;
				rankString = leftExprType.toString();
			} else {
				function = IntegerHierarchy.getInstance().safeFunctionName(
						binExpr.getOperator().getTerminal(),
						rightExprRank);
				nodeTypeRank = rightExprRank;
				rankString = rightExprType.toString();
			}
			// The type name passed on only labels debug records; removePointer drops any *, so
			// "int *" becomes "int".
			expr = createSafeFunctionExpression(((ICExpression) node), function, lExpr.toString(), rExpr.toString(), this.removePointer(rankString));
		}
		return expr;
	} // method: addSafeFunction

	/**
	 * safeFunctionName yields call text containing a ')'; it is split at the first one into a head
	 * and an ending, and the operands go between them, so for a name f() the result is f(l ,r). An
	 * empty function name leaves the bundle with the original node and no change string.
	 */
	private ChangeBundle createSafeFunctionExpression(final ICExpression node, String function, String lString, final String rString, final String rankString) {
		ChangeBundle expr = new ChangeBundle(null, null);
		expr.setChangedNode(node);
		if(!function.equals("")) {
			String functionCopy = function;//for testing and debug
			int place = function.indexOf(')');
			String function_ending = function.substring(place,function.length());
			function = function.substring(0,place);
			try {
				// Inside a return statement only the call replaces the expression, with a leading
				// space, whatever the node kind.
				if(node.findNearestAncestor(CReturnStatement.class) != null) {//meaning we're in a return statement
					expr.setChangeString(" " + function + lString + " ," + rString + function_ending);
					expr.setChangedNode(new CParser().parseExpression(new Lexer(" " + function + lString + " ," + rString + function_ending)));
					if (DEBUG) {
						log.writeElement("change", log.createChangeAttributes(node.toString(), node.getClass().toString(), this.removePointer(rankString),
								functionCopy, expr.getChangeString(),String.valueOf(node.getOffset()),
								String.valueOf(node.getLength())), null,1);
					}
				} else {//meaning we're in something else
					CharSequence newLineChar = "\n";
					// Assignments, ++ and -- become writes back to their target, e.g. i++ becomes
					// i=f(i ,1).
					if(node instanceof CAssignmentExpression || node instanceof CPrefixUnaryExpression || node instanceof CPostfixUnaryExpression) {
						// When the target text holds a newline, its leading whitespace is moved in
						// front of the whole assignment so the target inside the call is bare: "\n
						// i" gives "\n  i=f(i ,1)".
						if(lString.contains(newLineChar)){//carriage return causes problems, so in that case it inserts something a little different before the lExpr
							int count = 0;
							char temp = lString.charAt(0);
							// Counts leading whitespace characters; the loop needs lString to have
							// at least one non-whitespace character.
							while(Character.isWhitespace(temp)) {
								count++;
								temp = lString.charAt(count);
							}
							String whiteSpace = lString.substring(0,count);
							lString = lString.substring(count);
							// Compound assignments go through a pointer temporary in
							// createAssignmentExpressionChange, which yields a block instead of an
							// expression.
							if(node instanceof CAssignmentExpression) {
								expr = createAssignmentExpressionChange(whiteSpace, lString, function, rString, function_ending, node);
							} else {
								expr.setChangeString(whiteSpace + lString  + "=" + function + lString + " ," + rString + function_ending);
								expr.setChangedNode(new CParser().parseExpression(new Lexer(whiteSpace + lString + "=" + function + lString + " ," + rString + function_ending)));
							}
							if (DEBUG) {
								log.writeElement("change", log.createChangeAttributes(node.toString(), node.getClass().toString(), this.removePointer(rankString),
										functionCopy, expr.getChangeString(),String.valueOf(node.getOffset()),
										String.valueOf(node.getLength())), null,1);
							}
							// A ++ or -- inside a larger expression is then moved out into a
							// separate statement.
							if(node instanceof CPrefixUnaryExpression || node instanceof CPostfixUnaryExpression) {
								expr = this.handleNestedPrefixOrPostfixOperators(node, expr, lString);
							}
						} else {
							if(node instanceof CAssignmentExpression) {
								expr = createAssignmentExpressionChange("", lString, function, rString, function_ending, node);
							} else {
								expr.setChangeString(lString  + "=" + function + lString + " ," + rString + function_ending);
								expr.setChangedNode(new CParser().parseExpression(new Lexer(lString + "=" + function + lString + " ," + rString + function_ending)));
							}
							if (DEBUG) {
								log.writeElement("change", log.createChangeAttributes(node.toString(), node.getClass().toString(), this.removePointer(rankString),
										functionCopy, expr.getChangeString(),String.valueOf(node.getOffset()),
										String.valueOf(node.getLength())), null,1);
							}
							//Meaning it's a prefix or postfix inside of a larger expression
							if(node instanceof CPrefixUnaryExpression || node instanceof CPostfixUnaryExpression) {
								expr = this.handleNestedPrefixOrPostfixOperators(node, expr, lString);
							}

						}
					}else {//binary expressions
						// Binary expressions are replaced by the bare call, e.g. a * b becomes f(a
						// ,b).
						expr.setChangeString(function + lString + " ," + rString + function_ending);
						expr.setChangedNode(new CParser().parseExpression(new Lexer(function + lString + " ," + rString + function_ending)));
						if (DEBUG) {
							log.writeElement("change", log.createChangeAttributes(node.toString(), node.getClass().toString(), this.removePointer(rankString),
									functionCopy, expr.getChangeString(),String.valueOf(node.getOffset()),
									String.valueOf(node.getLength())), null,1);
						}
					}
				}
			} catch (final Exception e) {
				// On a parse failure the bundle keeps any change string already set but no node,
				// and the nested handling still runs on it.
				expr.setChangedNode(null);
				e.printStackTrace();
				if (DEBUG) {
					log.writeElement("change", log.createChangeAttributes(node.toString(), node.getClass().toString(), this.removePointer(rankString),
							functionCopy, expr.getChangeString(),String.valueOf(node.getOffset()),
							String.valueOf(node.getLength())), null,1);
				}
				expr = this.handleNestedPrefixOrPostfixOperators(node, expr, lString);
			}
		}
		return expr;
	}
	/**
	 * Acts only on ++ and -- that sit inside a larger expression (isExpressionNested); otherwise
	 * it returns a copy of the input bundle. The write is moved into prefixExpressions or
	 * postfixExpressions, and the expression itself becomes the bare variable, parsed back as an
	 * expression.
	 */
	private ChangeBundle handleNestedPrefixOrPostfixOperators(final IASTNode node, final ChangeBundle expr, final String lString) {
		ChangeBundle result = new ChangeBundle(null, null);
		result.setChangeString(expr.getChangeString());
		result.setChangedNode(expr.getChangedNode());
		try {
			if((node instanceof CPrefixUnaryExpression || node instanceof CPostfixUnaryExpression) && this.isExpressionNested(node)) {
				if(node instanceof CPrefixUnaryExpression) {
					//..first we traverse the entire tree to find the expression
					ArrayList <CPrefixUnaryExpression> prefixArray = new ArrayList<CPrefixUnaryExpression>();
					// Collects every prefix unary in the same expression statement whose operand,
					// after peeling postfix layers, is an identifier with the same text as the
					// variable, so repeated ++i in one statement are handled together.
					Iterator <CPrefixUnaryExpression> prefixIter = node.findNearestAncestor(CExpressionStatement.class).findAll(CPrefixUnaryExpression.class).iterator();
					while(prefixIter.hasNext()) {
						ICExpression subexpr = prefixIter.next().getSubexpression();
						while(subexpr instanceof CPostfixUnaryExpression || subexpr instanceof CIdentifierExpression && !(subexpr instanceof CIdentifierExpression)) {
							if(subexpr instanceof CPostfixUnaryExpression) {
								subexpr = ((CPostfixUnaryExpression)subexpr).getSubexpression();
							}
						}
						if(subexpr instanceof CIdentifierExpression && lString.trim().equals(((CIdentifierExpression)subexpr).getIdentifier().toString().trim())) {
							prefixArray.add(subexpr.findNearestAncestor(CPrefixUnaryExpression.class));
						}
					}

					// A single occurrence is hoisted as it is: y = ++i * 2; becomes {i=f(i ,1);y =
					// i * 2;} once addPrefixAndPostfixStatements runs.
					if(prefixArray.size() < 2) {
						this.prefixExpressions.add(expr.getChangeString());
						result.setChangeString(lString);
						result.setChangedNode(new CParser().parseExpression(new Lexer(lString)));
					} else {
						//we have to change the location in the nested expression
						//first we put the prefixExpr statement on the prefixExpressions list
						String exprString = expr.getChangeString();
						// Several occurrences become one statement whose second operand is their
						// count: the change text is cut after its first comma and n) is appended,
						// so i=f(i ,1) with n = 3 becomes i=f(i ,3).
						int pos = exprString.indexOf(',');
						exprString = exprString.substring(0,pos + 1) + prefixArray.size() + ")";
						this.prefixExpressions.add(exprString);

						String exprStatementString = node.findNearestAncestor(CExpressionStatement.class).toString();
						//now we need to go through the expressions and order them in descending order away from the most wrapped
						//that way the most wrapped one stays in place and the others go away
						for(int i = 0; i < prefixArray.size(); i++ ) {
							if(i == prefixArray.size() - 1) {
								String temp = prefixArray.get(i).toString().trim();
								exprStatementString = exprStatementString.replace(temp, lString);
								continue;
							} else {
								String temp = prefixArray.get(i).toString().trim();
								exprStatementString = exprStatementString.replace(temp, "(" + lString + " - " + new Integer(prefixArray.size() - i - 1).toString() + ")");
							}
						}
						// The statement is cut at its first semicolon so that it parses as an
						// expression.
						int pos2 = exprStatementString.indexOf(';');
						exprStatementString = exprStatementString.substring(0,pos2);
						result.setChangeString(exprStatementString);
						result.setChangedNode(new CParser().parseExpression(new Lexer(exprStatementString)));
					}
				} else {
					//if it's a postfix expression
					this.postfixExpressions.add(expr.getChangeString());
					result.setChangeString(lString);
					result.setChangedNode(new CParser().parseExpression(new Lexer(lString)));
				}
			}
		} catch (Exception e) {
			// On failure the node is cleared and the copied change string remains.
			e.printStackTrace();
			result.setChangedNode(null);

		}
		return result;
	}
	/**
	 * A node counts as nested when its parent is an array access, binary, assignment or unary
	 * expression, or when any call encloses it; a node with no parent is also treated as nested. A
	 * lone i++; has an expression-statement parent, so it is rewritten in place.
	 */
	private boolean isExpressionNested(final IASTNode node) {
		IASTNode parent = node.getParent();
		if (parent != null) {
			if (parent instanceof CArrayAccessExpression || parent instanceof CBinaryExpression || parent instanceof CAssignmentExpression ||
					parent instanceof CPrefixUnaryExpression || parent instanceof CPostfixUnaryExpression ||
					node.findNearestAncestor(CFunctionCallExpression.class) != null) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Traces an outgoing Name Binding to its declaration.
	 *
	 * @param token - Source token for the tracing
	 * @return the declaration token, or the token itself if it has no declaration
	 */
	private Token followDeclaration(final Token token) throws PreconditionFailure {
		// Exactly one declaration is expected: more than one fails the check, and none returns the
		// token's own node, so the token is treated as its own declaration.
		final CTokenRef tokenRef = CVPG.getInstance().getTokenRef(token);
		Set<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
		if (declarationTokenRefs.size() > 1) {
			this.fail("Genreic failure comment");
		} else if(declarationTokenRefs.isEmpty()) {
			return tokenRef.getASTNode();
		}
		return declarationTokenRefs.iterator().next().getASTNode();
	}

	/**
	 * Traverses a Name Binding in the direction specified by caller.
	 *
	 * @param passedToken - Starting Token of search.
	 * @param direction - OUTGOING or INCOMING
	 * @return
	 */
	private ArrayList<Token> followNameBinding(final Token passedToken, final int direction) {
		// Returns the AST tokens behind the bindings found: declarations for OUTGOING and
		// references for any other value; a null result from NameBinding gives an empty list.
		Iterable<CTokenRef> tokenRefs = null;
		ArrayList<Token> tokens = new ArrayList<>();
		CVPG.getInstance().getTokenRef(passedToken);

		if (direction == Direction.OUTGOING.ordinal()) { //we call findDecl for an outgoing flow
			tokenRefs = NameBinding.findDeclaration(passedToken);
		} else { // we call findRef for incoming flows
			tokenRefs = NameBinding.findReferences(passedToken);
		}
		if (tokenRefs != null) {
			for (final CTokenRef tokenRef : tokenRefs) {
				tokens.add(tokenRef.getASTNode());
			}
		}

		return tokens;
	} // method: followNameBinding

	private String removePointer(String typeName) {
		// Every * is removed, not just a trailing one, and the result is trimmed, so "unsigned int
		// *" becomes "unsigned int".
		String tmpString = typeName.replace("*", "");
		return tmpString.trim();
	}

	/**
	 * Lets a caller supply the AST that the selection searches and tokenOffsets are computed from.
	 */
	public void setAST(CTranslationUnit ast){this.astOfFileInEditor = ast;}

	/**
	 * Collects the tokens referring to the given token into a set, so duplicates collapse and
	 * order is lost; returns null when no CVPG instance exists.
	 */
	private Iterable<Token> reverseNameBinding(final Token token) {

		CVPG vpg = CVPG.getInstance();//get the CVPG
		if (vpg == null) {//if it doesn't exist, return null
			return null;
		}
		Set<Token> tokens = new HashSet<>();//make a new hashset of tokens

		vpg.getTokenRef(token);//go to the tokenref of this CToken in the graph
		Iterable<CTokenRef> declarationTokenRefs = NameBinding.findReferences(token);
		if (declarationTokenRefs != null) {
			for (final CTokenRef declarationTokenRef : declarationTokenRefs) {
				tokens.add(declarationTokenRef.getASTNode());
			}
		}
		return tokens;
	}
	/**
	 * Rewrites a compound assignment as a block that takes the target's address once and writes
	 * through it: x += y with x of type int gives {int* g42h = &(x);*g42h =f(*g42h ,y);}, so the
	 * target text appears only inside &(...). The text is parsed inside a dummy function and its
	 * compound statement kept; the change string drops the first 10 characters, so it starts at
	 * the brace.
	 */
	private ChangeBundle createAssignmentExpressionChange(String whiteSpace, String lString,
			String function, String rString, String function_ending, ICExpression node) {
		String resultFunction = "int foo() {" + whiteSpace;
		String typeString = Type.unqualifiedTypeOf(Type.of(((CAssignmentExpression)node).getUnaryExpression())).toString();
		String variable = "";
		Random rand = new Random();
		// The temporary's name is a random run of underscores, then g, the absolute value of a
		// random int, and h.
		for(int i = 0; i < rand.nextInt(10); i++) {
			variable += "_";
		}
		variable += "g";
		variable += new Integer(java.lang.Math.abs(rand.nextInt())).toString();
		variable += "h";
		resultFunction += typeString + "* " + variable + " = &(" + lString + ");";
		resultFunction += whiteSpace + "*" + variable + " " + "=" + function + "*" + variable + " ," + rString + function_ending + ";}";
		ChangeBundle bundle = new ChangeBundle(null, resultFunction.substring(10));
		try {
			bundle.setChangedNode(new CParser().parse(new Lexer(resultFunction)).findFirst(CCompoundStatement.class));
		} catch(Exception e) {
			e.printStackTrace();
			// On a parse failure the change string is still set, so doTransform can fall back to
			// the raw text.
			bundle.setChangedNode(null);
		}
		return bundle;
	}

} // class: RAORefactoring
