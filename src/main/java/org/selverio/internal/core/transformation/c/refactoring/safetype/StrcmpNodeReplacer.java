/*
 * Rewrites a strcmp call according to which of its first two arguments are saved stralloc
 * identifiers. Two strallocs go to stralloc_strcmp, and a single stralloc is read through its ->s
 * buffer inside a plain strcmp. When neither argument is a stralloc, the call text is returned
 * unchanged.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

public class StrcmpNodeReplacer extends NodeReplacer
{

    @Override
    public String description() 
    {
        return "Replace calls to function strcmp.";
    }

    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException 
    {
        // The callee text must equal strcmp exactly; a callee that is not a plain identifier fails
        // the cast with ClassCastException.
        if(!(node instanceof CFunctionCallExpression) || !(((CIdentifierExpression)((CFunctionCallExpression)node).getFunction()).getIdentifier().getText().equals("strcmp")))
        {
            throw new STRException("StrcmpNodeReplacer can only replace function strcmp.");
        }
        else
        {
            String toReturn = "";
            String str1 = "";
            String str2 = "";
            
            boolean isStralloc1 = false, isStralloc2 = false;
            
            // An argument counts as a stralloc only when it is a bare identifier listed in
            // savedIdentifiers; an expression such as s + 1 never does and is copied as text. At
            // least two arguments are required, since get(0) and get(1) are both read.
            if(((CFunctionCallExpression)node).getArgumentExpressionList().get(0) instanceof CIdentifierExpression && savedIdentifiers.contains(((CIdentifierExpression)((CFunctionCallExpression)node).getArgumentExpressionList().get(0)).getIdentifier().getText()))
            {
                isStralloc1 = true;
                str1 = ((CIdentifierExpression)((CFunctionCallExpression)node).getArgumentExpressionList().get(0)).getIdentifier().getText();
            }

            if(((CFunctionCallExpression)node).getArgumentExpressionList().get(1) instanceof CIdentifierExpression && savedIdentifiers.contains(((CIdentifierExpression)((CFunctionCallExpression)node).getArgumentExpressionList().get(1)).getIdentifier().getText()))
            {
                isStralloc2 = true;
                str2 = ((CIdentifierExpression)((CFunctionCallExpression)node).getArgumentExpressionList().get(1)).getIdentifier().getText();
            }

            // For example, strcmp(a, "x") with a saved gives strcmp(a->s,"x"), with the literal
            // kept as its node text, while strcmp(a, b) with both saved gives
            // stralloc_strcmp(a,b).
            if(isStralloc1 && isStralloc2)
                {toReturn = "stralloc_strcmp(" + str1 + "," + str2 + ")";}
            else if(isStralloc1)
                {toReturn = "strcmp(" + str1 + "->s," + ((CFunctionCallExpression)node).getArgumentExpressionList().get(1).toString() + ")";}
            else if(isStralloc2)
                {toReturn = "strcmp(" + ((CFunctionCallExpression)node).getArgumentExpressionList().get(0).toString() + "," + str2 + "->s)";}
            else
                {toReturn = node.toString();}

            return toReturn;
        }
    }
}
