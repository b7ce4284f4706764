/*
 * Holds one initializer-list entry as six indexed children: three hiddenLiteral tokens, an
 * identifier token, a designator list and an initializer. Typed setters store a child and make
 * this node its parent. getASTField and setASTField reach the same children by index 0 to 5 in
 * declaration order, so generic code can walk or rewrite the node, and setASTField also reports
 * each change to the node's observers.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CInitializerList extends ASTNode {

	/**
	 * The hiddenLiteral tokens have no getter or setter and are reachable only through indices 0,
	 * 2 and 4 of getASTField and setASTField.
	 */
	Token hiddenLiteralStringComma;

	Token identifier;

	Token hiddenLiteralStringColon;

	IASTListNode<CDesignator> designatorList;

	Token hiddenLiteralStringEquals;

	CInitializer initializer;

	public Token getIdentifier() {
		return identifier;
	}

	/**
	 * Stores and reparents the token but notifies no observer; only setASTField sends events. Null
	 * just clears the field.
	 */
	public void setIdentifier(Token newValue) {
		this.identifier = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public IASTListNode<CDesignator> getDesignatorList() {
		return designatorList;
	}

	public void setDesignatorList(IASTListNode<CDesignator> newValue) {
		this.designatorList = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CInitializer getInitializer() {
		return initializer;
	}

	public void setInitializer(CInitializer newValue) {
		this.initializer = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		visitor.visitCInitializerList(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		return 6;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				return hiddenLiteralStringComma;
			case 1:
				return identifier;
			case 2:
				return hiddenLiteralStringColon;
			case 3:
				return designatorList;
			case 4:
				return hiddenLiteralStringEquals;
			case 5:
				return initializer;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// Reading the old value first makes a bad index throw before observers are suspended. A
		// value of the wrong type fails its cast inside the try, and the finally still resumes
		// observers.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					hiddenLiteralStringComma = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					identifier = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					hiddenLiteralStringColon = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 3:
					designatorList = (IASTListNode<CDesignator>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 4:
					hiddenLiteralStringEquals = (Token) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 5:
					initializer = (CInitializer) value;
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
		// Null to node sends onAdd, node to null sends onDelete, node to node sends onReplace, and
		// null to null sends nothing.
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
