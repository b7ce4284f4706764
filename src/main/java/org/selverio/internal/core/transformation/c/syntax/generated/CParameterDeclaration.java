/*
 * Represents one parameter declaration as three indexed children: its declaration specifier list,
 * an abstract declarator and a declarator. Each child has a typed getter and setter. The class is
 * also a flow node, so flow-analysis processors can dispatch on it through processUsing. Changes
 * made through setASTField are reported to observers; changes made through the typed setters are
 * not.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;

public class CParameterDeclaration extends ASTNode implements ICFlowNode {

	IASTListNode<ICDeclarationSpecifier> declarationSpecifiers;

	/**
	 * Either declarator field may be null, and this class does not require exactly one of them to
	 * be set.
	 */
	CAbstractDeclarator abstractDeclarator;

	CDeclarator declarator;

	public IASTListNode<ICDeclarationSpecifier> getDeclarationSpecifiers() {
		return declarationSpecifiers;
	}

	public void setDeclarationSpecifiers(IASTListNode<ICDeclarationSpecifier> newValue) {
		this.declarationSpecifiers = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CAbstractDeclarator getAbstractDeclarator() {
		return abstractDeclarator;
	}

	public void setAbstractDeclarator(CAbstractDeclarator newValue) {
		this.abstractDeclarator = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	public CDeclarator getDeclarator() {
		return declarator;
	}

	public void setDeclarator(CDeclarator newValue) {
		this.declarator = newValue;
		if( newValue != null ) {
			newValue.setParent(this);
		}
	}

	@Override
	public void accept(IASTVisitor visitor) {
		// Only the concrete type and the generic node get callbacks; being a flow node adds no
		// visitor callback.
		visitor.visitCParameterDeclaration(this);
		visitor.visitASTNode(this);
	}

	@Override
	protected int getNumASTFields() {
		return 3;
	}

	@Override
	protected IASTNode getASTField(int index) {
		switch( index ) {
			case 0:
				return declarationSpecifiers;
			case 1:
				return abstractDeclarator;
			case 2:
				return declarator;
			default:
				throw new IllegalArgumentException("Invalid index");
		}
	}

	@Override
	protected void setASTField(int index, IASTNode value) {
		// Indices 0 to 2 follow declaration order; any other index throws before observers are
		// suspended.
		IASTNode oldValue = getASTField(index);
		ASTNodeUtil.suspendObservers(this);
		try {
			switch( index ) {
				case 0:
					declarationSpecifiers = (IASTListNode<ICDeclarationSpecifier>) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 1:
					abstractDeclarator = (CAbstractDeclarator) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				case 2:
					declarator = (CDeclarator) value;
					if( value != null ) {
						value.setParent(this);
					}
					break;
				default:
					throw new IllegalArgumentException("Invalid index");
			}
		}
		finally {
			ASTNodeUtil.resumeObservers(this);
		}
		for( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
			if( oldValue == null && value != null ) {
				observer.onAdd(value, this);
			}
			else if( oldValue != null && value == null ) {
				observer.onDelete(oldValue, this);
			}
			else if( oldValue != null && value != null ) {
				observer.onReplace(oldValue, value, this);
			}
		}
	}

	@Override
	public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> visitor) throws X {
		return visitor.process(this);
	}

}
