/*
 * Rewrites a selected C compound statement so that local variables whose values escape the block,
 * or that have aliases, are reached through a new pointer named "p_" plus the variable's name.
 * doTransform first collects name bindings, the alias results (isAliased), definition-use results
 * (usedOut) and global declarations (hasGlobalDeclaration) for every identifier in the block. It
 * then rewrites each reference inside the block through replaceVariable. Next it inserts the
 * pointer declaration with addLocalVariable and then turns that declaration into an initialised
 * one with addAssignmentToLocalVariable. The fields items and index carry the target block list
 * and the insertion position between those two calls, and callers read the results afterwards
 * through the public getters.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.internal.core.transformation.c.analysis.alias.HardekopfAliasAnalysis;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.definitionusechain.DefinitionUse;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPToken;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPointer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenList;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Refactoring driven by the CRefactoring lifecycle: doCheckInitialConditions stores the selection,
 * and doTransform then performs every edit and finishes with the name-binding preservation check.
 */
public class IntroducePointerRefactoring extends CRefactoring {
	/**
	 * Block chosen by the user; its first and last token offsets bound the region treated as
	 * "inside".
	 */
	private CCompoundStatement compoundStmt;
	/**
	 * Most recently parsed placeholder declaration "specifiers *p_name;", which addLocalVariable
	 * builds and inserts.
	 */
	private CDeclaration variableDecl;
	/**
	 * Edge filter computed over the block items before and after the edits, then passed to the
	 * preservation check and exposed through getEdgeFilters.
	 */
	private IgnoredSubtreeEdgeFilter<Token> edgesToFilter = new IgnoredSubtreeEdgeFilter<>();
	/**
	 * Variable names already handled, stored both with and without the "p_" prefix, so later
	 * occurrences of the same name are skipped.
	 */
	private ArrayList<String> checkedExps = new ArrayList<>();
	/**
	 * Each generated pointer expression; getVariablesWithPointer matches prefix expressions
	 * against these strings.
	 */
	private ArrayList<String> needRemoveParentheses = new ArrayList<>();
	/**
	 * Initialised pointer declarations created by addAssignmentToLocalVariable, exposed through
	 * getVariablesDeclared.
	 */
	private ArrayList<CDeclaration> variablesDeclared = new ArrayList<>();
	/**
	 * Block item list currently being edited; addLocalVariable may rebind it to the list of the
	 * block that holds an aliased declaration.
	 */
	private IASTListNode<ICBlockItem> items = new ASTListNode<>();
	/**
	 * Position in items where addLocalVariable inserted the placeholder;
	 * addAssignmentToLocalVariable replaces the item at this same position, so the two calls must
	 * run in that order.
	 */
	private int index = 0;
	private MacroEnvironment macroEnv;
	private boolean hasEllipsis = false;
	/**
	 * Set by usedOut when a definition reaches itself around an enclosing loop while its
	 * declaration lies outside the block; this lets plain "*x" occurrences be processed.
	 */
	private boolean addpointerToPointer = false;
	/**
	 * Recomputed for each expression in doTransform and read by addAssignmentToLocalVariable to
	 * pick the array-pointer declaration form.
	 */
	private boolean needArrayPointer = false;

	@Override
	public String getName() {
		return "Introduce Pointer";
	}

	@Override
	public String getShortName() {
		return "introptr";
	}

	/**
	 * Fails unless the selection lies in a compound statement, which guarantees compoundStmt is
	 * non-null when doTransform runs.
	 */
	@Override
	protected void doCheckInitialConditions(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		compoundStmt = findSelected(CCompoundStatement.class, astOfFileInEditor);
		if (compoundStmt == null)
			this.fail("Introduce Pinter: Please select a compound statement.");
	}

	@Override
	protected void doValidateUserInput(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
	}

	@Override
	protected void doTransform(final IErrorLog status, final IProgressReporter pm) throws PreconditionFailure {
		/** Gather Name Binding Preservation **/
		NameBindingPreservationAnalysis preservation = new NameBindingPreservationAnalysis(fileInEditor);
		// Bindings are recorded before any edit so checkNameBindingPreservation can compare them
		// with the rewritten tree at the end.
		preservation.collectInitialNameBindings(astOfFileInEditor);

		// The macro environment of the block's first token is reused by every lexer created for
		// the replacement text, so macros expand the same way in it.
		macroEnv = (MacroEnvironment) compoundStmt.findFirstToken().getAttribute("MACRO_ENVIRONMENT");

		items = compoundStmt.getBlockItemList();
		edgesToFilter.determineFilteringEdges(items);
		
		// Offsets include leading whitespace; any flow node or reference whose offset falls
		// between these two values counts as inside the block.
		int firstOffset=compoundStmt.findFirstToken().getOffsetIncludingWhitetext();
		int lastOffset=compoundStmt.findLastToken().getOffsetIncludingWhitetext();

		final Iterable<CIdentifierExpression> expressions = items.findAll(CIdentifierExpression.class);		
		// Alias and definition-use results are computed once, before any rewriting, so later tree
		// edits do not affect them.
		Map<ICExpression,Boolean> isAliased=isAliased(expressions);

		// Definition-use analysis starts from the first block item, which must also be a flow node
		// for the cast to hold.
		DefinitionUse defuse=new DefinitionUse((ICFlowNode)items.get(0));
		defuse.run();

		Map<CIdentifierExpression,Boolean> usedOutside=usedOut(firstOffset,lastOffset,expressions,defuse);
		Map<CIdentifierExpression, Boolean> declIsGlobal=hasGlobalDeclaration(expressions);
		for (final CIdentifierExpression expression : expressions) {
			// Reloaded on each iteration because replaceVariable and addLocalVariable replace
			// nodes, and addLocalVariable may have rebound items to another block.
			items=compoundStmt.getBlockItemList();
			if (declIsGlobal.containsKey(expression) && declIsGlobal.get(expression) || checkedBefore(expression.getIdentifier().getText())) {
				continue;
			}
			CAssignmentExpression assignExp= expression.findNearestAncestor(CAssignmentExpression.class);
			CPrefixUnaryExpression preFix= expression.findNearestAncestor(CPrefixUnaryExpression.class);
			Token first = expression.getIdentifier().findFirstToken();
			Token declarationToken = findDeclaration(first);
			// Skips identifiers with no declaration, and aliased ones declared after the block's
			// start; by operator precedence, the offset test applies only to the aliased case.
			if(declarationToken==null || (isAliased.containsKey(expression)&& isAliased.get(expression)) && declarationToken.getOffsetIncludingWhitetext()>firstOffset) 
				continue;
			CDeclarator tokenDeclarator = declarationToken.findNearestAncestor(CDeclarator.class);	
			needArrayPointer=needArrayPointer(tokenDeclarator,expression);
			// Array-typed variables are handled only when needArrayPointer saw a sizeof on them in
			// this block; all other arrays are left alone.
			if((Type.of(expression)!=null && Type.of(expression).toString().contains("[")) && !needArrayPointer)
				continue;

			ICExpression unaryExpression=null;
			String newVariable="";
			String unaryExpressionIdentifier= null;
			String preFixString="";
			if(preFix != null) {
				preFixString= preFix.toString().trim();
				// A plain "*x" is skipped unless usedOut set addpointerToPointer; "**x" or "*x++"
				// still pass, since their subexpression is itself a unary expression.
				if(preFix.getOperator().getText().equals("*") && !(preFix.getSubexpression() instanceof CPrefixUnaryExpression) && !(preFix.getSubexpression() instanceof CPostfixUnaryExpression) && !addpointerToPointer)
					continue;
				ICExpression prefix=preFix.getSubexpression();
				// Strips nested prefix operators, so for "&*x" the name x is used when the pointer
				// name is chosen below.
				while(prefix instanceof CPrefixUnaryExpression)
					prefix=((CPrefixUnaryExpression)prefix).getSubexpression();
				if(prefix instanceof CIdentifierExpression)
					unaryExpressionIdentifier =((CIdentifierExpression)prefix).getIdentifier().getText();
			}
			if(assignExp!=null){
				unaryExpression = assignExp.getUnaryExpression();
				if(!(expression.findNearestAncestor(CFunctionCallExpression.class)!= null))
					if(preFixString.startsWith("&") && !isAliased.get(expression))
						continue;

				// Aliased variables always take the declaration's name, e.g. a declaration "int v"
				// gives "p_v".
				if(isAliased.containsKey(expression) && (!isAliased.containsKey(expression) || isAliased.get(expression))) {
					newVariable="p_"+declarationToken.getText();
				}else {
					// When the left side, without its leading whitespace, is exactly the
					// identifier found under the prefix (e.g. "x = ...", where x is also the
					// prefixed name), that token names the pointer; otherwise the declaration's
					// name is used.
					if(unaryExpression!=null && unaryExpression.toString().replace(unaryExpression.findFirstToken().getWhiteBefore(),"").equals(unaryExpressionIdentifier))
						unaryExpressionIdentifier=unaryExpression.findFirstToken().getText();
					else
						unaryExpressionIdentifier =declarationToken.getText();
					newVariable="p_"+unaryExpressionIdentifier;
					if(unaryExpression instanceof CElementAccessExpression) {
						newVariable="p_"+declarationToken.getText();
					}
				}
			}else {
				// Outside an assignment, the pointer is named after the identifier itself, e.g.
				// "count" becomes "p_count".
				newVariable="p_"+expression.getIdentifier().getText();
			}

			CElementAccessExpression struct = expression.findNearestAncestor(CElementAccessExpression.class);			
			// Inside a member access, the name comes from the structure variable when it is a
			// plain identifier, so "s.f" yields "p_s"; the expression is skipped when the member
			// name has no declaration.
			if(struct!=null) {
				Token structTok = findDeclaration(struct.getIdentifier());
				if(structTok ==null) continue;
				if (struct.getStructure() instanceof CIdentifierExpression) {
					Token declarator=((CIdentifierExpression)struct.getStructure()).getIdentifier();
					newVariable="p_"+declarator.getText();
				}
			}
			// Only variables whose value escapes the block, or that have aliases, receive a
			// pointer.
			if((usedOutside.containsKey(expression) && usedOutside.get(expression)) || (isAliased.containsKey(expression) && isAliased.get(expression))) {
				CDeclaration dec=declarationToken.findNearestAncestor(CDeclaration.class);
				CParameterDeclaration paradec=null;
				IASTListNode<ICDeclarationSpecifier> decTypeList;

				// A null CDeclaration means the variable is a function parameter, so its
				// specifiers come from the parameter declaration instead.
				if(dec==null){
					paradec=declarationToken.findNearestAncestor(CParameterDeclaration.class);
					decTypeList=paradec.getDeclarationSpecifiers();
				}else
					decTypeList=dec.getDeclarationSpecifiers();

				boolean changeMacro =false;
				// Every reference to the variable that lies inside the block is rewritten;
				// references outside keep the original name.
				Set<CTokenRef> decls=NameBinding.findReferences(findDeclaration(expression.getIdentifier()));
				for(CTokenRef decl: decls) {
					if(decl.findToken()!=null) {
						int RefOffset=decl.findToken().getOffset();
						if(RefOffset>=firstOffset && RefOffset<=lastOffset) {
							// With the preprocessor enabled, a reference under a
							// conditional-compilation guard stops the whole refactoring instead of
							// editing guarded code.
							if(CPPASTUtil.preprocessorIsEnabled()) {
								if(((CPPToken)decl.findToken()).getOutermostPreprocessorGuard()==null) {
									// Records that at least one reference was rewritten; the
									// pointer declaration is added only in that case.
									changeMacro = true;
									replaceVariable(expression, newVariable, decl.findToken());
								}
								else
									this.fail("Refactoring is stopped since it might change macros.");
							}else {
								changeMacro = true;
								replaceVariable(expression, newVariable, decl.findToken());	
							}
						}
					}
				} 
				String[] whiteBefore=decTypeList.get(0).toString().split("\n");
				if(needArrayPointer) {
					CInitDeclarator initDecl=declarationToken.findNearestAncestor(CInitDeclarator.class);
					// For a declarator such as "int a[N]", this is the N between the brackets; it
					// is null for "int a[] = {...}".
					ICExpression constant=initDecl.getDeclarator().getDirectDeclarator().getDirectDeclarator().getAssignmentExpression();
					newVariable= "(*p_"+declarationToken.getText()+")["+constant+"]";
					if(constant==null) {
						// The size is then taken from the initializer list, e.g. "int a[] =
						// {1,2,3}" gives "(*p_a)[3]".
						int arraySize=initDecl.getInitializer().getInitializerList().size();
						newVariable= "(*p_"+declarationToken.getText()+")["+ arraySize +"]";						
					}
				}
				needRemoveParentheses.add(newVariable);
				checkedExps.add(newVariable.trim());
				// Storing the name without "p_" as well makes checkedBefore skip later identifiers
				// with the original name, e.g. both "p_x" and "x".
				checkedExps.add(newVariable.replace("p_","").trim());

				// addLocalVariable must run first: it fixes index and inserts the placeholder,
				// which addAssignmentToLocalVariable then replaces.
				if(changeMacro) {
					addLocalVariable(isAliased.get(expression), expression, firstOffset, declarationToken, newVariable,
							decTypeList, whiteBefore);		
					addAssignmentToLocalVariable(newVariable, declarationToken, decTypeList, whiteBefore, tokenDeclarator, expression);
				}

			}
		}

		// Records whether the enclosing function takes a variable argument list; callers read this
		// through getEllipsis.
		CFunctionDefinition function = items.findNearestAncestor(CFunctionDefinition.class);
		if(function != null) {
			Token ellipsis = null;
			if(function.getDeclarator().getDirectDeclarator().getParameterTypeList() != null) ellipsis =function.getDeclarator().getDirectDeclarator().getParameterTypeList().getEllipsis();
			if(ellipsis!=null) hasEllipsis=true;
		}
		// Token offsets are recomputed after the edits so the filter edges and the preservation
		// check see the rewritten tree's positions.
		CVPG.recomputeTokenOffsets(astOfFileInEditor);
		System.out.println("IntroducePointer"+compoundStmt);
		edgesToFilter.determineFilteringEdges(items);
		preservation.checkNameBindingPreservation(status, edgesToFilter);
	}

	/**
	 * A variable counts as global when its declaration comes before the function definition that
	 * encloses the block; identifiers with no declaration map to false.
	 */
	private Map<CIdentifierExpression, Boolean> hasGlobalDeclaration(Iterable<CIdentifierExpression> expressions) {
		Map<CIdentifierExpression, Boolean> declaredGlobally= new HashMap<CIdentifierExpression, Boolean>();
		for(final CIdentifierExpression expression: expressions) {
			CFunctionDefinition funcDef= items.findNearestAncestor(CFunctionDefinition.class);
			Token declarationToken = findDeclaration(expression.getIdentifier());
			if(declarationToken!=null && declarationToken.getOffset()<funcDef.getOffset() ) {
				declaredGlobally.put(expression, true);
			}else {
				declaredGlobally.put(expression, false);
			}
		}
		return declaredGlobally;
	}

	/**
	 * Rewrites one reference token into an access through newVariable, and fails the refactoring
	 * when the generated text does not parse.
	 */
	private void replaceVariable(CIdentifierExpression identifierExpression, String newVariable, Token identifierToken) throws PreconditionFailure {
		Set<String> typedefs=CParser.collectTypedefsFrom(astOfFileInEditor);
		if(identifierToken !=null) {
			CPrefixUnaryExpression prefix = identifierToken.findNearestAncestor(CPrefixUnaryExpression.class);
			CElementAccessExpression elementAccessExpression = identifierToken.findNearestAncestor(CElementAccessExpression.class);
			CArrayAccessExpression arrayAccessExpression= identifierToken.findNearestAncestor(CArrayAccessExpression.class);
			CElementAccessExpression elementAccess=elementAccessExpression;
			// The prefix case applies only when the nearest prefix wraps an identifier directly
			// and no member access surrounds the token.
			if(prefix!=null && prefix.getSubexpression() instanceof CIdentifierExpression && elementAccess==null) {
				String whiteBefore =  prefix.findFirstToken().getWhiteBefore();
				// "&x" equals the new pointer, so the whole expression becomes "p_x", keeping the
				// whitespace before it.
				if(prefix.getOperator().getText().equals("&")) {
					try {
						prefix.replaceWith(new CParser(typedefs).parseExpression(CPPASTUtil.createLexer(whiteBefore+newVariable,macroEnv)));
					} catch (Exception e) {
						this.fail("Unsuccessful replacement1."+e.getMessage());
					}
				}
				else {
					try {
						// Other prefix operators keep their operator and get "(*p_x)" as their
						// operand, e.g. "-x" becomes "-(*p_x)".
						prefix.getSubexpression().replaceWith((CPrefixUnaryExpression) new CParser(typedefs).parseExpression(CPPASTUtil.createLexer("(*"+newVariable+")",macroEnv)));
					} catch (Exception e) {
						this.fail("Unsuccessful replacement2."+e.getMessage());
					}
				}
			}
			else {
				CIdentifierExpression tokenIdentifierExpression=identifierToken.findNearestAncestor(CIdentifierExpression.class);
				// Member access not inside an array subscript; the structure's declaration decides
				// whether "." or "->" is kept.
				if(elementAccess!=null && arrayAccessExpression==null) {
					CPointer pointer=null;
					Token tok;
					if(elementAccessExpression.getStructure() instanceof CIdentifierExpression)
						tok=((CIdentifierExpression)elementAccessExpression.getStructure()).getIdentifier();
					else
						tok=elementAccessExpression.getStructure().findFirstToken();

					Token decl = findDeclaration(tok);
					boolean memberAccess=false;
					if(decl !=null) {
						CDeclaration declaration=decl.findNearestAncestor(CDeclaration.class);
						CParameterDeclaration parDeclaration=null;
						if(declaration==null)
							parDeclaration=decl.findNearestAncestor(CParameterDeclaration.class);
						CDeclarator declarator = decl.findNearestAncestor(CDeclarator.class);
						// When the declarator has no pointer, the declaration of the first type
						// specifier (such as a typedef) is checked for one; if that has none
						// either, the access stays ".".
						pointer = declarator.getPointer();
						if(pointer==null) {
							Token nextDecl=null;
							if(declaration!=null)
								nextDecl = findDeclaration(declaration.getDeclarationSpecifiers().get(0).findFirstToken());
							else if(parDeclaration!=null)
								nextDecl = findDeclaration(parDeclaration.getDeclarationSpecifiers().get(0).findFirstToken());
							if(nextDecl !=null) {
								declarator = nextDecl.findNearestAncestor(CDeclarator.class);
								pointer=declarator.getPointer();
							}					
							if(pointer==null) 
								memberAccess=true;
						}				
					}

					try{
						// memberAccess is false when the structure has a pointer type, or when no
						// declaration was found, so "p->f" becomes "(*p_p)->f" and "s.f" becomes
						// "(*p_s).f".
						if(!memberAccess) {
							CElementAccessExpression newElementAccess = (CElementAccessExpression) new CParser(typedefs).parseExpression(CPPASTUtil.createLexer(tokenIdentifierExpression.findFirstToken().getWhiteBefore()+"("+"*"+newVariable+")"+"->"+elementAccessExpression.getIdentifier(),
									macroEnv));
							elementAccessExpression.replaceWith(newElementAccess);
						}else {
							CElementAccessExpression newElementAccess = (CElementAccessExpression) new CParser(typedefs).parseExpression(CPPASTUtil.createLexer(tokenIdentifierExpression.findFirstToken().getWhiteBefore()+"("+"*"+newVariable+")"+"."+elementAccessExpression.getIdentifier(),
									macroEnv));
							elementAccessExpression.replaceWith(newElementAccess);				
						}
					}catch (Exception e1) {
						this.fail("Unsuccessful replacement5."+e1.getMessage());
					}
				}else {
					try {
						// Plain uses become "(*p_x)", keeping the original leading whitespace.
						CPrefixUnaryExpression newPrefix=(CPrefixUnaryExpression) new CParser(typedefs).parseExpression(CPPASTUtil.createLexer(tokenIdentifierExpression.findFirstToken().getWhiteBefore()+"("+"*"+newVariable+")",
								macroEnv));
						tokenIdentifierExpression.replaceWith(newPrefix);
					} catch (Exception e1) {
						this.fail("Unsuccessful replacement3."+e1.getMessage());
					}
				}				
			}
		}
	}

	/**
	 * Returns, for each identifier, whether a value defined inside the block is used after it. The
	 * first pass follows definition-use links; the second looks at later references of declared
	 * names.
	 */
	private Map<CIdentifierExpression, Boolean> usedOut(int firstOffset, int lastOffset, 
			Iterable<CIdentifierExpression> expressions, DefinitionUse defuse) throws PreconditionFailure {
		Map<CIdentifierExpression, Boolean> usedOutside=new HashMap<>();
		for(Pair<ICFlowNode,IASTNode> definition: defuse.definitionBundles) {
			// (snd is not null) finds definition rather than assignment. Ex: int *p;
			if(definition.snd!=null && definition.fst.getOffsetIncludingWhitetext()>=firstOffset && definition.fst.getOffsetIncludingWhitetext()<=lastOffset) {
				Pair<Set<AliasToken>, Set<ICFlowNode>> defUses = (Pair<Set<AliasToken>, Set<ICFlowNode>>) definition.fst.getAttribute("DefUse");
				if(defUses!=null) {
					for(ICFlowNode node: defUses.snd) {
						// A use escapes when it lies outside the block, or when the definition
						// reaches itself and the block's parent is within a while, for or do loop.
						if(node.getOffsetIncludingWhitetext()>lastOffset || node.getOffsetIncludingWhitetext()<firstOffset || (node==definition.fst && (compoundStmt.getParent().findNearestAncestor(CWhileStatement.class)!=null || compoundStmt.getParent().findNearestAncestor(CForStatement.class) != null || compoundStmt.getParent().findNearestAncestor(CDoStatement.class) != null))) {
							// if n is in a loop and defined in the loop --> flow node could come back again (except for nodes before declaration)
							boolean check=false;
							if(node==definition.fst&&(compoundStmt.getParent().findNearestAncestor(CWhileStatement.class)!=null || compoundStmt.getParent().findNearestAncestor(CForStatement.class) != null || compoundStmt.getParent().findNearestAncestor(CDoStatement.class) != null)) {
								Token tok;
								if(node.findFirstToken().getTerminal()==InternalCParser.Terminal.IDENTIFIER)
									tok=node.findFirstToken();
								else
									tok=getDefinedToken(node);
								Token decl = findDeclaration(tok);
								// Compared with the block start: a declaration after it is
								// re-created on each loop pass, so the self-use does not escape.
								if(decl.getOffsetIncludingWhitetext()>firstOffset) {
									// declaration in loop
									check=true;
								}
								if(!check)
									addpointerToPointer=true;
							}
							if(!check) {
								// The entry is keyed by the identifier expression that encloses
								// the defined node, so doTransform's lookups by expression find
								// it.
								usedOutside.put(definition.snd.findNearestAncestor(CIdentifierExpression.class), true);
								break;
							}
						}
					}
				}
			}
		}
		for(CIdentifierExpression expression:expressions) {
			// Identifiers already marked by the first pass are not checked again.
			if(usedOutside.containsKey(expression)&& (!usedOutside.containsKey(expression)||usedOutside.get(expression)))
				continue;
			boolean isDefinition=false;
			for(Pair<ICFlowNode,IASTNode> definition: defuse.definitionBundles) {
				// Only identifiers defined inside the block go on to the reference scan.
				if(definition.snd!=null && definition.fst.getOffsetIncludingWhitetext()>=firstOffset && definition.fst.getOffsetIncludingWhitetext()<=lastOffset && definition.snd.findNearestAncestor(CIdentifierExpression.class)!= null && definition.snd.findNearestAncestor(CIdentifierExpression.class).equals(expression)) {
					isDefinition=true;
					break;
				}
			}
			if(isDefinition) {
				Token first = expression.getIdentifier();
				if(findDeclaration(first)==null) continue;
				Set<CTokenRef> references=NameBinding.findReferences(findDeclaration(first));
				boolean found=false;
				for(CTokenRef reference:references) {
					int RefOffset=reference.findToken().getOffset();
					int offset=reference.getOffset();
					Token tok=findTokenAtOffset(offset);
					// Only references located after the block's last token are considered.
					if(RefOffset>lastOffset) {
						CAssignmentExpression assign =tok.findNearestAncestor(CAssignmentExpression.class);
						if(assign!= null) {
							// A later assignment through "*..." to the left of "=" marks the
							// variable as escaping.
							if(assign.getUnaryExpression() instanceof CPrefixUnaryExpression && ((CPrefixUnaryExpression)assign.getUnaryExpression()).getOperator().getText().equals("*")) {
								usedOutside.put(expression, true);
							}else if(assign.getUnaryExpression() instanceof CArrayAccessExpression) {
								// A later array store whose subscript is an identifier with the
								// same name as the reference, e.g. "a[i] = ..." for reference i,
								// also marks it.
								ICExpression subscript=((CArrayAccessExpression)assign.getUnaryExpression()).getSubscript();
								if(subscript instanceof CIdentifierExpression) {
									Token arraySubscript= ((CIdentifierExpression)subscript).getIdentifier();
									if(arraySubscript.getText().equals(tok.getText())) {
										usedOutside.put(expression, true);	
									}
								}
							}
							// The name appearing on the right-hand side of a later assignment
							// marks it, and scanning stops at the first such reference.
							Iterable<CIdentifierExpression> identifiers = assign.getAssignmentExpression().findAll(CIdentifierExpression.class);
							for(CIdentifierExpression identifier: identifiers) {
								if(identifier.getIdentifier().getText().equals(tok.getText())) {
									usedOutside.put(expression, true);
									found=true;
									break;
								}
							}
							if(found) break;
						}else
							usedOutside.put(expression, true);
					}

				}
			}
		}

		return usedOutside;
	}

	/**
	 * Maps each identifier to true when the alias analysis reports more than one alias for its
	 * declarator, leaving out tokens named "p_" plus the variable's name.
	 */
	private Map<ICExpression, Boolean> isAliased(Iterable<CIdentifierExpression> expressions) {
		ArrayList<ICExpression> aliasChecked=new ArrayList<>();
		Map<ICExpression,Boolean> isAliased= new HashMap<>();
		HardekopfAliasAnalysis alias =new HardekopfAliasAnalysis(astOfFileInEditor);
		for (final CIdentifierExpression expression : expressions) {
			if(!aliasChecked.contains(expression)) {
				// Identifiers inside a function call are always treated as unaliased.
				if(expression.findNearestAncestor(CFunctionCallExpression.class)!=null) {
					isAliased.put(expression,false);
					continue;
				}
				if (alias.wasAnalysisSuccessful()) {
					int counter=0;
					// The number of '*' characters in the expression text sets the dereference
					// level of the AliasToken that is queried.
					char[] chars = expression.toString().toCharArray();
					for(char c:chars) {
						Character  prefix=(Character)c;
						if(prefix.equals('*'))
							counter++;
					}
					Token tok=expression.findFirst(CIdentifierExpression.class).getIdentifier().findFirstToken();
					Token declarationTok=findDeclaration(tok);
					if(declarationTok!=null) {
						// Identifiers whose declaration or direct declarator cannot be found get
						// no entry, so doTransform's containsKey checks treat them as unaliased.
						CDirectDeclarator decl= declarationTok.findNearestAncestor(CDirectDeclarator.class);	
						if(decl != null) {
							AliasToken aToken=new AliasToken(DeclaratorUtil.getDeclaratorIdentifier(decl),counter);
							Set<AliasToken> checkedAliasTokens= new HashSet<>();
							if(alias.aliasesOf(aToken)!=null)
								for (AliasToken token:alias.aliasesOf(aToken)) {
									// Skips the name "p_" plus this variable's name, so pointers
									// introduced earlier are not counted as aliases.
									if(token.getIdentifier().getText().equals("p_"+declarationTok.getText()))
										continue;
									checkedAliasTokens.add(token);
								}
							// The variable itself is expected among its aliases, so one remaining
							// token means no other alias.
							if(checkedAliasTokens.size()>1)
								isAliased.put(expression,true);
							else
								isAliased.put(expression,false);
						}	
					}
				} else isAliased.put(expression,false);
				aliasChecked.add(expression);
			}
		}
		return isAliased;
	}

	/**
	 * True only when the expression's type text contains "[" and some sizeof in the block takes,
	 * as its operand, an identifier with the same name.
	 */
	private boolean needArrayPointer(CDeclarator tokenDeclaration,CIdentifierExpression expression) {
		boolean arrayDecl= false; 
		if(Type.of(expression)!=null && Type.of(expression).toString().contains("[")) {
			Iterable<CSizeofExpression> funcExpressions =items.findAll(CSizeofExpression.class);
			for(CSizeofExpression funcExpression : funcExpressions) {
				if(funcExpression.getExpression() instanceof CIdentifierExpression  && ((CIdentifierExpression)funcExpression.getExpression()).getIdentifier().getText().equals(expression.getIdentifier().getText())) {
					arrayDecl = true;
				}	
			}
		}
		return arrayDecl;
	}

	/**
	 * Replaces the placeholder at items[index] with an initialised declaration "specifiers
	 * [pointers]*p_name = &name;", and records the new node in variablesDeclared.
	 */
	private void addAssignmentToLocalVariable(String newVariable, Token declarationToken,
			IASTListNode<ICDeclarationSpecifier> decTypeList, String[] whiteBefore, CDeclarator tokenDeclaration, CIdentifierExpression expression) throws PreconditionFailure {
		try {
			String declarationString=declarationToken.toString();
			CDeclarator decl=declarationToken.findNearestAncestor(CDeclarator.class);
			String declpointer= "";
			if(decl.getPointer() !=null)
				declpointer = decl.getPointer().toString().trim();

			Set<String> typedefs=CParser.collectTypedefsFrom(astOfFileInEditor);
			String decTypeListString=decTypeList.toString();
			if(!declpointer.equals("")) {
				// The original pointer stars are kept and one more added, e.g. "int *q" yields
				// "int **p_q = &q;".
				String declaration = replaceComments(decTypeListString) +" "+ decl.getPointer().toString().trim()+"*"+ newVariable +" = &"+ replaceComments(declarationString).trim() +";";
				ICDeclaration newNode = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer(
						declaration,macroEnv));
				items.get(index).replaceWith(newNode);
				variablesDeclared.add((CDeclaration) newNode);
			}else if(declpointer.equals("") && !needArrayPointer){
				// A non-pointer scalar, e.g. "int x", yields "int *p_x = &x;".
				String declaration = replaceComments(decTypeListString) +" " +"*"+ newVariable +" = &"+ replaceComments(declarationString).trim() +";";
				ICDeclaration newNode = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer(
						declaration,macroEnv));
				items.get(index).replaceWith(newNode);
				variablesDeclared.add((CDeclaration) newNode);
			}else {
				// The array form already carries its own star, e.g. "int (*p_a)[3] = &a;".
				String declaration = replaceComments(decTypeListString) +" "+ newVariable +" = &"+ replaceComments(declarationString).trim() +";";
				ICDeclaration newNode = new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer(
						declaration,macroEnv));
				items.get(index).replaceWith(newNode);
				variablesDeclared.add((CDeclaration) newNode);
			}
		} catch (Exception e1) {
			this.fail("Parsing the declaration is not successful.\n"+e1.getMessage());
		}
	}

	/**
	 * Parses "specifiers *p_name;" and inserts it at index; the tmp argument is not read here.
	 */
	private void addLocalVariable(Boolean isAliased, CIdentifierExpression exp, int firstOffset, Token declToken,String newVariable,
			IASTListNode<ICDeclarationSpecifier> decTypeList, String[] tmp) throws PreconditionFailure {

		String variableDeclString="";
		index = 0;
		// An aliased variable declared inside the block gets its pointer right after its own
		// declaration, in that block's list; index 0 is used otherwise.
		if(isAliased && declToken.getOffsetIncludingWhitetext()>firstOffset) {
			CDeclarator expression = declToken.findNearestAncestor(CDeclarator.class);
			ICBlockItem expressionBlockItem = expression.findNearestAncestor(ICBlockItem.class);
			IASTListNode<ICBlockItem> blockItemList = expression.findNearestAncestor(CCompoundStatement.class).getBlockItemList();
			items=blockItemList;
			index = blockItemList.indexOf(expressionBlockItem)+1;
		}

		// Comments and '#' lines are removed from the specifier text so the declaration parses as
		// one line.
		variableDeclString = replaceComments(decTypeList.toString())+" "+ "*" +newVariable+";" ;

		Set<String> typedefs=CParser.collectTypedefsFrom(astOfFileInEditor);
		try {
			variableDecl = (CDeclaration)(new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer(variableDeclString,macroEnv)));
		} catch (Exception e) {
			this.fail("The variable declaration could not be parsed.\n"+e.getMessage());
		}
		String indentation = "";
		// An empty list gets a newline and a tab; otherwise the first item's leading whitespace is
		// copied, so the inserted declaration lines up with it.
		if(items.isEmpty()) {
			indentation="\n\t";
		}else{
			indentation = items.get(0).findFirstToken().getWhiteBefore();
		}
		variableDecl.findFirstToken().setWhiteBefore(indentation);
		items.add(index, variableDecl);
	}

	/**
	 * Linear scan comparing the identifier text with each trimmed entry of checkedExps.
	 */
	private boolean checkedBefore(String expressionTokenString) {
		boolean checkedBefore=false;
		for(String checkedExp:checkedExps) {
			if(expressionTokenString.equals(checkedExp.toString().trim())) {
				checkedBefore=true;
				break;
			}
			checkedBefore=false;
		}
		return checkedBefore;		
	}

	/**
	 * Returns the token of the first declaration the binding lookup yields, or null when the name
	 * has none.
	 */
	private static Token findDeclaration(final Token identifier) {
		final Set<CTokenRef> definitions = NameBinding.findDeclaration(identifier);
		if (definitions.size() == 0)
			return null;
		return definitions.iterator().next().findToken();
	}  

	private String replaceComments(String withComments) {
		// Removes block comments, "//" comments and any text from "#" to the end of its line.
		return withComments.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)|(?:#.*)", "");
	}

	/**
	 * Collects each outermost prefix expression whose operand text equals one of the generated
	 * pointer expressions, with no duplicates.
	 */
	public ArrayList<CPrefixUnaryExpression> getVariablesWithPointer() {
		ArrayList<CPrefixUnaryExpression> removeParantheses=new ArrayList<>();
		for (CPrefixUnaryExpression found : items.findAll(CPrefixUnaryExpression.class)) {
			CPrefixUnaryExpression prefix = found;
			// Walk up to the outermost prefix expression unless it already dereferences a new pointer
			while(!prefix.toString().trim().startsWith("(*p_")) {
				if(prefix.findNearestAncestor(CPrefixUnaryExpression.class)!=null)
					prefix= prefix.findNearestAncestor(CPrefixUnaryExpression.class);
				else break;
			}
			for(String var: needRemoveParentheses) {
				// Comparison is on trimmed text, so whitespace differences do not stop a match.
				if(prefix.getSubexpression().toString().trim().equals(var.trim()) && !removeParantheses.contains(prefix)) {
					removeParantheses.add(prefix);
				}
			}

		}
		return removeParantheses;
	}

	/**
	 * Returns the base identifier of a defined node, such as the array in "a[i]" or the structure
	 * in "s.f", and null for any other kind of node.
	 */
	private Token getDefinedToken(IASTNode node) {
		if(node instanceof CIdentifierExpression) {
			return ((CIdentifierExpression)node).getIdentifier();
		}
		if(node instanceof CArrayAccessExpression) {
			CIdentifierExpression expression =((CArrayAccessExpression)node).getArray().findFirst(CIdentifierExpression.class);
			return expression.getIdentifier();		
		}
		if(node instanceof CElementAccessExpression) {
			CIdentifierExpression expression =((CElementAccessExpression)node).getStructure().findFirst(CIdentifierExpression.class);
			return expression.getIdentifier();	
		}
		if(node instanceof CPrefixUnaryExpression) {
			return ((CPrefixUnaryExpression)node).getSubexpression().findFirst(CIdentifierExpression.class).getIdentifier();
		}
		if(node instanceof CPostfixUnaryExpression) {
			return ((CPostfixUnaryExpression)node).getSubexpression().findFirst(CIdentifierExpression.class).getIdentifier();
		}
		return null;
	}

	public ArrayList<CDeclaration> getVariablesDeclared() {
		return variablesDeclared;
	}

	/**
	 * May differ from the selected block when addLocalVariable rebound items to another list.
	 */
	public CCompoundStatement getNewCompoundStatement() {
		return items.findNearestAncestor(CCompoundStatement.class);
	}

	public ICBlockItem getFirstBlockItemList() {
		return items.get(0);
	}

	public IgnoredSubtreeEdgeFilter<Token> getEdgeFilters(){
		return edgesToFilter;
	}

	public boolean getEllipsis() {
		return hasEllipsis;
	}
	
	/**
	 * Maps a stream offset in the edited file to the token that covers it.
	 */
	private Token findTokenAtOffset(int offset) {
		CTokenList tokenList= CTokenList.getTokenListFor(astOfFileInEditor);
		assert(tokenList!=null);
		return tokenList.findTokenContainingStreamOffset(offset);
	}
}
