package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;

/**
 * Visitor over {@link ICFlowNode} to manipulate the control flow.
 *
 * @param <T>
 *            the result type of this processor.
 * @param <X>
 *            the exception thrown by the <code>processUsing</code> methods.
 */
public interface ICFlowNodeProcessor<T, X extends Throwable> extends ICExpressionProcessor<T, X>,
        ICStatementProcessor<T, X> {

    /**
     * Visited when the flow reaches the synthetic entry of a function.
     */
    T process(CFunctionEntryNode entryNode) throws X;

    /**
     * Visited when the flow reaches the synthetic exit of a function.
     */
    T process(CFunctionExitNode exitNode) throws X;

    T process(CDeclaration declaration) throws X;

    /**
     * Parameters are flow nodes, so a function body can continue from its last parameter.
     */
    T process(CParameterDeclaration paramDeclaration) throws X;

    T process(CFunctionDefinition funcDef) throws X;

    T process(CInitDeclarator cInitDeclarator) throws X;
}
