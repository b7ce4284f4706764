package org.selverio.internal.core.transformation.c.syntax;

import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;

/**
 * This interface specifies one processing method per statement type.
 *
 * @param <T> the type of the result returned by all processing methods
 * @param <X> the type of the exceptions that can be thrown by all methods (use RuntimeException
 *        when no exception is allowed)
 */
public interface ICStatementProcessor<T, X extends Throwable> {

  /**
   * Processes a break statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CBreakStatement stat) throws X;

  /**
   * Processes a case statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCaseStatement stat) throws X;

  /**
   * Processes a compound statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CCompoundStatement stat) throws X;

  /**
   * Processes a continue statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CContinueStatement stat) throws X;

  /**
   * Processes a default statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CDefaultStatement stat) throws X;

  /**
   * Processes a do statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CDoStatement stat) throws X;

  /**
   * Processes an expression statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CExpressionStatement stat) throws X;

  /**
   * Processes a for statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CForStatement stat) throws X;

  /**
   * Processes a goto statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CGotoStatement stat) throws X;

  /**
   * Processes a if statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CIfStatement stat) throws X;

  /**
   * Processes a labeled statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CLabeledStatement stat) throws X;

  /**
   * Processes a return statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CReturnStatement stat) throws X;

  /**
   * Processes a switch statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CSwitchStatement stat) throws X;

  /**
   * Processes a while statement.
   *
   * @param stat the statement to use as reference
   *
   * @return the result of this operation, e.g., the modified statement
   *
   * @throws X when an error occurs (the given type X)
   */
  T process(final CWhileStatement stat) throws X;

}
