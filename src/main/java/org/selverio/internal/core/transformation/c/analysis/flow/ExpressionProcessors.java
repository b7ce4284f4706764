/*
 * Chooses which decorator wraps a processor when the chain of responsibility for control-flow
 * edges is built. getDecorator looks at the runtime kind of an expression, and for binary, prefix
 * and postfix forms at its operator terminal, then returns a new decorator holding the given
 * processor as its inner link. wrapStatementProcessor does the same by statement kind. Each call
 * adds exactly one layer, so a caller builds a chain by passing each result back in as the next
 * inner processor.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;

/**
 * IExpressionProcessor is a visitor and processor for complex boolean and
 * sequential expressions. It decides the predecessor and successor nodes for
 * an IASTNode into the control flow graph. This abstract sub-class provides
 * support for building the chain of responsibility.
 */
public abstract class ExpressionProcessors {
    /**
     * Every branch, the fallback included, reassigns exprProcessor, so the result is always a new
     * decorator one layer above the processor passed in, never that processor itself.
     */
    protected IExpressionProcessor getDecorator(IExpressionProcessor exprProcessor, ICExpression expr) {
        if (expr instanceof CBinaryExpression) {
            InternalCParser.Terminal operator = ((CBinaryExpression) expr).getOperator().getTerminal();
            // Logical && and || each get their own decorator; every other binary operator, for
            // example + or ==, goes to RegularBinaryExpressionDecorator.
            if (operator == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND) {
                exprProcessor = new AndExpressionDecorator(expr, exprProcessor);
            } else if (operator == InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR) {
                exprProcessor = new OrExpressionDecorator(expr, exprProcessor);
            } else {
                exprProcessor = new RegularBinaryExpressionDecorator(expr, exprProcessor);
            }
        } else if (expr instanceof CCommaExpression) {
            exprProcessor = new CommaExpressionDecorator(expr, exprProcessor);
        } else if (expr instanceof CTernaryExpression) {
            exprProcessor = new TernaryExpressionDecorator(expr, exprProcessor);
        } else if (expr instanceof CPrefixUnaryExpression) {
            InternalCParser.Terminal operator = ((CPrefixUnaryExpression) expr).getOperator().getTerminal();

            // Logical negation and prefix ++ or -- are singled out; any other prefix operator
            // falls back to PassThroughDecorator, the same decorator used for unlisted expression
            // kinds.
            if (operator == InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION) {
                exprProcessor = new NotExpressionDecorator(expr, exprProcessor);
            } else if (operator == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
                    || operator == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
                exprProcessor = new UnaryIncDecExpressionDecorator(expr, exprProcessor);
            } else {
                exprProcessor = new PassThroughDecorator(expr, exprProcessor);
            }
        } else if (expr instanceof CPostfixUnaryExpression) {
            InternalCParser.Terminal operator = ((CPostfixUnaryExpression) expr).getOperator().getTerminal();
            // Postfix ++ and -- share the increment/decrement decorator used for the prefix forms,
            // so a++ and ++a are wrapped alike here; other postfix operators pass through.
            if (operator == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS
                    || operator == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN) {
                exprProcessor = new UnaryIncDecExpressionDecorator(expr, exprProcessor);
            } else {
                exprProcessor = new PassThroughDecorator(expr, exprProcessor);
            }
        } else if (expr instanceof CFunctionCallExpression) {
            exprProcessor = new FunctionCallExpressionDecorator(expr, exprProcessor);
        } else if (expr instanceof CAssignmentExpression) {
            exprProcessor = new AssignmentExpressionDecorator(expr, exprProcessor);
        } else {
            // Fallback for every expression kind not tested above.
            exprProcessor = new PassThroughDecorator(expr, exprProcessor);
        }
        return exprProcessor;
    }

    /**
     * Unlike getDecorator this returns straight from each branch, and any statement kind not
     * matched gets SimpleStatementDecorator.
     */
    protected IExpressionProcessor wrapStatementProcessor(ICStatement stmt, IExpressionProcessor exprProcessor) {
        if (stmt instanceof CIfStatement) {
            // An if whose second statement is null has no else branch and gets
            // IfStatementDecorator; with an else branch IfElseStatementDecorator is used.
            if (((CIfStatement) stmt).getStatement2() == null) {
                return new IfStatementDecorator(stmt, exprProcessor);
            } else {
                return new IfElseStatementDecorator(stmt, exprProcessor);
            }
        } else if (stmt instanceof CWhileStatement || stmt instanceof CDoStatement) {
            return new WhileStatementDecorator(stmt, exprProcessor);
        } else if (stmt instanceof CForStatement) {
            return new ForStatementDecorator(stmt, exprProcessor);
        } else if (stmt instanceof CSwitchStatement) {
            return new SwitchStatementDecorator(stmt, exprProcessor);
        } else if (stmt instanceof CCaseStatement) {
            return new CaseStatementDecorator(stmt, exprProcessor);
        } else {
            return new SimpleStatementDecorator(stmt, exprProcessor);
        }

    }

}
