/*
 * Pairs a parsed syntax node with the source text of the same change, so callers can carry both
 * forms together; both fields are set by the constructor and can be replaced later through the
 * setters.
 */
package org.selverio.internal.core.transformation.c.sopt.change;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * holds the text string and the parsed node of changed code
 */
public class ChangeBundle {
    private IASTNode changedNode;
    private String changeString;
    
    /**
     * Neither argument is checked, so either field may hold null.
     */
    public ChangeBundle(IASTNode changedNode, String changeString){
        this.changedNode = changedNode;
        this.changeString = changeString;
    }
    
    public IASTNode getChangedNode() {
        return changedNode;
    }
    public void setChangedNode(IASTNode changedNode) {
        this.changedNode = changedNode;
    }
    public String getChangeString() {
        return changeString;
    }
    public void setChangeString(String changeString) {
        this.changeString = changeString;
    }
    
}
