/*
 * Represents one level of pointer syntax as three indexed children: a hiddenLiteral token, a list
 * of type qualifiers and a further CPointer. Nodes chain through the pointer field, so two linked
 * nodes give two levels, each with its own qualifier list. setASTField replaces a child by index
 * and reports the change to observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CPointer extends ASTNode {

	Token hiddenLiteralStringAsterisk;

	IASTListNode<ICDeclarationSpecifier> typeQualifierList;

	/**
	 * The chain ends at the first node whose pointer is null.
	 */
	CPointer pointer;

	public IASTListNode<ICDeclarationSpecifier> getTypeQualifierList() {
		return typeQualifierList;
	}

	public void setTypeQualifierList(IASTListNode<ICDeclarationSpecifier> newValue) {
		this.typeQualifierList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CPointer getPointer() {
		return pointer;
	}

	public void setPointer(CPointer newValue) {
		this.pointer = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCPointer(this);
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
				return hiddenLiteralStringAsterisk;
			case 1:
				return typeQualifierList;
			case 2:
				return pointer;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// An index outside 0 to 2 throws before observers are suspended.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					hiddenLiteralStringAsterisk = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					typeQualifierList = (IASTListNode<ICDeclarationSpecifier>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					pointer = (CPointer) value;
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
		// Observers run only after the resume in the finally block, so they see the new child
		// already stored and reparented.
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
