/*
 * Wraps a single hiddenLiteral token as the node's only child, at index 0, with no typed getter or
 * setter. Access goes through getASTField and setASTField, and setASTField reports an add, delete
 * or replace to observers after the token is stored.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class COpenBrace extends ASTNode {

	Token hiddenLiteralStringLbrace;

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCOpenBrace(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		return 1;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				return hiddenLiteralStringLbrace;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// Any index but 0 throws before observers are suspended.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					hiddenLiteralStringLbrace = (Token) value;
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
		// No event is sent when both the old and the new value are null.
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
