/*
 * Holds an identifier token with a colon token, and a list of designators with an equals token, in
 * that slot order. The two punctuation tokens have no typed accessors and change only through
 * setASTField.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDesignation extends ASTNode {

	Token identifier;
	// Hard Token: String ":"
	Token hiddenLiteralStringColon;
	IASTListNode<CDesignator> designatorList;
	// Hard Token: String "="
	Token hiddenLiteralStringEquals;

	public Token getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Token newValue) {
		identifier = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public IASTListNode<CDesignator> getDesignatorList() {
		return designatorList;
	}

	public void setDesignatorList(IASTListNode<CDesignator> newValue) {
		designatorList = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public void accept(IASTVisitor visitor) {
		visitor.visitCDesignation(this);
		visitor.visitASTNode(this);
	}


	/**
	 * Four slots: 0 identifier, 1 colon, 2 designator list, 3 equals; an index outside 0 to 3
	 * throws IllegalArgumentException in both getASTField and setASTField.
	 */
	protected int getNumASTFields() {
	  return 4;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return identifier;
		case 1:
			return hiddenLiteralStringColon;
		case 2:
			return designatorList;
		case 3:
			return hiddenLiteralStringEquals;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * Setting index 2 makes the list node itself point back to this designation, and if a list was
	 * already present every observer gets onReplace with the old list.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				identifier = (Token)value;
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
				designatorList = (IASTListNode<CDesignator>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 3:
				hiddenLiteralStringEquals = (Token)value;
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

}
