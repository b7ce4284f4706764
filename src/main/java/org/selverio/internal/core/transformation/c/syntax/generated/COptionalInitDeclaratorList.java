/*
 * Holds an optional list of init declarators as its one child, at index 0. The typed setter and
 * setASTField both store the list and make this node its parent, but only setASTField reports the
 * change to observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class COptionalInitDeclaratorList extends ASTNode {

	IASTListNode<CInitDeclarator> initDeclaratorList;

	public IASTListNode<CInitDeclarator> getInitDeclaratorList() {
		return initDeclaratorList;
	}

	/**
	 * Passing null empties the field and reparents nothing.
	 */
	public void setInitDeclaratorList(IASTListNode<CInitDeclarator> newValue) {
		this.initDeclaratorList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCOptionalInitDeclaratorList(this);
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
				return initDeclaratorList;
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
					// The generic cast is unchecked because of erasure, so a list of another
					// element type is accepted here and fails only when an element is read as
					// CInitDeclarator.
					initDeclaratorList = (IASTListNode<CInitDeclarator>) value;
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

}
