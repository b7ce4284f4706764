package org.selverio.internal.core.transformation.c.syntax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.rephraserengine.core.analysis.symtab.SymbolTable;
import org.eclipse.rephraserengine.core.analysis.symtab.SymbolTableEntry;
import org.eclipse.rephraserengine.core.util.Pair;
import org.eclipse.rephraserengine.core.util.TwoKeyHashMap;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTSeparatedListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumerator;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeName;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeQualifier;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.ElementAccess;
import org.selverio.internal.core.transformation.c.vpg.ErrorWarningLog;
import org.selverio.internal.core.transformation.c.vpg.SymTabEntryContent;

/**
 * This class is custom actions required for C name binding computation.
 */

public class CParserNameBindingActions
{	
	private static final String NAME_BINDING_ATTRIB_NAME = "NAME_BINDING";
	private static final String NAME_REFERENCES_ATTRIB_NAME = "NAME_REFERENCES";
	private static final String NAME_BINDING_LINKAGE_NAME = "LINKAGE";
	private static final String SYMBOL_TABLE = "SYMBOL_TABLE";
	private static final String STRUCT_NAMEDSCOPE = "NAMED_SCOPE";
	private Set<Token> pendingLabels;
	
	/**
	 * Static, so shared by all instances; filename goes into every CTokenRef built here.
	 */
	public static Token seenToken;
	public static String filename;

	/**
	 * This class describes various C name‐spaces.
	 *
	 */
	public enum Namespace
	{
		/**
		 * Each namespace is a separate lookup key, so a struct tag, a label and a variable may
		 * share a name. STRUCT_TAG covers structs and unions alike.
		 */
		PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF
	}
	
	/**
	 * This enumeration describes various linkages
	 *
	 */
	public enum Linkage
	{
		EXTERNAL, INTERNAL, NONE
	}

	private SymbolTable<Namespace, SymTabEntryContent> symtab = new SymbolTable<>();
	private ErrorWarningLog semanticErrors = new ErrorWarningLog();
	private Linkage currentLinkage;
	private List<InternalCParser.Terminal> basicTypeTerminals;
	private List<InternalCParser.Terminal> qualifierList;
	private List<Pair<SymTabEntryContent, Token>> parameterList;
	private boolean insideFunction;
	private boolean insideKnRFunction;
	private boolean typedefDeclaration;
	private boolean paramDeclarationScope;
	private boolean typedefImpossible;
	private Token pendingFunctionToken;
	private boolean multipleFunctionEntry;
	private Stack<String> pendingNamedScope;
	private Set<Token> pendingKnRIdentifiers;
	private ArrayList<Token> pendingStructTags;
	private int currentNesting;
	private boolean seenExtern;

	/**
	 * Maps a declaration's reference back to its token, per namespace; bind uses it for reverse
	 * references.
	 */
	TwoKeyHashMap<CTokenRef, Namespace, Token> tokenMap;
	
	/**
	 * This method initialize various members of this class.
	 */
	public void initialize()
	{
		// Must run before parsing, as these fields have no initializers. symtab and semanticErrors
		// are created with the instance and not reset here.
		tokenMap = new TwoKeyHashMap<>();
		pendingLabels = new HashSet<>();
		parameterList = new ArrayList<>();
		pendingFunctionToken = null;
		typedefImpossible = false;
		pendingNamedScope = new Stack<>();
		pendingStructTags = new ArrayList<>();
		setParamDeclarationScope(false);
		System.out.println("init");
		multipleFunctionEntry = false;
		pendingKnRIdentifiers = new HashSet<>();
		currentNesting = 0;
		seenExtern = false;
		// isTypedef reads the token before the current one; at the start of a parse there is none.
		seenToken = new Token(InternalCParser.Terminal.END_OF_INPUT, "");
	}

	/**
	 * This method is invoked after the parse tree is constructed.
	 */
	public void deinitialize()
	{
		System.out.println("deinit");
	}

	/**
	 * This method is invoked whenever an error is detected.
	 * 
	 * @param errorInfo Error Information
	 */
	public void onErrorRecovery(InternalCParser.ErrorRecoveryInfo errorInfo)
	{
	}

	/**
	 * This method keeps track of the current name binding linkage.
	 * 
	 * @param linkage Current name binding linkage
	 */
	public void setLinkage(Linkage linkage)
	{
		// seenExtern stays set until finishedDeclaration even if the linkage changes; it lets an
		// extern declaration enter a parked struct tag.
		if(linkage == Linkage.EXTERNAL)
			seenExtern = true;
		currentLinkage = linkage;
	}

	/**
	 * This method resets current name binding linkage.
	 */
	public void resetLinkage()
	{
		currentLinkage = Linkage.NONE;
		
	}

	/**
	 * This method returns current name binding linkage.
	 * 
	 * @return Current name binding linkage or null
	 */
	public Linkage getLinkage()
	{
		// Null until setLinkage or resetLinkage first runs; initialize does not set it.
		return currentLinkage;
	}

	/**
	 * This method keeps track of the current type terminal list.
	 * 
	 * @param node Current node
	 */
	public void setTypeTerminal(CPrimitiveTypeSpecifier node)
	{
		if(basicTypeTerminals == null) {
			basicTypeTerminals = new LinkedList<>();
		}
		// Terminals accumulate in source order until reset; e.g. "unsigned long int" yields three.
		// getType casts to LinkedList, so the list must stay one.
		basicTypeTerminals.add(node.getType().getTerminal());
	}

	/**
	 * This method resets current type terminal list.
	 */
	public void resetTypeTerminals()
	{
		basicTypeTerminals = null;
	}

	/**
	 * This method returns current type terminals.
	 * 
	 * @return Current type terminals
	 */
	public List<InternalCParser.Terminal> getTypeTerminals()
	{
		return basicTypeTerminals;
	}

	/**
	 * This method keeps track of the type qualifiers.
	 * 
	 * @param node Current node
	 */
	public void setQualifier(CTypeQualifier node)
	{
		if(qualifierList == null) {
			qualifierList = new ArrayList<>();
		}
		// One node may add up to three terminals; duplicates are kept.
		if(node.const_()) {
			qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_CONST);
		}
		if(node.volatile_()) {
			qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_VOLATILE);
		}
		if(node.restrict()) {
			qualifierList.add(InternalCParser.Terminal.LITERAL_STRING_RESTRICT);
		}
	}

	/**
	 * This method resets type qualifiers.
	 */
	public void resetQualifiers()
	{
		qualifierList = null;
	}

	/**
	 * This method returns the type qualifiers.
	 * 
	 * @return The type qualifiers
	 */
	public List<InternalCParser.Terminal> getQualifiers()
	{
		return qualifierList;
	}

	/**
	 * @return Is this function scope?
	 */
	public boolean isInsideFunction()
	{
		return insideFunction;
	}

	/**
	 * Reset inside function scope info.
	 */
	public void resetInsideFunction()
	{
		insideFunction = false;
	}

	/**
	 * Set this function scope.
	 */
	public void setInsideFunction()
	{
		insideFunction = true;
	}

	/**
	 * @return Is this function K&R function scope?
	 */
	public boolean isInsideKnRFunction()
	{
		return insideKnRFunction;
	}

	/**
	 * Set this function K&R function scope.
	 */
	public void setInsideKnRFunction()
	{
		insideKnRFunction = true;
	}

	/**
	 * Reset this function scope is K&R function scope or not information.
	 */
	public void resetInsideKnRFunction()
	{
		insideKnRFunction = false;
	}

	/**
	 * This method is invoked when parser enters a declaration.
	 * 
	 * @param node
	 */
	public void enterDeclaration(CInitDeclarator node)
	{
		Token token = null;
		CDeclarator declarator = node.getDeclarator();
		if(declarator != null) {
			token = DeclaratorUtil.getDeclaratorIdentifier(declarator);
		}
		// The declarator was already entered by handleFunction. Reaching here means no body
		// follows, so the parameter scope it opened is abandoned.
		if(pendingFunctionToken != null && token == pendingFunctionToken) {
			handleFunctionDefinition(false);
		} else if(token != null) {
			SymTabEntryContent entry = null;
			if(token == pendingFunctionToken) {
				pendingFunctionToken = null;
				return;
			}

			Namespace ns = getTypedefDeclaration() ? Namespace.TYPEDEF : Namespace.PRIMARY;
			entry = symtab.lookup(ns, token.getText());

			// At file scope a declaration with no storage class has external linkage; e.g. "int
			// x;" outside any function becomes EXTERNAL.
			if(symtab.isOutermostScope() && currentLinkage == Linkage.NONE) {
				currentLinkage = Linkage.EXTERNAL;
			}

			if(entry != null) {
				// The linkage check runs only against an entry of this name in the current scope.
				// When it returns true the error is already logged, and the declarator is neither
				// entered nor bound.
				if(symtab.getLocalEntriesIn(ns).containsKey(token.getText()) && hasLinkageConflict(entry, currentLinkage, ns, token))
					return;

				// An entry from an outer scope is shadowed by a new local entry. An entry in this
				// very scope is a redeclaration, e.g. "extern int x;" twice, and is bound to the
				// first declaration instead.
				if(!symtab.getLocalEntriesIn(ns).containsKey(token.getText()))
				{					
					enterToken(token, ns);
					token.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, currentLinkage);
				}
				else 
				{
					bind(token, ns);
				}
			} else {
				enterToken(token, ns);
				token.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
				token.setAttribute(NAME_BINDING_LINKAGE_NAME, currentLinkage);
			}
			// K&R parameters named in the identifier list are bound to this declaration; only the
			// first pending identifier with the same text is bound and removed.
			if(!pendingKnRIdentifiers.isEmpty()) {
				Token pendingToken = null;
				for(Token pendingKnRIdentifier : pendingKnRIdentifiers) {
					if(pendingKnRIdentifier.getText().equals(token.getText())) {
						pendingToken = pendingKnRIdentifier;
						break;
					}
				}
				if(pendingToken != null) {
					bind(pendingToken, Namespace.PRIMARY);
					pendingKnRIdentifiers.remove(pendingToken);
				}
				return;
			}
		} else {
			addErrorMessages(node, NameBindingErrorMessages.getNoDeclError());
		}
	}

	/**
	 * This method is invoked when parser enters a primary identifier.
	 * 
	 * @param idExpr primary identifier node
	 */
	public void enterIdentifier(CIdentifierExpression idExpr)
	{
		bind(idExpr.getIdentifier(), Namespace.PRIMARY);
	}

	/**
	 * checking for linkage conflicts
	 * 
	 * @param collisionEntry
	 * @param linkage
	 * @param ns
	 * @param token
	 * @return true if conflicts linkage exist, otherwise false
	 */
	private boolean hasLinkageConflict(SymTabEntryContent collisionEntry, Linkage linkage, Namespace ns, Token token)
	{
		Token collisionToken = tokenMap.getEntry(collisionEntry.getTokenRef(), ns);
		// Without the declaring token the linkages cannot be compared, so this counts as a
		// conflict and the declarator is skipped.
		if(collisionToken == null)
		{
			semanticErrors.addError(getTokenRef(token), NameBindingErrorMessages.getSymtabNoTokenError());
			return true;
		}
		// A prior EXTERNAL or INTERNAL entry accepts only the same linkage again. A prior NONE
		// entry conflicts with every new declaration, reported as a redefinition when both are
		// NONE. A prior token with no linkage attribute, e.g. an enum constant, never conflicts.
		if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.EXTERNAL)
		{
			if(linkage == Linkage.INTERNAL)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getLinkageConflictErrorMessage("static",token.getText(),"non-static"));
				return true;
			}
			if(linkage == Linkage.NONE)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getNoneLinkageErrorMessage(false, true, token.getText()));
				return true;
			}
		}
		else if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.INTERNAL)
		{
			if(linkage == Linkage.EXTERNAL)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getLinkageConflictErrorMessage("static",token.getText(),"non-static"));
				return true;
			}
			if(linkage == Linkage.NONE)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getNoneLinkageErrorMessage(false, false, token.getText()));
				return true;
			}
		}
		else if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.NONE)
		{
			if(linkage == Linkage.EXTERNAL)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getNoneLinkageErrorMessage(true, true, token.getText()));
				return true;
			}
			else if(linkage == Linkage.INTERNAL)
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getNoneLinkageErrorMessage(true, false, token.getText()));
				return true;
			}
			else
			{
				semanticErrors.addError(getTokenRef(token), 
						NameBindingErrorMessages.getRedefinitionErrorMessage(token.getText()));
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Type based on current basic type terminal
	 */
	public Type getType()
	{
		if(basicTypeTerminals != null) {
			// Null when no primitive type specifier was seen since the last reset.
			return BasicType.processBasicType((LinkedList<InternalCParser.Terminal>) basicTypeTerminals);
		}
		return null;
	}

	/**
	 * This method is invoked when parser finished a declaration.
	 * 
	 * @param node declaration that was completed
	 */
	public void finishedDeclaration(CDeclaration node)
	{
		String scopeName = null;
		IASTListNode<ICDeclarationSpecifier> specifiers = null;
		specifiers = node.getDeclarationSpecifiers();
		for(ICDeclarationSpecifier specifier : specifiers) {
			if(specifier instanceof CStructOrUnionSpecifier) {
				Token strucTag = ((CStructOrUnionSpecifier) specifier).getIdentifier();
				scopeName = getScopeName(specifier.findFirstToken(), strucTag);
				// A parked tag is entered here only when the declaration has no declarators, e.g.
				// "struct S;", or is extern, and only if the same tag text is parked.
				if(pendingStructTags.size() > 0 && (node.getInitDeclaratorList() == null || (node.getInitDeclaratorList() != null && seenExtern))) {
					for(Token pendingStructTag : pendingStructTags) {
						if(strucTag.getText().equals(pendingStructTag.getText())) {
							processTag(strucTag, scopeName, Namespace.STRUCT_TAG, true);
							break;
						}
					}
				}
				break;
			}
			else if(specifier instanceof CPrimitiveTypeSpecifier && !pendingNamedScope.isEmpty())
			{
				// Scope name pushed by setTypedefBinding for a typedef of a struct type.
				scopeName = pendingNamedScope.pop();
				break;
			}
		}
		if(scopeName != null && node.getInitDeclaratorList() != null) {
			for(CInitDeclarator initDeclarator : node.getInitDeclaratorList().findAll(CInitDeclarator.class)) {
				CDeclarator declarator = initDeclarator.getDeclarator();
				Token token = DeclaratorUtil.getDeclaratorIdentifier(declarator);
				SymbolTableEntry<Namespace, SymTabEntryContent> entry = (SymbolTableEntry<Namespace, SymTabEntryContent>) token.getAttribute(SYMBOL_TABLE);
				if(entry != null) {
					entry.getContent().setNamedScope(scopeName);
				} else {
					/*
					 * NAME_BINDING_ATTRIB_NAME attribute contains declarator CTokenRef.
					 */
					Set<CTokenRef> declTokenRefs = (Set<CTokenRef>) token.getAttribute(NAME_BINDING_ATTRIB_NAME);
					if(declTokenRefs == null)
						continue;
					// The declarator was bound to an earlier declaration instead of being entered,
					// so it borrows the entry of the first declaring token that tokenMap still
					// knows.
					for(CTokenRef declTokenRef : declTokenRefs) {
						Token declToken = this.getToken(declTokenRef);
						if(declToken != null) {
							SymbolTableEntry<Namespace, SymTabEntryContent> declEntry =	
								(SymbolTableEntry<Namespace, SymTabEntryContent>) declToken.getAttribute(SYMBOL_TABLE);
							assert declEntry != null;
							token.setAttribute(SYMBOL_TABLE, declEntry);
							break;
						}
					}
				}

			}
		}

		// All per-declaration state is reset, including named scopes nobody consumed, so nothing
		// leaks into the next declaration.
		resetLinkage();
		resetTypeTerminals();
		resetQualifiers();
		resetInsideFunction();
		resetInsideKnRFunction();
		resetTypedefDeclaration();
		pendingNamedScope.clear();
		pendingFunctionToken = null;
		multipleFunctionEntry = false;
		currentNesting = 0;
		seenExtern = false;
	}

	/**
	 * Set this is a typedef declaration information.
	 */
	public void setTypedefDeclaration()
	{
		typedefDeclaration = true;

	}

	/**
	 * Reset the typedef declaration information.
	 */
	public void resetTypedefDeclaration()
	{
		typedefDeclaration = false;
	}

	/**
	 * @return Is this a typedef declaration?
	 */
	public boolean getTypedefDeclaration()
	{
		return typedefDeclaration;
	}

	/**
	 * enter a new scope
	 */
	public void enterScope()
	{
		symtab = symtab.enterScope();
		// K&R identifiers not declared before a scope opens are dropped and stay unbound.
		pendingKnRIdentifiers.clear();
		System.out.println("entered new scope");
	}

	/**
	 * exit the current scope
	 * 
	 * @param node The node for the compound statement
	 */
	public void exitScope(CCompoundStatement node)
	{
		System.out.println("exit scope\n");
		symtab = symtab.exitScope();
		multipleFunctionEntry = false;
	}

	/**
	 * This method adds error message during code analysis.
	 * 
	 * @param node The node with the error
	 * @param message The description of the error
	 */
	public void addErrorMessages(IASTNode node, String message)
	{
		CTokenRef tokenref = getTokenRef(node);
		semanticErrors.addError(tokenref, message);
	}

	/**
	 * binding identifier into the specified namespace in symtab
	 * 
	 * @param identifier Indentifier node which will be bounded 
	 * @param namespace	the namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 */
	private void bind(Token identifier, Namespace namespace)
	{
		bind(symtab, identifier, namespace);
	}

	/**
	 * binding identifier into the specified namespace in the specified scope
	 * 
	 * @param table						symtab in which binding needs to take place 
	 * @param identifier    			Indentifier node which will be bounded 
	 * @param namespace					the namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 */	
	private void bind(SymbolTable<Namespace, SymTabEntryContent> table, Token identifier, Namespace namespace)
	{
		// Only IDENTIFIER and TYPEDEF_NAME tokens are bound; null tokens or tables and other
		// terminals are ignored.
		if(identifier == null || table == null || (identifier.getTerminal() != InternalCParser.Terminal.IDENTIFIER &&
				identifier.getTerminal() != InternalCParser.Terminal.TYPEDEF_NAME))
		{
			return;
		}
		SymTabEntryContent entry = table.lookup(namespace, identifier.getText());
		if(entry != null)
		{
			// A declaration never binds to itself: the token at the entry's own offset and length
			// is skipped. Filenames are not compared.
			if(identifier.getOffset() == entry.getTokenRef().getOffset() && identifier.getLength() == entry.getTokenRef().getLength())
			{
				return;
			}

			//set attribute
			if(identifier.getAttribute(NAME_BINDING_ATTRIB_NAME) == null)
			{
				identifier.setAttribute(NAME_BINDING_ATTRIB_NAME, Collections.singleton(entry.getTokenRef()));
			}
			else
			{
				@SuppressWarnings("unchecked")
				Set<CTokenRef> oldBindings = (Set<CTokenRef>)identifier.getAttribute(NAME_BINDING_ATTRIB_NAME);
				Set<CTokenRef> bindings = new TreeSet<>(oldBindings);
				bindings.add(entry.getTokenRef());
				identifier.setAttribute(NAME_BINDING_ATTRIB_NAME, Collections.unmodifiableSet(bindings));
			}

			// The reverse link, from the declaration to each reference, is recorded only when the
			// declaring token is in tokenMap.
			Token declaration = tokenMap.getEntry(entry.getTokenRef(), namespace);
			if(declaration != null)
			{
				if(declaration.getAttribute(NAME_REFERENCES_ATTRIB_NAME) == null)
				{
					declaration.setAttribute(NAME_REFERENCES_ATTRIB_NAME, Collections.singleton(getTokenRef(identifier)));
				}
				else
				{
					@SuppressWarnings("unchecked")
					Set<CTokenRef> oldReferences = (Set<CTokenRef>)declaration.getAttribute(NAME_REFERENCES_ATTRIB_NAME);
					Set<CTokenRef> references = new TreeSet<>(oldReferences);
					references.add(getTokenRef(identifier));
					declaration.setAttribute(NAME_REFERENCES_ATTRIB_NAME, Collections.unmodifiableSet(references));
				}
			}
		}
	}

	/**
	 * Converting a node to tokenref
	 * @param node Abstract syntax tree node needs to be converted
	 * @return the converted tokenref
	 */
	private CTokenRef getTokenRef(IASTNode node)
	{
		return new CTokenRef(filename, node.getOffset(), node.getLength());
	}

	/**
	 * entering a null string as named scope
	 * 
	 * @param identifier Identifier needs to be entered
	 * @param namespace	 Namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 */
	private void enterToken(Token identifier, Namespace namespace)
	{
		enterToken(identifier, null, namespace);
	}

	/**
	 * entering the identifier in the specified namespace with specific named scope
	 * 
	 * @param identifier identifier needs to be entered
	 * @param namedScope the named scope where the indentifier needs to be entered
	 * @param namespace	 Namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 */
	private void enterToken(Token identifier, String namedScope, Namespace namespace)
	{
		enterToken(identifier, namedScope, null, namespace);
	}

	/**
	 * entering the identifier in the specified namespace with specific named scope
	 * 
	 * @param identifier identifier needs to be entered
	 * @param namedScope the named scope where the indentifier needs to be entered
	 * @param type 		 type of indentifier
	 * @param namespace  Namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 */
	private void enterToken(Token identifier, String namedScope, Type type, Namespace namespace)
	{
		if(identifier != null)
		{
			CTokenRef tokenRef = getTokenRef(identifier);
			// The tokenMap duplicate check comes after symtab.ensure, so a duplicate only logs an
			// error and does not undo the symbol table call.
			symtab.ensure(namespace, identifier.getText(), new SymTabEntryContent(tokenRef, namedScope, type));
			if(tokenMap.getEntry(tokenRef, namespace) == null) {
				tokenMap.put(tokenRef,namespace, identifier);
			} else {
				semanticErrors.addError(tokenRef, identifier + " already found in tokenmap");
			}
		}
	}

	/**
	 * processing the tags
	 * 
	 * @param tag 		   Tag token
	 * @param namedScope   the named scope where we process the tag
	 * @param namespace	   Namespace of symtab which can be PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF 
	 * @param canEnter	   Enable enter mood if true
	 */
	private void processTag(Token tag, String namedScope, Namespace namespace, boolean canEnter)
	{
		if(symtab.contains(namespace, tag.getText()))
		{
			bind(tag, namespace);
		}
		else
		{
			// A tag used before its definition, e.g. "struct S *p;" ahead of "struct S {...}", is
			// not entered yet but parked in pendingStructTags. It inherits the scope name of an
			// earlier parked use of the same tag so all forward uses agree on one scope.
			if(!canEnter) {
				String scopeName = null;
				for(Token pendingStructTag : pendingStructTags) {
					if(tag.getText().equals(pendingStructTag.getText())) {
						scopeName = (String) pendingStructTag.getAttribute(STRUCT_NAMEDSCOPE);
						break;
					}
				}
				if(scopeName != null) {
					tag.setAttribute(STRUCT_NAMEDSCOPE, scopeName);
				} else {
					tag.setAttribute(STRUCT_NAMEDSCOPE, namedScope);
				}
				pendingStructTags.add(tag);
				return;
			}
			// A defining occurrence enters the tag, then binds and removes every parked use with
			// the same text.
			enterToken(tag, namedScope, namespace);
			tag.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
			Set<Token> matchedPendingTokenList = new HashSet<>();
			for(Token pendingStructTag : pendingStructTags) {
				if(tag.getText().equals(pendingStructTag.getText())) {
					matchedPendingTokenList.add(pendingStructTag);
					bind(pendingStructTag, namespace);
				}
			}
			pendingStructTags.removeAll(matchedPendingTokenList);
		}
	}

	/**
	 * @param specifier 	scope name prefix
	 * @param structTag  	tag name with the scope
	 * @return the scope name
	 */
	private String getScopeName(Token specifier, Token structTag) {
		// A tag already known, or already parked, reuses its existing scope name so every use of
		// the tag reaches the same member table.
		if(structTag != null) {
			if(symtab.contains(Namespace.STRUCT_TAG, structTag.getText())) {
				SymTabEntryContent entry = symtab.lookup(Namespace.STRUCT_TAG, structTag.getText());
				if(entry.hasNamedScope()) {
					return entry.getNamedScope();
				}
			}
			String scopeName = null;
			for(Token pendingStructTag : pendingStructTags) {
				if(structTag.getText().equals(pendingStructTag.getText())) {
					scopeName = (String) pendingStructTag.getAttribute(STRUCT_NAMEDSCOPE);
					break;
				}
			}
			if(scopeName != null) {
				return scopeName;
			}
		}
		// Otherwise the name is built from the file, offset and length of the first specifier
		// token plus the tag text; e.g. "struct node" at offset 120 in a.c with the 6-character
		// keyword gives "a.c_120_6node", and an anonymous struct there gives "a.c_120_6". Without
		// a filename the specifier token's string form replaces it.
		CTokenRef tokenRef = getTokenRef(specifier);
		if(structTag == null) {
			return (tokenRef.getFilename() != null ? tokenRef.getFilename() : specifier) + "_" + tokenRef.getOffset() + "_"
					+ tokenRef.getLength();
		}
		return (tokenRef.getFilename() != null ? tokenRef.getFilename() : specifier) + "_" + tokenRef.getOffset() + "_"
		+ tokenRef.getLength()+structTag.getText();
	}

	/**
	 * This method is invoked when parser is about to enter a struct specifier rule.
	 * 
	 * @param node specifier node
	 */
	public void bindStructTag(CStructOrUnionSpecifier node)
	{
		Token tag = node.getIdentifier();
		String scopeName = null;
		scopeName = getScopeName(node.findFirstToken(), tag);
		if(tag != null) {
			// canEnter is false: a tag here is only a reference. It is entered later by
			// enterNamedScope for a body, or by finishedDeclaration for a standalone declaration.
			processTag(tag, scopeName, Namespace.STRUCT_TAG, false);
		}
		// Each pushed name must be popped by a later step: a declarator, a parameter, a type name,
		// or the clear in finishedDeclaration.
		if(scopeName != null)
			pendingNamedScope.push(scopeName);
	}

	/**
	 * This method is invoked at structOrUnion( LBRACE . structDeclarationList RBRACE ).
	 * 
	 * @param node
	 */
	public void enterNamedScope(Map<String, Object> node)
	{
		Token tag = (Token) node.get("identifier");
		Token structSpecifier = (Token) node.get("struct");
		Token unionSpecifier = (Token) node.get("union");
		String scopeName = null;
		if(structSpecifier != null) {
			scopeName = getScopeName(structSpecifier, tag);
		} else if(unionSpecifier != null) {
			scopeName = getScopeName(unionSpecifier, tag);
		}
		if(tag != null) {
			// A tag followed by a body is a definition, so it is entered at once and earlier
			// forward uses are resolved.
			processTag(tag, scopeName, Namespace.STRUCT_TAG, true);
		}
		// Members of the body go into a child table under this scope name, which
		// resolveStructureAccess reaches through getNamedScope. The name is null if the map holds
		// neither a struct nor a union token.
		symtab = symtab.enterNamedScope(scopeName);
	}

	/**
	 * This method is invoked when the struct or union body is finished.
	 */
	public void exitNamedScope()
	{
		symtab = symtab.exitScope();
	}

	/**
	 * This method is invoked when a typedef name is encountered.
	 * 
	 * @param node typedef name node
	 */
	public void setTypedefBinding(CPrimitiveTypeSpecifier node)
	{
		Token typedefName = node.getType();
		bind(typedefName, Namespace.TYPEDEF);
		SymTabEntryContent entry = symtab.lookup(Namespace.TYPEDEF, typedefName.getText());
		// A typedef of a struct type carries the struct's scope name; pushing it lets the
		// declarators that follow use the member table.
		if(entry != null && entry.hasNamedScope()) {
			pendingNamedScope.push(entry.getNamedScope());
		}
	}

	/**
	 * This method is invoked when parser enters a struct member declarator
	 * 
	 * @param structDeclarator
	 *            struct declarator node
	 */
	public void enterStructDeclaration(CStructDeclarator structDeclarator)
	{
		Token identifier = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());

		if(identifier != null) {
			if(pendingFunctionToken != null && identifier == pendingFunctionToken) {
				handleFunctionDefinition(false);
			} else {
				// Duplicate members are checked only against the current scope, i.e. this struct's
				// member table; the member is entered anyway.
				SymTabEntryContent collisionEntry = getCollisionEntry(identifier, Namespace.PRIMARY);
				if(collisionEntry != null) {
					semanticErrors.addError(getTokenRef(identifier), getStructErrorMessage(identifier.getText()));
				}

				// A member of struct or typedef type takes the pending scope name, one name per
				// member.
				if(!pendingNamedScope.isEmpty()) {
					enterToken(identifier, pendingNamedScope.pop(), Namespace.PRIMARY);
				} else {
					enterToken(identifier, Namespace.PRIMARY);
				}
				identifier.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
			}
		}
	}

	/**
	 * @param tag
	 * @param namespace
	 * @return the colliding local entry, or null if there is none
	 */
	private SymTabEntryContent getCollisionEntry(Token tag, Namespace namespace)
	{
		Map<String, SymTabEntryContent> entries = symtab.getLocalEntriesIn(namespace);
		if(entries != null && entries.containsKey(tag.getText())) {
			SymTabEntryContent entry = entries.get(tag.getText());
			// Re-entering the very same token is not a collision; null also means no other local
			// entry of that name.
			if(isSameTokenRef(entry.getTokenRef(), getTokenRef(tag))) {
				return null;
			} else {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @param aTokenRef
	 * @param anotherTokenRef
	 * @return true if aTokenRef and anotherTokenRef refer to same token in input
	 */
	private boolean isSameTokenRef(CTokenRef aTokenRef, CTokenRef anotherTokenRef)
	{
		assert aTokenRef != null && anotherTokenRef != null;
		return aTokenRef.getOffset() == anotherTokenRef.getOffset() && aTokenRef.getLength() == anotherTokenRef.getLength();
	}

	/**
	 * @param tokenName
	 * @return error message for struct error
	 */
	private String getStructErrorMessage(String tokenName)
	{
		return "error: duplicate member '" + tokenName + "'";
	}

	/**
	 * This method is invoked when parser enters a label statement.
	 * 
	 * @param node label statement node
	 */
	public void enterLabel(CLabeledStatement node)
	{
		Token labelName = node.getIdentifier();
		enterToken(labelName, Namespace.LABEL);
		labelName.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
		Set<Token> temp = new HashSet<>();
		// Resolves forward gotos: every waiting goto with this label name is bound and removed.
		for(Token pendingLabel : pendingLabels) {
			if(pendingLabel.getText().equals(labelName.getText())) {
				bind(pendingLabel, Namespace.LABEL);
				temp.add(pendingLabel);
			}
		}
		pendingLabels.removeAll(temp);
	}

	/**
	 * This method is invoked when parser is about to enter a goto statement.
	 * 
	 * @param node goto statement node
	 */
	public void bindLabel(CGotoStatement node)
	{
		Token labelName = node.getIdentifier();
		SymTabEntryContent entry = symtab.lookup(Namespace.LABEL, labelName.getText());
		// A backward goto binds at once; a forward one waits in pendingLabels until enterLabel
		// sees the label.
		if(entry != null) {
			bind(labelName, Namespace.LABEL);
		} else {
			pendingLabels.add(labelName);
		}
	}

	/**
	 * This method is invoked when parser is about to enter a structure access expression.
	 * 
	 * @param node
	 *            element access expression node
	 */
	public void resolveStructureAccess(CElementAccessExpression node)
	{
		Token structToken = ElementAccess.getStructNode(node.getStructure());
		// A structure that no name gives, such as a compound literal, or whose table is not known,
		// as in a statement parsed on its own, leaves the member unbound.
		if(structToken == null)
			return;
		String namedScope = null;

		// The lookup starts at the current scope and moves to the object's member table when its
		// entry has a named scope; without one the member is looked up in the object's own table.
		SymbolTable<Namespace, SymTabEntryContent> tempTable = symtab;
		/*
		 * first see if struct is declared or defined in local scope
		 */
		SymTabEntryContent entry = tempTable.lookup(Namespace.PRIMARY, structToken.getText());

		if(entry != null) {
			/*
			 * as bind method is not called when a name is put in symtab
			 */
			if(structToken.getAttribute(SYMBOL_TABLE) == null) {
				bind(structToken, Namespace.PRIMARY);
				structToken.setAttribute(SYMBOL_TABLE, tempTable);
			}
		} else {
			/*
			 * struct may be a parameter of a function
			 */
			tempTable = (SymbolTable<Namespace, SymTabEntryContent>) structToken.getAttribute(SYMBOL_TABLE);
			if(tempTable == null)
				return;
			entry = tempTable.lookup(Namespace.PRIMARY, structToken.getText());
		}

		if(entry != null && entry.hasNamedScope()) {
			namedScope = entry.getNamedScope();
			tempTable = tempTable.getNamedScope(namedScope);
		}
		Token structMemberToken = node.getIdentifier();
		entry = tempTable.lookup(Namespace.PRIMARY, structMemberToken.getText());
		if(entry != null) {
			bind(tempTable, structMemberToken, Namespace.PRIMARY);
			structMemberToken.setAttribute(SYMBOL_TABLE, tempTable);
		} else {
			addErrorMessages(structMemberToken, NameBindingErrorMessages.getStructErrorMessage(node.toString()));
		}
	}

	/**
	 * This method is invoked when parser enters a parameter declaration.
	 * 
	 * @param node parameter declaration node
	 */
	public void handleParameterDeclaration(CParameterDeclaration node)
	{
		// This scope only frames the collision checks and is closed at the end; handleFunction
		// enters the parameters later from parameterList.
		symtab = symtab.enterScope();
		Token token = DeclaratorUtil.getDeclaratorIdentifier(node.getDeclarator());
		Iterable<CStructOrUnionSpecifier> structTypes = node.getDeclarationSpecifiers().findAll(CStructOrUnionSpecifier.class);
		for(CStructOrUnionSpecifier structType : structTypes) {
			SymTabEntryContent entry = null;
			if(symtab.contains(Namespace.STRUCT_TAG, structType.getIdentifier().getText())) {
				entry = symtab.lookup(Namespace.STRUCT_TAG, structType.getIdentifier().getText());
			}

			if(token != null) {
				SymTabEntryContent collisionEntry = getCollisionEntry(token, Namespace.PRIMARY);
				if(collisionEntry != null) {
					addErrorMessages(token, NameBindingErrorMessages.getParamErrorMessage(token.getText()));
				}
				parameterList.add(Pair.of(entry, token));
			} else {
				// An unnamed parameter has no declarator to consume its pushed scope name, so it
				// is popped here.
				if(entry != null && entry.hasNamedScope())
					pendingNamedScope.pop();
			}
		}

		Iterable<CPrimitiveTypeSpecifier> primitiveTypes = node.getDeclarationSpecifiers().findAll(CPrimitiveTypeSpecifier.class);
		for(CPrimitiveTypeSpecifier primitiveType : primitiveTypes) {
			SymTabEntryContent entry = null;
			if(symtab.contains(Namespace.STRUCT_TAG, primitiveType.getType().getText())) {
				entry = symtab.lookup(Namespace.STRUCT_TAG, primitiveType.getType().getText());
			} else if(symtab.contains(Namespace.TYPEDEF, primitiveType.getType().getText())) {
				entry = symtab.lookup(Namespace.TYPEDEF, primitiveType.getType().getText());
			}

			if(token != null) {
				SymTabEntryContent collisionEntry = getCollisionEntry(token, Namespace.PRIMARY);
				if(collisionEntry != null) {
					addErrorMessages(token, NameBindingErrorMessages.getParamErrorMessage(token.getText()));
				}

				// The contains check keeps a pair already added by the struct loop from being
				// added twice.
				if(!parameterList.contains(Pair.of(entry, token)))
					parameterList.add(Pair.of(entry, token));
			} else {
				if(entry != null && entry.hasNamedScope())
					pendingNamedScope.pop();
			}
		}

		Iterable<CEnumSpecifier> enumTypes = node.findAll(CEnumSpecifier.class);
		for(CEnumSpecifier enumType : enumTypes) {
			if(token != null) {
				SymTabEntryContent entry = null;

				SymTabEntryContent collisionEntry = getCollisionEntry(token, Namespace.PRIMARY);
				if(collisionEntry != null) {
					addErrorMessages(token, NameBindingErrorMessages.getParamErrorMessage(token.getText()));
				}
				// Enum-typed parameters carry no entry, so they never get a named scope.
				parameterList.add(Pair.of(entry, token));
			}
		}
		symtab = symtab.exitScope();
	}

	/**
	 * @return Is this a parameters declaration scope?.
	 */
	public boolean isParamDeclarationScope()
	{
		return paramDeclarationScope;
	}

	/**
	 * Set this is a parameter declaration scope.
	 * 
	 * @param paramDeclarationScope variable that is set
	 */
	public void setParamDeclarationScope(boolean paramDeclarationScope)
	{
		this.paramDeclarationScope = paramDeclarationScope;
	}

	/**
	 * This method is invoked when parser enters a direct declarator that represents a function.
	 * 
	 * @param node direct declarator node
	 */
	public void handleFunction(CDirectDeclarator node)
	{
		pendingFunctionToken = DeclaratorUtil.getDeclaratorIdentifier(node);
		Namespace ns = getTypedefDeclaration() ? Namespace.TYPEDEF : Namespace.PRIMARY;
		if(pendingFunctionToken != null) {
			SymTabEntryContent collisionEntry = symtab.lookup(ns, pendingFunctionToken.getText());
			// An earlier declaration of this name is visible, so the declarator binds to it
			// instead of making a new entry. multipleFunctionEntry records this;
			// handleFunctionDefinition(true) reports a redefinition while it is still set.
			// exitScope and handleFunctionDefinition both clear it.
			if(collisionEntry != null) {
				bind(pendingFunctionToken, ns);
				pendingFunctionToken.setAttribute(SYMBOL_TABLE, symtab.foundEntryAt(ns, pendingFunctionToken.getText()));
				// Function names get external linkage here whatever storage class was parsed.
				pendingFunctionToken.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.EXTERNAL);
				multipleFunctionEntry = true;
			} else {
				// Only a declarator at nesting depth 0 or 1 is entered in the symbol table. Inner
				// declarators of nested function types get a scope for their parameters but no
				// entry of their own.
				if(currentNesting <= 1) {
					enterToken(pendingFunctionToken, ns);
					pendingFunctionToken.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
					pendingFunctionToken.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.EXTERNAL);
				}
			}

			symtab = symtab.enterScope();

			// Parameters collected by handleParameterDeclaration are entered only now, inside the
			// scope just opened for this function, so they become local to it. The list is
			// reversed in place and then cleared, so each list is used by one function declarator
			// only.
			if(parameterList.size() > 0) {
				Collections.reverse(parameterList);
				for(Pair<SymTabEntryContent, Token> parameterInfo : parameterList) {
					if(parameterInfo.fst != null && parameterInfo.fst.hasNamedScope()) {
						enterToken(parameterInfo.snd, parameterInfo.fst.getNamedScope(), Namespace.PRIMARY);
						// This parameter's scope name was pushed when its struct or typedef type
						// was seen. Popping here keeps pendingNamedScope balanced; the name
						// actually used comes from the type's entry.
						pendingNamedScope.pop();
					} else {
						enterToken(parameterInfo.snd, Namespace.PRIMARY);
					}
					parameterInfo.snd.setAttribute(SYMBOL_TABLE, symtab.getCurrentPointer());
				}
				parameterList.clear();
			}
			// A nested function declarator counted by addNesting, such as a function pointer
			// parameter, does not keep its parameter scope open. The scope is left at once and the
			// count is decremented, so only the outermost declarator's parameters stay visible. The
			// scope name of its struct or typedef return type is left pending for the parameter it
			// declares.
			if(currentNesting > 1) {
				symtab = symtab.exitScope();
				currentNesting--;
				return;
			}

			// At most one named scope may be pending here, that of a struct or typedef return
			// type. It is attached to the function's entry.
			assert pendingNamedScope.size() == 0 || pendingNamedScope.size() == 1;
			if(pendingNamedScope.size() == 1) {
				SymbolTableEntry<Namespace, SymTabEntryContent> entry = (SymbolTableEntry<Namespace, SymTabEntryContent>) pendingFunctionToken
						.getAttribute(SYMBOL_TABLE);
				assert entry != null;
				entry.getContent().setNamedScope(pendingNamedScope.pop());
			}

		}
	}

	/**
	 * This method is invoked when parser completes a function definition.
	 * 
	 * @param isFuncDefinition if this is actually a function definition
	 */
	public void handleFunctionDefinition(boolean isFuncDefinition)
	{
		if(isFuncDefinition && multipleFunctionEntry)
		{
			addErrorMessages(pendingFunctionToken, NameBindingErrorMessages.getRedefinitionErrorMessage(pendingFunctionToken.getText()));
		}

		// Without a body, the scope opened by handleFunction is left by returning to the
		// enclosing scope.
		if(!isFuncDefinition) {
			symtab = symtab.exitScope();
		}
		currentNesting = 0;
		multipleFunctionEntry = false;
		pendingFunctionToken = null;
	}

	/**
	 * This method is invoked to update symtab pointer
	 */
	public void gotoTopScope()
	{
		symtab = symtab.outermostScope();
	}

	/**
	 * This method is invoked when a struct declaration is finished
	 * 
	 * @param node
	 */
	public void finishedStructDeclaration(CStructDeclaration node)
	{
		String scopeName = null;
		IASTListNode<ICDeclarationSpecifier> specifiers = node.getSpecifierQualifierList();
		for(ICDeclarationSpecifier specifier : specifiers) {
			if(specifier instanceof CStructOrUnionSpecifier) {
				Token strucTag = ((CStructOrUnionSpecifier) specifier).getIdentifier();
				scopeName = getScopeName(specifier.findFirstToken(), strucTag);
				break;
			} else {
				// The first specifier that is not a struct or union consumes a pending name, e.g.
				// one pushed for a typedef of a struct type.
				if(!pendingNamedScope.isEmpty()) {
					scopeName = pendingNamedScope.pop();
					break;
				}
			}
		}
		if(scopeName != null && node.getStructDeclaratorList() != null) {
			for(CStructDeclarator initDeclarator : node.getStructDeclaratorList().findAll(CStructDeclarator.class)) {
				CDeclarator declarator = initDeclarator.getDeclarator();
				Token token = DeclaratorUtil.getDeclaratorIdentifier(declarator);
				SymbolTableEntry<Namespace, SymTabEntryContent> entry = (SymbolTableEntry<Namespace, SymTabEntryContent>) token.getAttribute(SYMBOL_TABLE);
				entry.getContent().setNamedScope(scopeName);
			}
		}
		pendingFunctionToken = null;
	}

	/**
	 * @return Is the token a typedef name?
	 */
	public boolean isTypedef(Token token)
	{
		// TYPEDEF_NAME does not make any sense for our context
		if(seenToken.getTerminal() == InternalCParser.Terminal.TYPEDEF_NAME)
			return false;

		// seenToken is static and must be set before this call. After a storage class or
		// qualifier, a name is a typedef name whenever a typedef of it is visible, whatever
		// ordinary identifiers share its text.
		if(seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_STATIC ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_INLINE ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREINLINE ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREINLINEUNDERSCOREUNDERSCORE ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_REGISTER ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AUTO ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_EXTERN ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_CONST ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_VOLATILE ||
				seenToken.getTerminal() == InternalCParser.Terminal.LITERAL_STRING_RESTRICT)
		{
			SymTabEntryContent entry = symtab.lookup(Namespace.TYPEDEF, token.getText());
			if(entry != null) {
				return true;
			}
			return false;
		}
		// Otherwise setTypedefImpossible forces false, and a visible ordinary identifier wins over
		// a typedef of the same name.
		if(typedefImpossible)
		{
			return false;
		}
		SymTabEntryContent entry = symtab.lookup(Namespace.PRIMARY, token.getText());
		if(entry != null) {
			return false;
		}
		entry = symtab.lookup(Namespace.TYPEDEF, token.getText());
		if(entry != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param node
	 */
	public void processEnumSpecifier(CEnumSpecifier node)
	{
		Token enumTag = node.getIdentifier();
		if(enumTag != null) {
			// A tag with an enumerator list defines the tag; "enum E x;" only references it.
			if(node.getEnumeratorList() != null) {
				enterToken(enumTag, Namespace.ENUM_TAG);
			} else {
				bind(enumTag, Namespace.ENUM_TAG);
			}
		}
	}

	/**
	 * This method is invoked when enter an enum constant
	 * 
	 * @param node Enumerator node
	 */
	public void processEnumConstant(CEnumerator node)
	{
		Token enumConstant = node.getEnumerationConstant().getConstant();
		if(enumConstant != null) {
			// Enum constants share the PRIMARY namespace with variables; a clash in the current
			// scope is reported but the constant is still entered.
			SymTabEntryContent entry = getCollisionEntry(enumConstant, Namespace.PRIMARY);
			if(entry != null) {
				addErrorMessages(enumConstant, NameBindingErrorMessages.getETagErrorMessage(enumConstant.getText()));
			}
			enterToken(enumConstant, Namespace.PRIMARY);
		}
	}

	/**
	 * Reset typedef impossible information
	 */
	public void resetTypedefImpossible()
	{
		this.typedefImpossible = false;
	}

	/**
	 * Set typedef impossible information
	 */
	public void setTypedefImpossible()
	{
		this.typedefImpossible = true;
	}

	/**
	 * @return Is typedef impossible information set?
	 */
	public boolean isTypedefImpossible()
	{
		return this.typedefImpossible;
	}

	/**
	 * @param tokenRef
	 * @return Token based on given tokenref
	 */
	public Token getToken(CTokenRef tokenRef)
	{
		HashMap<Namespace, Token> mappedToken = tokenMap.getAllEntriesFor(tokenRef);
		if(mappedToken != null) {
			// Returns the token of the first namespace the HashMap yields; with several namespaces
			// for one reference, which one is undefined.
			for(Token token : mappedToken.values()) {
				return token;
			}
		}
		return null;
	}

	/**
	 * @param node
	 */
	public void popPendingNamedScope(CTypeName node)
	{
		CStructOrUnionSpecifier structorUnion = node.findFirst(CStructOrUnionSpecifier.class);
		// A type name with a struct or union specifier, as in a cast, pushed a scope name no
		// declarator will consume.
		if(structorUnion != null) {
			pendingNamedScope.pop();
		}
	}
	
	/**
	 * This method keeps track of K&R identifiers.
	 * 
	 * @param list
	 */
	public void collectKnRParams(ASTSeparatedListNode<Token> list)
	{
		// Held until their declarations appear; enterDeclaration binds and removes them.
		for(int i = 0; i < list.size(); i++) {
			pendingKnRIdentifiers.add(list.get(i));
		}
	}

	/**
	 * This method keeps track of nested function
	 */
	public void addNesting()
	{
		// Read by handleFunction; reset to 0 by finishedDeclaration and handleFunctionDefinition.
		currentNesting++;
	}
}
