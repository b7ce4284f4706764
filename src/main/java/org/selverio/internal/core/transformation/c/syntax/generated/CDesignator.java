/*
 * Holds one designator with slots for a bracketed constant expression, a period with an
 * identifier, and two primary expressions around an ellipsis token, closed by a right bracket.
 * Nothing in the class ties which slots are set together, so unused ones stay null. The four
 * content children have typed accessors, while the punctuation tokens are reachable only by index.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CDesignator extends ASTNode {

	// Hard Token: String "["
	Token hiddenLiteralStringLbracket;
	ICExpression constantExpression;
	// Hard Token: String "."
	Token hiddenLiteralStringPeriod;
	Token identifier;
	/**
	 * In slot order this expression sits at index 4, before the ellipsis at 5; primaryExpression2
	 * follows it at 6.
	 */
	ICExpression primaryExpression;
	// Hard Token: String "..."
	Token hiddenLiteralStringPeriodPeriodPeriod;
	ICExpression primaryExpression2;
	// Hard Token: String "]"
	Token hiddenLiteralStringRbracket;

	public ICExpression getConstantExpression() {
		return constantExpression;
	}

	public void setConstantExpression(ICExpression newValue) {
		constantExpression = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public Token getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Token newValue) {
		identifier = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public ICExpression getPrimaryExpression() {
		return primaryExpression;
	}

	public void setPrimaryExpression(ICExpression newValue) {
		primaryExpression = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public ICExpression getPrimaryExpression2() {
		return primaryExpression2;
	}

	public void setPrimaryExpression2(ICExpression newValue) {
		primaryExpression2 = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public void accept(IASTVisitor visitor) {
		visitor.visitCDesignator(this);
		visitor.visitASTNode(this);
	}


	/**
	 * Eight slots in this order: left bracket 0, constant expression 1, period 2, identifier 3,
	 * primary expression 4, ellipsis 5, second primary expression 6, right bracket 7.
	 */
	protected int getNumASTFields() {
	  return 8;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return hiddenLiteralStringLbracket;
		case 1:
			return constantExpression;
		case 2:
			return hiddenLiteralStringPeriod;
		case 3:
			return identifier;
		case 4:
			return primaryExpression;
		case 5:
			return hiddenLiteralStringPeriodPeriodPeriod;
		case 6:
			return primaryExpression2;
		case 7:
			return hiddenLiteralStringRbracket;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * Reads the old value first, so indexes outside 0 to 7 throw before observers are suspended.
	 * It assigns while observers are suspended and resumes them in finally, then sends onAdd,
	 * onDelete or onReplace; for example, setting index 6 to an expression where it was null sends
	 * onAdd for that expression.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				hiddenLiteralStringLbracket = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 1:
				constantExpression = (ICExpression)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 2:
				hiddenLiteralStringPeriod = (Token)value;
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
				primaryExpression = (ICExpression)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 5:
				hiddenLiteralStringPeriodPeriodPeriod = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 6:
				primaryExpression2 = (ICExpression)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 7:
				hiddenLiteralStringRbracket = (Token)value;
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
