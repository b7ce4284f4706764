package org.selverio.internal.core.transformation.c.syntax;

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

/**
 * This interface specifies one processing method per expression type. The methods take an
 * additional argument.
 *
 * @param <T> the type of the argument and result
 * @param <X> the type of the exceptions that can be thrown by all methods (use RuntimeException
 *        when no exception is allowed)
 */
public interface ICExpressionProcessorWithArg<T, X extends Throwable> {

  /**
   * Processes an assignment expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CAssignmentExpression expr, final T arg) throws X;

  /**
   * Processes a ternary expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CTernaryExpression expr, final T arg) throws X;

  /**
   * Processes a comma expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCommaExpression expr, final T arg) throws X;

  /**
   * Processes a binary expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CBinaryExpression expr, final T arg) throws X;

  /**
   * Processes a prefix unary expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CPrefixUnaryExpression expr, final T arg) throws X;

  /**
   * Processes a postfix unary expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CPostfixUnaryExpression expr, final T arg) throws X;

  /**
   * Processes an element access expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CElementAccessExpression expr, final T arg) throws X;

  /**
   * Processes an array access expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CArrayAccessExpression expr, final T arg) throws X;

  /**
   * Processes a defined expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CDefinedExpression expr, final T arg) throws X;

  /**
   * Processes a function call expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CFunctionCallExpression expr, final T arg) throws X;

  /**
   * Processes a cast expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCastExpression expr, final T arg) throws X;

  /**
   * Processes a compound literal expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCompoundLiteralExpression expr, final T arg) throws X;

  /**
   * Processes an identifier expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CIdentifierExpression expr, final T arg) throws X;

  /**
   * Processes a string literal expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CStringLiteralExpression expr, final T arg) throws X;

  /**
   * Processes a constant expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CConstantExpression expr, final T arg) throws X;

  /**
   * Processes an sizeof expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CSizeofExpression expr, final T arg) throws X;

  /**
   * Processes a compound statement expression.
   *
   * @param expr the expression to use as reference
   * @param arg the argument
   *
   * @return the result of this operation, e.g., the modified expression
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCompoundStatementExpression expr, final T arg) throws X;
}
