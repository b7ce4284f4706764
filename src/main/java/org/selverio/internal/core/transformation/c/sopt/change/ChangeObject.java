/*
 * Base record for detected changes in C code: an expression node plus a modification kind, with
 * static helpers that search and prune sets of such records. The two finders pick a record by
 * comparing printed expression text with a wanted kind, and filterChanges drops the INFO records
 * that mark type information rather than edits.
 */
package org.selverio.internal.core.transformation.c.sopt.change;

import java.util.HashSet;
import java.util.Iterator;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public abstract class ChangeObject {
    public enum ModificationType {
        CHANGE, INFO, TYPECHANGE, NOTYPECHANGE, EXPRESSIONTYPECHANGE
    }
    
    private IASTNode expression;
    private ChangeObject.ModificationType modification;
    
    public IASTNode getExpression() {
        return expression;
    }

    public void setExpression(IASTNode expression) {
        this.expression = expression;
    }

    public ModificationType getModification() {
        return modification;
    }
    
    public void setModification(ModificationType modification) {
        this.modification = modification;
    }
    
    /**
     * Matching is by toString text, not node identity, so two distinct nodes that print the same,
     * such as two occurrences of "i + 1", count as one; the first INFO match in HashSet iteration
     * order wins, or null if none.
     */
    public static ChangeObject findChange(HashSet<ChangeObject> changes, ICExpression expr) {
        Iterator<ChangeObject> it = changes.iterator(); 
        while(it.hasNext()) {
            ChangeObject change = it.next();
            if(change.getExpression().toString().equals(expr.toString()) && change.getModification().equals(ModificationType.INFO)) {
                return change;
            }
        }
       
        return null;
    }
    
    /**
     * Same text match as findChange, but it only accepts CHANGE records, so INFO, TYPECHANGE and
     * the other kinds are skipped.
     */
    public static ChangeObject findModifyingChange(HashSet<ChangeObject> changes, ICExpression expr) {
        Iterator<ChangeObject> it = changes.iterator();
        while(it.hasNext()) {
            ChangeObject change = it.next();
            if(change.getExpression().toString().equals(expr.toString()) && change.getModification().equals(ModificationType.CHANGE)) {
                return change;
            }
        }
        
        return null;
    }
    
    /**
     * Removes INFO records from the given set itself and returns that same set, so the caller's
     * set is changed in place.
     */
    public static HashSet<ChangeObject> filterChanges(HashSet<ChangeObject> changes){
        // Iterating over a shallow clone lets the loop remove entries from the original without a
        // ConcurrentModificationException.
        HashSet<ChangeObject> copyOfChanges = (HashSet<ChangeObject>) changes.clone();
        for(ChangeObject change : copyOfChanges) {
            if(change.getModification() == ModificationType.INFO) {
                changes.remove(change);
            }
        }
        
        
        return changes;
    }

}
