/*
 * Builds and applies cast edits for C expressions. findCast first checks whether an expression
 * returned from a function needs a narrowing cast to the function's declared return type. It then
 * adds whatever records a CastComputer visitor reports for the expression itself. getModification
 * turns a chosen cast type into a ChangeBundle of new node and text through a CastWriter. On a
 * TypeCastException, both of these return null instead of a partial result.
 */
package org.selverio.internal.core.transformation.c.sopt.change;

import java.util.HashSet;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.CastComputer;
import org.selverio.internal.core.transformation.c.sopt.aic.CastWriter;
import org.selverio.internal.core.transformation.c.sopt.aic.TypeCastException;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class TypeCastChangeObject extends ChangeObject {
    private Type castType;
    private Type resultingCastType;
    /**
     * The node that encloses the changed expression, here the return statement, so the edit can be
     * shown in context.
     */
    private IASTNode contextExpr;
    public enum NumberType { SMALL_POSITIVE, ZERO, SMALL_NEGATIVE, POSITIVE, NEGATIVE, UNDEFINED };
    private NumberType numericValueType;
    
    public NumberType getNumericValueType() {
        return numericValueType;
    }

    public void setNumericValueType(NumberType numericValueType) {
        this.numericValueType = numericValueType;
    }

    public Type getCastType() {
        return castType;
    }

    public IASTNode getContextExpr() {
        return contextExpr;
    }

    public void setContextExpr(IASTNode context) {
        this.contextExpr = context;
    }
    
    public void setCastType(Type castType) {
        this.castType = castType;
    }
    public Type getResultingCastType() {
        return resultingCastType;
    }
    public void setResultingCastType(Type resultingCastType) {
        this.resultingCastType = resultingCastType;
    }
    
    /**
     * Returns a set that may be empty when nothing needs a cast, and null only when a
     * TypeCastException is thrown.
     */
    public static HashSet<ChangeObject> findCast(ICExpression expression){
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
        try {
            //Check if it is a return expression with the function type
            if(expression.getParent() instanceof CReturnStatement) {
                // The type of the returned expression, with qualifiers stripped so they don't
                // cause a mismatch.
                Type returnType = Type.unqualifiedTypeOf(Type.of(expression));
                if(returnType != null) {
                    CFunctionDefinition enclosingFunction = expression.findNearestAncestor(CFunctionDefinition.class);
                    Type functionType = Type.unqualifiedTypeOf(Type.getFunctionType(enclosingFunction));
                    if(functionType != null && functionType instanceof FunctionType) {
                        Type expectedReturnType = ((FunctionType) functionType).getReturnType();
                        if(expectedReturnType != null) {
                            // Arrays become nested pointers before comparing, which matches
                            // array-to-pointer decay. Because conversion runs before typedef
                            // unwrapping, a typedef naming an array stays unconverted.
                            returnType = convertToPointer(returnType);
                            expectedReturnType = convertToPointer(expectedReturnType);
                            
                            // Only one typedef level is unwrapped, so a typedef of a typedef still
                            // compares by its inner typedef name.
                            if(returnType instanceof DefinedType) returnType = ((DefinedType) returnType).getType();
                            if(expectedReturnType instanceof DefinedType) expectedReturnType = ((DefinedType) expectedReturnType).getType();
                            
                            if(!IntegerHierarchy.getInstance().isMatchingType(returnType.toString(), expectedReturnType.toString())) {
                                // A cast is proposed only when the returned type ranks above the
                                // declared return type, that is, when returning narrows the value.
                                // If the hierarchy ranks long above int, returning a long from an
                                // int function yields a CHANGE to int; returning an int from a
                                // long function yields nothing.
                                if(IntegerHierarchy.getInstance().getRank(returnType.toString()) 
                                    > IntegerHierarchy.getInstance().getRank(expectedReturnType.toString())
                                ) {
                                    TypeCastChangeObject change = new TypeCastChangeObject();
                                    change.setContextExpr((CReturnStatement) expression.getParent());
                                    change.setExpression(expression);
                                    change.setCastType(expectedReturnType);
                                    change.setResultingCastType(expectedReturnType);
                                    change.setModification(ModificationType.CHANGE);
                                    changes.add(change);
                                }
                            }
                        }
                    }
                }
            }
            
            // The visitor runs for every expression, return or not, and its records are added to
            // any return cast found above.
            HashSet<ChangeObject> changesInExpressions = expression.processUsing(new CastComputer());
            if(changesInExpressions != null) changes.addAll(changesInExpressions);
            return changes;
        } catch (TypeCastException e) {
            return null;
        }
    }
        
    
    /**
     * Return expressions get the cast wrapped in parentheses directly. Any other expression goes
     * through processUsing, so the writer handles it by its node kind. A TypeCastException gives
     * null instead of a bundle.
     */
    public static ChangeBundle getModification(ICExpression inputExpression, Type castType){
        try {
            if(inputExpression.getParent() instanceof CReturnStatement) {
                return new CastWriter(castType).addCastWithParentheses(inputExpression);
            } else { 
                return inputExpression.processUsing(new CastWriter(castType));
            }
        } catch (TypeCastException e) {
            return null;
        }
    }
    
    @Override
    public String toString() {
        // Gives two lines, expression with its context, then cast type with its resulting type,
        // separated by the platform line separator; missing values print as "null".
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("Expression:" + (getExpression() != null ? getExpression().toString() : "null") +
            " inside:" + (getContextExpr() != null ? getContextExpr().toString() : "null"));
        buffer.append(System.getProperty("line.separator"));
        buffer.append("Cast:" + (getCastType() != null ? getCastType().toString() : "null")+
            " resulting in:" + (getResultingCastType() != null ? getResultingCastType().toString() : "null"));
        
        return buffer.toString();
    }
    
    /**
     * Same array-to-nested-pointer rewrite as in ITCChangeObject: one pointer level per dimension,
     * sizes dropped, so int[4] becomes a pointer to int.
     */
    private static Type convertToPointer(Type type) {
        if(type instanceof ArrayType) {
            int[] dimensions = ((ArrayType) type).getDimensions();
            Type innerType = ((ArrayType) type).getElementType();
            Type pointerType = new PointerType(innerType);
            
            for(int i = 0; i < (dimensions.length - 1); i++) {
                pointerType = new PointerType(pointerType);
            }
            
            return pointerType;
        }
        
        return type;
    }


}
