package org.selverio.internal.core.transformation.c.sopt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IPatch;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.StructType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeBundle;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.TypeCastChangeObject;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Variant of the add integer cast refactoring that does not change the code;
 * it only writes the checks and the casts it would add to the log/XML file.
 *
 */
public class AICRefactoringNoChange extends CRefactoring 
{
	private Token tokenToCast = null;
	private ArrayList<Token> referenceTokens;
	private Token declarationToken;
	private HashSet<String> sensitiveFunctions;
	private XMLLogger log;
	private boolean DEBUG;
	private int testID = 0;
	
	private enum Direction
	{
		OUTGOING,
		INCOMING,
	}
	
	
	/**
	 * Constructor for the refactoring. Initializes the internal instance variables to default values.
	 */
	public AICRefactoringNoChange()
	{
		initializeSensitiveFunctions();
		SoptUtilities.setDataSet();
		DEBUG = DebugFlag.getInstance().getDebugBool();
		// This overrides the value just read from DebugFlag, so every log write in this class runs
		// whatever the shared flag says.
		DEBUG = true;
		log = XMLLogger.getInstance();
	}
	
	/**
	 * Gets the token that will potentially be modified
	 * @return The token that will potentially be modified
	 */
	public Token getTokenToCast()
	{
		return tokenToCast;
	}
		
	/**
	 * Sets the token to be modified
	 * @param newToken This is the Token that should then become the token to modify
	 */
	public void setTokenToCast(Token newToken)
	{
		tokenToCast = newToken;
	}
	
	
	/**
	 * Returns the list of tokens that reference the declaration of the token to modify
	 * @return The list of tokens that reference the declaration of the token to modify
	 */
	public ArrayList<Token> getReferenceTokens()
	{
		return referenceTokens;
	}
	
	/**
	 * Sets the list of tokens that reference the declaration of the token to modify
	 * @param newReferenceTokens This is the list of new tokens that reference the declaration 
	 * of the token to modify
	 */
	public void setReferenceTokens(ArrayList<Token> newReferenceTokens)
	{
		referenceTokens = newReferenceTokens;
	}
	
	/**
	 * Returns the token that represents the declaration of the token to modify
	 * @return The token that represents the declaration of the token to modify
	 */
	public Token getDeclarationToken()
	{
		return declarationToken;
	}
	
	/**
	 * Sets the token that represents the declaration
	 * @param newDeclarationToken This is the new token that represents the declaration of the 
	 * token to modify
	 */
	public void setDeclarationToken(Token newDeclarationToken)
	{
		declarationToken = newDeclarationToken;
	}	
	/**
	 * Returns the list of functions designated as unsafe functions
	 * @return The list of functions designated as unsafe functions
	 */
	public HashSet<String> getSensitiveFunctions()
	{
		return sensitiveFunctions;
	}
	
	/**
	 * Sets the list of functions designated as unsafe
	 * @param newSensitiveFunctions This is the new list of unsafe functions 
	 */
	public void setSensitiveFunctions(HashSet<String> newSensitiveFunctions)
	{
		sensitiveFunctions = newSensitiveFunctions;
	}
	
	private void initializeSensitiveFunctions()
	{
		sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
	}
	
	@Override
	public String getName() 
	{
		return "Add Integer Cast";
	}

	@Override
	public String getShortName() 
	{
		return "AIC";
	}
	
	@Override
	public Quality getQuality() 
	{
		return Quality.IN_TESTING;
	}
	
	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure 
	{
		// A token set beforehand through setTokenToCast skips the editor selection; otherwise the
		// selection decides, and for an element access only its identifier is taken.
		if(tokenToCast == null)
		{
			IASTNode node = findSelected(IASTNode.class,astOfFileInEditor);
			if (node == null) 
				fail("Selection is invalid.");
			if (node instanceof CElementAccessExpression)
				tokenToCast = ((CElementAccessExpression)node).getIdentifier();
			else 
				tokenToCast = node.findFirstToken();
		}
		
		// Declaration and references are looked up before the null checks below, so a null token
		// reaches followDeclaration first.
		declarationToken = followDeclaration(tokenToCast);
		referenceTokens = followNameBinding(declarationToken, Direction.INCOMING.ordinal());

		// Each check below logs under testID before failing, so the log holds one failure element
		// for the first unmet condition only.
		if(tokenToCast == null)
		{
			if (DEBUG)
				log.writeElement("test", log.createTestAttributes(testID, "null", "fail", "initial check", "token is null", "none"), "Please select an identifier.", 1);			
			fail("Please select an identifier.");

		}
		
		if (declarationToken == null)
		{
			if (DEBUG)
			{
				log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "declaration is null", "none"), "Cannot find the declaration of the identifier.", 1);
			}
			fail("Cannot find the declaration of the identifier.");
		}

		// The function name is only a label for the log; "global" marks a declaration outside any
		// function definition.
		String functionString;
		CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
		if (functionDef == null)
		{
			functionString = "global";
		}
		else
		{
			functionString = functionDef.getDeclarator().toString();
		}
		
		if (referenceTokens == null || referenceTokens.size() == 0)
		{
			if (DEBUG)
			{
				log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "no references", functionString), "The identifier has not been used.", 1);			
				
			}
			fail("The identifier has not been used.");
		}			

		if(!isIntegerType())
		{
			if (DEBUG)
			{
				log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "not an integer", functionString), "The selected token is not of integer type.", 1);			
				
			}
			fail("The selected token is not of integer type.");
		}
		
		
		if(!isUnsafe())
		{
			if (DEBUG)
			{
				log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "fail", "initial check", "used safely", functionString), "The selected token has not been used in an unsafe context.", 1);			
			}
			fail("The selected token has not been used in an unsafe context.");
		}
	}
	
	/**
	 * Returns true at the first reference found in a sensitive call, a control statement, an array
	 * access or a return statement; later references are not examined.
	 */
	private boolean isUnsafe()
	{
		for (Token referenceToken : referenceTokens )
		{
			String functionString;
			// The label comes from the declaration, not from the reference, so it is the same for
			// every pass of the loop.
			CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
			if (functionDef == null)
			{
				functionString = "global";
			}
			else
			{
				functionString = functionDef.getDeclarator().toString();
			}
			
			// Only the nearest enclosing call is tested, so a reference nested inside an ordinary
			// call inside a sensitive call does not match here.
			CFunctionCallExpression functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
			
			if (functionCall != null)
			{
				// Check for calls to sensitive functions by name
				if (functionCall.getFunction() instanceof CIdentifierExpression && (functionCall.getFunction() instanceof CIdentifierExpression && isSensitiveFunction(((CIdentifierExpression)functionCall.getFunction()).getIdentifier().getText())))
				{
					if (DEBUG)
					{
						log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in unsafe function", functionString), null, 0);
					}
					
					return true;
				}
				// Check for calls to sensitive functions through a prefix unary expression
				else if (functionCall.getFunction() instanceof CPrefixUnaryExpression
				&& isSensitiveFunction(((CPrefixUnaryExpression)functionCall.getFunction()).getSubexpression().findFirstToken().getText()))
				{
					if (DEBUG)
					{
						log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in unsafe function", functionString), null, 0);
					}
					
					return true;
				}
			}
			// Any enclosing control statement counts, not only its condition, so a use anywhere in
			// the body of an if or loop also matches.
			if(referenceToken.findNearestAncestor(CIfStatement.class) != null
					||referenceToken.findNearestAncestor(CWhileStatement.class) != null
					||referenceToken.findNearestAncestor(CDoStatement.class) != null
					||referenceToken.findNearestAncestor(CForStatement.class) != null
					||referenceToken.findNearestAncestor(CSwitchStatement.class) != null)
			{
				if (DEBUG)
				{
					log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in control statement", functionString), null, 0);
				}
					
				return true;
			} 
			else if (referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null)
			{
				if (DEBUG)
				{
					log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in array access", functionString), null, 0);
				}
				return true;
			}
			else if (referenceToken.findNearestAncestor(CReturnStatement.class) != null)
			{
				if (DEBUG)
				{
					log.writeElement("test", log.createTestAttributes(testID, tokenToCast.toString(), "pass", "token used unsafe", "in return statement", functionString), null, 0);
				}
					
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact, case-sensitive name match against the set; an empty set makes every call
	 * non-sensitive.
	 */
	private boolean isSensitiveFunction(String functionName)
	{
		for (String sensitiveFunction : sensitiveFunctions)
		{
			if(sensitiveFunction.equals(functionName))
				return true;
		}
		return false;
	}
	
	
	
	/**
	 * This function checks to see if the token that is to be modified is indeed an interger type.
	 * This is done with the type of the nearest expression enclosing the token, with arrays
	 * treated as pointers
	 * @return True if it is an integer. False if it is not an integer.
	 */
	protected boolean isIntegerType()
	{		

		// The type is read from the nearest enclosing expression, not from the token alone, so the
		// selection's context decides the result.
		ICExpression expression = tokenToCast.findNearestAncestor(ICExpression.class);
		Type modifiedType;
		
		if(expression != null)
		{
			modifiedType = Type.unqualifiedTypeOf(Type.of(expression));
			// Arrays become pointers before the rank lookup, so an array of integers is judged by
			// its pointer type.
			modifiedType = convertToPointer(modifiedType);
			if(modifiedType == null || modifiedType instanceof StructType)
				return false;
			String derivedTypeString = modifiedType.toString();		
			// A rank of 0 from IntegerHierarchy means the type name is not a known integer type.
			if(derivedTypeString != null && IntegerHierarchy.getInstance().getRank(derivedTypeString) != IDataSet.UNDEFINED)
				return true;
		}
		return false;
	}

	@Override
	protected void doValidateUserInput(IErrorLog status,
			IProgressReporter pm) throws PreconditionFailure {}


	
	@Override
	protected void doTransform(IErrorLog status,
			IProgressReporter pm) throws PreconditionFailure 
	{
		
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		HashSet<ICExpression> expressions = new HashSet<ICExpression>();
		IASTNode enclosingExpression;
		
		// Each reference is mapped to the outermost expression holding it in its enclosing
		// statement; the set drops duplicates when several references share such an expression.
		for (Token referenceToken : referenceTokens )
		{
			enclosingExpression = null;
			if (referenceToken != null && referenceToken.getParent() != null)
			{
				enclosingExpression = followToExpression(referenceToken.getParent());
			}
			if (enclosingExpression != null && enclosingExpression instanceof ICExpression)
				expressions.add((ICExpression) enclosingExpression);
		}

		Set<ChangeObject> localChanges;
		for(ICExpression expression : expressions)
		{
			localChanges = TypeCastChangeObject.findCast(expression);
			if(localChanges != null)
			{
				changes.addAll(localChanges);
			}

		}



		// The filtered set replaces the collected one, so only the changes kept by filterChanges
		// are logged below.
		changes = ChangeObject.filterChanges(changes);
		
		
		if(changes.size() > 0)
		{
			HashSet<ChangeObject> stringChanges = new HashSet<ChangeObject>();
			
			for (ChangeObject change : changes)
			{
				// Changes whose modification has a changed node are logged at once; those without
				// one are collected for ordered logging by change string.
				ChangeBundle modification = TypeCastChangeObject.getModification((ICExpression)change.getExpression(), (((TypeCastChangeObject) change).getCastType()));
				if (modification != null)
				{
					if(modification.getChangedNode() != null)
					{
						if (DEBUG)
						{
							String functionString;
							CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class);
							if (functionDef == null)
							{
								functionString = "global";
							}
							else
							{
								functionString = functionDef.getDeclarator().toString();
							}
							
							Type type = Type.of((ICExpression) change.getExpression());
							
							log.writeElement("change", log.createTypeChangeAttributes(change.getExpression().toString(), (type == null ? "null" : type.toString()), modification.getChangedNode().toString(), 
									((TypeCastChangeObject) change).getResultingCastType().toString(), 
									((TypeCastChangeObject) change).getContextExpr().getClass().toString(),
									((TypeCastChangeObject) change).getContextExpr().toString(),
									functionString,
									String.valueOf(((TypeCastChangeObject) change).getContextExpr().getOffset()),
									String.valueOf(((TypeCastChangeObject) change).getContextExpr().getLength())), null, 1);
						}
					}
					else
					{
						stringChanges.add(change);	
					}
				}
			}
			ChangeObject change;
			ChangeBundle modification;
			
			// Changes are logged innermost first: a change is picked only when no other pending
			// change's expression is its direct child. If every remaining change has such a child,
			// the loop stops and the rest are not logged.
			while(stringChanges.size() > 0)
			{
				// Take a change whose expression does not contain another pending change
				change = null;
				for(ChangeObject candidate : stringChanges)
				{
					if(!isParent(candidate, stringChanges))
					{
						change = candidate;
						break;
					}
				}
				if(change == null)
					break;
				modification = TypeCastChangeObject.getModification((ICExpression)change.getExpression(), (((TypeCastChangeObject) change).getCastType()));
				if (DEBUG)
				{
					String functionString;
					CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class);
					if (functionDef == null)
					{
						functionString = "global";
					}
					else
					{
						functionString = functionDef.getDeclarator().toString();
					}
					
					// As in the first logging branch, an unresolved type is logged as "null".
					Type type = Type.of((ICExpression) change.getExpression());
					log.writeElement("change", log.createTypeChangeAttributes(change.getExpression().toString(), (type == null ? "null" : type.toString()), modification.getChangeString(), 
						((TypeCastChangeObject) change).getResultingCastType().toString(), 
						((TypeCastChangeObject) change).getContextExpr().getClass().toString(),
						((TypeCastChangeObject) change).getContextExpr().toString(),
						functionString,
						String.valueOf(((TypeCastChangeObject) change).getContextExpr().getOffset()),
						String.valueOf(((TypeCastChangeObject) change).getContextExpr().getLength())), null, 1);
				}

				stringChanges.remove(change);
			}
		}	
		if (DEBUG)
			log.writeElement("final-change", log.createAICFinalChangeAttributes(new Integer(referenceTokens.size()).toString()), null, 1);
	}
		
	/**
	 * With no declaration found, the token itself serves as its declaration; more than one
	 * declaration fails as ambiguous.
	 */
	private Token followDeclaration(Token token) throws PreconditionFailure
	{
		CVPG cVpg = CVPG.getInstance();
		CTokenRef tokenRef = cVpg.getTokenRef(token);
		Set<CTokenRef> declarationTokenRefs =  NameBinding.findDeclaration(token);
		if (declarationTokenRefs.size() > 1)
			fail(tokenToCast.getText() + " is ambiguously declared");
		else if (declarationTokenRefs.isEmpty())
			return tokenRef.getASTNode();
		return declarationTokenRefs.iterator().next().getASTNode();
	}
	
	/**
	 * direction is compared with Direction ordinals: OUTGOING yields declarations, any other value
	 * yields references.
	 */
	private ArrayList<Token> followNameBinding(Token passedToken, int direction)
	{	
		Iterable<CTokenRef> tokenRefs = null;
		ArrayList<Token> tokens = new ArrayList<Token>();
		CVPG cVpg = CVPG.getInstance();
		cVpg.getTokenRef(passedToken);
		CTokenRef ref;
		
		if (direction == Direction.OUTGOING.ordinal())
		{
			tokenRefs = NameBinding.findDeclaration(passedToken);
		}
		else
		{
			tokenRefs = NameBinding.findReferences(passedToken);
		}
		
		if (tokenRefs != null)
		{
			for (Iterator<CTokenRef> iter = tokenRefs.iterator(); iter.hasNext();)
			{
				ref = iter.next();
				tokens.add(ref.getASTNode());
			}
		}

		return tokens;
	}
	
	/**
	 * An array of n dimensions becomes n levels of pointer to its element type; for example
	 * int[3][4] gives two pointer levels over int.
	 */
	private Type convertToPointer(Type type)
	{
		if(type instanceof ArrayType)
		{
			int[] dimensions = ((ArrayType)type).getDimensions();
			Type innerType = ((ArrayType)type).getElementType();
			Type pointerType = new PointerType(innerType);
			
			for(int i = 0; i < dimensions.length-1; i++)
				pointerType = new PointerType(pointerType);
			return pointerType;
		}
		else
		{
			return type;
		}
		
	}

	/**
	 * With no enclosing statement the node itself is returned, which may not be an expression.
	 */
	private IASTNode followToExpression(IASTNode token)
	{
		IASTNode temp = token;
		ICStatement stmt = temp.findNearestAncestor(ICStatement.class);
		if (stmt != null)
		{
			// The outermost expression holding the token within the statement, else the
			// statement's first expression.
			IASTNode outermost = null;
			for (IASTNode n = temp; n != null && n != stmt; n = n.getParent())
				if (n instanceof ICExpression) outermost = n;
			return outermost != null ? outermost : stmt.findFirst(ICExpression.class);
		}
		else
			return temp;
		
	}

	
	/**
	 * Sets this refactoring's id that is used to tag all action in the log/XML file
	 * @param newTestID is the id that this refactoring should then become
	 */
	public void setTestId(int newTestID)
	{
		testID = newTestID;
	}
	
	
	/**
	 * Only direct children are compared, by identity; a pending change deeper in the expression
	 * tree does not count.
	 */
	private boolean isParent(ChangeObject change, HashSet<ChangeObject> changes)
	{
		ICExpression expression = (ICExpression)change.getExpression();
		ICExpression tempExpression;
		
		for(ChangeObject tempChange : changes)
		{
			if(tempChange != change)
			{
				tempExpression = (ICExpression)tempChange.getExpression();
				for(IASTNode node : expression.getChildren())
				{
					if(node instanceof ICExpression && node == tempExpression)
						return true;
				}
			}
		}
		return false;
	}
	
	
  	@Override
  	public IPatch run(IErrorLog status, IProgressReporter pm) {
  		try
		{
  			if (astOfFileInEditor == null) {
  				fail("The file (" + fileInEditor.getName() + ") could not be parsed.");
  			} else {
  				doCheckInitialConditions(status, pm);
  				if (!status.containsFatalError()) {

  					doValidateUserInput(status, pm);
  					if (!status.containsFatalError()) {

  						doTransform(status, pm);

  						// Since doTransform adds no edits, the patch is filled from the current
  						// AST only when nothing else was added.
  						if (patchBuilder.isEmpty()) {
  							addChangeFromModifiedAST(fileInEditor);
  						}
  					}
  				}
  			}
  		} catch (PreconditionFailure e) {
  			// A failed precondition becomes a fatal error in status, and the patch is still
  			// returned.
  			status.addFatalError(e.getMessage());
  		}
  		return patchBuilder.getPatch();
	}
	
  	@Override
  	public boolean reinitialize()
  	{
  		return true;
  	}
}
