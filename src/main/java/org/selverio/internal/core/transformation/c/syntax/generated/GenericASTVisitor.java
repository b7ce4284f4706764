/*
 * Walks a syntax tree depth first by having each node's accept call back into this visitor, with
 * visitASTNode recursing into the children through traverseChildren. The type-specific hooks are
 * empty, so a subclass overrides only the node kinds it cares about and still gets a full walk.
 * For a while loop, CWhileStatement.accept calls visitCWhileStatement, then
 * visitICIterationStatement, then visitASTNode, so an overridden hook sees a node before any of
 * its descendants. The class keeps no state of its own; any state lives in subclasses.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * A default implementation of IASTVisitor. visitASTNode visits the children
 * of the node; all other visit methods do nothing.
 * Subclasses should override the appropriate methods of interest.
 */
public class GenericASTVisitor implements IASTVisitor {
	/**
	 * Goes through getChildren in order and hands each child to its own accept. For a
	 * CWhileStatement child that ends in visitASTNode on the child, which calls back here, so the
	 * recursion covers the whole subtree. A subclass can override this to skip or reorder
	 * children.
	 */
	protected void traverseChildren(IASTNode node) {
		for (IASTNode child : node.getChildren()) {
			child.accept(this);
		}
	}

	/**
	 * CWhileStatement.accept calls this last, after the specific hooks, so this is where descent
	 * happens. Overriding a specific hook does not stop descent, because accept still calls this
	 * method afterwards. To prune a subtree, override this method or traverseChildren; an override
	 * that skips the super call stops the walk below every node that reaches it.
	 */
	public void visitASTNode(IASTNode node) {
    	traverseChildren(node);
    }

    /**
     * Empty hook for Token nodes, such as the keyword and parenthesis tokens a CWhileStatement
     * holds in its hidden fields.
     */
    @Override
    public void visitToken(Token node) {
    }

    /**
     * Empty hook for list nodes, which are at once an IASTNode and a java.util.List of their
     * elements.
     */
    @Override
    public void visitASTListNode(IASTListNode<?> node) {
    }

    /**
     * Each concrete-class hook from here on is empty. Overriding one leaves the walk intact,
     * because descent happens in visitASTNode and not here.
     */
    @Override
    public void visitCAbstractDeclarator(CAbstractDeclarator node) {
    }

    @Override
    public void visitCArrayAccessExpression(CArrayAccessExpression node) {
    }

    @Override
    public void visitCAssignmentExpression(CAssignmentExpression node) {
    }

    @Override
    public void visitCAssignmentOperator(CAssignmentOperator node) {
    }

    @Override
    public void visitCBinaryExpression(CBinaryExpression node) {
    }

    @Override
    public void visitCBreakStatement(CBreakStatement node) {
    }

    @Override
    public void visitCCaseStatement(CCaseStatement node) {
    }

    @Override
    public void visitCCastExpression(CCastExpression node) {
    }

    @Override
    public void visitCCommaExpression(CCommaExpression node) {
    }

    @Override
    public void visitCCompoundLiteralExpression(CCompoundLiteralExpression node) {
    }

    @Override
    public void visitCCompoundStatement(CCompoundStatement node) {
    }

    @Override
    public void visitCCompoundStatementExpression(CCompoundStatementExpression node) {
    }

    @Override
    public void visitCConstantExpression(CConstantExpression node) {
    }

    @Override
    public void visitCContinueStatement(CContinueStatement node) {
    }

    @Override
    public void visitCDeclaration(CDeclaration node) {
    }

    @Override
    public void visitCDeclarator(CDeclarator node) {
    }

    @Override
    public void visitCDefaultStatement(CDefaultStatement node) {
    }

    @Override
    public void visitCDefinedExpression(CDefinedExpression node) {
    }

    @Override
    public void visitCDesignation(CDesignation node) {
    }

    @Override
    public void visitCDesignator(CDesignator node) {
    }

    @Override
    public void visitCDirectAbstractDeclarator(CDirectAbstractDeclarator node) {
    }

    @Override
    public void visitCDirectDeclFunctionPrelude(CDirectDeclFunctionPrelude node) {
    }

    @Override
    public void visitCDirectDeclarator(CDirectDeclarator node) {
    }

    @Override
    public void visitCDoStatement(CDoStatement node) {
    }

    @Override
    public void visitCElementAccessExpression(CElementAccessExpression node) {
    }

    @Override
    public void visitCEnumSpecifier(CEnumSpecifier node) {
    }

    @Override
    public void visitCEnumerationConstant(CEnumerationConstant node) {
    }

    @Override
    public void visitCEnumerator(CEnumerator node) {
    }

    @Override
    public void visitCExpressionStatement(CExpressionStatement node) {
    }

    @Override
    public void visitCForStatement(CForStatement node) {
    }

    @Override
    public void visitCFunctionCallExpression(CFunctionCallExpression node) {
    }

    @Override
    public void visitCFunctionDefinition(CFunctionDefinition node) {
    }

    @Override
    public void visitCFunctionSpecifier(CFunctionSpecifier node) {
    }

    @Override
    public void visitCGotoStatement(CGotoStatement node) {
    }

    @Override
    public void visitCIdentifierExpression(CIdentifierExpression node) {
    }

    @Override
    public void visitCIfStatement(CIfStatement node) {
    }

    @Override
    public void visitCInitDeclarator(CInitDeclarator node) {
    }

    @Override
    public void visitCInitializer(CInitializer node) {
    }

    @Override
    public void visitCInitializerList(CInitializerList node) {
    }

    @Override
    public void visitCLabeledStatement(CLabeledStatement node) {
    }

    @Override
    public void visitCLocallyDeclaredLabel(CLocallyDeclaredLabel node) {
    }

    @Override
    public void visitCOpenBrace(COpenBrace node) {
    }

    @Override
    public void visitCOptionalInitDeclaratorList(COptionalInitDeclaratorList node) {
    }

    @Override
    public void visitCParameterDeclaration(CParameterDeclaration node) {
    }

    @Override
    public void visitCParameterTypeList(CParameterTypeList node) {
    }

    @Override
    public void visitCPointer(CPointer node) {
    }

    @Override
    public void visitCPostfixUnaryExpression(CPostfixUnaryExpression node) {
    }

    @Override
    public void visitCPrefixUnaryExpression(CPrefixUnaryExpression node) {
    }

    @Override
    public void visitCPrimitiveTypeSpecifier(CPrimitiveTypeSpecifier node) {
    }

    @Override
    public void visitCReturnStatement(CReturnStatement node) {
    }

    @Override
    public void visitCSizeofExpression(CSizeofExpression node) {
    }

    @Override
    public void visitCStaticAssertion(CStaticAssertion node) {
    }

    @Override
    public void visitCStorageClassSpecifier(CStorageClassSpecifier node) {
    }

    @Override
    public void visitCStringLiteralExpression(CStringLiteralExpression node) {
    }

    @Override
    public void visitCStructDeclaration(CStructDeclaration node) {
    }

    @Override
    public void visitCStructDeclarator(CStructDeclarator node) {
    }

    @Override
    public void visitCStructOrUnion(CStructOrUnion node) {
    }

    @Override
    public void visitCStructOrUnionSpecifier(CStructOrUnionSpecifier node) {
    }

    @Override
    public void visitCStructPrelude(CStructPrelude node) {
    }

    @Override
    public void visitCSwitchStatement(CSwitchStatement node) {
    }

    @Override
    public void visitCTernaryExpression(CTernaryExpression node) {
    }

    @Override
    public void visitCTranslationUnit(CTranslationUnit node) {
    }

    @Override
    public void visitCTypeName(CTypeName node) {
    }

    @Override
    public void visitCTypeQualifier(CTypeQualifier node) {
    }

    @Override
    public void visitCTypedefDecl(CTypedefDecl node) {
    }

    @Override
    public void visitCTypeofTypeSpecifier(CTypeofTypeSpecifier node) {
    }

    @Override
    public void visitCUnaryOperator(CUnaryOperator node) {
    }

    /**
     * CWhileStatement.accept calls this hook first, so an override runs before the loop's
     * condition expression and body statement have been visited.
     */
    @Override
    public void visitCWhileStatement(CWhileStatement node) {
    }

    @Override
    public void visitICBlockItem(ICBlockItem node) {
    }

    @Override
    public void visitICDeclaration(ICDeclaration node) {
    }

    @Override
    public void visitICDeclarationSpecifier(ICDeclarationSpecifier node) {
    }

    @Override
    public void visitICExpression(ICExpression node) {
    }

    @Override
    public void visitICExternalDeclaration(ICExternalDeclaration node) {
    }

    /**
     * CWhileStatement.accept calls this right after visitCWhileStatement and before visitASTNode.
     * That makes it the place for logic shared by the loop nodes whose accept methods dispatch
     * here.
     */
    @Override
    public void visitICIterationStatement(ICIterationStatement node) {
    }

    @Override
    public void visitICJumpStatement(ICJumpStatement node) {
    }

    @Override
    public void visitICLabeledStatement(ICLabeledStatement node) {
    }

    @Override
    public void visitICSelectionStatement(ICSelectionStatement node) {
    }

    /**
     * CWhileStatement.accept does not call this, even though a while loop is an ICStatement. A
     * visitor that needs to see every statement cannot rely on this hook alone.
     */
    @Override
    public void visitICStatement(ICStatement node) {
    }
}
