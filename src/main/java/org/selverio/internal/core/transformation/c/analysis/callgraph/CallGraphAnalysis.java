/*
 * Visits each function definition in one translation unit and stores CALL_GRAPH edges in the
 * program database. Edges run from the definition's name token to each callee token it calls by
 * plain identifier, and from each such call token to the matching definition's name token.
 * Definitions and still-unmatched calls are kept in the process-wide CallGraphLists maps, keyed by
 * scopedName. A call met before its definition, even in another file, is therefore linked when
 * that definition is visited. create is the entry point, and initialize runs first because
 * scopedName needs the file-scoped names.
 */
package org.selverio.internal.core.transformation.c.analysis.callgraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.rephraserengine.core.vpg.VPGDB;
import org.eclipse.rephraserengine.core.vpg.VPGEdge;
import org.selverio.core.model.IModelProjectElement;
import org.selverio.core.model.Model;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStorageClassSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;
import org.selverio.internal.core.transformation.c.vpg.ErrorWarningLog;

/**
 * Class that visits function definitions to add the call graph edges
 *
 */

public final class CallGraphAnalysis extends ASTVisitor {

	private CTranslationUnit ast;
	private String fileName;
	private String projectName;
	/**
	 * Names of static or nested functions defined in this file; calls to these names match only
	 * definitions in this file.
	 */
	private HashSet<String> fileScopedNames;
	private CallGraphNode callGraph;
	private final VPGDB<CTranslationUnit, Token, CTokenRef> db;
	/**
	 * Scoped name to the definition's name token, shared with every other file through
	 * CallGraphLists.
	 */
	private HashMap<String, CTokenRef> SeenBefore;
	/**
	 * Scoped name to the call tokens still waiting for that definition.
	 */
	private HashMap<String, List> NotSeenBefore;
	private CallGraphLists lists;

	public static void create(String filename, CTranslationUnit ast, VPGDB<CTranslationUnit, Token, CTokenRef> db,
			ErrorWarningLog semanticErrors) {

		ast.accept(new CallGraphAnalysis(filename, db, ast));
		return;
	}

	private CallGraphAnalysis(String fileName, VPGDB<CTranslationUnit, Token, CTokenRef> db, CTranslationUnit ast) {
		this.fileName = fileName;
		this.ast = ast;
		this.db = db;
		initialize();
	}

	private void initialize() {
		IModelProjectElement project = Model.getInstance().getProjectForPath(this.fileName);
		this.callGraph = CallGraphs.getInstance().getCallGraphRoot(project.getName());
		this.projectName = project.getName();
		// Static and nested functions are seen only in this file.
		this.fileScopedNames = new HashSet<String>();
		// All definitions are scanned before visiting, so a call to a static function written
		// above its definition already gets the file-scoped key.
		for (CFunctionDefinition def : ast.findAll(CFunctionDefinition.class)) {
			Token defName = getFunctionName(def);
			if (defName != null && (isStatic(def) || def.findNearestAncestor(CFunctionDefinition.class) != null)) {
				this.fileScopedNames.add(defName.toString().trim());
			}
		}
		this.lists = CallGraphLists.getInstance();
		this.SeenBefore = lists.getSeenList();
		this.NotSeenBefore = lists.getUnseenList();
	}

	/**
	 * Records the definition and turns any calls waiting on its name into edges from each call
	 * token to it; a second definition with the same scoped key replaces the first for later
	 * calls.
	 */
	private void encounterFunctionDefinition(String name, CTokenRef tokenRef) {
		this.SeenBefore.put(name, tokenRef);
		if (this.NotSeenBefore.containsKey(name) == true) {
			List<CTokenRef> temp = this.NotSeenBefore.get(name);
			Iterator<CTokenRef> functionCalls = temp.iterator();
			while (functionCalls.hasNext()) {
				db.ensure(new VPGEdge(functionCalls.next(), tokenRef, CVPG.EdgeTypes.CALL_GRAPH));
			}
			this.NotSeenBefore.remove(name);
		}
	}

	/**
	 * A call to a function not yet defined is held under its scoped name until that definition is
	 * visited, possibly in a later file of the same project, because the lists are shared.
	 */
	private void encounterFunctionCallExpression(String name, CTokenRef tokenRef) {
		if (this.SeenBefore.containsKey(name) == true) {
			db.ensure(new VPGEdge(tokenRef, this.SeenBefore.get(name), CVPG.EdgeTypes.CALL_GRAPH));
		} else if (this.NotSeenBefore.containsKey(name) == true){
			List<CTokenRef> temp = this.NotSeenBefore.get(name);
			temp.add(tokenRef);
			this.NotSeenBefore.put(name, temp);
		} else {
			List<CTokenRef> temp = new ArrayList<CTokenRef>();
			temp.add(tokenRef);
			this.NotSeenBefore.put(name, temp);
		}
	}

	@Override
	public void visitCFunctionDefinition(CFunctionDefinition def) {
		Token funcName = getFunctionName(def);
		if (funcName == null) {
			return;
		}
		CTokenRef callerTokenRef = CVPG.getInstance().getTokenRef(funcName);
		// The definition is recorded before its body is scanned, so a recursive call finds it in
		// SeenBefore at once.
		encounterFunctionDefinition(scopedName(funcName.toString().trim()), callerTokenRef);
		CCompoundStatement body = def.getCompoundStatement();
		Iterable<CFunctionCallExpression> functionCalls = body.findAll(CFunctionCallExpression.class);
		for (CFunctionCallExpression functionCall : functionCalls) {
			IASTNode funcId = functionCall.getFunction();
			// Calls through a pointer or any other non-identifier expression are not added to the
			// graph.
			if ((funcId instanceof CIdentifierExpression)) {
				Token calleeFuncName = ((CIdentifierExpression) funcId).getIdentifier();
				CTokenRef calleeTokenRef = CVPG.getInstance().getTokenRef(calleeFuncName);
				encounterFunctionCallExpression(scopedName(calleeFuncName.toString().trim()), calleeTokenRef);
				// This edge runs from the caller's name to the call site, in addition to the
				// call-to-definition edge made above or later.
				db.ensure(new VPGEdge(callerTokenRef, calleeTokenRef, CVPG.EdgeTypes.CALL_GRAPH));
			}
		}
		// Stores the maps back in the shared lists object, where the next visitor reads them.
		lists.setSeenList(this.SeenBefore);
		lists.setUnseenList(this.NotSeenBefore);
	}

	/**
	 * The key a function name is matched by in the shared lists: a name that this file defines as
	 * a static or a nested function is matched only within this file, any other name only within
	 * this project.
	 */
	private String scopedName(String name) {
		// E.g. a static helper in a file named a.c gets the key a.c:helper, while main in project
		// p gets p:main; a call is matched only to a definition with the identical key.
		return (this.fileScopedNames.contains(name) ? this.fileName : this.projectName) + ":" + name;
	}

	/**
	 * A definition counts as static only when a storage-class specifier's text is exactly static.
	 */
	private boolean isStatic(CFunctionDefinition def) {
		if (def.getDeclarationSpecifiers() != null) {
			for (ICDeclarationSpecifier specifier : def.getDeclarationSpecifiers()) {
				if (specifier instanceof CStorageClassSpecifier
						&& ((CStorageClassSpecifier) specifier).getSpecifier().getText().equals("static")) {
					return true;
				}
			}
		}
		return false;
	}

	private Token getFunctionName(CFunctionDefinition def) {
		return getDeclaratorIdentifier(def.getDeclarator());
	}

	/**
	 * Searches depth first: a direct identifier wins, then a nested declarator, then a nested
	 * direct declarator; returns null when the chain ends without a name.
	 */
	private Token getDeclaratorIdentifier(CDirectDeclarator decl) {

		if (decl == null) {
			return null;
		}

		if (decl.getIdentifier() != null) {
			return decl.getIdentifier();
		}

		if (decl.getDeclarator() != null) {
			return getDeclaratorIdentifier(decl.getDeclarator());
		}

		if (decl.getDirectDeclarator() != null) {
			return getDeclaratorIdentifier(decl.getDirectDeclarator());
		}

		return null;
	}

	private Token getDeclaratorIdentifier(CDeclarator node) {
		if (node == null) {
			return null;
		}

		CDirectDeclarator decl = node.getDirectDeclarator();

		if (decl != null) {

			return getDeclaratorIdentifier(decl);
		}

		return null;
	}
}
