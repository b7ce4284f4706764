/*
 * Rewrites the char pointer and char array variables of one C function into a safer string type,
 * starting from the identifier under the cursor. doCheckInitialConditions runs a worklist.
 * getSelection seeds the targetTokens queue, populateNodeSet pops a token and collects its
 * declaration and references, and findNodesOfInterest climbs from those nodes to the enclosing
 * expressions, declarations and calls, queuing every other char-typed local it meets on the way.
 * The fields carry state between these steps: identifiersToReplace and allIdentifierTypes name and
 * type what to rewrite, and nodesToReplace holds one node set per processed token. doTransform
 * merges those sets, asks findReplacer for a NodeReplacer per node, and then either substitutes
 * the replacement text or removes the enclosing statement.
 */
package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.AbstractRenameRefactoring;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExternalDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Refactoring to change the type of string arrays from a character buffer
 * based declaration to a safe string data-type
 */
public class SafeTypeRefactoring extends AbstractRenameRefactoring{

	/**
	 * Node found under the cursor by getSelection. populateNodeSet later overwrites it with the
	 * token currently being processed, so after discovery it no longer holds the original
	 * selection.
	 */
	private IASTNode target;
	/**
	 * Text of the token being processed. getSelection sets it from the selection, and
	 * populateNodeSet sets it again for each popped token.
	 */
	private String identifierText;
	/**
	 * Names of every variable to rewrite, with the selection first. Discovery appends freely and
	 * often adds the same name twice, because addTokenToTargets and its callers both append.
	 * consolidateArrayList later drops the duplicates and any name whose recorded type is not a
	 * char pointer, so a name needs an entry in allIdentifierTypes to survive.
	 */
	private ArrayList<String> identifiersToReplace = new ArrayList<String>();
	/**
	 * One set of nodes per processed token. Index 0 is the working set: populateNodeSet inserts
	 * raw declaration and reference nodes there, and findNodesOfInterest swaps them for their
	 * relevant ancestors. findAllDeclarations appends extra declaration sets, and doTransform
	 * unions all of them into one set.
	 */
	private ArrayList<Set<IASTNode>> nodesToReplace = new ArrayList<Set<IASTNode>>();
	/**
	 * Queue of identifier tokens still to process. getSelection and addTokenToTargets append at
	 * the end, and populateNodeSet consumes from index 0.
	 */
	private ArrayList<Token> targetTokens = new ArrayList<Token>();
	/**
	 * Every name ever put into targetTokens. Together with tokensReplaced, it keeps
	 * addTokenToTargets from queuing the same name twice.
	 */
	private ArrayList<String> tokenIdentifiers = new ArrayList<String>();
	/**
	 * Names already popped and processed by populateNodeSet. Queued tokens whose text appears here
	 * are skipped.
	 */
	private ArrayList<String> tokensReplaced = new ArrayList<String>();
	/**
	 * Declared, unqualified type per variable name. Keys are plain text, so two variables with the
	 * same name in different scopes share one entry and the later put wins. consolidateArrayList
	 * filters identifiersToReplace against this map, and the whole map is handed to every
	 * replacer.
	 */
	private HashMap<String, Type> allIdentifierTypes = new  HashMap<String,Type>();
	/**
	 * Passed to every replacer's getReplacementNode call; this class itself never puts anything
	 * into it.
	 */
	private HashMap<String, String> mallocLens = new  HashMap<String,String>();
	/**
	 * Names declared at file scope, filled by findGlobalDeclarations. findNodesOfInterest skips a
	 * plain right-hand identifier whose name is listed here.
	 */
	private ArrayList<String> globalVariables = new ArrayList<String>();

	/**
	 * Function definition enclosing the selection. getSelection fails unless one exists;
	 * findGlobalDeclarations climbs from it, and the final declaration sweep starts from its body.
	 */
	private CFunctionDefinition rootNode;
	/**
	 * Upper bound on discovery rounds in doCheckInitialConditions, so a long chain of connected
	 * identifiers stops after 100 processed tokens.
	 */
	private final int MAX_REPLACEMENTS = 100;

	@Override
	public String getName()
	{
		return "Safe Type Replacement";
	}

	@Override
	public String getShortName()
	{
		return "STR";
	}

	/**
	 * Builds all the state that doTransform relies on. getSelection must run first because
	 * findGlobalDeclarations climbs from rootNode, and the globals must be known before
	 * findNodesOfInterest consults globalVariables. The check fails with a message when no name
	 * survives the final filtering, for example when the selected variable's recorded type is not
	 * a char pointer.
	 */
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure
	{
		getSelection();
		findGlobalDeclarations();

		// Round i handles one queued token, and the loop continues only while identifiersToReplace
		// has more than i names and tokens remain queued. Trace, assuming STRUtil.isCharPointer
		// accepts both types: selecting buf in strcpy(buf, src), with src a local char pointer,
		// processes buf in round 0. findNodesOfInterest queues src, and the list consolidates to
		// [buf, src], so round 1 processes src. Nothing new is queued then, so round 2 takes the
		// else branch and stops.
		for(int i = 0; i < MAX_REPLACEMENTS; i++)
		{
			if(identifiersToReplace.size() > i && targetTokens.size() > 0)
			{
				populateNodeSet();
				findNodesOfInterest();
				// Consolidating after every round keeps the size compared against i free of
				// duplicates, so repeated appends of one name do not buy extra rounds.
				identifiersToReplace = consolidateArrayList(identifiersToReplace);
			}
			else
			{
				identifiersToReplace = consolidateArrayList(identifiersToReplace);
				break;
			}
		}

		identifiersToReplace = consolidateArrayList(identifiersToReplace);
		// Sweeps the function body for declarations of any collected name. This way a declaration
		// never reached through a reference, such as a char pointer that is declared but unused,
		// is still rewritten along with the rest.
		findAllDeclarations(rootNode.getCompoundStatement());
		identifiersToReplace = consolidateArrayList(identifiersToReplace);

		if(identifiersToReplace.size() <= 0)
		{
			fail("Refactoring cannot be performed on given selection. Please select "
					+ "a char pointer identifier that is not used as a parameter to"
					+ " a user defined function.");
		}
	}

	// find global variables so that they can be excluded later
	private void findGlobalDeclarations()
	{
		// Climbs from rootNode to the translation unit, so getSelection must already have set
		// rootNode. Only CDeclaration items are examined; function definitions and other external
		// declarations never enter globalVariables.
		IASTNode node = rootNode;
		while(!(node instanceof CTranslationUnit))
		{
			node = node.getParent();
		}
		for (ICExternalDeclaration curNode : ((CTranslationUnit) node).getExternalDeclarations()) 
		{
			if (curNode instanceof CDeclaration) 
			{
				String identifier = "";
				CDeclaration nodeAsDeclaration = (CDeclaration) curNode;
				if(nodeAsDeclaration.getInitDeclaratorList() != null)
				{
					for(CInitDeclarator decl : nodeAsDeclaration.getInitDeclaratorList())
					{
						if(decl.getDeclarator().getDirectDeclarator() != null)
						{
						}
						// Types of globals go into the same name-keyed map as locals, so a local
						// with the same name recorded later overwrites this entry.
						Token declTok = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator());
						identifier = declTok.getText();
						Type declType = Type.unqualifiedTypeOf(Type.getDeclarationType(declTok));
						allIdentifierTypes.put(identifier,declType);
						globalVariables.add(identifier);
					}
				}
        	}
		}
	}

	// used to find all declarations with the same type as the selection that are 
	// not in the node set already
	// This ensures calls to functions will work correctly
	// Example: select char *buff in function getString(struct char_group *group,int id),
	// identifiersToReplace will only contain buff, but it is possible that
	// group[id].buff is a char pointer that is never used or set in the program.
	// This method will include that in that passes to ensure no compiler warnings or 
	// errors occur
	private void findAllDeclarations(CCompoundStatement root)
	{
		// Collects, for this block only, the declarations that name an identifier already in
		// identifiersToReplace. Nested blocks that are direct items of this block recurse and add
		// their own set. Blocks under if, while, for and similar statements are not entered,
		// because only direct CCompoundStatement items are followed.
		Set<IASTNode> newNodeSet = new HashSet<IASTNode>();
		IASTNode node;

		Iterator<ICBlockItem> iterator = root.getBlockItemList().iterator();
		while (iterator.hasNext()) {
			node = iterator.next();
			if (node instanceof CDeclaration) {
				
				// skip if the declaration is already in the list
				if(!nodesToReplace.contains(node) && ((CDeclaration) node).getInitDeclaratorList() != null)
				{
					for(CInitDeclarator decListNode : ((CDeclaration) node).getInitDeclaratorList())
					{
						// Two declarator shapes are matched: a plain name, as in char *p, and one
						// nested level, as in char buf[10], where the name sits in the inner
						// direct declarator. A declaration is added once even if several of its
						// declarators match, because newNodeSet is a set.
						if(decListNode.getDeclarator().getDirectDeclarator().getIdentifier() != null)
						{
							if(identifiersToReplace.contains(decListNode.getDeclarator().getDirectDeclarator().getIdentifier().getText()))
							{
								newNodeSet.add(node);
							}
						}
						else if(decListNode.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier() != null)
						{
							if(identifiersToReplace.contains(decListNode.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier().getText()))
							{
								newNodeSet.add(node);
							}
						}
					}
				}
			} 
			else if (node instanceof CCompoundStatement) {
				findAllDeclarations((CCompoundStatement) node);
			}
		}

		// Empty sets are not appended, so a block without matches adds nothing to nodesToReplace.
		if(newNodeSet.size() > 0) nodesToReplace.add(newNodeSet);
	}

	// Gets the user selection and creates the correct Identifier Token object
	// Throws an error if necessary
	private void getSelection() throws PreconditionFailure
	{
		// Tries three node kinds in order: an identifier used in an expression, then a direct
		// declarator, then a whole declarator. A cursor on a use therefore resolves to that use
		// rather than to a surrounding declaration.
		this.target = findSelected(CIdentifierExpression.class, astOfFileInEditor);

        if (this.target == null) {
        	this.target = findSelected(CDirectDeclarator.class, astOfFileInEditor);
            if (this.target == null) {
            	this.target = findSelected(CDeclarator.class, astOfFileInEditor);
                if (this.target == null)
                	fail("Cursor must be on an identifier or direct declarator.");
            }
        }
        // Each kind exposes its name token differently. A CDeclarator may wrap pointers and nested
        // declarators, so DeclaratorUtil digs out the identifier.
        if(this.target instanceof CIdentifierExpression) targetToken = ((CIdentifierExpression) this.target).getIdentifier();
        else if(this.target instanceof CDirectDeclarator) targetToken = ((CDirectDeclarator) this.target).getIdentifier();
        else if(this.target instanceof CDeclarator) targetToken = DeclaratorUtil.getDeclaratorIdentifier((CDeclarator) this.target);

        if (astOfFileInEditor == null)
        	fail("Error parsing file. Could not generate AST.");
 
    	// Climbs to the nearest function definition. Reaching the translation unit first means the
    	// selection sits at file scope, which is rejected.
    	IASTNode temp = this.target;
    	while (!(temp instanceof CFunctionDefinition || temp instanceof CTranslationUnit))
    		temp = temp.getParent();
    	if (temp instanceof CFunctionDefinition) 
    		rootNode = (CFunctionDefinition)temp;
    	else 
    		fail("Error: The selection must be contained inside a function definition."
    				+ " Globally declared variables are not supported.");

        identifierText = targetToken.getText();

		// Seeds all three lists with the selection: queued as the first token, recorded as already
		// queued so it is not added again, and placed first among the names to replace.
		this.targetTokens.add(targetTokens.size(),targetToken);
		this.tokenIdentifiers.add(tokenIdentifiers.size(),identifierText);
        this.identifiersToReplace.add(0, identifierText);
	}

	// populates the map of declaration types from the root of the selected 
	// function	
	private void populateDeclaratorMap(CCompoundStatement root) throws PreconditionFailure
	{
		// Recursively records the declared type of every local in the block. It enters nested
		// blocks and the bodies of if (both branches), while, do, for, switch and case, but only
		// when those bodies are braced blocks; an unbraced body such as if (x) y = 1; is skipped.
		Iterator<ICBlockItem> iterator = root.getBlockItemList().iterator();
		while (iterator.hasNext()) 
		{
			ICBlockItem curNode = iterator.next();
			if (curNode instanceof CDeclaration) 
			{
				String identifier = "";
				CDeclaration nodeAsDeclaration = (CDeclaration) curNode;
				for(CInitDeclarator decl : nodeAsDeclaration.getInitDeclaratorList())
				{
					if(decl.getDeclarator().getDirectDeclarator() != null)
					{						
						identifier = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator()).getText();
						
						Token declTok = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator());
						try
						{
							if(declTok != null)
							{
								// An unresolvable declaration type calls fail rather than leaving
								// a gap in the map. A NullPointerException thrown during the
								// lookup is swallowed instead, leaving the name without any entry.
								if(Type.getDeclarationType(declTok) == null)
								{
									System.err.println(curNode.toString() + " has failed, could not be parsed.");
									fail("Could not replace identifier " + identifier);
								}
								Type declType = Type.unqualifiedTypeOf(Type.getDeclarationType(declTok));
								
								// This should never be true
								if(declType == null)
								{
									fail("Could not replace identifier " + identifier);
								}
								else
								{
									allIdentifierTypes.put(identifier,declType);
								}
							}
							else
							{
								allIdentifierTypes.put(identifier, null);
							}
						}
						catch(NullPointerException e)
						{
							// if the identifier cannot be found or the type cannot be determined,
							// stralloc is not needed and the map should not be populated
						}
					}
				}
        	} 
			else if (curNode instanceof CCompoundStatement) 
			{
				populateDeclaratorMap((CCompoundStatement)curNode);
			}
			else if (curNode instanceof CIfStatement) 
			{
				if(((CIfStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CIfStatement) curNode).getStatement()));
				if(((CIfStatement) curNode).getStatement2() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CIfStatement) curNode).getStatement2()));
			}
			else if (curNode instanceof CWhileStatement) 
			{
				if(((CWhileStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CWhileStatement) curNode).getStatement()));
			}
			else if (curNode instanceof CDoStatement) 
			{
				if(((CDoStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CDoStatement) curNode).getStatement()));
			}
			else if (curNode instanceof CForStatement) 
			{
				if(((CForStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CForStatement) curNode).getStatement()));
			}
			else if (curNode instanceof CSwitchStatement) 
			{
				if(((CSwitchStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CSwitchStatement) curNode).getStatement()));
			}
			else if (curNode instanceof CCaseStatement) 
			{
				if(((CCaseStatement) curNode).getStatement() instanceof CCompoundStatement) populateDeclaratorMap((CCompoundStatement)(((CCaseStatement) curNode).getStatement()));
			}
		}
	}
	
	// Takes the next unprocessed target token and adds its declaration and all
	// references to it as a new node set at the front of nodesToReplace
	private void populateNodeSet() throws PreconditionFailure
	{
		// Pops from the front until it finds a token that is neither already processed nor spelled
		// null in any case. The caller enters only with a non-empty queue; if every remaining
		// entry is skipped, remove(0) on the emptied list throws IndexOutOfBoundsException.
		do
		{
			this.targetToken = targetTokens.remove(0);
		}while(tokensReplaced.contains(targetToken.getText()) || this.targetToken.getText().equalsIgnoreCase("null"));
		
		this.target = targetToken;
		identifierText = targetToken.getText();
		// Recorded before references are collected, so addTokenToTargets ignores this name when
		// findNodesOfInterest meets it again among its own uses.
		tokensReplaced.add(identifierText);

		// findDeclarations takes no argument. Here, as at every call in this class,
		// this.targetToken has just been assigned the token to look up.
		Set<CTokenRef> decTokens = findDeclarations();
		Set<IASTNode> curSet = new HashSet<IASTNode>();
		IASTNode temp;

        // only a single declaration of the identifier is supported
        if(decTokens.size() > 1) fail("Multiple declarations found for selected identifier. Refactoring cannot be completed");

        // Runs at most once after the size check. It climbs from the declaration to its
        // CInitDeclarator to record the type; a declaration whose climb reaches the function
        // definition first, such as a parameter, records nothing here. Reassigning decTokens
        // inside the loop does not disturb the iteration, because the for-each already holds its
        // own iterator.
        for(CTokenRef token: decTokens)
        {

			temp = token.getASTNode();

			while(!(temp instanceof CFunctionDefinition))
			{
				if(temp instanceof CInitDeclarator)
				{
					addType((CInitDeclarator) temp);
					break;
				}
				temp = temp.getParent();
			}

			// root nodes
			curSet.add(token.getASTNode());

			// references to root nodes
			decTokens = findReferencesToDeclarationInFile(token);
			for(CTokenRef tok : decTokens)
			{
				curSet.add(tok.getASTNode());
			}
		} 

        // Inserted at index 0 so that findNodesOfInterest, which reads nodesToReplace.get(0),
        // processes exactly this token's nodes next.
        nodesToReplace.add(0,curSet);
    }

	private void addType(CInitDeclarator decl) throws PreconditionFailure
	{
		// Records the type of one declarator under its name, following the same rules as
		// populateDeclaratorMap. An unresolvable type calls fail, and a NullPointerException
		// thrown inside the try leaves the map unchanged.
		if(decl.getDeclarator().getDirectDeclarator() != null)
		{						
			String identifier = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator()).getText();
			Token declTok = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator());
			try
			{
				if(declTok != null)
				{
					if(Type.getDeclarationType(declTok) == null)
					{
						System.err.println(decl.toString() + " has failed, could not be parsed.");
						fail("Could not replace identifier " + identifier);
					}
					Type declType = Type.unqualifiedTypeOf(Type.getDeclarationType(declTok));

					// declType should never be null
					if(declType != null)
					{
						allIdentifierTypes.put(identifier,declType);
					}
					else
					{
						fail("Could not replace identifier " + identifier);
					}
				}
				else
				{
					allIdentifierTypes.put(identifier, null);
				}
			}
			catch(NullPointerException e)
			{
				// if the identifier cannot be found or the type cannot be determined,
				// stralloc is not needed and the map should not be populated
			}
		}
	}

	// Generates a new set of nodes of interest that will be added to nodesToReplace
	// after removing the set that is currently stored there.
	// This set will comprise all the unique and necessary parent nodes of those contain in the
	// original node set
	private void findNodesOfInterest() throws PreconditionFailure
	{
		// For each node in the working set, climbs to the enclosing function or translation unit
		// and remembers the outermost ancestor that is a declaration naming a tracked identifier,
		// an expression of a listed kind, or a function call. Later matches overwrite earlier ones
		// because the climb goes outward. Trace: for buf in n = strlen(buf), the identifier
		// matches first, then the call, then the assignment, so the assignment is the node kept
		// for rewriting. Along the way, new char-typed names are queued.
		Set<IASTNode> nodesOfInterest = new HashSet<IASTNode>();
        IASTNode nodeOfInterest,curNode;

		for(IASTNode node : nodesToReplace.get(0))
        {
        	nodeOfInterest = null;
        	curNode = node;
            while(!(curNode instanceof CFunctionDefinition) && !(curNode instanceof CTranslationUnit))
            {
            	//if the node is a parameter in a function definition, fail
                if(curNode instanceof CParameterDeclaration)
                {
                	// Any climb through a parameter declaration calls fail, so a selection that
                	// is, or reaches, a function parameter cannot be refactored.
                	fail("Cannot replace parameter declaration " + curNode.toString());
                }
				
				Type curType;

                if (curNode instanceof CAssignmentExpression)
                {
                	CAssignmentExpression nodeAsExpression = (CAssignmentExpression) curNode;
                	// not checking for assignment to null
                	if(nodeAsExpression.getAssignmentExpression().toString().equalsIgnoreCase("null"))
                	{	
                	}
                	// Chained assignment such as a = b = c: every left operand along the chain is
                	// checked, then the final right operand. Each candidate must pass the test
                	// used throughout: the declared type is a pointer to char or an array of char,
                	// and isFunctionDec rejects the declaration neither as a parameter nor as
                	// file-scope.
                	if (nodeAsExpression.getAssignmentExpression() instanceof CAssignmentExpression)
                	{
                		ICExpression temp = nodeAsExpression;
                		do
                		{
                			if (((CAssignmentExpression) temp).getUnaryExpression() instanceof CIdentifierExpression) 
                			{
                				this.targetToken = ((CIdentifierExpression) ((CAssignmentExpression) temp).getUnaryExpression()).getIdentifier();
                				Set<CTokenRef> tok = findDeclarations();
                				Type curType1 = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
                				// Types are compared to BasicType.CHAR by reference. char *p and
                				// char buf[8] pass, while char **pp fails because its pointed-to
                				// type is itself a pointer.
                				if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
                						|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
                				{
                					if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
                					{
                						addTokenToTargets(((CIdentifierExpression) ((CAssignmentExpression) temp).getUnaryExpression()).getIdentifier(), 
                											((CIdentifierExpression)  ((CAssignmentExpression) temp).getUnaryExpression()).getIdentifier().getText());
                					}
                				}
                			}
                			temp = ((CAssignmentExpression) temp).getAssignmentExpression();
                		} while (temp instanceof CAssignmentExpression);

                		if(temp instanceof CIdentifierExpression)
                		{
                			this.targetToken = ((CIdentifierExpression) temp).getIdentifier();
                			Set<CTokenRef> tok = findDeclarations();
                			try
                			{
                				curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
                				if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
                						|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
                				{
                					if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
                					{
                						addTokenToTargets(((CIdentifierExpression) temp).getIdentifier(), 
                											((CIdentifierExpression) temp).getIdentifier().getText());
                						allIdentifierTypes.put(((CIdentifierExpression) temp).getIdentifier().getText(), curType);
                					}
                				}
                			}
                			catch(NullPointerException e)
                			{
                				// if the identifier cannot be found or the type cannot be determined,
                				// stralloc is not needed and the map should not be populated
                			}
                			catch(UnsupportedOperationException e)
                			{
                				// if the identifier cannot be found or the type cannot be determined,
                				// stralloc is not needed and the map should not be populated
                			}
                		}
                	}
                	
                	// identifier = expression
                	if (nodeAsExpression.getUnaryExpression() instanceof CIdentifierExpression) 
                	{
            			// Plain name on the left, as in p = expression: p is queued, appended and
            			// typed. Only NullPointerException and UnsupportedOperationException from
            			// the lookup are caught; an empty declaration set makes toArray()[0] throw
            			// ArrayIndexOutOfBoundsException, which propagates.
            			this.targetToken = ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier();
            			Set<CTokenRef> tok = findDeclarations();
            			try
            			{
            				curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
                			if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
    								|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
    						{
                				if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
                				{
                    				addTokenToTargets(((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier(), 
                								((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText());
                        			identifiersToReplace.add(identifiersToReplace.size(), ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText());                            
                        			allIdentifierTypes.put(((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText(), curType);
                				}
    						}
            			}
            			catch(NullPointerException e)
            			{
            				// if the identifier cannot be found or the type cannot be determined,
            				// stralloc is not needed and the map should not be populated
            			}
            			catch(UnsupportedOperationException e)
            			{
            				// if the identifier cannot be found or the type cannot be determined,
            				// stralloc is not needed and the map should not be populated
            			}
					}
					// *identifier=expression
					else if (nodeAsExpression.getUnaryExpression() instanceof CPrefixUnaryExpression)
					{
						// *identifier = expression
						if(((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CIdentifierExpression)
						{
							// *p = expression: the pointer being written through is the candidate,
							// so storing into the pointed-to characters makes p itself a target.
							this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier();
							Set<CTokenRef> tok = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
									{
	                    				addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier(), 
	                    								((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier().getText());
										identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier().getText());
		    							allIdentifierTypes.put(((CIdentifierExpression)  ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier().getText(), curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}							
						}
						//	**identifier = expression
						else if(((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression)
						{
							if(((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression)
							{
								// **pp = expression: the identifier two dereferences deep is
								// looked up, and its own declared type still has to pass the char
								// test before it is queued.
								this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier();
								Set<CTokenRef> tok = findDeclarations();
								try
								{
									curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
									if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
											|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
									{
										if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
										{
		                    				addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier(), 
		                    				 				((CIdentifierExpression)  ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
											identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
			    							allIdentifierTypes.put(((CIdentifierExpression)  ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText(), curType);
										}
									}
								}
								catch(NullPointerException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}
		            			catch(UnsupportedOperationException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}								
							}
						} 
						//	*identifer++ = expression
						else if(((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression)
						{
							if(((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression)
							{
								// *p++ = expression: in this branch the type is recorded even when
								// isFunctionDec rejects the declaration, because the put sits
								// outside that check. Only the queuing is skipped in that case.
								this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier();
								Set<CTokenRef> tok = findDeclarations();
								try
								{
									curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
									if (curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR 
											|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
									{
										if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
										{
		                    				addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier(), 
		                    				 ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
											identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
										}
										allIdentifierTypes.put(((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText(), curType);
									}
								}
								catch(NullPointerException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}
		            			catch(UnsupportedOperationException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}								
							}
						}
					}
						//	identifier++ = expression
						else if (nodeAsExpression.getUnaryExpression() instanceof CPostfixUnaryExpression)
						{
							if(((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CIdentifierExpression)
							{
								// p++ = expression: unlike the other branches, the type comes from
								// allIdentifierTypes rather than a fresh lookup, and isFunctionDec
								// is not consulted. A name not yet recorded yields null, fails
								// both instanceof tests and is not queued.
								curType = allIdentifierTypes.get(((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier().getText());
								try
								{
									if (curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR 
											|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
									{
	    								addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier(), 
	    							 						((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getIdentifier().getText());
									}
								}
								catch(NullPointerException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}
		            			catch(UnsupportedOperationException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}								
							}
						//		identifier++[expression] = expression
						else if(((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPrefixUnaryExpression)
						{
							if(((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression)
							{
								try
								{
									this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier();
									Set<CTokenRef> tok = findDeclarations();
									curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
									if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
											|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
									{
										if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
										{
		    								addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier(), 
		    											 		((CIdentifierExpression)  ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
											identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
			    							allIdentifierTypes.put(((CIdentifierExpression)  ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText(), curType);
										}
									}
								}
								catch(NullPointerException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}
		            			catch(UnsupportedOperationException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}								
							}
						}
						//		identifier++++ = expression
						else if(((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression() instanceof CPostfixUnaryExpression)
						{
							if(((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression() instanceof CIdentifierExpression)
							{
								try
								{
									// Two nested postfix expressions on the left reach the
									// identifier through both subexpressions, and it is then
									// tested and queued like the other shapes.
									this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier();
									Set<CTokenRef> tok = findDeclarations();
									curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
									if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
											|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
									{
										if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
										{
		    								addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier(), 
		    							 			((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
											identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText());
			    							allIdentifierTypes.put(((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getUnaryExpression()).getSubexpression()).getSubexpression()).getIdentifier().getText(), curType);
										}
									}
								}
								catch(NullPointerException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}
		            			catch(UnsupportedOperationException e)
		            			{
		            				// if the identifier cannot be found or the type cannot be determined,
		            				// stralloc is not needed and the map should not be populated
		            			}								
							}
						}
					}
					// Plain name on the right, as in p = q: q becomes a target unless it is listed
					// as a file-scope name. Unlike the other branches, a failed lookup here prints
					// a message before carrying on.
					if (nodeAsExpression.getAssignmentExpression() instanceof CIdentifierExpression && !globalVariables.contains(((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier().getText())) 
                	{
            			this.targetToken = ((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier();
            			Set<CTokenRef> tok = findDeclarations();
            			try
            			{
            				curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
                			if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
    								|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
    						{
                				if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
                				{
                					addTokenToTargets(((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier(), 
                								((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier().getText());
                					identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier().getText());
                					allIdentifierTypes.put(((CIdentifierExpression)nodeAsExpression.getAssignmentExpression()).getIdentifier().getText(), curType);
                				}
    						}
            			}
            			catch(NullPointerException e)
            			{
            				// if the identifier cannot be found or the type cannot be determined,
            				// stralloc is not needed and the map should not be populated
            				System.err.println("Global identifier could not be replaced.");
            			}
            			catch(UnsupportedOperationException e)
            			{
            				// if the identifier cannot be found or the type cannot be determined,
            				// stralloc is not needed and the map should not be populated
            				System.err.println("Global identifier could not be replaced.");
            			}
					}
                	// expression = *identifier
					else if (nodeAsExpression.getAssignmentExpression() instanceof CPrefixUnaryExpression)
					{
						// expression = *identifier
						if(((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression)
						{
							// p = *q style right side: q is appended to identifiersToReplace and
							// typed, but it is not queued through addTokenToTargets, so no later
							// round collects q's own references. findAllDeclarations can still
							// pick up q's declaration, because that sweep reads
							// identifiersToReplace.
							this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier();
							Set<CTokenRef> tok = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
									{
										identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText());
		    							allIdentifierTypes.put(((CIdentifierExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText(), curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
						} 
						// expression = *(identifier[expression] + expression)
						else if(((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CBinaryExpression)
						{
							// A dereferenced sum such as *(p + i) on the right has both of its
							// operands scanned by findTokensFromBinaryExpression.
							findTokensFromBinaryExpression((CBinaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression());
						} 
						// expression = *(*identifier)
						else if(((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPrefixUnaryExpression)
						{
	            			// Two dereferences on the right: the innermost identifier is taken
	            			// and, if it passes the char test, it is queued as well as recorded.
	            			Token tok = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier();
	            			String id = tok.getText();
	            			this.targetToken = tok;
							Set<CTokenRef> declTok = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)declTok.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)declTok.toArray()[0]).getASTNode()))
									{
	    								addTokenToTargets(tok, id);
										identifiersToReplace.add(identifiersToReplace.size(), id);
		    							allIdentifierTypes.put(id, curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
						} 
						// expression = *(*identifier[expression])
						else if(((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPostfixUnaryExpression)
						{
	            			Token tok = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier();
	            			String id = tok.getText();
	            			this.targetToken = tok;
	            			try
	            			{
	            				Set<CTokenRef> declTok = findDeclarations();
								curType = Type.getDeclarationType(((CTokenRef)declTok.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR))
								{
									if(!isFunctionDec(((CTokenRef)declTok.toArray()[0]).getASTNode()))
									{
										addTokenToTargets(tok, id);
			    						identifiersToReplace.add(identifiersToReplace.size(), id);
			    						allIdentifierTypes.put(id, curType);
									}
	    						}
	            			}
	            			catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
						}
					}
                	// identifer[expression] = expression
					else if (nodeAsExpression.getAssignmentExpression() instanceof CPostfixUnaryExpression)
					{
						// identifier[expression] = expression
						if(((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CIdentifierExpression)
						{
							this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier();
							Set<CTokenRef> tok = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode()))
									{
	    								// As in the dereferenced case, this name is appended and
	    								// typed but not queued, so only its declaration, not its
	    								// other uses, joins the rewrite.
	    								identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText());
		    							allIdentifierTypes.put(((CIdentifierExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getIdentifier().getText(), curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}							
						}
						// identifier[expression] = identifier[expression] + expression
						else if(((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CBinaryExpression)
						{
							findTokensFromBinaryExpression((CBinaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression());
						} 
						// *identifier[expression] = expression
						else if(((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPrefixUnaryExpression)
						{
	            			Token tok = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier();
	            			String id = tok.getText();
	            			this.targetToken = tok;
							Set<CTokenRef> declToks = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)declToks.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR))
								{
									if(!isFunctionDec(((CTokenRef)declToks.toArray()[0]).getASTNode()))
									{
	    								addTokenToTargets(tok, id);
		    							identifiersToReplace.add(identifiersToReplace.size(), id);
		    							allIdentifierTypes.put(id, curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}							
						} 
						// *identifier[expression]=expression
						else if(((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression() instanceof CPostfixUnaryExpression)
						{
	            			Token tok = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) nodeAsExpression.getAssignmentExpression()).getSubexpression()).getSubexpression()).getIdentifier();
	            			String id = tok.getText();
	            			this.targetToken = tok;
							Set<CTokenRef> declToks = findDeclarations();
							try
							{
								curType = Type.getDeclarationType(((CTokenRef)declToks.toArray()[0]).getASTNode());
								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)declToks.toArray()[0]).getASTNode()))
									{
										addTokenToTargets(tok, id);
			    						identifiersToReplace.add(identifiersToReplace.size(), id);
			    						allIdentifierTypes.put(id, curType);
									}
								}
							}
							catch(NullPointerException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}
	            			catch(UnsupportedOperationException e)
	            			{
	            				// if the identifier cannot be found or the type cannot be determined,
	            				// stralloc is not needed and the map should not be populated
	            			}								
						}
						// A plain name on the left is checked here too, even though an earlier
						// branch may already have handled it. The repeat is harmless:
						// addTokenToTargets ignores names already queued, and consolidateArrayList
						// drops duplicate names.
						if(nodeAsExpression.getUnaryExpression() instanceof CIdentifierExpression)
						{
	            			this.targetToken = ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier();
	    					Set<CTokenRef> tok = findDeclarations();
	    					try
	    					{
	    						curType = Type.getDeclarationType(((CTokenRef)tok.toArray()[0]).getASTNode());
	                			if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
	        								|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
	        					{
	                				if(!isFunctionDec(((CTokenRef)tok.toArray()[0]).getASTNode())) 
	                				{
	                					addTokenToTargets(((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier(),
	                										((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText());
	                					identifiersToReplace.add(identifiersToReplace.size(), ((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText());                            
	                					allIdentifierTypes.put(((CIdentifierExpression) nodeAsExpression.getUnaryExpression()).getIdentifier().getText(), curType);
	                				}
	       						}
	    					}
	    					catch(NullPointerException e)
	    					{
	    						// if the identifier cannot be found or the type cannot be determined,
	    						// stralloc is not needed and the map should not be populated
	    					}
	    					catch(UnsupportedOperationException e)
	    					{
	    						// if the identifier cannot be found or the type cannot be determined,
	    						// stralloc is not needed and the map should not be populated
	    					}
	    				}
						// expression = *(identifier[expression])
						if((nodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression) || nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression)	
						{
							// Array accesses on either side, as in dst[i] = src[j]: the array
							// names are extracted. On the right, the name comes from a bare
							// identifier or from *name; on the left, an array that is not a bare
							// identifier is represented by its source text and first token. Each
							// name not already tracked is typed and queued.
							String lhs = "";
							String rhs = "";
							Token rhsToken = null;
							Token lhsToken = null;
	            			if(nodeAsExpression.getUnaryExpression() instanceof CArrayAccessExpression)
	            			{
	            				if(((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray() instanceof CIdentifierExpression)
	            				{
	            					lhs = ((CIdentifierExpression)((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray()).getIdentifier().getText();
	            					lhsToken = ((CIdentifierExpression)((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray()).getIdentifier();
	            				}	
	            				else
	            				{
	            					lhs = ((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray().toString();
	            					lhsToken = ((CArrayAccessExpression)nodeAsExpression.getUnaryExpression()).getArray().findFirstToken();
	            				}
	            			}
            				if(nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression)
	            			{
	            				if(((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray() instanceof CIdentifierExpression)
	            				{
	            					rhsToken = ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier();
	                				rhs = ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier().getText();
	            				}	
	            				else if(((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray() instanceof CPrefixUnaryExpression)
	            				{
	            					rhsToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getSubexpression()).getIdentifier();
	                				rhs = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getSubexpression()).getIdentifier().getText();
	            				}	
	            			}
            				if(nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression)
	            			{
	            				if(((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray() instanceof CIdentifierExpression)
	            				{
	            					rhsToken = ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier();
	                				rhs = ((CIdentifierExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getIdentifier().getText();
	            				}	
	            				else if(((CArrayAccessExpression)nodeAsExpression.getAssignmentExpression()).getArray() instanceof CPrefixUnaryExpression)
	            				{
	            					rhsToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getSubexpression()).getIdentifier();
	                				rhs = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CArrayAccessExpression) nodeAsExpression.getAssignmentExpression()).getArray()).getSubexpression()).getIdentifier().getText();
	            				}	
	            			}
            				// The right side is handled before the left. An empty string means
            				// that side held no identifier-based array access, so it is skipped.
            				if(rhs.length() > 0 && !identifiersToReplace.contains(rhs))
            				{
            					this.targetToken = rhsToken;
            					Set<CTokenRef> toks = findDeclarations();
            					try
            					{
            						curType = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
            						if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
    										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
    								{
                						if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode())) 
                						{
                							addTokenToTargets(rhsToken, rhs);
                    						identifiersToReplace.add(identifiersToReplace.size(), rhs);
                    						allIdentifierTypes.put(rhs, curType);
                						}
    								}
            					}
            					catch(NullPointerException e)
            					{
            						// if the identifier cannot be found or the type cannot be determined,
            						// stralloc is not needed and the map should not be populated
            					}
            					catch(UnsupportedOperationException e)
            					{
            						// if the identifier cannot be found or the type cannot be determined,
            						// stralloc is not needed and the map should not be populated
            					}						
            				}
            				// The left side's lookup runs outside any try, so an exception while
            				// typing it propagates out of findNodesOfInterest and ends the
            				// precondition check.
            				if(lhs.length() > 0 && !identifiersToReplace.contains(lhs))
            				{
            					this.targetToken = lhsToken;
            					Set<CTokenRef> tokens = findDeclarations();
            					curType = Type.getDeclarationType(((CTokenRef)tokens.toArray()[0]).getASTNode());

								if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
										|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
								{
									if(!isFunctionDec(((CTokenRef)tokens.toArray()[0]).getASTNode())) 
									{
										addTokenToTargets(lhsToken, lhs);
										identifiersToReplace.add(identifiersToReplace.size(),lhs);
										allIdentifierTypes.put(lhs, curType);
									}
        						}
            				}
						}
						else if(nodeAsExpression.getAssignmentExpression() instanceof CArrayAccessExpression)
						{
						}

						// A binary right side, as in p = q + n, has its operands scanned
						// recursively for further char-typed names.
						if(nodeAsExpression.getAssignmentExpression() instanceof CBinaryExpression)
						{
							findTokensFromBinaryExpression((CBinaryExpression) nodeAsExpression.getAssignmentExpression());
						}
						
					}
				}
				
                // A declaration on the path becomes the node of interest only if one of its
                // declarators names a tracked identifier, matched in the same two shapes as
                // findAllDeclarations. A declaration of an unrelated variable is passed over.
                if(curNode instanceof CDeclaration)
                {

					for(CInitDeclarator decl : ((CDeclaration) curNode).getInitDeclaratorList())
					{
						if(decl.getDeclarator().getDirectDeclarator().getIdentifier() != null)
						{
							if(identifiersToReplace.contains(decl.getDeclarator().getDirectDeclarator().getIdentifier().getText()))
							{
								nodeOfInterest = curNode;
							}
						}
						else if(decl.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier() != null)
						{
							if(identifiersToReplace.contains(decl.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier().getText()))
							{
								nodeOfInterest = curNode;
							}
						}
					}
                }
                // expressions that may contain character pointers
                if(curNode instanceof CIdentifierExpression || curNode instanceof CAssignmentExpression || curNode instanceof CPostfixUnaryExpression
                													|| curNode instanceof CPrefixUnaryExpression	|| curNode instanceof CBinaryExpression)
                {
                	// These expression kinds always take over as the node of interest, so the
                	// outermost one below the function wins. A matching declaration or call
                	// further out still overrides them.
                	nodeOfInterest = curNode;
                }
                // function calls
                else if(curNode instanceof CFunctionCallExpression)
                {	
                	// character pointer arguments become new targets
                	CFunctionCallExpression nodeAsExpression = (CFunctionCallExpression) curNode;

                	// Each bare-identifier argument of a char type becomes a target, so
                	// strcpy(dst, src) brings both local buffers into the rewrite together.
                	// Arguments that are not bare identifiers, such as buf + 1, are not examined.
                	Iterator<ICExpression> iterator = nodeAsExpression.getArgumentExpressionList().iterator();
                	while (iterator.hasNext()) 
                	{
                		IASTNode arg = iterator.next();

                		if(arg instanceof CIdentifierExpression)
                		{
                			this.targetToken = ((CIdentifierExpression) arg).getIdentifier();
                			Set<CTokenRef> toks = findDeclarations();
                			try
                			{
                				Type curType1 = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
                				if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
        								|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
        						{
                					if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
                					{
                						addTokenToTargets(((CIdentifierExpression)arg).getIdentifier(), 
                											((CIdentifierExpression)arg).getIdentifier().getText());
                						identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression)arg).getIdentifier().getText());
    	            					// Keyed by targetToken, which at this point holds the
    	            					// argument's token, so this records the argument's type
    	            					// under its own name.
    	            					allIdentifierTypes.put(targetToken.getText(), curType1);
                					}
                				}
                			}
                			catch(NullPointerException e)
                			{
                				// if the identifier cannot be found or the type cannot be determined,
                				// stralloc is not needed and the map should not be populated
                				System.err.println("Could not determine type of " + targetToken.getText() + ". Skipping.");
                			}
                			catch(UnsupportedOperationException e)
                			{
                				// if the identifier cannot be found or the type cannot be determined,
                				// stralloc is not needed and the map should not be populated
                				System.err.println("Could not determine type of " + targetToken.getText() + ". Skipping.");
                			}
                				
                		}
                	}
					nodeOfInterest = curNode;
                }
                curNode = curNode.getParent();
            }
            nodesOfInterest.add(nodeOfInterest);
        }
        
		// The raw reference set is replaced by the collected ancestors. Several references that
		// share an ancestor collapse into one entry, so an assignment using buf twice is rewritten
		// once.
		nodesToReplace.remove(0);
		nodesToReplace.add(0,nodesOfInterest);
	}

	// looks up the definition of the called function through the call graph
	private void examineFunction(CFunctionCallExpression func) throws PreconditionFailure
	{
		// Only calls by plain name are followed; a call through any other expression returns at
		// once. The method follows call-graph edges out of the callee's token and climbs each
		// reached node to its function definition. With several edges, tokNode ends as the
		// definition reached from the last one; with none, it stays null.
		if(!(func.getFunction() instanceof CIdentifierExpression)) return;
		Token curTok = ((CIdentifierExpression)func.getFunction()).getIdentifier();
		CTokenRef tok = CVPG.getInstance().getTokenRef(curTok); 

		Iterable<CTokenRef> declarationTokenRefs;
		IASTNode tokNode = null;

		declarationTokenRefs = tok.followOutgoing(CVPG.EdgeTypes.CALL_GRAPH.ordinal());
		for (CTokenRef toks : declarationTokenRefs) 
		{
			tokNode = toks.getASTNode();
			while(!(tokNode instanceof CFunctionDefinition) && tokNode != null)
			{
				tokNode = tokNode.getParent();
			}
		}

		if(tokNode instanceof CFunctionDefinition)
		{
			for(ICBlockItem ic : ((CFunctionDefinition) tokNode).getCompoundStatement().getBlockItemList())
			{
			}
		} 
	}

	// if the given token is not in tokenIdentifiers or tokensReplaced, 
	// they will be added to the appropriate lists 
	private void addTokenToTargets(Token token, String identifier)
	{
		// Deduplicates by name text, not by token, so two variables with the same spelling in
		// different scopes count as one. Example: queuing s after s was popped does nothing, while
		// queuing a new t appends it to targetTokens, tokenIdentifiers and identifiersToReplace.
		if(!this.tokenIdentifiers.contains(identifier) && !this.tokensReplaced.contains(identifier))
		{
			this.targetTokens.add(targetTokens.size(),token);
			this.tokenIdentifiers.add(tokenIdentifiers.size(),identifier);
			this.identifiersToReplace.add(identifiersToReplace.size(), identifier);
		}
	}

	// collects char pointer identifiers from both operands of a binary expression
	private void findTokensFromBinaryExpression(CBinaryExpression node) throws PreconditionFailure
	{
		// Each operand is checked in three shapes: a bare name, a prefix expression over a name
		// such as *p, and a postfix expression over a name. Nested binary operands then recurse.
		// Trace: a + b + c parses as (a + b) + c, so c is checked here and the left binary
		// recurses to check a and b.
		IASTNode lhs = node.getLhs();
		IASTNode rhs = node.getRhs();
		Type curType;

		if(lhs instanceof CIdentifierExpression)
		{
			String idName = ((CIdentifierExpression) lhs).getIdentifier().getText();
			this.targetToken = ((CIdentifierExpression) lhs).getIdentifier();
			Set<CTokenRef> toks = findDeclarations();
			try
			{
				curType = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
				if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
						|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
				{
					if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
					{
						addTokenToTargets(((CIdentifierExpression) lhs).getIdentifier(),
											((CIdentifierExpression) lhs).getIdentifier().getText());
						identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) lhs).getIdentifier().getText());
						allIdentifierTypes.put(idName, curType);
					}
				}
			}
			catch(NullPointerException e)
			{
				// if the identifier cannot be found or the type cannot be determined,
				// stralloc is not needed and the map should not be populated
			}
			catch(UnsupportedOperationException e)
			{
				// if the identifier cannot be found or the type cannot be determined,
				// stralloc is not needed and the map should not be populated
			}
		}
		else if(lhs instanceof CPrefixUnaryExpression)
		{
			if(((CPrefixUnaryExpression) lhs).getSubexpression() instanceof CIdentifierExpression)
			{
				this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) lhs).getSubexpression()).getIdentifier();
				Set<CTokenRef> toks = findDeclarations();
				// In the prefix and postfix cases of the left operand, no exception is caught, so
				// a lookup failure there propagates to the caller rather than being skipped.
				curType = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
				if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
						|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
				{
					if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
					{
						addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) lhs).getSubexpression()).getIdentifier(), 
											((CIdentifierExpression) ((CPrefixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText());
						identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText());
						allIdentifierTypes.put(((CIdentifierExpression) ((CPrefixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText(), curType);
					}
				}
			}
		}
		else if(lhs instanceof CPostfixUnaryExpression)
		{
			if(((CPostfixUnaryExpression) lhs).getSubexpression() instanceof CIdentifierExpression)
			{
				this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) lhs).getSubexpression()).getIdentifier();
				Set<CTokenRef> toks = findDeclarations();
				curType = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());

				if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
						|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
				{
					if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
					{
						addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) lhs).getSubexpression()).getIdentifier(),
											((CIdentifierExpression) ((CPostfixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText());
						identifiersToReplace.add(identifiersToReplace.size(), ((CIdentifierExpression) ((CPostfixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText());
						allIdentifierTypes.put(((CIdentifierExpression) ((CPostfixUnaryExpression) lhs).getSubexpression()).getIdentifier().getText(), curType);
					}
				}
			}
		}

		// The right operand goes through the same shapes. Each name that passes the char test and
		// is not a parameter or global is queued, appended and typed.
		if (rhs instanceof CIdentifierExpression) 
		{
			String idName = ((CIdentifierExpression) rhs).getIdentifier().getText();
			this.targetToken = ((CIdentifierExpression) rhs).getIdentifier();
			Set<CTokenRef> toks = findDeclarations();
			Type curType1 = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());

			if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
					|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
			{
				if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
				{
					addTokenToTargets(((CIdentifierExpression) rhs).getIdentifier(), 
										((CIdentifierExpression) rhs).getIdentifier().getText());
					identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) rhs).getIdentifier().getText());
					allIdentifierTypes.put(idName, curType1);
				}
			}
		}
		else if(rhs instanceof CPrefixUnaryExpression)
		{
			if(((CPrefixUnaryExpression) rhs).getSubexpression() instanceof CIdentifierExpression)
			{
				String idName = ((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText();
				this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier();
				Set<CTokenRef> toks = findDeclarations();
				Type curType1 = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());

				if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
						|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
				{
					if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
					{
						addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier(), 
											((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
						identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
						allIdentifierTypes.put(idName, curType1);
					}
				}
			}
		}
		else if(rhs instanceof CPostfixUnaryExpression)
		{
			if(((CPostfixUnaryExpression) rhs).getSubexpression() instanceof CIdentifierExpression)
			{
				this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier();
				Set<CTokenRef> toks = findDeclarations();
				try
				{
					Type curType1 = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
					if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
							|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
					{
						if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
						{
							addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier(), 
												((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
							identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
		    				allIdentifierTypes.put(((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText(), curType1);
						}
					}
				}
				catch(NullPointerException e)
				{
					// if the identifier cannot be found or the type cannot be determined,
					// stralloc is not needed and the map should not be populated
				}
				catch(UnsupportedOperationException e)
				{
					// if the identifier cannot be found or the type cannot be determined,
					// stralloc is not needed and the map should not be populated
				}
			}
			else if(((CPrefixUnaryExpression) rhs).getSubexpression() instanceof CPrefixUnaryExpression)
			{
				this.targetToken = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier();
				Set<CTokenRef> toks = findDeclarations();
				try
				{
					Type curType1 = Type.getDeclarationType(((CTokenRef)toks.toArray()[0]).getASTNode());
					if ((curType1 instanceof PointerType && ((PointerType) curType1).getTypePointedTo() == BasicType.CHAR) 
							|| (curType1 instanceof ArrayType && ((ArrayType) curType1).getElementType() == BasicType.CHAR)) 
					{
						if(!isFunctionDec(((CTokenRef)toks.toArray()[0]).getASTNode()))
						{
							addTokenToTargets(((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier(), 
												((CIdentifierExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
							identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPrefixUnaryExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier().getText());
		    				allIdentifierTypes.put(targetToken.getText(), curType1);
						}
					}
				}
				catch(NullPointerException e)
				{
					// if the identifier cannot be found or the type cannot be determined,
					// stralloc is not needed and the map should not be populated
				}
				catch(UnsupportedOperationException e)
				{
					// if the identifier cannot be found or the type cannot be determined,
					// stralloc is not needed and the map should not be populated
				}
			}
			else if(((CPrefixUnaryExpression) rhs).getSubexpression() instanceof CPostfixUnaryExpression)
			{
				this.targetToken = ((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier();
				Set<CTokenRef> tokens = findDeclarations();
				curType = Type.getDeclarationType(((CTokenRef)tokens.toArray()[0]).getASTNode());
				if ((curType instanceof PointerType && ((PointerType) curType).getTypePointedTo() == BasicType.CHAR) 
						|| (curType instanceof ArrayType && ((ArrayType) curType).getElementType() == BasicType.CHAR)) 
				{
					if(!isFunctionDec(((CTokenRef)tokens.toArray()[0]).getASTNode()))
					{
						addTokenToTargets(((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier(), 
											((CIdentifierExpression) ((CPostfixUnaryExpression) rhs).getSubexpression()).getIdentifier().getText());
						identifiersToReplace.add(identifiersToReplace.size(),((CIdentifierExpression) ((CPostfixUnaryExpression) ((CPrefixUnaryExpression) rhs).getSubexpression()).getSubexpression()).getIdentifier().getText());
		    			allIdentifierTypes.put(targetToken.getText(), curType);
					}
				}
			}
		}
		// Recursion reaches any nesting depth, and it runs after both direct operands, so
		// shallower names are queued first.
		if (lhs instanceof CBinaryExpression) findTokensFromBinaryExpression((CBinaryExpression)lhs);
		if (rhs instanceof CBinaryExpression) findTokensFromBinaryExpression((CBinaryExpression)rhs);
	}

	// decides what sort of node replacement will be performed using instanceOf
	// Will throw a precondition error if a necessary replacer cannot be found
	private NodeReplacer findReplacer(IASTNode node) throws PreconditionFailure
	{
		// The parent test runs before any test on the node's own kind. Any node directly under a
		// while, if or do statement, such as the condition expression, therefore gets the
		// while-statement replacer whatever its kind. A null return tells doTransform to delete
		// the enclosing statement instead of rewriting it.
		if ((node.getParent()) instanceof CWhileStatement||
				(node.getParent()) instanceof CIfStatement||
				(node.getParent()) instanceof CDoStatement)
		{
			return new CWhileStatementReplacer();
		}else if(node instanceof CForStatement){
			throw new PreconditionFailure("For statements containing stralloc pointers in condition statement are not supported.");
		}else if(node instanceof CIdentifierExpression)
		{
			return new CIdentifierExpressionReplacer();
		}
		else if(node instanceof CDeclaration)
		{
			return new CDeclarationReplacer();
		}
		else if(node instanceof CAssignmentExpression)
		{
			// case node is char ident1 = char ident2 = expression
			if (((CAssignmentExpression) node).getAssignmentExpression() instanceof CAssignmentExpression) return new CMultipleAssignmentExpressionReplacer();
			// With a binary right side, the left side picks the replacer: *(p + i) = a + b gets
			// the binary-to-unary replacer, while *p = a + b and p[i] = a + b get the
			// dereferenced-assignment replacer. A plain name on the left, as in p = q + 1, falls
			// out of this block to the general assignment replacer at the end.
			if (((CAssignmentExpression) node).getAssignmentExpression() instanceof CBinaryExpression)
			{
				// case node is *ident = expression
				if(((CAssignmentExpression) node).getUnaryExpression() instanceof CPrefixUnaryExpression)
				{
					// case node is *(ident+expression) = expression
					if(((CPrefixUnaryExpression)((CAssignmentExpression) node).getUnaryExpression()).getSubexpression() instanceof CBinaryExpression)
					{
						return new CDereferencedAssignmentBinaryToUnaryContainingBinaryExpressionReplacer();
					}
					//node is *ident = expression
					else
					{
						return new CAssignmentToDereferencedUnaryReplacer();
					}
				}
				// case node is array[expression] = expression
				if(((CAssignmentExpression) node).getUnaryExpression() instanceof CArrayAccessExpression)
				{
					return new CAssignmentToDereferencedUnaryReplacer();
				}
			}
			// case node is identifier = expression
			else if(((CAssignmentExpression) node).getUnaryExpression() instanceof CIdentifierExpression)
			{
				
				// case node is identifier = identifier
				if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CIdentifierExpression)
				{
					// ensure null is not being assigned to the identifier
					if(((CAssignmentExpression) node).getAssignmentExpression().toString().replaceAll(" ", "").equalsIgnoreCase("null")) return null;
					// Assigning the identifier spelled null, ignoring spaces and case, returns
					// null earlier, so p = NULL is deleted rather than rewritten. Any other p = q
					// assignment gets the general replacer.
					return new CAssignmentExpressionReplacer();
				}
				// case node is identifier = function_call()
				else if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CFunctionCallExpression)
				{	
					// Assignments from malloc or alloca called by plain name return null and are
					// deleted. Other named calls fall through to the general assignment replacer
					// at the end, while a call through a non-name expression calls fail.
					examineFunction((CFunctionCallExpression) ((CAssignmentExpression) node).getAssignmentExpression());

					if(((CFunctionCallExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getFunction() instanceof CIdentifierExpression)
					{
					// malloc and alloca calls need no replacement
						if (((CIdentifierExpression) ((CFunctionCallExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getFunction()).getIdentifier().getText().equalsIgnoreCase("malloc") ||
								((CIdentifierExpression) ((CFunctionCallExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getFunction()).getIdentifier().getText().equalsIgnoreCase("alloca")) return null;
					}
					else throw new PreconditionFailure("Cannot replace function " + ((CFunctionCallExpression) ((CAssignmentExpression) node).getAssignmentExpression()).getFunction().toString());
				}
				else if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CCastExpression)
				{
					if(((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression() instanceof CFunctionCallExpression)
					{	
						String funcName = "";
						examineFunction((CFunctionCallExpression) ((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression());
						if(((CFunctionCallExpression)((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression()).getFunction() instanceof CIdentifierExpression)
						{
							funcName = ((CIdentifierExpression) ((CFunctionCallExpression)((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression()).getFunction()).getIdentifier().getText();
						}
						else if(((CFunctionCallExpression)((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression()).getFunction() instanceof CPrefixUnaryExpression)
						{
							funcName = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CFunctionCallExpression)((CCastExpression)((CAssignmentExpression) node).getAssignmentExpression()).getCastExpression()).getFunction()).getSubexpression()).getIdentifier().getText();
						}
						// Allocation calls under a cast, as in p = (char *) malloc(n), including
						// calls written through *name, get the allocation replacer. A cast of any
						// other call falls through to the general assignment replacer, and a cast
						// of a non-call expression gets that replacer directly.
						if(funcName.equalsIgnoreCase("malloc") || funcName.equalsIgnoreCase("alloca") || funcName.equalsIgnoreCase("realloc") ||
											funcName.equalsIgnoreCase("realloc") || funcName.equalsIgnoreCase("reallocf") || funcName.equalsIgnoreCase("calloc")) 
						{
							return new MallocDeclarationNodeReplacer();
						}
					}
					else return new CAssignmentExpressionReplacer();

				}
				// case node is identifier = expression operator expression
				else if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CBinaryExpression)
				{
					return new CBinaryAssignmentToDereferencedUnaryReplacer();
				}
			}
			else
			{
				// Left side that is not a plain name, outside the binary case: *(p + i) = x and *p
				// = x get dereferenced replacers, and p[i] = q[j] gets the array-access replacer.
				// p[i] = x gets the array-access replacer too when p is tracked; an untracked or
				// non-name array falls back to the general assignment replacer.
				if(((CAssignmentExpression) node).getUnaryExpression() instanceof CPrefixUnaryExpression)
				{
					// case node is *(ident+expression) = expression
					if(((CPrefixUnaryExpression)((CAssignmentExpression) node).getUnaryExpression()).getSubexpression() instanceof CBinaryExpression)
					{
						return new CUnaryAssignmentToDereferencedBinaryReplacer();
					}
					//node is *ident = expression
					else
					{
						return new CAssignmentToDereferencedUnaryReplacer();
					}
				}
				// case node is array[expression] = expression
				if(((CAssignmentExpression) node).getUnaryExpression() instanceof CArrayAccessExpression)
				{
					// case node is array[expression] = array[expression]
					if(((CAssignmentExpression) node).getAssignmentExpression() instanceof CArrayAccessExpression)
					{
						return new CArrayAccessExpressionReplacer();
					} 
					// case node is array[expression] = expression
					else
					{
						if(!(((CArrayAccessExpression) ((CAssignmentExpression) node).getUnaryExpression()).getArray() instanceof CIdentifierExpression))
						{
							return new CAssignmentExpressionReplacer();
						}
						else
						{
							if(identifiersToReplace.contains(((CIdentifierExpression) ((CArrayAccessExpression) ((CAssignmentExpression) node).getUnaryExpression()).getArray()).getIdentifier().getText()))
							{
								return new CArrayAccessExpressionReplacer();
							}
						}

					}
				}
				else
				{
					return new CAssignmentExpressionReplacer();
				}
			}
			return new CAssignmentExpressionReplacer();
		}
		// case node is ++identifier or --identifier
		else if(node instanceof CPostfixUnaryExpression || node instanceof CPrefixUnaryExpression)
		{
			// Increments, decrements, dereferences and other unary forms that are themselves the
			// node of interest all share one replacer.
			return new CUnaryExpressionReplacer();
		}
		else if(node instanceof CBinaryExpression)
		{
			return new CBinaryExpressionReplacer();
		}
	    // checks to see what function call is being done
		else if (node instanceof CFunctionCallExpression)
		{
			// Calls are matched by the name in fn(...) or (*fn)(...), compared case-sensitively
			// except for malloc. free(...) and bare malloc(...) calls return null and are deleted.
			// Any name not listed here calls fail, so passing a target to an unlisted function
			// aborts the whole refactoring.
			String funcName = "";
			// examine the function to get its name and determine what to do
			examineFunction((CFunctionCallExpression) node);
			if (((CFunctionCallExpression) node).getFunction() instanceof CIdentifierExpression)
				funcName = ((CIdentifierExpression) ((CFunctionCallExpression) node).getFunction()).getIdentifier().getText();
			else if(((CFunctionCallExpression) node).getFunction() instanceof CPrefixUnaryExpression)
			{
				if(((CPrefixUnaryExpression) ((CFunctionCallExpression)node).getFunction()).getSubexpression() instanceof CIdentifierExpression)
				{				
					funcName = ((CIdentifierExpression) ((CPrefixUnaryExpression) ((CFunctionCallExpression)node).getFunction()).getSubexpression()).getIdentifier().getText();
				}
				else throw new PreconditionFailure("Cannot replace function " + ((CFunctionCallExpression) node).getFunction().toString());
			}
			else throw new PreconditionFailure("Cannot replace function " + ((CFunctionCallExpression) node).getFunction().toString());
			if(funcName.equals("strcpy") || funcName.equals("strncpy"))
			{
				return new StrcpyNodeReplacer();
			}
			else if(funcName.equals("strcat") || funcName.equals("strncat"))
			{
				return new StrcatNodeReplacer();
			}
			else if(funcName.equals("free"))
			{
				return null;
			}
			else if(funcName.equals("printf") || funcName.equals("printLine") || funcName.equals("sprintf") || funcName.equals("snprintf") || funcName.equals("fprintf") || funcName.equals("vsprintf"))
			{
				return new PrintFunctionReplacer();
			}
			else if(funcName.equalsIgnoreCase("malloc"))
			{
				return null;
			}
			else if(funcName.equals("memset"))
			{
				return new MemsetNodeReplacer();
			}
			else if(funcName.equals("memcpy"))
			{
				return new MemcpyNodeReplacer();
			}
			else if(funcName.equals("fopen") || funcName.equals("fread") || funcName.equals("fwrite") || funcName.equals("fclose") || funcName.equals("stat") || funcName.equals("rename"))
			{
				return new FileFunctionReplacer();
			}
			else if(funcName.equals("scanf") || funcName.equals("scanf"))
			{
				return new ScanfNodeReplacer();
			}
			else if(funcName.equals("atoi") || funcName.equals("atof"))
			{
				return new AtoiNodeReplacer();
			}
			else if(funcName.equals("memcmp"))
			{
				return new MemcmpNodeReplacer();
			}
			else if(funcName.equals("strcmp"))
			{
				return new StrcmpNodeReplacer();
			}
			else if(funcName.equals("strrchr"))
			{
				return new StrrchrNodeReplacer();
			}
			else if(funcName.equals("fputs"))
			{
				return new FputsFunctionReplacer();
			}
			else
			{
				throw new PreconditionFailure("Error: cannot replace function " + node.toString());
			}
		}
		// Any node kind not matched above aborts the refactoring, and the message carries the
		// node's source text.
		throw new PreconditionFailure("Cannot replace " + node.toString() + ".");
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure
	{
		// checked nodes replaced, checking user input should not be necessary
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// Merges every discovered node set and filters the names once more, then rewrites each
		// node. The merged set is a HashSet, so nodes are visited in no particular order.
		Set<IASTNode> nodeSet = new HashSet<IASTNode>();

		nodeSet = consolidateNodeSet();
		identifiersToReplace = consolidateArrayList(identifiersToReplace);

		// Adds the new include only once, no matter how many strings are replaced
		boolean strallocIncludeAdded = false;

		try{
			Iterator<IASTNode> iterator = nodeSet.iterator();
			while (iterator.hasNext()) // replaces all nodes containing char pointers with stralloc functions
			{
				IASTNode node = iterator.next();
				// Leading logical-not operators are peeled off, so for !!p the replacer sees p.
				// The replacement then goes into p's place, and the ! operators stay in the tree
				// around it.
				while(node instanceof CPrefixUnaryExpression && ((CPrefixUnaryExpression) node).getOperator().getText().equals("!"))
				{
					node = ((CPrefixUnaryExpression) node).getSubexpression();
				}
				NodeReplacer curReplacer = findReplacer(node);
				if(curReplacer == null)
				{
					// A null replacer marks a node for deletion: its nearest ancestor that is a
					// list element, typically the whole statement, is removed.
					removeHighestAncestor(node);
				}
				else{
					String newNodeText;
					// The replacer receives the full name list, the enclosing function, the type
					// map and mallocLens to build the new source text. A null text also means
					// delete.
					newNodeText = curReplacer.getReplacementNode(node, identifiersToReplace, rootNode, allIdentifierTypes, mallocLens);

					if(newNodeText == null) 
					{
						removeHighestAncestor(node);
					}
					else
					{
						try
						{
							// For this replacer, when STRUtil says the node is not in a compound
							// statement, the node is widened to its enclosing block item. The
							// replacement text then takes the place of that whole item rather than
							// the bare expression.
							if(curReplacer instanceof CAssignmentToDereferencedUnaryReplacer && !STRUtil.isInCompoundStatement(node)) 
							{
								IASTNode temp = node;
								while(!(node instanceof ICBlockItem)) node = node.getParent();
							}

							node.replaceWith(newNodeText);
						}
						catch(java.lang.IllegalStateException e)
						{
							System.err.println("Error replacing:" + node);
							System.err.println("NewText: " + newNodeText);
							// A tree that rejects the replacement text is reported on standard
							// error and turned into a PreconditionFailure carrying the node's
							// text.
							throw new PreconditionFailure(node.toString());
						}
					
						
						// The flag means only the first include ever returned is inserted. Once it
						// is set, every later include is skipped, even a different string.
						for(String newInclude : curReplacer.getNewIncludes()) {
							if(!strallocIncludeAdded) {
								this.insertNewInclude(newInclude);
								strallocIncludeAdded = true;
							}
						}
					}
				}
			}
		}catch(STRException e){
			// Errors that replacers raise as STRException become a failure carrying their message.
			this.fail(e.getMessage());	
		}
	}
	
	// removes the topmost ancestor of the node that is a direct element of a list
	private void removeHighestAncestor(IASTNode node) {
		// The climb stops at the nearest ancestor whose parent is a list, such as one statement in
		// a block's item list. That element and everything under it is then removed.
		while(!(node.getParent() instanceof ASTListNode)) {
			node = node.getParent();
		}
		node.removeFromTree();
	}
	
	// true if the token is a parameter of its enclosing function definition or is declared at file scope
	private boolean isFunctionDec(Token tok) {
		// Returns true when the token must be excluded: it lies inside a parameter declaration, it
		// sits at file scope because the climb reached the translation unit, or its name appears
		// in the enclosing definition's old-style identifier list, as in int f(s) char *s; { ...
		// }. Locals declared in the body return false.
		IASTNode node = tok.getParent();
    	while(!(node instanceof CFunctionDefinition || node instanceof CTranslationUnit)) {
    		if(node instanceof CParameterDeclaration) return true;
    		node = node.getParent();
    	}
    	if(node instanceof CTranslationUnit) return true;
    	if(((CFunctionDefinition) node).getDeclarator() != null && ((CFunctionDefinition) node).getDeclarator().getDirectDeclarator() != null) {
    		if(((CFunctionDefinition) node).getDeclarator().getDirectDeclarator().getIdentifierList() != null) {
    			for(Token curTok : ((CFunctionDefinition) node).getDeclarator().getDirectDeclarator().getIdentifierList())
    				if(curTok.getText().equals(tok.getText())) return true;
    		}
    	}
    	return false;
	}
	
	// removes nulls, duplicates and identifiers that are not char pointers
	private ArrayList<String> consolidateArrayList(ArrayList<String> identifiers){
		// Keeps the first occurrence of each name, in order. It drops null, any spelling of null
		// with spaces ignored, and names whose recorded type STRUtil.isCharPointer rejects.
		// Example: [buf, NULL, buf, n] gives [buf] when buf's type is accepted and n's is not.
		ArrayList<String> newList = new ArrayList<String>();
		for(String string : identifiers){
			if(string != null && !string.replaceAll(" ", "").equalsIgnoreCase("null")){
				if (!newList.contains(string)) {
					if (STRUtil.isCharPointer(this.allIdentifierTypes.get(string))) {
						newList.add(string);
					}
				}
			}

		}
		return newList;
	}

	private Set<IASTNode> consolidateNodeSet() 
	{
		// Unions every set in nodesToReplace. A node reached from several tokens, such as
		// strcpy(dst, src) found through both dst and src, appears once and is rewritten once.
		Set<IASTNode> nodeSet = new HashSet<IASTNode>();
		for(Set<IASTNode> curList : this.nodesToReplace)
		{
			for(IASTNode node : curList)
			{
				if(!nodeSet.contains(node)) nodeSet.add(node);
			}
		}
		return nodeSet;
	}
}
