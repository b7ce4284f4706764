/*
 * Represents a C for statement as a node with twelve child slots: five Token slots, five
 * ICExpression slots, one ICDeclaration and the body ICStatement. Each slot that is not a token
 * has a typed getter and setter that only store the child and set its parent. setASTField, indexed
 * 0 to 11 in field declaration order, also reports the change to observers. The node is visited as
 * CForStatement, ICBlockItem, ICIterationStatement, ICStatement and ASTNode, and passes itself to
 * statement and flow-node processors through processUsing.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;

public class CForStatement extends ASTNode implements ICBlockItem, ICIterationStatement, ICStatement {

    Token hiddenLiteralStringFor;
    
    Token hiddenLiteralStringLparen;
    
    /**
     * initExpression and declaration are separate slots at indexes 2 and 3. This class enforces no
     * rule between them, so both may be set or both left null.
     */
    ICExpression initExpression;
    
    ICDeclaration declaration;
    
    /**
     * expression, expression2 and testExpression sit at indexes 4, 6 and 7, each with its own
     * getter and setter; this class treats each of them on its own.
     */
    ICExpression expression;
    
    Token hiddenLiteralStringSemicolon;
    
    ICExpression expression2;
    
    ICExpression testExpression;
    
    Token hiddenLiteralStringSemicolon2;
    
    ICExpression loopExpression;
    
    Token hiddenLiteralStringRparen;
    
    /**
     * The body is at index 11. setStatement and setASTField(11, ...) accept any ICStatement,
     * including another CForStatement.
     */
    ICStatement statement;
    
    public ICExpression getInitExpression() {
        return this.initExpression;
    }
    
    public void setInitExpression(ICExpression newValue) {
        this.initExpression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICDeclaration getDeclaration() {
        return this.declaration;
    }
    
    /**
     * Like every typed setter here, it stores the value and sets this node as parent only when the
     * value is non-null, and it fires no observer event.
     */
    public void setDeclaration(ICDeclaration newValue) {
        this.declaration = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICExpression getExpression() {
        return this.expression;
    }
    
    public void setExpression(ICExpression newValue) {
        this.expression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICExpression getExpression2() {
        return this.expression2;
    }
    
    public void setExpression2(ICExpression newValue) {
        this.expression2 = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICExpression getTestExpression() {
        return this.testExpression;
    }
    
    public void setTestExpression(ICExpression newValue) {
        this.testExpression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICExpression getLoopExpression() {
        return this.loopExpression;
    }
    
    public void setLoopExpression(ICExpression newValue) {
        this.loopExpression = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    public ICStatement getStatement() {
        return this.statement;
    }
    
    /**
     * Replacing the body here does not reset the parent of the previous body statement.
     */
    public void setStatement(ICStatement newValue) {
        this.statement = newValue;
        if ( newValue != null ) {
            newValue.setParent(this);
        }
    }
    
    /**
     * Five visits in a fixed order, from the concrete class through its three interfaces to
     * ASTNode. A visitor that overrides several of these methods is called once for each of them.
     */
    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitCForStatement(this);
        visitor.visitICBlockItem(this);
        visitor.visitICIterationStatement(this);
        visitor.visitICStatement(this);
        visitor.visitASTNode(this);
        
    }
    
    /**
     * Must stay 12 and match the cases below. Inserting a field means renumbering every later
     * index in both switches.
     */
    @Override
    protected int getNumASTFields() {
        return 12;
    }
    
    @Override
    protected IASTNode getASTField(int index) {
        // For example, index 11 returns the body statement, index 7 returns testExpression, and
        // index 5 returns hiddenLiteralStringSemicolon; any index outside 0 to 11 throws
        // IllegalArgumentException.
        switch ( index ) {
        case 0: return this.hiddenLiteralStringFor;
        case 1: return this.hiddenLiteralStringLparen;
        case 2: return this.initExpression;
        case 3: return this.declaration;
        case 4: return this.expression;
        case 5: return this.hiddenLiteralStringSemicolon;
        case 6: return this.expression2;
        case 7: return this.testExpression;
        case 8: return this.hiddenLiteralStringSemicolon2;
        case 9: return this.loopExpression;
        case 10: return this.hiddenLiteralStringRparen;
        case 11: return this.statement;
        default: throw new IllegalArgumentException("Invalid index");
        }
    }
    
    @Override
    protected void setASTField(int index, IASTNode value) {
        // The old child is captured before the write so it can be reported afterwards, and so that
        // an invalid index throws before observers are suspended.
        IASTNode oldValue = this.getASTField(index);
        // Prevent accidental firing of children changed events while setting fields
        ASTNodeUtil.suspendObservers(this);
        try {
        switch ( index ) {
            case 0:
                // Each case casts to the slot's declared type, so a wrong type fails with
                // ClassCastException inside the try block, and observers are still resumed without
                // any event.
                this.hiddenLiteralStringFor = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 1:
                this.hiddenLiteralStringLparen = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 2:
                this.initExpression = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 3:
                this.declaration = (ICDeclaration)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 4:
                this.expression = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 5:
                this.hiddenLiteralStringSemicolon = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 6:
                this.expression2 = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 7:
                this.testExpression = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 8:
                this.hiddenLiteralStringSemicolon2 = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 9:
                this.loopExpression = (ICExpression)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 10:
                this.hiddenLiteralStringRparen = (Token)value;
                if ( value != null ) {
                    value.setParent(this);
                }
                break;
            case 11:
                this.statement = (ICStatement)value;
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
            // Example: setASTField(7, null) on a loop whose testExpression was set sends each
            // observer onDelete(oldTest, this). Setting index 11 on a node with no body sends
            // onAdd(body, this).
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
    
    /**
     * Because this has static type CForStatement, the compiler binds the call to the processor's
     * overload for this class; the result and any exception of type X pass straight through.
     */
    @Override
    public <T, X extends Throwable> T processUsing(ICStatementProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
    
    /**
     * Same dispatch for ICFlowNodeProcessor, binding to its overload for CForStatement.
     */
    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return processor.process(this);
    }
}
