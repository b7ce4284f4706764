/*
 * Finds integer type casts in C expressions and declarations with an initializer, and records each
 * as a change carrying the cast type and the resulting type. The expression form hands the work to
 * a TypeCastComputer visitor through processUsing and turns a TypeCastException into null. The
 * declaration form runs the expression form on the initializer, picks that analysis's INFO record
 * for the whole initializer, and compares its resulting type with the declared type, adding
 * TYPECHANGE or NOTYPECHANGE for the declarator. It then merges the initializer's records and
 * always adds an INFO record with the declared type.
 */
package org.selverio.internal.core.transformation.c.sopt.change;

import java.util.HashSet;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.TypeCastComputer;
import org.selverio.internal.core.transformation.c.sopt.aic.TypeCastComputerForEmpiricalStudy;
import org.selverio.internal.core.transformation.c.sopt.aic.TypeCastException;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class ITCChangeObject extends ChangeObject {
    private Type castType;
    private Type resultingCastType;

    public Type getCastType() {
        return castType;
    }

    public void setCastType(Type castType) {
        this.castType = castType;
    }

    public Type getResultingCastType() {
        return resultingCastType;
    }

    public void setResultingCastType(Type resultingCastType) {
        this.resultingCastType = resultingCastType;
    }
    
    /**
     * Uses the plain TypeCastComputer, while findCast below uses the empirical study variant; both
     * give null when the visitor throws TypeCastException.
     */
    public static HashSet<ChangeObject> findCastOrig(ICExpression expression, Token tokenChecked) {
        try {
            return expression.processUsing(new TypeCastComputer(tokenChecked));
        } catch (TypeCastException e) {
            return null;
        }
    }

    public static HashSet<ChangeObject> findCast(ICExpression expression, Token tokenChecked) {
        try {
            return expression.processUsing(new TypeCastComputerForEmpiricalStudy(tokenChecked));
        } catch (TypeCastException e) {
            return null;
        }
    }
    
    /**
     * Returns null only when the declarator has no initializer, because an initializer always
     * yields at least the INFO record added at the end.
     */
    public static HashSet<ChangeObject> findCast(CInitDeclarator initDec, Token tokenChecked) {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
        ITCChangeObject rightChange = null;
        Type leftType = null;

        // The declared type comes from the checked token, not from initDec, so the caller must
        // pass the token naming this declarator's variable; qualifiers are stripped first so that,
        // for example, const int compares as int.
        leftType = Type.unqualifiedTypeOf(Type.getDeclarationType(tokenChecked));
        CInitializer init = initDec.getInitializer();
        if(init != null) {
            HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(init.getAssignmentExpression(), tokenChecked);
            if(leftType != null && rightChanges != null && !rightChanges.isEmpty()) {
                // Picks the INFO record whose expression prints the same as the whole initializer,
                // which gives the type the right side ends up with.
                rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, init.getAssignmentExpression());
            }
        
            //If there is a type mismatch, add a type change object with the right side's type, pointing to initDec
            if(leftType != null && rightChange != null && rightChange.getResultingCastType() != null) {
                //Check if the right type matches the left one; if it does, there is no change warranted. 
                if(!IntegerHierarchy.getInstance().isMatchingType(leftType.toString(), rightChange.getResultingCastType().toString())) {
                    ITCChangeObject change = new ITCChangeObject();
                    System.out.println("In right side correct side");
                    System.out.println("left cast type: " + leftType);
                    System.out.println("right caset type: " + rightChange.getResultingCastType());
                    change.setCastType(rightChange.getResultingCastType());
                    change.setResultingCastType(rightChange.getResultingCastType());
                    change.setModification(ModificationType.TYPECHANGE);
                    change.setExpression(initDec);
                    System.out.println("Expr: " + initDec.toString());
                    System.out.println("type change: " + rightChange.getResultingCastType().toString());
                    changes.add(change);
                } else {
                    ITCChangeObject change = new ITCChangeObject();
                    change.setCastType(leftType);
                    change.setResultingCastType(leftType);
                    change.setModification(ChangeObject.ModificationType.NOTYPECHANGE);
                    change.setExpression(initDec);
                    changes.add(change);
                }
            } 
            
            // The initializer's records are merged only when the right side's resulting type was
            // found, so a failed or typeless analysis adds nothing from the right side.
            if(rightChanges != null && rightChange != null && rightChange.getResultingCastType() != null) {
                changes.addAll(rightChanges);
            }
            // ChangeObject does not override equals or hashCode, so this new INFO record stays
            // separate from any TYPECHANGE record for the same declarator.
            ITCChangeObject changeInAssignment = new ITCChangeObject();
            changeInAssignment.setExpression(initDec);
            changeInAssignment.setCastType(leftType);
            changeInAssignment.setResultingCastType(leftType);
            changeInAssignment.setModification(ModificationType.INFO);
            changes.add(changeInAssignment);
        }
        
        
        if(changes.isEmpty())   return null;
        else                    return changes;
    }
    
    /**
     * Rewrites an array type as nested pointers, one level per dimension, and drops the sizes; for
     * int[2][3] the dimensions array has length 2, giving a pointer to a pointer to int. Any other
     * type is returned unchanged.
     */
    private static Type convertToPointer(Type type) {
        if(type instanceof ArrayType) {
            int[] dimensions = ((ArrayType) type).getDimensions();
            Type innerType = ((ArrayType) type).getElementType();
            Type pointerType = new PointerType(innerType);
            
            for(int i = 0; i < (dimensions.length - 1); i++) {
                pointerType = new PointerType(pointerType);
            }
            
            return pointerType;
        }
        
        return type;
    }
}
