/*
 * Walks a syntax tree depth-first by double dispatch: a node's accept calls back one or more visit
 * methods here, and each concrete-type visit method calls traverseChildren, which calls accept on
 * every child in the order getChildren returns them. In the shown accept methods, a node first
 * gets its concrete visit, which descends into its whole subtree, then any interface visit such as
 * visitICExpression, then visitASTNode. Only the concrete step descends, so each child is reached
 * once per visit of its parent. Subclasses override the methods for the node kinds they care about
 * and call traverseChildren themselves when they still want the walk to go on below.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

/**
 * Not abstract, so it can be used as is; then it visits every node and changes nothing, which
 * makes it a base where a single override adds a single behaviour.
 */
public class ASTVisitor implements IASTVisitor {
    /**
     * Recursion runs through child.accept, so the call stack grows with the depth of the tree.
     */
    protected void traverseChildren(final IASTNode node) {
        for(final IASTNode child : node.getChildren()) {
            // The same visitor instance is passed down, so any state a subclass keeps is shared
            // across the whole walk.
            child.accept(this);
        }
    }
    /**
     * Called last by every shown node's accept, so with the defaults here an override sees each
     * node in post-order, after its subtree; it must not call traverseChildren, or every subtree
     * would be walked a second time.
     */
    @Override
    public void visitASTNode(final IASTNode node) {}
    /**
     * Does nothing and does not descend, so the default walk stops at tokens.
     */
    @Override
    public void visitToken(final Token node) {}
    /**
     * List nodes, such as the prepended and appended token lists that expression nodes carry, are
     * walked like any other node so their elements are reached.
     */
    @Override
    public void visitASTListNode(final IASTListNode<?> node) {
        traverseChildren(node);
    }
    /**
     * Each concrete visit only descends; overriding one without calling traverseChildren or super
     * skips that node's entire subtree, while the later interface and visitASTNode calls for the
     * node still happen.
     */
    @Override
    public void visitCAbstractDeclarator(final CAbstractDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCArrayAccessExpression(final CArrayAccessExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCAssignmentExpression(final CAssignmentExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCAssignmentOperator(final CAssignmentOperator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCBinaryExpression(final CBinaryExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCBreakStatement(final CBreakStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCaseStatement(final CCaseStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCastExpression(final CCastExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCommaExpression(final CCommaExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCompoundLiteralExpression(final CCompoundLiteralExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCompoundStatement(final CCompoundStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCCompoundStatementExpression(final CCompoundStatementExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCConstantExpression(final CConstantExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCContinueStatement(final CContinueStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDeclaration(final CDeclaration node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDeclarator(final CDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDefaultStatement(final CDefaultStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDefinedExpression(final CDefinedExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDesignation(final CDesignation node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDesignator(final CDesignator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDirectAbstractDeclarator(final CDirectAbstractDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDirectDeclFunctionPrelude(final CDirectDeclFunctionPrelude node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDirectDeclarator(final CDirectDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCDoStatement(final CDoStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCElementAccessExpression(final CElementAccessExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCEnumSpecifier(final CEnumSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCEnumerationConstant(final CEnumerationConstant node) {
        traverseChildren(node);
    }
    @Override
    public void visitCEnumerator(final CEnumerator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCExpressionStatement(final CExpressionStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCForStatement(final CForStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCFunctionCallExpression(final CFunctionCallExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCFunctionDefinition(final CFunctionDefinition node) {
        traverseChildren(node);
    }
    @Override
    public void visitCFunctionSpecifier(final CFunctionSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCGotoStatement(final CGotoStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCIdentifierExpression(final CIdentifierExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCIfStatement(final CIfStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCInitDeclarator(final CInitDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCInitializer(final CInitializer node) {
        traverseChildren(node);
    }
    @Override
    public void visitCInitializerList(final CInitializerList node) {
        traverseChildren(node);
    }
    @Override
    public void visitCLabeledStatement(final CLabeledStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCLocallyDeclaredLabel(final CLocallyDeclaredLabel node) {
        traverseChildren(node);
    }
    @Override
    public void visitCOpenBrace(final COpenBrace node) {
        traverseChildren(node);
    }
    @Override
    public void visitCOptionalInitDeclaratorList(final COptionalInitDeclaratorList node) {
        traverseChildren(node);
    }
    @Override
    public void visitCParameterDeclaration(final CParameterDeclaration node) {
        traverseChildren(node);
    }
    @Override
    public void visitCParameterTypeList(final CParameterTypeList node) {
        traverseChildren(node);
    }
    @Override
    public void visitCPointer(final CPointer node) {
        traverseChildren(node);
    }
    @Override
    public void visitCPostfixUnaryExpression(final CPostfixUnaryExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCPrefixUnaryExpression(final CPrefixUnaryExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCPrimitiveTypeSpecifier(final CPrimitiveTypeSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCReturnStatement(final CReturnStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCSizeofExpression(final CSizeofExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStaticAssertion(final CStaticAssertion node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStorageClassSpecifier(final CStorageClassSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStringLiteralExpression(final CStringLiteralExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStructDeclaration(final CStructDeclaration node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStructDeclarator(final CStructDeclarator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStructOrUnion(final CStructOrUnion node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStructOrUnionSpecifier(final CStructOrUnionSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCStructPrelude(final CStructPrelude node) {
        traverseChildren(node);
    }
    @Override
    public void visitCSwitchStatement(final CSwitchStatement node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTernaryExpression(final CTernaryExpression node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTranslationUnit(final CTranslationUnit node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTypeName(final CTypeName node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTypeQualifier(final CTypeQualifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTypedefDecl(final CTypedefDecl node) {
        traverseChildren(node);
    }
    @Override
    public void visitCTypeofTypeSpecifier(final CTypeofTypeSpecifier node) {
        traverseChildren(node);
    }
    @Override
    public void visitCUnaryOperator(final CUnaryOperator node) {
        traverseChildren(node);
    }
    @Override
    public void visitCWhileStatement(final CWhileStatement node) {
        traverseChildren(node);
    }
    // Don't descend into implementing packages of the abstract interfaces.
    @Override
    public void visitICBlockItem(final ICBlockItem node) {}
    @Override
    public void visitICDeclaration(final ICDeclaration node) {}
    @Override
    public void visitICDeclarationSpecifier(final ICDeclarationSpecifier node) {}
    /**
     * Reached for every expression node right after its concrete visit: for a[i], accept calls
     * visitCArrayAccessExpression (walking a and i), then this, then visitASTNode, so an override
     * here sees all expression kinds once each, after their operands.
     */
    @Override
    public void visitICExpression(final ICExpression node) {}
    @Override
    public void visitICExternalDeclaration(final ICExternalDeclaration node) {}
    @Override
    public void visitICIterationStatement(final ICIterationStatement node) {}
    @Override
    public void visitICJumpStatement(final ICJumpStatement node) {}
    @Override
    public void visitICLabeledStatement(final ICLabeledStatement node) {}
    @Override
    public void visitICSelectionStatement(final ICSelectionStatement node) {}
    /**
     * Like the other interface visits it stays empty, so a node that goes through several of these
     * calls is still walked only once.
     */
    @Override
    public void visitICStatement(final ICStatement node) {}
}
