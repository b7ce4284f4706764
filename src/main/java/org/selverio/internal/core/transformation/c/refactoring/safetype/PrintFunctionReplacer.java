/*
 * Turns a call to printf, printLine, sprintf, snprintf, fprintf or vsprintf into replacement C
 * source text in which saved stralloc identifiers are read through their fields or helper calls.
 * The single method picks an opening from the callee name. It then walks the argument list once,
 * chooses a rewrite for each argument by its node kind, and joins the pieces with commas. Pointer
 * arithmetic and dereferences are flattened by STRUtil.simplifyBinaryExpression, and the set
 * passed to that call decides which stralloc is indexed. Unsupported callee names, and
 * dereferences that name other than one stralloc, raise STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class PrintFunctionReplacer extends NodeReplacer
{

    @Override
    public String description()
    {
        return "Replaces printf and printLine function parameters for stralloc pointers.";
    }

    /**
     * The callee must be a plain identifier. Every name test casts getFunction() to
     * CIdentifierExpression, so any other callee kind fails with ClassCastException before a
     * STRException can be raised.
     */
    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> savedIdentifiers, CFunctionDefinition root, HashMap<String, Type> types, HashMap<String, String> lengthMap) throws STRException
    {
        if(!(node instanceof CFunctionCallExpression))
            {throw new STRException("Invalid type selected.");}
        
        
        
        CFunctionCallExpression nodeAsExpression = (CFunctionCallExpression)node;
        // newText accumulates the whole replacement: the opening, each rewritten argument, the
        // commas and the closing parenthesis.
        String newText = "";
        
        // printLine becomes printf with a leading "%s\n" format, so printLine(buf) with buf saved
        // yields printf("%s\n",buf->s). The other accepted names keep their own name and their own
        // format argument.
        if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("printf"))
            {newText += "printf(";}
        else if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("printLine"))
            {newText += "printf(\"%s\\n\",";}
        else if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("sprintf"))
            {newText += "sprintf(";}
        else if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("snprintf"))
            {newText += "snprintf(";}
        else if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("fprintf"))
            {newText += "fprintf(";}
        else if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("vsprintf"))
        {newText += "vsprintf(";}
        else
        {
            throw new STRException("Cannot replace function " + ((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText());
        } 
        
        // curArg counts the arguments so that the comma written at the end of the loop follows
        // every argument except the last.
        int curArg = 0;
        for(ICExpression curNode:nodeAsExpression.getArgumentExpressionList())
        {            
            // A saved identifier prints its character buffer, so buf becomes buf->s; an unsaved
            // name is copied unchanged.
            if(curNode instanceof CIdentifierExpression)
                {
                    newText += ((CIdentifierExpression)curNode).getIdentifier().getText();
                    if( savedIdentifiers.contains(((CIdentifierExpression)curNode).getIdentifier().getText()))
                        {newText += "->s";}
                }
                else if(curNode instanceof CPrefixUnaryExpression)
                {
                    // Among prefix operators only dereference is rewritten; any other operator,
                    // such as & or -, is copied as the node's own text.
                    if(((CPrefixUnaryExpression)curNode).getOperator().getText().equals("*"))
                    {
                        if(((CPrefixUnaryExpression)curNode).getSubexpression() instanceof CIdentifierExpression)
                        {
                            // *p with p saved becomes stralloc_get_dereferenced_char_at(p,0),
                            // which reads offset 0 through the helper instead of the raw pointer.
                            if(savedIdentifiers.contains(((CIdentifierExpression)((CPrefixUnaryExpression)curNode).getSubexpression()).getIdentifier().getText()))
                                {newText += "stralloc_get_dereferenced_char_at(" + ((CIdentifierExpression)((CPrefixUnaryExpression)curNode).getSubexpression()).getIdentifier().getText() + "," + "0" + ")";}
                            else
                                {newText += curNode.toString();}
                        }
                        else if(((CPrefixUnaryExpression)curNode).getSubexpression()  instanceof CBinaryExpression)
                        {
                            String toPrint = "";
                            Set<String> ids = new HashSet<String>();
                            // For *(p + i), the flattened offset text is stored in toPrint, and
                            // whatever identifiers the call adds to ids decide which stralloc is
                            // indexed.
                            toPrint = STRUtil.simplifyBinaryExpression((CBinaryExpression)((CPrefixUnaryExpression)curNode).getSubexpression(), savedIdentifiers, true, ids, null);
                            
                            // Exactly one identifier must come back; zero, or two or more, cannot
                            // be mapped to a single stralloc, so the whole rewrite is refused.
                            if(ids.size() != 1)
                                {throw new STRException("Error - print statement may only contain one stralloc pointer variable.");}
                            // With a single element, toArray()[0] is that identifier, so *(p + 2)
                            // becomes stralloc_get_dereferenced_char_at(p, offset), where offset
                            // is whatever toPrint holds.
                            newText += "stralloc_get_dereferenced_char_at(" + ids.toArray()[0] + "," + toPrint + ")";
                        }
                    } 
                    else
                        {newText += curNode.toString();}
                    
                    
                
                }
                else if(curNode instanceof CBinaryExpression)
                {

                   String toPrint = "";
                   Set<String> ids = new HashSet<String>();
                   // A bare binary argument such as p + 3 is flattened in the same way; here ids
                   // may stay empty, which means no stralloc is involved.
                   toPrint = STRUtil.simplifyBinaryExpression((CBinaryExpression)curNode, savedIdentifiers, true, ids, null);
                   
                   String format = "";
                   // format stays empty unless the binary expression is the call's only argument,
                   // so a binary argument among several is written without a format prefix.
                   if(nodeAsExpression.getArgumentExpressionList().size() == 1)
                   {
                       // Only the "printf" branch is reachable here, since the names accepted
                       // above include no "print"; every other accepted name except printLine,
                       // whose format is already written, gets the newline format.
                       if(((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("printf") || ((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("print"))
                           {format = "\"%s\",";}
                       else if(!((CIdentifierExpression)nodeAsExpression.getFunction()).getIdentifier().getText().equals("printLine"))
                           {format = "\"%s\\n\",";} 
                   }
                   
                    // When a stralloc appears in the expression, the text from the computed offset
                    // up to that stralloc's length is printed through stralloc_get_substring.
                    if(ids.size() > 0)
                    {
                        newText += format + "stralloc_get_substring(" + ids.toArray()[0] + "," + toPrint + "," + ids.toArray()[0] + "->len)";
                    }                        
                    else
                    {
                        // With no stralloc involved, the flattened text is printed directly.
                        newText += format + toPrint;
                    }
                 
                }
                else if(curNode instanceof CSizeofExpression && ((CSizeofExpression)curNode).getExpression() instanceof CIdentifierExpression)
                {
                    // sizeof of a saved identifier becomes its allocated size (->a); other
                    // sizeof operands are copied as their own text by the final branch.
                    String id = ((CIdentifierExpression)((CSizeofExpression)curNode).getExpression()).getIdentifier().getText();
                    if(savedIdentifiers.contains(id))
                        {newText += id + "->a";}
                    else
                        {newText += "sizeof(" + id + ")";}
                }
                else if(curNode instanceof CTernaryExpression)
                {
                    // The test, then and else parts are rewritten in that order and joined as test
                    // ? then : else, with no surrounding parentheses; for example, flag ? s : t
                    // with s saved gives flag ? s->s : t.
                    ICExpression nodes [] = {((CTernaryExpression)curNode).getTestExpression(), ((CTernaryExpression)curNode).getThenExpression(),  ((CTernaryExpression)curNode).getElseExpression()};

                    for(int i = 0; i < nodes.length; i++)
                    {
                        if(nodes[i] instanceof CIdentifierExpression)
                        {
                            if(savedIdentifiers.contains(((CIdentifierExpression)nodes[i]).getIdentifier().getText()))
                                {newText += ((CIdentifierExpression)nodes[i]).getIdentifier().getText() + "->s";}
                            else
                                {newText += nodes[i].toString();}
                        }
                        else if(nodes[i] instanceof CBinaryExpression)
                        {
                            // Pointer arithmetic on a saved identifier in a branch (not the test)
                            // is printed as a substring, as for a plain binary argument.
                            Set<String> identifiersRemoved = new HashSet<String>();
                            String branchText = STRUtil.simplifyBinaryExpression((CBinaryExpression)nodes[i], savedIdentifiers, true, identifiersRemoved, null);
                            // The i > 0 check keeps the test expression out of the substring form,
                            // so arithmetic in the condition stays as plain flattened text.
                            if(i > 0 && identifiersRemoved.size() > 0)
                                {newText += "stralloc_get_substring(" + identifiersRemoved.toArray()[0] + "," + branchText + "," + identifiersRemoved.toArray()[0] + "->len)";}
                            else
                                {newText += branchText;}
                        }
                        else
                            {newText += nodes[i].toString();}
                        
                        // " ? " follows part 0 and " : " follows part 1; nothing follows the else
                        // part.
                        if(i == 0)
                            {newText += " ? ";}
                        else if(i == 1)
                            {newText += " : ";}

                    }
                    
                }
                else
                {
                    // Every other argument kind is copied as its own text, a format string literal
                    // for example.
                    newText += curNode.toString();
                }


                // With three arguments, commas follow indexes 0 and 1 only.
                if(curArg != nodeAsExpression.getArgumentExpressionList().size() - 1)
                    {newText += ",";}
                curArg++;
        }
        
        newText += ")";
        return newText;
    }    
    
    
}
