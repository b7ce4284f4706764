/*
 * Base for decorators of binary expressions. It stores the binary node and leaves the successor
 * and predecessor rules to subclasses such as the AND decorator. It gives those subclasses
 * isLeftSide to tell whether the wrapped processor's expression is the left operand.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * General Decorator class for binary expressions.
 *
 */
public abstract class BinaryExpressionDecorator extends ExpressionDecorator {

    public BinaryExpressionDecorator(final IASTNode expression, final IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.expression = expression;
    }

    @Override
    public abstract Set<ICFlowNode> processSuccessor(); // special rule for
                                                        // AND/OR/EQUALITY
                                                        // Expressions

    @Override
    public abstract Set<ICFlowNode> processPredecessor(); // special rule for
                                                          // AND/OR/EQUALITY
                                                          // Expressions

    protected boolean isLeftSide() {
        // The comparison is by reference. An equal but distinct node, the right operand, or the
        // binary node itself all give false. The cast throws ClassCastException if expression is
        // not a CBinaryExpression.
        final IASTNode innerExpression = expressionProcessor.getExpression();
        if (((CBinaryExpression) expression).getLhs() == innerExpression) {
            return true;
        } else {
            return false;
        }
    }
}
