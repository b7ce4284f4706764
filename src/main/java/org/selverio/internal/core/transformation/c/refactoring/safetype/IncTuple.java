/*
 * Pairs a net increment amount with a putBefore flag for one identifier; a map of these goes to
 * STRUtil.simplifyBinaryExpression and is read afterwards to emit increment or decrement
 * statements.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

class IncTuple {
	int amount = 0;
	boolean putBefore = false;
	public IncTuple(int amount, boolean putBefore) {
		this.amount = amount;
		this.putBefore = putBefore;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public void setPutBefore(boolean putBefore) {
		this.putBefore = putBefore;
	}
	public int getAmount() {
		return amount;
	}
	public boolean getPutBefore() {
		return putBefore;
	}
}
