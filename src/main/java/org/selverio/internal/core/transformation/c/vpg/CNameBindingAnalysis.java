/*
 * Resolves names in one C translation unit by visiting its AST with a scoped symbol table that
 * keeps ordinary identifiers, struct/union tags, enum tags, labels and typedef names in separate
 * namespaces. Each use token gets the set of declaration refs it binds to, and each declaration
 * gets the set of refs that use it. Non-static file-scope names and calls with no visible
 * declaration get EXTERNAL_BINDING edges in the VPG database to a pseudo ref built from ":" plus
 * the name. Redefinitions, duplicate members, linkage clashes and type clashes go to the error
 * log. Scopes are entered and left in pairs around function bodies, blocks, for-loops with
 * declarations, prototype parameter lists and struct member lists. Member lists get named scopes
 * so member accesses and designators can be resolved by walking a chain of names.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.rephraserengine.core.analysis.symtab.SymbolTable;
import org.eclipse.rephraserengine.core.vpg.VPGDB;
import org.eclipse.rephraserengine.core.vpg.VPGEdge;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDesignator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumerationConstant;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CStorageClassSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeName;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExternalDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

final class CNameBindingAnalysis extends ASTVisitor {

    /**
     * Token attribute key holding the unmodifiable set of declaration refs that a use token binds
     * to.
     */
    private final static String NAME_BINDING_ATTRIB_NAME = "NAME_BINDING";
    /**
     * Token attribute key holding, on a declaration token, the unmodifiable set of refs that bind
     * to it.
     */
    private final static String NAME_REFERENCES_ATTRIB_NAME = "NAME_REFERENCES";
    /**
     * Token attribute key holding the Linkage computed by setLinkage, read back when checking
     * linkage conflicts.
     */
    private final static String NAME_BINDING_LINKAGE_NAME = "LINKAGE";
	/**
	 * Token attribute key on a struct/union tag token; TRUE once a member list has been seen for
	 * that tag, so a second member list for the same tag is reported as a redefinition.
	 */
	private final static String NAME_BINDING_STRUCT_DEFINITION="STRUCT_DEFINED";
    /**
     * ASTs whose analysis is in progress; shared by all instances, it keeps analyze from visiting
     * the same AST again while a visit of it is still running.
     */
    private static Set<CTranslationUnit> astsCurrentlyBeingAnalyzed = new HashSet<CTranslationUnit>();

    /**
     * Entry point: clears old binding and reference attributes on every token, then runs a fresh
     * visitor whose symbol table starts empty. A null AST does nothing, and a nested call for an
     * AST already being analyzed returns at once.
     */
    public static void analyze(final String filename, final CTranslationUnit ast, final VPGDB<CTranslationUnit, Token, CTokenRef> db, final ErrorWarningLog semanticErrors) {
        if (ast == null) return;
        // Membership is by the set's equality, so only the same translation unit object is
        // blocked.
        if (astsCurrentlyBeingAnalyzed.contains(ast)) return; // No recursion
        astsCurrentlyBeingAnalyzed.add(ast);
        try {
            // Clearing first matters because bind adds to any existing sets; without it, a second
            // analysis would merge stale bindings into the new ones.
            clearNameBindingsAndReferences(ast);
            ast.accept(new CNameBindingAnalysis(filename, db, semanticErrors));
        } finally {
            // Removal sits in finally so that an exception during the visit does not leave the AST
            // blocked for later analyses.
            astsCurrentlyBeingAnalyzed.remove(ast);
        }
    }

    /**
     * Resets only the binding and reference attributes; the linkage and struct-definition
     * attributes are left as they are.
     */
    private static void clearNameBindingsAndReferences(final CTranslationUnit ast) {
        for (Token token : ast.findAllTokens()) {
            token.setAttribute(NAME_BINDING_ATTRIB_NAME, null);
            token.setAttribute(NAME_REFERENCES_ATTRIB_NAME, null);
        }
    }

    /**
     * Separate namespaces let a tag, a label and a variable share a spelling without colliding,
     * e.g. struct s and int s.
     */
    public static enum Namespace {PRIMARY, STRUCT_TAG, ENUM_TAG, LABEL, TYPEDEF};

    /**
     * EXTERNAL marks file-scope non-static names and extern block declarations, INTERNAL marks
     * static ones, and NONE marks other block-scope declarations.
     */
    public static enum Linkage {EXTERNAL, INTERNAL, NONE};

    /**
     * Current innermost scope; replaced by enterScope, enterNamedScope and exitScope, so every
     * enter must be matched by an exit on the same path.
     */
    private SymbolTable<Namespace, SymTabEntryContent> symtab = new SymbolTable<Namespace, SymTabEntryContent>();

    private final String filename;

    private final VPGDB<CTranslationUnit, Token, CTokenRef> db;

    /**
     * Sink for semantic errors; each entry is keyed by the token ref of the offending token.
     */
    private ErrorWarningLog semanticErrors;

    private CNameBindingAnalysis(final String filename, final VPGDB<CTranslationUnit, Token, CTokenRef> db, ErrorWarningLog semanticErrors) {
        this.filename = filename;
        this.db = db;
        this.semanticErrors = semanticErrors;
    }

    /**
     * Pre-pass over top-level declarations, then a normal traversal, then a check for functions
     * defined more than once.
     */
    @Override
    public void visitCTranslationUnit(CTranslationUnit node) {
	if (node.getExternalDeclarations() == null){
		return;
	}
	// The pre-pass only inspects the first struct/union specifier of each top-level declaration
	// that has both a tag and a member list. It enters the tag at file scope before the full
	// traversal, and marks the tag as defined so that a second file-scope definition of the same
	// tag is reported.
	for(ICExternalDeclaration declaration : node.getExternalDeclarations()){
		if (declaration instanceof CDeclaration) {
			CStructOrUnionSpecifier specifier = declaration.findFirst(CStructOrUnionSpecifier.class);
			if (specifier != null) {
				Token token = specifier.getIdentifier();
				if (token != null && specifier.getStructDeclarationList() != null) {
					String scopeName = getScopeName(specifier);
					if (scopeName != null) {
					    if(specifier.getStructDeclarationList() == null) {
					        token.setAttribute(NAME_BINDING_STRUCT_DEFINITION, Boolean.FALSE);
					        processTag(token, scopeName, Namespace.STRUCT_TAG);
					    } else {
					        // Only entries in the current (file) scope with a different token ref
					        // count as collisions, so the specifier's own earlier entry does not
					        // trigger an error.
					        SymTabEntryContent entry = getCollisionEntry(token, Namespace.STRUCT_TAG);
					        if (entry != null) {
					            Token entryToken = entry.getTokenRef().getASTNode();
					            // Identity comparison works because only the canonical
					            // Boolean.TRUE and Boolean.FALSE constants are ever stored under
					            // this key.
					            if (entryToken.getAttribute(NAME_BINDING_STRUCT_DEFINITION) == Boolean.TRUE) {
					                semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getRedefinitionErrorMessage(specifier.struct() ? "struct " + token.getText() : "union " + token.getText()));
					            } else {
					                // The first definition following a forward declaration flags
					                // the forward-declared entry as defined instead of reporting
					                // an error.
					                entryToken.setAttribute(NAME_BINDING_STRUCT_DEFINITION, Boolean.TRUE);
					            }
					        }
					        else {
					            // First sighting of the tag: flag it as defined and give it its
					            // named scope so members can later be found through it.
					            token.setAttribute(NAME_BINDING_STRUCT_DEFINITION, Boolean.TRUE);
					            enterToken(token, scopeName, Namespace.STRUCT_TAG);
					        }
					    }
					}
				}
			}
		}
	}
	
        // The full traversal runs after the pre-pass, so tag entries made above are already
        // visible to every function definition and declaration.
        traverseChildren(node);
        
        // Runs last, over all function definitions in the AST, independent of the symbol table.
        handleFunctionCollision(node);
    }

    
    /**
     * Visits the parts of a function definition in a fixed order so that each name is in scope
     * when it is used.
     */
    @Override
    public void visitCFunctionDefinition(CFunctionDefinition def) {
        // Return-type specifiers are visited first, in the enclosing scope, so a struct or typedef
        // in the return type binds before the function scope opens.
        def.getDeclarationSpecifiers().accept(this);

        final Token funcName = getFunctionName(def);
        if (funcName == null) return;
        // If a prior declaration of the name exists, the definition's name binds to it; otherwise
        // the name is entered in the current scope.
        processTag(funcName, Namespace.PRIMARY);
        // Non-static definitions get an incoming external edge so calls from other translation
        // units can reach this definition.
        processExternalforFunctionDefinition(funcName, def.collectAll(CStorageClassSpecifier.class));

        // One scope holds parameters, K&R declarations, labels and the body's top-level items;
        // visitCCompoundStatement does not open another scope for a body whose parent is a
        // function definition.
        symtab = symtab.enterScope();
        if (def.getDeclarator() != null) {
            if (def.getDeclarator().getDirectDeclarator() != null && def.getDeclarator().getDirectDeclarator().getParameterTypeList() != null) {
                def.getDeclarator().getDirectDeclarator().getParameterTypeList().accept(this);
            }
        }
        if (def.getDeclarationList() != null) def.getDeclarationList().accept(this);

        // Pre-enter labels into the scope. There may be forward references to labels, as in: if (x) goto foo; foo: ;
        final Set<CLabeledStatement> labeledStatements = def.collectAll(CLabeledStatement.class);
        if(labeledStatements != null){
        	for (CLabeledStatement labeledStatement : labeledStatements) {
        		final Token label = labeledStatement.getIdentifier();
        		enterToken(label, Namespace.LABEL);
        	}
        }
        
        // Visiting the body after the labels are entered lets a goto bind to a label that appears
        // later in the body.
        def.getCompoundStatement().accept(this);

        // K&R identifier lists are bound after the body, while the function scope is still open,
        // so each name resolves to its entry from the declaration list.
        if (def.getDeclarator() != null) {
            if (def.getDeclarator().getDirectDeclarator() != null && def.getDeclarator().getDirectDeclarator().getIdentifierList() != null) {
                for (final Token identifierToken : def.getDeclarator().getDirectDeclarator().getIdentifierList()) {
                    bind(identifierToken, Namespace.PRIMARY);
                }
            }
        }

        symtab = symtab.exitScope();
    }

	/**
	 * Groups every function definition in the unit by name text and reports a redefinition on each
	 * definition of any name that occurs more than once. For example, two definitions of f give
	 * two errors, one at each definition.
	 */
	private void handleFunctionCollision(CTranslationUnit tu) {
		Iterable<CFunctionDefinition> funcDefs = tu.findAll(CFunctionDefinition.class);
		HashMap<String, HashSet<CTokenRef>> functionMap = new HashMap<String, HashSet<CTokenRef>>();
		// Token refs go into a HashSet, so the same ref reached twice is counted once.
		for(CFunctionDefinition funcDef: funcDefs){
			Token functionToken = getFunctionName(funcDef);
			CTokenRef functionTokenRef = CVPG.getInstance().getTokenRef(functionToken);
			if(functionMap.containsKey(functionToken.getText())){
				HashSet<CTokenRef> tokenRefSet = functionMap.get(functionToken.getText());
				if(tokenRefSet!=null){
					tokenRefSet.add(functionTokenRef);
					functionMap.put(functionToken.getText(), tokenRefSet);
				}
			}else{
				HashSet<CTokenRef> initSet = new HashSet<CTokenRef>();
				initSet.add(functionTokenRef);
				functionMap.put(functionToken.getText(), initSet);
			}
		}
		
		// Only names with at least two distinct definition refs are reported.
		for(String functionName: functionMap.keySet()){
			HashSet<CTokenRef> tokenRefSet = functionMap.get(functionName);
			if(tokenRefSet!=null){
				if(tokenRefSet.size()>1){
					for(CTokenRef tokenRef : tokenRefSet){
						semanticErrors.addError(tokenRef, getRedefinitionErrorMessage(functionName));
					}
				}
			}
		}
	}

    /**
     * Adds an edge from the pseudo ref for the name to the definition, as long as no static
     * specifier is present.
     */
    private void processExternalforFunctionDefinition(Token functionName, Set<CStorageClassSpecifier> storageSpecifiers) {
        if (!contains(storageSpecifiers, "static")){
            bindExternal(symtab, functionName, false);
        }
    }

    /**
     * Opens a nested scope for blocks other than a function body, so a variable declared in an
     * inner block hides an outer one instead of colliding with it.
     */
    @Override
    public void visitCCompoundStatement(CCompoundStatement compStmt) {        
        boolean isFunctionBlock = false;
        if(compStmt == null) return;
        // A block with no items returns without entering any scope.
        if(compStmt.getBlockItemList() == null)return;
        
        if(compStmt.getParent() != null){
            if(compStmt.getParent() instanceof CFunctionDefinition)
                isFunctionBlock = true;
        }
        if(!isFunctionBlock){
            symtab = symtab.enterScope();
            compStmt.getBlockItemList().accept(this);
            symtab = symtab.exitScope();
        } else {
            compStmt.getBlockItemList().accept(this);
        }
    }
    
    
    /**
     * A for statement gets its own scope only when its first clause is a declaration, so for (int
     * i = 0;;) does not collide with an i declared outside the loop.
     */
    @Override
    public void visitCForStatement(CForStatement forStmt) {        
        boolean isNewScope = false;
        if(forStmt.getDeclaration() != null)//OPTIONAL 
            isNewScope = true;
        if(isNewScope){
            symtab = symtab.enterScope();            
            traverseChildren(forStmt);
            symtab = symtab.exitScope();
        } else{
            traverseChildren(forStmt);
        }
    }

    /**
     * Binds a type specifier token as a use of a typedef; bind ignores tokens that are not
     * identifiers or typedef names, so a keyword such as int binds to nothing.
     */
    @Override
    public void visitCPrimitiveTypeSpecifier(CPrimitiveTypeSpecifier node) {
        bind(node.getType(), Namespace.TYPEDEF);
    }

    /**
     * Enters each named parameter in the current scope, which is the function scope or the
     * prototype scope opened by visitCDirectDeclarator, and reports a duplicate parameter name.
     */
    @Override
    public void visitCParameterDeclaration(CParameterDeclaration paramDecl) {
        if (paramDecl.findNearestAncestor(CParameterDeclaration.class) != null) {
        }
        
        // The loop body runs once per primitive specifier, so the same declarator identifier can
        // be entered more than once; getCollisionEntry treats a matching token ref as no
        // collision.
        Iterable<CPrimitiveTypeSpecifier> primitiveTypes = paramDecl.findAll(CPrimitiveTypeSpecifier.class);
        Token token = null;
        for (CPrimitiveTypeSpecifier primitiveType: primitiveTypes){
            token = DeclaratorUtil.getDeclaratorIdentifier(paramDecl.getDeclarator());
            if(token != null){
                SymTabEntryContent entry = null;
                // A struct tag is tried before a typedef name; either may carry a named scope,
                // which is attached to the parameter so member access through it can be resolved.
                if(symtab.contains(Namespace.STRUCT_TAG, primitiveType.getType().getText())){
                    entry =  symtab.lookup(Namespace.STRUCT_TAG, primitiveType.getType().getText());
                }else if(symtab.contains(Namespace.TYPEDEF, primitiveType.getType().getText())){
                    entry =  symtab.lookup(Namespace.TYPEDEF, primitiveType.getType().getText());
                }
                // Collisions are looked up only among entries of the current scope, so a parameter
                // that shadows a file-scope name is allowed.
                final SymTabEntryContent collisionEntry = getCollisionEntry(token, Namespace.PRIMARY);
                if (collisionEntry != null) {
                    semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getParamErrorMessage(token.getText()));
                }
                if (entry != null && entry.hasNamedScope()){
                    enterToken(token,entry.getNamedScope(), Namespace.PRIMARY);
                }
                else{
                    enterToken(token, Namespace.PRIMARY);
                }
            }
        }
        // Same handling as above for parameters whose type is an enum, keyed by the enum's tag
        // text.
        Iterable<CEnumSpecifier> enumTypes = paramDecl.findAll(CEnumSpecifier.class);
        for (CEnumSpecifier enumType: enumTypes){
            token = DeclaratorUtil.getDeclaratorIdentifier(paramDecl.getDeclarator());
            if(token != null){
                SymTabEntryContent entry = null;
                if(symtab.contains(Namespace.STRUCT_TAG, enumType.getIdentifier().getText())){
                    entry =  symtab.lookup(Namespace.STRUCT_TAG, enumType.getIdentifier().getText());
                }else if(symtab.contains(Namespace.TYPEDEF, enumType.getIdentifier().getText())){
                    entry =  symtab.lookup(Namespace.TYPEDEF, enumType.getIdentifier().getText());
                }
                final SymTabEntryContent collisionEntry = getCollisionEntry(token, Namespace.PRIMARY);
                if (collisionEntry != null) {
                    semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getParamErrorMessage(token.getText()));
                }
                if (entry != null && entry.hasNamedScope()){
                    enterToken(token,entry.getNamedScope(), Namespace.PRIMARY);
                }
                else{
                    enterToken(token, Namespace.PRIMARY);
                }
            }
        }
        // Child nodes are still visited so type names inside the parameter bind as uses.
        traverseChildren(paramDecl);
    }
    
    /**
     * Decides whether token names a function in the given declaration; when it does,
     * visitCDirectDeclarator skips traversing the declarator's children.
     */
    private boolean isFunction(ASTNode declaration, Token token ){
        if(declaration == null)
            return false;
        if(declaration instanceof CDeclaration){
            final Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
            for (final CInitDeclarator initDeclarator: initDeclarators){
                final Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
                // The first declarator whose identifier text matches decides the answer, by
                // whether a parenthesis belongs to its declarator.
                if(token != null){
                    if(identifierToken.getText().equals(token.getText())){
                        return isParentheses(identifierToken);
                    }
                }
            }
        }
        // A parameter declarator that itself contains a parameter declaration, e.g. int
        // (*cb)(int), counts as a function.
        if(declaration instanceof CParameterDeclaration){
            if(((CParameterDeclaration)declaration).getDeclarator() != null){
                if(((CParameterDeclaration)declaration).getDeclarator().findFirst(CParameterDeclaration.class ) != null) 
                    return true;
            }
        }
        // Struct members are matched by identifier text like declarators above, so a member such
        // as int (*op)(int) is detected.
        if(declaration instanceof CStructDeclaration){
            final Set<CStructDeclarator> structDeclarators = declaration.collectAll(CStructDeclarator.class);
            for (final CStructDeclarator structDeclarator: structDeclarators){
                final Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
                if(token != null && identifierToken != null){
                    if(identifierToken.getText().equals(token.getText())){
                        return isParentheses(identifierToken);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for an opening parenthesis in the identifier's declarator, falling back to the
     * enclosing direct declarator. It returns true when one is found, unless it is the first
     * parenthesis of that direct declarator's assignment expression, as in int a[(3)].
     */
    private boolean isParentheses(final Token identifierToken) {
        Iterable<Token> parenthesesToken;
        final CDeclarator startingDeclarator = identifierToken.findNearestAncestor(CDeclarator.class);
        if (startingDeclarator != null) {
            // A '(' may be missing here when the parentheses sit in an outer direct declarator,
            // hence the search outward below.
            parenthesesToken = startingDeclarator.findAllTokens(InternalCParser.Terminal.LITERAL_STRING_LPAREN);
            if (!parenthesesToken.iterator().hasNext()) {
                final CDirectDeclarator decl = startingDeclarator.findNearestAncestor(CDirectDeclarator.class);
                if (decl != null) {
                    parenthesesToken = decl.findAllTokens(InternalCParser.Terminal.LITERAL_STRING_LPAREN);
                }
            }

            // Only the first '(' found is examined.
            if (parenthesesToken.iterator().hasNext()) {
                final Token parenToken = parenthesesToken.iterator().next();
                final CDirectDeclarator directDecl = parenToken.findNearestAncestor(CDirectDeclarator.class);
                if (directDecl != null) {
                    if (directDecl.getAssignmentExpression() != null) {
                        final Iterable<Token> anotherParenToken = directDecl.getAssignmentExpression().findAllTokens(InternalCParser.Terminal.LITERAL_STRING_LPAREN);
                        // Offsets are compared rather than objects, so the check holds whichever
                        // way the two refs were created.
                        if (anotherParenToken.iterator().hasNext() && CVPG.getInstance().getTokenRef(anotherParenToken.iterator().next()).getOffset() == CVPG.getInstance().getTokenRef(parenToken).getOffset()) {
                            return false;
                        }
                    }
                }
        	return true;
            }
        }
        
        return false;
    }

    /**
     * Declares the identifier of a direct declarator, sets up a private scope for prototype
     * parameters, checks for type conflicts, and visits children only for non-function
     * declarators.
     */
    @Override
    public void visitCDirectDeclarator(CDirectDeclarator decl) {
        final Token identifier = DeclaratorUtil.getDeclaratorIdentifier(decl);
        CDeclaration declaration = null;

        final CParameterDeclaration paramDeclaration = decl.findNearestAncestor(CParameterDeclaration.class);
        final CStructDeclaration structDeclaration = decl.findNearestAncestor(CStructDeclaration.class);
        
        // Parameter and struct-member declarators are skipped here because
        // visitCParameterDeclaration and visitCStructDeclarator enter them.
        if (identifier != null && paramDeclaration == null && structDeclaration == null) {
            declaration = decl.findNearestAncestor(CDeclaration.class);
            // A typedef declaration puts the name in the TYPEDEF namespace, so it will not collide
            // with a variable of the same spelling.
            if (declaration != null && declaration.typedef()) {
                enterToken(identifier, Namespace.TYPEDEF);
            } else if (declaration != null) {
                if(declaration.findNearestAncestor(CFunctionDefinition.class)!=null){
                    // A block-scope extern declaration binds to the outermost-scope entry instead
                    // of creating a local one.
                    if(contains(declaration.collectAll(CStorageClassSpecifier.class),"extern")){
                        bind(symtab.outermostScope(), identifier, Namespace.PRIMARY);
                    }
                    else{
                        enterToken(identifier, Namespace.PRIMARY);
                    }
                }
                else{
                    // At file scope a repeated declaration binds to the earlier one, e.g. int x;
                    // int x; makes the second x a reference to the first.
                    processTag(identifier, Namespace.PRIMARY);
                }
            } else {
                // With no enclosing declaration, the identifier is entered in the current scope.
                enterToken(identifier, Namespace.PRIMARY);
            }
        }
        
        // Prototype parameters get a scope of their own that is discarded afterwards, so in int
        // f(int x); the x neither leaks into nor collides with the enclosing scope.
        final CParameterDeclaration firstParameter = decl.findFirst(CParameterDeclaration.class);
        if (firstParameter != null) {
            final CParameterTypeList paramTypeList = firstParameter.findNearestAncestor(CParameterTypeList.class);
            if (paramTypeList != null) {
                symtab = symtab.enterScope();
                for (CParameterDeclaration parameter : paramTypeList.getParameterList())
                    parameter.accept(this);
                symtab = symtab.exitScope();
            }
        }
        // declaration may still be null here, in which case the type check is skipped.
        if(paramDeclaration == null && structDeclaration == null && declaration != null)
        	/* Check for a type conflict with declaration in seperate scope in C */
            handleTypeMismatch(identifier, declaration);
        
        // Function declarators stop here; their parameters were already visited inside the
        // prototype scope, and traversing children would visit them again.
        if(paramDeclaration!=null && isFunction(paramDeclaration, identifier))
            return;
        if(structDeclaration != null && paramDeclaration==null && isFunction(structDeclaration,identifier))
            return;
        if(declaration != null && isFunction(declaration, identifier))
            return;
        
        // Non-function declarators still need their children visited, e.g. array size expressions
        // that reference other names.
        traverseChildren(decl);
    }

	/**
	 * Reports a conflict when the current scope already holds the name with a different declared
	 * type.
	 */
	private void handleTypeMismatch(final Token identifier, CDeclaration declaration) {
		final SymTabEntryContent collisionEntry = getCollisionEntry(identifier, declaration.typedef() ? Namespace.TYPEDEF : Namespace.PRIMARY);
		if (collisionEntry != null) {
			Token collisionToken = collisionEntry.getTokenRef().getASTNode();
			// A local may collide with a parameter, which has no enclosing declaration.
			Type collisionTokenType = collisionToken.findNearestAncestor(CParameterDeclaration.class) != null ? Type.getParamDeclarationType(collisionToken) : Type.getDeclarationType(collisionToken);
			Type tokenType = Type.getDeclarationType(identifier);
			// When either side is a basic type, or both are defined types wrapping a basic type,
			// the two types are compared by their string forms; other types are compared with
			// equals.
			if(collisionTokenType instanceof BasicType || tokenType instanceof BasicType || (collisionTokenType instanceof DefinedType && tokenType instanceof DefinedType && (((DefinedType)collisionTokenType).getType() instanceof BasicType || ((DefinedType)tokenType).getType() instanceof BasicType) )){
				if(!tokenType.toString().equals(collisionTokenType.toString())){
					semanticErrors.addError(CVPG.getInstance().getTokenRef(identifier), getTypeConflictErrorMessage(identifier.getText()));
				}
			}else if(!tokenType.equals(collisionTokenType)){
				semanticErrors.addError(CVPG.getInstance().getTokenRef(identifier), getTypeConflictErrorMessage(identifier.getText()));
			}
		}
	}
    
    /**
     * Matches specifier keywords by token text; a null set yields false.
     */
    private boolean contains(final Set<CStorageClassSpecifier> storageSpecifiers, String specifierName) {
        if (storageSpecifiers != null) {
            for (CStorageClassSpecifier storageSpecifier : storageSpecifiers) {
                if (storageSpecifier.getSpecifier().getText().equals(specifierName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Every identifier used in an expression binds in the PRIMARY namespace, searching outward
     * from the current scope.
     */
    @Override
    public void visitCIdentifierExpression(CIdentifierExpression idExpr) {
        bind(idExpr.getIdentifier(), Namespace.PRIMARY);
    }

    /**
     * Enters or binds the tag, attaches the named scope to the variables declared with this
     * specifier, and visits the members inside that named scope.
     */
    @Override
    public void visitCStructOrUnionSpecifier(CStructOrUnionSpecifier node) {
        // A null scope name occurs for a reference to a tag that is not in the table or has no
        // named scope; then nothing, not even the declared variables, is recorded.
        String scopeName = getScopeName(node);
        if (scopeName != null) {
            if (node.getIdentifier() != null) {
                // A bare reference such as struct S *p binds to an existing tag or is entered as a
                // forward declaration.
                if (node.getStructDeclarationList() == null) {
                    processTag(node.getIdentifier(), scopeName, Namespace.STRUCT_TAG);
                }
                else {
                    enterToken(node.getIdentifier(), scopeName, Namespace.STRUCT_TAG);
                }
            }
            // Runs before the members are visited, so the variables carry the scope name that
            // later member lookups need.
            processVariableDeclaration(node, scopeName);
            if (node.getStructDeclarationList() != null) {
                // Members go into a named scope, so two structs may each have a member x without
                // colliding.
                symtab = symtab.enterNamedScope(scopeName);
                node.getStructDeclarationList().accept(this);
                symtab = symtab.exitScope();
            }
        }
    }
    
    /**
     * Enters a struct member in the current named scope and reports duplicate members within the
     * same struct.
     */
    @Override 
    public void visitCStructDeclarator(CStructDeclarator structDeclarator){
        Token identifier = null;
        CStructDeclaration structDeclaration = null;
        if(structDeclarator != null){
            identifier = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
            if(identifier != null){
                // Only the current scope is searched, so a member with the same name as an outer
                // variable is not an error.
                SymTabEntryContent collisionEntry = getCollisionEntry(identifier, Namespace.PRIMARY);
                if (collisionEntry != null) {
                    semanticErrors.addError(CVPG.getInstance().getTokenRef(identifier), getStructErrorMessage(identifier.getText()));
                }
                structDeclaration = structDeclarator.findNearestAncestor(CStructDeclaration.class);   
                if(structDeclaration  != null){
                    // A member whose type is a struct tag or typedef carrying a named scope
                    // records that scope, so chains like a.b.c can descend through it.
                    Iterable<CPrimitiveTypeSpecifier> primitiveTypes = structDeclaration.findAll(CPrimitiveTypeSpecifier.class);
                    for (CPrimitiveTypeSpecifier primitiveType: primitiveTypes){
                        SymTabEntryContent entry = null;
                        if(symtab.contains(Namespace.STRUCT_TAG, primitiveType.getType().getText())){
                            entry =  symtab.lookup(Namespace.STRUCT_TAG, primitiveType.getType().getText());
                        }else if(symtab.contains(Namespace.TYPEDEF, primitiveType.getType().getText())){
                            entry =  symtab.lookup(Namespace.TYPEDEF, primitiveType.getType().getText());
                        }
                        if(entry != null){
                            if (entry.hasNamedScope()){
                                enterToken(identifier,entry.getNamedScope(), Namespace.PRIMARY);
                            } else{
                                enterToken(identifier, Namespace.PRIMARY);
                            }
                        }
                    }
                }
                // Runs for every named member, including members whose type matched no tag or
                // typedef.
                enterToken(identifier, Namespace.PRIMARY);
            }
        }
        traverseChildren(structDeclarator);
    }
    
    /**
     * Enters each initialized or plain declarator, records its linkage, and reports linkage
     * conflicts and redefinitions before visiting the initializer.
     */
    @Override
    public void visitCInitDeclarator(CInitDeclarator node) {
        if (node.getDeclarator() == null) return;

        final CDeclaration declaration = node.findNearestAncestor(CDeclaration.class);
        Token token = null;
        if (declaration != null) {
            // The loop runs once per primitive specifier; on a second pass the entry made by the
            // first has the same token ref, so getCollisionEntry returns no collision.
            Iterable<CPrimitiveTypeSpecifier> primitiveTypes = declaration.findAll(CPrimitiveTypeSpecifier.class);
            if (primitiveTypes != null) {
                for (final CPrimitiveTypeSpecifier primitiveType : primitiveTypes) {
                    token = DeclaratorUtil.getDeclaratorIdentifier(node.getDeclarator());
                    if (token != null) {
                        SymTabEntryContent entry = null;
                        if (symtab.contains(Namespace.STRUCT_TAG, primitiveType.getType().getText())) {
                            entry = symtab.lookup(Namespace.STRUCT_TAG, primitiveType.getType().getText());
                        } else if (symtab.contains(Namespace.TYPEDEF, primitiveType.getType().getText())) {
                            entry = symtab.lookup(Namespace.TYPEDEF, primitiveType.getType().getText());
                        }
                        
                        // Linkage must be stored on the token before the collision check below,
                        // which compares the linkage of both tokens.
                        setLinkage(declaration, token);

                        // Typedef names are checked against TYPEDEF entries and everything else
                        // against PRIMARY, both only within the current scope.
                        final SymTabEntryContent collisionEntry = getCollisionEntry(token, declaration.typedef() ? Namespace.TYPEDEF : Namespace.PRIMARY);
                        if (collisionEntry != null) {
                        	Token collisionToken = collisionEntry.getTokenRef().getASTNode();
                        	// Matrix of outcomes: matching EXTERNAL or INTERNAL pairs pass
                        	// silently, as in a file-scope int x; int x; pairs involving NONE or
                        	// mixed linkage report an error. For example, two plain int x; lines
                        	// in one block are both NONE and give a redefinition error.
                        	if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.EXTERNAL){
                        		if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.INTERNAL){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getLinkageConflictErrorMessage("static", token.getText(), "non-static"));
                        		}else if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.NONE){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getNoneLinkageErrorMessage(false, true, token.getText()));
                        		}
                        	}
                        	else if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.INTERNAL){
                        		if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.EXTERNAL){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getLinkageConflictErrorMessage("static", token.getText(), "non-static"));
                        		}else if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.NONE){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getNoneLinkageErrorMessage(false, false, token.getText()));
                        		}
                        	}
                        	else if(collisionToken.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.NONE){
                        		// A previous no-linkage declaration conflicts with every later
                        		// declaration, with a message chosen by the new linkage.
                        		if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.EXTERNAL){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getNoneLinkageErrorMessage(true, true, token.getText()));
                        		}else if(token.getAttribute(NAME_BINDING_LINKAGE_NAME) == Linkage.INTERNAL){
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getNoneLinkageErrorMessage(true, false, token.getText()));
                        		}else{
                        			semanticErrors.addError(CVPG.getInstance().getTokenRef(token), getRedefinitionErrorMessage(token.getText()));
                        		}
                        	}
                        }
                        // Variables whose type carries a named scope keep it, so member access on
                        // them can be resolved.
                        if (entry != null && entry.hasNamedScope()) {
                            enterToken(token, entry.getNamedScope(),declaration.typedef() ? Namespace.TYPEDEF : Namespace.PRIMARY);
                        } else {
                            enterToken(token, declaration.typedef() ? Namespace.TYPEDEF : Namespace.PRIMARY);
                        }
                    }
                }
            }
        }
        // Children, including the initializer, are visited after the entry is made.
        traverseChildren(node);
        
        // Called even if no primitive specifier was found, so struct-typed file-scope variables
        // also get external edges.
        processExternalforDeclaration(declaration, DeclaratorUtil.getDeclaratorIdentifier(node.getDeclarator()));
    }

	/**
	 * At file scope static means INTERNAL and anything else EXTERNAL; inside a function static
	 * means INTERNAL, extern EXTERNAL and anything else NONE. A null declaration leaves the token
	 * unchanged.
	 */
	private void setLinkage(CDeclaration declaration, Token token) {
		if(declaration != null){
			if(declaration.findNearestAncestor(CFunctionDefinition.class) == null){
				if(contains(declaration.collectAll(CStorageClassSpecifier.class), "static")){
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.INTERNAL);
				}else{
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.EXTERNAL);
				}
			}else{
				if(contains(declaration.collectAll(CStorageClassSpecifier.class), "static")){
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.INTERNAL);
				}else if(contains(declaration.collectAll(CStorageClassSpecifier.class), "extern")){
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.EXTERNAL);
				}else{
					token.setAttribute(NAME_BINDING_LINKAGE_NAME, Linkage.NONE);
				}
			}
		}
	}

    /**
     * Adds an incoming external edge for a non-static, non-typedef declaration at file scope; a
     * null identifier does nothing.
     */
    void processExternalforDeclaration(CDeclaration declaration, Token identifier) {
        if (identifier == null)
            return;
        if(declaration.typedef()){
            return;
        }
        if (isFileScope(declaration, identifier)) {
            if (!contains(declaration.collectAll(CStorageClassSpecifier.class), "static")) {
                bindExternal(symtab, identifier, false);
            }
        }
    }

    /**
     * If the token already binds to a declaration whose node yields a CDeclaration, that one is
     * used instead of the argument. The result is whether the chosen declaration lies outside
     * every function definition.
     */
    private boolean isFileScope(CDeclaration declaration, Token token) {
        Iterable<CTokenRef> parents = NameBinding.findDeclaration(token);
        if(parents != null && parents.iterator()!=null && parents.iterator().hasNext()){
            CTokenRef parent = parents.iterator().next();
            if(parent != null && parent.getASTNode()!= null && parent.getASTNode().findFirst(CDeclaration.class)!= null){
                declaration = parent.getASTNode().findFirst(CDeclaration.class);
            }
        }
        
        if(declaration!=null && declaration.findNearestAncestor(CFunctionDefinition.class) == null){
            return true;
        }
        return false;
    }
    
    /**
     * Resolves the member name of a.b.c style expressions. It collects the chain of names leading
     * to the member, from the base variable outward, then lets processStruct walk the named
     * scopes.
     */
    @Override
    public void visitCElementAccessExpression(CElementAccessExpression node) {
        CStructOrUnionSpecifier specifier = null;
        // The base expression is visited first so identifiers in it bind normally.
        node.getStructure().accept(this);
        ASTNode tempNode = node;
        StringBuffer buffer = new StringBuffer();
        boolean innermostMember = true;
        // Walks inward from the outermost access. For a.b.c, the outermost member c is skipped
        // because it is what gets bound; b is appended, then the base gives a, so the buffer is
        // #b#a.
        while(tempNode!= null){
            String memberName = null;
            
            if(((CElementAccessExpression)tempNode).getIdentifier() != null){
                if(!innermostMember){
                    memberName = ((CElementAccessExpression)tempNode).getIdentifier().getText();
                }
                innermostMember = false;
                if(memberName!=null){
                    buffer.append("#" + memberName);
                }
            }
            
            // Base case: the structure contains no further member access, directly or through an
            // array index.
            if(((CElementAccessExpression)tempNode).getStructure().findFirst(CElementAccessExpression.class) == null 
                    || (((CElementAccessExpression)tempNode).getStructure() instanceof CArrayAccessExpression && ((CArrayAccessExpression)((CElementAccessExpression)tempNode).getStructure()).getArray().findFirst(CElementAccessExpression.class) == null)){

                ICExpression structExpression = ((CElementAccessExpression)tempNode).getStructure() ;
                // For a cast such as ((struct S *)p)->x, the cast's first primitive specifier, in
                // string form, is used as the starting name.
                if(structExpression instanceof CCastExpression){
                    if( ((CCastExpression)structExpression).getTypeName() != null){
                        CTypeName typeName = ((CCastExpression)structExpression).getTypeName();
                        if(typeName != null){
                            CPrimitiveTypeSpecifier typeSpecifier = typeName.findFirst(CPrimitiveTypeSpecifier.class);
                            if(typeSpecifier != null){
                                memberName = typeSpecifier.toString();
                            }
                        }
                        if(memberName != null){
                            buffer.append("#" + memberName);
                        }
                    }
                }else if (structExpression instanceof CArrayAccessExpression){
                    // For arr[i].x, the array's identifier is used, or the first identifier found
                    // inside a more complex array expression.
                    ICExpression expr = ((CArrayAccessExpression)structExpression).getArray();
                    if(expr instanceof CIdentifierExpression){
                        memberName = ((CIdentifierExpression)expr).getIdentifier().getText();
                        if(memberName != null){
                            buffer.append("#" + memberName);
                        }
                    }
                    else{
                        final CIdentifierExpression idExpr = expr.findFirst(CIdentifierExpression.class);
                        if(idExpr != null){
                            memberName = idExpr.getIdentifier().getText();
                            if(memberName != null){
                                buffer.append("#" + memberName);
                            }
                        }
                    }
                }else if(structExpression instanceof CFunctionCallExpression){
                    // For f().x, the return type of f's definition supplies the starting struct;
                    // the specifier is kept so processStruct can fall back to its scope name.
                    ICExpression functionExpression = ((CFunctionCallExpression)structExpression).getFunction();
                    if(functionExpression instanceof CIdentifierExpression){
                        Token functionName = ((CIdentifierExpression)functionExpression).getIdentifier();
                        Set<Token> declarationTokens = NameBinding.findDeclarationTokens(functionName);
                        // Only the first declaration other than the call itself is considered
                        for(Token declarationToken : declarationTokens){
                            // Declarations at the call's own offset are skipped, since the call
                            // token itself may appear among them.
                            if(declarationToken.getOffset() != functionName.getOffset()){
                                CFunctionDefinition funcDef = declarationToken.findNearestAncestor(CFunctionDefinition.class);
                                if(funcDef != null){
                                    if(funcDef.getDeclarationSpecifiers() != null){
                                        specifier = funcDef.getDeclarationSpecifiers().findFirst(CStructOrUnionSpecifier.class);
                                        if(specifier!= null && specifier.getIdentifier() != null){
                                            memberName = specifier.getIdentifier().getText();
                                            if(memberName != null){
                                                buffer.append("#" + memberName);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    
                }
                else{
                    final CIdentifierExpression idExpr = ((CElementAccessExpression)tempNode).getStructure().findFirst(CIdentifierExpression.class);
                    if(idExpr != null){
                        memberName = idExpr.getIdentifier().getText();
                        if(memberName != null){
                            buffer.append("#" + memberName);
                        }
                    }
                }
            }
            // Steps inward, looking through an array index when the structure is an array access,
            // e.g. s.arr[i].x.
            if(((CElementAccessExpression)tempNode).getStructure() instanceof CArrayAccessExpression ){
                tempNode = ((CArrayAccessExpression)((CElementAccessExpression)tempNode).getStructure()).getArray().findFirst(CElementAccessExpression.class);
            } else{
                tempNode = ((CElementAccessExpression)tempNode).getStructure().findFirst(CElementAccessExpression.class);
            }
        }
        // Nothing is bound when no starting name was found.
        if(!(buffer.toString().trim().equals(""))){
            processStruct(buffer,node, specifier, true);
        }
    }

    /**
     * Enumeration constants are visited before the tag is handled.
     */
    @Override
    public void visitCEnumSpecifier(final CEnumSpecifier node) {
        if (node.getEnumeratorList() != null) {
            node.getEnumeratorList().accept(this);
        }

        final Token enumTag = node.getIdentifier();
        // A tag with a list defines it; a bare enum E reference binds to an existing definition.
        if (enumTag != null) {
            if (node.getEnumeratorList() != null) {
                enterToken(enumTag, Namespace.ENUM_TAG);
            } else {
                bind(enumTag, Namespace.ENUM_TAG);
            }
        }
    }

    /**
     * Enters an enumeration constant as an ordinary identifier, so it collides with variables and
     * other constants in the same scope.
     */
    @Override
    public void visitCEnumerationConstant(final CEnumerationConstant node) {
        final Token enumConstant = node.getConstant();
        if (enumConstant != null) {
            final SymTabEntryContent entry = getCollisionEntry(enumConstant, Namespace.PRIMARY);
            if (entry != null) {
                semanticErrors.addError(CVPG.getInstance().getTokenRef(enumConstant), getETagErrorMessage(enumConstant.getText()));
            }
            enterToken(enumConstant, Namespace.PRIMARY);
            
        }
    }

    /**
     * Visits the labeled statement first, then checks for a duplicate label in the current scope
     * and enters the label.
     */
    @Override
    public void visitICLabeledStatement(final ICLabeledStatement node) {
        if (node instanceof CLabeledStatement) {
            ((CLabeledStatement)node).getStatement().accept(this);

            // The pre-entry made in visitCFunctionDefinition has this label's own token ref, which
            // getCollisionEntry does not count as a collision.
            final Token label = ((CLabeledStatement)node).getIdentifier();
            final SymTabEntryContent collisionEntry = getCollisionEntry(label, Namespace.LABEL);
            if (collisionEntry != null) {
                semanticErrors.addError(CVPG.getInstance().getTokenRef(label), getLabelErrorMessage(label.getText()));
            }
            enterToken(label, Namespace.LABEL);
        }
    }

    /**
     * A goto can bind to a label that comes later because all labels were entered before the body
     * was visited.
     */
    @Override
    public void visitCGotoStatement(final CGotoStatement node) {
        bind(node.getIdentifier(), Namespace.LABEL);
    }

    /**
     * Binds in the current scope.
     */
    private void bind(final Token identifier, final Namespace namespace) {
        bind(symtab, identifier, namespace);
    }

    /**
     * Binds a use token to the nearest visible entry of the namespace and updates the binding set
     * of the use and the reference set of the declaration.
     */
    private void bind(final SymbolTable<Namespace, SymTabEntryContent> table, final Token identifier, final Namespace namespace) {
        if (identifier == null || table == null) return; // Nothing to do
        // Keywords and other token kinds never bind.
        if (identifier.getTerminal() != InternalCParser.Terminal.IDENTIFIER && identifier.getTerminal() != InternalCParser.Terminal.TYPEDEF_NAME) return; // Nothing to do

        final SymTabEntryContent entry = table.lookup(namespace, identifier.getText());
        // A call to a name with no visible declaration, such as a library function, gets a
        // temporary outermost entry just long enough to create an outgoing external edge, then the
        // entry is removed so later lookups still find nothing.
        if (entry == null && isFunctionCall(identifier)) {
            // Insert an entry for the undefined function in the outermost scope
            table.outermostScope().enter(Namespace.PRIMARY, identifier.getText(), new SymTabEntryContent(getTokenRef(identifier)));
            bindExternal(table.outermostScope(), identifier, true);
            table.outermostScope().remove(Namespace.PRIMARY, identifier.getText());
        } else if (entry != null) {
            // Position and length are compared, so a declaration token reached through a lookup
            // does not bind to itself.
            final CTokenRef tokenRef = CVPG.getInstance().getTokenRef(identifier);
            if (tokenRef.getOffset() == entry.getTokenRef().getOffset() && tokenRef.getLength() == entry.getTokenRef().getLength())
                return; // Don't bind an identifier to itself

            // Stored sets are immutable, so each addition builds a new TreeSet copy and replaces
            // the attribute rather than changing it.
            if (identifier.getAttribute(NAME_BINDING_ATTRIB_NAME) == null) {
                identifier.setAttribute(NAME_BINDING_ATTRIB_NAME, Collections.singleton(entry.getTokenRef()));
            } else {
                final Set<CTokenRef> oldBindings = (Set<CTokenRef>) identifier.getAttribute(NAME_BINDING_ATTRIB_NAME);
                final Set<CTokenRef> bindings = new TreeSet<CTokenRef>(oldBindings);
                bindings.add(entry.getTokenRef());
                identifier.setAttribute(NAME_BINDING_ATTRIB_NAME, Collections.unmodifiableSet(bindings));
            }

            // The reverse reference set on the declaration is kept in step with the binding set.
            final Token decl = entry.getTokenRef().getASTNode();
            if (decl != null) {
                if (decl.getAttribute(NAME_REFERENCES_ATTRIB_NAME) == null) {
                    decl.setAttribute(NAME_REFERENCES_ATTRIB_NAME, Collections.singleton(getTokenRef(identifier)));
                } else {
                    final Set<CTokenRef> oldReferences = (Set<CTokenRef>) decl.getAttribute(NAME_REFERENCES_ATTRIB_NAME);
                    final Set<CTokenRef> references = new TreeSet<CTokenRef>(oldReferences);
                    references.add(getTokenRef(identifier));
                    decl.setAttribute(NAME_REFERENCES_ATTRIB_NAME, Collections.unmodifiableSet(references));
                }
            }
        }
    }

    /**
     * True only when the token is the callee of its nearest enclosing call; in f(x), f yields true
     * and x yields false.
     */
    private boolean isFunctionCall(final Token identifier) {
        final CFunctionCallExpression containingFnCall = identifier.findNearestAncestor(CFunctionCallExpression.class);
        if (containingFnCall != null && containingFnCall.getFunction() instanceof CIdentifierExpression) {
            final CIdentifierExpression funcName = (CIdentifierExpression)containingFnCall.getFunction();
            // Reference comparison: the callee identifier must be this very token object.
            return funcName.getIdentifier() == identifier;
        } else {
            return false;
        }
    }

    /**
     * Links the PRIMARY entry for the name to a pseudo ref of ":" plus the name, with zero offset
     * and length. Outgoing edges run from a use to the name; incoming ones from the name to a
     * definition. Without a database, no edge is added.
     */
    private void bindExternal(final SymbolTable<Namespace, SymTabEntryContent> table, final Token identifier, final boolean isOutgoing) {
        if (db == null || identifier == null || table == null) return; // Nothing to do

        final SymTabEntryContent entry = table.lookup(Namespace.PRIMARY, identifier.getText());
        if (entry != null) {
            if (isOutgoing) {
                db.ensure(new VPGEdge(entry.getTokenRef(), new CTokenRef(":" + identifier.getText(), 0, 0), CVPG.EdgeTypes.EXTERNAL_BINDING));
            } else {
                db.ensure(new VPGEdge(new CTokenRef(":" + identifier.getText(), 0, 0), entry.getTokenRef(), CVPG.EdgeTypes.EXTERNAL_BINDING));
            }
        }
    }

    /**
     * Refs built here use this analysis's file name and the token's position.
     */
    private CTokenRef getTokenRef(final Token token) {
        return new CTokenRef(filename, token.getOffset(), token.getLength());
    }

    /**
     * Enters the name in the current scope; a null token is ignored.
     */
    private void enterToken(final Token identifier, final Namespace namespace) {
        if (identifier == null) return; // Nothing to do
        symtab.ensure(namespace, identifier.getText(), new SymTabEntryContent(getTokenRef(identifier)));
    }

    private void enterToken(final Token identifier, final String namedScope, final Namespace namespace) {
        if (identifier == null) return; // Nothing to do
        symtab.ensure(namespace, identifier.getText(), new SymTabEntryContent(getTokenRef(identifier), namedScope));
    }

    /**
     * Binds when an entry for the name already exists, otherwise enters it as a new declaration.
     */
    private void processTag(final Token tag, final Namespace namespace) {
        if (symtab.contains(namespace, tag.getText())) {
            bind(tag, namespace);
        } else {
            enterToken(tag, namespace);
        }
    }

    /**
     * Returns an entry for the same name in the same namespace of the current scope only, or null
     * when none exists or the entry is this token's own.
     */
    private SymTabEntryContent getCollisionEntry(final Token tag, final Namespace namespace) {
        final Map<String, SymTabEntryContent> entries = symtab.getLocalEntriesIn(namespace);
        if (entries != null && entries.containsKey(tag.getText())) {
            final SymTabEntryContent entry = entries.get(tag.getText());
            // Only offset and length are compared, so the token's own earlier entry is not
            // reported as a collision.
            if (isSameTokenRef(entry.getTokenRef(), CVPG.getInstance().getTokenRef(tag))) return null;
            return entry;
        }
        return null;
    }

    /**
     * Compares positions only; the file names in the refs are not compared.
     */
    private boolean isSameTokenRef(final CTokenRef aTokenRef, final CTokenRef anotherTokenRef) {
        assert (aTokenRef != null && anotherTokenRef != null);
        return (aTokenRef.getOffset() == anotherTokenRef.getOffset() && aTokenRef.getLength() == anotherTokenRef.getLength());
    }

    private void processTag(final Token tag, final String namedScope, final Namespace namespace) {
        if (symtab.contains(namespace, tag.getText())) {
            bind(tag, namespace);
        } else {
            enterToken(tag, namedScope, namespace);
        }
    }

    /**
     * Returns the named-scope key for a struct or union. A reference without members reuses the
     * key stored on the existing tag, or null if there is none; a definition builds a new key.
     */
    private String getScopeName(final CStructOrUnionSpecifier node) {
        if (node.getStructDeclarationList() == null) {
            if (node.getIdentifier() == null) return null;
            if (!symtab.contains(Namespace.STRUCT_TAG, node.getIdentifier().getText())) return null;
            final SymTabEntryContent entry = symtab.lookup(Namespace.STRUCT_TAG, node.getIdentifier().getText());
            if (entry.hasNamedScope()) {
                return entry.getNamedScope();
            }
        } else {
            final Token token = node.findFirstToken();
            if (token != null) {
                final CTokenRef tokenRef = getTokenRef(token);
                if (node.getIdentifier() == null) {
                    // The key combines file, offset and length of the specifier's first token plus
                    // the tag. For struct S { ... } at offset 10 with a 6-character first token in
                    // a.c it is a.c_10_6S; an anonymous struct gives a.c_10_6.
                    return tokenRef.getFilename() + "_" + tokenRef.getOffset() + "_" + tokenRef.getLength();
                } else {
                    return tokenRef.getFilename() + "_" + tokenRef.getOffset() + "_" + tokenRef.getLength() + node.getIdentifier().getText();
                }
            }
        }

        return null;
    }
    
    /**
     * Resolves the member named by a designator such as .b in struct P p = { .a.b = 1 }, using the
     * variable or compound literal's tag as the starting name.
     */
    @Override
    public void visitCDesignator(CDesignator designator){
        final Token token = designator.getIdentifier();
        if(token != null){
            CStructOrUnionSpecifier specifier = null;
            Token structToken = null;
            // Inside a declaration, the declared variable is the starting name; otherwise a
            // compound literal's tag is used.
            final CDeclaration declaration = designator.findNearestAncestor(CDeclaration.class);
            if(declaration!=null){
                specifier = declaration.findFirst(CStructOrUnionSpecifier.class);
                if(specifier != null){
                    final CInitDeclarator initDeclarator = designator.findNearestAncestor(CInitDeclarator.class);
                    if(initDeclarator.getDeclarator() != null){
                        structToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
                    }
                }
            }
            else{ // For CCompoundLiteralExpression
                final CCompoundLiteralExpression compExpression = designator.findNearestAncestor(CCompoundLiteralExpression.class);
                if(compExpression != null){
                    specifier = compExpression.findFirst(CStructOrUnionSpecifier.class);
                    if(specifier != null)
                        structToken = specifier.getIdentifier();
                }
            }
            if(structToken!=null){
                // Designators under the same parent that come before this one are appended in
                // order. For .a.b, binding b uses the names p and a, so the scope chain is p then
                // a.
                final Iterable<CDesignator> designators = designator.getParent().findAll(CDesignator.class);
                StringBuffer buffer = new StringBuffer();
                buffer.append("#" + structToken.getText());
                for(final CDesignator designatorNode : designators){
                    if(token.equals(designatorNode.getIdentifier())){
                        break;
                    }
                    if(designatorNode.getIdentifier() != null)
                        buffer.append("#" + designatorNode.getIdentifier() );
                }
                if(!(buffer.toString().trim().equals(""))){
                    processStruct(buffer,designator, specifier, false);
                }
            }
        }
    }
    
    /**
     * Finds the named scope of the first name, then the scope of each later member name, and binds
     * the node's identifier in the last scope reached. It returns without binding as soon as any
     * step fails.
     */
    private void processStruct(final StringBuffer scopeString,final IASTNode node, final CStructOrUnionSpecifier specifier,final boolean reverseOrder){
        final String scopes[] = getScopeNames(scopeString, reverseOrder);
        String namedScope = null;
        SymbolTable<Namespace, SymTabEntryContent> tempTable = symtab;
        // The first name is looked up as a variable, then as a typedef; if neither has a named
        // scope, the scope name of the given specifier is used instead.
        if(scopes != null && scopes.length>=1){
            SymTabEntryContent entry = tempTable.lookup(Namespace.PRIMARY,scopes[0]);
            if(entry == null)
                entry = tempTable.lookup(Namespace.TYPEDEF,scopes[0]);
            if(entry != null && entry.hasNamedScope()){
                namedScope = entry.getNamedScope();
                // getStartingScope moves to the scope where the named scope was created, and
                // getNamedScope then steps into it.
                tempTable = tempTable.getStartingScope(namedScope);
            }
            else if(specifier != null){
                namedScope = getScopeName(specifier);
                if(namedScope != null)
                    tempTable = tempTable.getStartingScope(namedScope);
            }
        }
        // No binding happens unless a starting scope was found.
        if(tempTable != null && namedScope != null ){
            tempTable = tempTable.getNamedScope(namedScope);
        } else {
            return;
        }

        // Each later name must be a member whose entry carries a named scope; a plain member ends
        // the walk.
        for(int i =1;scopes!= null && i<scopes.length;i++){
            SymTabEntryContent entry = tempTable.lookup(Namespace.PRIMARY,scopes[i]);
            if(entry == null || !entry.hasNamedScope()){
                return;
            }
            namedScope = entry.getNamedScope();
            tempTable = tempTable.getStartingScope(namedScope);
            tempTable = tempTable.getNamedScope(namedScope);
            if(tempTable==null)
                return;
        }
        // Designators and member accesses bind in PRIMARY, where members were entered.
        if(tempTable != null){
            if(node instanceof CDesignator){
                bind(tempTable, ((CDesignator)node).getIdentifier(), Namespace.PRIMARY);
            } else if(node instanceof CElementAccessExpression){
                bind(tempTable, ((CElementAccessExpression)node).getIdentifier(), Namespace.PRIMARY);
            }
        }
    }
    
    /**
     * Splits the buffer on '#' and trims each piece; StringTokenizer skips empty pieces, so the
     * leading '#' adds none. With reverse, #b#a becomes a, b.
     */
    private String[] getScopeNames(final StringBuffer scopeString,final boolean reverseOrder){
        StringTokenizer tokenizer = new StringTokenizer(scopeString.toString(), "#");
        int tokenCount = tokenizer.countTokens();
        String[] tokens = new String[tokenCount];
        int index = 0;
        while (tokenizer.hasMoreTokens()){
            String token = tokenizer.nextToken().trim();
            tokens[index++] = token;
        }
        if(!reverseOrder){
            return tokens;
        }
        String[] reverseTokens = new String[tokenCount];
        for (int i = 0, j = tokenCount - 1; i < tokenCount; i++, j--) {
            reverseTokens[i] = tokens[j];
        }
        return reverseTokens;
    }
    
    /**
     * Gives the variables declared alongside a struct specifier its scope name, e.g. s in struct S
     * { int x; } s, so s.x can be resolved.
     */
    private void processVariableDeclaration(final CStructOrUnionSpecifier node,String scopeName){
        // The grandparent of the specifier is expected to be the enclosing member, ordinary or
        // parameter declaration.
        if(node.getParent()!= null && node.getParent().getParent() != null){
            final IASTNode parentNode = node.getParent().getParent();
            if(parentNode instanceof CStructDeclaration){
                if(((CStructDeclaration)parentNode).getStructDeclaratorList() != null){
                    for(final CStructDeclarator decl : ((CStructDeclaration)parentNode).getStructDeclaratorList()){
                        final Token tok = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator());
                        if(tok != null){
                            enterToken(tok,scopeName, Namespace.PRIMARY);
                        }
                    }
                }
            }
            else if(parentNode instanceof CDeclaration){
            	// Typedef names such as T in typedef struct { ... } T are entered in TYPEDEF with
            	// the scope name, which processStruct's typedef lookup finds.
            	if(((CDeclaration)parentNode).getInitDeclaratorList() != null){
            		for(final CInitDeclarator decl : ((CDeclaration)parentNode).getInitDeclaratorList()){
            			final Token tok = DeclaratorUtil.getDeclaratorIdentifier(decl.getDeclarator());
            			if(tok != null){
            				if(((CDeclaration)parentNode).typedef()){
	                                enterToken(tok, scopeName, Namespace.TYPEDEF);
            				}
            				else{
            					enterToken(tok,scopeName, Namespace.PRIMARY);
            				}
            			}
            		}
            	}
            }
            else if(parentNode instanceof CParameterDeclaration){
                // A parameter typed by the struct receives the same scope name.
                if(((CParameterDeclaration)parentNode).getDeclarator() != null){
                    final Token tok = DeclaratorUtil.getDeclaratorIdentifier(((CParameterDeclaration)parentNode).getDeclarator());
                    if(tok != null){
                            enterToken(tok,scopeName, Namespace.PRIMARY);
                    }
                }
            }
        }
    }

    /**
     * Error message texts used by the checks above; each quotes the offending name.
     */
    private String getRedefinitionErrorMessage(String tokenName){
        return "error: redefinition of '"+tokenName+"'";
    }
    
    private String getParamErrorMessage(String tokenName){
        return "error: redefinition of parameter '"+tokenName+"'";
    }

    private String getStructErrorMessage(String tokenName) {
        return "error: duplicate member '"+tokenName+"'";
    }
    
    private String getLabelErrorMessage(String tokenName) {
        return "error: redefinition of label '"+tokenName+"'";
    }
    
    private String getETagErrorMessage(String tokenName) {
        return "error: redeclaration of enumerator '"+tokenName+"'";
    }
    
    private String getTypeConflictErrorMessage(String tokenName) {
        return "error: redefinition of '"+tokenName+"' with a different type";
    }
    
    /**
     * Used for both static-after-non-static and non-static-after-static, always with the same
     * argument order.
     */
    private String getLinkageConflictErrorMessage(String currentLinkage, String tokenName, String previousLinkage) {
        return "error: "+currentLinkage+" declaration of '"+tokenName+"' follows "+previousLinkage+" declaration";
    }
    
    /**
     * The first flag says the no-linkage declaration came first; the second says the other one is
     * extern. A false second flag gives the generic no-linkage message.
     */
    private String getNoneLinkageErrorMessage(boolean isNoneAtFirst, boolean isConflictWithExtern, String tokenName) {
    	if(isNoneAtFirst){
    		if(isConflictWithExtern){
    			return "error: extern declaration of '"+tokenName+"' follows declaration with no linkage";
    		}
    	}else{
    		if(isConflictWithExtern){
    			return "error: declaration of '"+tokenName+"' with no linkage follows extern declaration";
    		}
    	}
    	return "error: redeclaration of '"+tokenName+"' with no linkage";
    }

    /**
     * May return null when the declarator has no identifier.
     */
    private Token getFunctionName(final CFunctionDefinition def) {
        return DeclaratorUtil.getDeclaratorIdentifier(def.getDeclarator());
    }
}
