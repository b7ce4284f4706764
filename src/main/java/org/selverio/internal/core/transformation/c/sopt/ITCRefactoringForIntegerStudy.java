package org.selverio.internal.core.transformation.c.sopt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.sopt.aic.ReferenceCheckerDataObject;
import org.selverio.internal.core.transformation.c.sopt.aic.ReferenceCheckerForEmpiricalStudy;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.DataSetType;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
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

/**
 * Integer Type Change refactoring used for the integer study. Collects the
 * uses of an integer variable and logs the type information of each use.
 */
public class ITCRefactoringForIntegerStudy extends CRefactoring {

	/**
	 * The Token that we are trying to find incompatible usage of.
	 */
	private Token tokenToCast = null;

	private ArrayList<Token> referenceTokens;

	private Token declarationToken;
	
	private HashSet<String> sensitiveFunctions;
	
	private IntegerStudyITCFileMaker log;
	
	private boolean DEBUG;
	
	private int testID = 0;
	
	private String tokenDeclaredAsString = "";
	
	public void setTestId(int newID) {
		testID = newID;
	}
	
	public void setTokenUsageString(String tokenUsageString) {
		tokenDeclaredAsString = tokenUsageString;
	}

	public ITCRefactoringForIntegerStudy() {

		initializeSensitiveFunctions();
		IntegerHierarchy.getInstance().initialize(DataSetType.ILP32);
		
		DEBUG = DebugFlag.getInstance().getDebugBool();
		
		log = IntegerStudyITCFileMaker.getInstance();
	}

	public void setTokenToCast(Token newToken) {
		tokenToCast = newToken;
	}

	// TODO add incoming and outgoing to token definition.
	private enum Direction {
		OUTGOING, INCOMING
	}

	/**
	 * initializes sensitive functions
	 */
	private void initializeSensitiveFunctions() {
		// TODO Use the Column Strings in getSensitiveFunctions instead.
		sensitiveFunctions = SoptUtilities.getSensitiveFunctions();
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

	}

	protected HashSet<ChangeObject> getITCRefactoringChanges() {
		HashSet<ChangeObject> changes;
		changes = new HashSet<ChangeObject>();
		HashSet<ICExpression> expressions = new HashSet<ICExpression>();
		
		// This has to add all the different nodes the Reference Tokens are found in, whether it is a declaration, an expression, etc. 
		// There is enough difference between the types of contexts each could appear in to seperate them like this.
		for (Token referenceToken : referenceTokens) {
			IASTNode enclosingExpression = followToExpression(referenceToken);
			if (enclosingExpression != null && enclosingExpression instanceof ICExpression){
				expressions.add((ICExpression) enclosingExpression);
			}
		}
		
		// Casts are collected per distinct enclosing expression, so two references inside one
		// expression are looked up once.
		for (ICExpression expression : expressions) {
			Set<ChangeObject> localChanges =  ITCChangeObject.findCast(expression, declarationToken);
			// make sure local changes wasn't null because nothing could be found.
			if(localChanges != null)
				changes.addAll(localChanges);
		}
		 
	
		// Go through the expressions that need changed and make sure all of them are accounted for.
		for(ICExpression expression : expressions) {
			boolean expressionAccountedFor = false;
			for (ChangeObject change : changes) {
				if (expression.toString().trim().equals(
						change.getExpression().toString().trim())
						&& change.getModification().equals(ChangeObject.ModificationType.INFO)) {
					change.setModification(ChangeObject.ModificationType.EXPRESSIONTYPECHANGE);
					expressionAccountedFor = true;
					break;
				}
			}
			if (!expressionAccountedFor){
				System.out.println("Expression not accounted for: " +expression.toString());
			}
		}
	

		// The declaration token is assumed to lie under an init declarator here; a parameter gives
		// null, and the check below only avoids dereferencing it because the string test fails
		// first for parameters.
		CInitDeclarator initDeclarator = declarationToken
				.findNearestAncestor(CInitDeclarator.class);

		// handle the case when token was declared with an initializer. Actually
		// still must make sure expressions are all taken care of. Have to make
		// sure nothing got left out.
		if (tokenDeclaredAsString
				.equals("class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator")
				&& initDeclarator.getInitializer() != null) {
			Set<ChangeObject> declarationChanges = ITCChangeObject.findCast(initDeclarator,
					declarationToken);
			// add all the declarations, making sure it wasn't null because
			// nothing could be found.
			if (declarationChanges != null)
				changes.addAll(declarationChanges);

			// Check whether the init declarator already has a type change
			// recorded; otherwise promote its INFO change.
			boolean expressionAccountedFor = false;
			for (ChangeObject change : changes) {
				if (initDeclarator.toString().trim().equals(
						change.getExpression().toString().trim())
						&& (change.getModification().equals(
								ChangeObject.ModificationType.TYPECHANGE) || change
								.getModification().equals(
										ChangeObject.ModificationType.NOTYPECHANGE))) {
					expressionAccountedFor = true;
					break;
				}
			}
			if (!expressionAccountedFor) {
				for (ChangeObject change : changes) {
					if (initDeclarator
							.toString()
							.trim()
							.equals(change.getExpression().toString()
									.trim())
							&& change.getModification().equals(
									ChangeObject.ModificationType.INFO)) {
						change.setModification(ChangeObject.ModificationType.EXPRESSIONTYPECHANGE);
						break;
					}

				}
			}
		}
		return changes;
	}
	
	/**
	 * Returns the type the reference checker derives from all changes, or null when it finds none;
	 * a null result is logged as "no change" in logITCChangeInfo.
	 */
	protected Type getTypeToChangeTo(HashSet<ChangeObject> changes) {
		Type typeToChangeTokenTo = null;

		// Get type to change token to from most restrictive case
		ReferenceCheckerForEmpiricalStudy ref = new ReferenceCheckerForEmpiricalStudy(
				declarationToken);
		typeToChangeTokenTo = ref.checkIfSameTypeWithPointers(changes);

		return typeToChangeTokenTo;
	}

	/**
	 * changes the type of the tokenToCast Ex: if int a; changes to long a;
	 */

	protected void changeTypeInFile(Type typeToChangeTokenTo) {
		if (typeToChangeTokenTo != null) {
			CInitDeclarator initDec = declarationToken
					.findNearestAncestor(CInitDeclarator.class);

			CDeclaration dec = declarationToken
					.findNearestAncestor(CDeclaration.class);
			IASTListNode<ICDeclarationSpecifier> decTypeList = dec.getDeclarationSpecifiers();
			
			IASTListNode<CInitDeclarator> declaredVariables = dec.getInitDeclaratorList();
			int changedDecSpot = 0;
			String resultingDeclarations = "";
			boolean addedPossibleCommentBefore = false;
			String[] declarations= new String[declaredVariables.size()];
			for (int i = 0; i < declaredVariables.size(); i++) {
				// Declarators are matched to the target by identifier text, so another declarator
				// with the same name in the list would also be treated as the target.
				if(!DeclaratorUtil.getDeclaratorIdentifier(declaredVariables.get(i).getDeclarator()).getText().equals(declarationToken.getText())) {
					// Only the first untouched declarator keeps the whitespace and comments before
					// the specifiers; later ones drop everything before the first newline so that
					// leading text is not copied again.
					if(addedPossibleCommentBefore) {
						int pos =decTypeList.toString().indexOf("\n");
						if(pos >-1)
							declarations[i] = decTypeList.toString().substring(pos)+" "+declaredVariables.get(i)+";";
						else
							declarations[i] = decTypeList.toString()+" "+declaredVariables.get(i)+";";
					} else {
						declarations[i] = decTypeList.toString() + " " + declaredVariables.get(i)+";";
						addedPossibleCommentBefore=true;
					}
				} else {
					changedDecSpot = i;
				}
			}
			CDeclaration newNode = null;
			ASTListNode<CDeclaration> newNodes = new ASTListNode<CDeclaration>();
			try {
				// If an untouched declarator already carries the leading text, the changed one
				// also starts at its first newline; otherwise the full whitespace before the first
				// specifier token is kept.
				if(addedPossibleCommentBefore) {
					int pos = decTypeList.get(0).findFirstToken().getWhiteBefore().indexOf("\n");
					if(pos>-1)
						declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore().substring(pos)+typeToChangeTokenTo.toString() + " " + initDec.toString()+";";
					else
						declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore()+typeToChangeTokenTo.toString() + " " + initDec.toString()+";";
				} else {
					declarations[changedDecSpot] = decTypeList.get(0).findFirstToken().getWhiteBefore()+typeToChangeTokenTo.toString() + " " + initDec.toString()+";";
				}
				for(int i =0; i<declarations.length;i++) {
					resultingDeclarations+=declarations[i];
				}
				for(int i = 0; i<declarations.length;i++) {
					newNode = (CDeclaration) new CParser().parseDeclaration(
							new Lexer(declarations[i]));

					newNodes.add(newNode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				for (int i = 0; i < declarations.length; i++) {
					try {
						newNode = (CDeclaration) new CParser()
							.parseDeclaration(new Lexer(declarations[i]));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					newNodes.add(newNode);
				}
			}
		}
	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

		HashSet<ChangeObject> changes = getITCRefactoringChanges();
		Type typeToChangeTokenTo = getTypeToChangeTo(changes);

		//If debugging
		if(DEBUG) {
			logITCChangeInfo(changes,typeToChangeTokenTo);
		}

	}

	/**
	 * Logs the variable information and every individual use found in the
	 * changes.
	 */
	private void logITCChangeInfo(HashSet<ChangeObject> changes, Type typeToChangeTokenTo) {

		// referenceTokens is non-empty here because doCheckInitialConditions fails on an empty
		// list.
		Token reference = referenceTokens.get(0);

		ReferenceCheckerForEmpiricalStudy ref = new ReferenceCheckerForEmpiricalStudy(
				declarationToken);
		ArrayList<ReferenceCheckerDataObject> rcdoArray = null;

		int useCount = 0;
		// Only ITC changes that are no longer INFO count as uses; this count is logged as the use
		// total.
		for(ChangeObject change : changes) {
			if(change.getModification() != ChangeObject.ModificationType.INFO && change instanceof ITCChangeObject) {
				useCount++;
			}
		}

		try {
			rcdoArray = ref.checkReferences(changes);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure in the reference check ends the whole process rather than logging a
			// partial record.
			System.exit(1);
		}

		CFunctionDefinition functionDef = tokenToCast
				.findNearestAncestor(CFunctionDefinition.class);
		String functionString;
		if (functionDef == null) {
			functionString = "global";
		} else {
			functionString = DeclaratorUtil.getDeclaratorIdentifier(
					functionDef.getDeclarator()).toString().trim();
		}
		
		int total = 0;

		// Create the array that holds the number of changes per type that
		// should occur
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		// Only uses the checker marks important are counted, keyed by the type's text; for example
		// two "long" and one "int" give total 3.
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
		String declaredAsString = "";
		// The variable is logged as "local" only for the exact CDeclarator class name; every other
		// value, including an empty string, is logged as "parameter".
		if (tokenDeclaredAsString
				.equals("class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator")) {
			declaredAsString = "local";
		} else {
			declaredAsString = "parameter";
		}

		if (typeToChangeTokenTo != null) {
			// The first reference may have no enclosing expression, for instance a declaration;
			// the second is then used, which needs at least two references or an index error
			// follows.
			if(reference.findNearestAncestor(ICExpression.class) == null) {
				reference = referenceTokens.get(1); //reference token was probably a function declaration if not null
			}
			log.printStartVariableInformation(log.getFileBeingStudied(),
					functionString, reference.toString().trim(),
					declaredAsString, Type.of(
							reference.findNearestAncestor(ICExpression.class))
							.toString(), String.valueOf(useCount),
					String.valueOf(true), typeToChangeTokenTo.toString());
		} else {
			
			if(reference.findNearestAncestor(ICExpression.class) == null) {
				reference = referenceTokens.get(1); //reference token was probably a function declaration if not null
			}
			log.printStartVariableInformation(log.getFileBeingStudied(),
					functionString, reference.toString().trim(),
					declaredAsString, Type.of(
							reference.findNearestAncestor(ICExpression.class))
							.toString(), String.valueOf(useCount),
					String.valueOf(false), Type.of(
							reference.findNearestAncestor(ICExpression.class))
							.toString());
		}

		//This whole expression is used to put the data stored in hash into the format for printing.
		ArrayList<String> percentChangesArray = new ArrayList<String>();
		// Each type gives four entries: name-count, count, name-percent, rounded percent. For 2 of
		// 3 the percent is round(66.67) = 67. Spaces become dashes, and "*" later becomes
		// "pointer". The list ends with "out-of" and the total; with total 0 and no keys only that
		// pair appears. The array is built but not passed to the log.
		for (String key : hash.keySet()) {
			percentChangesArray.add(key.replaceAll(" ", "-") + "-count");
			percentChangesArray.add(new Integer(hash.get(key)).toString());
			percentChangesArray.add(key.replaceAll(" ", "-") + "-percent");
			percentChangesArray.add(new Long(Math.round(
					(double) hash.get(key) / total * 100)).toString());
		}
		percentChangesArray.add("out-of");
		percentChangesArray.add(new Integer(total).toString());
		String[] temp = new String[percentChangesArray.size()];
		temp = percentChangesArray.toArray(temp);
		for(int i = 0; i<temp.length; i++) {
			temp[i] = temp[i].replace("*", "pointer");
		}

		// Print individual usage changes
		for (ChangeObject change : changes) {
			if (change.getModification() != ChangeObject.ModificationType.INFO) {
				if (change instanceof ITCChangeObject) {
					String classString = change.getExpression().getClass().toString();
					classString = classString.substring(classString
						.indexOf("generated.") + 10);
					if(((ITCChangeObject) change).getCastType() == null) System.out.println("Hello");
					System.out.println(((ITCChangeObject) change).getCastType());
					
					System.out.println(change.getExpression());
					System.out.println(classString);

					// Always counts how many times in an expression it might
					// occur.
					int tokenCount = 0;
					Iterator<CIdentifierExpression> idenIter = change
							.getExpression().collectAll(
									CIdentifierExpression.class).iterator();
					while (idenIter.hasNext()) {
						CIdentifierExpression iden = idenIter.next();
						if (iden.getIdentifier().getText().equals(
								tokenToCast.getText())) {
							tokenCount++;
						}
					}

					// checks declarators as well as identifiers.. Catches array
					// declaration statements.
					if (tokenCount == 0) {
						Iterator<CDeclarator> decIter = change.getExpression().collectAll(CDeclarator.class).iterator();
						while (decIter.hasNext()) {
							CDeclarator iden = decIter.next();
							if (iden.getDirectDeclarator().getIdentifier()
									.getText().equals(tokenToCast.getText())) {
								tokenCount++;
							}
						}
					}
					//need to print out the expression that should be happening.
					if (tokenCount == 0) {
						System.out.println("Token: " + tokenToCast);
						System.out.println("Expression: |"
								+ change.getExpression() + "|");
						System.out.println("Expression parent: "
								+ change.getExpression().findNearestAncestor(
										ICStatement.class));
						System.out.println("Shouldn't be here.");
					}

					try {
						if (ref != null) {
							if (change != null) {
								
								ReferenceCheckerDataObject rcdo = null;
								rcdo = ref.checkReference((ITCChangeObject)change);

								/**
								 * No result is treated the same as not finding where to change.
								 */
								if(rcdo == null) {
									System.out.println(change.getExpression());
									System.out.println("Result equals null");
									
									HashSet<ICExpression> expressions = new HashSet<ICExpression>();
									for (Token referenceToken : referenceTokens) {
										IASTNode enclosingExpression = followToExpression(referenceToken);
										if (enclosingExpression != null && enclosingExpression instanceof ICExpression) {
											expressions.add((ICExpression) enclosingExpression);
										}
									}
									//TODO Need to start looking at how many different bhvs might occur.
									System.out.println("Stopping here.");
								}
								System.out.println("Declaration Token: "+declarationToken);
								System.out.println(change.getExpression().toString().trim());
								System.out.println("Parent: "+ change.getExpression().getParent().toString().trim());
								System.out.println(classString);
								System.out.println("File: "+fileInEditor.getName());
								//easiest workaround to avoid rank 0 types.
								String typeString;
								int mismatchCount;
								ArrayList<Type> mismatchedTypes;
								if(rcdo != null) {
									typeString = rcdo.getType().toString();
									mismatchCount = rcdo.getTypeMismatchCount();
									mismatchedTypes = rcdo.getMismatchTypes();
								} else {
									typeString = "void type";
									mismatchCount = 0;
									mismatchedTypes =new ArrayList<Type>();
								}
								
								System.out.println(typeString);
								log.printSingleUseInformation(typeString,
										tokenCount, change.getExpression()
												.toString().trim(), classString,
										mismatchCount, mismatchedTypes);
							} else {
								System.out.println("change equals null");
								System.exit(1);
							}
						} else {
							System.out.println("ref equals null");
							System.exit(1);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						System.exit(1);
					}

				} else
					System.out.println("Catching it.");
			}
		}
		// Closes the record opened by printStartVariableInformation; it must run after all
		// single-use lines.
		log.printEndVariableInformation();

		// TODO If everything is equal to RankDifference 0, we don't have to
		// tell the tool that it needs to be changed.
	}

	/**
	 * Checks to see if a) A identifier is selected. b) The identifier exists
	 * either in the global or local symbol table. d) The identifier is used
	 * somewhere else in the code. (a def^1 usage chain) e) The identifier is
	 * of an integer type. f) The variable is used unsafely (cpe sensitive)
	 */
	@Override
	protected void doCheckInitialConditions(IErrorLog status,
			IProgressReporter pm) throws PreconditionFailure {

		// A token set through setTokenToCast takes priority over the editor selection.
		if (tokenToCast == null) {
			tokenToCast = findInSelected(Token.class, astOfFileInEditor);
		}

		if (tokenToCast == null) {
			fail("Please select an identifier.");
		}

		// A token outside an init declarator is a use, so its declaration is looked up; a token
		// inside one is taken as the declaration itself.
		if (tokenToCast.findNearestAncestor(CInitDeclarator.class) == null) {
			declarationToken = followDeclaration(tokenToCast);
			//TODO deal with finding declaration token in other pages.
			System.out.println("!!!!!!!!!Setting declarationToken");
		} else {
			declarationToken = tokenToCast;
		}

		// References are gathered before the null checks below, so a null declaration token
		// reaches followNameBinding first.
		referenceTokens = followNameBinding(declarationToken,
				Direction.INCOMING.ordinal());

		// a Token is selected?
		if (tokenToCast == null) {
			fail("Please select an identifier.");
		}

		// b identifier exists?
		if (declarationToken == null)

		{
			fail("Cannot find the declaration of the identifier.");
		}
		
		CFunctionDefinition functionDef = declarationToken
				.findNearestAncestor(CFunctionDefinition.class);
		String functionString;
		if (functionDef == null) {
			functionString = "global";
		} else {
			functionString = functionDef.getDeclarator().toString();
		}

		// c TBDw
		// d identifier is used somewhere?
		if (referenceTokens == null || referenceTokens.size() == 0) {
			fail("The identifier has not been used.");
		}

		// e integer type?
		if (!isIntegerType()) {
			fail("The selected token is not of integer type.");
		}

		// f unsafe?
		if (!isUnsafe()) {
			fail("The selected token has not been used in an unsafe context.");
		}
	}

	@Override
	public String getName() {
		return "Change Integer Type";
	}

	@Override
	public String getShortName() {
		return "CIT";
	}

	@Override
	public Quality getQuality() {
		return Quality.IN_TESTING;
	}

/**
 * This is used to go from an expression or declaration token to the 
 * correct part of the tree to work with.
 */
	private IASTNode followToExpression(IASTNode token) {
		// Every token whose text trims to "len" prints a line to stdout before the walk begins;
		// the result does not depend on it.
		if(token.toString().trim().equals("len")) {
			System.out.println("Stopping here for debugging");
		}
		IASTNode temp = token;
		ICStatement stmt = temp.findNearestAncestor(ICStatement.class);

		if (stmt != null) {

			// A reference directly inside a compound block is taken to sit in a declaration, so
			// the enclosing init declarator stands for it; if none is found the whole process
			// exits.
			if(stmt instanceof CCompoundStatement) {
				CInitDeclarator initDec = token
						.findNearestAncestor(CInitDeclarator.class);
				if(initDec != null) {
					return initDec;
				} else {
					System.out.println("Didn't find init declarator after finding ccompoundstatement for expression");
					System.exit(1);
				}
			}
			
			// For a for-loop the token is matched against each header part in turn (declaration,
			// expression, expression2, init, loop, test) and the first part containing it wins; a
			// token in none of them, such as one in the loop body, falls back to the token itself.
			if (stmt instanceof CForStatement) {
				CForStatement forStmt = (CForStatement) stmt;

				if (forStmt.getDeclaration() != null) {
					IASTNode statement = forStmt.getDeclaration();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				if (forStmt.getExpression() != null) {
					IASTNode statement = forStmt.getExpression();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				if (forStmt.getExpression2() != null) {
					IASTNode statement = forStmt.getExpression2();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				if (forStmt.getInitExpression() != null) {
					IASTNode statement = forStmt.getInitExpression();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				if (forStmt.getLoopExpression() != null) {
					IASTNode statement = forStmt.getLoopExpression();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				if (forStmt.getTestExpression() != null) {
					IASTNode statement = forStmt.getTestExpression();
					if (isNodeInsideNode(token, statement))
						return statement;
				}

				return temp;

			} else if (stmt instanceof CDoStatement) {
				CDoStatement doStmt = (CDoStatement) stmt;
				IASTNode statement = doStmt.getExpression();
				if (isNodeInsideNode(token, statement))
					return statement;
				System.err
						.println("Unable to extract expression of token from do-while.");
				System.exit(1);
				return null;
			} else { // The statement is some form of expression that we can
						// find the first expression inside of and go off of
				return stmt.findFirst(ICExpression.class);
			}
		} 
			// It is a declaration of the variable.

			return temp;
		}
	
	
	
	/**
	 * This is used to find the declaration of a token.
	 */
	private Token followDeclaration(Token token) throws PreconditionFailure {
		// An unresolved name falls back to the token itself; more than one declaration fails as
		// ambiguous.
		CTokenRef tokenRef = CVPG.getInstance().getTokenRef(token);

		Set<CTokenRef> declarationTokenRefs = NameBinding
				.findDeclaration(token);

		// initialize referenceToken to the first elt found
		// shouldn't be an issue
		CTokenRef referenceToken;
		if (declarationTokenRefs.size() > 1) {
			fail(tokenToCast.getText() + " is ambiguously declared");
		} else if (declarationTokenRefs.isEmpty()) {
			return tokenRef.getASTNode();
		}
		referenceToken = declarationTokenRefs.iterator().next();
		return referenceToken.getASTNode();
	}

	/**
	 * Determines if an identifier is of an integer type, i.e. its type has a
	 * nonzero rank in the integer hierarchy.
	 */
	protected boolean isIntegerType() {
		CIdentifierExpression idExpression = tokenToCast
				.findNearestAncestor(CIdentifierExpression.class);
		if (idExpression != null) {
			Type modifiedType = convertToPointer(Type.unqualifiedTypeOf(Type
					.of(idExpression)));
			if (modifiedType != null) {
				String derivedTypeString = modifiedType.toString();
				if (derivedTypeString != null) {
					return IntegerHierarchy.getInstance().getRank(
							derivedTypeString) != 0;
				}
			}
		}
		if (tokenToCast.findNearestAncestor(CInitDeclarator.class) != null) {
			Type modifiedType = convertToPointer(Type
					.unqualifiedTypeOf(Type.getDeclarationType(tokenToCast)));

			if (modifiedType != null) {
				String derivedTypeString = modifiedType.toString();
				if (derivedTypeString != null) {
					return IntegerHierarchy.getInstance().getRank(
							derivedTypeString) != 0;
				}
			}
		}

		return false;

	}

	/**
	 * A helper method for isIntegerType(). Turns an array type into the
	 * matching pointer type.
	 */
	private Type convertToPointer(Type type) {
		if (type instanceof ArrayType) {
			int[] dimensions = ((ArrayType) type).getDimensions();
			Type innerType = ((ArrayType) type).getElementType();
			Type pointerType = new PointerType(innerType);
			for (int i = 0; i < dimensions.length - 1; i++) {
				pointerType = new PointerType(pointerType);
			}

			return pointerType;
		}
		return type;
	}

	/**
	 * Determines if there is an unsafe usage of a token in a list of
	 * declarations.
	 * 
	 * @return true if a variable is used in an unsafe context, false otherwise.
	 */
	private boolean isUnsafe() {
		for(Token referenceToken: referenceTokens) {
			CFunctionCallExpression functionCall = referenceToken
					.findNearestAncestor(CFunctionCallExpression.class);
			CFunctionDefinition functionDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
			String functionString;
			if(functionDef == null) {
				functionString = "global";
			} else {
				functionString = functionDef.getDeclarator().toString();
			}
			if (functionCall != null) {
				if (functionCall.getFunction() instanceof CIdentifierExpression) {
					if (isSensitiveFunction(((CIdentifierExpression) functionCall
							.getFunction()).getIdentifier().getText())) {
						return true;
					}
				}
			}
			if (referenceToken.findNearestAncestor(CIfStatement.class) != null
					|| referenceToken
							.findNearestAncestor(CWhileStatement.class) != null
					|| referenceToken.findNearestAncestor(CDoStatement.class) != null
					|| referenceToken.findNearestAncestor(CForStatement.class) != null
					|| referenceToken.findNearestAncestor(CSwitchStatement.class) != null) {
				return true;
			}

			if (referenceToken
					.findNearestAncestor(CArrayAccessExpression.class) != null) {
				return true;
			}

			if (referenceToken.findNearestAncestor(CReturnStatement.class) != null) {
				return true;
			}


		}
		return false;

	}

	private boolean isSensitiveFunction(String functionName) {
		for (String sensitiveFunction : sensitiveFunctions) {
			if (sensitiveFunction.equals(functionName))
				return true;
		}
		return false;
	}

	/**
	 * Gets the Nodes that reference a particular identifier.
	 * 
	 * @param passedToken
	 * @param direction
	 * @return A list of Nodes that could reference the identifier.
	 */
	private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
		// Get the vpg and get the reference tokens.
		Iterable<CTokenRef> tokenRefs = null;
		ArrayList<Token> tokens = new ArrayList<Token>();
		CTokenRef tokenRef = CVPG.getInstance().getTokenRef(passedToken);

		if (direction == Direction.OUTGOING.ordinal()) {
			tokenRefs = NameBinding.findDeclaration(passedToken);
		} else {
			tokenRefs = NameBinding.findReferences(passedToken);
		}
		if (tokenRefs != null) {
			for (CTokenRef ref : tokenRefs) {
				tokens.add(ref.getASTNode());
			}
		}

		return tokens;
	}

	/**
	 * First descends to the innermost node that covers the selection; only if none has the wanted
	 * type does it look for nodes lying fully inside the selection.
	 */
	protected <T> T findInSelected(Class<T> nodeType, Object node) {
		// Try top down search first
		T result = topDownNodeSearch(nodeType, node);

		if (result != null) {
			return result;
		} else {
			// Try the bottom up search if the top down search fails
			result = bottomUpNodeSearch(nodeType, node);

			return result;
		}
	}

	/**
	 * Returns the outermost ancestor that lies wholly inside the selection and has the wanted
	 * type. Reflection errors are rethrown as Error.
	 */
	protected <T> T bottomUpNodeSearch(Class<T> nodeType, Object node) {
		T result = null;

		try {
			// Recursively look for children of nodeType contained within
			// node
			Method getChildren = node.getClass().getMethod("getChildren");
			Iterator<?> childIterator = ((Iterable<?>) getChildren
					.invoke(node)).iterator();
			while (childIterator.hasNext()) {
				Object child = childIterator.next();
				result = bottomUpNodeSearch(nodeType, child);
				if (result != null) {
					return result;
				}
			}

			// If the children held nothing of nodeType, or there are none as
			// for a token, return the node (or its outermost selected
			// ancestor) if it is in the selection
			if (IASTNode.class.isAssignableFrom(node.getClass())
					&& nodeInSelection(nodeType, (IASTNode) node)) {

				result = (T) node;
				Object parent = ((IASTNode) node).getParent();
				while (parent != null) {
					if (nodeInSelection(nodeType, (IASTNode) parent)) {
						result = (T) parent;
					}
					parent = ((IASTNode) parent).getParent();
				}

				return result;
			}

			return result;

		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Returns true if the node lies within the editor selection and is of
	 * nodeType.
	 */
	protected <T> boolean nodeInSelection(Class<T> nodeType, IASTNode node) {

		try {
			Object firstToken = node.getClass().getMethod("findFirstToken")
					.invoke(node);
			Object lastToken = node.getClass().getMethod("findLastToken")
					.invoke(node);
			if (firstToken != null && lastToken != null) {
				int firstOffset = (Integer) firstToken.getClass()
						.getMethod("getOffset").invoke(firstToken);
				int lastOffset = (Integer) lastToken.getClass()
						.getMethod("getOffset").invoke(lastToken);
				lastOffset += (Integer) lastToken.getClass()
						.getMethod("getLength").invoke(lastToken);
				if (firstOffset >= editorSelectionOffset
						&& lastOffset <= editorSelectionOffset
								+ editorSelectionLength) {
					if (nodeType.isAssignableFrom(node.getClass())) {
						return true;
					}
				}
			}

			return false;

		} catch (Exception e) {
			throw new Error(e);
		}

	}

	protected <T> T topDownNodeSearch(Class<T> nodeType, Object node) {
		T result = null;

		try {
			Method getChildren = node.getClass().getMethod("getChildren");

			for (Object child : (Iterable<?>) getChildren.invoke(node)) {
				if (IASTNode.class.isAssignableFrom(child.getClass())) {
					Object firstToken = child.getClass()
							.getMethod("findFirstToken").invoke(child);
					Object lastToken = child.getClass()
							.getMethod("findLastToken").invoke(child);
					if (firstToken != null && lastToken != null) {
						int firstOffset = (Integer) firstToken.getClass()
								.getMethod("getOffset").invoke(firstToken);
						int lastOffset = (Integer) lastToken.getClass()
								.getMethod("getOffset").invoke(lastToken);
						lastOffset += (Integer) lastToken.getClass()
								.getMethod("getLength").invoke(lastToken);
						// A child is followed only when its span covers the whole selection, from
						// its first token's offset to the end of its last token.
						if (firstOffset <= editorSelectionOffset
								&& lastOffset >= editorSelectionOffset
										+ editorSelectionLength) {
							result = topDownNodeSearch(nodeType, child);
							if (result == null
									&& nodeType.isAssignableFrom(child
											.getClass())) {
								return (T) child;
							}
						}
					}
				}
			}
			return result;

		} catch (Exception e) {
			throw new Error(e);
		}

	}

	private Iterable<Token> reverseNameBinding(Token token) {

		Iterable<CTokenRef> declarationTokenRefs = null;
		CVPG vpg = CVPG.getInstance();
		if (vpg == null) {
			return null;
		} else {
			Set<Token> tokens = new HashSet<Token>();
			CTokenRef tokenRef = vpg.getTokenRef(token);
			declarationTokenRefs = NameBinding.findReferences(token);

			if (declarationTokenRefs != null) {
				for (CTokenRef declarationTokenRef : declarationTokenRefs) {
					tokens.add(declarationTokenRef.getASTNode());
				}
			}
			return tokens;
		}
	}

	@Override
	public IPatch run(IErrorLog log, IProgressReporter progressReporter) {
		try {
			// Check if the user's file could be parsed
			if (astOfFileInEditor == null) {
				fail("The file (" + fileInEditor.getName()
						+ ") could not be parsed.");
			} else {
				// First check the initial conditions
				doCheckInitialConditions(log, progressReporter);

				// A fatal error from the initial checks skips validation and transformation,
				// leaving the patch empty.
				if (log.containsFatalError()) {
					assert true;
				} else {
					// Then validate the user input
					doValidateUserInput(log, progressReporter);

					// If that was successful, then take the first conflict if
					// there is one, and refactor it.
					if (log.containsFatalError()) {
						assert true;
					} else if (!log.containsFatalError()) {
						doTransform(log, progressReporter);

						// When the transform left no explicit edits, the change is taken from the
						// modified tree instead.
						if (patchBuilder.isEmpty()) {
							addChangeFromModifiedAST(fileInEditor);
						}
					}
				}
			}
		} catch (PreconditionFailure e) {
			log.addFatalError(e.getMessage());
		}

		return patchBuilder.getPatch();
	}

	@Override
	public boolean reinitialize() {
		return true;
	}

	/**
	 * Containment is by character span, with both ends inclusive; a node with no tokens is never
	 * inside another.
	 */
	protected <T> boolean isNodeInsideNode(IASTNode innerNode, IASTNode outerNode) {

		try {
			System.out.println(innerNode.findFirstToken());
			Token innerFirstToken = innerNode.findFirstToken();
			Token innerLastToken = innerNode.findLastToken();
			Token outerFirstToken = outerNode.findFirstToken();
			Token outerLastToken = outerNode.findLastToken();
			if (innerFirstToken != null && innerLastToken != null
					&& outerFirstToken != null && outerLastToken != null) {
				int innerFirstOffset = innerFirstToken.getOffset();
				int innerLastOffset = innerLastToken.getOffset();
				innerLastOffset += innerLastToken.getLength();
				int outerFirstOffset = outerFirstToken.getOffset();
				int outerLastOffset = outerLastToken.getOffset();
				outerLastOffset += outerLastToken.getLength();

				if (outerFirstOffset <= innerFirstOffset
						&& innerLastOffset <= outerLastOffset) {
					return true;
				}
			}

			return false;

		} catch (Exception e) {
			throw new Error(e);
		}

	}
}
