/*
 * Rewrites a two-argument string concatenation into C text, choosing the form by which of the
 * destination and source are saved stralloc identifiers. Identifier pairs and
 * identifier-plus-literal pairs are handled, and a literal destination is rejected with
 * STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class StrcatNodeReplacer extends NodeReplacer
{
    @Override
    public String description()
        {return "strcat -> stralloc_cat";}

    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException
    {
        if(!(node instanceof CFunctionCallExpression))
            {throw new STRException("Invalid type selected.");}
        
        CFunctionCallExpression nodeAsExpression = (CFunctionCallExpression)node;
        
        if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("strcpy")  && nodeAsExpression.getArgumentExpressionList().size() != 2)
            {throw new STRException("Invalid number of parameters to function strcpy");}

        if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("strncpy") && nodeAsExpression.getArgumentExpressionList().size() != 3)
            {throw new STRException("Invalid number of parameters to function strcpy");}

        String toReturn = "";
     
        // Only the first two arguments are read, so the argument list must hold at least two
        // entries.
        IASTNode dst = (IASTNode)nodeAsExpression.getArgumentExpressionList().get(0);
        IASTNode src = (IASTNode)nodeAsExpression.getArgumentExpressionList().get(1);
  
        if(dst instanceof CIdentifierExpression && src instanceof CIdentifierExpression)
        {
            String dstText = ((CIdentifierExpression)dst).getIdentifier().getText();
            String srcText = ((CIdentifierExpression)src).getIdentifier().getText();
            
            // If both are saved the result is stralloc_cat(d,s). If only d is saved it is
            // stralloc_catbuf(d,s,strlen(s) ), which appends the raw buffer with its C length. If
            // only s is saved it is strcat(d,s->s). If neither is saved, STRException is raised.
            if(savedIdentifiers.contains(dstText) && savedIdentifiers.contains(srcText))
                {toReturn += "stralloc_cat(" + dstText + "," + srcText + ")";}
            else if(savedIdentifiers.contains(dstText))
                {toReturn += "stralloc_catbuf(" + dstText + "," + srcText +  ",strlen(" + srcText + ") )";}
            else if(savedIdentifiers.contains(srcText))
                {toReturn += "strcat(" + dstText + "," + srcText +  "->s)";}
            else
                {throw new STRException("Error replacing strcat function call.");}
        }
        else if(dst instanceof CIdentifierExpression && src instanceof CStringLiteralExpression)
        {
            String dstText = ((CIdentifierExpression)dst).getIdentifier().getText();
            // The text returned by literalText is placed twice, so strcat(d, "ab") with d saved
            // becomes stralloc_catbuf(d,"ab",strlen("ab") ), and the length is computed when the C
            // program runs.
            String srcText = STRUtil.literalText((CStringLiteralExpression)src);
            // An unsaved destination keeps plain strcat with the literal as the source.
            if(savedIdentifiers.contains(dstText))
                {toReturn += "stralloc_catbuf(" + dstText + "," + srcText +  ",strlen(" + srcText + ") )";}
            else
                {toReturn += "strcat(" + dstText + "," + srcText + ")";}
        }
        else if(dst instanceof CStringLiteralExpression && src instanceof CIdentifierExpression)
        {
            throw new STRException("Invalid parameters for function strcpy.");
        }
        

        return toReturn;  
    }
    
}
