/*
 * Holds facts about one use of a checked variable: a type, two importance flags, and a count and
 * list of mismatching types that callers update through the increment and add methods.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import java.util.ArrayList;

import org.selverio.internal.core.transformation.c.analysis.type.Type;

public class ReferenceCheckerDataObject {
	Type type;
	boolean isImportant;
	boolean couldBeImportant;
	int typeMismatchCount = 0;
	ArrayList<Type> mismatchTypes = new ArrayList<Type>();
	
	/**
	 * Copies only the type and both flags, so the new object starts with a zero mismatch count and
	 * an empty list of its own.
	 */
	public ReferenceCheckerDataObject(ReferenceCheckerDataObject rcdo) {
		this.type = rcdo.type;
		this.isImportant = rcdo.isImportant;
		this.couldBeImportant = rcdo.couldBeImportant;
	}
	
	public void addToMismatchedTypes(Type newType) {
		this.mismatchTypes.add(newType);
	}
	
	/**
	 * Returns the live list, so a caller's additions show up here; setMismatchTypes replaces the
	 * list by reference.
	 */
	public ArrayList<Type> getMismatchTypes(){
		return this.mismatchTypes;
	}
	
	public void setMismatchTypes(ArrayList<Type> mismatchTypes) {
		this.mismatchTypes = mismatchTypes;
	}
	
	public int getTypeMismatchCount() {
		return this.typeMismatchCount;
	}
	
	public void setTypeMismatchCount(int typeMismatchCount) {
		this.typeMismatchCount = typeMismatchCount;
	}
	
	public void incrementTypeMismatchCount() {
		this.typeMismatchCount++;
	}

	public ReferenceCheckerDataObject(Type type, boolean isImportant, boolean couldBeImportant) {
		this.type = type;
		this.isImportant = isImportant;
		this.couldBeImportant = couldBeImportant;
	}
	
	public boolean isCouldBeImportant(){
		return couldBeImportant;
	}
	
	public void setCouldBeImportant(boolean couldBeImportant){
		this.couldBeImportant = couldBeImportant;
	}
	
	public Type getType(){
		return this.type;
	}
	
	public void setType(Type type){
		this.type = type;
	}
	
	public boolean isImportant(){
		return isImportant;
	}
	
	public void setImportant(boolean isImportant){
		this.isImportant = isImportant;
	}
}
