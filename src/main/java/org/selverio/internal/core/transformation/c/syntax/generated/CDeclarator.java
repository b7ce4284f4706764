/*
 * Holds one C declarator as two optional children, a pointer part and a direct declarator, indexed
 * 0 and 1 for generic access; each typed setter makes the new child point back to this node.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDeclarator extends ASTNode {

	CPointer pointer;
	CDirectDeclarator directDeclarator;

	public CPointer getPointer() {
		return pointer;
	}

	public void setPointer(CPointer newValue) {
		pointer = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public CDirectDeclarator getDirectDeclarator() {
		return directDeclarator;
	}

	public void setDirectDeclarator(CDirectDeclarator newValue) {
		directDeclarator = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public void accept(IASTVisitor visitor) {
		visitor.visitCDeclarator(this);
		visitor.visitASTNode(this);
	}


	protected int getNumASTFields() {
	  return 2;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return pointer;
		case 1:
			return directDeclarator;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * The old value is read first, so any index other than 0 or 1 throws before observers are
	 * suspended. Afterwards each observer hears onAdd, onDelete or onReplace, depending on which
	 * of the old and new values are null; replacing a null pointer with null sends nothing.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				pointer = (CPointer)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 1:
				directDeclarator = (CDirectDeclarator)value;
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
