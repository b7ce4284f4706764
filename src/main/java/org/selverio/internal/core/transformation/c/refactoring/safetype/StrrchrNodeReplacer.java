/*
 * Rewrites a strrchr call as a stralloc_strrchr call, passing the same arguments in the same
 * order, each copied as its own text.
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

public class StrrchrNodeReplacer extends NodeReplacer  
{
    @Override
    public String description() 
    {
        return "Replaces strrchr function.";
    }

    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException 
    {
        // Only a call whose callee identifier reads strrchr is accepted; anything else raises
        // STRException.
        if(!(node instanceof CFunctionCallExpression) || !(((CIdentifierExpression)((CFunctionCallExpression)node).getFunction()).getIdentifier().getText().equals("strrchr")))
            {throw new STRException("StrrchrNodeReplacer can only replace function strrchr.");}
        else
        {            
            String newNodeText = "stralloc_strrchr(";
            
            // Each argument is followed by a comma unless indexOf finds it at the last position,
            // so strrchr(s, '/') becomes stralloc_strrchr(s,'/'). Saved identifiers are passed as
            // whole identifiers, not as ->s.
            for(ICExpression ex:((CFunctionCallExpression)node).getArgumentExpressionList())
                {newNodeText += ex + (((CFunctionCallExpression)node).getArgumentExpressionList().indexOf(ex) == ((CFunctionCallExpression)node).getArgumentExpressionList().size() -1 ? "" : ",");}
            newNodeText += ")";
            
            return newNodeText;
        }
    }
    
    
}
