/*
 * Represents a C enum specifier as a syntax-tree node with six child slots: five Token slots, one
 * of them the identifier, and a list node of CEnumerator children. The typed setters and
 * setASTField both store a child and make this node its parent, but only setASTField, which
 * addresses the slots by index 0 to 5, then tells observers about the change. accept reports the
 * node to a visitor first as CEnumSpecifier, then as ICDeclarationSpecifier, then as ASTNode.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

public class CEnumSpecifier extends ASTNode implements ICDeclarationSpecifier {

    /**
     * Slots whose names start with hiddenLiteralString have no getter or setter in this class;
     * they are read and written only by index through getASTField and setASTField.
     */
    Token hiddenLiteralStringEnum;
    
    Token identifier;
    
    Token hiddenLiteralStringLbrace;
    
    /**
     * The enumerators are held as one list node, so the setter makes the list, not each
     * CEnumerator, a child of this node.
     */
    IASTListNode<CEnumerator> enumeratorList;
    
    Token hiddenLiteralStringComma;
    
    Token hiddenLiteralStringRbrace;
    
    public Token getIdentifier() {
        return this.identifier;
    }
    
    /**
     * A null value clears the slot and leaves every parent link as it was; unlike setASTField(1,
     * ...), no observer hears of the change.
     */
    public void setIdentifier(Token newValue) {
        this.identifier = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public IASTListNode<CEnumerator> getEnumeratorList() {
        return this.enumeratorList;
    }
    
    public void setEnumeratorList(IASTListNode<CEnumerator> newValue) {
        this.enumeratorList = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    /**
     * Three visits run in order from the most specific type to the most general, so a visitor that
     * overrides both visitCEnumSpecifier and visitASTNode is called twice for this one node.
     */
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCEnumSpecifier(this);
        visitor.visitICDeclarationSpecifier(this);
        visitor.visitASTNode(this);
        
    }
    
    /**
     * Must equal the number of cases in getASTField and setASTField, because code that walks
     * children by index expects every index from 0 to 5 to be valid.
     */
    @Override
    protected int getNumASTFields() {
        return 6;
    }
    
    /**
     * Indexes follow the order in which the fields are declared; any index outside 0 to 5 throws
     * IllegalArgumentException.
     */
    @Override
    protected IASTNode getASTField(int index) {
        switch ( index ) {
        case 0: return this.hiddenLiteralStringEnum;
        case 1: return this.identifier;
        case 2: return this.hiddenLiteralStringLbrace;
        case 3: return this.enumeratorList;
        case 4: return this.hiddenLiteralStringComma;
        case 5: return this.hiddenLiteralStringRbrace;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // The old child is read before anything changes, both so it can be reported to observers
        // and so that a bad index throws before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        // If a cast fails, for example a non-Token passed at index 0 throws ClassCastException,
        // the finally block still resumes observers and no event is fired.
        try {
            switch ( index ) {
            case 0:
                this.hiddenLiteralStringEnum = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 1:
                this.identifier = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 2:
                this.hiddenLiteralStringLbrace = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 3:
                this.enumeratorList = (IASTListNode<CEnumerator>)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 4:
                this.hiddenLiteralStringComma = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 5:
                this.hiddenLiteralStringRbrace = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            default: throw new IllegalArgumentException("Invalid index");
            }        }
        finally {
            // Re-allow firing of children changed events
            ASTNodeUtil.resumeObservers(this);
        }
        // Fire onAdd/onDelete/onReplace events at the end
        for ( IASTObserver observer : ASTNodeUtil.getObservers(this) ) {
            // Which event fires depends on whether the old and new values are null: null to node
            // fires onAdd, node to null fires onDelete, node to node fires onReplace, and null to
            // null fires nothing. For example, setASTField(3, list) on a fresh node sends each
            // observer only onAdd(list, this).
            if ( (oldValue == null) && (value != null) ) {
                observer.onAdd(value, this);
            }
            else if ( (oldValue != null) && (value == null) ) {
                observer.onDelete(oldValue, this);
            }
            else if ( (oldValue != null) && (value != null) ) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }
}
