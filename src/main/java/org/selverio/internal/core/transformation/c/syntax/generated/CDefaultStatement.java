/*
 * Holds a labeled C statement made of a default keyword token, a colon token and the statement
 * that follows. The two keyword tokens are reachable only by index through getASTField and
 * setASTField, while the statement has a typed getter and setter. Statement processors and
 * flow-node processors both dispatch to their process overload for this class.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CDefaultStatement extends ASTNode implements ICLabeledStatement {

	// Hard Token: String "default"
	Token hiddenLiteralStringDefault;
	// Hard Token: String ":"
	Token hiddenLiteralStringColon;
	ICStatement statement;

	public ICStatement getStatement() {
		return statement;
	}

	public void setStatement(ICStatement newValue) {
		statement = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public void accept(IASTVisitor visitor) {
		visitor.visitCDefaultStatement(this);
		visitor.visitICLabeledStatement(this);
		visitor.visitASTNode(this);
	}


	/**
	 * Three slots in source order, the default token at 0, the colon at 1 and the statement at 2;
	 * getASTField and setASTField must cover exactly these.
	 */
	protected int getNumASTFields() {
	  return 3;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return hiddenLiteralStringDefault;
		case 1:
			return hiddenLiteralStringColon;
		case 2:
			return statement;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * A bad index throws in the first getASTField call, before observers are suspended; a null
	 * statement replacing a present one is reported as onDelete with the old statement.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				hiddenLiteralStringDefault = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 1:
				hiddenLiteralStringColon = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 2:
				statement = (ICStatement)value;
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


	public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X {
		return processor.process(this);
	}

	public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
		return processor.process(this);
	}

}
