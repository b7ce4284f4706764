/*
 * Walks a C expression tree one node kind at a time and, for each node, returns a set of
 * TypeCastChangeObject records about integer conversions. An INFO record notes the type and rough
 * numeric class of an expression so that the enclosing node can read it. A CHANGE record proposes
 * a cast of an expression to a given type, or carries a null cast type on an existing cast. Each
 * handler gets its operands' sets from TypeCastChangeObject.findCast, picks each operand's own
 * record with findChange, compares the types through IntegerHierarchy, and merges the operand sets
 * into its own. Numeric classes start at constants and flow upward through casts, additions,
 * subtractions and assignments, where comparisons use them to decide when a mismatch against an
 * unsigned type stays INFO instead of becoming a cast.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import static org.selverio.internal.core.transformation.c.sopt.change.ChangeObject.findChange;
import static org.selverio.internal.core.transformation.c.sopt.change.ChangeObject.ModificationType.CHANGE;
import static org.selverio.internal.core.transformation.c.sopt.change.ChangeObject.ModificationType.INFO;

import java.util.ArrayList;
import java.util.HashSet;

import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.TypeCastChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.TypeCastChangeObject.NumberType;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

/**
 * Several handlers return null rather than an empty set when they have nothing to report:
 * assignments, binary expressions, compound literals and simple expressions whose type is unknown.
 * Because of this, every handler that merges operand results checks each operand set for null
 * before reading it.
 */
public class CastComputer implements
        ICExpressionProcessor<HashSet<ChangeObject>, TypeCastException> {
    @Override
    public HashSet<ChangeObject> process(CArrayAccessExpression expr) throws TypeCastException {

        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        // The accessed element's type is recorded as INFO so a parent can find it with findChange.
        // If that type is itself an array, such as a row of type int[3], it is recorded as a
        // pointer, here int*.
        Type type = Type.unqualifiedTypeOf(Type.of(expr));

        if (type != null) {
            type = convertToPointer(type);

            TypeCastChangeObject change = new TypeCastChangeObject();
            change.setContextExpr(expr);
            change.setCastType(type);
            change.setResultingCastType(type);
            change.setExpression(expr);
            change.setModification(INFO);
            changes.add(change);
        }

        HashSet<ChangeObject> subscriptChanges = TypeCastChangeObject.findCast(expr.getSubscript());

        if (subscriptChanges != null)
            changes.addAll(subscriptChanges);

        return changes;
    }

    @Override
    public HashSet<ChangeObject> process(CAssignmentExpression expr) throws TypeCastException {

        // Only the terminal LITERAL_STRING_EQUALS is analysed. Every other assignment operator
        // skips this block and returns null.
        if (expr.getAssignmentOperator().getOperator().getTerminal()
                .equals(Terminal.LITERAL_STRING_EQUALS)) {
            HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

            // Stays UNDEFINED unless a cast to the left type is proposed. In that case it carries
            // the right operand's numeric class into the INFO record for the whole assignment.
            NumberType calculatedNumberType = NumberType.UNDEFINED;

            TypeCastChangeObject leftChange = null;
            TypeCastChangeObject rightChange = null;

            HashSet<ChangeObject> leftChanges = TypeCastChangeObject.findCast(expr
                    .getUnaryExpression());
            HashSet<ChangeObject> rightChanges = TypeCastChangeObject.findCast(expr
                    .getAssignmentExpression());

            // Both operand sets must be non-null and non-empty. Otherwise nothing is merged,
            // changes stays empty and the method returns null, so records from the other operand
            // are dropped too.
            if (leftChanges != null && rightChanges != null) {
                if (!leftChanges.isEmpty() && !rightChanges.isEmpty()) {

                    // findChange picks, out of each operand's set, the record for that operand
                    // expression, which holds its resulting type and numeric class.
                    leftChange = (TypeCastChangeObject) findChange(leftChanges,
                            expr.getUnaryExpression());
                    rightChange = (TypeCastChangeObject) findChange(rightChanges,
                            expr.getAssignmentExpression());

                    if (leftChange != null && rightChange != null)
                        if (rightChange.getResultingCastType() != null) {
                            Type leftType = leftChange.getResultingCastType();
                            Type rightType = rightChange.getResultingCastType();

                            // A rank of 0 from IntegerHierarchy marks a type outside the integer
                            // hierarchy. A cast is proposed only when both sides have a rank and
                            // isMatchingType reports them different.
                            if (leftType != null && rightType != null)
                                if (IntegerHierarchy.getInstance().getRank(leftType.toString()) != 0
                                        && IntegerHierarchy.getInstance().getRank(
                                                rightType.toString()) != 0) {
                                    if (!IntegerHierarchy.getInstance().isMatchingType(
                                            leftType.toString(), rightType.toString())) {
                                        TypeCastChangeObject change = new TypeCastChangeObject();
                                        change.setModification(CHANGE);
                                        boolean proceed = true;

                                        // When the right side is already a cast, a pointer-typed
                                        // left side suppresses the new cast. Any other left side
                                        // drops the modifying change found for that cast from the
                                        // right set, and the new cast to the left type is added
                                        // instead.
                                        if (expr.getAssignmentExpression() instanceof CCastExpression) {
                                            if (leftChange.getResultingCastType() instanceof PointerType) {
                                                proceed = false;
                                            } else {
                                                TypeCastChangeObject modifyingChange = (TypeCastChangeObject) ChangeObject
                                                        .findModifyingChange(rightChanges,
                                                                expr.getAssignmentExpression());

                                                if (modifyingChange != null)
                                                    rightChanges.remove(modifyingChange);
                                            }
                                        }

                                        if (proceed) {
                                            change.setContextExpr(expr);
                                            change.setCastType(leftChange.getResultingCastType());
                                            change.setResultingCastType(leftChange
                                                    .getResultingCastType());
                                            // The proposed cast wraps the right operand, converts
                                            // it to the left operand's resulting type and keeps
                                            // the right operand's numeric class.
                                            change.setExpression(expr.getAssignmentExpression());
                                            calculatedNumberType = rightChange.getNumericValueType();
                                            change.setNumericValueType(calculatedNumberType);
                                            changes.add(change);
                                        }
                                    }
                                }
                        }

                    // Operand records are merged after any removal above, so a dropped modifying
                    // change does not reach the caller.
                    changes.addAll(leftChanges);
                    changes.addAll(rightChanges);
                    // An INFO record for the assignment itself lets an enclosing expression read
                    // its type, with arrays turned into pointers, together with the numeric class
                    // worked out above.
                    TypeCastChangeObject changeInAssignment = new TypeCastChangeObject();
                    changeInAssignment.setContextExpr(expr);
                    changeInAssignment.setExpression(expr);
                    Type newType = convertToPointer(Type.of(expr));
                    changeInAssignment.setCastType(newType);
                    changeInAssignment.setResultingCastType(newType);
                    changeInAssignment.setModification(INFO);
                    changeInAssignment.setNumericValueType(calculatedNumberType);
                    changes.add(changeInAssignment);
                }
            }

            if (!changes.isEmpty())
                return changes;
        }

        // Reached for every operator other than plain '=', and for '=' when an operand set is null
        // or empty.
        return null;
    }

    @Override
    public HashSet<ChangeObject> process(CBinaryExpression expr) throws TypeCastException {

        // Relational and equality operators go to processComparison, and +, -, * and / go to
        // processArithmetic. Any other operator, such as % or a bitwise or logical one, yields
        // null.
        if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_EQUALS)
                || expr.getOperator().getTerminal()
                        .equals(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EQUALS_EQUALS)
                || expr.getOperator().getTerminal()
                        .equals(Terminal.LITERAL_STRING_EXCLAMATION_EQUALS))
            return processComparison(expr);

        if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)
                || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH))
            return processArithmetic(expr);

        return null;
    }

    /**
     * Records the result type of an arithmetic expression as INFO. For + and - it also estimates
     * the result's numeric class from the operands' classes, while * and / keep UNDEFINED.
     */
    private HashSet<ChangeObject> processArithmetic(CBinaryExpression expr) {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        Type resultType = Type.unqualifiedTypeOf(Type.of(expr));

        HashSet<ChangeObject> leftChanges = TypeCastChangeObject.findCast(expr.getLhs());
        HashSet<ChangeObject> rightChanges = TypeCastChangeObject.findCast(expr.getRhs());

        if (resultType != null) {
            TypeCastChangeObject change = new TypeCastChangeObject();
            change.setContextExpr(expr);
            change.setCastType(resultType);
            change.setResultingCastType(resultType);
            change.setModification(INFO);
            change.setNumericValueType(NumberType.UNDEFINED);

            // The numeric class is refined only when both operand records are found. Otherwise the
            // INFO record keeps UNDEFINED.
            if (leftChanges != null && rightChanges != null) {
                TypeCastChangeObject leftChange = (TypeCastChangeObject) findChange(leftChanges,
                        expr.getLhs());
                TypeCastChangeObject rightChange = (TypeCastChangeObject) findChange(rightChanges,
                        expr.getRhs());

                if (leftChange != null && rightChange != null) {
                    if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN))
                        processNegationValue(change, leftChange, rightChange);

                    if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS))
                        processAdditionValue(change, leftChange, rightChange);
                }
            }

            change.setExpression(expr);
            changes.add(change);
        }

        // Operand records are merged only when both sets are non-null, so a null set on one side
        // also drops the other side's records.
        if (leftChanges != null && rightChanges != null) {
            changes.addAll(leftChanges);
            changes.addAll(rightChanges);
        }

        if (!changes.isEmpty())
            return changes;
        else
            return null;
    }

    /**
     * Estimates the class of a sum from the operands' classes alone. A left operand that is
     * SMALL_NEGATIVE, NEGATIVE or SMALL_POSITIVE takes the right class if that is POSITIVE or
     * NEGATIVE, and keeps its own otherwise; e.g. 3 + 100 gives POSITIVE, and SMALL_NEGATIVE plus
     * SMALL_POSITIVE gives SMALL_NEGATIVE. Any other left class except UNDEFINED or ZERO wins
     * outright. An UNDEFINED or ZERO left operand takes the right class, so 0 + 7 gives
     * SMALL_POSITIVE.
     */
    private void processAdditionValue(TypeCastChangeObject change, TypeCastChangeObject leftChange,
            TypeCastChangeObject rightChange) {
        if (leftChange.getNumericValueType() == NumberType.SMALL_NEGATIVE
                || leftChange.getNumericValueType() == NumberType.NEGATIVE
                || leftChange.getNumericValueType() == NumberType.SMALL_POSITIVE)
            if (rightChange.getNumericValueType() == NumberType.POSITIVE
                    || rightChange.getNumericValueType() == NumberType.NEGATIVE)
                change.setNumericValueType(rightChange.getNumericValueType());
            else
                change.setNumericValueType(leftChange.getNumericValueType());
        else if (leftChange.getNumericValueType() != NumberType.UNDEFINED
                && leftChange.getNumericValueType() != NumberType.ZERO)
            change.setNumericValueType(leftChange.getNumericValueType());
        else
            change.setNumericValueType(rightChange.getNumericValueType());
    }

    /**
     * Estimates the class of the difference left - right. An UNDEFINED left stays UNDEFINED, and a
     * POSITIVE or NEGATIVE left keeps its class. A ZERO left flips the sign of the right class: 0
     * - 5 gives SMALL_NEGATIVE, and ZERO minus a NEGATIVE operand gives POSITIVE. A small left
     * operand takes the opposite sign of a large right one, so 3 - 100 gives NEGATIVE, and
     * otherwise keeps its own class. A left class not listed here leaves the class the caller set,
     * UNDEFINED.
     */
    private void processNegationValue(TypeCastChangeObject change, TypeCastChangeObject leftChange,
            TypeCastChangeObject rightChange) {
        if (leftChange.getNumericValueType() == NumberType.UNDEFINED)
            change.setNumericValueType(NumberType.UNDEFINED);
        else if (leftChange.getNumericValueType() == NumberType.NEGATIVE
                || leftChange.getNumericValueType() == NumberType.POSITIVE)
            change.setNumericValueType(leftChange.getNumericValueType());
        else if (leftChange.getNumericValueType() == NumberType.ZERO) {
            if (rightChange.getNumericValueType() == NumberType.SMALL_NEGATIVE)
                change.setNumericValueType(NumberType.SMALL_POSITIVE);
            else if (rightChange.getNumericValueType() == NumberType.NEGATIVE)
                change.setNumericValueType(NumberType.POSITIVE);
            else if (rightChange.getNumericValueType() == NumberType.SMALL_POSITIVE)
                change.setNumericValueType(NumberType.SMALL_NEGATIVE);
            else if (rightChange.getNumericValueType() == NumberType.POSITIVE)
                change.setNumericValueType(NumberType.NEGATIVE);
            else
                change.setNumericValueType(rightChange.getNumericValueType());
        } else if (leftChange.getNumericValueType() == NumberType.SMALL_NEGATIVE
                || leftChange.getNumericValueType() == NumberType.SMALL_POSITIVE) {
            if (rightChange.getNumericValueType() == NumberType.NEGATIVE)
                change.setNumericValueType(NumberType.POSITIVE);
            else if (rightChange.getNumericValueType() == NumberType.POSITIVE)
                change.setNumericValueType(NumberType.NEGATIVE);
            else
                change.setNumericValueType(leftChange.getNumericValueType());
        }
    }

    /**
     * Proposes at most one cast that brings the two integer operands of a comparison to a common
     * type. It merges both operand sets whenever both are non-empty, whether or not a cast is
     * proposed.
     */
    private HashSet<ChangeObject> processComparison(CBinaryExpression expr) {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        TypeCastChangeObject leftChange = null;
        TypeCastChangeObject rightChange = null;

        HashSet<ChangeObject> leftChanges = TypeCastChangeObject.findCast(expr.getLhs());
        HashSet<ChangeObject> rightChanges = TypeCastChangeObject.findCast(expr.getRhs());

        if (leftChanges != null && rightChanges != null) {
            if (!leftChanges.isEmpty() && !rightChanges.isEmpty()) {

                leftChange = (TypeCastChangeObject) findChange(leftChanges, expr.getLhs());
                rightChange = (TypeCastChangeObject) findChange(rightChanges, expr.getRhs());

                if (leftChange != null && rightChange != null) {
                    Type leftType = leftChange.getResultingCastType();
                    Type rightType = rightChange.getResultingCastType();

                    if (leftType != null && rightType != null)
                        if (IntegerHierarchy.getInstance().getRank(leftType.toString()) != 0
                                && IntegerHierarchy.getInstance().getRank(rightType.toString()) != 0) {
                            if (!IntegerHierarchy.getInstance().isMatchingType(leftType.toString(),
                                    rightType.toString())) {
                                // The CHANGE starts with an UNDEFINED numeric class. The branches
                                // below pick which operand is cast and to what type, and they may
                                // turn the record into INFO.
                                TypeCastChangeObject change = new TypeCastChangeObject();
                                change.setModification(CHANGE);
                                change.setNumericValueType(NumberType.UNDEFINED);
                                TypeCastChangeObject modifyingChange = null;

                                // A cast already on an operand is replaced by dropping its
                                // modifying change. The right operand is checked first, so when
                                // both sides are casts only the right one's change is removed.
                                if (expr.getRhs() instanceof CCastExpression) {
                                    modifyingChange = (TypeCastChangeObject) ChangeObject
                                            .findModifyingChange(rightChanges, expr.getRhs());

                                    if (modifyingChange != null)
                                        rightChanges.remove(modifyingChange);
                                } else if (expr.getLhs() instanceof CCastExpression) {
                                    modifyingChange = (TypeCastChangeObject) ChangeObject
                                            .findModifyingChange(leftChanges, expr.getLhs());

                                    if (modifyingChange != null)
                                        leftChanges.remove(modifyingChange);
                                }

                                // A constant right operand sets the target type, so the left
                                // operand is cast to the constant's type. The record becomes INFO
                                // on the whole comparison instead when the constant's type is
                                // unsigned and the constant is NEGATIVE, SMALL_NEGATIVE or ZERO,
                                // or is SMALL_POSITIVE under < or <=. For example, x < 5 with an
                                // unsigned constant type gives INFO.
                                if (expr.getRhs() instanceof CConstantExpression) {
                                    if (rightChange.getNumericValueType() == NumberType.NEGATIVE
                                            || rightChange.getNumericValueType() == NumberType.SMALL_NEGATIVE
                                            || rightChange.getNumericValueType() == NumberType.ZERO
                                            || (rightChange.getNumericValueType() == NumberType.SMALL_POSITIVE && (expr
                                                    .getOperator().getTerminal()
                                                    .equals(Terminal.LITERAL_STRING_LESSTHAN) || expr
                                                    .getOperator().getTerminal()
                                                    .equals(Terminal.LITERAL_STRING_LESSTHAN_EQUALS))))
                                        if (!IntegerHierarchy.getInstance().isSigned(
                                                rightType.toString())) {
                                            change.setModification(INFO);
                                            change.setExpression(expr);
                                        } else
                                            change.setExpression(expr.getLhs());
                                    else
                                        change.setExpression(expr.getLhs());

                                    change.setContextExpr(expr);
                                    change.setCastType(rightType);
                                    change.setResultingCastType(rightType);
                                } else {
                                    // Mirror of the constant-right case, with > and >= in place of
                                    // < and <=, since a constant on the left of > stands where one
                                    // on the right of < would.
                                    if (expr.getLhs() instanceof CConstantExpression) {
                                        if (leftChange.getNumericValueType() == NumberType.NEGATIVE
                                                || leftChange.getNumericValueType() == NumberType.SMALL_NEGATIVE
                                                || leftChange.getNumericValueType() == NumberType.ZERO
                                                || (leftChange.getNumericValueType() == NumberType.SMALL_POSITIVE && (expr
                                                        .getOperator().getTerminal()
                                                        .equals(Terminal.LITERAL_STRING_GREATERTHAN) || expr
                                                        .getOperator().getTerminal()
                                                        .equals(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS))))
                                            if (!IntegerHierarchy.getInstance().isSigned(
                                                    leftType.toString())) {
                                                change.setModification(INFO);
                                                change.setExpression(expr);
                                            } else
                                                change.setExpression(expr.getRhs());
                                        else
                                            change.setExpression(expr.getRhs());

                                        change.setContextExpr(expr);
                                        change.setCastType(leftType);
                                        change.setResultingCastType(leftType);
                                    } else {
                                        // With no constant operand, the operand whose BasicType
                                        // ranking is lower is cast to the other's type. Equal
                                        // rankings, or a type that is not a BasicType, cast the
                                        // right operand to the left type.
                                        if (leftType instanceof BasicType
                                                && rightType instanceof BasicType
                                                && ((BasicType) leftType).getRanking() < ((BasicType) rightType)
                                                        .getRanking()) {
                                            change.setContextExpr(expr);
                                            change.setExpression(expr.getLhs());
                                            change.setCastType(rightType);
                                            change.setResultingCastType(rightType);
                                        } else {
                                            change.setContextExpr(expr);
                                            change.setExpression(expr.getRhs());
                                            change.setCastType(leftType);
                                            change.setResultingCastType(leftType);
                                        }

                                        // Either call may turn the CHANGE into INFO on the whole
                                        // comparison. The right operand is checked under < and <=
                                        // against its own type's signedness, and the left operand
                                        // under > and >=.
                                        processComparisonValue(expr, rightChange, change,
                                                rightType, Terminal.LITERAL_STRING_LESSTHAN,
                                                Terminal.LITERAL_STRING_LESSTHAN_EQUALS);
                                        processComparisonValue(expr, leftChange, change, leftType,
                                                Terminal.LITERAL_STRING_GREATERTHAN,
                                                Terminal.LITERAL_STRING_GREATERTHAN_EQUALS);
                                    }
                                }

                                changes.add(change);
                            }
                        }
                }

                // Merged after any modifying change was removed from them, so a replaced cast's
                // change does not reach the caller.
                changes.addAll(leftChanges);
                changes.addAll(rightChanges);
            }
        }

        if (!changes.isEmpty())
            return changes;
        else
            return null;
    }

    /**
     * Turns propagatedChange into an INFO record on the whole comparison when propagatedType is
     * unsigned according to IntegerHierarchy. This happens if innerChange is NEGATIVE or
     * SMALL_NEGATIVE, or if it is ZERO or SMALL_POSITIVE and the operator is term1 or term2.
     * Otherwise propagatedChange is left as it is; e.g. a SMALL_POSITIVE right operand under >
     * never changes it.
     */
    private void processComparisonValue(CBinaryExpression expr,
            TypeCastChangeObject innerChange, TypeCastChangeObject propagatedChange,
            Type propagatedType, Terminal term1, Terminal term2) {
        if (innerChange.getNumericValueType() == NumberType.NEGATIVE
                || innerChange.getNumericValueType() == NumberType.SMALL_NEGATIVE
                || ((innerChange.getNumericValueType() == NumberType.ZERO || innerChange
                        .getNumericValueType() == NumberType.SMALL_POSITIVE) && (expr.getOperator()
                        .getTerminal().equals(term1) || expr.getOperator().getTerminal()
                        .equals(term2))))
            if (!IntegerHierarchy.getInstance().isSigned(propagatedType.toString())) {
                propagatedChange.setModification(INFO);
                propagatedChange.setExpression(expr);
            }
    }

    @Override
    public HashSet<ChangeObject> process(CCastExpression expr) throws TypeCastException {

        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        NumberType innerNumberType = NumberType.UNDEFINED;

        // Both the operand type and the target type are unqualified and have arrays turned into
        // pointers before they are compared.
        Type innerType = convertToPointer(Type.unqualifiedTypeOf(Type.of(expr.getCastExpression())));
        Type castType = convertToPointer(Type.unqualifiedTypeOf(Type.of(expr)));

        TypeCastChangeObject change = new TypeCastChangeObject();

        HashSet<ChangeObject> changesInside = TypeCastChangeObject.findCast(expr
                .getCastExpression());

        // The operand's numeric class passes through the cast unchanged into the INFO record.
        // Without an operand record it stays UNDEFINED.
        if (changesInside != null && !changesInside.isEmpty()) {
            TypeCastChangeObject changeInside = (TypeCastChangeObject) findChange(changesInside,
                    expr.getCastExpression());

            if (changeInside != null) {
                innerNumberType = changeInside.getNumericValueType();
            }
        }

        change.setContextExpr(expr);
        change.setExpression(expr);
        change.setCastType(castType);
        change.setResultingCastType(castType);
        change.setModification(INFO);
        change.setNumericValueType(innerNumberType);
        changes.add(change);

        // When the operand and target are integer types that isMatchingType accepts, a CHANGE
        // record is added for the cast expression. It has a null cast type and the operand's type
        // as the resulting type, and sits next to the INFO record for the same expression.
        if (innerType != null && castType != null) {
            if (IntegerHierarchy.getInstance().getRank(innerType.toString()) != 0
                    && IntegerHierarchy.getInstance().getRank(castType.toString()) != 0) {
                if (IntegerHierarchy.getInstance().isMatchingType(innerType.toString(),
                        castType.toString())) {
                    TypeCastChangeObject castChange = new TypeCastChangeObject();
                    castChange.setContextExpr(expr);
                    castChange.setExpression(expr);
                    castChange.setCastType(null);
                    castChange.setResultingCastType(innerType);
                    castChange.setModification(CHANGE);
                    change.setNumericValueType(innerNumberType);
                    changes.add(castChange);
                }
            }
        }

        // The operand's records are merged even when no operand record was found among them.
        if (changesInside != null)
            changes.addAll(changesInside);

        return changes;
    }

    @Override
    public HashSet<ChangeObject> process(CCommaExpression expr) throws TypeCastException {

        // Only the operands' records are collected. No record names the comma expression itself,
        // and the returned set may be empty but is never null.
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        HashSet<ChangeObject> leftChanges = TypeCastChangeObject.findCast(expr.getLhs());
        if (leftChanges != null)
            changes.addAll(leftChanges);

        HashSet<ChangeObject> rightChanges = TypeCastChangeObject.findCast(expr.getRhs());
        if (rightChanges != null)
            changes.addAll(rightChanges);

        return changes;
    }

    /**
     * Returning null makes parents such as an assignment, comparison or arithmetic expression skip
     * their type checks for this operand.
     */
    @Override
    public HashSet<ChangeObject> process(CCompoundLiteralExpression expr) throws TypeCastException {
        return null;

    }

    @Override
    public HashSet<ChangeObject> process(CCompoundStatementExpression expr)
            throws TypeCastException {
        // Statement expressions are rejected with an unchecked IllegalStateException rather than a
        // TypeCastException.
        throw new IllegalStateException(CCompoundStatementExpression.class.getSimpleName()
                + " not handled");
    }

    @Override
    public HashSet<ChangeObject> process(CConstantExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CDefinedExpression expr) {
        // Also rejected with IllegalStateException, unlike the node kinds that return null.
        throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
    }

    @Override
    public HashSet<ChangeObject> process(CElementAccessExpression expr) throws TypeCastException {
        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CFunctionCallExpression expr) throws TypeCastException {
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        TypeCastChangeObject change = new TypeCastChangeObject();

        change.setContextExpr(expr);
        change.setExpression(expr);

        // The return type is used exactly as Type.of gives it. Unlike processSimpleExpression, it
        // does not remove qualifiers or turn arrays into pointers.
        Type returnType = Type.of(expr);
        change.setCastType(returnType);
        change.setResultingCastType(returnType);
        change.setNumericValueType(NumberType.UNDEFINED);

        // The call's own return type needs no cast, so it is recorded as info only
        change.setModification(INFO);
        changes.add(change);

        Type functionType = null;

        // If Type.of cannot give a type for the callee, it throws UnsupportedOperationException.
        // The callee is then treated as unknown, so only the call's own INFO record is returned.
        try {
            functionType = Type.unqualifiedTypeOf(Type.of(expr.getFunction()));
        } catch (UnsupportedOperationException e) {
            functionType = null;
        }

        if (functionType != null) {
            IASTListNode<ICExpression> arguments = expr.getArgumentExpressionList();
            int indexUpperBound;

            // Arguments are checked only when the callee's type is a FunctionType with a known
            // parameter list. A callee of any other type gets no argument casts, and its
            // arguments' records are not merged.
            if (arguments != null && functionType instanceof FunctionType) {
                ArrayList<Type> paramTypes = ((FunctionType) functionType).getParameters();

                if (paramTypes != null) {
                    // Fewer arguments than parameters raises TypeCastException at the callee's
                    // first token. Arguments beyond the parameter list, as in a variadic call, are
                    // neither checked nor merged; e.g. three arguments for two parameters check
                    // only the first two.
                    if (paramTypes.size() == arguments.size()) {
                        indexUpperBound = paramTypes.size();
                    } else if (paramTypes.size() < arguments.size())
                        indexUpperBound = paramTypes.size();
                    else
                        throw new TypeCastException(expr.getFunction().findFirstToken(),
                                expr.getFunction());

                    for (int index = 0; index < indexUpperBound; index++) {
                        HashSet<ChangeObject> argumentChanges = TypeCastChangeObject
                                .findCast(arguments.get(index));

                        if (argumentChanges != null) {
                            TypeCastChangeObject argumentChange = (TypeCastChangeObject) findChange(
                                    argumentChanges, arguments.get(index));

                            if (argumentChange != null) {
                                // A cast is proposed only when the argument type and the
                                // unqualified parameter type both have an integer rank and
                                // isMatchingType treats them as different.
                                if (argumentChange.getResultingCastType() != null
                                        && IntegerHierarchy.getInstance().getRank(
                                                argumentChange.getResultingCastType().toString()) != 0
                                        && paramTypes.get(index) != null
                                        && IntegerHierarchy.getInstance().getRank(
                                                Type.unqualifiedTypeOf(paramTypes.get(index)).toString()) != 0
                                        && !IntegerHierarchy.getInstance().isMatchingType(
                                                Type.unqualifiedTypeOf(paramTypes.get(index)).toString(),
                                                argumentChange.getResultingCastType().toString())) {
                                    // A pointer parameter gets no cast, and its argument's records
                                    // are simply kept.
                                    if (paramTypes.get(index) instanceof PointerType)
                                        changes.addAll(argumentChanges);
                                    else {
                                        // An argument that is already a cast loses its modifying
                                        // change. A CHANGE record then casts the argument to the
                                        // parameter type as declared, with its qualifiers
                                        // included.
                                        if (arguments.get(index) instanceof CCastExpression) {
                                            TypeCastChangeObject modifyingChange = (TypeCastChangeObject) ChangeObject
                                                    .findModifyingChange(argumentChanges,
                                                            arguments.get(index));

                                            if (modifyingChange != null)
                                                argumentChanges.remove(modifyingChange);
                                        }

                                        TypeCastChangeObject paramChange = new TypeCastChangeObject();

                                        paramChange.setCastType(paramTypes.get(index));
                                        paramChange.setResultingCastType(paramTypes.get(index));
                                        paramChange.setContextExpr(expr);
                                        paramChange.setExpression(arguments.get(index));
                                        paramChange.setModification(CHANGE);
                                        paramChange.setNumericValueType(NumberType.UNDEFINED);
                                        changes.add(paramChange);
                                    }
                                }
                            }

                            // Each argument's records are merged whether or not a cast was
                            // proposed for it.
                            changes.addAll(argumentChanges);
                        }
                    }
                }
            }
        }

        return changes;
    }

    @Override
    public HashSet<ChangeObject> process(CIdentifierExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CPostfixUnaryExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CPrefixUnaryExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CSizeofExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CStringLiteralExpression expr) throws TypeCastException {

        return processSimpleExpression(expr);
    }

    @Override
    public HashSet<ChangeObject> process(CTernaryExpression expr) throws TypeCastException {

        // Collects the records of the test, then and else operands. It makes no record for the
        // conditional itself and does not compare the branch types, so the set may be empty but is
        // never null.
        HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

        HashSet<ChangeObject> changesInTest = TypeCastChangeObject
                .findCast(expr.getTestExpression());
        if (changesInTest != null)
            changes.addAll(changesInTest);

        HashSet<ChangeObject> changesInTrue = TypeCastChangeObject
                .findCast(expr.getThenExpression());
        if (changesInTrue != null)
            changes.addAll(changesInTrue);

        HashSet<ChangeObject> changesInFalse = TypeCastChangeObject.findCast(expr
                .getElseExpression());
        if (changesInFalse != null)
            changes.addAll(changesInFalse);

        return changes;
    }

    /**
     * Turns an array type into nested pointers to its element type, one level per dimension; e.g.
     * an int array with dimensions [3][4] becomes int**. Any other type, including null, is
     * returned unchanged.
     */
    private Type convertToPointer(Type type) {
        if (type instanceof ArrayType) {
            int[] dimensions = ((ArrayType) type).getDimensions();
            Type innerType = ((ArrayType) type).getElementType();
            Type pointerType = new PointerType(innerType);

            for (int i = 0; i < dimensions.length - 1; i++)
                pointerType = new PointerType(pointerType);

            return pointerType;
        }

        return type;
    }

    /**
     * Builds the single INFO record for an identifier, constant, string literal, sizeof, unary or
     * member-access expression, or returns null when its type is unknown. Only constants get a
     * numeric class; all the others stay UNDEFINED.
     */
    private HashSet<ChangeObject> processSimpleExpression(ICExpression expr) {

        Type t = Type.unqualifiedTypeOf(Type.of(expr));

        if (t != null) {
            // Arrays are turned into pointers before one DefinedType layer is unwrapped, so an
            // array type reached only through a DefinedType stays an array.
            t = convertToPointer(t);

            if (t instanceof DefinedType)
                t = ((DefinedType) t).getType();

            HashSet<ChangeObject> changes = new HashSet<ChangeObject>();

            TypeCastChangeObject change = new TypeCastChangeObject();
            change.setContextExpr(expr);
            change.setCastType(t);
            change.setResultingCastType(t);
            change.setExpression(expr);
            change.setModification(INFO);

            change.setNumericValueType(NumberType.UNDEFINED);
            if (expr instanceof CConstantExpression)
                change = setNumericValueType(change, (CConstantExpression) expr);

            changes.add(change);

            return changes;

        }

        return null;
    }

    /**
     * Exclusive bound on the magnitude of the SMALL_ classes: 49 is SMALL_POSITIVE, 50 is
     * POSITIVE, -49 is SMALL_NEGATIVE and -50 is NEGATIVE.
     */
    private long SMALL_RANGE = 50;

    /**
     * Sorts the constant's value from Type.valueOf into ZERO, SMALL_POSITIVE, POSITIVE,
     * SMALL_NEGATIVE or NEGATIVE, stores that class on the given record, and returns the same
     * record.
     */
    private TypeCastChangeObject setNumericValueType(TypeCastChangeObject change,
            CConstantExpression expr) {

        long value = Type.valueOf(expr);

        if (value == 0)
            change.setNumericValueType(NumberType.ZERO);
        else {
            if (value > 0)
                if (value < SMALL_RANGE)
                    change.setNumericValueType(NumberType.SMALL_POSITIVE);
                else
                    change.setNumericValueType(NumberType.POSITIVE);

            if (value < 0)
                if (value > -SMALL_RANGE)
                    change.setNumericValueType(NumberType.SMALL_NEGATIVE);
                else
                    change.setNumericValueType(NumberType.NEGATIVE);
        }

        return change;
    }
}
