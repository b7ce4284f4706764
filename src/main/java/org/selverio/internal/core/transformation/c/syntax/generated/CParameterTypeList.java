/*
 * Stores the parts of a parameter type list as six indexed children: a list of parameter
 * declarations, a hiddenLiteral token, an ellipsis token, a single parameter declaration, another
 * hiddenLiteral token and a nested CParameterTypeList. Because of the nested field one list can
 * hold another, so a generic walk over getASTField can descend through several levels. Typed
 * setters reparent their value, and setASTField also notifies observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CParameterTypeList extends ASTNode {

	/**
	 * The class does not require any particular field to be filled; each may be null, and
	 * getASTField returns null for an unset one.
	 */
	IASTListNode<CParameterDeclaration> parameterList;

	Token hiddenLiteralStringComma;

	Token ellipsis;

	CParameterDeclaration parameterDeclaration;

	Token hiddenLiteralStringSemicolon;

	CParameterTypeList parameterTypeList;

	public IASTListNode<CParameterDeclaration> getParameterList() {
		return parameterList;
	}

	public void setParameterList(IASTListNode<CParameterDeclaration> newValue) {
		this.parameterList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public Token getEllipsis() {
		return ellipsis;
	}

	public void setEllipsis(Token newValue) {
		this.ellipsis = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CParameterDeclaration getParameterDeclaration() {
		return parameterDeclaration;
	}

	public void setParameterDeclaration(CParameterDeclaration newValue) {
		this.parameterDeclaration = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CParameterTypeList getParameterTypeList() {
		return parameterTypeList;
	}

	/**
	 * Reparents the nested list to this node; a chain of nested lists ends at the first node whose
	 * field is null.
	 */
	public void setParameterTypeList(CParameterTypeList newValue) {
		this.parameterTypeList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCParameterTypeList(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		// Six matches cases 0 to 5 in both getASTField and setASTField, so adding a child means
		// updating all three together.
		return 6;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				return parameterList;
			case 1:
				return hiddenLiteralStringComma;
			case 2:
				return ellipsis;
			case 3:
				return parameterDeclaration;
			case 4:
				return hiddenLiteralStringSemicolon;
			case 5:
				return parameterTypeList;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// Reading the old value first makes an invalid index throw before observers are suspended;
		// a wrongly typed value fails its cast inside the try, and the finally still resumes
		// observers.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					parameterList = (IASTListNode<CParameterDeclaration>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					hiddenLiteralStringComma = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					ellipsis = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 3:
					parameterDeclaration = (CParameterDeclaration) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 4:
					hiddenLiteralStringSemicolon = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 5:
					parameterTypeList = (CParameterTypeList) value;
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
		// onAdd fires when a child appears, onDelete when one is cleared and onReplace when one
		// node replaces another; nothing fires when both values are null.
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

}
