/*
 * Infers, for one tracked variable, the type its uses imply, and proposes that type when it
 * differs from the declared one. checkReferences takes each qualifying change and sends its
 * expression through the process overloads, with the change's cast type as the argument. It
 * collects the types they return, and checkIfSameTypeWithPointers tallies them and keeps one that
 * covers at least 75% of them. Each overload returns the type the tracked variable must have for
 * its subexpression to have the given type, or null when the variable is absent or the construct
 * is not searched. The only shared state is declarationToken, which the identifier, member and
 * call checks compare against.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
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

public class ReferenceChecker implements ICExpressionProcessorWithArg<Type, Throwable> {

	/**
	 * The declaration of the variable whose uses are checked; identifiers are matched against its
	 * text, so setSelectedToken retargets every later check.
	 */
	Token declarationToken;

	public ReferenceChecker(Token newToken) {
		this.declarationToken = newToken;
	}

	public void setSelectedToken(Token newToken) {
		this.declarationToken = newToken;
	}

	public Token getSelectedToken() {
		return this.declarationToken;
	}

	//Checks the set of references to the variable being aliased for a change of type
	public Type checkIfSameTypeWithPointers(HashSet<ChangeObject> changes) {
		// Any Throwable from the traversal is printed and turns into a null result, the same as
		// having no usable types. This includes the exceptions thrown for defined and compound
		// statement expressions.
		System.out.println("In checkIfSameTypeWithPointers");
		ArrayList<Type> types = null;
		try {
			types = checkReferences(changes);
		} catch(Throwable e) {
			e.printStackTrace();
			return null;
		}
		Type result = null;
		if(types != null) {
			// Counts each distinct type by equals and hashCode; for example [int*, int*, int*,
			// long] gives int* a count of 3 and long a count of 1.
			HashMap<Type, Integer> typeMap = new HashMap<Type, Integer>();
			for(int i = 0; i < types.size(); i++) {
				Type type = types.get(i);
				if(typeMap.get(type) == null) {
					typeMap.put(type, 1);
				} else {
					typeMap.put(type, typeMap.get(type) + 1);
				}
			}

			Iterator<Type> typeIter = typeMap.keySet().iterator();
			while(typeIter.hasNext()) {
				Type checkedType = typeIter.next();
				int count = typeMap.get(checkedType);
				System.out.println("Was used as: " + checkedType.toString() + " for " + (((double)count / (double)types.size()) * 100.0) + "% of the important uses");
				// With the example above, int* scores 3/4 = 0.75 and is chosen. Since all shares
				// sum to 1, at most one type can reach 0.75, so the map's iteration order does not
				// change the outcome.
				if((double)count / (double)types.size() >= 0.75) {
					result = checkedType;
					break;
				}
			}

			if(result != null) {
				// A parameter's declared type comes from getParamDeclarationType, and anything
				// else's from getDeclarationType. In both branches a winner equal to the
				// unqualified declared type yields null, because the variable already has that
				// type.
				CParameterDeclaration paramDec = this.declarationToken.findNearestAncestor(CParameterDeclaration.class);
				if(paramDec != null) {
					if(result.equals(Type.unqualifiedTypeOf(Type.getParamDeclarationType(this.declarationToken)))) {
						return null;
					} else {
						return result;
					}
				} else {
					if(result.equals(Type.unqualifiedTypeOf(Type.getDeclarationType(this.declarationToken)))) {
						result = null;
					} else {
						return result;
					}
				}
			}
		}
		return result;
	}

	//Gets a list of types for all the changed references to the variable being aliased
	public ArrayList<Type> checkReferences(HashSet<ChangeObject> changes) throws Throwable {
		// Only ITC changes marked NOTYPECHANGE or TYPECHANGE are examined. Each one's cast type is
		// taken as the type of the whole expression, and the visitor maps it back onto the tracked
		// variable.
		System.out.println("In checkReferences");
		ArrayList<Type> result = new ArrayList<Type>();
		for(ChangeObject change: changes) {
			if(change instanceof ITCChangeObject && ((change.getModification() == ChangeObject.ModificationType.NOTYPECHANGE) || (change.getModification() == ChangeObject.ModificationType.TYPECHANGE))) {
				System.out.println("\ncalling process");
				System.out.println("Expression is: " + ((ITCChangeObject) change).getExpression().toString());
				System.out.println("Old type was: " + ((ITCChangeObject) change).getCastType().toString());
				IASTNode test = ((ITCChangeObject) change).getExpression();
				Type temp = null;
				// Expressions go through double dispatch via processUsing. An init declarator,
				// which is not an ICExpression, is routed to the extra overload directly. Any
				// other node leaves temp null and is skipped.
				if(test instanceof ICExpression) {
					ICExpression testExpr = (ICExpression) test;
					temp = testExpr.processUsing(this, ((ITCChangeObject) change).getCastType());
				} else if(test instanceof CInitDeclarator) {
					temp = this.process((CInitDeclarator) test, ((ITCChangeObject) change).getCastType());
				}
				System.out.println("New type is: " + temp + "\n");
				// Types whose text contains void are dropped, which also drops pointer types such
				// as void*.
				if(temp != null && !temp.toString().contains("void")) {
					result.add(temp);
				}
			}
		}
		// An empty list becomes null, so callers see the case of no usable uses as null rather
		// than as an empty list.
		if(result.size() == 0) {
			result = null;
		}
		System.out.println("New Result:  " + result);
		return result;
	}
	
	/**
	 * Not part of the visitor interface, and exprType is unused. The type comes from the
	 * initializer's unqualified type, falling back to the tracked token's own declared type when
	 * there is no initializer or its type is null.
	 */
	public Type process(CInitDeclarator expr, Type exprType) throws Throwable {
		Type rightType = null;
		CInitializer init = expr.getInitializer();
		if(init!=null) {
			rightType = Type.unqualifiedTypeOf(Type.of(init.getAssignmentExpression()));
		}
		System.out.println( " rightType: " + rightType );
		if(rightType != null) {
			return rightType;
		} else {
			return Type.unqualifiedTypeOf(Type.getDeclarationType(this.declarationToken));
		}
	}

	/**
	 * Only the array operand is visited with the incoming type. The index is never examined, so
	 * rightType stays null and a use of the variable as an index contributes nothing.
	 */
	@Override
	public Type process(CArrayAccessExpression expr, Type exprType) throws Throwable {
		Type leftType = expr.getArray().processUsing(this, exprType);
		Type rightType = null;
		System.out.println("leftType: " + leftType + " rightType: " + rightType);

		if(leftType == null && rightType == null) {
			return null;
		} else if(leftType == null) {
			return rightType;
		} else {
			return leftType;
		}
	}

	/**
	 * Only the assigned-to side is visited, so a use of the variable on the right of an assignment
	 * yields null.
	 */
	@Override
	public Type process(CAssignmentExpression expr, Type exprType) throws Throwable {
		Type leftType = expr.getUnaryExpression().processUsing(this, exprType);
		if(leftType == null) {
			return null;
		} else {
			return leftType;
		}
	}

	/**
	 * Relational and equality operators give null through processComparison, and the four
	 * arithmetic operators visit both operands. Any other operator, such as % or &&, also gives
	 * null.
	 */
	@Override
	public Type process(CBinaryExpression expr, Type exprType) throws Throwable {
		if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN) || 
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_EQUALS) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_EQUALS) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EQUALS_EQUALS)||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION_EQUALS)) {
			
			return processComparison(expr, exprType);
			
		} else if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS) || 
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_SLASH)) {
			
			return processArithmetic(expr, exprType);
			
		}
		
		return null;
	}

	/**
	 * Both operands get the same incoming type; when both sides find the variable, the left result
	 * wins.
	 */
	private Type processArithmetic(CBinaryExpression expr, Type exprType) throws Throwable {
        Type leftType = expr.getLhs().processUsing(this, exprType);
		Type rightType = expr.getRhs().processUsing(this, exprType);
		System.out.println("Left Type: " + leftType + " Right Type: " + rightType); 
		if(leftType == null && rightType == null) {
			return null;
		}
		if(leftType == null) {
			return rightType;
		}
		if(rightType == null) {
			return leftType;
		}
		return leftType;
	}

	private Type processComparison(CBinaryExpression expr, Type exprType) throws Throwable {
		return null;
	}

	/**
	 * The cast's own target type is not applied; the operand is checked against the type the whole
	 * cast expression was given.
	 */
	@Override
	public Type process(CCastExpression expr, Type exprType) throws Throwable {
		return expr.getCastExpression().processUsing(this, exprType);
	}

	/**
	 * Both sides are searched with the same type, and a left result wins over a right one.
	 */
	@Override
	public Type process(CCommaExpression expr, Type exprType) throws Throwable {
		Type leftType = expr.getLhs().processUsing(this, exprType);
		Type rightType = expr.getRhs().processUsing(this, exprType);
		if(leftType == null && rightType == null) {
			return null;
		}
		if(leftType == null) {
			return rightType;
		}
		return leftType;
	}

	/**
	 * Compound literals, constants, sizeof and string literals are not searched, so a use of the
	 * variable inside any of them reports null.
	 */
	@Override
	public Type process(CCompoundLiteralExpression expr, Type exprType) throws Throwable {
		return null;
	}

	@Override
	public Type process(CConstantExpression expr, Type exprType) throws Throwable {
		return null;
	}

	/**
	 * The structure side is searched first. The member name counts as the tracked variable only if
	 * both its terminal kind and its text match declarationToken, and then it takes the incoming
	 * type. A hit in the structure wins over a member hit.
	 */
	@Override
	public Type process(CElementAccessExpression expr, Type exprType) throws Throwable {
		Type leftType = expr.getStructure().processUsing(this, exprType);
		Type rightType = null;
		if(expr.getIdentifier().getTerminal() == this.declarationToken.getTerminal() && expr.getIdentifier().getText().equals(this.declarationToken.getText())) {
			rightType = exprType;
		}

		if(leftType == null && rightType == null) {
			return null;
		} else if(leftType == null) {
			return rightType;
		} else {
			return leftType;
		}
	}
	

	/**
	 * Finds an argument containing a token that prints like declarationToken, then looks up the
	 * callee's parameter at that position, following a pointer to a function type. The argument is
	 * visited with that parameter type only when it prints the same as the incoming type. The
	 * first non-null result is returned, otherwise null. The callee expression itself is never
	 * searched.
	 */
	@Override
	public Type process(CFunctionCallExpression expr, Type exprType) throws Throwable {
		IASTListNode<ICExpression> argumentList = expr.getArgumentExpressionList();
		Type argumentType = null;
		boolean foundToken = false;
		if(argumentList != null) {
			for(int i = 0; i < argumentList.size(); i++) {
				ICExpression expression = argumentList.get(i);

				Iterator<Token> tokenIter = expression.findAllTokens().iterator();
				while(tokenIter.hasNext()) {
					Token possibleToken = tokenIter.next();
					System.out.println("<" + possibleToken.toString() + ">");
					System.out.println("<" + this.declarationToken.toString() + ">");
					// Tokens are compared by trimmed toString here, whereas the identifier check
					// compares getText.
					if(possibleToken.toString().trim().equals(this.declarationToken.toString().trim())) {
						System.out.println("|" + exprType.toString() + "|");
						Type calleeType = Type.of((expr.getFunction()));
						if(calleeType instanceof PointerType) {
							calleeType = ((PointerType) calleeType).getTypePointedTo();
						}
						// Extra variadic arguments and callees without a known function type
						// have no parameter to compare against.
						if(!(calleeType instanceof FunctionType) || i >= ((FunctionType) calleeType).getParameters().size()) {
							continue;
						}
						Type paramType = Type.unqualifiedTypeOf(((FunctionType) calleeType).getParameters().get(i));
						System.out.println("|" + paramType.toString() + "|");
						if(exprType.toString().trim().equals(paramType.toString().trim())) {
							argumentType = expression.processUsing(this, paramType);
							if(argumentType != null) {
								foundToken = true;
								break;
							}
						}
					}
				}
				if(foundToken) {
					return argumentType;
				}
			}
		}
		return argumentType;
	}

	/**
	 * Matches by text alone, so any identifier spelled like the tracked variable takes the
	 * incoming type.
	 */
	@Override
	public Type process(CIdentifierExpression expr, Type exprType) throws Throwable {
		System.out.println("Text comparison: is |" + expr.getIdentifier().getText() + "| equal to |" + this.declarationToken.getText() + "| =" + expr.getIdentifier().getText().equals(this.declarationToken.getText()));
		if(expr.getIdentifier().getText().equals(this.declarationToken.getText())) {
			return exprType;
		}
		return null;
	}

	@Override
	public Type process(CPostfixUnaryExpression expr, Type exprType) throws Throwable {
		return expr.getSubexpression().processUsing(this, exprType);
	}

	/**
	 * Works the type backwards through the operator: if *e has type T then e must be T*, so e is
	 * visited with PointerType(T). If &e has type T* then e is T, and a non-pointer type for &e
	 * yields null. Other prefix operators pass the type through unchanged.
	 */
	@Override
	public Type process(CPrefixUnaryExpression expr, Type exprType) throws Throwable {
		if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
			return expr.getSubexpression().processUsing(this, new PointerType(exprType));
		} else if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)) {
			if(exprType instanceof PointerType) {
				return expr.getSubexpression().processUsing(this, ((PointerType) exprType).getTypePointedTo());
			} else {
				return null;
			}
		} else {
			return expr.getSubexpression().processUsing(this, exprType);
		}
	}

	@Override
	public Type process(CSizeofExpression expr, Type exprType) throws Throwable {
		return null;
	}

	@Override
	public Type process(CStringLiteralExpression expr, Type exprType) throws Throwable {
		return null;
	}

	/**
	 * The test, then and else parts are all visited with the same type, and the first non-null
	 * result in that order is returned.
	 */
	@Override
	public Type process(CTernaryExpression expr, Type exprType) throws Throwable {
		Type leftType = expr.getTestExpression().processUsing(this, exprType);
		Type middleType = expr.getThenExpression().processUsing(this, exprType);
		Type rightType = expr.getElseExpression().processUsing(this, exprType);
		if(leftType == null && middleType == null && rightType == null) {
			return null;
		}
		if(leftType == null) {
			if(middleType == null) {
				return rightType;
			}
			return middleType;
		}
		return leftType;
	}

	/**
	 * Defined expressions and statement expressions throw; the exception propagates out of
	 * checkReferences, and checkIfSameTypeWithPointers turns it into null.
	 */
	@Override
	public Type process(CDefinedExpression node, Type arg) throws Throwable {
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	@Override
	public Type process(CCompoundStatementExpression node, Type arg) throws Throwable {
		throw new UnsupportedOperationException();
	}
}
