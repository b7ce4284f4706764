package org.selverio.internal.core.transformation.c.sopt.aic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.EllipsisType;
import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessorWithArg;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class ReferenceCheckerForEmpiricalStudy
		implements ICExpressionProcessorWithArg<ReferenceCheckerDataObject, Throwable> {
	/** Token that we are trying to match the expression against */
	Token declarationToken;

	public ReferenceCheckerForEmpiricalStudy(Token newToken) {
		this.declarationToken = newToken;
	}

	public void setSelectedToken(Token newToken) {
		declarationToken = newToken;
	}

	public Token getSelectedToken() {
		return declarationToken;
	}

	/**
	 * Returns the type that most important references agree on, but only when it differs from the
	 * token's declared type. It returns null when there is no 75% majority, when the majority
	 * matches the declaration, when no change refers to the token, or when any step throws. A
	 * thrown UnsupportedOperationException or IllegalStateException from an unhandled expression
	 * kind therefore ends the whole check with null.
	 */
	public Type checkIfSameTypeWithPointers(HashSet<ChangeObject> changes) {
		ArrayList<Type> types = null;
		try {
			ArrayList<Type> tempTypes = new ArrayList<Type>();
			ArrayList<ReferenceCheckerDataObject> rcdoList = checkReferences(changes);

			if (rcdoList != null) {
				for (ReferenceCheckerDataObject rcdo : rcdoList) {
					if (rcdo.isImportant()) {
						tempTypes.add(rcdo.getType());
					}
				}
				if (tempTypes.size() > 0) {
					types = tempTypes;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		Type result = null;

		// If there is greater than a 75% overlap in the type we will keep that type, if
		// not we will determine that there are
		// different types.
		if (types != null) {

			// Occurrences are counted by Type equality, while the later comparisons with the
			// declaration use trimmed text for types other than DefinedType.
			HashMap<Type, Integer> typeMap = new HashMap<Type, Integer>();

			for (int i = 0; i < types.size(); i++) {
				Type type = types.get(i);
				if (typeMap.get(type) == null) {
					typeMap.put(type, 1);
				} else {
					typeMap.put(type, typeMap.get(type) + 1);
				}
			}

			Iterator<Type> typeIter = typeMap.keySet().iterator();
			while (typeIter.hasNext()) {
				Type checkedType = typeIter.next();
				int count = typeMap.get(checkedType);

				// At most one type can reach the 75% share, because two would need 150% between
				// them, so stopping at the first hit does not depend on HashMap order. For
				// example, 3 of 4 important references typed int gives 0.75 and int is kept, while
				// 2 of 3 gives about 0.67 and the result stays null.
				if (((double) count / types.size()) >= .75) {
					result = checkedType;
					break;
				}
			}

			System.out.println(this.declarationToken);
			System.out.println(this.declarationToken.getParent());
			if (this.declarationToken.findNearestAncestor(CFunctionDefinition.class) != null) {
				System.out.println(DeclaratorUtil.getDeclaratorIdentifier(
						this.declarationToken.findNearestAncestor(CFunctionDefinition.class).getDeclarator()).toString()
								.trim());
			}

			if (declarationToken.toString().trim().equals("tm")) {
				System.out.println("Stopping for debugging");
			}

			/* If the result is non-null, then we conduct some additional checks */
			if (result != null) {
				/*
				 * We check to see if either it's a parameter declaration type or an ordinary
				 * declaration type
				 */
				CParameterDeclaration paramDec = declarationToken.findNearestAncestor(CParameterDeclaration.class);
				// Parameters and ordinary declarations need different lookups for the declared
				// type. In both cases a DefinedType is compared with equals and any other type by
				// its trimmed text, and a match clears the result.
				if (paramDec != null) {
					Type declarationType = Type.unqualifiedTypeOf(Type.getParamDeclarationType(declarationToken));

					if (declarationType instanceof DefinedType) {
						if (result.equals(declarationType)) {
							result = null;
						}
						return result;
					} else {
						if (result.toString().trim().equals(declarationType.toString().trim())) {
							result = null;
						}

						return result;
					}
				} else {
					Type declarationType = Type.unqualifiedTypeOf(Type.getDeclarationType(declarationToken));
					if (declarationType instanceof DefinedType) {
						if (result.equals(declarationType)) {
							result = null;
						}
						return result;
					} else {
						if (result.toString().trim().equals(declarationType.toString().trim())) {
							result = null;
							return result;
						}

						return result;
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Checks every change against the declaration token and collects the
	 * resulting reference data.
	 * 
	 * @param changes Changes that involve the specified variable.
	 * @return The reference data objects found for the changes, or null if there
	 *         are none
	 * @throws Throwable
	 */
	public ArrayList<ReferenceCheckerDataObject> checkReferences(HashSet<ChangeObject> changes) throws Throwable {
		// Results follow the HashSet's iteration order. An empty result becomes null, so callers
		// must test for null rather than for an empty list.
		ArrayList<ReferenceCheckerDataObject> result = new ArrayList<ReferenceCheckerDataObject>();
		for (ChangeObject change : changes) {
			ReferenceCheckerDataObject returnedRcdo = checkReference(change);
			if (returnedRcdo != null) {
				result.add(returnedRcdo);
			}
		}
		
		if (result.size() == 0) {
			result = null;
		}
		
		return result;

	}

	/**
	 * Only ITCChangeObject changes with one of the three type-related modifications are examined,
	 * and every other change yields null. The root data object starts from the change's cast type.
	 */
	public ReferenceCheckerDataObject checkReference(ChangeObject change) throws Throwable {
		// Not all changes have a type, only use change objects that have embedded
		// types. Also, we don't care about change objects where there weren't any
		// changes to the type. Looking for inconsistencies in types that involve
		// changes to the source code.
		if (change instanceof ITCChangeObject && (change.getModification() == ChangeObject.ModificationType.NOTYPECHANGE
				|| change.getModification() == ChangeObject.ModificationType.TYPECHANGE
				|| change.getModification() == ChangeObject.ModificationType.EXPRESSIONTYPECHANGE)) {
			// Step one, check to see if the change expression may involve the specified
			// declaration.
			IASTNode test = ((ITCChangeObject) change).getExpression();
			ReferenceCheckerDataObject temp = null;
			if (test instanceof ICExpression) {
				ICExpression testExpr = (ICExpression) test;
				temp = testExpr.processUsing(this,
						new ReferenceCheckerDataObject(((ITCChangeObject) change).getCastType(), false, true));
			} else if (test instanceof CInitDeclarator) {
				temp = this.process((CInitDeclarator) test,
						new ReferenceCheckerDataObject(((ITCChangeObject) change).getCastType(), false, true));
			}

			// Any result whose type text contains "void" is dropped, which covers void * and other
			// pointers to void as well as plain void.
			if (temp != null && !temp.getType().toString().contains("void")) {
				return temp;
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * The initializer's type takes priority. Without an initializer, the declared type of the
	 * token is used instead. Either way the object becomes important only if couldBeImportant was
	 * set.
	 */
	public ReferenceCheckerDataObject process(CInitDeclarator expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		Type rightType = null;

		// Step one, dive into the child
		CInitializer init = expr.getInitializer();

		// If there is an initializer, then process it, otherwise find the declaration
		// and index backwards.
		if (init != null) {
			rightType = Type.unqualifiedTypeOf(Type.of(init.getAssignmentExpression()));
		}
		if (rightType != null) {
			exprRcdo.setType(rightType);

			if (exprRcdo.couldBeImportant) {
				exprRcdo.setImportant(true);
			}

			return exprRcdo;
		} else {
			System.out.println("Expression: " + expr);
			System.out.println("Declaration token: " + declarationToken);
			System.out.println(declarationToken.getParent());
			System.out.println(declarationToken.getParent().getParent());
			System.out.println(declarationToken.getParent().getParent().getParent());
			System.out.println(declarationToken.getParent().getParent().getParent().getParent());
			System.out.println(declarationToken.getParent().getParent().getParent().getParent().getParent());
			Type declarationType = null;
			// Basically we must conduct some check because we cannot get the type of the
			// declaration token if it's of type CPointer.
			try {
				declarationType = Type.unqualifiedTypeOf(Type.getDeclarationType(declarationToken));
			} catch (Exception e) {
				// If the declared type cannot be read from the token itself, the lookup is retried
				// on the declaration that name binding finds for it.
				declarationType = Type.unqualifiedTypeOf(Type.getDeclarationType(this.followDeclaration(declarationToken)));
			}
			if (declarationType == null) {
				return null;
			} else {
				exprRcdo.setType(declarationType);

				if (exprRcdo.couldBeImportant) {
					exprRcdo.setImportant(true);
				}

				return exprRcdo;
			}
		}
	}

	/**
	 * The array is processed before exprRcdo's type is overwritten. The array therefore sees the
	 * type expected from the parent, and the subscript sees its own static type.
	 */
	@Override
	public ReferenceCheckerDataObject process(CArrayAccessExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// Find out the array's and subscript's called function parameter types
		ReferenceCheckerDataObject arrayRcdo = expr.getArray().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));
		exprRcdo.setType(Type.unqualifiedTypeOf(Type.of(expr.getSubscript())));
		ReferenceCheckerDataObject subScriptRcdo = expr.getSubscript().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));

		// Some special processing, if the selectedToken may involved in the subscript,
		// we want to set its type to the integer of its sign.

		// Fix this as it should be taking in the type of the expression of interest and
		// at the end of this dig in and
		// set the integer sub-typing based off of this type
		if (subScriptRcdo != null) {
			if (subScriptRcdo.getType() instanceof BasicType) {
				/* This is the basic case we won't worry about anything */
				if (((BasicType) subScriptRcdo.getType()).isSigned()) {
					// A signed subscript type is replaced by toSignInverseType of the subscript's
					// static type, which line 284 stored in exprRcdo.
					subScriptRcdo.setType(((BasicType) exprRcdo.getType()).toSignInverseType());
				}
			} else if (subScriptRcdo.getType() instanceof PointerType) {
				// Figure out what the type actually is.
				/*
				 * The way in which we go about this is we loop through and increment a counter
				 * each time we see that we have a pointer type, this will allow us to rebuild
				 * it later.
				 */
				int count = 0;
				Type expressionType = subScriptRcdo.getType();
				System.out.println("expression type: " + expressionType.toString());
				while (expressionType instanceof PointerType) {
					System.out.println("In the while loop.");
					count++;
					expressionType = ((PointerType) expressionType).getTypePointedTo();
					System.out.println("expression type: " + expressionType.toString());
				}
				expressionType = Type.unqualifiedTypeOf(expressionType);
				while (expressionType instanceof DefinedType) {
					expressionType = Type.unqualifiedTypeOf(((DefinedType) expressionType).getType());
				}
				if (expressionType instanceof BasicType) {
					/* This is the basic case we won't worry about anything */
					if (((BasicType) expressionType).isSigned()) {
						Type typeToSetTo = ((BasicType) expressionType).toSignInverseType();
						// Create a new pointer with every level of indirection
						for (int i = 0; i < count; i++) {
							typeToSetTo = new PointerType(typeToSetTo);
						}
						subScriptRcdo.setType(typeToSetTo);
					}
				} else {
					System.err.println("Expression type: " + subScriptRcdo.getType());
					System.err.println("The calculated type is not a basic type in the dataset");
					(new Throwable()).printStackTrace();
					System.out.println(expr.getSubscript());
					ICExpression subscript = expr.getSubscript();
					subscript.processUsing(this, exprRcdo);
					System.out.println("extra line");
					System.exit(1);
				}
			}
		}

		// The subscript's data wins whenever it exists. On a mismatch, the subscript type is
		// recorded first and the array type second.
		if (arrayRcdo == null && subScriptRcdo == null) {
			return null;
		} else if (subScriptRcdo == null) {
			return arrayRcdo;
		} else if (arrayRcdo == null) {
			if (subScriptRcdo.couldBeImportant) {
				subScriptRcdo.setImportant(true);
			}
			return subScriptRcdo;
		} else {
			if (subScriptRcdo.getType().toString().trim().equals(arrayRcdo.getType().toString().trim())) {
				if (subScriptRcdo.couldBeImportant) {
					subScriptRcdo.setImportant(true);
				}
				return subScriptRcdo;
			} else {
				// If we have a type mismatch, we return the subscript's data and mark it as
				// having a type mismatch
				if (subScriptRcdo.couldBeImportant) {
					subScriptRcdo.setImportant(true);
				}
				subScriptRcdo.incrementTypeMismatchCount();
				subScriptRcdo.addToMismatchedTypes(subScriptRcdo.getType());
				subScriptRcdo.addToMismatchedTypes(arrayRcdo.getType());

				return subScriptRcdo;
			}
		}
	}

	@Override
	public ReferenceCheckerDataObject process(CAssignmentExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// The left side is processed before the right, and each side gets its own data object
		// built from exprRcdo.
		ReferenceCheckerDataObject leftRcdo = expr.getUnaryExpression().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getAssignmentExpression().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				if (leftRcdo.couldBeImportant) {
					leftRcdo.setImportant(true);
				}

				return leftRcdo;
			} else {
				if (rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
					if (leftRcdo.couldBeImportant) {
						leftRcdo.setImportant(true);
					}

					return leftRcdo;
				} else {
					// find which one isn't important, set that one as having a type mismatch
					if (leftRcdo.isImportant) {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					} else {
						leftRcdo.incrementTypeMismatchCount();
						leftRcdo.addToMismatchedTypes(leftRcdo.getType());
						leftRcdo.addToMismatchedTypes(rightRcdo.getType());
						return leftRcdo;
					}
				}
			}
		}
	}

	/**
	 * Only comparison, arithmetic, shift and bitwise, and logical operators are examined. Any
	 * other operator returns null, so references inside it are never reported. TILDE is grouped
	 * with the bitwise operators here.
	 */
	@Override
	public ReferenceCheckerDataObject process(CBinaryExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// CBinaryExpressions have children that are CExpressions

		// Figure out which type of CBinaryExpression this is
		if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_EQUALS)
				|| expr.getOperator().getTerminal()
						.equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_EQUALS)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EQUALS_EQUALS)
				|| expr.getOperator().getTerminal()
						.equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION_EQUALS)) {
			return findReferencedTypeComparison(expr, exprRcdo);
		} else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_SLASH)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PERCENT)) {
			return findReferencedTypeArithmetic(expr, exprRcdo);
		} else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_TILDE)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_VBAR)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_CARET)
				) {
			return findReferencedTypeBinaryOperatorExpression(expr, exprRcdo);
		} else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND)
				|| expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR)) {
			// Boolean operators are parsed as binary expressions too
			return findReferencedTypeBooleanBinaryExpression(expr, exprRcdo);
		} else {
			return null;
		}
	}

	private ReferenceCheckerDataObject findReferencedTypeArithmetic(CBinaryExpression expr,
			ReferenceCheckerDataObject exprRcdo) throws Throwable {
		ReferenceCheckerDataObject leftRcdo = expr.getLhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getRhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				return leftRcdo;
			} else {
				// When both types agree, an important right side is preferred and the left side is
				// kept otherwise. On a mismatch, the important right side, or else the left side,
				// records the left type then the right type. The three helpers below follow the
				// same rule.
				if (rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
					if (rightRcdo.isImportant) {
						return rightRcdo;
					} else {
						return leftRcdo;
					}
				} else {
					if (rightRcdo.isImportant) {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					} else {
						leftRcdo.incrementTypeMismatchCount();
						leftRcdo.addToMismatchedTypes(leftRcdo.getType());
						leftRcdo.addToMismatchedTypes(rightRcdo.getType());
						return leftRcdo;
					}
				}
			}
		}
	}

	private ReferenceCheckerDataObject findReferencedTypeComparison(CBinaryExpression expr,
			ReferenceCheckerDataObject exprRcdo) throws Throwable {
		ReferenceCheckerDataObject leftRcdo = expr.getLhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getRhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				return leftRcdo;
			} else {
				if (leftRcdo.getType().toString().trim().equals(rightRcdo.getType().toString().trim())) {
					if (rightRcdo.isImportant) {
						return rightRcdo;
					} else {
						return leftRcdo;
					}
				} else {
					System.out.println("declaration token: " + declarationToken);
					System.out.println("Expression: " + expr.toString());
					System.out.println("Left type: |" + leftRcdo.getType().toString().trim() + "|");
					System.out.println("Right type: |" + rightRcdo.getType().toString().trim() + "|");
					if (rightRcdo.isImportant) {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					} else {
						leftRcdo.incrementTypeMismatchCount();
						leftRcdo.addToMismatchedTypes(leftRcdo.getType());
						leftRcdo.addToMismatchedTypes(rightRcdo.getType());
						return leftRcdo;
					}
				}
			}
		}
	}

	private ReferenceCheckerDataObject findReferencedTypeBinaryOperatorExpression(CBinaryExpression expr,
			ReferenceCheckerDataObject exprRcdo) throws Throwable {
		ReferenceCheckerDataObject leftRcdo = expr.getLhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getRhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				return leftRcdo;
			} else {
				if (rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
					if (rightRcdo.isImportant) {
						return rightRcdo;
					} else {
						return leftRcdo;
					}
				} else {
					if (rightRcdo.isImportant) {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					} else {
						leftRcdo.incrementTypeMismatchCount();
						leftRcdo.addToMismatchedTypes(leftRcdo.getType());
						leftRcdo.addToMismatchedTypes(rightRcdo.getType());
						return leftRcdo;
					}
				}
			}
		}

	}

	/*
	 * Handles the boolean operators (&& and ||), which the parser treats as binary
	 * expressions.
	 */
	private ReferenceCheckerDataObject findReferencedTypeBooleanBinaryExpression(CBinaryExpression expr,
			ReferenceCheckerDataObject exprRcdo) throws Throwable {
		ReferenceCheckerDataObject leftRcdo = expr.getLhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getRhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				return leftRcdo;
			} else {
				if (rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
					if (rightRcdo.isImportant) {
						return rightRcdo;
					} else {
						return leftRcdo;
					}
				} else {
					if (rightRcdo.isImportant) {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					} else {
						leftRcdo.incrementTypeMismatchCount();
						leftRcdo.addToMismatchedTypes(leftRcdo.getType());
						leftRcdo.addToMismatchedTypes(rightRcdo.getType());
						return leftRcdo;
					}
				}
			}
		}
	}

	@Override
	public ReferenceCheckerDataObject process(CCastExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		return expr.getCastExpression().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
	}

	/**
	 * Unlike the operator helpers, the comma expression always keeps the left side's data, whether
	 * or not the types match.
	 */
	@Override
	public ReferenceCheckerDataObject process(CCommaExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		ReferenceCheckerDataObject leftRcdo = expr.getLhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getRhs().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			return rightRcdo;
		} else {
			if (rightRcdo == null) {
				return leftRcdo;
			} else {
				if (leftRcdo.getType().toString().trim().equals(rightRcdo.getType().toString().trim())) {
					return leftRcdo;
				} else {
					leftRcdo.incrementTypeMismatchCount();
					leftRcdo.addToMismatchedTypes(leftRcdo.getType());
					leftRcdo.addToMismatchedTypes(rightRcdo.getType());
					return leftRcdo;
				}
			}
		}
	}

	@Override
	public ReferenceCheckerDataObject process(CCompoundLiteralExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// Ignore this one as they're just constants
		// Find descendants and process them accordingly (in this case there are none)
		return null;
	}

	@Override
	public ReferenceCheckerDataObject process(CCompoundStatementExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		throw new UnsupportedOperationException(); // I am a GCC extension.
	}

	@Override
	public ReferenceCheckerDataObject process(CConstantExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// Ignore this one as they're just constants
		// Find descendants and process them accordingly (in this case there are none)
		return null;
	}

	@Override
	public ReferenceCheckerDataObject process(CElementAccessExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		ReferenceCheckerDataObject structureRcdo = expr.getStructure().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject fieldRcdo;
		// A field is matched only by token kind and text, so a field of that name in any structure
		// counts as a reference.
		if (expr.getIdentifier().getTerminal() == declarationToken.getTerminal()
				&& expr.getIdentifier().getText().equals(declarationToken.getText())) {
			// FINDME: not sure about the param of whether the expression has a selected token
			// Do we actually need this in a list to be used elsewhere?
			fieldRcdo = exprRcdo;
		} else {
			fieldRcdo = null;
		}
		if (structureRcdo == null && fieldRcdo == null) {
			return null;
		} else if (fieldRcdo == null) {
			return structureRcdo;
		} else {
			if (structureRcdo == null) {
				return fieldRcdo;
			} else {
				// When both parts refer to the token, the field's data is returned. A type
				// mismatch is recorded on the field, with the field type first.
				if (fieldRcdo.getType().toString().trim().equals(structureRcdo.getType().toString().trim())) {
					return fieldRcdo;
				} else {
					fieldRcdo.incrementTypeMismatchCount();
					fieldRcdo.addToMismatchedTypes(fieldRcdo.getType());
					fieldRcdo.addToMismatchedTypes(structureRcdo.getType());
					return fieldRcdo;
				}
			}
		}
	}

	@Override
	public ReferenceCheckerDataObject process(CFunctionCallExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {

		// When the callee is an array access that refers to the token, its result is returned at
		// once and the arguments are not examined.
		if (expr.getFunction() instanceof CArrayAccessExpression) {
			ReferenceCheckerDataObject functionArrayRcdo = expr.getFunction().processUsing(this,
					new ReferenceCheckerDataObject(exprRcdo));
			if (functionArrayRcdo != null) {
				return functionArrayRcdo;
			}
		}

		IASTListNode<ICExpression> argumentList = expr.getArgumentExpressionList();
		ArrayList<ReferenceCheckerDataObject> rcdoArray = new ArrayList<ReferenceCheckerDataObject>();
		ReferenceCheckerDataObject argumentRcdo = null;
		boolean foundToken = false;

		/*
		 * This is checking to see if the data is the same throughout the function
		 * calls. The steps for this are: 1. Check to see if the parameter types match
		 * together 2. Once you determine that the types match dive into the
		 * expressions and process each one with the parameter type it is passed to.
		 */

		/*
		 * This final type should direct us to the declaration of the function and then
		 * the parameter list should direct us the parameter that is in the function.
		 */

		FunctionType functionType = null;
		// The callee's function type is found in one of three ways. For a pointer, it is the
		// pointed-to type. For a typedef, the DefinedType chain is unwrapped and the pointers are
		// then stripped. Otherwise the callee's own type is used.
		if (Type.of(expr.getFunction()) == null) {
			System.out.println();
		} else if (Type.of(expr.getFunction()) instanceof PointerType) {
			if (((PointerType) Type.of(expr.getFunction())).getTypePointedTo() instanceof FunctionType) {
				functionType = (FunctionType) ((PointerType) Type.of(expr.getFunction())).getTypePointedTo();
			} else if (((PointerType) Type.of(expr.getFunction())).getTypePointedTo() instanceof DefinedType) {
				Type pointedTo = ((PointerType) Type.of(expr.getFunction())).getTypePointedTo();
				while (pointedTo instanceof DefinedType) {
					pointedTo = ((DefinedType) pointedTo).getType();
				}
				functionType = (FunctionType) pointedTo;
			} else {
				System.out.println("Expression with error: " + expr);
				System.out.println("Function with error:" + expr.getFunction());
				System.out.println("Type of function: " + Type.of(expr.getFunction()));
				System.out.println(
						"Pointed to: " + ((PointerType) Type.of(expr.getFunction())).getTypePointedTo());
				System.out.println("Class pointed to: "
						+ ((PointerType) Type.of(expr.getFunction())).getTypePointedTo().getClass());
				System.out.println("Error with function type, ending now.");
				System.exit(1);
			}
		} else if (Type.of(expr.getFunction()) instanceof DefinedType) {
			Type temp = Type.of(expr.getFunction());

			while (temp instanceof DefinedType) {
				temp = ((DefinedType) temp).getType();
			}
			while (temp instanceof PointerType) {
				temp = ((PointerType) temp).getTypePointedTo();
			}
			functionType = (FunctionType) temp;
			System.out.println("here");
		} else {
			functionType = (FunctionType) Type.of(expr.getFunction());
		}

		if (functionType == null) {
			System.out.println("Function that is null: " + expr.getFunction());
			System.out.println("Expr: " + expr);
			System.out.println("Expr's parent: " + expr.getParent());
			System.out.println("Expr's grandparent: " + expr.getParent().getParent());
			// Without the callee's type no argument can be matched to a parameter, so this is
			// treated like a call whose arguments do not hold the token.
			return exprRcdo;
		}

		/*
		 * We must add in a check here that the list of argument expression's contains
		 * the token because calling a function doesn't automatically mean it'll contain
		 * this variable. We must do this argument expression identification in here
		 * because we must have a way to do this for defined function call arguments.
		 */
		boolean functionContainsEllipsis = containsEllipsis(functionType);
		if (argumentList != null) {
			System.out.println("Function: " + expr.getFunction());
			if (expr.getFunction().toString().contains("unimpl")) {
				System.out.println("Stopping here for debugging");
				System.out.println(declarationToken);
			}
			for (int i = 0; i < argumentList.size(); i++) {
				ICExpression expression = argumentList.get(i);
				// An argument counts when any token in it has the same text as the declaration
				// token, so f(x + 1) matches x. The argument is processed once per matching token,
				// so a name that appears twice in one argument adds two results.
				Iterator<Token> tokenIter = expression.findAllTokens().iterator();
				while (tokenIter.hasNext()) {
					Token possibleToken = tokenIter.next();
					if (possibleToken.toString().trim().equals(declarationToken.toString().trim())) {

						System.out.println("Argument List Size: " + argumentList.size());
						System.out.println("Function : " + expr.getFunction());
						if (!(Type.of(expr.getFunction()) instanceof PointerType)
								&& !(Type.of(expr.getFunction()) instanceof DefinedType)) {
							System.out.println("Type: " + Type.of(expr.getFunction()).getClass());
							System.out.println("Parameter List Size:"
									+ ((FunctionType) Type.of(expr.getFunction())).getParameters().size());
						}

						// TODO FINDME need to fix this definitely
						// Situations where it does and doesn't contain the ellipsis shouldn't be
						// considered
						/*
						 * If there is an ellipsis at the end, it is not counted as a parameter here.
						 */
						if (i < functionType.getParameters().size() && (!functionContainsEllipsis || i < functionType.getParameters().size() - 1)) {
								System.out.println("Function Type: " + functionType);
								System.out.println("Parameter Size: " + functionType.getParameters().size());
								Type paramType = Type
										.unqualifiedTypeOf(functionType.getParameters().get(i));
								// This should actually be field sensitive and only return fields relevant to the
								// original datatype of interest
								System.out.println("|" + expression + "|");
								System.out.println(expression.getClass());

								// This changes the caller's exprRcdo. The expected type for the
								// argument is the parameter's unqualified type.
								exprRcdo.setType(paramType);

								// TODO something is buggy with which one we're giving back, even though
								// they're
								// technically different they're giving back the same type, work on more testing
								// here
								argumentRcdo = expression.processUsing(this, new ReferenceCheckerDataObject(exprRcdo));

								if (argumentRcdo != null) {
									// Arguments that reach a parameter are always marked
									// important, regardless of couldBeImportant.
									argumentRcdo.setImportant(true);
									foundToken = true;
									rcdoArray.add(argumentRcdo);
								}
						}
					}
				}
			}
		}

		// This code is checking if these are all the same type
		Type tempType = null;
		boolean typesMatch = true;
		if (rcdoArray.size() > 1) {
			for (ReferenceCheckerDataObject rcdo : rcdoArray) {
				if (tempType == null) {
					tempType = rcdo.getType();
				} else {
					if (!tempType.toString().trim().equals(rcdo.getType().toString().trim())) {
						typesMatch = false;
						break;
					}
				}
			}
		}

		if (!typesMatch) {
			System.out.println(declarationToken.toString());

			// argumentRcdo is the result from the last matched argument. It records the mismatch
			// and collects every argument's type.
			argumentRcdo.incrementTypeMismatchCount();
			for (ReferenceCheckerDataObject rcdo : rcdoArray) {
				argumentRcdo.addToMismatchedTypes(rcdo.getType());
			}

		}

		/*
		 * The other reason why there might not have been a type defined here is because
		 * this token doesn't exist within the list of argument expressions.
		 */
		if (argumentRcdo == null) {
			argumentRcdo = exprRcdo;
		}
		return argumentRcdo;
	}

	@Override
	public ReferenceCheckerDataObject process(CIdentifierExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// Return the data object if the identifier matches the selected token
		if (expr.getIdentifier().getText().equals(declarationToken.getText())) {
			return exprRcdo;
		}
		return null;
	}

	@Override
	public ReferenceCheckerDataObject process(CPostfixUnaryExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		return expr.getSubexpression().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
	}

	@Override
	public ReferenceCheckerDataObject process(CPrefixUnaryExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// Need to give a pointer to the set rcdo of the subexpression.
		if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
			// Ensure that the type has a pointer before this.
			exprRcdo.setType(new PointerType(exprRcdo.getType()));
			return expr.getSubexpression().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		} else if (expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)) {
			if (exprRcdo.getType() instanceof PointerType) {
				exprRcdo.setType(((PointerType) exprRcdo.getType()).getTypePointedTo());
				return expr.getSubexpression().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
			} else {
				return null;
			}
		} else {
			// Other prefix operators pass the expected type through unchanged.
			return expr.getSubexpression().processUsing(this, new ReferenceCheckerDataObject(exprRcdo));
		}

	}

	/**
	 * The operand of sizeof is not evaluated, so it is not treated as a reference.
	 */
	@Override
	public ReferenceCheckerDataObject process(CSizeofExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		return null;
	}

	@Override
	public ReferenceCheckerDataObject process(CStringLiteralExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		return null;
	}

	@Override
	public ReferenceCheckerDataObject process(CTernaryExpression expr, ReferenceCheckerDataObject exprRcdo)
			throws Throwable {
		// 1. Retrieve the children of the conditional expression
		// 2. Process each of the children
		// 3. Compare the types found for them
		ReferenceCheckerDataObject leftRcdo = expr.getTestExpression().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject middleRcdo = expr.getThenExpression().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));
		ReferenceCheckerDataObject rightRcdo = expr.getElseExpression().processUsing(this,
				new ReferenceCheckerDataObject(exprRcdo));

		if (leftRcdo == null && middleRcdo == null && rightRcdo == null) {
			return null;
		} else if (leftRcdo == null) {
			if (middleRcdo == null) {
				return rightRcdo;
			} else {
				if (rightRcdo == null) {
					return middleRcdo;
				} else {
					if (rightRcdo.getType().toString().trim().equals(middleRcdo.getType().toString().trim())) {
						return middleRcdo;
					} else {
						middleRcdo.incrementTypeMismatchCount();
						middleRcdo.addToMismatchedTypes(middleRcdo.getType());
						middleRcdo.addToMismatchedTypes(rightRcdo.getType());
						return middleRcdo;
					}
				}

			}
		} else {
			if (rightRcdo == null) {
				if (middleRcdo == null) {
					return leftRcdo;
				} else {
					if (leftRcdo.getType().toString().trim().equals(middleRcdo.getType().toString().trim())) {
						return middleRcdo;
					} else {
						middleRcdo.incrementTypeMismatchCount();
						middleRcdo.addToMismatchedTypes(middleRcdo.getType());
						middleRcdo.addToMismatchedTypes(leftRcdo.getType());
						return middleRcdo;
					}
				}
			} else {
				if (middleRcdo == null) {
					if (rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
						return rightRcdo;
					} else {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					}
				} else {
					if (rightRcdo.getType().toString().trim().equals(middleRcdo.getType().toString().trim())
							&& rightRcdo.getType().toString().trim().equals(leftRcdo.getType().toString().trim())) {
						return rightRcdo;
					} else {
						rightRcdo.incrementTypeMismatchCount();
						rightRcdo.addToMismatchedTypes(leftRcdo.getType());
						rightRcdo.addToMismatchedTypes(middleRcdo.getType());
						rightRcdo.addToMismatchedTypes(rightRcdo.getType());
						return rightRcdo;
					}
				}
			}
		}
	}

	@Override
	public ReferenceCheckerDataObject process(CDefinedExpression expr, ReferenceCheckerDataObject exprRcdo) {
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	/**
	 * A null parameter list counts as having no ellipsis.
	 */
	public boolean containsEllipsis(FunctionType ftype) {
		if (ftype == null) {
			System.out.println("Shouldn't be here.");
		}
		ArrayList<Type> parameters = ftype.getParameters();
		if (parameters != null) {
			for (Type parameter : parameters) {
				if ((parameter instanceof EllipsisType)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the AST node of the single declaration that name binding finds. If none is found,
	 * the token's own node is returned instead.
	 */
	private Token followDeclaration(Token token) {
		Set<CTokenRef> declarationTokenRefs;
		CTokenRef temp, tokenRef;
		
		tokenRef = CVPG.getInstance().getTokenRef(token);
		declarationTokenRefs = NameBinding.findDeclaration(token);
		
		if (declarationTokenRefs.size() > 1) {
			System.out.println(token.getText() + " is ambiguously declared");
			System.exit(1);
		} else if (declarationTokenRefs.isEmpty()) {
			return tokenRef.getASTNode();
		}
		temp = declarationTokenRefs.iterator().next();
		return temp.getASTNode();
	}
}
