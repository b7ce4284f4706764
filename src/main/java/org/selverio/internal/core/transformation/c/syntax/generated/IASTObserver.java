/*
 * Callbacks fired after tree edits. CWhileStatement.setASTField calls onAdd when a null field gets
 * a value, onDelete when a value is cleared and onReplace when one node replaces another. No
 * callback fires when the old and new values are both null.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface IASTObserver {
	public void onDelete(IASTNode toDelete, IASTNode parent);

	public void onReplace(IASTNode toBeReplaced, IASTNode newNode, IASTNode parent);
	
	public void onReplace(IASTNode toBeReplaced, String newText, IASTNode parent);
	
	public void onSetParent(IASTNode node, IASTNode oldParent, IASTNode newParent);
	
	public void onClone(IASTNode original, IASTNode clone);

	public void onAdd(IASTNode newNode, IASTNode parent);

	public void onTokenSetText(Token token, String oldTokenText, String newText);
	
	public void onTokenSetWhitetext(Token token,
			String oldTokenBeforeWhiteText, String newTokenBeforeWhiteText,
			String oldTokenAfterWhiteText, String newTokenAfterWhiteText);
	
}
