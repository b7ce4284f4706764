/*
 * Infers the C type of each expression node and of the declarations those expressions name. The
 * process overloads act as a per-node-kind visitor. Operand types come from Type.of, and
 * qualifiers are stripped with Type.unqualifiedTypeOf before operator rules run. Identifiers,
 * member accesses, struct tags and typedef names are resolved to their declaring token through
 * CVPG and NameBinding. The declaring declaration's specifiers and declarator are then turned into
 * basic, defined, struct/union, function or function-pointer types, wrapped in qualifiers,
 * pointers and arrays. Forms it does not handle return null or throw
 * UnsupportedOperationException. The only instance state is the zero sentinel for pointer depth.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CAbstractDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectAbstractDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CEnumerator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
import org.selverio.internal.core.transformation.c.syntax.generated.CPointer;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrimitiveTypeSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeName;
import org.selverio.internal.core.transformation.c.syntax.generated.CTypeQualifier;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Processor whose results are Type objects; unhandled shapes surface as null results or unchecked
 * exceptions rather than TypeCheckException in the code shown.
 */
final class OldTypeComputer implements ICExpressionProcessor<Type, TypeCheckException> {
	
	/**
	 * Depth value meaning "no function-pointer levels"; getFunctionPointerDepth returns it when no
	 * match is found, and process(ASTNode, Token) takes the function-pointer path only when the
	 * depth is above it.
	 */
	private int NOT_A_POINTER = 0;
	
	/**
	 * Adjacent literal tokens are concatenated: each token's unescaped body length is summed and
	 * one is added for the terminating NUL. For "ab" "c\n" that is 2 + 2 + 1 = 5, giving a char
	 * array with dimensions {5}. If any token has the L prefix, the whole literal becomes a
	 * wchar_t array, modelled as a DefinedType over INT.
	 */
	@Override
	public Type process(final CStringLiteralExpression expr) {
		// One-element arrays; the dimension array is passed directly to ArrayType as its single
		// dimension entry.
		final boolean[] wide = {false};
		final int[] dimension = {0};
		for (final Token t : expr.getLiterals()) {
			dimension[0] += unescape(removeQuotes(t.getText())).length();
			if (t.getText().startsWith("L"))
				wide[0] = true;
		}
		dimension[0]++;
		if (wide[0])
			return new ArrayType(new DefinedType("wchar_t", BasicType.INT), dimension);
		return new ArrayType(BasicType.CHAR, dimension);
	}

	/**
	 * Removes the opening quote (with or without the L prefix) and then the closing one, so L"hi"
	 * becomes hi; text without quotes passes through unchanged.
	 */
	private String removeQuotes(final String text) {
		return removeTrailingQuote(removeLeadingQuote(text));
	}

	/**
	 * The two-character L" prefix is tested before the bare quote so that the L is also dropped.
	 */
	private String removeLeadingQuote(final String text) {
		if (text.startsWith("L\""))
			return text.substring(2);
		if (text.startsWith("\""))
			return text.substring(1);
		return text;
	}

	private String removeTrailingQuote(final String text) {
		if (text.endsWith("\""))
			return text.substring(0, text.length() - 1);
		return text;
	}

	/**
	 * Copies plain characters one by one. At each backslash, escapeCharAtIndex appends the decoded
	 * character and returns how many input characters it consumed, so the index jumps past the
	 * whole escape.
	 */
	private String unescape(final String text) {
		final StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			final char ch = text.charAt(i);
			if (ch == '\\') {
				i += escapeCharAtIndex(i, text, sb);
				continue;
			}
			sb.append(ch);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Greedy hex escape: a backslash, x, then one or more hex digits. All following hex digits are
	 * consumed as one escape.
	 */
	private static final Pattern HEX_ESCAPE = Pattern.compile("\\\\x([0-9A-Fa-f]+)");

	/**
	 * Octal escape form accepted here: a backslash followed by exactly three digit characters.
	 */
	private static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-9][0-9][0-9])");

	/**
	 * Decodes the escape that starts at index and returns its length in input characters. Hex is
	 * tried first, then three-digit octal, then a two-character simple escape. A lone trailing
	 * backslash is copied as is with length 1. find() searches the whole remainder, so the start()
	 * == 0 check ensures the match begins at this backslash. For example, the remainder \x41rest
	 * appends char 65 and returns 4.
	 */
	private int escapeCharAtIndex(final int index, final String text, final StringBuilder sb) {
		final String substring = text.substring(index);
		Matcher m = HEX_ESCAPE.matcher(substring);
		if (m.find() && m.start() == 0) {
			sb.append(hexChar(m.group(1)));
			return m.end();
		}
		m = OCTAL_ESCAPE.matcher(substring);
		if (m.find() && m.start() == 0) {
			sb.append(octalChar(m.group(1)));
			return m.end();
		}
		if (substring.length() >= 2) {
			sb.append(simpleEscapeChar(substring.charAt(1)));
			return 2;
		}
		sb.append("\\");
		return 1;
	}

	/**
	 * Parses the digits in base 16 and narrows the int to a char, keeping the low 16 bits. Digit
	 * runs too long for an int throw NumberFormatException, which yields '?'.
	 */
	private char hexChar(final String code) {
		try {
			return (char) Integer.parseInt(code, 16);
		}
		catch (final NumberFormatException e) {
			return '?';
		}
	}

	/**
	 * Base-8 counterpart of hexChar; digits that Integer.parseInt rejects in radix 8 yield '?'.
	 */
	private char octalChar(final String code) {
		try {
			return (char) Integer.parseInt(code, 8);
		}
		catch (final NumberFormatException e) {
			return '?';
		}
	}

	/**
	 * Maps the C single-letter escapes to their control-character codes. Any other character, such
	 * as a backslash, quote or question mark, stands for itself.
	 */
	private char simpleEscapeChar(final char ch) {
		switch (ch) {
		case 'a': return 7;
		case 'b': return 8;
		case 'f': return 12;
		case 'n': return 10;
		case 'r': return 13;
		case 't': return 9;
		case 'v': return 11;
		default: return ch;
		}
	}
	
	
	/**
	 * Chooses the type from the constant token's terminal kind. An IDENTIFIER token is typed INT.
	 * Any other terminal throws IllegalStateException carrying the terminal name.
	 */
	@Override
	public Type process(final CConstantExpression expr) {
		final Token constant = expr.getConstant();
		if (constant.getTerminal() == Terminal.INTEGER_CONSTANT) {
			return typeOfIntConstant(constant.getText());
		}
		else if (constant.getTerminal() == Terminal.FLOATING_CONSTANT) {
			return typeOfFloatConstant(constant.getText());
		}
		else if (constant.getTerminal() == Terminal.CHARACTER_CONSTANT) { 
			return typeOfCharacterConstant(constant.getText());
		}
		// FIXME i know this is wrong, this is parser error
		else if (constant.getTerminal() == Terminal.IDENTIFIER) { 
			return BasicType.INT;
		}
		
		// finish when we need a different type
		throw new IllegalStateException(constant.getTerminal().toString());
	}
	
	/**
	 * Suffixes are tested longest first, so ull is not taken for l and ll is not taken for l.
	 * Unsuffixed hex and octal values go through int, unsigned int, long long and unsigned long
	 * long ranges in turn. Unsuffixed decimals go only through int and long long. For example,
	 * 0xFFFFFFFF (4294967295) exceeds 2147483647 and becomes UNSIGNED_INT, while decimal
	 * 4294967295 becomes LONG_LONG_INT. Values beyond every range return null.
	 */
	private BasicType typeOfIntConstant(String constant) {
		constant = constant.toLowerCase();
		
		if (constant.endsWith("ull") || constant.endsWith("llu"))
			return BasicType.UNSIGNED_LONG_LONG_INT;
		if (constant.endsWith("ul") || constant.endsWith("lu"))
			return BasicType.UNSIGNED_LONG_INT;
		if (constant.endsWith("ll"))
			return BasicType.LONG_LONG_INT;
		if (constant.endsWith("l"))
			return BasicType.LONG_INT;
		if (constant.endsWith("u"))
			return BasicType.UNSIGNED_INT;

		BigInteger value = BigInteger.ZERO;

		// hex and octal constants without suffixes
		// length check prevents 0 from going here
		if ((constant.length() > 2 && constant.startsWith("0x"))
				|| (constant.length() > 1 && constant.startsWith("0"))) {
			if (constant.startsWith("0x")) {
				value = new BigInteger(constant.substring(2), 16);
			}
			else if (constant.startsWith("0")) {
				value = new BigInteger(constant.substring(1), 8);
			}
			if (value.compareTo(new BigInteger("-2147483648")) >= 0 && 
				value.compareTo(new BigInteger("2147483647")) <= 0) 
			{ 
				return BasicType.INT;
			}
			if (value.compareTo(BigInteger.ZERO) >= 0 && 
				value.compareTo(new BigInteger("4294967295")) <= 0) {
					return BasicType.UNSIGNED_INT;
			}
			if (value.compareTo(new BigInteger("-9223372036854775808")) >= 0 && 
				value.compareTo(new BigInteger("9223372036854775807")) <= 0) {
					return BasicType.LONG_LONG_INT;
			}
			if (value.compareTo(BigInteger.ZERO) >= 0 && 
				value.compareTo(new BigInteger("18446744073709551615")) <= 0) {		
					return BasicType.UNSIGNED_LONG_LONG_INT;
			}
		}
		else {
		value = new BigInteger(constant);
		if (value.compareTo(new BigInteger("-2147483648")) >= 0 && 
			value.compareTo(new BigInteger("2147483647")) <= 0) 
		{ 
			return BasicType.INT;
		}
		if (value.compareTo(new BigInteger("-9223372036854775808")) >= 0 && 
			value.compareTo(new BigInteger("9223372036854775807")) <= 0) {
				return BasicType.LONG_LONG_INT;
		}
		}
		// Reached only when the value fits none of the tested ranges, e.g. a decimal above
		// 9223372036854775807.
		return null;
	}
	
	//from terminal to value
	public long valueOf(CConstantExpression expr){
		// Integer and floating constants share valueOfIntConstant. A character constant loses its
		// L prefix and its surrounding quotes, is unescaped, and yields its first character's
		// code, so '\n' gives 10. Empty token text gives 0. Other terminals give Long.MIN_VALUE.
		final Token constant = expr.getConstant();
		if (constant.getTerminal() == Terminal.INTEGER_CONSTANT) {
			return valueOfIntConstant(constant.getText());
		}
		else if (constant.getTerminal() == Terminal.FLOATING_CONSTANT) {
			return valueOfIntConstant(constant.getText());
		}
		else if (constant.getTerminal() == Terminal.CHARACTER_CONSTANT) { 

			String constantString = constant.getText();
			if (constantString.equals("")) {
				return 0;
			}
			if(constantString.startsWith("L")) {
				constantString = constantString.substring(1);
			}
			constantString = unescape(constantString.substring(1, constantString.length() - 1));
			
			return constantString.charAt(0);

		}
		
		// should not go here
		return Long.MIN_VALUE;
	
	}
	
	// assumes character constants are not handled here
	private long valueOfIntConstant(String constantString) {
		// Strips the suffix by length: three characters for ull/llu, two for ul/lu/ll, one for
		// l/u. For example, 0x10UL becomes 0x10 and then 16. The hex test runs before the fraction
		// test, so the digit e in 0x1e is read as hex, not as an exponent.
		constantString = constantString.toLowerCase();

		if (constantString.endsWith("ull") || constantString.endsWith("llu")) {
		    constantString = constantString.substring(0, constantString.length() - "ull".length());
		} else if (constantString.endsWith("ul") || constantString.endsWith("lu") || constantString.endsWith("ll")) {
		    constantString = constantString.substring(0, constantString.length() - "ul".length());
		} else if (constantString.endsWith("l") || constantString.endsWith("u")) {
		    constantString = constantString.substring(0, constantString.length() - "l".length());
		}

		Long value = (long)0;

		//addressing the fraction constant.
		if (constantString.startsWith("0x")) {
			value = Long.parseLong(constantString.substring(2), 16);
		} else if (constantString.equals("")) {
			return 0;
		} else if (constantString.indexOf(".") >=0 || constantString.indexOf("e") >= 0) {
			Float floatValue;
		    floatValue = Float.parseFloat(constantString);
			value = floatValue.longValue();
		} else if (constantString.length() > 1 && constantString.startsWith("0")) {
			value = Long.parseLong(constantString.substring(1), 8);
		} else {
			value = Long.parseLong(constantString);
		}
		
		return value;
	}
	
	// todo: hex float
	private BasicType typeOfFloatConstant(String constant) {
		// Only the last character decides: 1.0f becomes FLOAT, 1.0L becomes LONG_DOUBLE after
		// lowercasing, and anything else becomes DOUBLE.
		constant = constant.toLowerCase();
		if (constant.endsWith("f")) return BasicType.FLOAT;
		if (constant.endsWith("l")) return BasicType.LONG_DOUBLE;
		return BasicType.DOUBLE;
	}

	/**
	 * A plain character constant has type int, as in C. The L form gets the wchar_t defined type
	 * over INT.
	 */
	private Type typeOfCharacterConstant(final String constant) {
		if (constant.startsWith("L"))
			return new DefinedType("wchar_t", BasicType.INT);
		return BasicType.INT;
	}

	/**
	 * Types the array operand, strips its qualifiers, and takes one level of indexing via
	 * processReference. An access without a subscript throws.
	 */
	@Override
	public Type process(final CArrayAccessExpression expr) {
		final Type qualifiedType = Type.of(expr.getArray());
		final Type type = Type.unqualifiedTypeOf(qualifiedType);
		if (expr.getSubscript() != null) return processReference(type);
		throw new UnsupportedOperationException();
	}

	/**
	 * Type after one level of indexing or dereference. One typedef layer is unwrapped first. A
	 * pointer yields its pointee. A one-dimensional array yields its element type. A
	 * multi-dimensional array keeps all but its first dimension entry, so {2, 3} becomes {3}.
	 * Anything else throws.
	 */
	private Type processReference(Type type) {
		// Only one DefinedType layer is removed, so a typedef that names another typedef still
		// fails the array-or-pointer check below.
		type = convertTypedef(type);
		if (!(type instanceof ArrayType) && !(type instanceof PointerType))
			throw new UnsupportedOperationException();
		Type oldType = null;
		int[] oldDimensions, newDimension;
		if (type instanceof ArrayType) {
			oldDimensions = ((ArrayType)type).getDimensions();
			oldType = ((ArrayType)type).getElementType();
			if (oldDimensions == null) throw new UnsupportedOperationException();
			else if (oldDimensions.length == 1)
				return oldType;
			newDimension = new int[oldDimensions.length - 1];
			for (int i = 0; i < newDimension.length; i++)
				newDimension[i] = oldDimensions[i + 1];
			return new ArrayType(oldType, newDimension);
		}
		return ((PointerType)type).getTypePointedTo();
	}

	/**
	 * An assignment has the type of its left operand, with qualifiers stripped by
	 * Type.unqualifiedTypeOf.
	 */
	@Override
	public Type process(final CAssignmentExpression expr) {
		return Type.unqualifiedTypeOf(Type.of(expr.getUnaryExpression()));
	}

	/**
	 * Dispatches on the operator token's terminal to one helper per operator group. Each helper
	 * types both operands through Type.of before applying its rule. Operators outside these groups
	 * throw.
	 */
	@Override
	public Type process(final CBinaryExpression expr) {
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS))
			return processAddition(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN))
			return processSubtraction(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH))
			return processMultAndDiv(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PERCENT))
			return processMod(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN))
			return processBitWiseShift(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_EQUALS)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS))
			return processRelational(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EQUALS_EQUALS)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION_EQUALS))
			return processEquality(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_CARET)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_VBAR))
			return processBitwise(expr);
		else if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND)
				|| expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_VBAR_VBAR))
			return processLogical(expr);

		// shouldn't reach here
		throw new UnsupportedOperationException();
	}

	/**
	 * Two basic operands give BOOL. If neither is basic, an array on the left (or, failing that,
	 * on the right) leads to BOOL. Otherwise at least one side must be a pointer for BOOL, and
	 * anything else gives null.
	 */
	private Type processLogical(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);

		// the result type of a logical expression is always bool (or int, whatever)
		if (leftType instanceof BasicType && rightType instanceof BasicType)
			return BasicType.BOOL;
		else if (leftType instanceof ArrayType)
			leftType = ((ArrayType)leftType).convertToPointer();
		else if (rightType instanceof ArrayType)
			rightType = ((ArrayType)rightType).convertToPointer();
		else 
			if (!(leftType instanceof PointerType) && !(rightType instanceof PointerType))
				return null;
		return BasicType.BOOL;
	}

	/**
	 * Both operands must be integer basic types. The result is the common type from
	 * BasicType.getArithMeticReturnType; any other mix gives null.
	 */
	private Type processBitwise(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (!(leftType instanceof BasicType) || !(rightType instanceof BasicType) ||
				!((BasicType) leftType).isInteger() || !((BasicType) rightType).isInteger()) 
			return null;
		return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType);
	}

	private Type processEquality(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof BasicType && rightType instanceof BasicType)
			return BasicType.BOOL;
		// Arrays decay to pointers before the pointer checks, so comparing int a[3] with an int
		// pointer gives BOOL.
		if (leftType instanceof ArrayType)
			leftType = ((ArrayType)leftType).convertToPointer();
		if (rightType instanceof ArrayType)
			rightType = ((ArrayType)rightType).convertToPointer();
		if (leftType instanceof PointerType && rightType instanceof PointerType)
			return BasicType.BOOL;
		// A pointer compared with a VOID or INT typed operand is also accepted. Other
		// pointer-with-basic pairs give null.
		if ((leftType instanceof PointerType && rightType.equals(BasicType.VOID)) ||
				(rightType instanceof PointerType && leftType.equals(BasicType.VOID)))
			return BasicType.BOOL;
		if ((leftType instanceof PointerType && rightType.equals(BasicType.INT)) ||
				(rightType instanceof PointerType && leftType.equals(BasicType.INT)))
			return BasicType.BOOL;
		return null;
	}

	/**
	 * Every branch returns BOOL, including mixed or non-basic operands; the operands are still
	 * typed through Type.of before the result is returned.
	 */
	private Type processRelational(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (!((BasicType) leftType).isReal() || !((BasicType) rightType).isReal())
				return BasicType.BOOL;
			return BasicType.BOOL;
		}
		if (leftType instanceof ArrayType)
			leftType = ((ArrayType)leftType).convertToPointer();
		if (rightType instanceof ArrayType)
			rightType = ((ArrayType)rightType).convertToPointer();
		if (leftType instanceof PointerType && rightType instanceof PointerType)
			return BasicType.BOOL;
		return BasicType.BOOL;
	}

	/**
	 * The result is the promoted type of the left operand only; the right operand just has to be
	 * an integer type. Non-basic operands give null.
	 */
	private Type processBitWiseShift(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (!((BasicType)leftType).isInteger() || !((BasicType)rightType).isInteger()) 
				return null;
			return ((BasicType)leftType).getPromotedType();
		}
		return null;
	}
	
	/**
	 * Both operands must be integer basic types; the result is their common arithmetic type.
	 */
	private Type processMod(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (!((BasicType)leftType).isInteger() || !((BasicType)rightType).isInteger())
				return null;
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType);
		}
		return null;
	}

	/**
	 * Any two basic operands, integer or floating, give their common arithmetic type; pointers and
	 * aggregates give null.
	 */
	private Type processMultAndDiv(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof BasicType && rightType instanceof BasicType)
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType)rightType);
		return null;
	}

	/**
	 * Pointer plus integer, in either order, returns the pointer operand's type exactly as Type.of
	 * produced it, qualifiers included. Two basic operands give their common arithmetic type. Any
	 * other mix gives null.
	 */
	private Type processAddition(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof ArrayType)
			leftType = ((ArrayType)leftType).convertToPointer();
		if (rightType instanceof ArrayType)
			rightType = ((ArrayType)rightType).convertToPointer();
		if (leftType instanceof PointerType && rightType instanceof BasicType 
				&& ((BasicType) rightType).isInteger()) {
			return qualifiedLeftType;
		}
		if (leftType instanceof BasicType && rightType instanceof PointerType
				&& ((BasicType)leftType).isInteger()) {
			return qualifiedRightType;
		}
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType);
		}
		return null;
	}

	/**
	 * Pointer minus pointer gives ptrdiff_t, modelled as a DefinedType over LONG_INT. Pointer
	 * minus integer keeps the left operand's full type. Integer minus pointer matches no case and
	 * gives null.
	 */
	private Type processSubtraction(final CBinaryExpression expr) {
		final Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		final Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		if (leftType instanceof ArrayType)
			leftType = ((ArrayType)leftType).convertToPointer();
		if (rightType instanceof ArrayType)
			rightType = ((ArrayType)rightType).convertToPointer();
		if (leftType instanceof PointerType && rightType instanceof PointerType)
			return new DefinedType("ptrdiff_t", BasicType.LONG_INT);
		if (leftType instanceof PointerType && rightType instanceof BasicType &&
				((BasicType)rightType).isInteger()) 
		{
			return qualifiedLeftType;
		}
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.getArithMeticReturnType((BasicType)leftType, (BasicType)rightType);
		}
		return null;
	}

	/**
	 * Types the cast's type name with no identifier token. Then one pointer level is added for
	 * each CPointer node under the type name, along with any qualifiers found there.
	 */
	@Override
	public Type process(final CCastExpression expr) {
		final CTypeName typeName = expr.getTypeName();
		return wrapPointerType(process(typeName, null), typeName);
	}

	/**
	 * A comma expression takes the type of its right operand.
	 */
	@Override
	public Type process(final CCommaExpression expr) {
		return Type.of(expr.getRhs());
	}

	@Override
	public Type process(final CCompoundLiteralExpression expr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Type process(final CCompoundStatementExpression expr) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Resolves the member name to its declaring token and types it from the enclosing struct
	 * member declaration. It returns null when binding fails or the token is not inside a struct
	 * declaration.
	 */
	@Override
	public Type process(final CElementAccessExpression expr) {
		final Token token = followNameBinding(expr.getIdentifier());
		if (token == null) return null;
		final CStructDeclaration structDeclaration = token.findNearestAncestor(CStructDeclaration.class);
		if (structDeclaration != null)
			return process(structDeclaration, token);
			
		return null;
	}

	/**
	 * The callee is typed only when it is an identifier, a member access or a prefix unary
	 * expression; any other callee gives null. A function type yields its return type. A pointer
	 * is followed through any number of pointer levels to a function type, so int (**pp)(void)
	 * still yields INT. A non-function target gives null.
	 */
	@Override
	public Type process(final CFunctionCallExpression expr) {
		final ICExpression funcName = expr.getFunction();
		if (funcName == null) return null;
		Type type = null;
		if(funcName instanceof CIdentifierExpression)
			type = Type.unqualifiedTypeOf(process((CIdentifierExpression)funcName));
		else if (funcName instanceof CElementAccessExpression) 
			type = Type.unqualifiedTypeOf(process((CElementAccessExpression)funcName));
		else if (funcName instanceof CPrefixUnaryExpression) 
			type = Type.unqualifiedTypeOf(process((CPrefixUnaryExpression)funcName));
		
		if (type != null && type instanceof FunctionType)
			return ((FunctionType)type).getReturnType();
		else if (type != null && type instanceof PointerType) {
			// follow pointers down to the function type
			Type pointedToType = ((PointerType)type).getTypePointedTo();
			while (!(pointedToType instanceof FunctionType)) {
				if (!(pointedToType instanceof PointerType))
					return null;
				pointedToType = ((PointerType)pointedToType).getTypePointedTo();
			}
			return ((FunctionType)pointedToType).getReturnType();
		}
		return null;
	}

	/**
	 * followNameBinding falls back to the token itself when no declaration is found. A resolved
	 * token at the same offset as the identifier therefore means "unbound", and null is returned.
	 * Otherwise the declaring token's enclosing nodes are tried in a fixed order: enumerator,
	 * parameter, declaration, then function definition.
	 */
	@Override
	public Type process(final CIdentifierExpression expr) {
		final Token token = followNameBinding(expr.getIdentifier());
		if (token != null && token.getOffset() != expr.getIdentifier().getOffset()) {
			// type: enum value
			final CEnumerator enumeratedValue = token.findNearestAncestor(CEnumerator.class);
			if (enumeratedValue != null)
				return BasicType.INT;
	
			// type: function parameter
			final CParameterDeclaration paramDeclaration = token.findNearestAncestor(CParameterDeclaration.class);
			if (paramDeclaration != null)
				return process(paramDeclaration, token);
			
			// type: variable declaration
			final CDeclaration declaration = token.findNearestAncestor(CDeclaration.class);
			if (declaration != null)
				return process(declaration, token);
			
			// type: function name
			final CFunctionDefinition funcDefinition = token.findNearestAncestor(CFunctionDefinition.class);
			if (funcDefinition != null)
				return process(funcDefinition.getDeclarator(), 
						funcDefinition.getDeclarationSpecifiers(),
						funcDefinition.getDeclarationList());
		}
		else {
			return null;
		}
		return null;
	}

	/**
	 * Builds a FunctionType. Parameter types come from the prototype list, or else from old-style
	 * per-parameter declarations. The return type comes from the specifiers. Pointer levels from
	 * the declarator are added last via wrapFunctionReturnType. For example, char *f(int, ...)
	 * gives a FunctionType whose return is a pointer to CHAR and whose parameters are INT plus an
	 * EllipsisType.
	 */
	public Type process(final CDeclarator declarator, final IASTListNode<ICDeclarationSpecifier> declSpecifiers,
			final IASTListNode<ICDeclaration> declarationLists) {
		final ArrayList<Type> parameterType = new ArrayList<Type>();
		Type returnType = null;
		final CParameterTypeList paramTypeList = declarator.getDirectDeclarator().getParameterTypeList();
		if (paramTypeList != null) {
			if (paramTypeList.getParameterList() != null) {
				for (final CParameterDeclaration parameter : paramTypeList.getParameterList()) {
					Type calculatedParamType = process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator()));
					// a lone VOID parameter means an empty parameter list
					if (paramTypeList.getParameterList().size() == 1 && calculatedParamType.equals(BasicType.VOID))
						break;
					parameterType.add(calculatedParamType);
				}
			}
			if (paramTypeList.getEllipsis() != null) {
				parameterType.add(new EllipsisType());
			}
		}
		// old-style (K&R) parameter declarations
		else {
			if (declarationLists != null) {
				// Each init declarator in each old-style declaration adds one parameter, typed
				// from that whole declaration and the declarator's identifier.
				for (ICDeclaration parameter : declarationLists) {
					for (final CInitDeclarator initDecl : parameter.findAll(CInitDeclarator.class)) {
						final CDeclarator decl = initDecl.findFirst(CDeclarator.class);
						if (decl != null)
							parameterType.add(process((ASTNode) parameter, DeclaratorUtil.getDeclaratorIdentifier(decl)));
					}
				}
			}
		}
	
		Token typeDefToken = null;
		LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
		ArrayList<CTypeQualifier> typeQualifiers = new ArrayList<CTypeQualifier>();
		// A struct or union specifier resolves its tag to the tagged declaration. An enum gives
		// INT. Qualifiers are collected for later. A typedef name ends the scan, so specifiers
		// after it are ignored.
		for (final ICDeclarationSpecifier specifier : declSpecifiers) {
			if (specifier instanceof CStructOrUnionSpecifier) {
				final Token structTag = ((CStructOrUnionSpecifier) specifier).getIdentifier();
				// try to get the declaration based on the struct tag
				final Token structDeclToken = followNameBinding(structTag);
				
				if (structDeclToken != null) {
					final CDeclaration decl = structDeclToken.findNearestAncestor(CDeclaration.class);
					returnType = process(decl, null);
				}
				continue;
			}
			else if (specifier instanceof CPrimitiveTypeSpecifier) {
				final Terminal terminal = ((CPrimitiveTypeSpecifier) specifier).getType().getTerminal();
				if (terminal.equals(Terminal.TYPEDEF_NAME)) { 
					typeDefToken = ((CPrimitiveTypeSpecifier) specifier).getType();
					break;
				}
				typeTerminals.add(terminal);
			} else if (specifier instanceof CEnumSpecifier) {
				returnType = BasicType.INT;
				continue;
			} else if (specifier instanceof CTypeQualifier) 
				typeQualifiers.add((CTypeQualifier) specifier);
		}
			
		// Primitive terminals and the collected qualifiers are used only when no struct, union or
		// enum already set the return type; the typedef branch does not apply them.
		if (typeDefToken == null) { 
			if (returnType == null) {
				returnType = BasicType.processBasicType(typeTerminals);
				if (typeQualifiers != null) {
					for (final CTypeQualifier typeQualifier : typeQualifiers) 
						returnType = wrapQualifier(returnType, typeQualifier);
				}
			}
		} else {
			// we need to resolve this with name binding, find the definition of the typedef in the tree, and resolve further if return type in it isn't basic type.
			final Token typedefDefinition = followNameBinding(typeDefToken);
			// The typedef's own declaration is typed with a null token, and the result is named
			// after the typedef as a DefinedType.
			final CDeclaration decl = typedefDefinition.findNearestAncestor(CDeclaration.class);
			returnType = new DefinedType(typeDefToken.getText(), process(decl, null));
		}
		
		return new FunctionType(wrapFunctionReturnType(declarator, returnType), parameterType);
	}

	/**
	 * When the declarator has a pointer chain, one PointerType is added per chain link, and then
	 * every qualifier in the chain is applied outside them. For example, int **f(void) gives a
	 * pointer to a pointer to INT. Without a pointer, the method recurses into the parenthesised
	 * inner declarator. The recursion ends when that declarator is null.
	 */
	private Type wrapFunctionReturnType(final CDeclarator decl, final Type funcType) {
		Type wrappedType = funcType;
		if (decl != null) {
			if (decl.getPointer() != null) {
				final Iterable<CTypeQualifier> typeQualifiers = decl.getPointer().findAll(CTypeQualifier.class);
				CPointer temp = decl.getPointer();
				// create one pointer
				wrappedType = new PointerType(wrappedType);
				while (temp.getPointer() != null) {
					// keep wrapping pointers
					wrappedType = new PointerType(wrappedType);
					temp = temp.getPointer();
				}
				for (final CTypeQualifier typeQualifier : typeQualifiers) 
					wrappedType = wrapQualifier(wrappedType, typeQualifier);
			}
			else if (decl.getDirectDeclarator() != null) {
				wrappedType = wrapFunctionReturnType(decl.getDirectDeclarator().getDeclarator(),wrappedType);
			}
		}
		return wrappedType;
	}
	
	/**
	 * 
	 * @param declaration
	 *            From these {@link ASTNode}s will be retrieved the type of a
	 *            variable or function identified using <code>token</code>
	 * @param token
	 *            A {@link Token} representing an identifier to a variable or is
	 *            <code>null</code> if we want the return type or the parameter list
	 */
	public Type process(ASTNode declaration, Token token) {
		// Main declaration typer. It returns null for a null declaration. followToDeclaration may
		// replace the declaration and token, e.g. to follow a parameter whose type is a typedef to
		// the typedef's declaration. Function pointers are handled by processFunctionPointer.
		// Functions are typed from a matching definition or from the first declarator. Other
		// declarations become struct/union, enum, typedef or basic types. Finally wrapType adds
		// qualifiers, pointers and arrays.
		if (declaration == null) return null;
		
		Type declarationType = null;
		final TokenAndDeclarationBundle bundle = followToDeclaration(declaration, token);

		if (bundle.getDeclaration() != null) {
			declaration = bundle.getDeclaration();
			token = bundle.getToken();
		}
		final boolean isFunction = isFunction(declaration, token);
		int depth = NOT_A_POINTER;
		if (isFunction) depth = getFunctionPointerDepth(declaration, token);
		if (depth > NOT_A_POINTER) {
			return processFunctionPointer(declaration, token, depth);
		}
		//in case the decl and token have either parathesis or start could have parameter declarations. 
		if(isFunction){
			// Looks through every reference to the function name. A reference that is not inside
			// an identifier expression is a declaring occurrence. If it lies in a function
			// definition whose declared name has the same text, the function type is built from
			// that definition.
			for(Token followedToken: reverseNameBinding(token)){
				if(followedToken != null){
					CIdentifierExpression funcIdentifier = followedToken.findNearestAncestor(CIdentifierExpression.class);
					//whatever is this is the function declaration and not the use of the function somewhere else. 
					if(funcIdentifier == null){
						CFunctionDefinition funcDef = followedToken.findNearestAncestor(CFunctionDefinition.class);
						if(funcDef != null){
							// In a definition like f(int x), the name sits in the inner direct
							// declarator of the parameter-list direct declarator, two levels down.
							Token functionName = funcDef.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier();
							//double checking if it is the same function. 
							if(functionName .getText().equals(followedToken.getText()))
								return process(funcDef.getDeclarator(), funcDef.getDeclarationSpecifiers(),
										funcDef.getDeclarationList());
						}
					}
				}
			}
		}
		if (isFunction) {
			// Fallback for prototypes: only the first init declarator of the declaration is typed,
			// so a function declared after another declarator in the same declaration is typed
			// from that first one.
			if (declaration instanceof CDeclaration)
				return process(((CDeclaration) declaration).getInitDeclaratorList().get(
							0).getDeclarator(), ((CDeclaration) declaration).getDeclarationSpecifiers(), null);
		} else {
			final CStructOrUnionSpecifier structSpecifier = declaration.findFirst(CStructOrUnionSpecifier.class);
			if (structSpecifier != null) {
				// TODO implement correct struct and/or union support
				final Token structTag = structSpecifier.getIdentifier();
				// A tag without a member list, such as struct s *p, is resolved through binding to
				// the declaration that carries the tag. If the tag resolves to a different token,
				// that declaration is typed and then wrapped with this declaration's qualifiers,
				// pointers and arrays.
				if (structSpecifier.getStructDeclarationList() == null) {
					// try to get the declaration based on the struct tag
					final Token structTagToken = followNameBinding(structTag);
					if (structTagToken != null && structTagToken.getOffset() != structTag.getOffset()) {
						final CDeclaration decl = structTagToken.findNearestAncestor(CDeclaration.class);
						return wrapType(declaration, token, process(decl, null));
					}
				}

				// structure tag should go with a new type: structures can have no identifier
				if (structTag != null) {
					// The struct or union type is identified by the tag token's text and the
					// member list's text; either is an empty string when absent, so anonymous
					// aggregates are told apart only by their members.
					if (structSpecifier.struct())
						declarationType = new StructType(structTag.toString(),
								structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString());
					else
						declarationType = new UnionType(structTag.toString(),
								structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString());
				} else {
					if (structSpecifier.struct())
						declarationType = new StructType("",
								structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString());
					else
						declarationType = new UnionType("",
								structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString());
				}
			} else {
				Token typedefToken = null;
				LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
				IASTListNode<ICDeclarationSpecifier> declSpecs = null;
				// These will not be applicable to function definitions from
				// what I see here
				if (declaration instanceof CDeclaration)
					declSpecs = ((CDeclaration) declaration).getDeclarationSpecifiers();
				else if (declaration instanceof CParameterDeclaration)
					declSpecs = ((CParameterDeclaration) declaration).getDeclarationSpecifiers();
				else if (declaration instanceof CStructDeclaration)
					declSpecs = ((CStructDeclaration) declaration).getSpecifierQualifierList();
				// Any enum specifier makes the declared type INT.
				if (declSpecs != null && declSpecs.findFirst(CEnumSpecifier.class) != null) {
					declarationType = BasicType.INT;
					// TODO: do other stuff
				} else {
					if (declSpecs != null) {
						// See if you can get a basic type or follow text to the
						// item it represents
						for (final CPrimitiveTypeSpecifier ts : declSpecs
								.findAll(CPrimitiveTypeSpecifier.class)) {
							final Terminal terminal = ts.getType().getTerminal();
							if (terminal.equals(Terminal.TYPEDEF_NAME)) {
								typedefToken = ts.getType();
								break;
							} else {
								typeTerminals.add(terminal);
							}
						}
					}
					else {
						// A type name with an enum is returned as INT directly, without the
						// wrapping at the end.
						if (declaration instanceof CTypeName && declaration.findFirst(CEnumSpecifier.class) != null)
							return BasicType.INT;
						for (final CPrimitiveTypeSpecifier ts : declaration
								.findAll(CPrimitiveTypeSpecifier.class)) {
							final Terminal terminal = ts.getType().getTerminal();
							if (terminal.equals(Terminal.TYPEDEF_NAME)) {
								typedefToken = ts.getType();
								break;
							} else {
								typeTerminals.add(terminal);
							}
						}
					}
					// Found the typedef; handle each case - there can be only
					// one type per function/parameter
					if (typedefToken != null) {
						// Resolve this with name binding. Find typedef
						// definition in tree, then
						// resolve further if return type isn't basic type
						// XXX: need to worry about nested defined types?
						final Token typedefDefinition = followNameBinding(typedefToken);
						// A typedef bound to a different token is typed from its definition, named,
						// and then wrapped with this declarator's pointers and arrays. A typedef
						// that does not resolve yields pointer to void.
						if (typedefDefinition.getOffset() != typedefToken.getOffset()) {
							// The typedef declaration is typed using its own defining token, so
							// pointers and arrays in the typedef's declarator are included. For
							// example, with typedef int *ip; ip x[2];, the typedef gives a pointer
							// to INT, which is named ip and then wrapped by x's declarator into an
							// array.
							final CDeclaration decl = typedefDefinition.findNearestAncestor(CDeclaration.class);
							Type typedefType = process(decl, typedefDefinition);
							declarationType = new DefinedType(typedefToken.getText(), typedefType);
							declarationType = wrapType(declaration, token, declarationType);
							return declarationType;
						}
						// I have a strong feeling this is incorrect but till I
						// figure out a solution
						// I'm going to return a pointer to void here
						return new PointerType(BasicType.VOID);
					} else {
						// process basic type
						declarationType = BasicType.processBasicType(typeTerminals);
					}
				}
			}
		}

		return wrapType(declaration, token, declarationType);
	}

	// decide whether we need to do the return type/ or parameter type again. 
	private Type processFunctionPointer(final ASTNode declaration, final Token token, int depth) {
		// Builds a pointer to a function. The parameter types come from the first declarator's
		// direct-declarator parameter list. The return type comes from the specifiers, as in the
		// function path, with pointer levels added via wrapFunctionPointerReturnType. The result
		// is one PointerType around the FunctionType plus depth - 1 more, so depth 2 for int
		// (**fp)(char) gives two pointer layers.
		final ArrayList<Type> parameterType = new ArrayList<Type>();
		Type returnType = null;
		final CDeclarator decl = declaration.findFirst(CDeclarator.class);
		if (decl != null && decl.getDirectDeclarator() != null) {
			final CParameterTypeList paramTypeList = decl.getDirectDeclarator().getParameterTypeList();
			if (paramTypeList != null) {
				if (paramTypeList.getParameterList() != null) {
					for (final CParameterDeclaration parameter : paramTypeList.getParameterList()) {
						if (paramTypeList.getParameterList().size() == 1 && process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator())).equals(BasicType.VOID))
							break;
						parameterType.add(process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator())));
					}
				}
				if (paramTypeList.getEllipsis() != null) {
					parameterType.add(new EllipsisType());
				}
			}
		}
		Token typeDefToken = null;
		final LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
		final ArrayList<CTypeQualifier> typeQualifiers = new ArrayList<CTypeQualifier>();
		IASTListNode<ICDeclarationSpecifier> specifiers = null;
		if (declaration instanceof CDeclaration)
			specifiers = ((CDeclaration) declaration).getDeclarationSpecifiers();
		else if (declaration instanceof CParameterDeclaration)
			specifiers = ((CParameterDeclaration) declaration).getDeclarationSpecifiers();
		else if (declaration instanceof CStructDeclaration)
			specifiers = ((CStructDeclaration) declaration).getSpecifierQualifierList();
		if (specifiers != null) {
			for (final ICDeclarationSpecifier specifier : specifiers) {
				if (specifier instanceof CStructOrUnionSpecifier) {
					final Token structTag = ((CStructOrUnionSpecifier) specifier).getIdentifier();
					// try to get the declaration based on the struct tag
					final Token structDeclToken = followNameBinding(structTag);
					if (structDeclToken != null) {
						final CDeclaration structDeclaration = structDeclToken.findNearestAncestor(CDeclaration.class);
						returnType = process(structDeclaration, null);
					}
				} else if (specifier instanceof CPrimitiveTypeSpecifier) {
					final Terminal terminal = ((CPrimitiveTypeSpecifier) specifier).getType().getTerminal();
					if (terminal.equals(Terminal.TYPEDEF_NAME)) {
						typeDefToken = ((CPrimitiveTypeSpecifier) specifier).getType();
						break;
					}
					typeTerminals.add(terminal);
				} else if (specifier instanceof CTypeQualifier)
					typeQualifiers.add((CTypeQualifier) specifier);

			}
		}

		if (typeDefToken == null) {
			if (returnType == null) {
				returnType = BasicType.processBasicType(typeTerminals);
				for (final CTypeQualifier typeQualifier : typeQualifiers) {
					returnType = wrapQualifier(returnType, typeQualifier);
				}
			}
		} else {
			// Resolve this with name binding. Find typedef definition in tree, then
			// resolve further if return type isn't basic type
			// XXX: need to worry about nested defined types?
			final Token typedefDefinition = followNameBinding(typeDefToken);
			final CDeclaration typedefDeclaration = typedefDefinition.findNearestAncestor(CDeclaration.class);
			returnType = new DefinedType(typeDefToken.getText(),
					process(typedefDeclaration, null));
		}
		// The first pointer layer is added here, so the loop adds only depth - 1 further layers.
		Type newType = new PointerType(new FunctionType(wrapFunctionPointerReturnType(decl, returnType), parameterType));
		for (int i = 0; i < depth - 1; i++) {
			newType = new PointerType(newType);
		}
		return newType;
	}

	/**
	 * Same pointer-chain wrapping as wrapFunctionReturnType. When this declarator has no pointer,
	 * the nested declarator is handed to wrapFunctionReturnType, which continues the recursion.
	 */
	private Type wrapFunctionPointerReturnType(final CDeclarator decl, final Type funcType) {
		Type wrappedType = funcType;
		if (decl != null) {
			if (decl.getPointer() != null) {
				final Iterable<CTypeQualifier> typeQualifiers = decl.getPointer().findAll(CTypeQualifier.class);
				CPointer temp = decl.getPointer();
				// create one pointer
				wrappedType = new PointerType(wrappedType);
				while (temp.getPointer() != null) {
					// keep wrapping pointers
					wrappedType = new PointerType(wrappedType);
					temp = temp.getPointer();
				}
				for (final CTypeQualifier typeQualifier : typeQualifiers) {
					wrappedType = wrapQualifier(wrappedType, typeQualifier);
				}
			} else if (decl.getDirectDeclarator() != null) {
				wrappedType = wrapFunctionReturnType(
						decl.getDirectDeclarator().getDeclarator(), wrappedType);
			}
		}
		return wrappedType;
	}

	/**
	 * Applies qualifiers, then pointers, then arrays to a base type; a null base type throws. For
	 * int *a[3] this gives an array with dimensions {-1} of pointers to INT, because pointers are
	 * wrapped before arrays.
	 */
	private Type wrapType(final ASTNode declaration, final Token token, Type declarationType) {
		// at this point we don't really know what type we're dealing with
		if (declarationType == null) throw new UnsupportedOperationException();
		// wrapping qualifiers for basic types:
		Iterable<CTypeQualifier> typeQualifiers = null;
		// preventing qualifiers for parameters from being considered unless we're at
		// the level of the typeNames.
		if (declaration instanceof CDeclaration ||
				declaration instanceof CParameterDeclaration) {
			// make sure we only select top-level type qualifiers
			if (token == null) {
				// With no token, every qualifier directly in the specifier list is applied, e.g.
				// when typing a typedef or struct declaration as a whole.
				IASTListNode<ICDeclarationSpecifier> specifiers = null;
				if (declaration instanceof CDeclaration)
					specifiers = ((CDeclaration) declaration).getDeclarationSpecifiers();
				else
					specifiers = ((CParameterDeclaration) declaration).getDeclarationSpecifiers();
				for (final ICDeclarationSpecifier specifier : specifiers) {
					// these can only be end level type qualifiers
					if (specifier instanceof CTypeQualifier)
						declarationType = wrapQualifier(declarationType, 
								(CTypeQualifier) specifier);
				}
			}
			// there's only one way to define top-level qualifiers
			else {
				// With a token, qualifiers anywhere under the specifiers are gathered. The loop
				// below keeps only those whose nearest declaration is this one, so qualifiers
				// inside nested member or parameter declarations are skipped.
				if (declaration instanceof CDeclaration)
					typeQualifiers = ((CDeclaration) declaration).getDeclarationSpecifiers()
							.findAll(CTypeQualifier.class);
				else
					typeQualifiers = ((CParameterDeclaration) declaration).getDeclarationSpecifiers()
							.findAll(CTypeQualifier.class);
			}
		} else if (declaration instanceof CStructDeclaration) {
			typeQualifiers = ((CStructDeclaration)declaration).getSpecifierQualifierList()
					.findAll(CTypeQualifier.class);
		}
		
		if (typeQualifiers != null) {
			for (final CTypeQualifier typeQualifier : typeQualifiers) {
				ASTNode nearestDeclaration = getNearestDeclaration(typeQualifier);
				if (nearestDeclaration != null && declaration.equals(nearestDeclaration))
					declarationType = wrapQualifier(declarationType, typeQualifier);
			}
		}

		// if the declaration equals the start, or equals the declaration, or
		// it's a function definition, don't worry about retrieving the initDeclarator 
		ASTNode tokenDeclarator = null;
		// The declarator that belongs to the token is found: the enclosing init declarator, the
		// enclosing struct declarator, or the parameter's declarator.
		if (token != null) {
			if (declaration instanceof CDeclaration) {
				final CInitDeclarator initDeclarator = token.findNearestAncestor(CInitDeclarator.class);
				if (initDeclarator != null)
					tokenDeclarator = initDeclarator.getDeclarator();
			}
			else if (declaration instanceof CStructDeclaration) {
				final CStructDeclarator structDeclarator = token.findNearestAncestor(CStructDeclarator.class);
				if (structDeclarator != null)
					tokenDeclarator = structDeclarator.getDeclarator();
			}
			else if (declaration instanceof CParameterDeclaration)
				tokenDeclarator = ((CParameterDeclaration) declaration).getDeclarator();
		} else {
			// Without a token, a parameter uses its abstract declarator, and a declaration or
			// struct member uses its first declarator.
			if (declaration instanceof CParameterDeclaration)
				tokenDeclarator = ((CParameterDeclaration)declaration).getAbstractDeclarator();
			if(declaration instanceof CDeclaration ){
				CInitDeclarator initDeclarator = ((CDeclaration)declaration).findFirst(CInitDeclarator.class);
				if(initDeclarator != null)
					tokenDeclarator = initDeclarator.getDeclarator();					
			}
			
			if(declaration instanceof CStructDeclaration) {
				CStructDeclarator structDeclarator = ((CStructDeclaration)declaration).findFirst(CStructDeclarator.class);
				if(structDeclarator != null)
					tokenDeclarator = structDeclarator.getDeclarator();
			}
		}
		if (tokenDeclarator != null) {
			declarationType = wrapPointerType(declarationType, tokenDeclarator);
			declarationType = wrapArrayType(declarationType, tokenDeclarator);
		}
		return declarationType;
	}

	/**
	 * A parameter declaration is preferred, then a struct member declaration, then any
	 * declaration. This ties a qualifier inside a parameter list to that parameter rather than to
	 * the surrounding function declaration.
	 */
	private ASTNode getNearestDeclaration(final CTypeQualifier qualifier) {
		ASTNode declaration = qualifier.findNearestAncestor(CParameterDeclaration.class);
		if (declaration == null) {
			declaration = qualifier.findNearestAncestor(CStructDeclaration.class);
			if (declaration == null)
				declaration = qualifier.findNearestAncestor(CDeclaration.class);
		}
		return declaration;
	}

	/**
	 * Adds one pointer level for every CPointer node anywhere under the given node. Then every
	 * qualifier under the node is applied outside the pointers, so char * const p gives a const
	 * pointer to CHAR.
	 */
	private Type wrapPointerType(Type declarationType, final ASTNode tokenDeclarator) {
		final Iterable<CPointer> pointers = tokenDeclarator.findAll(CPointer.class);
		for (final CPointer pointer : pointers) {
			declarationType = new PointerType(declarationType);
		}
		// after wrapping the pointers, wrapping in any pointer type qualifiers
		final Iterable<CTypeQualifier> typeQualifiers = tokenDeclarator.findAll(CTypeQualifier.class);
		for (final CTypeQualifier typeQualifier : typeQualifiers) {
			declarationType = wrapQualifier(declarationType, typeQualifier);
		}

		return declarationType;
	}

	/**
	 * Each set flag adds a wrapper. The order is const, then volatile, then restrict, and each new
	 * wrapper becomes the outermost.
	 */
	private Type wrapQualifier(Type declarationType, final CTypeQualifier typeQualifier) {
		if (typeQualifier.const_())
			declarationType = new ConstType(declarationType);
		if (typeQualifier.volatile_())
			declarationType = new VolatileType(declarationType);
		if (typeQualifier.restrict())
			declarationType = new RestrictType(declarationType);
		return declarationType;
	}

	/**
	 * Brackets only trigger array wrapping. The rank is counted from the nesting depth of the
	 * first direct declarator, or of the abstract declarator when there is none. Every size is
	 * stored as -1. For example, a[2][3] nests two levels and gives dimensions {-1, -1}. Brackets
	 * with no countable nesting throw.
	 */
	private Type wrapArrayType(Type declarationType, final ASTNode tokenDeclarator) {
		// store all number of "["s
		Iterable<Token> tokens = tokenDeclarator.findAllTokens();
		int lbracketCount = 0;
		for (final Token token : tokens) {
			if (token.getTerminal().equals(Terminal.LITERAL_STRING_LBRACKET))
				lbracketCount++;
		}
		
		if (lbracketCount <= 0) return declarationType;

		int dimensions = 0;
		final CDirectDeclarator arrayDeclarator = tokenDeclarator.findFirst(CDirectDeclarator.class);
		//check if this is direct first. 
		if (arrayDeclarator != null) {
			dimensions = findArrayDimension(arrayDeclarator, null);
		}
		else {
			final CAbstractDeclarator abstractArrayDeclarator = tokenDeclarator.findFirst(CAbstractDeclarator.class);
			dimensions = findArrayDimension(null, abstractArrayDeclarator);
		}

		if (dimensions <= 0) throw new UnsupportedOperationException();

		int[] arrayDimensions = new int[dimensions];
		for (int i = 0; i < arrayDimensions.length; i++)
			arrayDimensions[i] = -1;

		return new ArrayType(declarationType, arrayDimensions);
	}

	/**
	 * Counts how many direct declarators are nested below the given one, or how many direct
	 * abstract declarators are chained. A bare identifier counts 0. Only one of the two arguments
	 * is expected to be non-null.
	 */
	private int findArrayDimension(final CDirectDeclarator arrayDeclarator,
			final CAbstractDeclarator abstractDeclarator) {
		int dimension = 0;
		if (arrayDeclarator != null) {
			CDirectDeclarator temp = arrayDeclarator;
			//XXX: what if there are three of directDeclarator? 
			while (temp.getDirectDeclarator() != null) {
				dimension++;
				temp = temp.getDirectDeclarator();
			}
		}
		else if (abstractDeclarator != null) {
			CDirectAbstractDeclarator temp = abstractDeclarator.getDirectAbstractDeclarator();
			while (temp != null) {
				dimension++;
				temp = temp.getDirectAbstractDeclarator();
			}
		}
		return dimension;
	}

	/**
	 * Keeps real sizes: each bracket adds a dimension initialised to -1. The numeric constants
	 * found under the declarator are then written in order from index 0, so a[2][3] gives {2, 3}.
	 */
	private Type wrapArrayTypeOld(Type declarationType, final ASTNode tokenDeclarator) {
		// store all constant expressions first
		Iterable<CConstantExpression> dimensions = tokenDeclarator
				.findAll(CConstantExpression.class);
		int size = 0;
		for (final CConstantExpression dimension : dimensions)
			size++;

		// store all number of "["s
		Iterable<Token> tokens = tokenDeclarator.findAllTokens();
		int lbracketCount = 0;
		for (final Token token : tokens) {
			if (token.getTerminal().equals(Terminal.LITERAL_STRING_LBRACKET))
				lbracketCount++;
		}
		// if there are arrays declared
		if (lbracketCount > 0) {
			int[] arrayDimensions = new int[lbracketCount];
			for (int i = 0; i < arrayDimensions.length; i++)
				arrayDimensions[i] = -1;

			// set the dimensions at each corresponding array loc
			int index = 0;
			for (final CConstantExpression dimension : dimensions) {
				arrayDimensions[index++] = new Integer(dimension.getConstant().getText());
			}
			
			declarationType = new ArrayType(declarationType, arrayDimensions);
			return declarationType;
		}
		else
			return declarationType;
	}

	// now only deal with "++" and "--"
	// the return value is the same type as subexpression
	@Override
	public Type process(final CPostfixUnaryExpression expr) {
		// Postfix ++ and -- keep the operand's type exactly as Type.of gave it, qualifiers
		// included. Any other postfix operator throws.
		final Type subExpressionType = Type.of(expr.getSubexpression());
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
			return subExpressionType;
		}
		// expected to support ++ and -- only, and other statements should be taken care of by other methods
		throw new UnsupportedOperationException();
	}

	// handles "*", "&", "++", "--", "+", "-", "~" and "!"
	@Override
	public Type process(final CPrefixUnaryExpression expr) {
		// Dereference removes one pointer or array level. Address-of adds a pointer over the
		// unqualified operand type. Prefix ++ and -- keep the unqualified type. For integer
		// operands, ! gives INT and unary minus gives the promoted type, replaced by its
		// sign-inverse when the promoted type is unsigned; + and ~ give the promoted type.
		// Non-integer basic operands keep their type under + and -. ! on anything else gives BOOL,
		// and all other cases throw.
		final Type qualifiedType = Type.of(expr.getSubexpression());
		final Type subexpressionType = Type.unqualifiedTypeOf(qualifiedType);
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) 
			return processReference(subexpressionType);
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND)) 
			return new PointerType(subexpressionType);

		// operands
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) || 
			expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
			return subexpressionType;
		}
		if ((expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS) ||
			 expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN) ||
			 expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_TILDE) ||
			 expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION)) && 
			 subexpressionType instanceof BasicType) 
		{
			if(((BasicType)subexpressionType).isInteger()) {
				if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION))
					return BasicType.INT;
				if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN))
					if(((BasicType)((BasicType)subexpressionType).getPromotedType()).isSigned())
						return ((BasicType)subexpressionType).getPromotedType();
					else
						return ((BasicType)((BasicType)subexpressionType).getPromotedType()).toSignInverseType();
				return ((BasicType)subexpressionType).getPromotedType();
			}
			if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS) || 
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)) 
			{
				return subexpressionType;
			}
		}
		if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION))
			return BasicType.BOOL;
		// othercases have not been processed.
		throw new UnsupportedOperationException();
	}

	/**
	 * The width of size_t follows the JVM's os.arch property. The listed 64-bit names give
	 * UNSIGNED_LONG_INT, i386 and ppc give UNSIGNED_INT, and any other architecture throws.
	 */
	@Override
	public Type process(final CSizeofExpression expr) {
		// the width of size_t is chosen from the host architecture
		if (System.getProperty("os.arch").equals("x86_64")
				|| System.getProperty("os.arch").equals("ppc64")
				|| System.getProperty("os.arch").equals("amd64") || System.getProperty("os.arch").equals("aarch64")) {
			return new DefinedType("size_t", BasicType.UNSIGNED_LONG_INT);
		}
		else if (System.getProperty("os.arch").equals("i386") ||
				 System.getProperty("os.arch").equals("ppc"))
		{
			return new DefinedType("size_t", BasicType.UNSIGNED_INT);
		}
		
		throw new UnsupportedOperationException();
	}

	/**
	 * Only the then-branch is typed; the else-branch does not affect the result.
	 */
	@Override
	public Type process(final CTernaryExpression expr) {
		return Type.of(expr.getThenExpression());
	}
	
	/**
	 * Typed as the constant "1". The range checks in typeOfIntConstant make this INT.
	 */
	@Override
	public Type process(final CDefinedExpression expr) {
		// TODO: deal with macro's. They might be defined in different places.
		return typeOfIntConstant("1");
	}
	
	/**
	 * Returns null when no CVPG instance exists. Otherwise it returns the first declaration found
	 * by NameBinding, or the token's own reference when there is none. Callers compare offsets
	 * with the input token to detect that self-binding case.
	 */
	private Token followNameBinding(final Token token) {
		final CVPG vpg = CVPG.getInstance();
		if (vpg == null)
			return null;
		final CTokenRef tokenRef = vpg.getTokenRef(token);
		final Iterable<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
		CTokenRef declarationTokenRef = tokenRef;
		if (declarationTokenRefs != null && declarationTokenRefs.iterator().hasNext())
			declarationTokenRef = declarationTokenRefs.iterator().next();
		if (declarationTokenRef != null)
			return declarationTokenRef.getASTNode();
		else
			return null;
	}

	/**
	 * Collects the tokens of all references into a HashSet, so duplicates merge and iteration
	 * order is unspecified. It returns null when no CVPG instance exists.
	 */
	private Iterable<Token> reverseNameBinding(final Token token) {
		final CVPG vpg = CVPG.getInstance();
		if (vpg == null)
			return null;
		Set<Token> tokens = new HashSet<Token>();
		final Iterable<CTokenRef> declarationTokenRefs = NameBinding.findReferences(token);
		if (declarationTokenRefs != null) {
			for (final CTokenRef declarationTokenRef : declarationTokenRefs) {
				tokens.add(declarationTokenRef.getASTNode());
			}
		}
		return tokens;
	}
	
	// check whether this is a function declaration
	// we need to track cases like "int (*f(int))[]; " 
	// TODO: restructure for cases where there are multiple declarators in one declaration
	// ISSUE: Sometimes the startingDeclarator could be another declarator which 
	// doers not have the token in them. 
	private boolean isFunction(final ASTNode declaration, final Token token) {
		// Finds the declarator whose identifier has the same text as the token and asks
		// isParentheses whether it is function-shaped. Matching is by text, and the declarators
		// come from a set. The method is false whenever the token is null or no declarator
		// matches.
		if (declaration instanceof CDeclaration) {
			final Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
			for (final CInitDeclarator initDeclarator : initDeclarators) {
				Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
				if (token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
					return isParentheses(identifierToken, null);
				} 
			}
		}
		if (declaration instanceof CParameterDeclaration && ((CParameterDeclaration)declaration).getDeclarator() != null) {
			Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(((CParameterDeclaration)declaration).getDeclarator());
			if (token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
				return isParentheses(identifierToken, ((CParameterDeclaration)declaration));
			}
		}
		if (declaration instanceof CStructDeclaration) {
			final Set<CStructDeclarator> structDeclarators = declaration.collectAll(CStructDeclarator.class);
			for (final CStructDeclarator structDeclarator : structDeclarators) {
				Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
				if (token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
					return isParentheses(identifierToken, null);
				}
			}
		}
		
		return false;
	}
	
	// check whether the function above has parentheses; with assignment to check whether this is just function pointer.
	private boolean isParentheses(final Token identifierToken, final CParameterDeclaration paramDeclaration) {
		// Looks for an opening parenthesis under the identifier's nearest declarator. If there is
		// none, it widens to the enclosing direct declarator, but for a parameter only when that
		// direct declarator lies within the parameter. This keeps the surrounding function's own
		// parameter list from counting. The first parenthesis found decides: a direct declarator
		// holding an assignment expression is the array form and gives false, and any other gives
		// true.
		final CDeclarator startingDeclarator = identifierToken.findNearestAncestor(CDeclarator.class);
		Iterable<Token> parenthesesToken = startingDeclarator.findAllTokens(Terminal.LITERAL_STRING_LPAREN);
		if (!parenthesesToken.iterator().hasNext()) {
			CDirectDeclarator decl = startingDeclarator.findNearestAncestor(CDirectDeclarator.class);
			if (decl != null) {
				// here we need to check whether the simple function parameters come into picture
				boolean isValidDeclarator = true;
				if (paramDeclaration != null && ! paramDeclaration.collectAll(CDirectDeclarator.class).contains(decl)) {
					isValidDeclarator = false;						
				}
				if (isValidDeclarator)
					parenthesesToken = decl.findAllTokens(Terminal.LITERAL_STRING_LPAREN);
			}
		}
		if (parenthesesToken.iterator().hasNext()) {
			final Token parenToken = parenthesesToken.iterator().next();
			CDirectDeclarator directDecl = parenToken.findNearestAncestor(CDirectDeclarator.class);
			// nested?
			CDirectDeclarator parentDirectDecl = directDecl.findNearestAncestor(CDirectDeclarator.class);
			if (parentDirectDecl != null)
				directDecl = parentDirectDecl;
			// if ( assignment_expression ) aka "array function"
			if (directDecl.getAssignmentExpression() != null)
				return false;
			return true;
		}
		return false;
	}

	// follow a function/variable to its original declaration
	private TokenAndDeclarationBundle followToDeclaration(final ASTNode declaration, final Token token) {
		// Decides which declaration and token should actually be typed. A returned null
		// declaration means the caller keeps its own. Non-typedef declarations are kept only when
		// they declare a function. A typedef, parameter or struct member whose type name binds
		// elsewhere is followed recursively to that declaration.
		if (declaration instanceof CDeclaration) {
			if (! ((CDeclaration) declaration).typedef()) {
				if (isFunction(declaration, token))
					return new TokenAndDeclarationBundle(token, declaration);
				return new TokenAndDeclarationBundle(token, null);
			}
			// typedef: either multiple declaration using typedef, or with other tags. prim = typedef. 
			else if (token != null) {
				if (isFunction(declaration, token))
					return new TokenAndDeclarationBundle(token, declaration);
				else {
					// let's try to find whether this redefines a typedef
					final Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
					for (final CInitDeclarator initDeclarator : initDeclarators) {
						final Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
						if (identifierToken.getText().equals(token.getText())) {
							final CPrimitiveTypeSpecifier specifier = initDeclarator.findFirst(CPrimitiveTypeSpecifier.class);
							if (specifier != null)
								return followDeclaration(declaration, token, specifier);
						}
					}
				}
			}
		}
		// TODO: this should be slightly more advanced than current implementation
		else if (declaration instanceof CParameterDeclaration && token != null) { // is this the case for void foo(int g)? yes it is. 
			final CPrimitiveTypeSpecifier specifier = declaration.findFirst(CPrimitiveTypeSpecifier.class);
			if (specifier != null) {
				final Token followedToken = followNameBinding(specifier.getType());
				// A parameter whose specifier token resolves to a different offset, e.g. a typedef
				// name, continues from the declaration that defines that name.
				if (followedToken.getOffset() != specifier.getType().getOffset()) {
					final CDeclaration followedDeclaration = followedToken.findNearestAncestor(CDeclaration.class);
					return followToDeclaration(followedDeclaration, followedToken);
				}
				else
					return new TokenAndDeclarationBundle(token, declaration);
			}
		}
		else if (declaration instanceof CStructDeclaration && token != null) {
				if (isFunction(declaration, token))
					return new TokenAndDeclarationBundle(token, declaration);
				else {
					// let's try to find whether this redefines a typedef
					final CStructOrUnionSpecifier structSpec = declaration.findFirst(CStructOrUnionSpecifier.class);
					if (structSpec != null) {
						return new TokenAndDeclarationBundle(token, declaration);
					}
					else {
						final CPrimitiveTypeSpecifier specifier = 
								declaration.findFirst(CPrimitiveTypeSpecifier.class);
						if (specifier != null) {
							return followDeclaration(declaration, token, specifier);
						}
					}
				}
			}
		
		return new TokenAndDeclarationBundle(token, null);
	}

	/**
	 * When the specifier binds elsewhere, the lookup moves to the defining declaration. If that
	 * lookup yields no declaration, the original declaration and token are kept; otherwise the
	 * followed bundle replaces both.
	 */
	private TokenAndDeclarationBundle followDeclaration(final ASTNode declaration, final Token token,
			final CPrimitiveTypeSpecifier specifier) {
		final Token followedToken = followNameBinding(specifier.getType());
		if (followedToken.getOffset() != specifier.getType().getOffset()) {
			final CDeclaration followedDeclaration = followedToken.findNearestAncestor(CDeclaration.class);
			final TokenAndDeclarationBundle bundle = followToDeclaration(followedDeclaration, followedToken);
			if (bundle.getDeclaration() == null)
				return new TokenAndDeclarationBundle(token, declaration);
			else return bundle;
		}
		else
			return new TokenAndDeclarationBundle(token, declaration);
	}
	
	// check whether this is a function pointer: int (*p)(int), and return its pointer depth.
	// 0 means it is not a pointer.
	// TODO: restructure for cases where there are multiple declarators in one declaration
	private int getFunctionPointerDepth(final ASTNode declaration, final Token token) {
		// Matches the declarator with the token's text and checks for the shape ( declarator ) (
		// ... ). It then counts the pointer chain of the parenthesised inner declarator, so int
		// (**fp)(char) gives 2. A plain function like f(int) has no inner declarator and gives
		// NOT_A_POINTER. The three branches apply the same test to declarations, parameters and
		// struct members.
		if (declaration instanceof CDeclaration) {
			final Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
			for (final CInitDeclarator initDeclarator : initDeclarators) {
				final Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
				if (token != null && identifierToken.getText().equals(token.getText())) {
					CDeclarator decl = initDeclarator.findFirst(CDeclarator.class);
					if (decl != null && decl.getDirectDeclarator() != null
							&& decl.getDirectDeclarator().getDirectDeclarator() != null) {
						decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
						if (decl != null && decl.getPointer() != null) {
							int pointerDepth = 1;
							CPointer pointer = decl.getPointer();
							while (pointer.getPointer() != null) {
								pointerDepth++;
								pointer = pointer.getPointer();
							}
							return pointerDepth;
						}
					}
				}
			}
		}
		if (declaration instanceof CParameterDeclaration && ((CParameterDeclaration)declaration).getDeclarator() != null) {
			Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(((CParameterDeclaration)declaration).getDeclarator());
			if (token != null && identifierToken.getText().equals(token.getText())) {
				CDeclarator decl = ((CParameterDeclaration)declaration).getDeclarator();
				if (decl != null && decl.getDirectDeclarator() != null
						&& decl.getDirectDeclarator().getDirectDeclarator() != null) {
					decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
					if (decl != null && decl.getPointer() != null) {
						int pointerDepth = 1;
						CPointer pointer = decl.getPointer();
						while (pointer.getPointer() != null) {
							pointerDepth++;
							pointer = pointer.getPointer();
						}
						return pointerDepth;
					}
				}
			}
		}
		if (declaration instanceof CStructDeclaration) {
			final Set<CStructDeclarator> structDeclarators = declaration.collectAll(CStructDeclarator.class);
			for (final CStructDeclarator structDeclarator : structDeclarators) {
				final Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
				if (token != null && identifierToken.getText().equals(token.getText())) {
					CDeclarator decl = structDeclarator.findFirst(CDeclarator.class);
					if (decl != null && decl.getDirectDeclarator() != null
							&& decl.getDirectDeclarator().getDirectDeclarator() != null) {
						decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
						if (decl != null && decl.getPointer() != null) {
							int pointerDepth = 1;
							CPointer pointer = decl.getPointer();
							while (pointer.getPointer() != null) {
								pointerDepth++;
								pointer = pointer.getPointer();
							}
							return pointerDepth;
						}
					}
				}
			}
		}
		
		return NOT_A_POINTER;
	}
	
	/**
	 * Removes exactly one DefinedType layer and returns any other type unchanged.
	 */
	private Type convertTypedef(final Type type) {
		if (type instanceof DefinedType)
			return ((DefinedType)type).getType();
		return type;
	}
		
}
