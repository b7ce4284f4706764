/*
 * Marks the entry point of one C function in the control-flow graph as a synthetic node with no
 * AST children. Its source position is borrowed from the first token of the function's compound
 * statement, which in C is the opening brace of the body, so it can be placed and ordered like a
 * real node. processUsing hands this node to the processor's overload for entry nodes.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class CFunctionEntryNode extends ASTNode implements ICFlowNode, ICBlockItem {
    private final CFunctionDefinition function;

    public CFunctionEntryNode(CFunctionDefinition function) {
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
     * There are no child fields, so getASTField and setASTField reject every index with an
     * exception.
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

    /**
     * Calls the generic visitASTNode callback rather than a type-specific one.
     */
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitASTNode(this);
    }

    /**
     * Each position getter looks the brace up again on every call instead of caching it.
     */
    @Override
    public int getOffset() {
        return findOpeningCurlyBrace().getOffset();
    }

    @Override
    public int getLength() {
        return findOpeningCurlyBrace().getLength();
    }

    @Override
    public int getOffsetIncludingWhitetext() {
        return findOpeningCurlyBrace().getOffsetIncludingWhitetext();
    }

    @Override
    public int getLengthIncludingWhitetext() {
        return findOpeningCurlyBrace().getLengthIncludingWhitetext();
    }

    private Token findOpeningCurlyBrace() {
        return function.getCompoundStatement().findFirstToken();
    }
}
