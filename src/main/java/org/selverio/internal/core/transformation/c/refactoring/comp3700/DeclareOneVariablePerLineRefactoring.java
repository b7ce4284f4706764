/*
 * Splits a declaration that names several variables into one declaration per variable.
 * doCheckInitialConditions finds the selected declaration, which is either an ordinary declaration
 * or a member declaration inside a struct or union body. It rejects forms it cannot rewrite and
 * stores the selection in a field. doTransform reads that field, builds the replacement as text
 * and swaps it in with replaceWith. An ordinary declaration takes one of three paths: a struct or
 * union body, an enum specifier, or a plain path that gives each uninitialized non-extern variable
 * a zero initializer when its type is a pointer or one of the basic types getInitializer lists.
 */
package org.selverio.internal.core.transformation.c.refactoring.comp3700;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.refactoring.CRefactoring;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPointer;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class DeclareOneVariablePerLineRefactoring extends CRefactoring {

	/**
	 * Selection stored by doCheckInitialConditions for doTransform; it stays null when no ordinary
	 * declaration is selected.
	 */
	CDeclaration declaration = null;
	/**
	 * The selected member declaration of a struct or union body; if this and declaration are both
	 * set, doTransform rewrites both.
	 */
	CStructDeclaration sdeclaration = null;

	@Override
	public String getName() {
		return "Declare One Variable Per Line Refactoring";
	}

	@Override
	public String getShortName() {
		return "one-var-per-line";
	}

	@Override
	public Quality getQuality() { return Quality.IN_TESTING; }

	@Override
	protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

		// Both kinds of declaration are looked up, and either result may be null.
		CDeclaration selected = findSelected(CDeclaration.class, astOfFileInEditor);
		CStructDeclaration structDecSelected = findSelected(CStructDeclaration.class, astOfFileInEditor);

		// The checks form one else-if chain, so a selection with a single variable is rejected
		// before the typedef and tag checks are reached.
		if (selected == null && structDecSelected == null) {
			fail("Selection is not a declaration.");
		} else if (selected != null && selected.getInitDeclaratorList() == null) {
			fail("Selection does not contain initDeclarators");
		} else if ((selected != null && selected.getInitDeclaratorList().size() < 2)
				|| (structDecSelected != null && structDecSelected.getStructDeclaratorList().size() < 2)) {
			fail("Selection does not contain multiple declarations.");
		} else if (selected != null && selected.typedef()) {
			fail("Refactoring does not support typedef");
		} else if (selected != null) {
			// A struct, union or enum without a tag is rejected because the struct and enum paths
			// of doTransform name the type by its tag for every variable, and an untagged type has
			// no tag to repeat.
			CStructOrUnionSpecifier structOrUnionSpec = selected.findFirst(CStructOrUnionSpecifier.class);
			if (structOrUnionSpec != null && (structOrUnionSpec.struct() || structOrUnionSpec.union())
					&& structOrUnionSpec.getIdentifier() == null) {
				fail("Struct or union does not have an identifier and thus is not supported by this refactoring");
			}
			CEnumSpecifier enumSpec = selected.findFirst(CEnumSpecifier.class);
			if (enumSpec != null && enumSpec.getIdentifier() == null) {
				fail("Enum does not have an identifier and thus is not supported by this refactoring");
			}
		}
		if (selected != null)
			declaration = selected;
		if (structDecSelected != null)
			sdeclaration = structDecSelected;
	}

	@Override
	protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {

	}

	@Override
	protected void doTransform(IErrorLog status, IProgressReporter pm)
			throws PreconditionFailure {
		if (declaration != null) {
			String specifier = declaration.getDeclarationSpecifiers().toString();
			String newText = "";

			// A declaration holding a struct or union body takes this path. The specifier and its
			// body are kept as a standalone definition ending in ";", and then each variable is
			// declared again with the struct or union keyword and the tag. For example, "struct s
			// { int a; } x, y;" yields the definition of s followed by one declaration each for x
			// and y.
			if (declaration.collectAll(CStructDeclaration.class).size() > 0) {
				newText += specifier.trim() + ";";
				String identifier = "";
				// The whitespace before the declaration's first token is placed before each added
				// variable declaration, so each one takes the original indentation.
				String tabs = declaration.findFirstToken().getWhiteBefore();
				if (declaration.findFirst(CStructOrUnionSpecifier.class).struct())
					identifier = "struct";
				else
					identifier = "union";
				IASTListNode<CInitDeclarator> variables = declaration.getInitDeclaratorList();
				boolean first = true;
				for (CInitDeclarator var : variables) {
					if (first) {
						newText += tabs + identifier + declaration.findFirst(CStructOrUnionSpecifier.class)
								.getIdentifier().toString() + " " + var.toString().trim() + ";";
						first = false;
					} else {
						newText += tabs + identifier + declaration.findFirst(CStructOrUnionSpecifier.class)
								.getIdentifier().toString() + " " + var.toString().trim() + ";";
					}
				}
			}
			// Any enum specifier, with or without a body, takes the same approach using the enum
			// keyword.
			if (declaration.collectAll(CEnumSpecifier.class).size() > 0) {
				newText += specifier.trim() + ";";
				String identifier = "enum";
				String spaces = declaration.findFirstToken().getWhiteBefore();
				IASTListNode<CInitDeclarator> variables = declaration.getInitDeclaratorList();
				boolean first = true;
				for (CInitDeclarator var : variables) {
					if (first) {
						newText += spaces + identifier + declaration.findFirst(CEnumSpecifier.class).getIdentifier()
								.toString() + " " + var.toString().trim() + ";";
						first = false;
					} else {
						newText += spaces + identifier + declaration.findFirst(CEnumSpecifier.class).getIdentifier()
								.toString() + " " + var.toString().trim() + ";";
					}
				}
			}
			// Reached only when neither the struct path nor the enum path appended any text.
			if (newText == "") {
				IASTListNode<CInitDeclarator> variables = declaration.getInitDeclaratorList();
				boolean first = true;
				// The (?s) flag lets the pattern scan a specifier that spans several lines, and
				// the word boundaries stop a name that merely contains "extern" from matching.
				// Extern declarations get no added initializers.
				boolean isExtern = specifier.matches("(?s).*\\bextern\\b.*");
				for (CInitDeclarator var : variables) {
					String initializerCheckVariable = "";
					// Each uninitialized declarator of a non-extern declaration gets the default
					// initializer its own type calls for.
					if (var.getInitializer() == null && !isExtern)
						initializerCheckVariable = getInitializer(var.getDeclarator());
					// A pointer without an initializer gets " = 0", e.g. "int a, *p;" becomes
					// "int a = 0; int *p = 0;".
					if (var.findFirst(CPointer.class) != null && var.findFirst(CInitializer.class) == null && !isExtern)
						initializerCheckVariable = " = 0";
					// Only the first copy of the specifier is trimmed. Later copies keep whatever
					// whitespace the specifier text starts with, so each new declaration repeats
					// the original's leading layout.
					if (first) {
						newText += specifier.trim() + " " + var.toString().trim() + initializerCheckVariable + ";";
						first = false;
					} else {
						newText += specifier + " " + var.toString().trim() + initializerCheckVariable + ";";
					}
				}
			}
			declaration.replaceWith(newText);
		}
		// Member declarations are split the same way but get no initializers, since C allows none
		// on struct members: "int a, b;" becomes "int a;" and "int b;".
		if (sdeclaration != null) {
			String specifier = sdeclaration.getSpecifierQualifierList().toString();
			String newText = "";
			IASTListNode<CStructDeclarator> variables = sdeclaration.getStructDeclaratorList();
			boolean first = true;
			for (CStructDeclarator var : variables) {
				if (first) {
					newText += specifier.trim() + " " + var.toString().trim() + ";";
					first = false;
				} else {
					newText += specifier + " " + var.toString().trim() + ";";
				}
			}
			sdeclaration.replaceWith(newText);
		}
	}

	/**
	 * Maps the variable's type, with qualifiers removed, to a zero initializer: " = 0" for the
	 * listed integer and character types and " = 0.0" for the floating and complex types. Any
	 * other type, such as a struct, a pointer or an unlisted basic type, gives an empty string and
	 * stays uninitialized. For example, "const double d" yields " = 0.0".
	 */
	private String getInitializer(CDeclarator decl) {
		String initializer = "";
		Token tok = DeclaratorUtil.getDeclaratorIdentifier(decl);
		Type type = Type.getDeclarationType(tok);
		type = Type.unqualifiedTypeOf(type);
		if (type instanceof BasicType) {
			if (type == BasicType.INT) {
				initializer = " = 0";
			} else if (type == BasicType.CHAR) {
				initializer = " = 0";
			} else if (type == BasicType.DOUBLE || type == BasicType.DOUBLE_COMPLEX) {
				initializer = " = 0.0";
			} else if (type == BasicType.FLOAT || type == BasicType.FLOAT_COMPLEX) {
				initializer = " = 0.0";
			} else if (type == BasicType.LONG_DOUBLE || type == BasicType.LONG_DOUBLE_COMPLEX) {
				initializer = " = 0.0";
			} else if (type == BasicType.LONG_INT || type == BasicType.LONG_LONG_INT) {
				initializer = " = 0";
			} else if (type == BasicType.SHORT_INT || type == BasicType.UNSIGNED_SHORT_INT) {
				initializer = " = 0";
			} else if (type == BasicType.SIGNED_CHAR || type == BasicType.UNSIGNED_CHAR) {
				initializer = " = 0";
			} else if (type == BasicType.UNSIGNED_INT
					|| type == BasicType.UNSIGNED_LONG_INT
					|| type == BasicType.UNSIGNED_LONG_LONG_INT) {
				initializer = " = 0";
			}
		}
		return initializer;
	}
}
