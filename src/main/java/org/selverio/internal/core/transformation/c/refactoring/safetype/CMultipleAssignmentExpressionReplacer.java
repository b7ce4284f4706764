package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/**
 * Replaces multiple assignment statements. New statements are added after the current statement.
 * 
 * Case 1: Right side is a stralloc identifier
 * 
 * If every left-hand side identifier is a stralloc, the statement is kept unchanged; otherwise only
 * the stralloc identifiers are kept in the chain: stralloc1 = stralloc2 = stralloc3, and each other
 * identifier gets the buffer in a separate statement: var = stralloc3->s
 * 
 * Case 2: Right side is another identifier and at least one left-hand side identifier is a stralloc
 * 
 * stralloc1 = ... = var => stralloc_copybuf(stralloc1,var,strlen(var))
 * 
 * Case 3: Right side is a string literal
 * 
 * The first left-hand side identifier gets the literal (through stralloc_copybuf if it is a stralloc),
 * the remaining identifiers are assigned in separate statements.
 * 
 * Any other right side yields an empty replacement.
 */
@SuppressWarnings("restriction")
public class CMultipleAssignmentExpressionReplacer extends
		NodeReplacer {
	/**
	 * These fields are instance state that is never cleared, so reusing one instance would pile up
	 * identifiers from earlier calls.
	 */
	ArrayList<String> allStrallocs = new ArrayList<String>(); 
	ArrayList<String> allOthers=new ArrayList<String>(); 
	boolean newIsStralloc = false;
	String newId;

	public String description() {
		return "Replaces assignment statements with more than two operands.";
	}

	public String getReplacementNode(IASTNode node,
			ArrayList<String> identifiers, CFunctionDefinition rootNode, HashMap<String,Type> allIdentifierTypes, HashMap<String,String> mallocLens) throws STRException {
		if (!(node instanceof CAssignmentExpression)||!(((CAssignmentExpression)node).getAssignmentExpression() instanceof CAssignmentExpression)) {
			throw new STRException("Multiple assignment expression must replace an assignment expression with more than two operands.");
		}
		ICExpression temp = (ICExpression)node; 
		String curId="";                 //current identifier
		String rhs="";                   //right-hand side
		String newNodeText="";           //new node text
		
		//get all the identifiers on the left side
		do{
			// Any link in the chain whose left side is not a plain identifier is skipped but still
			// walked past.
			if(((CAssignmentExpression)temp).getUnaryExpression() instanceof CIdentifierExpression){
				curId=((CIdentifierExpression)((CAssignmentExpression)temp).getUnaryExpression()).getIdentifier().getText(); 
				if(identifiers.contains(curId)){
					allStrallocs.add(curId);
				} else {
					allOthers.add(curId);
				}
			} 
			// The loop follows the nested right-hand assignments, so a = b = c yields a and b in
			// order and leaves temp on c.
			temp=((CAssignmentExpression)temp).getAssignmentExpression(); 
			
		}while(temp instanceof CAssignmentExpression); 
		//get the right hand side
		if(temp instanceof CIdentifierExpression){
			curId=((CIdentifierExpression)temp).getIdentifier().getText(); 
			rhs=curId;
			//only if the rhs is a variable needs to check if it is a stralloc pointer type
			if (identifiers.contains(curId)) {
				if(allOthers.size()==0){  //no need to do any change since all left-hand side identifiers are of the same type
					
					// Newlines and tabs are stripped so that the unchanged statement fits on one
					// line.
					newNodeText+=node.toString().replaceAll("\n", "").replaceAll("\t", "");  
				} else{
					// Non-stralloc targets leave the chain and get the buffer after it, for example
					// s1 = x = s2 becomes s1 = s2 then x = s2->s.
					for(String identifier:allStrallocs){
						newNodeText+=identifier+" = "; 
					}
					newNodeText+=curId; 
					for(String identifier: allOthers){
						try{
							STRUtil.addNewExpressionStatement(node.getParent(), identifier+" = "+curId+"->s", false);
						} catch(Exception e){
							e.printStackTrace(); 
						}
					}
					newIsStralloc=true;
					newId=curId;
				}
			} else{  //the rhs type is 'other', the change has to be performed if at least one of the left-hand side identifier is strallloc type
				if(allStrallocs.size()!=0){   //if there is at least one strallloc
					
					// This condition always holds inside the enclosing check, so the allOthers
					// branch below is never reached.
					if(allStrallocs.size()>0){
						// The first stralloc target gets the copy. The other targets of the
						// chain get separate statements after it.
						newNodeText+="stralloc_copybuf("+allStrallocs.get(0)+","+curId+","+"strlen("+curId+")"+")"; 
						allStrallocs.remove(0);
						for(String identifier: allStrallocs){
							try{
								STRUtil.addNewFunctionStatement(node.getParent() ,"stralloc_copybuf("+identifier+","+curId+","+"strlen("+curId+")"+")" ,false);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						for(String identifier: allOthers){
							try{
								STRUtil.addNewExpressionStatement(node.getParent(), identifier+" = "+curId, false);
							} catch(Exception e){
								e.printStackTrace(); 
							}
						}
						newIsStralloc=true;
						newId=curId;
					} else if(allOthers.size()>0){
						newNodeText+=curId+" = "+rhs;
						allOthers.remove(0);
						newIsStralloc=false;
						newId=curId;
					}
				}
			}
		} else if(temp instanceof CStringLiteralExpression){
			// Only the first literal token is used, so a concatenation of adjacent literals keeps
			// only its first part.
			rhs=((CStringLiteralExpression)temp).getLiterals().get(0).getText();
			
			// Stralloc targets take priority for the primary statement. A non-stralloc target is
			// used only when there are no strallocs.
			if(allStrallocs.size()>0){
				curId=allStrallocs.remove(0); 
				newNodeText+="stralloc_copybuf("+curId+","+rhs+","+"strlen("+rhs+")"+")"; 
				newIsStralloc=true;
				newId=curId;
			} else if(allOthers.size()>0){
				curId=allOthers.remove(0); 
				newNodeText+=curId+" = "+rhs;
				newIsStralloc=false;
				newId=curId;
			}
			
			//add more expression statement for the rest of the left-hand side
			for(String identifier: allStrallocs){       
				try{
					// Because the primary target is a stralloc when any stralloc exists, this
					// branch is the one that runs. For example, s1 = s2 = "ab" gives
					// stralloc_copybuf(s1,"ab",strlen("ab")) then s2 = s1.
					if(newIsStralloc){
						STRUtil.addNewExpressionStatement(node.getParent() ,identifier+" = "+newId,false); 
					} else{
						STRUtil.addNewFunctionStatement(node.getParent() ,"stralloc_copybuf("+identifier+","+rhs+","+"strlen("+rhs+")"+")" ,false);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			for(String identifier: allOthers){
				try{
					STRUtil.addNewExpressionStatement(node.getParent(), identifier+" = "+rhs, false);
				} catch(Exception e){
					e.printStackTrace(); 
				}
			}
		} 
		// A right side that is neither an identifier nor a string literal yields an empty string.
		return newNodeText; 
	}

}
