package org.selverio.internal.core.transformation.c.eval;

import java.math.BigInteger;

import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.DataSetType;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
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
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Evaluates constant C expressions, such as preprocessor conditions, to BigInteger, Character or
 * other literal values. Node kinds it does not evaluate yield the Integer 0, not a BigInteger.
 * Callers must therefore accept mixed result types, and binary operators treat any non-BigInteger,
 * non-Character operand as "give up and return 0".
 */
class CEvaluatorExprProcessor implements
	ICExpressionProcessor<Object, CEvaluatorException> {
    private static final BigInteger LLONG_MAX = new BigInteger(
	    "9223372036854775807");
    private static final BigInteger LLONG_MIN = new BigInteger(
	    "-9223372036854775808");
    private static final BigInteger ULLONG_MAX = new BigInteger(
	    "18446744073709551615");
    private static final BigInteger ULLONG_MIN = BigInteger.ZERO;
    private static final BigInteger biOne = new BigInteger("1");
    private static final BigInteger biZero = new BigInteger("0");

    /**
     * Macroenvironment for retrieving definitional contexts of macros
     */
    private final IMacroEnvironment macroEnv;

    // constructor

    /**
     * Constructor for the CEvaluatorExprProcessor
     * 
     * @param macroEnv
     *            a Macro Environment
     */
    public CEvaluatorExprProcessor(IMacroEnvironment macroEnv) {
	this.macroEnv = macroEnv;
    }

    @Override
    public Object process(CArrayAccessExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CAssignmentExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CBinaryExpression node) throws CEvaluatorException {
	// define
	Object result = null;

	// check node operator
	if (node.getOperator().getTerminal()
		.equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND)
		|| node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR)) {
	    // short-circuit: the right expression is processed only when needed

	    // process left expression
	    Object lhs = node.getLhs().processUsing(this);
	    // Non-numeric operands make the whole logical expression evaluate to the Integer 0. This
	    // also covers float and string literal results.
	    if (!(lhs instanceof BigInteger) && !(lhs instanceof Character)) {
		return 0;
	    }
	    if (lhs instanceof Character) {
		lhs = (long) ((Character) lhs);
	    }
	    BigInteger lhsbigInteger = new BigInteger(lhs.toString());
	    // process logical AND operator
	    if (node.getOperator()
		    .getTerminal()
		    .equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND)) {
		// Returning before the right side is evaluated matches C short-circuiting. Any right
		// operand that would throw, for example a compound statement expression, is never reached
		// when the left side is 0.
		if (lhsbigInteger.compareTo(biZero) == 0) {
		    result = biZero;
		} else {
		    // check right expression
		    Object rhs = node.getRhs().processUsing(this);
		    if (!(rhs instanceof BigInteger)
			    && !(rhs instanceof Character)) {
			return 0;
		    }
		    if (rhs instanceof Character) {
			rhs = (long) ((Character) rhs);
		    }
		    BigInteger rhsbigInteger = new BigInteger(rhs.toString());
		    if (rhsbigInteger.compareTo(biZero) == 0) {
			result = biZero;
		    } else {
			result = biOne;
		    }
		}
	    } else if (node.getOperator().getTerminal()
		    .equals(InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR)) {
		// process logical OR operator
		if (lhsbigInteger.compareTo(biZero) != 0) {
		    result = biOne;
		} else {
		    // check right expression
		    Object rhs = node.getRhs().processUsing(this);
		    if (!(rhs instanceof BigInteger)
			    && !(rhs instanceof Character)) {
			return 0;
		    }
		    if (rhs instanceof Character) {
			rhs = (long) ((Character) rhs);
		    }
		    BigInteger rhsbigInteger = new BigInteger(rhs.toString());
		    if (rhsbigInteger.compareTo(biZero) != 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
	    }
	}

	else {
	    // Type of both sides of operator
	    Type qualifiedLeftType = typeOfNoFail(node.getLhs());
	    Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
	    Type qualifiedRightType = typeOfNoFail(node.getRhs());
	    Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
	    // convert to integer for any unsigned integer
	    if (leftType.toString() == BasicType.UNSIGNED_INT.toString()
		    && !node.getLhs().toString().endsWith("u")
		    && !node.getLhs().toString().endsWith("U")
		    && !node.getLhs().toString().endsWith("l")
		    && !node.getLhs().toString().endsWith("L")) {
		leftType = BasicType.INT;
	    }
	    if (rightType.toString() == BasicType.UNSIGNED_INT.toString()
		    && !node.getRhs().toString().endsWith("u")
		    && !node.getRhs().toString().endsWith("U")
		    && !node.getRhs().toString().endsWith("l")
		    && !node.getRhs().toString().endsWith("L")) {
		rightType = BasicType.INT;
	    }
	    // Integer Arithmetic Conversion of data sets both sides of operator
	    IntegerHierarchy.getInstance().initialize(DataSetType.ILP32);
	    // types[0] and types[1] hold the converted rank names of the left and right operands.
	    // Either entry may be null, and the comparisons below check for that before wrapping.
	    String[] types = IntegerHierarchy.getInstance()
		    .getArithmeticConversionRankNames(leftType.toString(),
			    rightType.toString());
	    // Data set of integer promotion of the left side of operator
	    String type = IntegerHierarchy.getInstance().getPromotedRankName(
		    leftType.toString());
	    // Evaluate the left and right operands of the given expression
	    Object lhs = node.getLhs().processUsing(this);
	    Object rhs = node.getRhs().processUsing(this);
	    // check string integer object
	    if (!(lhs instanceof BigInteger) && !(lhs instanceof Character)) {
		return 0;
	    }
	    if (!(rhs instanceof BigInteger) && !(rhs instanceof Character)) {
		return 0;
	    }
	    if (lhs instanceof Character) {
		lhs = (long) ((Character) lhs);
	    }
	    if (rhs instanceof Character) {
		rhs = (long) ((Character) rhs);
	    }
	    // Left hand side and rhs of provided constant expression
	    BigInteger lhsbigInteger = new BigInteger(lhs.toString());
	    BigInteger rhsbigInteger = new BigInteger(rhs.toString());
	    // Condition for processing binary expressions of operation
	    if (!node.getOperator()
		    .getTerminal()
		    .equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN)
		    && !node.getOperator()
			    .getTerminal()
			    .equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_EQUALS)
		    && !node.getOperator()
			    .getTerminal()
			    .equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN)
		    && !node.getOperator()
			    .getTerminal()
			    .equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_EQUALS)) {
		// process equal comparison
		if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_EQUALS_EQUALS)) {
		    // Equality compares both operands after wrapping each into the 64-bit range of its
		    // converted type. A negative value becomes its unsigned counterpart when its converted
		    // type is unsigned.
		    if (types[0] != null) {
			lhsbigInteger = lhswraparoundCheck(lhsbigInteger,
				types);
		    }
		    if (types[1] != null) {
			rhsbigInteger = rhswraparoundCheck(rhsbigInteger,
				types);
		    }
		    if (lhsbigInteger.compareTo(rhsbigInteger) == 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
		// process not equal operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION_EQUALS)) {
		    if (types[0] != null) {
			lhsbigInteger = lhswraparoundCheck(lhsbigInteger,
				types);
		    }
		    if (types[1] != null) {
			rhsbigInteger = rhswraparoundCheck(rhsbigInteger,
				types);
		    }
		    if (lhsbigInteger.compareTo(rhsbigInteger) != 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
		// proccess Bit-wise AND
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)) {
		    // The bitwise operators apply no wrap. They use BigInteger semantics, in which
		    // negative values behave as infinitely sign-extended two's complement.
		    result = lhsbigInteger.and(rhsbigInteger);
		}
		// proccess Bit-wise XOR
		else if (node.getOperator().getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_CARET)) {
		    result = lhsbigInteger.xor(rhsbigInteger);
		}
		// proccess Bit-wise OR
		else if (node.getOperator().getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_VBAR)) {
		    result = lhsbigInteger.or(rhsbigInteger);
		}
		// process addition operator
		else if (node.getOperator().getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)) {
		    result = lhsbigInteger.add(rhsbigInteger);
		    // Overflow checking and indeterminate representation
		    BigInteger biResult = new BigInteger(result.toString());
		    result = wraparoundCheck(types, biResult);
		}
		// proccess substraction operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN)) {
		    result = lhsbigInteger.subtract(rhsbigInteger);
		    // Overflow checking and indeterminate representation
		    BigInteger biResult = new BigInteger(result.toString());
		    result = wraparoundCheck(types, biResult);
		}
		// process multiplication operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
		    result = lhsbigInteger.multiply(rhsbigInteger);
		    // Overflow checking and indeterminate representation
		    BigInteger biResult = new BigInteger(result.toString());
		    result = wraparoundCheck(types, biResult);
		}
		// process divide operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_SLASH)) {
		    // Represents quotient of the division of lhs/rhs
		    // Avoid (LLONG_MIN / -1) case
		    if (lhsbigInteger.compareTo(LLONG_MIN) == 0
			    && rhsbigInteger.compareTo(new BigInteger("-1")) == 0) {
			result = biZero;
		    } else {
			result = lhsbigInteger.divide(rhsbigInteger);
			// Overflow checking and indeterminate representation
			BigInteger biResult = new BigInteger(result.toString());
			result = wraparoundCheck(types, biResult);
		    }
		}
		// process remainder operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_PERCENT)) {
		    // Represents remainder of the division of lhs/rhs
		    // Avoid (LLONG_MIN / -1) case
		    if (lhsbigInteger.compareTo(LLONG_MIN) == 0
			    && rhsbigInteger.compareTo(new BigInteger("-1")) == 0) {
			result = biZero;
		    } else {
			// register negative integer as positive
			if (rhsbigInteger.compareTo(biZero) < 0) {
			    rhsbigInteger = rhsbigInteger.negate();
			}
			result = lhsbigInteger.remainder(rhsbigInteger);
			// Overflow checking and indeterminate representation
			BigInteger biResult = new BigInteger(result.toString());
			result = wraparoundCheck(types, biResult);
		    }
		}
		// process bit shift to left operator
		else if (node.getOperator().getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN)) {
		    // Shift amounts of 64 bits or more are not evaluated
		    BigInteger width = new BigInteger("64");
		    // A negative shift amount shifts in the opposite direction
		    if (rhsbigInteger.abs().compareTo(width) < 0) {
			// lhs is shifted rhs bits to the left
			BigInteger power = BigInteger.TWO.pow(Integer
				.valueOf(rhsbigInteger.abs().toString()));
			// bit shift rhs is negative, shift right
			if (rhsbigInteger.compareTo(biZero) < 0) {
			    result = lhsbigInteger.divide(power);
			}
			// bit shift rhs is positive, shift left
			else {
			    result = lhsbigInteger.multiply(power);
			}
			// Overflow checking and indeterminate representation
			BigInteger biResult = new BigInteger(result.toString());
			// Shifts wrap according to the promoted type of the left operand only, not the
			// converted pair used by arithmetic operators.
			result = overflow(type, biResult);
		    }
		    // error case: shift amount too wide, return 0
		    else
			result = biZero;
		}
		// process bit shift to right operator
		else if (node.getOperator().getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN)) {
		    // Shift amounts of 64 bits or more are not evaluated
		    BigInteger width = new BigInteger("64");
		    // A negative shift amount shifts in the opposite direction
		    if (rhsbigInteger.abs().compareTo(width) < 0) {
			// lhs is shifted rhs bits to the right
			BigInteger power = BigInteger.TWO.pow(Integer
				.valueOf(rhsbigInteger.abs().toString()));
			// bit shift rhs is negative, shift left
			if (rhsbigInteger.compareTo(biZero) < 0) {
			    result = lhsbigInteger.multiply(power);
			}
			// bit shift rhs is positive, shift right
			else {
			    result = lhsbigInteger.divide(power);
			}
			BigInteger biResult = new BigInteger(result.toString());
			// BigInteger.divide truncates toward zero, so negative inexact results are stepped
			// down by one to floor them. Example: -7 >> 1 gives -3 from divide, and is then
			// adjusted to -4.
			if (biResult.compareTo(biZero) < 0) {
			    // result is not exact
			    if (lhsbigInteger.mod(power).compareTo(biZero) != 0) {
				// round down to negative infinity
				biResult = biResult.subtract(biOne);
			    }
			}
			// Overflow checking and indeterminate
			// representation
			result = overflow(type, biResult);
		    }
		    // error case: shift amount too wide, return 0
		    else
			result = biZero;
		}
	    }
	    // process greater than, greater than equals,
	    // less than, less than equals
	    else {
		// Represent unsigned integer in C
		if (types[0] == BasicType.UNSIGNED_INT.toString()
			&& types[1] == BasicType.UNSIGNED_INT.toString()) {
		    if (leftType.toString() == BasicType.INT.toString()) {
			lhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				lhsbigInteger);
		    }
		    if (rightType.toString() == BasicType.INT.toString()) {
			rhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				rhsbigInteger);
		    }
		}
		if (types[0] == BasicType.UNSIGNED_LONG_INT.toString()
			&& types[1] == BasicType.UNSIGNED_LONG_INT.toString()) {
		    if (leftType.toString() == BasicType.LONG_INT.toString()
			    || leftType.toString() == BasicType.INT.toString()) {
			lhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				lhsbigInteger);
		    }
		    if (rightType.toString() == BasicType.LONG_INT.toString()
			    || rightType.toString() == BasicType.INT.toString()) {
			rhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				rhsbigInteger);
		    }
		}
		if (types[0] == BasicType.UNSIGNED_LONG_LONG_INT.toString()
			&& types[1] == BasicType.UNSIGNED_LONG_LONG_INT
				.toString()) {
		    if (leftType.toString() == BasicType.LONG_LONG_INT
			    .toString()
			    || leftType.toString() == BasicType.LONG_INT
				    .toString()
			    || leftType.toString() == BasicType.INT.toString()) {
			lhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				lhsbigInteger);
		    }
		    if (rightType.toString() == BasicType.LONG_LONG_INT
			    .toString()
			    || rightType.toString() == BasicType.LONG_INT
				    .toString()
			    || rightType.toString() == BasicType.INT.toString()) {
			rhsbigInteger = signedToUnsigned(
				ULLONG_MAX,
				rhsbigInteger);
		    }
		}
		// process greater than operator
		if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN)) {
		    if (lhsbigInteger.compareTo(rhsbigInteger) > 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
		// process greater than or equal to operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_EQUALS)) {
		    if (lhsbigInteger.compareTo(rhsbigInteger) >= 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
		// process less than operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN)) {
		    if (lhsbigInteger.compareTo(rhsbigInteger) < 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
		// process less than or equal to operator
		else if (node.getOperator()
			.getTerminal()
			.equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_EQUALS)) {
		    if (lhsbigInteger.compareTo(rhsbigInteger) <= 0) {
			result = biOne;
		    } else {
			result = biZero;
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Type lookup failures of any kind, including Errors, fall back to int. This keeps the
     * evaluation of a condition from aborting because of unresolved types.
     */
    private Type typeOfNoFail(ICExpression expr) {
	try {
	    return Type.of(expr);
	}
	// if a failure is detected, assume INT
	catch (Throwable t) {
	    return BasicType.INT;
	}
    }

    /**
     * Checks if the result overflows its maximum or minimum values and return
     * its correct result values based on its type
     * 
     * @param types
     *            Base data type of the expression in abstract representation of
     *            given C code
     * @param biResult
     *            Result of the given expression in a format of BigInteger
     * @return Far left value of the wrapped around result or the result itself
     */
    private Object wraparoundCheck(String[] types, BigInteger biResult) {
	Object result = null;
	// Types are matched with ==, so this works only while IntegerHierarchy returns the same String
	// instances that BasicType.toString() produces. When the two converted ranks differ, or
	// neither family matches, the result is null.
	if ((types[0] == BasicType.INT.toString() && types[1] == BasicType.INT
		.toString())
		|| (types[0] == BasicType.LONG_INT.toString() && types[1] == BasicType.LONG_INT
			.toString())
		|| (types[0] == BasicType.LONG_LONG_INT.toString() && types[1] == BasicType.LONG_LONG_INT
			.toString())) {
	    // Both signed and unsigned results are wrapped into 64-bit limits whatever the C type. An
	    // int sum such as 2147483647 + 1 therefore stays 2147483648 instead of wrapping to the
	    // 32-bit minimum.
	    result = wrapAround(LLONG_MAX, LLONG_MIN, biResult);
	} else if ((types[0] == BasicType.UNSIGNED_INT.toString() && types[1] == BasicType.UNSIGNED_INT
		.toString())
		|| (types[0] == BasicType.UNSIGNED_LONG_INT.toString() && types[1] == BasicType.UNSIGNED_LONG_INT
			.toString())
		|| (types[0] == BasicType.UNSIGNED_LONG_LONG_INT.toString() && types[1] == BasicType.UNSIGNED_LONG_LONG_INT
			.toString())) {
	    result = wrapAround(ULLONG_MAX, ULLONG_MIN, biResult);
	}

	return result;
    }

    /**
     * Checks if the result overflows its maximum or minimum values when
     * comparing left hand side argument
     * 
     * @param lhsbigInteger
     *            Lhs argument of the given expression
     * @param types
     *            Base data type of the expression in abstract representation of
     *            given C code
     * @return Far left value of the wrapped around result or the initial lhs
     */
    private BigInteger lhswraparoundCheck(BigInteger lhsbigInteger,
	    String[] types) {
	BigInteger result = null;
	if (types[0] == BasicType.INT.toString()
		|| types[0] == BasicType.LONG_INT.toString()
		|| types[0] == BasicType.LONG_LONG_INT.toString()) {
	    result = wrapAround(LLONG_MAX, LLONG_MIN, lhsbigInteger);
	} else if (types[0] == BasicType.UNSIGNED_INT.toString()
		|| types[0] == BasicType.UNSIGNED_LONG_INT.toString()
		|| types[0] == BasicType.UNSIGNED_LONG_LONG_INT.toString()) {
	    result = wrapAround(ULLONG_MAX, ULLONG_MIN, lhsbigInteger);
	}

	return result;
    }

    /**
     * Checks if the result overflows its maximum or minimum values when
     * comparing right hand side argument
     * 
     * @param rhsbigInteger
     *            Rhs argument of the given expression
     * @param types
     *            Base data type of the expression in abstract representation of
     *            given C code
     * @return Far left value of the wrapped around result or the initial rhs
     */
    private BigInteger rhswraparoundCheck(BigInteger rhsbigInteger,
	    String[] types) {
	BigInteger result = null;
	if (types[1] == BasicType.INT.toString()
		|| types[1] == BasicType.LONG_INT.toString()
		|| types[1] == BasicType.LONG_LONG_INT.toString()) {
	    result = wrapAround(LLONG_MAX, LLONG_MIN, rhsbigInteger);
	} else if (types[1] == BasicType.UNSIGNED_INT.toString()
		|| types[1] == BasicType.UNSIGNED_LONG_INT.toString()
		|| types[1] == BasicType.UNSIGNED_LONG_LONG_INT.toString()) {
	    result = wrapAround(ULLONG_MAX, ULLONG_MIN, rhsbigInteger);
	}

	return result;
    }

    /**
     * Checks if the result overflows its maximum or minimum values for bitwise
     * operations
     * 
     * @param type
     *            Promoted data type of the left operand of the expression
     * @param biResult
     *            Result of the given expression in a format of BigInteger
     * @return Far left value of the wrapped around result or the result itself
     */
    private Object overflow(String type, BigInteger biResult) {
	Object result = null;
	if (type == BasicType.INT.toString()
		|| type == BasicType.LONG_INT.toString()
		|| type == BasicType.LONG_LONG_INT.toString()) {
	    result = wrapAround(LLONG_MAX, LLONG_MIN, biResult);
	} else if (type == BasicType.UNSIGNED_INT.toString()
		|| type == BasicType.UNSIGNED_LONG_INT.toString()
		|| type == BasicType.UNSIGNED_LONG_LONG_INT.toString()) {
	    result = wrapAround(ULLONG_MAX, ULLONG_MIN, biResult);
	}

	return result;
    }

    /**
     * Convert Signed Integer to Integer with bigger range
     * 
     * @param UNIT_MAX
     *            Unsigned overflow max range
     * @param num
     *            Signed integer values
     * @return Unsigned converted signed integer value in BigInteger format
     */
    private BigInteger signedToUnsigned(BigInteger UNIT_MAX, BigInteger num) {
	BigInteger result = null;
	if (num.compareTo(biZero) < 0) {
	    // Add twos complement value to the overflown value
	    result = num.add(UNIT_MAX.add(biOne));
	} else {
	    result = num;
	}
	return result;
    }

    /**
     * Checks if the result overflows maximum and minimum limits of the
     * calculation and outputs the wrapped around values in its result.
     * 
     * @param UNIT_MAX
     *            Maximum value of the integer type for overflow checking
     * @param UNIT_MIN
     *            Mininmum value of the integer type for overflow checking
     * @param biResult
     *            Result of the given expression in a format of BigInteger
     * @return Far left value of the wrapped around result or the result itself
     */
    private BigInteger wrapAround(BigInteger UNIT_MAX, BigInteger UNIT_MIN,
	    BigInteger biResult) {
	BigInteger result = null;
	result = biResult;

	// Check if result overflows from the min and the max ranges of the unit
	// (eg, integer, long, long long)
	if (result.compareTo(UNIT_MAX) > 0 || result.compareTo(UNIT_MIN) < 0) {
	    // Range is total possible values calculated in BigInteger
	    BigInteger range = UNIT_MAX.add(biOne).subtract(UNIT_MIN);
	    // Reduce modulo the range
	    result = result.mod(range);
	    // Bring the result back into the range of the unit
	    if (result.compareTo(UNIT_MAX) > 0) {
		// The modulo above leaves a value in [0, range), so only the over-max branch can fire.
		// Each pass moves the value down by one full range. Example with the signed limits: a raw
		// sum of LLONG_MAX + 1 becomes LLONG_MIN.
		while (result.compareTo(UNIT_MAX) > 0) {
		    result = UNIT_MIN.add(result.subtract(UNIT_MAX))
			    .subtract(biOne);
		}
	    } else if (result.compareTo(UNIT_MIN) < 0) {
		while (result.compareTo(UNIT_MIN) < 0) {
		    result = UNIT_MAX.subtract(UNIT_MIN.subtract(result)).add(
			    biOne);
		}
	    }
	}
	return result;
    }

    @Override
    public Object process(CCastExpression node) throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CCommaExpression node) throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CCompoundLiteralExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CCompoundStatementExpression node)
	    throws CEvaluatorException {
	throw new UnsupportedOperationException();
    }

    @Override
    public Object process(CConstantExpression node) throws CEvaluatorException {
	Token constant = node.getConstant();
	if (constant.getTerminal() == InternalCParser.Terminal.INTEGER_CONSTANT) {
	    return CEvaluator.interpretIntegerLiteral(constant.getText());
	} else if (constant.getTerminal() == InternalCParser.Terminal.FLOATING_CONSTANT) {
	    return CEvaluator.interpretFloatLiteral(constant.getText());
	} else if (constant.getTerminal() == InternalCParser.Terminal.CHARACTER_CONSTANT) {
	    return CEvaluator.interpretCharacterLiteral(constant.getText());
	}
	// identifiers evaluate to 0
	else if (constant.getTerminal() == InternalCParser.Terminal.IDENTIFIER) {
	    return 0;
	} else {
	    throw new CEvaluatorException("Expression is not constant-valued: "
		    + constant.getText());
	}
    }

    @Override
    public Object process(CDefinedExpression expr) {
	/*
	 * Fake concrete value for predefined identifier if it's defined by
	 * macro. Otherwise return false constant.
	 */
	String macro = expr.getIdentifier().getText();
	// Only whether the name is defined matters; its value is never consulted.
	if (macroEnv.contains(macro))
	    return biOne;
	else
	    return biZero;
    }

    @Override
    public Object process(CElementAccessExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CFunctionCallExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CIdentifierExpression node)
	    throws CEvaluatorException {
	// Unlike most unhandled nodes, this returns BigInteger zero. That lets an unknown macro name
	// take part in arithmetic and comparisons as 0.
	return biZero; /* identifiers evaluate to 0 */
    }

    @Override
    public Object process(CPostfixUnaryExpression node)
	    throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CPrefixUnaryExpression node)
	    throws CEvaluatorException {
	Object result = null;
	// process unary plus operation
	if (node.getOperator()
		.getTerminal()
		.equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)) {
	    Object subExpression = node.getSubexpression().processUsing(this);
	    String subExpressionStr;
	    // Character constants are widened to their numeric code before conversion. Any other
	    // result must have a toString that BigInteger can parse, or NumberFormatException is
	    // thrown.
	    if (subExpression instanceof Character) {
		Long subExpressionInteger = (long) ((Character) subExpression);
		subExpressionStr = subExpressionInteger.toString();
	    } else {
		subExpressionStr = subExpression.toString();
	    }
	    result = new BigInteger(subExpressionStr);
	}
	// process unary minus (negative) operation
	else if (node.getOperator()
		.getTerminal()
		.equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN)) {
	    Object subExpression = node.getSubexpression().processUsing(this);
	    String subExpressionStr;
	    if (subExpression instanceof Character) {
		Long subExpressionInteger = (long) ((Character) subExpression);
		// Negation is applied after parsing. So a negative operand such as -5 yields 5.
		subExpressionStr = subExpressionInteger.toString();
	    } else {
		subExpressionStr = subExpression.toString();
	    }
	    result = new BigInteger(subExpressionStr).negate();
	}
	// process unary bitwise complement operation
	else if (node.getOperator()
		.getTerminal()
		.equals(InternalCParser.Terminal.LITERAL_STRING_TILDE)) {
	    // result = bitwise negation
	    Object subExpression = node.getSubexpression().processUsing(this);
	    String subExpressionStr;
	    if (subExpression instanceof Character) {
		Long subExpressionInteger = (long) ((Character) subExpression);
		subExpressionStr = subExpressionInteger.toString();
	    } else {
		subExpressionStr = subExpression.toString();
	    }
	    // BigInteger.not gives -(x + 1) with no width limit. For example, ~0 is -1, not an
	    // unsigned all-ones value.
	    result = new BigInteger(subExpressionStr).not();
	}
	// process unary logical negation operation
	else if (node.getOperator()
		.getTerminal()
		.equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION)) {
	    // if subexpr is nonzero, then result = 0
	    // if subexpr is zero, then result = 1
	    Object subExpression = node.getSubexpression().processUsing(this);
	    String subExpressionStr;
	    if (subExpression instanceof Character) {
		Long subExpressionInteger = (long) ((Character) subExpression);
		subExpressionStr = subExpressionInteger.toString();
	    } else {
		subExpressionStr = subExpression.toString();
	    }
	    if (new BigInteger(subExpressionStr).compareTo(biZero) != 0) { // nonzero
		result = biZero;
	    } else { // zero
		result = biOne;
	    }
	}
	// Operators other than +, -, ~ and ! yield null.
	return result;
    }

    @Override
    public Object process(CSizeofExpression node) throws CEvaluatorException {
	return 0;
    }

    @Override
    public Object process(CStringLiteralExpression node)
	    throws CEvaluatorException {
	String text = node.toString();
	return CEvaluator.interpretStringLiteral(text);
    }

    @Override
    public Object process(CTernaryExpression node) throws CEvaluatorException {
	// define
	Object result = null;

	// check node testExpression condition
	Object testExpression = node.getTestExpression().processUsing(this);
	// Only the selected branch is evaluated, as in C. The test matches only BigInteger zero. An
	// Integer 0 from an unhandled node counts as true.
	if (!biZero.equals(testExpression)) {
	    result = node.getThenExpression().processUsing(this);
	} else if (biZero.equals(testExpression)) {
	    result = node.getElseExpression().processUsing(this);
	}

	return result;
    }
}
