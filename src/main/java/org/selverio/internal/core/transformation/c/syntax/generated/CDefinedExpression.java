/*
 * Represents a defined ( identifier ) expression: a defined keyword token, parenthesis tokens and
 * the identifier they enclose, plus lists of extra tokens before and after. Only the identifier
 * has a typed setter; the keyword and parenthesis tokens are set through setASTField by index. It
 * takes part in expression processing but refuses flow-node processing.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;

public class CDefinedExpression extends ASTNode implements ICExpression {

	private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();
	private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

	// Hard Token: String "defined"
	Token hiddenLiteralStringDefined;
	// Hard Token: String "("
	Token hiddenLiteralStringLparen;
	Token identifier;
	// Hard Token: String ")"
	Token hiddenLiteralStringRparen;

	public Token getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Token newValue) {
		identifier = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public void accept(IASTVisitor visitor) {
		visitor.visitCDefinedExpression(this);
		visitor.visitICExpression(this);
		visitor.visitASTNode(this);
	}


	/**
	 * Six slots in source order: prepended tokens, defined, left parenthesis, identifier, right
	 * parenthesis, appended tokens; the identifier is index 3.
	 */
	protected int getNumASTFields() {
	  return 6;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return prependedTokens;
		case 1:
			return hiddenLiteralStringDefined;
		case 2:
			return hiddenLiteralStringLparen;
		case 3:
			return identifier;
		case 4:
			return hiddenLiteralStringRparen;
		case 5:
			return appendedTokens;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * An identifier set where none was held sends onAdd; replacing it with another token sends
	 * onReplace with the old and new tokens. Observers stay suspended only while the field is
	 * written, and the finally block resumes them even when a cast fails.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				prependedTokens = (IASTListNode<Token>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 1:
				hiddenLiteralStringDefined = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 2:
				hiddenLiteralStringLparen = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 3:
				identifier = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 4:
				hiddenLiteralStringRparen = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 5:
				appendedTokens = (IASTListNode<Token>)value;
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


	IASTListNode<Token> getPrependedTokens() {
		return this.prependedTokens;
	}

	IASTListNode<Token> getAppendedTokens() {
		return this.appendedTokens;
	}


	/**
	 * Each call inserts at the front, so prepending A and then B yields B, A; every observer then
	 * receives onAdd for the one new token.
	 */
	public void prependToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		this.prependedTokens.add(0, token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
			observer.onAdd(token, this);
		}
	}

	/**
	 * Adds at the end, so appended tokens keep the order of the calls.
	 */
	public void appendToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		this.appendedTokens.add(token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
			observer.onAdd(token, this);
		}
	}


	public <T, X extends Throwable> T processUsing(ICExpressionProcessor<T, X> processor) throws X {
		return processor.process(this);
	}
	/**
	 * The arg is passed straight to the processor, which returns a value of the same type T.
	 */
	public <T, X extends Throwable> T processUsing(ICExpressionProcessorWithArg<T, X> processor, T arg) throws X {
		return processor.process(this, arg);
	}
	/**
	 * Always throws IllegalStateException, whatever processor is passed, so this expression is not
	 * processed as a flow node.
	 */
	public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
		throw new IllegalStateException();
	}

}
