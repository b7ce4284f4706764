package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CWhileStatement extends ASTNode implements ICIterationStatement {
    Token hiddenLiteralStringWhile; /** This is a hidden token. */
    Token hiddenLiteralStringLparen; /** This is a hidden token. */
    ICExpression expression;
    Token hiddenLiteralStringRparen; /** This is a hidden token. */
    ICStatement statement;

    public ICExpression getExpression() {
        return expression;
    }

    /**
     * A null value clears the condition without touching any parent link; the old expression keeps
     * this node as its parent.
     */
    public void setExpression(ICExpression newValue) {
            this.expression = newValue;
            if (newValue != null) {
                newValue.setParent(this);
              }
      }

    public ICStatement getStatement() {
        return statement;
    }

    /**
     * Like setExpression, no observer is notified here, unlike setASTField.
     */
    public void setStatement(ICStatement newValue) {
            this.statement = newValue;
            if (newValue != null) {
                newValue.setParent(this);
              }
      }

    @Override
    public void accept(IASTVisitor visitor) {
        // Dispatch runs most specific first, then the iteration-statement hook, then the generic
        // node hook, so a visitor overriding several sees this node once per level in that order.
        visitor.visitCWhileStatement(this);
        visitor.visitICIterationStatement(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
    	// Five fields are reachable through getASTField: the while keyword, both parentheses, the
    	// condition and the body; this count must match the switch cases below.
    	return 5;
    }

    /**
     * Get the ASTField at the specified index.
     * Using the <code>index</code> allows clients to treat this node generically without worrying
     * about the specific node subtype. <code>index</code> can be derived by looking at the grammar
     * for a specific production. If the grammar has N children, then the indices for each node
     * is determined by the ordered position in the grammar from 0..N-1.
     *
     * @param index the index (position in the grammar) of the AST field to retrieve.
     *
     * @return the ASTNode corresponding to the index.
     * @throws IllegalArgumentException if index is invalid for this node.
     */
    @Override
    protected IASTNode getASTField(int index) {
    	// Indices follow the grammar order while ( expression ) statement, so 2 is the condition
    	// and 4 is the body; any other index throws.
    	switch (index) {
    	case 0: return (IASTNode) hiddenLiteralStringWhile;
    	case 1: return (IASTNode) hiddenLiteralStringLparen;
    	case 2: return (IASTNode) expression;
    	case 3: return (IASTNode) hiddenLiteralStringRparen;
    	case 4: return (IASTNode) statement;
    	}
    	throw new IllegalArgumentException("Invalid index");
    }

    /**
     * Set the ASTField at the specified index.
     * Using the <code>index</code> allows clients to treat this node generically without worrying
     * about the specific node subtype. <code>index</code> can be derived by looking at the grammar
     * for a specific production. If the grammar has N children, then the indices for each node
     * is determined by the ordered position in the grammar from 0..N-1.
     *
     * @param index the index (position in the grammar) of the AST field to set.
     * @param value the corresponding value to associate with that index
     * @throws IllegalArgumentException if index is invalid for this node.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void setASTField(int index, IASTNode value) {
        // The old value is read before the field changes so observers can tell an add from a
        // delete or a replace.
        IASTNode oldValue = getASTField(index);
        // Observers stay suspended while the field and parent are updated, and the finally block
        // resumes them even when the index is invalid or a cast fails.
        ASTNodeUtil.suspendObservers(this);
        try {
        	switch (index) {
		        case 0:
		            this.hiddenLiteralStringWhile = (Token) value;
		            if (value != null) {
		                value.setParent(this);
		            }
		            break;
		        case 1:
		            this.hiddenLiteralStringLparen = (Token) value;
		            if (value != null) {
		                value.setParent(this);
		            }
		            break;
		        case 2:
		            this.expression = (ICExpression) value;
		            if (value != null) {
		                value.setParent(this);
		            }
		            break;
		        case 3:
		            this.hiddenLiteralStringRparen = (Token) value;
		            if (value != null) {
		                value.setParent(this);
		            }
		            break;
		        case 4:
		            this.statement = (ICStatement) value;
		            if (value != null) {
		                value.setParent(this);
		            }
		            break;
	        default:
	            throw new IllegalArgumentException("Invalid index");
        	}
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        // Only one notification is sent per call, after observers are resumed; setting null over
        // null sends nothing.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            if (oldValue == null && value != null) {
                observer.onAdd(value, this);
            } else if (oldValue != null && value == null) {
                observer.onDelete(oldValue, this);
            } else if (oldValue != null && value != null) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X {
        return processor.process(this);
    }

    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }

}
