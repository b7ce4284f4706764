/*
 * Rewrites a C expression as a cast to the type given at construction, and returns a ChangeBundle
 * holding either a newly parsed expression or, when parsing fails, the replacement text. Each
 * process overload chooses how to wrap its kind of expression: operator forms get the operand
 * parenthesized, and primary forms get a bare prefix cast. Commas, ternaries, constants, string
 * literals and compound literals yield null. An existing cast is unwrapped first, so its inner
 * expression is what gets recast. That cast is dropped entirely when IntegerHierarchy reports that
 * its operand's type already matches the target.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeBundle;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

/**
 * This class processes an expression and substitutes the expression with a
 * cast expression replacement containing the given cast.
 */
public class CastWriter
		implements
			ICExpressionProcessor<ChangeBundle, TypeCastException> {

	/**
	 * Target type of every cast built here; null makes the writer wrap the expression in
	 * parentheses only, with no type name.
	 */
	private Type castType = null;

	public CastWriter(Type type) {
		castType = type;
	}

	@Override
	public ChangeBundle process(CArrayAccessExpression expr) throws TypeCastException {
		// Operator forms need the operand parenthesized so that the cast covers the whole
		// expression; for a + b, a bare prefix would cast only a.
		return addCastWithParentheses(expr);

	}

	@Override
	public ChangeBundle process(CAssignmentExpression expr) throws TypeCastException {
		return addCastWithParentheses(expr);
	}

	@Override
	public ChangeBundle process(CBinaryExpression expr) throws TypeCastException {
		return addCastWithParentheses(expr);
	}

	@Override
	public ChangeBundle process(CCastExpression expr) throws TypeCastException {
		// With no target type the existing cast is simply removed, leaving its inner expression as
		// the replacement.
		if (castType == null)
			return new ChangeBundle(expr.getCastExpression(), null);
		else {
			// An array-typed operand is compared as a pointer, since an array used in a C
			// expression decays to a pointer.
			String innerTypeString = convertToPointer(
					Type.unqualifiedTypeOf(Type.of(expr.getCastExpression())))
					.toString();
			try {
				// A matching type means the old cast adds nothing, so the inner expression
				// replaces the whole cast; otherwise the inner expression is recast, with
				// parentheses, to the new type.
				if (IntegerHierarchy.getInstance().isMatchingType(
						innerTypeString, castType.toString()))
					return new ChangeBundle(expr.getCastExpression(), null);
				else
					return getCastExpressionObject(expr, true);
			} catch (Exception e) {
				// Any failure in the hierarchy lookup is printed and null is returned, so this
				// cast gets no change.
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public ChangeBundle process(CCommaExpression expr) throws TypeCastException {
		return null; // Do nothing, because we can't cast in this case.
	}

	@Override
	public ChangeBundle process(CCompoundLiteralExpression expr) throws TypeCastException {
		return null; // Do nothing, because doing so ruins the integrity of the
		// literal.
	}

	@Override
	public ChangeBundle process(CCompoundStatementExpression expr) throws TypeCastException {
		// Compound statement expressions, like defined expressions below, are rejected with
		// IllegalStateException instead of yielding null.
		throw new IllegalStateException(CCompoundStatementExpression.class.getSimpleName()
				+ " not handled");
	}

	@Override
	public ChangeBundle process(CConstantExpression expr) throws TypeCastException {
		return null; // Do nothing, because doing so ruins the integrity of the
		// constant.
	}

	@Override
	public ChangeBundle process(CDefinedExpression expr) {
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName()
				+ " not handled");
	}

	@Override
	public ChangeBundle process(CElementAccessExpression expr) throws TypeCastException {
		// Element access, calls and identifiers bind tighter than a cast in C, so the cast can be
		// prefixed without parenthesizing the operand.
		return addCast(expr);
	}

	@Override
	public ChangeBundle process(CFunctionCallExpression expr) throws TypeCastException {
		return addCast(expr);
	}

	@Override
	public ChangeBundle process(CIdentifierExpression expr) throws TypeCastException {
		return addCast(expr);
	}

	@Override
	public ChangeBundle process(CPostfixUnaryExpression expr) throws TypeCastException {
		return addCastWithParentheses(expr);
	}

	@Override
	public ChangeBundle process(CPrefixUnaryExpression expr) throws TypeCastException {
		return addCastWithParentheses(expr);
	}

	@Override
	public ChangeBundle process(CSizeofExpression expr) throws TypeCastException {
		return addCastWithParentheses(expr);
	}

	@Override
	public ChangeBundle process(CStringLiteralExpression expr) throws TypeCastException {
		// String literals are left unchanged, which is signalled by null as for the other kinds
		// that cannot be cast.
		return null;
	}

	@Override
	public ChangeBundle process(CTernaryExpression expr) throws TypeCastException {
		return null; // Do nothing, because we can't cast in this case.
	}

	private ChangeBundle addCast(ICExpression expr) {
		return getCastExpressionObject(expr, false);
	}

	public ChangeBundle addCastWithParentheses(ICExpression expression) {
		return getCastExpressionObject(expression, true);
	}

	/**
	 * Builds the cast as text and re-parses it with a new CParser, so the returned bundle carries
	 * a real expression tree. For a CCastExpression, the old cast is skipped and only its inner
	 * expression is used.
	 */
	private ChangeBundle getCastExpressionObject(ICExpression expr, boolean withParentheses) {
		String castString = null;
		if (castType != null)
			castString = castType.toString();
		try {
			ICExpression castExpression;
			if (withParentheses) {
				// Example with castType long: a + b becomes ((long)(a + b)), and (int)y becomes
				// ((long)(y)); with castType null the result is just (a + b).
				castExpression = (castString != null) ?
						((expr instanceof CCastExpression) ? (new CParser().parseExpression(new Lexer(
								"((" + castString
										+ ")("
										+ ((CCastExpression)expr).getCastExpression().toString()
										+ "))"))) : (new CParser().parseExpression(new Lexer(
										"((" + castString
												+ ")("
												+ expr.toString()
												+ "))")))) : ((expr instanceof CCastExpression) ? new CParser().parseExpression(new Lexer("("
										+ ((CCastExpression)expr).getCastExpression().toString()
										+ ")")) : (new CParser().parseExpression(new Lexer("("
										+ expr.toString()
										+ ")"))));
				/** return value is a new expression surrounded by a cast **/
				return new ChangeBundle(castExpression, null);
			} else {
				// Example with castType long: identifier x becomes (long)x; with castType null the
				// operand is still wrapped, giving (x).
				castExpression = (castString != null) ?
						((expr instanceof CCastExpression) ? (new CParser().parseExpression(new Lexer(
								"("
										+ castString
										+ ")" +
										((CCastExpression)expr).getCastExpression().toString())))
										: (new CParser().parseExpression(new Lexer("("
												+ castString
												+ ")"
												+ expr.toString())))) : ((expr instanceof CCastExpression) ? new CParser().parseExpression(new Lexer("("
												+ ((CCastExpression)expr).getCastExpression().toString()
												+ ")")) : (new CParser().parseExpression(new Lexer("("
														+ expr.toString()
														+ ")"))));
				return new ChangeBundle(castExpression, null);
			}
		} catch (Exception e) {
			/** Parsing the cast expression failed **/
			/** return the string enclosed in the cast. **/
			if (withParentheses) {
				// When parsing throws, the bundle carries no expression and holds the same text
				// instead, padded with a space on each side, for example " ((long)(a + b)) ". With
				// castType null the text is the bare operand without parentheses.
				return new ChangeBundle(
						null, ((castString != null) ?
								((expr instanceof CCastExpression) ? " ((" + castString + ")("
										+ ((CCastExpression)expr).getCastExpression().toString() +
										")) " :
										" ((" + castString + ")("
												+ expr.toString() +
												")) ") :
										((expr instanceof CCastExpression) ?
												" "
														+ ((CCastExpression)expr).getCastExpression().toString()
														+ " " :
														" "
																+ expr.toString()
																+ " ")));
			} else {
				// Same fallback without operand parentheses, for example " (long)x " for
				// identifier x.
				return new ChangeBundle(
						null, ((castString != null) ?
								((expr instanceof CCastExpression) ? " (" + castString + ")"
										+ ((CCastExpression)expr).getCastExpression().toString()
										+ " " :
										" (" + castString + ")"
												+ expr.toString()
												+ " ") :
										((expr instanceof CCastExpression) ? " "
												+ ((CCastExpression)expr).getCastExpression().toString()
												+ " " :
												" "
														+ expr.toString()
														+ " ")));
			}
		}
	}

	/**
	 * Turns an array type into nested pointers, with one PointerType layer per dimension around
	 * the element type; a type with two dimensions yields a pointer to a pointer. Any other type
	 * is returned as given.
	 */
	private Type convertToPointer(Type type) {
		if (type instanceof ArrayType) {
			int[] dimensions = ((ArrayType)type).getDimensions();
			Type innerType = ((ArrayType)type).getElementType();
			Type pointerType = new PointerType(innerType);
			for (int i = 0; i < (dimensions.length - 1); i++)
				pointerType = new PointerType(pointerType);
			return pointerType;
		} else {
			return type;
		}
	}

}
