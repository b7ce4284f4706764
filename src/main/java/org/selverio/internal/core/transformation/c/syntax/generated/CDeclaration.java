/*
 * Represents one C declaration node: an optional typedef token, a list of declaration specifiers,
 * a list of init declarators and a closing semicolon token, wrapped by lists of extra tokens
 * placed before and after them. Both the typed setters and the index-based setASTField make the
 * new child point back to this node as its parent, but only setASTField, prependToken and
 * appendToken notify observers. Visitors and flow-node processors reach the node through accept
 * and processUsing.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;

public class CDeclaration extends ASTNode implements ICBlockItem, ICDeclaration, ICExternalDeclaration, ICFlowNode {

	/**
	 * Starts empty so prependToken can insert at once; setASTField index 0 can swap in another
	 * list.
	 */
	private IASTListNode<Token> prependedTokens = new ASTListNode<Token>();
	private IASTListNode<Token> appendedTokens = new ASTListNode<Token>();

	Token typedef;
	IASTListNode<ICDeclarationSpecifier> declarationSpecifiers;
	IASTListNode<CInitDeclarator> initDeclaratorList;
	// Hard Token: String ";"
	Token hiddenLiteralStringSemicolon;

	/**
	 * True whenever any typedef token is held; the token's text is not checked.
	 */
	public boolean typedef() {
		return typedef != null;
	}

	public void setTypedef(Token newValue) {
		typedef = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public IASTListNode<ICDeclarationSpecifier> getDeclarationSpecifiers() {
		return declarationSpecifiers;
	}

	public void setDeclarationSpecifiers(IASTListNode<ICDeclarationSpecifier> newValue) {
		declarationSpecifiers = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	public IASTListNode<CInitDeclarator> getInitDeclaratorList() {
		return initDeclaratorList;
	}

	public void setInitDeclaratorList(IASTListNode<CInitDeclarator> newValue) {
		initDeclaratorList = newValue;
		if (newValue != null) {
			newValue.setParent(this);
		}
	}

	/**
	 * Makes five visitor calls, from the most specific one down to visitASTNode, so a single visit
	 * reaches the handler for each type the node is visited as.
	 */
	public void accept(IASTVisitor visitor) {
		visitor.visitCDeclaration(this);
		visitor.visitICBlockItem(this);
		visitor.visitICDeclaration(this);
		visitor.visitICExternalDeclaration(this);
		visitor.visitASTNode(this);
	}


	/**
	 * Must equal the six cases, 0 to 5, that getASTField and setASTField handle.
	 */
	protected int getNumASTFields() {
	  return 6;
	}


	protected IASTNode getASTField(int index)  {
		switch (index) {
		case 0:
			return prependedTokens;
		case 1:
			return typedef;
		case 2:
			return declarationSpecifiers;
		case 3:
			return initDeclaratorList;
		case 4:
			return hiddenLiteralStringSemicolon;
		case 5:
			return appendedTokens;
		default:
			throw new IllegalArgumentException("Invalid index");
		}
	}


	/**
	 * A bad index throws in the first getASTField call, before observers are suspended. Each
	 * observer then hears of the change: null to node is onAdd, node to null is onDelete, node to
	 * node is onReplace, and null to null sends nothing. For example, clearing index 1 while a
	 * typedef token is held sends onDelete with that token.
	 */
	protected void setASTField(int index,IASTNode value)  {
		IASTNode oldValue =  getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch (index) {
			case 0:
				prependedTokens = (IASTListNode<Token>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 1:
				typedef = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 2:
				declarationSpecifiers = (IASTListNode<ICDeclarationSpecifier>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 3:
				initDeclaratorList = (IASTListNode<CInitDeclarator>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 4:
				hiddenLiteralStringSemicolon = (Token)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			case 5:
				appendedTokens = (IASTListNode<Token>)value;
				if (value != null) {
					value.setParent(this);
				}
				break;		
			default:
				throw new IllegalArgumentException("Invalid index");
			}
		} finally {
			ASTNodeUtil.resumeObservers(this);
		}

		for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
			if (oldValue == null && value != null) {
				observer.onAdd(value, this);
			} else if (oldValue != null && value == null) {
				observer.onDelete(oldValue, this);
			} else if (oldValue != null && value != null) {
				observer.onReplace(oldValue, value, this);
			}
		}
	}


	IASTListNode<Token> getPrependedTokens() {
		return this.prependedTokens;
	}

	IASTListNode<Token> getAppendedTokens() {
		return this.appendedTokens;
	}


	/**
	 * Inserts at index 0, so prepending A and then B leaves the list as B, A; each observer then
	 * gets onAdd for the token.
	 */
	public void prependToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		this.prependedTokens.add(0, token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
			observer.onAdd(token, this);
		}
	}

	public void appendToken(Token token) {
		ASTNodeUtil.suspendObservers(this);
		this.appendedTokens.add(token);
		token.setParent(this);
		ASTNodeUtil.resumeObservers(this);
		for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
			observer.onAdd(token, this);
		}
	}


	public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
		return processor.process(this);
	}

}
