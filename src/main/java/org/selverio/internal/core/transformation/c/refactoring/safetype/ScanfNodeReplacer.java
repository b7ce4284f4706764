/*
 * Rewrites a scanf or sscanf call into C source text that keeps the callee name. Each argument
 * that is a saved stralloc identifier is replaced by its character buffer ->s, and every other
 * argument is copied as its own text. The result is returned as a string for the caller to splice
 * into the source.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class ScanfNodeReplacer extends NodeReplacer {
    @Override
    public String description() 
    {
        return "Replace scanf function.";
    }

    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException
    {
        // The instanceof test comes first, so the callee cast runs only on call nodes; a callee
        // that is not a plain identifier still fails that cast with ClassCastException.
        if(!(node instanceof CFunctionCallExpression) || !(((CIdentifierExpression)((CFunctionCallExpression)node).getFunction()).getIdentifier().getText().equals("scanf") || ((CIdentifierExpression)((CFunctionCallExpression)node).getFunction()).getIdentifier().getText().equals("sscanf")))
            {throw new STRException("ScanfNodeReplacer can only replace funciton scanf or scanf.");}
        else
        {
            // keep the called function (scanf or sscanf)
            String toReturn = ((CIdentifierExpression)((CFunctionCallExpression)node).getFunction()).getIdentifier().getText() + "(";
            
            int count = 0;
            for(ICExpression curNode:((CFunctionCallExpression)node).getArgumentExpressionList())
            {                
                // Only bare identifiers are checked against savedIdentifiers, so scanf("%s", buf)
                // with buf saved yields scanf("%s",buf->s).
                if(curNode instanceof CIdentifierExpression && savedIdentifiers.contains(((CIdentifierExpression)curNode).getIdentifier().getText()))
                    {toReturn += ((CIdentifierExpression)curNode).getIdentifier().getText() + "->s";}
                else
                    {toReturn += curNode.toString();}

                // The last argument, where count equals size minus one, is followed by the closing
                // parenthesis, and every earlier argument by a comma.
                toReturn += count  == ((CFunctionCallExpression)node).getArgumentExpressionList().size() - 1 ? ")" : ",";
                count++;
            }
            return toReturn;
        }
    }
}
