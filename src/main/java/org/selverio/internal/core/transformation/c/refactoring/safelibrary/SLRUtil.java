package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTSeparatedListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * Static helpers that inspect and rewrite function-call nodes in place.
 */
public class SLRUtil {
	/**
	 * Gets the function's name if it is being called directly and not with a
	 * function pointer.
	 * 
	 * @param call
	 *            The function call.
	 * @return String representing the function's name.
	 * @throws SLRException
	 *             If this is a function pointer call.
	 */
	public static String getFunctionName(final CFunctionCallExpression call)
			throws SLRException {
		final ICExpression name = call.getFunction();
		if (name instanceof CIdentifierExpression) {
			return ((CIdentifierExpression) name).getIdentifier().getText();
		}
		throw new SLRException(
				"Could not get function name because this is a function pointer call.");
	}

	/**
	 * Determines whether the function call is to the one specified.
	 * 
	 * @param call
	 *            The function call.
	 * @param functionName
	 *            The expected function name.
	 * @return True if call is to the function with the given function name,
	 *         false otherwise.
	 */
	public static boolean matchFunctionCallName(
			final CFunctionCallExpression call, final String functionName) {
		// If the function's name could not be retrieved, return false.
		String callName;
		try {
			callName = getFunctionName(call);
		} catch (SLRException e) {
			// A call through a function pointer never matches.
			return false;
		}

		// The function's name does not match the given function's name.
		if (!callName.equals(functionName)) {
			return false;
		}
		return true;
	}

	/**
	 * Determines whether the call's parameter types match a list of types.
	 * 
	 * @param call
	 *            The function call.
	 * @param paramTypes
	 *            The list of types to expect.
	 * @param peelOffCasts
	 *            True if casts should be peeled off before matching the types.
	 * @return True if the types of the call's parameters match the expected
	 *         ones, false otherwise.
	 */
	public static boolean matchParameterTypes(
			final CFunctionCallExpression call,
			final List<Class<? extends Type>> paramTypes,
			final boolean peelOffCasts) {
		// The function call does not contain the same number of parameters as
		// expected.
		if (call.getArgumentExpressionList().size() != paramTypes.size()) {
			// The argument count must match exactly, so variadic calls need one entry per actual
			// argument.
			return false;
		}

		Iterator<ICExpression> params = call.getArgumentExpressionList().iterator();
		// Both iterators end together, because the counts were checked equal above.
		for (Iterator<Class<? extends Type>> types = paramTypes.iterator(); params
				.hasNext() && types.hasNext();) {
			ICExpression param = params.next();

			// Peel off casts.
			if (peelOffCasts) {
				// Nested casts are removed one by one: for (int)(long)x, the type of x is tested.
				while (param instanceof CCastExpression) {
					param = ((CCastExpression) param).getCastExpression();
				}
			}

			// The types don't match.
			Class<? extends Type> type = types.next();
			// Matching is by Type subclass after qualifiers are stripped, so it checks the kind of
			// type, not an exact type.
			if (!type.isInstance(Type.unqualifiedTypeOf(Type.of(param)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Determines whether a call's parameter has a type of the type argument.
	 * 
	 * @param call
	 *            The function call.
	 * @param paramType
	 *            The type the parameter at index should have.
	 * @param paramIndex
	 *            The index of the call's parameter.
	 * @param peelOffCasts
	 *            True if casts should be peeled off before matching the type.
	 * @return True if the type of the call's parameter at index is an instance
	 *         of type, false otherwise.
	 */
	public static boolean matchParameterType(
			final CFunctionCallExpression call,
			final Class<? extends Type> paramType, final int paramIndex,
			final boolean peelOffCasts) {
		// An index past the end gives false instead of an exception.
		if (paramIndex >= call.getArgumentExpressionList().size()) {
			return false;
		}

		// Get the parameter from the call.
		ICExpression param = call.getArgumentExpressionList().get(paramIndex);

		// Peel off casts.
		if (peelOffCasts) {
			while (param instanceof CCastExpression) {
				param = ((CCastExpression) param).getCastExpression();
			}
		}

		// The types don't match.
		return paramType.isInstance(Type.unqualifiedTypeOf(Type.of(param)));
	}

	/**
	 * Renames a function call with a given string. The string must be an
	 * expression of the corresponding identifier expression call in the
	 * function call.
	 * 
	 * @param call
	 *            The function call.
	 * @param newName
	 *            The new function call name.
	 * @throws SLRException
	 *             If the new name cannot be parsed to an Identifier expression.
	 * @throws SLRException
	 *             If this call was a function pointer call.
	 */
	public static void renameFunctionCall(final CFunctionCallExpression call,
			String newName) throws SLRException {
		// Parse the new name to an expression.
		final Set<String> typedefs = CParser.collectTypedefsFrom(call);
		final Token oldName = ((CIdentifierExpression) call.getFunction())
				.getIdentifier();
		// The old name's surrounding whitespace is carried over so the rewritten call keeps its
		// layout.
		newName = oldName.getWhiteBefore() + newName + oldName.getWhiteAfter();
		CIdentifierExpression newNameExpr;
		try {
			// Typedef names from the call's context are passed so the parser can tell them apart
			// from ordinary identifiers.
			newNameExpr = (CIdentifierExpression) new CParser(typedefs)
					.parseExpression(new Lexer(newName));
		} catch (Exception e) {
			throw new SLRException("Could not parse new name.");
		}

		renameFunctionCall(call, newNameExpr);
	}

	/**
	 * Renames a function call with a given identifier expression.
	 * 
	 * @param call
	 *            The function call.
	 * @param newName
	 *            The new function call name.
	 * @throws SLRException
	 *             If this call was a function pointer call.
	 */
	public static void renameFunctionCall(final CFunctionCallExpression call,
			final CIdentifierExpression newName) throws SLRException {
		try {
			((CIdentifierExpression) call.getFunction()).replaceWith(newName);
		} catch (ClassCastException e) {
			throw new SLRException("Cannot rename function pointer calls.");
		}
	}

	/**
	 * Parses newParam in the call's typedef context and puts it in place of the argument at index.
	 * Parse failures become SLRException.
	 */
	public static void replaceParameter(final CFunctionCallExpression call,
			String newParam, final int index) throws SLRException {
		// Parse the new parameter to an expression.
		final Set<String> typedefs = CParser.collectTypedefsFrom(call);
		ICExpression newParamExpr;
		try {
			newParamExpr = new CParser(typedefs).parseExpression(new Lexer(
					newParam));
		} catch (Exception e) {
			throw new SLRException("Could not parse new parameter.");
		}

		replaceParameter(call, newParamExpr, index);
	}

	/**
	 * Replaces a call's parameter.
	 * 
	 * @param call
	 *            The function call.
	 * @param newParam
	 *            The new parameter.
	 * @param index
	 *            The parameter's index.
	 * @throws SLRException
	 *             If there is no parameter to be replaced at the given index.
	 */
	public static void replaceParameter(final CFunctionCallExpression call,
			final ICExpression newParam, final int index) throws SLRException {
		// There is no parameter to replace.
		final IASTListNode<ICExpression> parameters = call
				.getArgumentExpressionList();
		// Valid indices are 0 to size - 1, so an empty list accepts none.
		if (index > parameters.size() - 1 || index < 0) {
			throw new SLRException("There is no parameter to replace at index "
					+ index + ".");
		}
		// Replace the desired parameter.
		parameters.get(index).replaceWith(newParam);
	}

	public static void addParameter(final CFunctionCallExpression call,
			final String newParam) throws SLRException {
		// Passing index == size makes insertParameter take the append branch.
		insertParameter(call, newParam, call.getArgumentExpressionList().size());
	}

	public static void addParameter(final CFunctionCallExpression call,
			final ICExpression newParam) throws SLRException {
		insertParameter(call, newParam, call.getArgumentExpressionList().size());
	}

	/**
	 * Parses newParam as replaceParameter does, then inserts it at index.
	 */
	public static void insertParameter(final CFunctionCallExpression call,
			final String newParam, final int index) throws SLRException {
		// Parse the new parameter to an expression.
		final Set<String> typedefs = CParser.collectTypedefsFrom(call);
		ICExpression newParamExpr;
		try {
			newParamExpr = new CParser(typedefs).parseExpression(new Lexer(
					newParam));
		} catch (Exception e) {
			throw new SLRException("Could not parse new parameter.");
		}

		insertParameter(call, newParamExpr, index);
	}

	/**
	 * Inserts a parameter at a given index. If the index is greater than the
	 * size of the argument list, the parameter will be appended.
	 * 
	 * @param call
	 *            The function call.
	 * @param newParam
	 *            The new parameter.
	 * @param index
	 *            The new parameter's index.
	 * @throws SLRException
	 *             If the index is negative.
	 */
	@SuppressWarnings("unchecked")
	public static void insertParameter(final CFunctionCallExpression call,
			final ICExpression newParam, final int index) throws SLRException {
		final ASTSeparatedListNode<ICExpression> parameters = (ASTSeparatedListNode<ICExpression>) call
				.getArgumentExpressionList();

		// Could not insert parameter.
		if (index < 0) {
			throw new SLRException("Cannot insert at a negative index.");
		}

		// Insert the parameter.
		if (index <= parameters.size() - 1) {
			// The new argument goes in with a ", " separator before the argument now at index, so
			// that argument moves one place right.
			parameters.insertBefore(parameters.get(index), new Token(
					InternalCParser.Terminal.LITERAL_STRING_COMMA, ", "), newParam);
		}
		// Append the parameter.
		else {
			// Appends after the last argument, which must exist because this branch uses it as the
			// anchor.
			parameters.insertAfter(parameters.get(parameters.size() - 1),
					new Token(InternalCParser.Terminal.LITERAL_STRING_COMMA, ", "), newParam);
		}
	}

	/**
	 * Returns the first declaration found for the identifier, or null if it
	 * has none.
	 * 
	 * @param identifier
	 *            The identifier whose declaration is sought.
	 * @return The identifier's declaration or null, if it's not declared.
	 */
	public static Token findDeclaration(final Token identifier) {
		// There are no declarations for this name in the NameBinding.
		final Set<CTokenRef> definitions = NameBinding
				.findDeclaration(identifier);
		// An undeclared name yields null, so callers must check for it.
		if (definitions.size() == 0) {
			return null;
		}
		// With several declarations, which one is returned depends on the set's iteration order.
		return definitions.iterator().next().findToken();
	}
}
