/*
 * Represents a local label declaration as five indexed children: a list of tokens placed before
 * it, a hiddenLiteral leading token, the list of label identifier tokens, a hiddenLiteral closing
 * token and a list of tokens placed after it. prependToken and appendToken grow the two outer
 * lists and send one onAdd per token. setASTField can replace any of the five children by index,
 * including those two lists.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CLocallyDeclaredLabel extends ASTNode implements ICDeclaration {
	Token hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore;
	IASTListNode<Token> localLabelIdentifierList;
	Token hiddenLiteralStringSemicolon;

	public IASTListNode<Token> getLocalLabelIdentifierList() {
		return localLabelIdentifierList;
	}

	public void setLocalLabelIdentifierList(IASTListNode<Token> newValue) {
		this.localLabelIdentifierList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCLocallyDeclaredLabel(this);
		visitor.visitICDeclaration(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		return 5;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				// Indices 0 and 4 are the extra token lists, so the parsed parts occupy indices 1
				// to 3.
				return prependedTokens;
			case 1:
				return hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore;
			case 2:
				return localLabelIdentifierList;
			case 3:
				return hiddenLiteralStringSemicolon;
			case 4:
				return appendedTokens;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					prependedTokens = (IASTListNode<Token>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					hiddenLiteralStringUnderscoreUnderscorelabelUnderscoreUnderscore = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					localLabelIdentifierList = (IASTListNode<Token>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 3:
					hiddenLiteralStringSemicolon = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 4:
					appendedTokens = (IASTListNode<Token>) value;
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
	 * Both lists start empty when the node is built, so prependToken and appendToken can add to
	 * them directly as long as setASTField has not set them to null.
	 */
	private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();
	private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

	IASTListNode<Token> getPrependedTokens() {
		return prependedTokens;
	}

	IASTListNode<Token> getAppendedTokens() {
		return appendedTokens;
	}

	@Override
	public void prependToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		prependedTokens.add(0, token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
			observer.onAdd(token, this);
		}
	}

	@Override
	public void appendToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		appendedTokens.add(token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
			observer.onAdd(token, this);
		}
	}
}
