/*
 * Orders argument evaluation of a C function call in the control-flow graph, but only for
 * arguments whose unqualified type is an array or pointer and which are not string literals; other
 * arguments get no node here. When the inner processor reports an exit node, the argument list is
 * scanned: successors move toward lower indices and end at the call node, while predecessors move
 * toward higher indices. Results without exit nodes pass through unchanged.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/**
 * IExpressionProcessor is a visitor and processor for complex boolean and
 * sequential expressions. It decides the predecessor and successor nodes for
 * an IASTNode into the control flow graph. This class acts as a decorator in
 * the chain of responsibility to process any function call, i.e.
 * func(exp1, exp2, exp3).
 */
public class FunctionCallExpressionDecorator extends ExpressionDecorator {
    /**
     * The call is stored in the inherited expression field and compared by identity with the inner
     * processor's expression.
     */
    public FunctionCallExpressionDecorator(IASTNode expression, IExpressionProcessor expressionProcessor) {
        super(expressionProcessor);
        this.expression = expression;
    }

    @Override
    public Set<ICFlowNode> processSuccessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processSuccessor();
        // Get exits for each argument expression starting from the last
        // argument.
        if (containsExitNode(propagatedNodes)) {
            // The inner expression differs from the call when this decorator wraps an argument's
            // processor; for the call itself, or for a call with no argument list, the inner
            // result passes through.
            IASTNode innerExpression = expressionProcessor.getExpression();
            if (innerExpression != expression) {
                CFunctionCallExpression fExpression = ((CFunctionCallExpression) expression);
                IASTListNode<ICExpression> arguments = fExpression.getArgumentExpressionList();
                boolean foundArgument = false;

                if (arguments != null) {
                    // Scanning from the last argument, foundArgument turns true only once the
                    // inner argument is passed, so the first qualifying argument at a lower index
                    // wins. For f(p, x, q) with pointers p and q and inner q, x is skipped and p
                    // becomes the successor.
                    for (int i = arguments.size() - 1; i >= 0; i--) {
                        ICExpression argument = arguments.get(i);
                        if (foundArgument) {
                            Type argumentType = Type.unqualifiedTypeOf(Type.of(argument));
                            if ((argumentType instanceof ArrayType || argumentType instanceof PointerType)
                                    && !(argument instanceof CStringLiteralExpression)) {
                                flowNodes.add(argument);
                                return constructEntry(flowNodes);
                            }
                        }
                        if (innerExpression == argument) {
                            foundArgument = true;
                        }
                    }
                    // With no qualifying argument left, as for inner p in f(p, x, q), control goes
                    // to the call node itself, which is returned without constructEntry.
                    flowNodes.add((ICFlowNode) expression);
                    return flowNodes;
                }
            }
        }

        flowNodes.addAll(propagatedNodes);
        return flowNodes;
    }

    @Override
    public Set<ICFlowNode> processPredecessor() {
        Set<ICFlowNode> flowNodes = new TreeSet<>(COMPARATOR);
        Set<ICFlowNode> propagatedNodes = expressionProcessor.processPredecessor();
        int argumentIndex;
        if (containsExitNode(propagatedNodes)) {
            IASTListNode<ICExpression> arguments = ((CFunctionCallExpression) expression).getArgumentExpressionList();
            IASTNode innerExpression = expressionProcessor.getExpression();
            // An argument's predecessor is the nearest qualifying argument at a higher index.
            // indexOf gives -1 if the inner expression is not in the list, and the scan then
            // starts at index 0.
            if (innerExpression != expression && arguments != null) {
                argumentIndex = arguments.indexOf(innerExpression);
                Type argumentType;
                for (int k = argumentIndex + 1; k < arguments.size(); k++) {
                    argumentType = Type.unqualifiedTypeOf(Type.of(arguments.get(k)));
                    if ((argumentType instanceof ArrayType || argumentType instanceof PointerType)
                            && !(arguments.get(k) instanceof CStringLiteralExpression)) {
                        flowNodes.add(arguments.get(k));
                        return flowNodes;
                    }
                }
                // No qualifying argument follows, so a new CTrueExitNode marker is returned; in
                // f(p, x, q) this is the case for q, which heads the chain q, p, call.
                flowNodes.add(new CTrueExitNode());
                return flowNodes;
            } else { // start from the first arg
                // Here the first qualifying argument from index 0 precedes the call, for example p
                // in f(p, x, q); with none, or with a null argument list, a CTrueExitNode marker
                // is returned.
                if (arguments != null) {
                    for (ICExpression argument : arguments) {
                        Type argumentType = Type.unqualifiedTypeOf(Type.of(argument));
                        if ((argumentType instanceof ArrayType || argumentType instanceof PointerType)
                                && !(argument instanceof CStringLiteralExpression)) {
                            flowNodes.add(argument);
                            return flowNodes;
                        }
                    }
                }
                flowNodes.add(new CTrueExitNode());
            }
        } else {
            flowNodes.addAll(propagatedNodes);
        }

        return flowNodes;
    }
}
