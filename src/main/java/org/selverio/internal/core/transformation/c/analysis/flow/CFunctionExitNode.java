/*
 * Marks the exit point of one C function in the control-flow graph as a synthetic node with no AST
 * children. Its source position is borrowed from the last token of the whole function definition,
 * which in C is the closing brace of the body, so it sorts after every statement of the function.
 * processUsing hands this node to the processor's overload for exit nodes.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class CFunctionExitNode extends ASTNode implements ICFlowNode, ICBlockItem {
    private final CFunctionDefinition function;

    public CFunctionExitNode(CFunctionDefinition function) {
        this.function = function;
    }

    public CFunctionDefinition getFunction() {
        return function;
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }

    /**
     * There are no child fields, so getASTField and setASTField reject every index.
     */
    @Override
    protected int getNumASTFields() {
        return 0;
    }

    @Override
    protected IASTNode getASTField(int index) {
        throw new IllegalArgumentException("Invalid index");
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        throw new IllegalArgumentException("Invalid index");
    }

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitASTNode(this);
    }

    /**
     * All four position getters delegate to the closing brace token, which is fetched again on
     * each call.
     */
    @Override
    public int getOffset() {
        return findClosingCurlyBrace().getOffset();
    }

    @Override
    public int getLength() {
        return findClosingCurlyBrace().getLength();
    }

    @Override
    public int getOffsetIncludingWhitetext() {
        return findClosingCurlyBrace().getOffsetIncludingWhitetext();
    }

    @Override
    public int getLengthIncludingWhitetext() {
        return findClosingCurlyBrace().getLengthIncludingWhitetext();
    }

    /**
     * Takes the last token of the whole definition rather than of its compound statement; in C
     * both end at the same brace.
     */
    private Token findClosingCurlyBrace() {
        return function.findLastToken();
    }
}
