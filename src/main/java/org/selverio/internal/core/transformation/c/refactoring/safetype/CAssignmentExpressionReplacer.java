/*
 * Rewrites one C assignment expression into replacement source text, so that names in the
 * identifiers list are handled through stralloc calls and the "->s", "->len" and "->a" fields. It
 * clones the node and derives the left-hand text, then the right-hand text, from the node kind of
 * each side. The final text is then chosen from whether either side is a listed bare name and from
 * the assignment operator. Some right-hand forms (++/-- on a listed name, and *++p or *p++) also
 * insert a separate increment or decrement statement into the tree through the original node or
 * its parent, so the returned text relies on that insertion having happened. Shapes that are not
 * handled raise STRException.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/**
 * Replacer for assignment nodes; the caller gets back replacement text rather than a new node.
 */
public class CAssignmentExpressionReplacer extends NodeReplacer {

    @Override
    public String description(){
        return "Replace assignment expressions involving char pointers";
    }

    /**
     * Returns the new source text for node. The identifiers list decides which names get stralloc
     * treatment. allIdentifierTypes is read only when a listed target takes an unlisted plain
     * identifier under "+=" or "-=". Throws STRException for a non-assignment node, an unsupported
     * target or prefix operator, a function it cannot rewrite, and the refused stralloc
     * combinations further down.
     */
    @Override
    public String getReplacementNode(IASTNode node, ArrayList<String> identifiers, CFunctionDefinition rootNode,
            HashMap<String, Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
        // All four start empty. An empty newText at the end means no branch chose an output and
        // triggers the fallback. An empty lhs in the element-access case triggers the plain-text
        // target.
        String lhs = "";
        String rhs = "";
        String newText = "";
        String operator = "";
        // The "->s" token rewrites below are applied to tokens reached through this clone, and the
        // output is built from its text. Statement insertions go through the original node
        // instead.
        IASTNode newNode = (IASTNode)node.clone();
        if(!(newNode instanceof CAssignmentExpression)) throw new STRException("Invalid type selected.");
        CAssignmentExpression newNodeAsExpression = (CAssignmentExpression)newNode;
        //Determine the left hand side
        if(newNodeAsExpression.getUnaryExpression() instanceof CIdentifierExpression){
            // A plain name target: lhs is its bare text, so later membership checks can match it.
            lhs = ((CIdentifierExpression)newNodeAsExpression.getUnaryExpression()).getIdentifier().getText();
        }else if(newNodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression){
            // The array part must be a plain identifier, or this cast fails. For a stralloc array
            // only the array name becomes lhs; any other array keeps its subscript in the lhs text.
            lhs = ((CIdentifierExpression)((CArrayAccessExpression)newNodeAsExpression.getUnaryExpression()).getArray()).getIdentifier().getText();
            if(!identifiers.contains(lhs)) lhs = newNodeAsExpression.getUnaryExpression().toString();
        }else if(newNodeAsExpression.getUnaryExpression() instanceof CElementAccessExpression){
            // A listed structure name has its token rewritten to "name->s", so lhs carries "->s"
            // and no longer equals any listed name in the later checks.
            if(((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure() instanceof CIdentifierExpression){
                String id = ((CIdentifierExpression) ((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure()).getIdentifier().getText();
                if(identifiers.contains(id)){
                    ((CIdentifierExpression) ((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure()).getIdentifier().replaceWith(id+"->s");
                }
                lhs = newNodeAsExpression.getUnaryExpression().toString();
            }else if(((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure() instanceof CCastExpression){
                if(((CCastExpression) ((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure()).getCastExpression() instanceof CIdentifierExpression){
                    String id =((CIdentifierExpression) ((CCastExpression) ((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure()).getCastExpression()).getIdentifier().getText();
                    if(identifiers.contains(id)){
                        ((CIdentifierExpression) ((CCastExpression) ((CElementAccessExpression)newNodeAsExpression.getUnaryExpression()).getStructure()).getCastExpression()).getIdentifier().replaceWith(id+"->s");
                    }
                    lhs = newNodeAsExpression.getUnaryExpression().toString();
                }
            }
            // Other structure forms, or a cast around something other than an identifier, leave
            // lhs empty, so the target text is used as it stands.
            if(lhs.isEmpty()) lhs = newNodeAsExpression.getUnaryExpression().toString();
        }else{
            // Any other kind of target is refused.
            throw new STRException("Left hand side of assignment expression must contain an identifier.");
        }
        //If right hand side is an identifier
        if(newNodeAsExpression.getAssignmentExpression() instanceof CIdentifierExpression){
            rhs = ((CIdentifierExpression)newNodeAsExpression.getAssignmentExpression()).getIdentifier().getText();
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CStringLiteralExpression){
            // rhs is the text of the first token of the literal.
            rhs = ((CStringLiteralExpression)newNodeAsExpression.getAssignmentExpression()).getLiterals().findFirstToken().getText();
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CConstantExpression){
            rhs = ((CConstantExpression)newNodeAsExpression.getAssignmentExpression()).getConstant().getText();
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CPrefixUnaryExpression){
            // isStralloc is set only when the operand is a bare listed name.
            boolean isStralloc = false;
            if(((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression){
                if(identifiers.contains(((CIdentifierExpression) ((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText())) isStralloc = true;
            }

            // Only "++", "--" and "*" are accepted as prefix operators; any other one throws at
            // the end of this chain.
            operator = ((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getOperator().getText();
            if(operator.equals("++")){
                if(isStralloc){
                    try{
                        // For "p = ++q" with q listed, a separate stralloc_increment_by(q,1)
                        // statement is inserted through the parent and rhs becomes just "q", so
                        // the final section can emit "p = q". Prefix forms pass true as the last
                        // argument and postfix forms pass false.
                        STRUtil.addNewExpressionStatement(node.getParent(), "stralloc_increment_by("+((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText()+",1)", true);
                        rhs = ((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                    }catch(Exception e){
                        e.printStackTrace();
                        throw new STRException("Error parsing expression statement");
                    }
                }else{
                    // rhs is the operand name alone; an operand that is not an identifier fails
                    // the cast.
                    rhs = ((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                }
            }else if(operator.equals("--")){
                if(isStralloc){
                    try{
                        STRUtil.addNewExpressionStatement(node.getParent(), "stralloc_decrement_by("+((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText()+",1)",true);
                        rhs = ((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                    }catch(Exception e){
                        throw new STRException("Error parsing expression statement");
                    }
                }else{
                    rhs = ((CIdentifierExpression)((CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                }
            }else if(operator.equals("*")){
                // Dereference: the output depends on whether the pointer operand is a bare name, a
                // ++/-- form or a sum.
                CPrefixUnaryExpression nodeAsPrefix = (CPrefixUnaryExpression)newNodeAsExpression.getAssignmentExpression();
                if(nodeAsPrefix.getSubexpression() instanceof CIdentifierExpression){
                    if(identifiers.contains((((CIdentifierExpression)nodeAsPrefix.getSubexpression())).getIdentifier().getText())){
                        // For "*p" with p listed, the character at offset 0 is read through the
                        // stralloc call.
                        rhs = "stralloc_get_dereferenced_char_at("+(((CIdentifierExpression)nodeAsPrefix.getSubexpression())).getIdentifier().getText()+", 0)";
                    }else{
                        rhs = newNodeAsExpression.getAssignmentExpression().toString();
                    }
                }else if(nodeAsPrefix.getSubexpression() instanceof CPrefixUnaryExpression){
                    // For "*++p" or "*--p" the inner operand must be a plain identifier, or the
                    // cast fails. rhs is set only when that name is listed.
                    String newOp = ((CPrefixUnaryExpression)nodeAsPrefix.getSubexpression()).getOperator().getText();
                    if(identifiers.contains(((CIdentifierExpression) ((CPrefixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText())){
                        rhs = "stralloc_get_dereferenced_char_at("+((CIdentifierExpression) ((CPrefixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 0)";
                    }
                    try{
                        // A failure to insert the step, or the invalid-operator exception, stops
                        // the replacement, so no rewrite without its pointer step is returned.
                        if(newOp.equals("++")) STRUtil.addNewFunctionStatement(node, "stralloc_increment_by("+((CIdentifierExpression) ((CPrefixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 1)", true);
                        else if(newOp.equals("--")) STRUtil.addNewFunctionStatement(node, "stralloc_decrement_by("+((CIdentifierExpression) ((CPrefixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 1)", true);
                        else throw new STRException("Invalid prefix operator.");
                    }catch(Exception e){
                        e.printStackTrace();
                        throw e instanceof STRException ? (STRException)e : new STRException("Error parsing expression statement");
                    }
                }else if(nodeAsPrefix.getSubexpression() instanceof CPostfixUnaryExpression){
                    // For "*p++" with p listed, rhs reads offset 0 and the step is inserted with
                    // false as the last argument. For an unlisted p, the whole text is kept and
                    // nothing is inserted.
                    String newOp = ((CPostfixUnaryExpression)nodeAsPrefix.getSubexpression()).getOperator().getText();
                    if(identifiers.contains(((CIdentifierExpression) ((CPostfixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText())){
                        rhs = "stralloc_get_dereferenced_char_at("+((CIdentifierExpression) ((CPostfixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 0)";
                        try{
                            if(newOp.equals("++")) STRUtil.addNewFunctionStatement(node, "stralloc_increment_by("+((CIdentifierExpression) ((CPostfixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 1)", false);
                            else if(newOp.equals("--")) STRUtil.addNewFunctionStatement(node, "stralloc_decrement_by("+((CIdentifierExpression) ((CPostfixUnaryExpression)nodeAsPrefix.getSubexpression()).getSubexpression()).getIdentifier().getText()+", 1)", false);
                            else throw new STRException("Invalid prefix operator.");
                        }catch(Exception e){
                            e.printStackTrace();
                            throw e instanceof STRException ? (STRException)e : new STRException("Error parsing expression statement");
                        }
                    }else{
                        rhs = newNodeAsExpression.getAssignmentExpression().toString();
                    }
                }else if(nodeAsPrefix.getSubexpression() instanceof CBinaryExpression){
                    // "*(p + n)" on a stralloc p is read as the character at offset n.
                    Set<String> removed = new HashSet<String>();
                    // The set is filled by the call. If it removes p from "p + 2" and returns "2",
                    // rhs becomes stralloc_get_dereferenced_char_at(p,2). With no names removed,
                    // or more than one, the original text is kept.
                    rhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)nodeAsPrefix.getSubexpression(), identifiers, true, removed, null);
                    if(removed.size() == 1) rhs = "stralloc_get_dereferenced_char_at("+removed.toArray()[0]+","+rhs+")";
                    else rhs = newNodeAsExpression.getAssignmentExpression().toString();
                }else{
                    rhs = newNodeAsExpression.getAssignmentExpression().toString();
                }
            }else throw new STRException("Invalid prefix operator.");
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CPostfixUnaryExpression){
            // Postfix forms get the same listed-name test as the prefix forms above.
            boolean isStralloc = false;
            if(((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression){
                if(identifiers.contains(((CIdentifierExpression)((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText())) isStralloc = true;
            }
            operator = ((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getOperator().getText();
            if(operator.equals("++")){
                if(isStralloc){
                    try{
                        // For "x = p++" with p listed, stralloc_increment_by(p,1) is inserted with
                        // false as the last argument, and rhs is just "p".
                        STRUtil.addNewExpressionStatement(node.getParent(), "stralloc_increment_by("+((CIdentifierExpression)((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText()+",1)", false);
                        rhs = ((CIdentifierExpression)((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                    }catch(Exception e){
                        e.printStackTrace();
                        throw new STRException("Error parsing expression statement");
                    }
                }else{
                    // Unlike the prefix case, an unlisted operand keeps its full "q++" text.
                    rhs = newNodeAsExpression.getAssignmentExpression().toString();
                }
            }else if(operator.equals("--")){
                if(isStralloc){
                    try{
                        STRUtil.addNewExpressionStatement(node.getParent(), "stralloc_decrement_by("+((CIdentifierExpression)((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText()+",1)", false);
                        rhs = ((CIdentifierExpression)((CPostfixUnaryExpression)newNodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText();
                    }catch(Exception e){
                        throw new STRException("Error parsing expression statement");
                    }
                }else{
                    rhs = newNodeAsExpression.getAssignmentExpression().toString();
                }
            }else throw new STRException("Invalid prefix operator.");
        }
        //If right hand side is a binary expression
        else if(newNodeAsExpression.getAssignmentExpression() instanceof CBinaryExpression){
            // The set collects the listed names the simplifier removes from the sum, and its size
            // picks the branch below.
            Set<String> identifiersRemoved = new HashSet<String>();
            // The regex strips "->s" only at a word boundary, so "q->s + 1" becomes "q + 1" but
            // "q->size" is left intact.
            rhs = STRUtil.simplifyBinaryExpression((CBinaryExpression)(newNodeAsExpression.getAssignmentExpression()), identifiers, true, identifiersRemoved, null).replaceAll("->s\\b","");
            //Enough identifiers were removed to justify reassigning the pointer
            if(identifiersRemoved.size() > 1){
                // Each branch below handles only "=", "+=" and "-="; other operators leave newText
                // empty for the fallback.
                operator = newNodeAsExpression.getAssignmentOperator().getOperator().getText();
                //Check if the assignment target is among the removed identifiers
                if(identifiersRemoved.contains(lhs)){
                    // "=" passes rhs as both the second and third argument. "+=" passes lhs+rhs as
                    // the third. "-=" passes lhs-(rhs), and the parentheses make the subtraction
                    // apply to all of rhs.
                    if(operator.equals("=")) newText = "stralloc_reassign_pointer("+lhs+","+rhs+","+rhs+")";
                    else if(operator.equals("+=")) newText = "stralloc_reassign_pointer("+lhs+","+rhs+","+lhs+"+"+rhs+")"; 
                    else if(operator.equals("-=")) newText = "stralloc_reassign_pointer("+lhs+","+rhs+","+lhs+"-"+"("+rhs+"))"; 
                }else{
                    // Joins lhs and rhs with the binary expression's own operator, not the
                    // assignment operator.
                    newText = lhs+((CBinaryExpression)newNodeAsExpression.getAssignmentExpression()).getOperator().getText()+rhs;
                }
            //One identifier was removed
            }else if(identifiersRemoved.size() == 1){
                // Exactly one name was removed, so toArray()[0] is that name.
                operator = newNodeAsExpression.getAssignmentOperator().getOperator().getText();
                if(operator.equals("=")){
                    // If the call turns "p = p + 3" into rhs "3" with p removed, the result is
                    // stralloc_increment_by(p,3). For "q = p + 3" it is
                    // stralloc_reassign_pointer(q,p,3).
                    if(lhs.equals(identifiersRemoved.toArray()[0])) newText = "stralloc_increment_by("+lhs+","+rhs+")";
                    else newText = "stralloc_reassign_pointer("+lhs+","+identifiersRemoved.toArray()[0]+","+rhs+")";
                }else if(operator.equals("+=")){
                    // The new position is lhs plus rhs, rebased on the removed name.
                    newText = "stralloc_reassign_pointer("+lhs+","+identifiersRemoved.toArray()[0]+","+lhs+" + "+rhs+")";
                }else if(operator.equals("-=")){
                    // rhs is parenthesised so that all of it is subtracted from lhs.
                    newText = "stralloc_reassign_pointer("+lhs+","+identifiersRemoved.toArray()[0]+","+lhs+" - ("+rhs+"))";
                }
            }else if(identifiersRemoved.size()==0){
                // No listed name was removed. A listed target under "=" gets a buffer copy and an
                // unlisted one a plain assignment, while "+=" and "-=" always map to the stralloc
                // step calls.
                operator = newNodeAsExpression.getAssignmentOperator().getOperator().getText();
                if(operator.equals("=")){
                    if(identifiers.contains(lhs)){
                        newText += "stralloc_copybuf("+lhs+","+rhs+",strlen("+rhs+"))";
                    }else newText = lhs+" = "+rhs;
                }else if(operator.equals("+=")){
                    newText = "stralloc_increment_by("+lhs+","+rhs+")";
                }else if(operator.equals("-=")){
                    newText = "stralloc_decrement_by("+lhs+","+rhs+")";
                }
            }
        //If right hand side is a function call
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CFunctionCallExpression){
            // The called function must be a plain identifier, or this cast fails.
            String funcName = ((CIdentifierExpression)((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getFunction()).getIdentifier().getText();
            //A replaceable function
            if(funcName.equals("strlen")){
                // Only a single-argument strlen is rewritten; any other argument count leaves rhs
                // empty.
                if(((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().size() == 1){
                    rhs = ((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().get(0).toString();
                    // For strlen(s) with s listed, rhs becomes "s->len".
                    if(identifiers.contains(rhs)){
                        rhs+="->len";
                    }else{
                        rhs = "strlen("+rhs+")";
                    }
                }
            }else if(funcName.equals("strrchr")){
                boolean isStralloc = false;
                boolean changeFuncName = false;
                // Builds the call text argument by argument and adds "->s" to listed bare names.
                rhs += "strrchr(";
                for(ICExpression ex : ((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList()){
                    isStralloc = false;
                    if(ex instanceof CIdentifierExpression){
                        if(identifiers.contains(((CIdentifierExpression)ex).getIdentifier().getText())){
                            isStralloc = true;
                            changeFuncName=true;
                        }
                    }
                    // A comma follows every argument except the one whose indexOf position is the
                    // last in the list.
                    rhs += ex + (isStralloc? "->s" :"") + ((((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().indexOf(ex) == ((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().size()-1) ? "" : ",");
                }
                // If any argument was listed, the call becomes stralloc_strrchr. For example,
                // strrchr(s,'/') with s listed turns into "stralloc_strrchr(s->s,'/')".
                if(changeFuncName) rhs = "stralloc_"+rhs;
                rhs+=")";
                // A listed target copies the call's result; the call text appears twice, once as
                // the buffer and once inside strlen. An unlisted target keeps the operator taken
                // from the original node.
                if(identifiers.contains(lhs)){
                    newText += "stralloc_copybuf("+lhs+(","+rhs+", ")+"strlen("+rhs+")"+")";
                }else newText = lhs+" "+((CAssignmentExpression)node).getAssignmentOperator().getOperator().getText()+" "+rhs;
            }else if(STRUtil.isSupportedFunction(funcName)){
                rhs = funcName+"(";
                for(IASTNode curNode : ((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList()){
                    if(curNode instanceof CIdentifierExpression
                            && identifiers.contains(((CIdentifierExpression)curNode).getIdentifier().getText())){
                        // A listed bare name is passed as its "->s" buffer.
                        rhs+=((CIdentifierExpression)curNode).getIdentifier().getText()+"->s";
                    }else if(curNode instanceof CBinaryExpression){
                        Set<String> identifiersRemoved = new HashSet<String>();
                        // Binary arguments are simplified; the removed-name set is built only for
                        // the call and is not read afterwards.
                        rhs += STRUtil.simplifyBinaryExpression((CBinaryExpression)curNode, identifiers, true, identifiersRemoved, null);
                    }
                    else rhs+=curNode.toString();
                    // ")" closes the call after the last argument; every other argument is
                    // followed by a comma.
                    rhs += (((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().indexOf(curNode) == ((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getArgumentExpressionList().size()-1) ? ")" : ",";
                }
            }else{
                // Any function not handled above is refused by name.
                throw new STRException("Cannot replace function "+((CIdentifierExpression)((CFunctionCallExpression)newNodeAsExpression.getAssignmentExpression()).getFunction()).getIdentifier().getText()+".");
            }
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CSizeofExpression){
            // The sizeof operand must be a plain identifier. A listed name maps to "name->a", and
            // any other name is wrapped back in sizeof.
            rhs = ((CIdentifierExpression)((CSizeofExpression)newNodeAsExpression.getAssignmentExpression()).getExpression()).getIdentifier().getText();
            if(identifiers.contains(rhs)){
                rhs += "->a";
            }else{
                rhs = "sizeof("+rhs+")";
            }
            // These returns skip the final section. Assigning a size into a listed target with "="
            // is refused, and other operators fall through to the final section with rhs set.
            if(newNodeAsExpression.getAssignmentOperator().getOperator().getText().equals("=")){
                if(identifiers.contains(lhs)){
                    throw new STRException("Error: Cannot assign integer value to stralloc pointer.");
                }
                return lhs+" = "+rhs;
            }else if(newNodeAsExpression.getAssignmentOperator().getOperator().getText().equals("+=")){
                if(!identifiers.contains(lhs)) return lhs+" += "+rhs;
                return "stralloc_increment_by("+lhs+","+rhs+")";
            }else if(newNodeAsExpression.getAssignmentOperator().getOperator().getText().equals("-=")){
                if(!identifiers.contains(lhs)) return lhs+" -= "+rhs;
                return "stralloc_decrement_by("+lhs+","+rhs+")";
            }
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CCastExpression){
            // rhs starts with the parenthesised type name, and the operand text is appended after
            // it.
            rhs+="("+((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getTypeName()+")";
            if(((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression() instanceof CIdentifierExpression ){
                String curId = ((CIdentifierExpression)(((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression())).getIdentifier().getText();
                // Yields "(type)(x)", or "(type)(p->s)" when p is listed.
                rhs = rhs+("("+curId);
                if(identifiers.contains(curId)){
                    rhs += "->s";
                }
                rhs += ")";
            }else if(((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression() instanceof CFunctionCallExpression ){
                // The rewritten call from STRUtil is appended without extra parentheses.
                rhs += STRUtil.replaceFunction((CFunctionCallExpression)((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression(), identifiers);
            }else{
                // Every listed identifier inside the operand has its token rewritten in the clone,
                // so the operand text printed next carries "->s".
                for(CIdentifierExpression id : ((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression().findAll(CIdentifierExpression.class)){
                    if(identifiers.contains(id.getIdentifier().getText())) id.getIdentifier().replaceWith(id.getIdentifier().getText()+"->s");
                }
                rhs += "("+((CCastExpression)newNodeAsExpression.getAssignmentExpression()).getCastExpression()+")";
            }
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression){
            // If the array part is not a plain identifier, rhs stays empty.
            if(((CArrayAccessExpression)newNodeAsExpression.getAssignmentExpression()).getArray() instanceof CIdentifierExpression){
                String curId = ((CIdentifierExpression)(((CArrayAccessExpression)newNodeAsExpression.getAssignmentExpression()).getArray())).getIdentifier().getText();
                if(identifiers.contains(curId)){
                    // For "s[i]" with s listed, rhs becomes
                    // stralloc_get_dereferenced_char_at(s,i).
                    rhs = "stralloc_get_dereferenced_char_at("+curId+","+((CArrayAccessExpression)newNodeAsExpression.getAssignmentExpression()).getSubscript()+")";
                }else{
                    rhs = newNodeAsExpression.getAssignmentExpression().toString();
                }
            }
        }else if(newNodeAsExpression.getAssignmentExpression() instanceof CTernaryExpression){
            // A ternary is kept as its text, and no names inside it are rewritten.
            rhs = newNodeAsExpression.getAssignmentExpression().toString();
        }
        //Check if lhs and rhs are both char pointers
        operator = newNodeAsExpression.getAssignmentOperator().getOperator().getText();
        // Only bare names match here, such as a plain identifier or the name left by a ++/-- form.
        // Any other operator on two listed names leaves newText for the fallback.
        if(identifiers.contains(lhs) && identifiers.contains(rhs)){
            if(operator.equals("=")){
                newText = lhs+" = "+rhs;
            }else if(operator.equals("+=")){
                // Adding or subtracting one listed pointer to or from another is refused.
                throw new STRException("Cannot add stralloc pointer to stralloc pointer.");
            }else if(operator.equals("-=")){
                throw new STRException("Cannot subtract stralloc pointer from stralloc pointer");
            }
        }else if(identifiers.contains(lhs)){
            //RHS is not char pointer
            IASTNode rhsNode = newNodeAsExpression.getAssignmentExpression();
            // A numeric constant cannot replace a listed pointer, but it can move it forward or
            // back.
            if(rhsNode instanceof CConstantExpression){
                if(operator.equals("=")){
                    throw new STRException("Cannot assign numerical value to stralloc pointer.");
                }else if(operator.equals("+=")){
                    newText = "stralloc_increment_by("+lhs+","+((CConstantExpression)rhsNode).getConstant().getText()+")";
                }else if(operator.equals("-=")){
                    newText = "stralloc_decrement_by("+lhs+","+((CConstantExpression)rhsNode).getConstant().getText()+")";
                }
            }else if(rhsNode instanceof CStringLiteralExpression){
                // A literal is copied into the buffer under "=" and appended under "+=".
                if(operator.equals("=")){
                    newText = "stralloc_copybuf("+lhs+","+rhs+",strlen("+rhs+"))";
                }else if(operator.equals("+=")){
                    newText = "stralloc_catbuf("+lhs+","+rhs+",strlen("+rhs+"))";
                }else if(operator.equals("-=")){
                    throw new STRException("Cannot subtract string from stralloc");
                }
            }else if(rhsNode instanceof CIdentifierExpression){
                //Get variable type for rhs to determine correct function call
                Type rhsType = allIdentifierTypes.get(rhs);
                // rhs here is an unlisted plain name, and "=" copies its characters into the
                // listed target.
                if(operator.equals("=")){
                    newText = "stralloc_copybuf("+lhs+","+rhs+",strlen("+rhs+"))";
                }else if(operator.equals("+=")){
                    // The type is compared by reference with the BasicType constants. INT moves
                    // the pointer, CHAR appends, and any other type, including a name with no map
                    // entry, moves the pointer.
                    if(rhsType == BasicType.INT){
                        newText = "stralloc_increment_by("+lhs+","+rhs+")";
                    }else if(rhsType == BasicType.CHAR) newText = "stralloc_catbuf("+lhs+","+rhs+",strlen("+rhs+"))";
                    else newText = "stralloc_increment_by("+lhs+","+rhs+")";
                }else if(operator.equals("-=")){
                    //TODO: Check if int or char specified
                    //For now, just assume int
                    if(rhsType.equals("int")){
                        // Both branches produce stralloc_decrement_by(lhs,rhs).
                        newText = "stralloc_decrement_by("+lhs+","+rhs+")";
                    }else{
                        newText = "stralloc_decrement_by("+lhs+","+rhs+")";
                    }
                }
            }else if(rhsNode instanceof CArrayAccessExpression){
                // rhs is either the dereference call built earlier or the raw element text, and
                // its characters are copied into the target.
                newText = "stralloc_copybuf("+lhs+","+rhs+",strlen("+rhs+")"+")";
            }
        //Else, left hand side is not char pointer
        }else if(identifiers.contains(rhs)){
            // A plain identifier target receives the stralloc buffer "->s", and "+=" is also
            // turned into a plain "=". Other targets receive the buffer with "=".
            IASTNode lhsNode = newNodeAsExpression.getUnaryExpression();
            // A plain identifier target with "=" or "+=" receives "rhs->s", and "-=" is refused.
            if(lhsNode instanceof CIdentifierExpression){
                if(operator.equals("=")){
                    if(identifiers.contains(((CIdentifierExpression)lhsNode).getIdentifier().getText())){
                        newText = lhs+" = "+rhs+"->s";
                    }else{
                        newText = lhs+" = "+rhs+"->s";
                    }
                }else if(operator.equals("+=")){
                    if(identifiers.contains(((CIdentifierExpression)lhsNode).getIdentifier().getText())){
                        newText = lhs+" = "+rhs+"->s";
                    }else{
                        newText = lhs+" = "+rhs+"->s";
                    }
                }else if(operator.equals("-=")){
                    throw new STRException("Cannot complete requested -= operation.");
                }
            }else if(operator.equals("=")){
                // For a target that is not a plain identifier, only "=" is rewritten; other
                // operators keep newText as it was, and the fallback fills it if empty.
                newText = lhs+" = "+rhs+"->s";
            }
        }else{
            // Neither side is a listed bare name, so this replaces any newText set earlier. For
            // example, "x += a + 1" with nothing removed gets "x += a + 1" here rather than the
            // stralloc_increment_by text from the binary branch.
            newText = lhs+" "+operator+" "+rhs;
        }
        //Check if anything concrete has been written yet
        if(newText.length() == 0){
            // Reached when no branch chose an output, such as a listed target with a ternary right
            // side or an operator like "*=". The assignment is rebuilt from the derived parts.
            newText = lhs+" "+operator+" "+rhs;
        }
        // The caller receives the source text; the clone itself is not returned.
        return newText;
    }

}
