/*
 * Double-dispatch contract for walking the syntax tree. There is one method per concrete node
 * class, one per category interface such as ICStatement, and a generic visitASTNode. A node's
 * accept picks which of these to call and in what order; CWhileStatement calls three of them.
 * Every implementor must supply all methods, and GenericASTVisitor gives empty defaults plus child
 * traversal. Adding a node type means adding a method here and in every implementor.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public interface IASTVisitor {
	/**
	 * Generic entry that node kinds can route to. CWhileStatement.accept calls it last, and in
	 * GenericASTVisitor it is where the children get visited.
	 */
	public void visitASTNode(IASTNode node);

	public void visitToken(Token node);
	
	public void visitASTListNode(IASTListNode<?> node);
	
	/**
	 * From here to visitCWhileStatement there is one method per concrete syntax class, named after
	 * it. This lets an accept method call the one matching its own type without casts.
	 */
	public void visitCAbstractDeclarator(CAbstractDeclarator node);
	
	public void visitCArrayAccessExpression(CArrayAccessExpression node);
	
	public void visitCAssignmentExpression(CAssignmentExpression node);
	
	public void visitCAssignmentOperator(CAssignmentOperator node);
	
	public void visitCBinaryExpression(CBinaryExpression node);
	
	public void visitCBreakStatement(CBreakStatement node);
	
	public void visitCCaseStatement(CCaseStatement node);
	
	public void visitCCastExpression(CCastExpression node);
	
	public void visitCCommaExpression(CCommaExpression node);
	
	public void visitCCompoundLiteralExpression(CCompoundLiteralExpression node);
	
	public void visitCCompoundStatement(CCompoundStatement node);
	
	public void visitCCompoundStatementExpression(CCompoundStatementExpression node);
	
	public void visitCConstantExpression(CConstantExpression node);
	
	public void visitCContinueStatement(CContinueStatement node);
	
	public void visitCDeclaration(CDeclaration node);
	
	public void visitCDeclarator(CDeclarator node);
	
	public void visitCDefaultStatement(CDefaultStatement node);
	
	public void visitCDefinedExpression(CDefinedExpression node);
	
	public void visitCDesignation(CDesignation node);
	
	public void visitCDesignator(CDesignator node);
	
	public void visitCDirectAbstractDeclarator(CDirectAbstractDeclarator node);
	
	public void visitCDirectDeclFunctionPrelude(CDirectDeclFunctionPrelude node);
	
	public void visitCDirectDeclarator(CDirectDeclarator node);
	
	public void visitCDoStatement(CDoStatement node);
	
	public void visitCElementAccessExpression(CElementAccessExpression node);
	
	public void visitCEnumSpecifier(CEnumSpecifier node);
	
	public void visitCEnumerationConstant(CEnumerationConstant node);
	
	public void visitCEnumerator(CEnumerator node);
	
	public void visitCExpressionStatement(CExpressionStatement node);
	
	public void visitCForStatement(CForStatement node);
	
	public void visitCFunctionCallExpression(CFunctionCallExpression node);
	
	public void visitCFunctionDefinition(CFunctionDefinition node);
	
	public void visitCFunctionSpecifier(CFunctionSpecifier node);
	
	public void visitCGotoStatement(CGotoStatement node);
	
	public void visitCIdentifierExpression(CIdentifierExpression node);
	
	public void visitCIfStatement(CIfStatement node);
	
	public void visitCInitDeclarator(CInitDeclarator node);
	
	public void visitCInitializer(CInitializer node);
	
	public void visitCInitializerList(CInitializerList node);
	
	public void visitCLabeledStatement(CLabeledStatement node);
	
	public void visitCLocallyDeclaredLabel(CLocallyDeclaredLabel node);
	
	public void visitCOpenBrace(COpenBrace node);
	
	public void visitCOptionalInitDeclaratorList(COptionalInitDeclaratorList node);
	
	public void visitCParameterDeclaration(CParameterDeclaration node);
	
	public void visitCParameterTypeList(CParameterTypeList node);
	
	public void visitCPointer(CPointer node);
	
	public void visitCPostfixUnaryExpression(CPostfixUnaryExpression node);
	
	public void visitCPrefixUnaryExpression(CPrefixUnaryExpression node);
	
	public void visitCPrimitiveTypeSpecifier(CPrimitiveTypeSpecifier node);
	
	public void visitCReturnStatement(CReturnStatement node);
	
	public void visitCSizeofExpression(CSizeofExpression node);
	
	public void visitCStaticAssertion(CStaticAssertion node);
	
	public void visitCStorageClassSpecifier(CStorageClassSpecifier node);
	
	public void visitCStringLiteralExpression(CStringLiteralExpression node);
	
	public void visitCStructDeclaration(CStructDeclaration node);
	
	public void visitCStructDeclarator(CStructDeclarator node);
	
	public void visitCStructOrUnion(CStructOrUnion node);
	
	public void visitCStructOrUnionSpecifier(CStructOrUnionSpecifier node);
	
	public void visitCStructPrelude(CStructPrelude node);
	
	public void visitCSwitchStatement(CSwitchStatement node);
	
	public void visitCTernaryExpression(CTernaryExpression node);
	
	public void visitCTranslationUnit(CTranslationUnit node);
	
	public void visitCTypeName(CTypeName node);
	
	public void visitCTypeQualifier(CTypeQualifier node);
	
	public void visitCTypedefDecl(CTypedefDecl node);
	
	public void visitCTypeofTypeSpecifier(CTypeofTypeSpecifier node);
	
	public void visitCUnaryOperator(CUnaryOperator node);
	
	public void visitCWhileStatement(CWhileStatement node);
	
	/**
	 * The remaining methods take category interfaces, which nodes implement alongside their
	 * concrete class. A node's accept decides which of these, if any, it also calls.
	 */
	public void visitICBlockItem(ICBlockItem node);
	
	public void visitICDeclaration(ICDeclaration node);
	
	public void visitICDeclarationSpecifier(ICDeclarationSpecifier node);
	
	public void visitICExpression(ICExpression node);
	
	public void visitICExternalDeclaration(ICExternalDeclaration node);
	
	/**
	 * Category hook for loop statements. CWhileStatement.accept calls it between its own hook and
	 * visitASTNode.
	 */
	public void visitICIterationStatement(ICIterationStatement node);
	
	public void visitICJumpStatement(ICJumpStatement node);
	
	public void visitICLabeledStatement(ICLabeledStatement node);
	
	public void visitICSelectionStatement(ICSelectionStatement node);
	
	/**
	 * Category hook for statements in general. CWhileStatement.accept does not call it, so it does
	 * not see every statement.
	 */
	public void visitICStatement(ICStatement node);
}
