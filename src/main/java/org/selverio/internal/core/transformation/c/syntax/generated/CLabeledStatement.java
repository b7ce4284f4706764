/*
 * Represents a labeled statement as three indexed children: the label identifier token, a
 * hiddenLiteral token and the labeled statement. Visitors reach it through accept, and statement
 * and flow-node processors through processUsing. setASTField replaces a child by index and then
 * reports the change to observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CLabeledStatement extends ASTNode implements ICLabeledStatement {

	Token identifier;

	Token hiddenLiteralStringColon;

	ICStatement statement;

	public Token getIdentifier() {
		return identifier;
	}

	/**
	 * Sets and reparents the label token without notifying observers; only setASTField sends
	 * observer events.
	 */
	public void setIdentifier(Token newValue) {
		this.identifier = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public ICStatement getStatement() {
		return statement;
	}

	public void setStatement(ICStatement newValue) {
		this.statement = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		// Three callbacks run in order, from this concrete class through its interface to the
		// generic node, so a visitor can handle the node at any of these levels.
		visitor.visitCLabeledStatement(this);
		visitor.visitICLabeledStatement(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		return 3;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				return identifier;
			case 1:
				return hiddenLiteralStringColon;
			case 2:
				return statement;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// An index outside 0 to 2 throws here, before observers are suspended.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					identifier = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					hiddenLiteralStringColon = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					statement = (ICStatement) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				default:
					throw new IllegalArgumentException("Invalid index");
			}
		}
		finally {
			ASTNodeUtil.resumeObservers(this);
		}
		for( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
			if( oldValue == null && value != null ) {
				observer.onAdd(value, this);
			}
			else if( oldValue != null && value == null ) {
				observer.onDelete(oldValue, this);
			}
			else if( oldValue != null && value != null ) {
				observer.onReplace(oldValue, value, this);
			}
		}
	}

	/**
	 * Both processUsing overloads call back the processor's overload for this type and return its
	 * result; an exception of type X thrown by the processor passes through unchanged.
	 */
	@Override
	public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> visitor) throws X {
		return visitor.process(this);
	}

	@Override
	public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
		return processor.process(this);
	}

}
