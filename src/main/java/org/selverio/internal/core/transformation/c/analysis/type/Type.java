package org.selverio.internal.core.transformation.c.analysis.type;

import java.util.ArrayList;

import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * The type of a C expression.
 * See Section 6.2 of the standard for a description of all standard C types.
 * See Section 6.7 of the standard for a description of declaration syntax.
 *
 * Definition: The type of an expression is determined by its context.
 * Typically, each expression appears in exactly one context.
 * One of four things happen at this context determines the type of that expression,
 * everything else is a consequence of these events:
 * (i) the type of the expression is explicitly assigned (in the case of constants);
 * (ii) the type is determined based on the types of the expression's arguments
 * (in the case of e.g. unary and binary expressions);
 * (iii) the type is determined based on the type of the expression's enclosing
 * declaration (e.g. a variable is assigned the type of its declaration);
 * (iv) the context has no restriction on the expression's types -- e.g.
 * an expression-statement's expression can be of any type (e.g. "1+1;").
 */
public abstract class Type {
	
	/**
	 * Given an expression, this method returns its corresponding type.
	 * @param expression an expression to calculate the type of
	 * @return the new type object of the <code>expression</code> supplied, null if typecheck fails.
	 */
	public static Type of(final ICExpression expression) {
		// A failed type check is reported as null rather than thrown; use check when the cause is
		// needed.
		try {
			return expression.processUsing(new OldTypeComputer());
		}catch(TypeCheckException e) {
			return null;
		}
	}
	
	/**
	 * check the type of the expression. 
	 * @param expression
	 * @return
	 * @throws TypeCheckException
	 */
	public static Type check(final ICExpression expression) throws TypeCheckException {
		// Same computation as of, but the TypeCheckException reaches the caller.
		return expression.processUsing(new OldTypeComputer());
	}
	
	/**
	 * get the unqualified type, i.e. strip away all const, volatile and restrict qualifiers and typedefs.
	 * @param type the type to unqualify 
	 * @return the unqualified type, if input was qualified, input type otherwise.
	 */
	public static Type unqualifiedTypeOf(Type type) {
		if (type != null) {
			// Qualifiers and typedefs may be interleaved in any order, so the loop repeats until
			// none of the four wrappers is left on the outside.
			while (type instanceof ConstType 
					|| type instanceof VolatileType 
					|| type instanceof RestrictType
					|| type instanceof DefinedType) {
				if (type instanceof ConstType) {
					type = ((ConstType) type).getQualifiedType();
				}
				if (type instanceof VolatileType) {
					type = ((VolatileType) type).getQualifiedType();
				}
				if (type instanceof RestrictType) {
					type = ((RestrictType) type).getQualifiedType();
				}
				// Typedefs are looked through, so a typedef of a const type is also stripped.
				if (type instanceof DefinedType) {
					type = ((DefinedType) type).getType();
				}
			} 
			return type;
		}
		// A null input is returned as null.
		return type;
	}
	
	/**
	 * get the qualifiers of the type, i.e. {const, volatile and/or restrict} tokens, outermost first;
	 * the list can be passed as is to {@link Type#getQualifiedTypeOf(Type, ArrayList)}
	 * @param type type to get qualifiers
	 * @return {@link ArrayList} of qualifiers in order of inputted type from {@link InternalCParser Terminal set.}
	 */
	public static ArrayList<InternalCParser.Terminal> getQualifiers(Type type) {
		ArrayList<InternalCParser.Terminal> qualifierList = new ArrayList<InternalCParser.Terminal>();
		if (type != null) {
			// Typedefs are unwrapped but add no entry, so qualifiers hidden behind a typedef are
			// still collected.
			while (type instanceof ConstType 
					|| type instanceof VolatileType 
					|| type instanceof RestrictType
					|| type instanceof DefinedType) {
				// Each check runs in turn on the freshly unwrapped type, so the list order matches
				// nesting from the outside in, e.g. const volatile int gives [CONST, VOLATILE].
				if (type instanceof ConstType) {
					qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_CONST);
					type = ((ConstType) type).getQualifiedType();
				}
				if (type instanceof VolatileType) {
					qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_VOLATILE);
					type = ((VolatileType) type).getQualifiedType();
				}
				if (type instanceof RestrictType) {
					qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_RESTRICT);
					type = ((RestrictType) type).getQualifiedType();
				}
				if (type instanceof DefinedType) {
					type = ((DefinedType) type).getType();
				}
			} 
			return qualifierList;
		}
		// A null type yields an empty list, never null.
		return qualifierList;
	}
		
	/**
	 * wraps the type in the given qualifiers
	 *  [list[0],list[1],...] ==> new [list[0](new [list[1] (new [...]))]]
	 *  @param type to qualify 
	 *  @return qualified type 
	 */
	public static Type getQualifiedTypeOf(Type type, ArrayList<InternalCParser.Terminal> qualifierList) {
		// A null list leaves the type unwrapped; an empty list has the same effect through the
		// loop.
		if (qualifierList == null) {
			return type;
		}

		Type wrappedType = type;
		// Walks the list backwards so that list[0] ends up outermost, e.g. [CONST, VOLATILE] on
		// int gives ConstType(VolatileType(int)). The list from getQualifiers therefore rebuilds
		// the same nesting, minus any typedefs.
		for (int i = qualifierList.size() - 1; i >= 0; i--) {
			if (qualifierList.get(i) == InternalCParser.Terminal.LITERAL_STRING_CONST) {
				wrappedType = new ConstType(wrappedType);
			}
			if (qualifierList.get(i) == InternalCParser.Terminal.LITERAL_STRING_VOLATILE) {
				wrappedType = new VolatileType(wrappedType);
			}
			if (qualifierList.get(i) == InternalCParser.Terminal.LITERAL_STRING_RESTRICT) {
				wrappedType = new RestrictType(wrappedType);
			}
		}
		return wrappedType;
	}
	
	/**
	 * Returns the type of a function declaration.
	 *
	 * @param funcDefinition a function definition
	 * @return the type of the function declaration
	 */
	public static Type getFunctionType(final CFunctionDefinition funcDefinition) {
		// The declaration list is passed as well, since old-style definitions declare their
		// parameter types there.
		return new OldTypeComputer().process(
				funcDefinition.getDeclarator(), 
				funcDefinition.getDeclarationSpecifiers(), 
				funcDefinition.getDeclarationList());
	}
	
	/**
	 * Returns the type of a declaration; this type can be currently determined
	 * only if the given {@code Token} is a child of a {@code Declaration}.
	 *
	 * @param token a token which is part of a declaration
	 * @return the type of the enclosing declaration
	 * @throws UnsupportedOperationException if there is no enclosing declaration
	 */
	public static Type getDeclarationType(final Token token) {
		// The nearest enclosing declaration decides the type, so a token inside a nested
		// declaration takes the inner one.
		final CDeclaration declaration = token.findNearestAncestor(CDeclaration.class);
		if (declaration != null) {
			return new OldTypeComputer().process(declaration, token);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Returns the type of a function parameter declaration; this type can
	 * currently be determined only if the given {@code Token} is a
	 * child of a {@code ParameterDeclaration}.
	 *
	 * @param token a {@code Token} which is part of a function parameter declaration
	 * @return the type of the enclosing function parameter declaration
	 * @throws UnsupportedOperationException if there is no enclosing function parameter declaration
	 */
	public static Type getParamDeclarationType(final Token token) {
		final CParameterDeclaration paramDeclaration =
			token.findNearestAncestor(CParameterDeclaration.class);
		if (paramDeclaration != null) {
			return new OldTypeComputer().process(paramDeclaration, token);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Returns the type of a struct declaration; this type can be currently determined
	 * only if the given {@code Token} is a child of a struct {@code Declaration}.
	 *
	 * @param token a token which is part of a struct declaration
	 * @return the type of the enclosing struct declaration
	 * @throws UnsupportedOperationException if there is no enclosing struct declaration
	 */
	public static Type getStructDeclarationType(final Token token) {
		final CStructDeclaration structDeclaration =
				token.findNearestAncestor(CStructDeclaration.class);
		if (structDeclaration != null) {
			return new OldTypeComputer().process(structDeclaration, token);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Evaluates a constant expression to a long through the type computer.
	 */
	public static long valueOf(CConstantExpression expr) {
		return new OldTypeComputer().valueOf(expr);
	}
}
