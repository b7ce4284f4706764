/*
 * Rewrites strcpy and strncpy calls into C text, choosing the form by which of the destination and
 * source are saved stralloc identifiers. A third argument, when present, becomes a bound. The
 * capped helper applies that bound by emitting a C conditional expression that picks the smaller
 * length when the program runs. Identifier and literal sources are handled, and a literal
 * destination is rejected with STRException.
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

public class StrcpyNodeReplacer extends NodeReplacer
{
    @Override
    public String description()
        {return "strcpy -> stralloc_copy";}

    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException
    {
        if(!(node instanceof CFunctionCallExpression))
            {throw new STRException("Invalid type selected.");}
        
        CFunctionCallExpression nodeAsExpression = (CFunctionCallExpression)node;
        
        if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("strcpy")  && nodeAsExpression.getArgumentExpressionList().size() != 2)
            {throw new STRException("Invalid number of parameters to function strcpy");}

        // strncpy needs three arguments. Its length argument is kept as the bound: a stralloc
        // destination copies at most that many characters, and a plain destination keeps strncpy.
        if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("strncpy") && nodeAsExpression.getArgumentExpressionList().size() != 3)
            {throw new STRException("Invalid number of parameters to strncpy");}
        // Any three-argument call sets the bound to the trimmed text of its third argument, so
        // strncpy(d, s, n) gives "n"; two arguments leave the bound null and select the unbounded
        // forms.
        String bound = nodeAsExpression.getArgumentExpressionList().size() == 3 ? nodeAsExpression.getArgumentExpressionList().get(2).toString().trim() : null;

        String toReturn = "";
        
        IASTNode dst = (IASTNode)nodeAsExpression.getArgumentExpressionList().get(0);
        // At least two arguments are read here; the counts for strcpy and strncpy were checked
        // above.
        IASTNode src = (IASTNode)nodeAsExpression.getArgumentExpressionList().get(1);

        // Worked case: strncpy(d, s, 10) with both saved yields stralloc_copybuf(d,s->s,s->len <
        // 10 ? s->len : 10), copying at most ten characters. Without the bound, the same pair
        // gives stralloc_copy(d,s).
        if(dst instanceof CIdentifierExpression && src instanceof CIdentifierExpression)
        {
            String dstText = ((CIdentifierExpression)dst).getIdentifier().getText();
            String srcText = ((CIdentifierExpression)src).getIdentifier().getText();
            
            // Both saved gives stralloc_copy(d,s); only the destination saved copies the raw
            // buffer with its strlen; only the source saved reads its ->s. A bound caps the length.
            if(savedIdentifiers.contains(dstText) && savedIdentifiers.contains(srcText) && bound == null)
                {toReturn += "stralloc_copy(" + dstText + "," + srcText + ")";}
            else if(savedIdentifiers.contains(dstText) && savedIdentifiers.contains(srcText))
                {toReturn += "stralloc_copybuf(" + dstText + "," + srcText + "->s," + capped(srcText + "->len", bound) + ")";}
            else if(savedIdentifiers.contains(dstText))
                {toReturn += "stralloc_copybuf(" + dstText + "," + srcText +  "," + capped("strlen(" + srcText + ")", bound) + ")";}
            else if(savedIdentifiers.contains(srcText))
                {toReturn += (bound == null ? "strcpy(" : "strncpy(") + dstText + "," + srcText +  "->s" + (bound == null ? "" : "," + bound) + ")";}
            else
                {throw new STRException("Error replacing strcpy function call.");}
        }
        else if(dst instanceof CIdentifierExpression && src instanceof CStringLiteralExpression)
        {
            String dstText = ((CIdentifierExpression)dst).getIdentifier().getText();
            // The literal's text is used both as the buffer and inside strlen, so strncpy(d,
            // "abc", 2) with d saved becomes stralloc_copybuf(d,"abc",strlen("abc") < 2 ?
            // strlen("abc") : 2).
            String srcText = STRUtil.literalText((CStringLiteralExpression)src);
            // An unsaved destination keeps strcpy, or strncpy with the bound appended, as in
            // strncpy(buf,"abc",2).
            if(savedIdentifiers.contains(dstText))
                {toReturn += "stralloc_copybuf(" + dstText + "," + srcText +  "," + capped("strlen(" + srcText + ")", bound) + ")";}
            else
                {toReturn += (bound == null ? "strcpy(" : "strncpy(") + dstText + "," + srcText + (bound == null ? "" : "," + bound) + ")";}
        }
        else if(dst instanceof CStringLiteralExpression && src instanceof CIdentifierExpression)
            {throw new STRException("Invalid parameters for function strcpy.");}

        return toReturn;
        
    }

    /** The length, capped by the bound when there is one. */
    private static String capped(String length, String bound)
        {return bound == null ? length : length + " < " + bound + " ? " + length + " : " + bound;}
    
}
