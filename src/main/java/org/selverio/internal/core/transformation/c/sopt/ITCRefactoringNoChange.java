package org.selverio.internal.core.transformation.c.sopt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import org.selverio.internal.core.transformation.c.sopt.aic.ReferenceCheckerDataObject;
import org.selverio.internal.core.transformation.c.sopt.aic.ReferenceCheckerForEmpiricalStudy;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IDataSet;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class ITCRefactoringNoChange extends CRefactoring {
	private Token tokenToCast = null; // selected token
	private ArrayList<Token> referenceTokens; // a list of all references to the variable associated with the token to cast
	private Token declarationToken;
	private HashSet<String> sensitiveFunctions; // functions used to identify unsafe code
	private XMLLogger log;
	private boolean DEBUG;
	private int testID = 0;
	private String tokenDeclaredAsString = "";
	
	public void setTokenToCast(Token newToken) {
		tokenToCast = newToken;
	}
	
	public void setTokenUsageString(String tokenUsageString){
		tokenDeclaredAsString = tokenUsageString;
	}
	
	public void setTestId(int newID) {
		testID = newID;
	}
	
	// ---------------- CONSTRUCTOR ----------------
	public ITCRefactoringNoChange() {
		initializeSensitiveFunctions();
		SoptUtilities.setDataSet();
		DEBUG = DebugFlag.getInstance().getDebugBool();
		log = XMLLogger.getInstance();
	}
	
	// ----------------ENUM----------------
	private enum Direction {
		OUTGOING, INCOMING
	}
	
	private void initializeSensitiveFunctions() {
		sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
	}
	
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
	}
	
	/**
	 * Collects all the ChangeObjects for the expressions that use tokenToCast.
	 * The ChangeObjects in this method take into account the type and width of the expressions.
	 * @return HashSet<ChangeObject> a Collection of ChangeObjects describing all modifications that will have to made in this category
	 */
	protected HashSet<ChangeObject> getITCRefactoringChanges() {
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		
		// find all (unique) expressions with references to the declared variable
		HashSet<ICExpression> expressions = new HashSet<ICExpression>();
		// The set removes duplicates, so several references inside one expression yield that
		// expression only once. Non-expression results such as an init-declarator are dropped
		// here.
		for (Token referenceToken : referenceTokens) {
			IASTNode enclosingExpression = followToExpression(referenceToken);
			if (enclosingExpression != null && enclosingExpression instanceof ICExpression) {
				expressions.add((ICExpression) enclosingExpression);
			}
		}
		
		// check all expressions for the need to apply a cast
		for (ICExpression expression : expressions) {
			// A null result means no cast information for that expression, and it is skipped.
			Set<ChangeObject> localChanges = ITCChangeObject.findCast(expression, declarationToken);
			if (localChanges != null) {
				changes.addAll(localChanges);
			}
		}
		
		// Texts are compared trimmed, because a change's expression may differ from the reference
		// expression only in surrounding whitespace.
		for(ICExpression expression : expressions){
			for(ChangeObject change : changes){
				// Per reference expression, only the first INFO change with matching text is
				// promoted to EXPRESSIONTYPECHANGE. Any further duplicates with the same text stay
				// INFO.
				if(expression.toString().trim().equals(change.getExpression().toString().trim()) && change.getModification().equals(ChangeObject.ModificationType.INFO)){
					change.setModification(ChangeObject.ModificationType.EXPRESSIONTYPECHANGE);
					break;
				}
			}
		}
		
		/*
		 * If the declaration point has an initial value, it also needs to
		 * be checked.
		 */
		System.out.println("DeclarationToken: " + declarationToken);
		System.out.println("Parent: " + declarationToken.getParent().getParent());
		System.out.println("GrandParent: " + declarationToken.getParent().getParent().getParent());
		CInitDeclarator initDeclarator = declarationToken.findNearestAncestor(CInitDeclarator.class);
		System.out.println("tokenDeclaredAsString: " + tokenDeclaredAsString);
		// The initializer is analysed only when the selection was recorded as a plain CDeclarator,
		// compared by its full class-name string, and the declarator actually has an initializer.
		// Other usages skip this block entirely.
		if(tokenDeclaredAsString.equals("class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator") &&
				initDeclarator.getInitializer() != null) {
			// The whole init-declarator is passed as the expression, so casts are computed for the
			// initializer against the declared token.
			Set<ChangeObject> declarationChanges = ITCChangeObject.findCast(initDeclarator, declarationToken);
			if (declarationChanges != null) {
				changes.addAll(declarationChanges);
			}
			// As above, an INFO change whose text equals the init-declarator's text becomes
			// EXPRESSIONTYPECHANGE. Only the first such match is promoted.
			for(ChangeObject change : changes){
				if(initDeclarator.toString().trim().equals(change.getExpression().toString().trim()) && 	
						change.getModification().equals(ChangeObject.ModificationType.INFO)){
					change.setModification(ChangeObject.ModificationType.EXPRESSIONTYPECHANGE);
					break;
				}
			}
		}
		
		return changes;
	}

	
	/**
	 * Determines what type, if any, tokenToCast should be changed to. If the
	 * token cannot be safely changed, return null.
	 * 
	 * @param changes
	 *            Set of expressions that use the given integer.
	 * @return Type of tokenToCast if a suggestion can be determined, null
	 *         otherwise.
	 */
	
	protected Type getTypeToChangeTo(HashSet<ChangeObject> changes) {
		Type typeToChangeTokenTo = null;
		ReferenceCheckerForEmpiricalStudy ref = 
				new ReferenceCheckerForEmpiricalStudy(declarationToken);
		// The checker decides the single type shared by all changes. A null result means no common
		// type was found.
		typeToChangeTokenTo = ref.checkIfSameTypeWithPointers(changes);
		
		// A pointer or struct result is never offered as an integer replacement, so it is reported
		// the same way as no suggestion (null).
		if (typeToChangeTokenTo != null && (typeToChangeTokenTo instanceof PointerType
				|| typeToChangeTokenTo instanceof StructType)) {
			typeToChangeTokenTo = null;
		}
		
		return typeToChangeTokenTo;
	}

	/**
	 * Builds the declarations with the given integer changed to the new type.
	 * 
	 * @param typeToChangeTokenTo
	 *            Type that the given integer will be changed to in the file.
	 */
	protected void changeTypeInFile(Type typeToChangeTokenTo) {
		if (typeToChangeTokenTo != null) {
			CInitDeclarator initDec = declarationToken.findNearestAncestor(CInitDeclarator.class);
			CDeclaration dec = declarationToken.findNearestAncestor(CDeclaration.class);
			IASTListNode<ICDeclarationSpecifier> decTypeList = dec.getDeclarationSpecifiers();
			IASTListNode<CInitDeclarator> declaredVariables = dec.getInitDeclaratorList();
			int changedDecSpot = 0;
			String resultingDeclarations = "";
			boolean addedPossibleCommentBefore = false;
			// There is one slot per variable in the declaration. The changed variable's slot is
			// filled after the loop.
			String[] declarations = new String[declaredVariables.size()];
			for (int i = 0; i < declaredVariables.size(); i++) {
				// Variables are matched by identifier text. Every other variable keeps the
				// original specifiers and becomes its own declaration.
				if (!DeclaratorUtil.getDeclaratorIdentifier(declaredVariables.get(i).getDeclarator()).getText()
							.equals(declarationToken.getText())) {
					// Only the first split-off declaration keeps the specifier text in full. Later
					// ones drop everything up to the first newline, so a leading comment is not
					// repeated.
					if (addedPossibleCommentBefore) {
						int pos = decTypeList.toString().indexOf("\n");
						if (pos > -1) {
							declarations[i] = decTypeList.toString().substring(pos) + " "
									+ declaredVariables.get(i) + ";";
						} else { // comment is after
							declarations[i] = decTypeList.toString() + " " + declaredVariables.get(i) + ";";
						}
					} else {
						declarations[i] = decTypeList.toString() + " " + declaredVariables.get(i) + ";";
						addedPossibleCommentBefore = true;
					}
				} else {
					// If no variable matches the token's text, this stays 0 and slot 0 is
					// overwritten by the changed declaration.
					changedDecSpot = i;
				}
			}

			CDeclaration newNode = null;
			ASTListNode<CDeclaration> newNodes = new ASTListNode<CDeclaration>();
			try {
				// When other declarations were already emitted, any comment before the first
				// newline in the whitespace is dropped from the changed one, so it is not
				// duplicated.
				if (addedPossibleCommentBefore) { // need to check for comment if I add one as
													// separate statement
					int pos = decTypeList.get(0).findFirstToken().getWhiteBefore().indexOf("\n");
					if (pos > -1) {
						declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore()
								.substring(pos) + typeToChangeTokenTo.toString() + " " + initDec.toString()
								+ ";";
					} else { // comment is after
						declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore()
								+ typeToChangeTokenTo.toString() + " " + initDec.toString() + ";";
					}
				} else {
					declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore()
							+ typeToChangeTokenTo.toString() + " " + initDec.toString() + ";";
				}
				for (int i = 0; i < declarations.length; i++) {
					resultingDeclarations += declarations[i];
				}
				for (int i = 0; i < declarations.length; i++) {
					// Each declaration string is reparsed on its own, so every one must end with
					// ";" to be a complete declaration.
					newNode = (CDeclaration) new CParser().parseDeclaration(new Lexer(declarations[i]));
					newNodes.add(newNode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After a failure, each slot is parsed again separately. A slot that fails to
				// parse adds the previous node again, or null if none was parsed yet.
				for (int i = 0; i < declarations.length; i++) {
					try {
						newNode = (CDeclaration) new CParser().parseDeclaration(new Lexer(declarations[i]));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					newNodes.add(newNode);
				}
			}
		}
	}
	
	

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		/* Create the changes that need to be done for this refactoring */
		HashSet<ChangeObject> changes = getITCRefactoringChanges();

		/* Determine the exact type the changes will change the token to */
		Type typeToChangeTokenTo = getTypeToChangeTo(changes);
		
		// Results are only logged, and only in debug mode. No edit is made to the file here.
		if (DEBUG) {
			logITCChangeInfo(changes, typeToChangeTokenTo);
		}
	}

	private void logITCChangeInfo(HashSet<ChangeObject> changes, Type typeToChangeTokenTo) {
		Token reference = referenceTokens.get(0);

		ReferenceCheckerForEmpiricalStudy ref = new ReferenceCheckerForEmpiricalStudy(tokenToCast);

		ArrayList<ReferenceCheckerDataObject> rcdoArray = null;
		try {
			System.out.println("References: ");
			int i = 0;
			for(Token referenceToken : referenceTokens){
				System.out.println(i + ": " + referenceToken.getParent().getParent());
				i++;
			}
			rcdoArray = ref.checkReferences(changes);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure while checking references terminates the whole process, not just this
			// refactoring.
			System.exit(1);
		}
		
		CFunctionDefinition functionDef = tokenToCast.findNearestAncestor(CFunctionDefinition.class); 
		String functionString = "";
		if (functionDef == null) {
			functionString = "global";
		} else {
			functionString = functionDef.getDeclarator().toString();
		}
		
		// check percentages of types used and frequency of each
		int total = 0;
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		if (rcdoArray != null) {
			for (int i = 0; i < rcdoArray.size(); i++) {
				if (rcdoArray.get(i).isImportant()) {
					total++;
					String typeString = rcdoArray.get(i).getType().toString();
					if (hash.containsKey(typeString)) {
						hash.put(typeString, hash.get(typeString) + 1);
					} else {
						hash.put(typeString, 1);
					}
				}
			}
		}
		
		System.out.println("Referenced token: " + reference);
		System.out.println(reference.getParent());
		System.out.println(reference.getParent().getParent());
		System.out.println(reference.getParent().getParent().getParent());
		
		System.out.println("Problem statement: " + followToExpression(reference));
		
		String originalType = "";
		CParameterDeclaration paramDec = declarationToken.findNearestAncestor(CParameterDeclaration.class);
		if(paramDec != null){
			originalType = Type.getParamDeclarationType(declarationToken).toString();
		}else{
			originalType = Type.getDeclarationType(declarationToken).toString();
		}
		
		// write the change
		if (typeToChangeTokenTo != null) {
			// The number of references is logged as a string so it can serve as an XML attribute
			// value.
			log.writeElement("change",
					log.createITCChangeAttribute(reference.toString().trim(), originalType, typeToChangeTokenTo.toString(), new Integer(referenceTokens.size()).toString(), functionString), null, 0);
		} else {
			System.out.println("Referenced token: " + reference);
			System.out.println("Problem statement: " + followToExpression(reference));
			log.writeElement("no-change",
					log.createITCNoChangeAttribute(reference.toString().trim(), originalType, new Integer(referenceTokens.size()).toString()), null, 0);
		}
				
		// write percentages of various types used
		ArrayList<String> percentChangesArray = new ArrayList<String>();
		for ( String key : hash.keySet() ) {
		    // Type names become attribute names, so spaces are turned into hyphens, e.g. "unsigned
		    // int" becomes "unsigned-int-count".
		    percentChangesArray.add(key.replaceAll(" ", "-") + "-count");
		    percentChangesArray.add((new Integer(hash.get(key))).toString());
		    percentChangesArray.add(key.replaceAll(" ", "-") + "-percent");
		    // Each percentage is rounded to a whole number, e.g. 2 of 3 important references gives
		    // 66.67, which rounds to 67. The keys come only from important references, so total is
		    // non-zero whenever this loop runs.
		    percentChangesArray.add((new Long(Math.round(((double)hash.get(key) / (double)total) * 100))).toString());
		}
		percentChangesArray.add("out-of");
		percentChangesArray.add((new Integer(total)).toString());
		String[] temp = new String[percentChangesArray.size()];
		temp = percentChangesArray.toArray(temp);
		for(int i = 0; i < temp.length; i++){
			// A "*" in a pointer type name is spelled out as "pointer", e.g. "int *" becomes
			// "int-pointer-count".
			temp[i] = temp[i].replace("*", "pointer");
		}
		
		log.writeElement("percent-used", temp, null, 1);

		
		for (ChangeObject change : changes) {
			// INFO changes are left out of the per-expression log. A failure on one change skips
			// only that entry.
			if (change.getModification() != ChangeObject.ModificationType.INFO) {
				String temp2[] = null;
				try {
					ReferenceCheckerDataObject tokenRcdo = ref.checkReference(change);
					String tokenTypeString;
					String importantString;
					if (tokenRcdo == null) {
						tokenTypeString = "null";
						importantString = "false"; 
					} else {
						tokenTypeString = tokenRcdo.getType().toString();
						importantString = String.valueOf(tokenRcdo.isImportant());
					}
					String[] temp3 = {"expression",
							change.getExpression().toString().trim(),
							"expression-type",
							((ITCChangeObject)change).getCastType().toString(),
							"token-type",
							tokenTypeString,
							"expression-class",
							change.getExpression().getClass().toString(),
							"is-important",
							importantString,
							"offset",
							String.valueOf(change.getExpression().getOffset()),
							"length",
							String.valueOf(change.getExpression().getLength()),
							"modification-type",
							change.getModification().toString()};
					temp2 = temp3;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (temp2 != null) {
					log.writeElement("checked-expression", temp2, null, 1);
				}
			}
		}
		
		log.closeElements(1);
	}
	

	
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
		// find the token selected in the editor
		
		if (tokenToCast == null) {
			// A token set through setTokenToCast takes priority. Only when none was set is the
			// editor selection searched.
			tokenToCast = this.findInSelected(Token.class, astOfFileInEditor);
		}

		if (tokenToCast == null) {
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID,
						"null",  "fail", "initial check", "token is null", "none"), "Please select an identifier.", 1);
			}
			fail("Please select an identifier.");
		}

		/* Find the declaration */
		if (tokenToCast.findNearestAncestor(CInitDeclarator.class) == null) {
			declarationToken = followDeclaration(tokenToCast);
		}else{
			declarationToken = tokenToCast;
		}
		
		/*
		 * Take the declaration and find all incoming references to it.
		 */
		referenceTokens = followNameBinding(declarationToken, Direction.INCOMING.ordinal());
		
		if (declarationToken == null) {
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID,
						tokenToCast.toString(),  "fail", "initial check", "declaration is null", "none"), "Cannot find the declaration of the identifier.", 1);
			}
			fail("Cannot find the declaration of the identifier.");
		}
		CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class); 
		String functionString = "";
		if (functionDef == null) {
			functionString = "global";
		} else {
			functionString = functionDef.getDeclarator().toString();
		}
		// Every failure below ends the check, because fail raises PreconditionFailure. The DEBUG
		// log is written first, so a record exists for each rejected case.
		if (referenceTokens == null || referenceTokens.size() == 0) {
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID,
						tokenToCast.toString(),  "fail", "initial check", "no references", functionString), "The identifier has not been used.", 1);
			}
			fail("The identifier has not been used.");
		}
		// Integer type is checked before unsafe use, so a non-integer token is always reported as
		// "not an integer".
		if (!isIntegerType()) {
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID,
						tokenToCast.toString(),  "fail", "initial check", "not an integer", functionString), "The selected token is not of integer type.", 1);
			}
			fail("The selected token is not of integer type.");
		}
		if (!isUnsafe()) {
			if (DEBUG) {
				log.writeElement("test", log.createTestAttributes(testID,
						tokenToCast.toString(),  "fail", "initial check", "used safely", functionString), "The selected token has not been used in an unsafe context.", 1);
			}
			fail("The selected token has not been used in an unsafe context.");
		}
	}
	
	public String getName() {
		return "Change Integer Type";
	}

	public String getShortName() {
		return "CIT";
	}

	public Quality getQuality() {
		return Quality.IN_TESTING;
	}

	/**
	 * Finds the top level expression node of a token or statement
	 * 
	 * @param token
	 *            Token to examine
	 * @return Expression node, or the given node if it is not inside a statement
	 */
	private IASTNode followToExpression(IASTNode token) {
		// This branch only prints a message when the token text is "len". It has no effect on the
		// result.
		if(token.toString().trim().equals("len")){
			System.out.println("Stopping here for debugging");
		}
		IASTNode temp = token;
		ICStatement stmt = temp.findNearestAncestor(ICStatement.class);
		if (stmt != null) {
			// A reference whose nearest statement is a compound statement lies in a declaration,
			// so its init-declarator is returned. If none is found, the whole process exits.
			if (stmt instanceof CCompoundStatement) {
				CInitDeclarator initDec= token.findNearestAncestor(CInitDeclarator.class);
				if(initDec != null){
					return initDec;
				}else{
					System.out.println("Didn't find init declarator after finding ccompoundstatement for expression");
					System.exit(1);
				}
			}

			// The for-statement parts are tried in this fixed order, and the first part that
			// contains the token is returned. A token in the loop body falls through to return the
			// token itself.
			if (stmt instanceof CForStatement) {
				CForStatement forStmt = (CForStatement) stmt;
				if (forStmt.getDeclaration() != null) {
					IASTNode statement = forStmt.getDeclaration();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
				if (forStmt.getExpression() != null) {
					IASTNode statement = forStmt.getExpression();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
				if (forStmt.getExpression2() != null) {
					IASTNode statement = forStmt.getExpression2();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
				if (forStmt.getInitExpression() != null) {
					IASTNode statement = forStmt.getInitExpression();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
				if (forStmt.getLoopExpression() != null) {
					IASTNode statement = forStmt.getLoopExpression();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
				if (forStmt.getTestExpression() != null) {
					IASTNode statement = forStmt.getTestExpression();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
				}
			} else {
				// For do-while, only the condition is accepted. A token anywhere else in the loop
				// terminates the process.
				if (stmt instanceof CDoStatement) {
					CDoStatement doStmt = ((CDoStatement) stmt);
					IASTNode statement = doStmt.getExpression();
					if (isNodeInsideNode(token, statement)) {
						return statement;
					}
					System.err.println("Unable to extract expression of token from do-while.");
					System.exit(1);
				} else {
					// For any other statement, the first expression in it is returned, even if the
					// token lies in a different expression of that statement.
					return stmt.findFirst(ICExpression.class);
				}
			}

		}

		return temp;
	}

	/**
	 * Finds the declaration for the given token reference
	 * 
	 * @param token
	 *            Token to find the declaration for.
	 * @return The declaration found for the referenced token.
	 */
	private Token followDeclaration(Token token) throws PreconditionFailure {
		CTokenRef tokenRef = CVPG.getInstance().getTokenRef(token);
		Set<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
		// More than one declaration makes the refactoring fail. With none, the token's own node is
		// treated as the declaration.
		if (declarationTokenRefs.size() > 1) {
			// Declared ambiguously
			fail(tokenToCast.getText() + " is ambiguously declared");
		} else if (declarationTokenRefs.isEmpty()) {
			return tokenRef.getASTNode();
		}
		return declarationTokenRefs.iterator().next().getASTNode();
	}

	/**
	 * Checks if the selected token is of integer type.
	 * 
	 * @return True if the selected token is of integer type, false otherwise.
	 */
	protected boolean isIntegerType() {
		CIdentifierExpression idExpression = tokenToCast.findNearestAncestor(CIdentifierExpression.class);
		Type modifiedType;
		String derivedTypeString;
		// The identifier-expression check runs first, and its result returns immediately. The
		// declaration check is only reached when that path yields no type string.
		if (idExpression != null) { // Is expression, not declaration
			modifiedType = Type.unqualifiedTypeOf(Type.of(idExpression));
			modifiedType = convertToPointer(modifiedType);
			if (modifiedType != null) {
				derivedTypeString = modifiedType.toString();
				if (derivedTypeString != null) {
					int intRank = IntegerHierarchy.getInstance().getRank(derivedTypeString);
					// A rank of 0 means the type string is not in the integer hierarchy.
					return intRank != IDataSet.UNDEFINED;
				}
			}
		}
		if (tokenToCast.findNearestAncestor(CInitDeclarator.class) != null) {
			modifiedType = Type.unqualifiedTypeOf(Type.getDeclarationType(tokenToCast));
			modifiedType = convertToPointer(modifiedType);
			if (modifiedType != null) {
				derivedTypeString = modifiedType.toString();
				if (derivedTypeString != null) {
					int intRank = IntegerHierarchy.getInstance().getRank(derivedTypeString);
					return intRank != IDataSet.UNDEFINED;
				}
			}
		}
		return false;
	}
	

	/**
	 * Turns an array type into a pointer type with one pointer level per
	 * dimension; other types are returned unchanged.
	 * 
	 * @param type
	 * @return
	 */
	private Type convertToPointer(Type type) {
		if (type instanceof ArrayType) {
			int[] dimensions = ((ArrayType)type).getDimensions();
			Type innerType = ((ArrayType)type).getElementType();
			Type pointerType = new PointerType(innerType);
			// The element type is wrapped once per dimension. For example, int[3][4] has 2
			// dimensions and becomes int**.
			for (int i = 0; i < (dimensions.length - 1); i++) {
				pointerType = new PointerType(pointerType);
			}
			return pointerType;
		}
		return type;
	}

	/**
	 * Determines if the selected token is used in an unsafe manner. Used in
	 * initial checks.
	 * 
	 * @return True if selected token is used in an unsafe manner, false
	 *         otherwise.
	 */
	private boolean isUnsafe() {
		/*
		 * Check all references to variable to make sure at least one is in an
		 * unsafe context
		 */
		for (Token referenceToken : referenceTokens) {
			// reference is in a function call
			CFunctionCallExpression functionCall = referenceToken.findNearestAncestor(CFunctionCallExpression.class);
			CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class); 
			String functionString = "";
			if (functionDef == null) {
				functionString = "global";
			} else {
				functionString = functionDef.getDeclarator().toString();
			}
			// reference is in a sensitive function call
			if (functionCall != null && functionCall.getFunction() instanceof CIdentifierExpression
					&& isSensitiveFunction(((CIdentifierExpression) (functionCall.getFunction())).getIdentifier()
							.getText())) {
				if (DEBUG) {
					log.writeElement("test", log.createTestAttributes(testID,
							tokenToCast.toString(),  "pass", "token used unsafe", "in unsafe function", functionString), null, 0);
				}
				return true;
			} else {
				// Any enclosing control statement counts, even when the reference is in the body
				// rather than the condition.
				if (referenceToken.findNearestAncestor(CIfStatement.class) != null
						|| referenceToken.findNearestAncestor(CWhileStatement.class) != null
						|| referenceToken.findNearestAncestor(CDoStatement.class) != null
						|| referenceToken.findNearestAncestor(CForStatement.class) != null
						|| referenceToken.findNearestAncestor(CSwitchStatement.class) != null) {
					
					if (DEBUG) {
						log.writeElement("test", log.createTestAttributes(testID,
								tokenToCast.toString(),  "pass", "token used unsafe", "in control statement", functionString), null, 0);
					}
					return true;
				} else {
					// check if reference is in array access expression
					if (referenceToken.findNearestAncestor(CArrayAccessExpression.class) != null) {
						if (DEBUG) {
							log.writeElement("test", log.createTestAttributes(testID,
									tokenToCast.toString(),  "pass", "token used unsafe", "in array access", functionString), null, 0);
						}
						return true;
					}

					// check if reference is in return statement
					if (referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
						if (DEBUG) {
							log.writeElement("test", log.createTestAttributes(testID,
									tokenToCast.toString(),  "pass", "token used unsafe", "in return statement", functionString), null, 0);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Determines if a function name is in the set of sensitive functions being
	 * tracked.
	 * 
	 * @param functionName
	 *            Name of the function being examined.
	 * @return True if the function is being tracked, false otherwise
	 */
	private boolean isSensitiveFunction(String functionName) {
		// A linear scan with equals, so names must match exactly, including case.
		for (String sensitiveFunction : sensitiveFunctions) {
			if (sensitiveFunction.equals(functionName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Traverses name binding, starting at given token.
	 * 
	 * @param passedToken
	 *            Token to start traversal from.
	 * @param direction
	 *            Direction of name binding (incoming or outgoing)
	 * @return Tokens of the name binding.
	 */
	private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
		Iterable<CTokenRef> tokenRefs = null;
		ArrayList<Token> tokens = new ArrayList<Token>();
		CVPG.getInstance().getTokenRef(passedToken);
		// Direction is passed as its ordinal. Any value other than OUTGOING's ordinal is treated
		// as incoming.
		if (direction == Direction.OUTGOING.ordinal()) {
			tokenRefs = NameBinding.findDeclaration(passedToken);
		} else {
			tokenRefs = NameBinding.findReferences(passedToken);
		}

		if (tokenRefs != null) {
			for (CTokenRef tokenRef : tokenRefs) {
				tokens.add(tokenRef.getASTNode());
			}
		}

		return tokens;
	}
	
	// ----------------UTILITY METHODS----------------

	/**
	 * Returns the global top-most AST node in the selection. If none of the
	 * selected nodes are of the specified reference type, null is returned.
	 * The type is specified as an argument. If such a node does exist, then it
	 * returns the first node of that type in a depth-first preorder
	 * traversal, unless the selection is entirely contained in a single node,
	 * in which case an AST traversal is performed to find the smallest such
	 * node.
	 * 
	 * @param nodeType
	 *            The reference type of the node to find
	 * @param node
	 *            The node to start the search from
	 */
	protected <T> T findInSelected(Class<T> nodeType, Object node) {
		T result;
		// The innermost node containing the selection is preferred. Nodes lying inside the
		// selection are the fallback.
		result = topDownNodeSearch(nodeType, node);
		if (result != null) {
			return result;
		}

		result = bottomUpNodeSearch(nodeType, node);
		return result;
	}

	protected <T> T bottomUpNodeSearch(Class<T> nodeType, Object node) {

		T result = null;
		try {
			Method getChildren = node.getClass().getMethod("getChildren");
			for (Object child : (Iterable<?>) getChildren.invoke(node)) {
				result = bottomUpNodeSearch(nodeType, child);
				if (result != null) {
					return result;
				}
			}

			// After the children's subtrees yield nothing, this node is tested, a node without
			// children such as a token too. If it lies in the selection, the outermost ancestor
			// also inside the selection is returned.
			if (IASTNode.class.isAssignableFrom(node.getClass()) && nodeInSelection(nodeType, (IASTNode)node)) {
				result = (T) node;
				for (Object parent = ((IASTNode)node).getParent(); parent != null; parent = ((IASTNode)parent).getParent()) {
					if (nodeInSelection(nodeType, (IASTNode)parent)) {
						result = (T) parent;
					}
				}
				return result;
			}
		} catch (Exception e) {
			throw new Error(e);
		}
		return result;
	}

	protected <T> boolean nodeInSelection(Class<T> nodeType, IASTNode node) {

		try {
			Object firstToken = node.getClass().getMethod("findFirstToken").invoke(node);
			Object lastToken = node.getClass().getMethod("findLastToken").invoke(node);
			if (firstToken == null || lastToken == null) {
				return false;
			}
			int firstOffset = ((Integer) firstToken.getClass().getMethod("getOffset").invoke(firstToken))
					.intValue();
			int lastOffset = ((Integer) lastToken.getClass().getMethod("getOffset").invoke(lastToken)).intValue();
			// The end offset is exclusive, e.g. a token at offset 10 with length 3 gives 13.
			lastOffset += ((Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken)).intValue();

			// The node must lie fully within the selection range and be of the requested type.
			if (firstOffset >= editorSelectionOffset && lastOffset <= editorSelectionOffset
					+ editorSelectionLength && nodeType.isAssignableFrom(node.getClass())) {
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Returns the innermost node of the given type whose range contains the
	 * whole editor selection, or null if there is none.
	 */
	protected <T> T topDownNodeSearch(Class<T> nodeType, Object node) {
		T result = null;
		try {
			Method getChildren = node.getClass().getMethod("getChildren");
			for (Object child : (Iterable<?>) getChildren.invoke(node)) {
				if (IASTNode.class.isAssignableFrom(child.getClass())) {

					Object firstToken = child.getClass().getMethod("findFirstToken").invoke(child);
					Object lastToken = child.getClass().getMethod("findLastToken").invoke(child);
					if (firstToken == null || lastToken == null) {
						continue;
					}
					int firstOffset = ((Integer) firstToken.getClass().getMethod("getOffset").invoke(firstToken))
							.intValue();
					int lastOffset = ((Integer) lastToken.getClass().getMethod("getOffset").invoke(lastToken))
							.intValue();
					lastOffset += ((Integer) lastToken.getClass().getMethod("getLength").invoke(lastToken)).intValue();

					// A child qualifies when its range covers the whole selection. A deeper match
					// wins, and the child itself is used only if nothing below matches.
					if (firstOffset <= editorSelectionOffset && lastOffset >= editorSelectionOffset
							+ editorSelectionLength) {
						result = topDownNodeSearch(nodeType, child);
						if (result == null) {
							if (nodeType.isAssignableFrom(child.getClass())) {
								return (T) child;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new Error(e);
		}

		return result;
	}

	/**
	 * Finds references of a token.
	 * 
	 * @param token
	 *            Token to find references of
	 * @return Tokens that correspond to the references of the given token.
	 */
	private Iterable<Token> reverseNameBinding(Token token) {
		CVPG vpg = CVPG.getInstance();
		if (vpg == null) {
			return null;
		}

		Set<Token> tokens = new HashSet<Token>();
		vpg.getTokenRef(token);
		Iterable<CTokenRef> declarationTokenRefs = NameBinding.findReferences(token);
		if (declarationTokenRefs != null) {
			for (CTokenRef declarationTokenRef : declarationTokenRefs) {
				tokens.add(declarationTokenRef.getASTNode());
			}
		}

		return tokens;
	}

	/**
	 * Runs the checks and the transformation and returns the resulting patch.
	 */
	public IPatch run(IErrorLog log, IProgressReporter progressReporter) {
		try {
			if (astOfFileInEditor == null) {
				fail("The file (" + fileInEditor.getName() + ") could not be parsed.");
			} else {
				doCheckInitialConditions(log, progressReporter);
				// Each later phase runs only while no fatal error has been logged. A
				// PreconditionFailure from any phase becomes a fatal error and the patch is still
				// returned.
				if (!log.containsFatalError()) {
					doValidateUserInput(log, progressReporter);
					if (!log.containsFatalError()) {
						doTransform(log, progressReporter);
						// The modified AST is turned into a change only when no patch entries were
						// added directly.
						if (patchBuilder.isEmpty()) {
							addChangeFromModifiedAST(fileInEditor);
						}
					}
				}
			}
		} catch (PreconditionFailure error) {
			log.addFatalError(error.getMessage());
		}

		return patchBuilder.getPatch();
	}

	protected <T> boolean isNodeInsideNode(IASTNode innerNode, IASTNode outerNode) {
		try {
			System.out.println(innerNode.findFirstToken());
			Token innerFirstToken = innerNode.findFirstToken();
			Token innerLastToken = innerNode.findLastToken();
			Token outerFirstToken = outerNode.findFirstToken();
			Token outerLastToken = outerNode.findLastToken();
			if (innerFirstToken == null || innerLastToken == null || outerFirstToken == null || outerLastToken == null) {
				return false;
			}
			int innerFirstOffset = innerFirstToken.getOffset();
			int innerLastOffset = innerLastToken.getOffset();
			innerLastOffset += innerLastToken.getLength();
			int outerFirstOffset = outerFirstToken.getOffset();
			int outerLastOffset = outerLastToken.getOffset();
			outerLastOffset += outerLastToken.getLength();

			// Containment is inclusive at both ends, so a node is inside itself.
			if (outerFirstOffset <= innerFirstOffset && innerLastOffset <= outerLastOffset) { 
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	public boolean reinitialize() {
		return true;
	}
	
}
