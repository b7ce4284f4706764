/*
 * Computes the C type of expressions and declarations as an ICExpressionProcessor: each process
 * overload types one expression kind, recursing through Type.of on operands. Identifiers, members,
 * struct tags and typedef names are resolved by name binding on the CVPG singleton to their
 * declaring tokens. process(ASTNode, Token) then builds the declared type from the specifiers, and
 * wrapType adds qualifiers, pointers and arrays. Function and function-pointer declarations are
 * detected first by followToDeclaration, isFunction and getFunctionPointerDepth and become
 * FunctionType values. Constants are typed by suffix and value range, and valueOf gives their
 * numeric value. Many paths return null when no type is derived.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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

final class TypeComputer implements ICExpressionProcessor<Type, TypeCheckException> {
	
	/**
	 * Depth that getFunctionPointerDepth returns when the matching declarator is not of the form
	 * (*name)(...). process(ASTNode, Token) treats any larger depth as a function pointer.
	 */
	private int NOT_A_POINTER = 0;
	
	/**
	 * Adjacent literals such as "ab" "c\n" are concatenated: their decoded lengths 2 and 2 plus
	 * the terminator give char[5]. If any piece carries the L prefix, the element type becomes
	 * wchar_t, modelled as a DefinedType over INT.
	 */
	@Override
	public Type process(CStringLiteralExpression expr) {
	    boolean wide = false;
	    // The resulting ArrayType has exactly one dimension, held in this one-element array so the
	    // loop can accumulate into it.
	    final int[] dimensions = new int[]{0};
	    for (Token literal : expr.getLiterals()) {
	        dimensions[0] += unescape(removeQuotes(literal.getText())).length();
	        if (literal.getText().startsWith("L")) {
	            wide = true;
	        }
        }
        dimensions[0]++; // include a null termination
	    if (wide) {
	        return new ArrayType(new DefinedType("wchar_t", BasicType.INT), dimensions);
	    }
        return new ArrayType(BasicType.CHAR, dimensions);
	}
	
	/**
	 * Strips the delimiters of one literal token so only its body is counted. Text without quotes
	 * passes through unchanged.
	 */
	private String removeQuotes(String text) {
        return removeTrailingQuote(removeLeadingQuote(text));
    }

    /**
     * A wide literal loses both the L and the opening quote, which is two characters; a plain
     * literal loses one.
     */
    private String removeLeadingQuote(String text) {
        if (text.startsWith("L\"")) {
            return text.substring(2);
        }
        else if (text.startsWith("\"")) {
            return text.substring(1);
        }
        return text;
    }

    private String removeTrailingQuote(String text) {
        if (text.endsWith("\"")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }
    
    /**
     * Decodes C escapes so that the returned length matches the number of characters the literal
     * stores; for example a\x41b decodes to three characters. Each backslash hands control to
     * escapeCharAtIndex, which appends the decoded character and returns how many source
     * characters to skip.
     */
    private String unescape(String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length();) {
            final char ch = text.charAt(i);
            if (ch == '\\') {
                i += escapeCharAtIndex(i, text, sb);
            }
            else {
                sb.append(ch);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Matches a backslash, an x and one or more hex digits. Because the digit run is greedy, every
     * following hex digit belongs to the escape.
     */
    private static final Pattern HEX_ESCAPE = Pattern.compile("\\\\x([0-9A-Fa-f]+)");
    /**
     * Requires exactly three characters in 0-9 after the backslash. Shorter octal escapes fall
     * through to the simple-escape path, and a digit 8 or 9 makes octalChar return '?'.
     */
    private static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-9][0-9][0-9])");

    /**
     * Returns the count of source characters consumed, which unescape adds to its index. \x41
     * consumes 4 and appends one char, and a three-digit octal escape also consumes 4. Otherwise
     * two characters are consumed, except that a text of length one keeps the lone backslash and
     * consumes 1.
     */
    private int escapeCharAtIndex(int index, String text, StringBuilder sb) {
        final String substring = text.substring(index);
        Matcher m = HEX_ESCAPE.matcher(substring);
        // The pattern is searched in the whole remainder, so start() == 0 is required to accept
        // only an escape that begins at this backslash and not one later in the string.
        if (m.find() && m.start() == 0) {
            sb.append(hexChar(m.group(1)));
            return m.end();
        }
        m = OCTAL_ESCAPE.matcher(substring);
        if (m.find() && m.start() == 0) {
            sb.append(octalChar(m.group(1)));
            return m.end();
        }
        if (text.length() >= 2) {
            sb.append(simpleEscapeChar(text.charAt(1)));
            return 2;
        }
        sb.append("\\");
        return 1;
    }

    /**
     * A digit run too long for an int makes parseInt throw, which gives '?'. The cast keeps only
     * the low 16 bits of larger values.
     */
    private char hexChar(String code) {
        try {
            return (char)Integer.parseInt(code, 16);
        }
        catch (NumberFormatException e) {
            return '?';
        }
    }

    /**
     * Parsed in base 8, so any 8 or 9 among the three digits throws NumberFormatException and
     * yields '?'.
     */
    private char octalChar(String code) {
        try {
            return (char)Integer.parseInt(code, 8);
        }
        catch (NumberFormatException e) {
            return '?';
        }
    }

    /**
     * The seven C letter escapes a, b, f, n, r, t and v map to their control characters. Any other
     * character, such as a quote or a backslash, is returned unchanged, so \" decodes to a quote.
     */
    private char simpleEscapeChar(char ch) {
        switch (ch) {
        case 'a':
            return '\007';
        case 'b':
            return '\010';
        case 'f':
            return '\014';
        case 'n':
            return '\012';
        case 'r':
            return '\015';
        case 't':
            return '\011';
        case 'v':
            return '\013';
        }
        return ch;
    }

    /**
     * Dispatches on the token's terminal. An IDENTIFIER constant is typed INT, and any other
     * unlisted terminal throws IllegalStateException naming that terminal.
     */
    @Override
	public Type process(CConstantExpression expr) {
		Token constant = expr.getConstant();
		Terminal terminal = constant.getTerminal();
		
		if (terminal == Terminal.INTEGER_CONSTANT) {
			return typeOfIntConstant(constant.getText());
		}
		else if (terminal == Terminal.FLOATING_CONSTANT) {
			return typeOfFloatConstant(constant.getText());
		}
		else if (terminal == Terminal.CHARACTER_CONSTANT) {
			return typeOfCharacterConstant(constant.getText());
		}
		else if (terminal == Terminal.IDENTIFIER) {
			return BasicType.INT;
		}
		else {
			throw new IllegalStateException(constant.getTerminal().toString());
		}
	}
	
	/**
	 * Suffixes are tested on lowercased text, longest first, so 10ULL is not taken as having just
	 * an l suffix. The order is ull/llu, ul/lu, ll, l, u. Without a suffix the type comes from the
	 * value's range, and if no range fits, null is returned.
	 */
	private BasicType typeOfIntConstant(String constant) {
		constant = constant.toLowerCase();
		
		if (constant.endsWith("ull") || constant.endsWith("llu")) {
			return BasicType.UNSIGNED_LONG_LONG_INT;
		}
		
		if (constant.endsWith("ul") || constant.endsWith("lu")) {
			return BasicType.UNSIGNED_LONG_INT;
		}
		
		if (constant.endsWith("ll")) {
			return BasicType.LONG_LONG_INT;
		}
		
		if (constant.endsWith("l")) {
			return BasicType.LONG_INT;
		}
		
		if (constant.endsWith("u")) {
			return BasicType.UNSIGNED_INT;
		}
		
		// && binds tighter than ||, so this branch takes text longer than two characters that
		// starts with 0x, or longer than one that starts with 0. A lone 0 is handled as decimal.
		BigInteger value = BigInteger.ZERO;
		if (constant.length() > 2 && constant.startsWith("0x") || constant.length() > 1 && constant.startsWith("0")) {
			// Hexadecimal Constant
			// Octal Constant
			if (constant.startsWith("0x")) {
				value = new BigInteger(constant.substring(2), 16);
			} else if (constant.startsWith("0")) {
				value = new BigInteger(constant.substring(1), 8);
			}
			// Hex and octal values may take an unsigned type, decimal values may not. 0xFFFFFFFF
			// (4294967295) is above the signed 32-bit maximum but within the unsigned range, so it
			// gives UNSIGNED_INT, while the same value written in decimal skips to LONG_LONG_INT.
			if (value.compareTo(new BigInteger("-2147483648")) >= 0 && value.compareTo(new BigInteger("2147483647")) <= 0) {
				return BasicType.INT;
			}
			if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(new BigInteger("4294967295")) <= 0) {
				return BasicType.UNSIGNED_INT;
			}
			if (value.compareTo(new BigInteger("-9223372036854775808")) >= 0 && value.compareTo(new BigInteger("9223372036854775807")) <= 0) {
				return BasicType.LONG_LONG_INT;
			}
			if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(new BigInteger("18446744073709551615")) <= 0) {
				return BasicType.UNSIGNED_LONG_LONG_INT;
			}
		} else {
			// Decimal Constant
			value = new BigInteger(constant);
			// Decimal values only try INT and then LONG_LONG_INT. A value past the signed 64-bit
			// range reaches the null at the end.
			if (value.compareTo(new BigInteger("-2147483648")) >= 0 && value.compareTo(new BigInteger("2147483647")) <= 0) {
				return BasicType.INT;
			}
			if (value.compareTo(new BigInteger("-9223372036854775808")) >= 0 && value.compareTo(new BigInteger("9223372036854775807")) <= 0) {
				return BasicType.LONG_LONG_INT;
			}
		}
		return null;
	}
	
	/**
	 * Unlike the type methods, this returns a numeric value. Integer and floating constants both
	 * go through valueOfIntConstant, which truncates fractional text. A character constant yields
	 * the code of its first decoded character, so 'A' gives 65. Any other terminal yields
	 * Long.MIN_VALUE.
	 */
	public long valueOf(CConstantExpression expr) {
	    Token constant = expr.getConstant();
        Terminal terminal = constant.getTerminal();
        
        if (terminal == Terminal.INTEGER_CONSTANT) {
            return valueOfIntConstant(constant.getText());
        }
        else if (terminal == Terminal.FLOATING_CONSTANT) {
            return valueOfIntConstant(constant.getText());
        }
        else if (terminal == Terminal.CHARACTER_CONSTANT) {
            String constantString = constant.getText();
            if (constantString.equals("")) {
                return 0;
            }
            // The wide prefix is dropped, and the code of the character between the quotes, with
            // an escape decoded, is returned.
            if (constantString.startsWith("L")) {
                constantString = constantString.substring(1);
            }
            return unescape(constantString.substring(1, constantString.length() - 1)).charAt(0);
        }
        return Long.MIN_VALUE;
	}
	
	/**
	 * Strips the integer suffix, then parses by base: 0x1Fu becomes 0x1f and gives 31, 017 is
	 * octal and gives 15, and 42 is decimal. Long.parseLong throws NumberFormatException for hex
	 * or decimal values beyond the signed 64-bit range.
	 */
	private long valueOfIntConstant(String constantString) {
        constantString = constantString.toLowerCase();
        
        // The checks run longest suffix first. ll, ul and lu all remove two characters, and a
        // single l or u removes one.
        if (constantString.endsWith("ull") || constantString.endsWith("llu")) {
            constantString = constantString.substring(0, constantString.length()-"ull".length());
        } else if (constantString.endsWith("ul") || constantString.endsWith("lu") || constantString.endsWith("ll")) {
            constantString = constantString.substring(0, constantString.length()-"ul".length());
        } else if (constantString.endsWith("l") || constantString.endsWith("u")) {
            constantString = constantString.substring(0, constantString.length()-"l".length());
        }
        
        long value = 0;
        // Hex is handled before the dot/exponent test, so the hex digit e in 0x1e is not mistaken
        // for an exponent.
        if (constantString.startsWith("0x")) {
            value = Long.parseLong(constantString.substring(2), 16);
        } else {
            if (constantString.equals("")) {
                return 0;
            }
            // Text with a dot or an exponent is parsed as a float and truncated toward zero. "2.9"
            // gives 2.
            if (constantString.indexOf(".") >= 0 || constantString.indexOf("e") >= 0) {
                Float floatValue = Float.parseFloat(constantString);
                value = floatValue.longValue();
            } else if (constantString.length() > 1 && constantString.startsWith("0")) {
                value = Long.parseLong(constantString.substring(1), 8);
            } else {
                value = Long.parseLong(constantString);
            }
        }
        return value;
	}

	
	/**
	 * Only the last character decides: 1.5f is FLOAT, 1.5L is LONG_DOUBLE, and anything else is
	 * DOUBLE.
	 */
	private BasicType typeOfFloatConstant(String constant) {
		constant = constant.toLowerCase();
		
		if (constant.endsWith("f")) {
			return BasicType.FLOAT;
		}
		
		if (constant.endsWith("l")) {
			return BasicType.LONG_DOUBLE;
		}
		
		return BasicType.DOUBLE;
	}
	
	/**
	 * A plain character constant has type int in C. An L-prefixed one is typed as wchar_t over
	 * INT, as wide string literals are.
	 */
	private Type typeOfCharacterConstant(String constant) {
	    if (constant.startsWith("L")) {
	        return new DefinedType("wchar_t", BasicType.INT);
	    }
		return BasicType.INT;
	}

	/**
	 * The array operand's qualifiers are dropped before indexing, and the indexing step is
	 * delegated to processReference, which also serves unary *. A missing subscript throws.
	 */
	@Override
	public Type process(CArrayAccessExpression expr) {
		Type qualifiedType = Type.of(expr.getArray());
		Type type = Type.unqualifiedTypeOf(qualifiedType);
		
		if (expr.getSubscript() != null)
		    return processReference(type);
		throw new UnsupportedOperationException(); // Shouldn't get here
	}

	/**
	 * Removes one level of indexing. A DefinedType is first unwrapped once, so an array or pointer
	 * typedef can be indexed. An array loses its leading dimension, and a one-dimensional array or
	 * a pointer yields its element type. Any other type, or an array without dimensions, throws
	 * UnsupportedOperationException.
	 */
	private Type processReference(Type type) {
	    type = convertTypedef(type);
		if (!(type instanceof ArrayType) && !(type instanceof PointerType)) {
			throw new UnsupportedOperationException();
		}
		
		if (type instanceof ArrayType) {
			int[] oldDimensions = ((ArrayType) type).getDimensions();
			Type oldType = ((ArrayType) type).getElementType();
			
			if (oldDimensions == null) {
				throw new UnsupportedOperationException();
			}
			
			if (oldDimensions.length == 1) {
				return oldType;
			}
			
			// The last length - 1 entries are kept. With {2, 3}, the result has dimensions {3}.
			int[] newDimension = new int[oldDimensions.length - 1];
			for (int i = 0; i < newDimension.length; i++) {
				newDimension[i] = oldDimensions[i + 1];
			}
			
			return new ArrayType(oldType, newDimension);
		} else {
			return ((PointerType) type).getTypePointedTo();
		}
	}

	/**
	 * An assignment has the type of its left operand with qualifiers removed, so assigning to a
	 * const int gives int.
	 */
	@Override
	public Type process(CAssignmentExpression expr) {
		return Type.unqualifiedTypeOf(Type.of(expr.getUnaryExpression()));
	}
	
	/**
	 * Each operator terminal selects a helper, and operators not listed here throw
	 * UnsupportedOperationException. Every helper compares unqualified operand types.
	 */
	@Override
	public Type process(CBinaryExpression expr) {
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS)) {
			return processAddition(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)) {
			return processSubtraction(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH)) {
			return processMultAndDiv(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PERCENT)) {
			return processMod(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN)) {
			return processBitWiseShift(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_EQUALS) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS)) {
			return processRelational(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EQUALS_EQUALS) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION_EQUALS)) {
			return processEquality(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_CARET) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_VBAR)) {
			return processBitwise(expr);
		}
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND) || expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_VBAR_VBAR)) {
			return processLogical(expr);
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * && and || give BOOL when both operands are basic types, or when at least one is a pointer
	 * after arrays decay to pointers. Other pairs, such as a struct and an int, give null.
	 */
	private Type processLogical(CBinaryExpression expr) {

		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		// do arithmetic conversion
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.BOOL;
		}
		
		// array conversion
		if (leftType instanceof ArrayType) {
			leftType = ((ArrayType) leftType).convertToPointer();
		}
		
		if (rightType instanceof ArrayType) {
			rightType = ((ArrayType) rightType).convertToPointer();
		}
		
		// pointer conversion
		if (leftType instanceof PointerType || rightType instanceof PointerType) {
			return BasicType.BOOL;
		}
		
		return null;
	}

	/**
	 * &, ^ and | accept only two integer basic types and give their usual arithmetic type from
	 * getArithMeticReturnType. Any other pair gives null.
	 */
	private Type processBitwise(CBinaryExpression expr) {

		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		// do arithmetic conversion
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (((BasicType) leftType).isInteger() && ((BasicType) rightType).isInteger()) {
				return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType); 
			}
			else {
				return null;  // Needs a compiler error here
			}
		}

		return null;
	}

	/**
	 * == and != give BOOL for two basic types, for two pointers after array decay, or for a
	 * pointer against a VOID or INT operand. Other combinations give null.
	 */
	private Type processEquality(CBinaryExpression expr) {

		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		// do arithmetic conversion
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
				return BasicType.BOOL; 
		}

		// array conversion
		if (leftType instanceof ArrayType) {
			leftType = ((ArrayType) leftType).convertToPointer();
		}
		
		if (rightType instanceof ArrayType) {
			rightType = ((ArrayType) rightType).convertToPointer();
		}
		
		// pointer conversion
		if (leftType instanceof PointerType && rightType instanceof PointerType) {
			return BasicType.BOOL;
		}
		
		// null ptr constant
		if ((leftType instanceof PointerType && rightType.equals(BasicType.VOID)) || 
				(rightType instanceof PointerType && leftType.equals(BasicType.VOID))) {
			return BasicType.BOOL;
		}
		
		// The literal 0 is typed INT by typeOfIntConstant, so "p == 0" reaches this case.
		if ((leftType instanceof PointerType && rightType.equals(BasicType.INT)) || 
				(rightType instanceof PointerType && leftType.equals(BasicType.INT))) {
			return BasicType.BOOL;
		}
		
		return null;
	}

	/**
	 * Every path ends in BOOL, so the operand checks do not change the result. Only the Type.of
	 * calls on both operands, which can throw, have an effect.
	 */
	private Type processRelational(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		// do arithmetic conversion
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (((BasicType) leftType).isReal() && ((BasicType) rightType).isReal()) {
				return BasicType.BOOL; 
			}
		}

		// array conversion
		if (leftType instanceof ArrayType) {
			leftType = ((ArrayType) leftType).convertToPointer();
		}
		
		if (rightType instanceof ArrayType) {
			rightType = ((ArrayType) rightType).convertToPointer();
		}
		
		// pointer conversion
		if (leftType instanceof PointerType && rightType instanceof PointerType) {
			return BasicType.BOOL;
		}
		
		return BasicType.BOOL;
	}

	/**
	 * A shift takes the promoted type of its left operand only; the right operand merely has to be
	 * an integer, so a char shifted by a long gets char's promoted type. Non-integer or non-basic
	 * operands give null.
	 */
	private Type processBitWiseShift(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (((BasicType) leftType).isInteger() && ((BasicType) rightType).isInteger()) {
				return ((BasicType) leftType).getPromotedType(); 
			}
			else {
				return null; // should throw a compiler error
			}
		}

		return null;
	}

	/**
	 * % follows the same rule as the bitwise operators: two integer basic types give the usual
	 * arithmetic type, and anything else gives null.
	 */
	private Type processMod(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		// do arithmetic conversion
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			if (((BasicType) leftType).isInteger() && ((BasicType) rightType).isInteger()) {
				return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType); 
			}
			else {
				return null;
			}
		}

		return null;
	}

	/**
	 * * and / accept any two basic types, floating ones included, and give the usual arithmetic
	 * type. Pointers or aggregates give null.
	 */
	private Type processMultAndDiv(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType); 
		}

		return null;
	}

	/**
	 * Pointer arithmetic is checked after arrays decay. A pointer plus an integer, in either
	 * order, returns the pointer operand's type as computed before qualifiers were removed; a
	 * pointer plus a non-integer gives null. Two basic types give the usual arithmetic type, and
	 * pointer plus pointer matches no case and gives null.
	 */
	private Type processAddition(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
				
		if (leftType instanceof ArrayType) {
			leftType = ((ArrayType) leftType).convertToPointer();
		}
		
		if (rightType instanceof ArrayType) {
			rightType = ((ArrayType) rightType).convertToPointer();
		}
		
		if (leftType instanceof PointerType && rightType instanceof BasicType) {
			if (((BasicType) rightType).isInteger()) {
				return qualifiedLeftType;
			}
			else {
				return null; // compiler should produce an error if not integer
			}
		}
		
		if (leftType instanceof BasicType && rightType instanceof PointerType) {
			if (((BasicType) leftType).isInteger()) {
				return qualifiedRightType;
			}
			else {
				return null; // compiler should produce an error if not integer
			}
		}
		
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType); 
		}

		return null;
	}
	
	/**
	 * Works like addition, except that two pointers give ptrdiff_t over LONG_INT. Only pointer
	 * minus integer keeps the pointer's type; integer minus pointer matches no case and gives
	 * null.
	 */
	private Type processSubtraction(CBinaryExpression expr) {
		Type qualifiedLeftType = Type.of(expr.getLhs());
		Type leftType = Type.unqualifiedTypeOf(qualifiedLeftType);
		
		Type qualifiedRightType = Type.of(expr.getRhs());
		Type rightType = Type.unqualifiedTypeOf(qualifiedRightType);
		
		if (leftType instanceof ArrayType) {
			leftType = ((ArrayType) leftType).convertToPointer();
		}
		
		if (rightType instanceof ArrayType) {
			rightType = ((ArrayType) rightType).convertToPointer();
		}
		
		if (leftType instanceof PointerType && rightType instanceof PointerType) {
			return new DefinedType("ptrdiff_t", BasicType.LONG_INT);
		}
		
		if (leftType instanceof PointerType && rightType instanceof BasicType) {
			if (((BasicType) rightType).isInteger()) {
				return qualifiedLeftType;
			}
			else {
				return null; 
			}
		}
		
		if (leftType instanceof BasicType && rightType instanceof BasicType) {
			return BasicType.getArithMeticReturnType((BasicType) leftType, (BasicType) rightType); 
		}

		return null;
	}

	/**
	 * The type name is typed as a declaration without a token. Every CPointer under it then adds a
	 * pointer level and every qualifier under it wraps the result from outside, so (char **)
	 * yields pointer to pointer to CHAR.
	 */
	@Override
	public Type process(CCastExpression expr) {
		CTypeName typeName = expr.getTypeName();
		return wrapPointerType(process(typeName, null), typeName);
	}

	/**
	 * A comma expression has the type of its right operand; the left operand is not typed here.
	 */
	@Override
	public Type process(CCommaExpression expr) {
		return Type.of(expr.getRhs());
	}

	@Override
	public Type process(CCompoundLiteralExpression expr) {
	    //TODO Implement Type of compound literal expression.
	    throw new UnsupportedOperationException();
	}

	@Override
	public Type process(CCompoundStatementExpression expr) {
	    //TODO Implement Type Of compound statement expression.
		throw new UnsupportedOperationException();
	}

	/**
	 * The member name is resolved to its declaring token. When that token sits inside a struct
	 * member declaration, that member's declared type is returned. Unresolved names, a missing
	 * CVPG instance, or a token found outside a struct declaration give null.
	 */
	@Override
	public Type process(CElementAccessExpression expr) {
		Token token = followNameBinding(expr.getIdentifier());
		if (token != null) {
			CStructDeclaration structDeclaration = token.findNearestAncestor(CStructDeclaration.class);
			if (structDeclaration != null) {
				return process(structDeclaration, token);
			}
		}
		return null;
	}

	/**
	 * Only identifier, member-access and prefix-unary callees are typed, the last covering calls
	 * such as (*fp)(x). A function type yields its return type directly. A pointer is followed
	 * through any number of pointer levels to the function, so a pointer to a pointer to a
	 * function still works. Any other callee or pointee gives null.
	 */
	@Override
	public Type process(CFunctionCallExpression expr) {
		ICExpression funcName = expr.getFunction();
		if (funcName != null) {
			Type type = null;
			if (funcName instanceof CIdentifierExpression) {
				type = Type.unqualifiedTypeOf(process((CIdentifierExpression)funcName));
			} else if (funcName instanceof CElementAccessExpression) {
				type = Type.unqualifiedTypeOf(process((CElementAccessExpression)funcName));
			} else if (funcName instanceof CPrefixUnaryExpression){
				type = Type.unqualifiedTypeOf(process((CPrefixUnaryExpression)funcName));
			}
			if (type != null && type instanceof FunctionType) {
				return ((FunctionType)type).getReturnType();
			} else if (type != null && type instanceof PointerType) {
				Type pointedToType = ((PointerType)type).getTypePointedTo();
				while (!(pointedToType instanceof FunctionType)) {
					if (pointedToType instanceof PointerType) {
						pointedToType = ((PointerType)pointedToType).getTypePointedTo();
					} else {
						return null;
					}
				}
				return ((FunctionType)pointedToType).getReturnType();
			}
		}
		return null;
	}

	/**
	 * The declaring token is classified by its nearest ancestors in a fixed order, and enumerators
	 * give INT. Parameters are checked before CDeclaration because a prototype's parameter also
	 * lies inside the prototype's CDeclaration and would otherwise take the whole declaration's
	 * type. A function name in a definition has no CDeclaration ancestor, so it is handled last.
	 */
	@Override
	public Type process(CIdentifierExpression expr) {
		Token token = followNameBinding(expr.getIdentifier());
		// followNameBinding returns the token itself when no declaration is bound. Equal offsets
		// therefore mean there is nothing to follow, and the result is null.
		if (token != null && token.getOffset() != expr.getIdentifier().getOffset()) {
			CEnumerator enumeratedValue = token.findNearestAncestor(CEnumerator.class);
			if (enumeratedValue != null) {
				return BasicType.INT;
			}
			
			CParameterDeclaration paramDeclaration = token.findNearestAncestor(CParameterDeclaration.class);
			if (paramDeclaration != null) {
				return process(paramDeclaration, token);
			}
			
			CDeclaration declaration = token.findNearestAncestor(CDeclaration.class);
			if (declaration != null) {
				return process(declaration, token);
			}
			
			CFunctionDefinition funcDefinition = token.findNearestAncestor(CFunctionDefinition.class);
			if (funcDefinition != null) {
				return process(funcDefinition.getDeclarator(), funcDefinition.getDeclarationSpecifiers(),
						funcDefinition.getDeclarationList());
			}
		}
		return null;
	}
	
	/**
	 * Builds a FunctionType from a function declarator and its specifiers. For const char *g(int
	 * n, ...) the parameters are INT and an EllipsisType, and the specifiers give ConstType(CHAR).
	 * wrapFunctionReturnType then adds the declarator's pointer, so the return type is pointer to
	 * const CHAR. Old-style parameter declarations are read from declarationLists when there is no
	 * parameter type list.
	 */
	public Type process(CDeclarator declarator,
			IASTListNode<ICDeclarationSpecifier> declSpecifiers, IASTListNode<ICDeclaration> declarationLists) {
		ArrayList<Type> parameterType = new ArrayList<Type>();
		Type returnType = null;
		CParameterTypeList paramTypeList = declarator.getDirectDeclarator().getParameterTypeList();
		if (paramTypeList != null) {
			if (paramTypeList.getParameterList() != null) {
				for (CParameterDeclaration parameter: paramTypeList.getParameterList()) {
					Type calculatedParamType = process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator()));
					// A lone void parameter, as in f(void), means the function takes no
					// parameters, so the list stays empty. A void among several parameters is
					// still added.
					if (paramTypeList.getParameterList().size() == 1 && 
					        calculatedParamType.equals(BasicType.VOID)) {
						break;
					}
					parameterType.add(calculatedParamType);
				}
			}
			if (paramTypeList.getEllipsis() != null) {
				parameterType.add(new EllipsisType());
			}
		} else if (declarationLists != null){
			//Old Style
	       	for(ICDeclaration parameter: declarationLists) {
	        	// Each declarator of an old-style parameter declaration becomes one parameter,
	        	// typed against that whole declaration.
	        	for(CInitDeclarator initDecl: parameter.findAll(CInitDeclarator.class)) {
	        		CDeclarator decl = initDecl.findFirst(CDeclarator.class);
	        		if (decl != null) {
		       			parameterType.add(process((ASTNode)parameter, DeclaratorUtil.getDeclaratorIdentifier(decl)));
	        		}
	        	}
	        }
		}
		// The specifiers are scanned in order. A typedef name ends the scan, so later specifiers
		// are ignored. A struct or union tag resolved through name binding, or an enum, sets the
		// type directly. Primitive keywords and qualifiers are collected for the basic-type path.
		Token typeDefToken = null;
		LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
		ArrayList<CTypeQualifier> typeQualifiers = new ArrayList<CTypeQualifier>();
		for (ICDeclarationSpecifier specifier: declSpecifiers) {

			if (specifier instanceof CStructOrUnionSpecifier) {
				Token structTag = ((CStructOrUnionSpecifier)specifier).getIdentifier();
				Token structDeclToken = followNameBinding(structTag);
				if (structDeclToken != null) {
					CDeclaration decl = structDeclToken.findNearestAncestor(CDeclaration.class);
					returnType = process(decl, null);
				}
			} else if (specifier instanceof CPrimitiveTypeSpecifier) {
				Terminal terminal = ((CPrimitiveTypeSpecifier)specifier).getType().getTerminal();
				if (terminal.equals(Terminal.TYPEDEF_NAME)) {
					typeDefToken = ((CPrimitiveTypeSpecifier)specifier).getType();
					break;
				}
				typeTerminals.add(terminal);
			} else if (specifier instanceof CEnumSpecifier) {
				// Backup Processing for type information.
				returnType = BasicType.INT;
			} else if (specifier instanceof CTypeQualifier) {
				typeQualifiers.add((CTypeQualifier)specifier);
			}
		}
		
		// Qualifiers are applied only when the type is built from primitive keywords; a struct,
		// union or enum return type keeps none of them.
		if (typeDefToken == null) {
			if (returnType == null) {
				returnType = BasicType.processBasicType(typeTerminals);
				if (typeQualifiers != null) {
				    for (CTypeQualifier typeQualifier : typeQualifiers) {
				        returnType = wrapQualifier(returnType, typeQualifier);
				    }
				}
			}
		} else {
			// The typedef name keeps its spelling in a DefinedType that wraps the type computed
			// from the typedef's declaration.
			Token typedefDefinition = followNameBinding(typeDefToken);
			CDeclaration decl = typedefDefinition.findNearestAncestor(CDeclaration.class);
			returnType = new DefinedType(typeDefToken.getText(), process(decl, null));
		}

		return new FunctionType(wrapFunctionReturnType(declarator, returnType), parameterType);
	}

	/**
	 * Adds the pointer levels written before a function's name to its return type. Each nested
	 * CPointer adds one PointerType, and then every qualifier in the pointer chain wraps the
	 * result. Without a pointer, the declarator nested in its direct declarator is searched the
	 * same way. A null declarator leaves the type unchanged.
	 */
	private Type wrapFunctionReturnType(CDeclarator decl, Type funcType) {
	    Type wrappedType = funcType;
	    if (decl != null) {
	        if (decl.getPointer() != null) {
	            Iterable<CTypeQualifier> typeQualifiers = decl.getPointer().findAll(
	                    CTypeQualifier.class);

	            CPointer temp = decl.getPointer();

	            wrappedType = new PointerType(wrappedType);
	            while (temp.getPointer() != null) {
	                wrappedType = new PointerType(wrappedType);
	                temp = temp.getPointer();
	            }
	            for (CTypeQualifier typeQualifier : typeQualifiers) {
	                wrappedType = wrapQualifier(wrappedType, typeQualifier);
	            }
	        } else if (decl.getDirectDeclarator() != null) {
	            wrappedType = wrapFunctionReturnType(decl.getDirectDeclarator().getDeclarator(),
	                    wrappedType);
	        }
	    }
	    return wrappedType;
    }

    /**
     * Computes the type that a declaration gives the declarator named by token, or the bare
     * specifier type when token is null. The steps run in order: function typedef chains are
     * followed, function pointers go to processFunctionPointer, and functions prefer a definition
     * found among the token's references. Then struct, union or basic types are built from
     * specifiers, and wrapType adds qualifiers, pointers and arrays. A null declaration gives
     * null.
     */
    public Type process(ASTNode declaration, Token token) {
		if (declaration == null) return null;
		Type declarationType = null;
		
	   /*
		* For functions, let's follow the typedefs (if they are) and find the actual declaration token.
		*/
		TokenAndDeclarationBundle bundle = followToDeclaration(declaration, token);
		// followToDeclaration returns a null declaration when nothing function-like was found, and
		// in that case the original declaration and token are kept.
		if (bundle.getDeclaration() != null) {
		      declaration = bundle.getDeclaration();
  		    token = bundle.getToken();
		}
	  
		boolean isFunction = isFunction(declaration, token);
		int depth = NOT_A_POINTER;
		if (isFunction) {
		    depth = getFunctionPointerDepth(declaration, token);
		}
		// A positive depth means a pointer declarator wraps the function, and
		// processFunctionPointer builds the whole type.
		if (depth > NOT_A_POINTER) {
		      return processFunctionPointer(declaration, token, depth);
		}
		
		if (isFunction) {
			// Each reference to the name that is not inside an identifier expression is tested for
			// belonging to a function definition with the same name. The first such definition
			// supplies the function type, so a definition is preferred over the prototype in hand.
			for (Token followedToken: reverseNameBinding(token)) {
				if (followedToken != null) {
					CIdentifierExpression funcIdentifier = followedToken.findNearestAncestor(CIdentifierExpression.class);
					if (funcIdentifier == null) {
						CFunctionDefinition funcDef = followedToken.findNearestAncestor(CFunctionDefinition.class);
						if (funcDef != null) {
							Token functionName = funcDef.getDeclarator().getDirectDeclarator().
							        getDirectDeclarator().getIdentifier();
							if (functionName.getText().equals(followedToken.getText())) {
								return process(funcDef.getDeclarator(), funcDef.getDeclarationSpecifiers(), funcDef.getDeclarationList());
							}
						}
					}
				}
			}
		}
	  
		if (isFunction) {
						
            // Now, unwrap all pointers/arrays and old function pointer syntax
            // to get to the bare function prototype.
            if (declaration instanceof CDeclaration) {
                // Without a definition, the prototype is typed from the declaration's first init
                // declarator and its specifiers, with no old-style list.
                return process(((CDeclaration)declaration).getInitDeclaratorList().get(0).getDeclarator(),
                        ((CDeclaration)declaration).getDeclarationSpecifiers(), null);
            }
		} else {
			// Struct and union types
			CStructOrUnionSpecifier structSpecifier = declaration.findFirst(CStructOrUnionSpecifier.class);
			
			// A struct or union type is identified by its tag text plus the text of its member
			// list. A reference without a member list gets an empty body string, and an anonymous
			// struct gets an empty tag.
			if (structSpecifier != null) {
				Token structTag = structSpecifier.getIdentifier();
				
				// Search the tag declaration if the specifier only is a tag.
				// ex.) struct A aName;
				if (structSpecifier.getStructDeclarationList() == null) {
					// For a tag-only use such as struct A *p, the tag is resolved to its defining
					// declaration, typed without a token, and then wrapped with this declaration's
					// qualifiers, pointers and arrays. When the binding leads back to the tag
					// itself, the type is built from the tag alone.
					Token structTagToken = followNameBinding(structTag);
					
					if (structTagToken != null && structTagToken.getOffset() != structTag.getOffset()) {
					    CDeclaration decl = structTagToken.findNearestAncestor(CDeclaration.class);
						return wrapType(declaration, token, process(decl, null));
					}
				}
				
				if (structTag != null) {
					if (structSpecifier.struct()) {
						declarationType = new StructType(structTag.toString(), (structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString()));
					} else {
						declarationType = new UnionType(structTag.toString(), (structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString()));
					}
				} else {
					if (structSpecifier.struct()) {
						declarationType = new StructType("", (structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString()));
					} else {
						declarationType = new UnionType("", (structSpecifier.getStructDeclarationList() == null ? "" : structSpecifier.getStructDeclarationList().toString()));
					}
				}
			} else {
                // Type declaration starts here
                Token typedefToken = null;
                LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
                IASTListNode<ICDeclarationSpecifier> declSpecs = null;
                if (declaration instanceof CDeclaration) {
                    declSpecs = ((CDeclaration) declaration).getDeclarationSpecifiers();
                } else if (declaration instanceof CParameterDeclaration) {
                    declSpecs = ((CParameterDeclaration) declaration).getDeclarationSpecifiers();
                } else if (declaration instanceof CStructDeclaration) {
                    declSpecs = ((CStructDeclaration) declaration).getSpecifierQualifierList();
                }

                // An enum specifier anywhere in the specifiers makes the type INT, whatever else
                // is present.
                if (declSpecs != null && declSpecs.findFirst(CEnumSpecifier.class) != null) {
                    declarationType = BasicType.INT;
                }
                else {
                    if (declSpecs != null) {
                        for (CPrimitiveTypeSpecifier ts : declSpecs.findAll(CPrimitiveTypeSpecifier.class)) {
                            Terminal terminal = ts.getType().getTerminal();
                            if (terminal.equals(Terminal.TYPEDEF_NAME)) {
                                typedefToken = ts.getType();
                                break;
                            } else {
                                typeTerminals.add(terminal);
                            }
                        }
                    } else {
                        // Nodes without a specifier list, such as a type name, are searched as a
                        // whole for primitive specifiers; an enum inside a type name gives INT at
                        // once.
                        if (declaration instanceof CTypeName && declaration.findFirst(CEnumSpecifier.class) != null) {
                            return BasicType.INT;
                        }
                        for (CPrimitiveTypeSpecifier ts : declaration.findAll(CPrimitiveTypeSpecifier.class)) {
                            Terminal terminal = ts.getType().getTerminal();
                            if (terminal.equals(Terminal.TYPEDEF_NAME)) {
                                typedefToken = ts.getType();
                                break;
                            } else {
                                typeTerminals.add(terminal);
                            }
                        }
                    }
                    
                    // A typedef name bound to a declaration elsewhere is typed through that
                    // declaration's declarator. For example, typedef int *ip; ip a[3]; gives a
                    // one-dimensional array of DefinedType ip over pointer to INT. A typedef name
                    // bound only to itself is treated as pointer to VOID.
                    if (typedefToken != null) {
                        Token typedefDefinition = followNameBinding(typedefToken);
                        if (typedefDefinition.getOffset() != typedefToken.getOffset()) {
                            CDeclaration decl = typedefDefinition.findNearestAncestor(CDeclaration.class);
                            Type typedefType = process(decl, typedefDefinition);
                            // The DefinedType keeps the typedef name on the typedef's own type,
                            // and the declarator's pointers and arrays wrap it.
                            declarationType = new DefinedType(typedefToken.getText(), typedefType);
                            declarationType = wrapType(declaration, token, declarationType);
                            return declarationType;
                        } else {
                            return new PointerType(BasicType.VOID);
                        }
                    } else {
                        // Keyword terminals such as unsigned and long are combined into one basic
                        // type by BasicType.processBasicType.
                        declarationType = BasicType.processBasicType(typeTerminals);
                    }
                }
            }
		}
		
		// The struct, union and basic-type paths end here. wrapType throws if the type is still
		// null.
		return wrapType(declaration, token, declarationType);
	}
	
	/*
	 * Process the function pointer type.  Declaration is a declaration
	 * part of the declaration that contains function pointer, depth is
	 * the number of pointers in front of the declaration identifier
	 */
	private Type processFunctionPointer(ASTNode declaration, Token token, int depth) {
	    ArrayList<Type> parameterType = new ArrayList<Type>();
	    Type returnType = null;
	    
	    // The parameters come from the first declarator in the declaration, which is the outer
	    // function declarator of (*fp)(params). A lone void parameter again gives an empty list.
	    CDeclarator decl = declaration.findFirst(CDeclarator.class);
        if (decl != null && decl.getDirectDeclarator() != null) {
            CParameterTypeList paramTypeList = decl.getDirectDeclarator().getParameterTypeList();
            if (paramTypeList != null) {
                if (paramTypeList.getParameterList() != null) {
                    for (CParameterDeclaration parameter: paramTypeList.getParameterList()) {
                        if (paramTypeList.getParameterList().size() == 1 && 
                                process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator())).equals(BasicType.VOID)) {
                            break;
                        }
                        parameterType.add(process(parameter, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator())));
                    }
                }
                if (paramTypeList.getEllipsis() != null) {
                    parameterType.add(new EllipsisType());
                }
            }
        }
        
        Token typeDefToken = null;
        LinkedList<Terminal> typeTerminals = new LinkedList<Terminal>();
        ArrayList<CTypeQualifier> typeQualifiers = new ArrayList<CTypeQualifier>();
        IASTListNode<ICDeclarationSpecifier> specifiers = null;
        // The return type comes from the specifiers as in the function case: a typedef name stops
        // the scan, a resolved struct tag sets the type, and qualifiers apply only to a
        // keyword-built type. Enum specifiers get no special case here.
        if (declaration instanceof CDeclaration) {
            specifiers = ((CDeclaration)declaration).getDeclarationSpecifiers();
        } else if (declaration instanceof CParameterDeclaration) {
            specifiers = ((CParameterDeclaration)declaration).getDeclarationSpecifiers();
        } else if (declaration instanceof CStructDeclaration) {
            specifiers = ((CStructDeclaration)declaration).getSpecifierQualifierList();
        }
        if (specifiers != null) {
            for (ICDeclarationSpecifier specifier: specifiers) {
                if (specifier instanceof CStructOrUnionSpecifier) {
                    Token structTag = ((CStructOrUnionSpecifier)specifier).getIdentifier();
                    Token structDeclToken = followNameBinding(structTag);
                    if (structDeclToken != null) {
                        CDeclaration structDeclaration = structDeclToken.findNearestAncestor(CDeclaration.class);
                        returnType = process(structDeclaration, null);
                    }
                } else if (specifier instanceof CPrimitiveTypeSpecifier) {
                    Terminal terminal = ((CPrimitiveTypeSpecifier)specifier).getType().getTerminal();
                    if (terminal.equals(Terminal.TYPEDEF_NAME)) {
                        typeDefToken = ((CPrimitiveTypeSpecifier)specifier).getType();
                        break;
                    }
                    typeTerminals.add(terminal);
                } else if (specifier instanceof CTypeQualifier) {
                    typeQualifiers.add((CTypeQualifier)specifier);
                }
            }
        }
        
        if (typeDefToken == null) {
            if (returnType == null) {
                returnType = BasicType.processBasicType(typeTerminals);
                for (CTypeQualifier typeQualifier : typeQualifiers) {
                    returnType = wrapQualifier(returnType, typeQualifier);
                }
            }
        } else {
            Token typedefDefinition = followNameBinding(typeDefToken);
            CDeclaration typedefDeclaration = typedefDefinition.findNearestAncestor(CDeclaration.class);
            returnType = new DefinedType(typeDefToken.getText(), process(typedefDeclaration, null));
        }
        
	    // depth counts the stars inside the parentheses. The first star wraps the FunctionType,
	    // and each further star adds one level, so a depth of 2 gives two PointerType levels
	    // around the function.
	    Type newType = new PointerType(new FunctionType(wrapFunctionPointerReturnType(decl, returnType), parameterType));
	    for (int i = 0 ; i < (depth - 1) ; i++) {
	        newType = new PointerType(newType);
	    }
	    return newType;
    }

	/**
	 * Wraps the return type with the pointer chain of the function pointer's outer declarator, in
	 * the same way as wrapFunctionReturnType. Without an outer pointer, it delegates to
	 * wrapFunctionReturnType on the nested declarator.
	 */
	private Type wrapFunctionPointerReturnType(CDeclarator decl, Type funcType) {
        Type wrappedType = funcType;
        if (decl != null) {
            if (decl.getPointer() != null) {
                Iterable<CTypeQualifier> typeQualifiers = decl.getPointer().findAll(
                        CTypeQualifier.class);

                CPointer temp = decl.getPointer();

                wrappedType = new PointerType(wrappedType);
                while (temp.getPointer() != null) {
                    wrappedType = new PointerType(wrappedType);
                    temp = temp.getPointer();
                }
                for (CTypeQualifier typeQualifier : typeQualifiers) {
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
     * Applies a declaration's qualifiers, then the pointers, then the array dimensions of the
     * declarator naming token, to a type built from specifiers. Pointers wrap before arrays, so
     * int *a[4] becomes an array of pointers to INT. A null type throws
     * UnsupportedOperationException.
     */
    private Type wrapType(ASTNode declaration, Token token, Type declarationType) {
		if (declarationType == null) {
			throw new UnsupportedOperationException();
		}
		
		Iterable<CTypeQualifier> typeQualifiers = null;
		if (declaration instanceof CDeclaration || declaration instanceof CParameterDeclaration) {
			 // Order is decreasing in priority, i.e., const int * const ptr; == const (int (* const) ptr); == const pointer of (int)
			if (token == null) {
			    // Without a token, only qualifiers that are direct specifiers of the declaration
			    // apply.
			    IASTListNode<ICDeclarationSpecifier> specifiers = null;
			    if (declaration instanceof CDeclaration) {
			        specifiers = ((CDeclaration)declaration).getDeclarationSpecifiers();
			    } else {
			        specifiers = ((CParameterDeclaration)declaration).getDeclarationSpecifiers();
			    }
			    for (ICDeclarationSpecifier specifier: specifiers) {
		            if (specifier instanceof CTypeQualifier) {
		                declarationType = wrapQualifier(declarationType, (CTypeQualifier)specifier);
		            }
				}
			} else {
				// With a token, all qualifiers under the specifiers are gathered, including those
				// nested in struct bodies or parameter lists. The check below keeps only those
				// whose nearest declaration is this one, so a const member of an inline struct
				// does not qualify the declared variable.
				if (declaration instanceof CDeclaration) {
					typeQualifiers = ((CDeclaration)declaration).getDeclarationSpecifiers().findAll(CTypeQualifier.class);
				} else {
					typeQualifiers = ((CParameterDeclaration)declaration).getDeclarationSpecifiers().findAll(CTypeQualifier.class);
				}
			}
		} else if (declaration instanceof CStructDeclaration) {
			typeQualifiers = ((CStructDeclaration)declaration).getSpecifierQualifierList().findAll(CTypeQualifier.class);
		}
		if (typeQualifiers != null) {
			for (CTypeQualifier typeQualifier: typeQualifiers) {
				ASTNode nearestDeclaration = getNearestDeclaration(typeQualifier);
				if (nearestDeclaration != null && declaration.equals(nearestDeclaration)) {
					declarationType = wrapQualifier(declarationType, typeQualifier);
				}
			}
		}
		
		ASTNode tokenDeclarator = null;

		// The declarator used is the one containing the token, so in int a, *b; only b's star
		// applies to b.
		if (token != null) {
			// Get declarator from token
			if (declaration instanceof CDeclaration) {
				CInitDeclarator initDeclarator = token.findNearestAncestor(CInitDeclarator.class);
				if (initDeclarator != null) {
					tokenDeclarator = initDeclarator.getDeclarator();
				}
			} else if (declaration instanceof CStructDeclaration) {
				CStructDeclarator structDeclarator = token.findNearestAncestor(CStructDeclarator.class);
    			if (structDeclarator != null) {
    				tokenDeclarator = structDeclarator.getDeclarator();
    			}
			} else if (declaration instanceof CParameterDeclaration) {
				tokenDeclarator = ((CParameterDeclaration)declaration).getDeclarator();
			}
		} else {
			// Pure type name (i.e., argument type)
			if (declaration instanceof CParameterDeclaration) {
				// Without a token, a parameter uses its abstract declarator, and a declaration or
				// struct member uses its first declarator.
				tokenDeclarator = ((CParameterDeclaration)declaration).getAbstractDeclarator();
			}
			if (declaration instanceof CDeclaration) {
				CInitDeclarator initDeclarator = declaration.findFirst(CInitDeclarator.class);
				if (initDeclarator != null) {
					tokenDeclarator = initDeclarator.getDeclarator();
				}
			}
			if (declaration instanceof CStructDeclaration) {
				CStructDeclarator structDeclarator = declaration.findFirst(CStructDeclarator.class);
				if (structDeclarator != null) {
					tokenDeclarator = structDeclarator.getDeclarator();
				}
			}
		}
		
		if (tokenDeclarator != null) {
    		declarationType = wrapPointerType(declarationType, tokenDeclarator);
    		declarationType = wrapArrayType(declarationType, tokenDeclarator);
		}
		return declarationType;
	}

	/**
	 * A qualifier belongs to its enclosing parameter declaration if it has one, otherwise to its
	 * enclosing struct member declaration, otherwise to its enclosing declaration. The result is
	 * null when there is none.
	 */
	private ASTNode getNearestDeclaration(CTypeQualifier qualifier) {
		ASTNode declaration = qualifier.findNearestAncestor(CParameterDeclaration.class);
		if (declaration == null) {
			declaration = qualifier.findNearestAncestor(CStructDeclaration.class);
			if (declaration == null) {
				declaration = qualifier.findNearestAncestor(CDeclaration.class);
			}
		}
		return declaration;
	}

	/**
	 * Each CPointer under the declarator adds one level, so ** gives two. Afterwards every
	 * qualifier under it wraps the result from outside, so char * const p becomes ConstType of
	 * pointer to CHAR.
	 */
	private Type wrapPointerType(Type declarationType, ASTNode tokenDeclarator) {
	    Iterable<CPointer> pointers = tokenDeclarator.findAll(CPointer.class);
        for (CPointer pointer: pointers) {
        	declarationType = new PointerType(declarationType);
        }
		
        Iterable<CTypeQualifier> typeQualifiers = tokenDeclarator.findAll(CTypeQualifier.class);
        for (CTypeQualifier typeQualifier: typeQualifiers) {
        	declarationType = wrapQualifier(declarationType, typeQualifier);
        }
		return declarationType;
	}

	/**
	 * One qualifier node can carry several flags. They nest with const innermost, then volatile,
	 * then restrict.
	 */
	private Type wrapQualifier(Type declarationType, CTypeQualifier typeQualifier) {
	    if (typeQualifier.const_()) {
	        declarationType = new ConstType(declarationType);
	    }
	    if (typeQualifier.volatile_()) {
	        declarationType = new VolatileType(declarationType);
	    }
	    if (typeQualifier.restrict()) {
	        declarationType = new RestrictType(declarationType);
	    }
	    return declarationType;
    }

    /**
     * A declarator without any [ token is returned unchanged. The number of dimensions comes from
     * the depth of the direct-declarator chain, not from the brackets. For m[2][3] the chain runs
     * m[2][3], m[2], m, which gives two dimensions. A depth of zero throws.
     */
    private Type wrapArrayType(Type declarationType, ASTNode tokenDeclarator) {
	    Iterable<Token> tokens = tokenDeclarator.findAllTokens();
        int lbracketCount = 0;
        for (Token token: tokens) {
        	if (token.getTerminal().equals(Terminal.LITERAL_STRING_LBRACKET)) {
        		lbracketCount++;
        	}
        }
        if (lbracketCount <= 0) {
            return declarationType;
        }
        
        int dimensions = 0;
        
        CDirectDeclarator arrayDeclarator = tokenDeclarator.findFirst(CDirectDeclarator.class);
        if (arrayDeclarator != null) {
            dimensions = findArrayDimension(arrayDeclarator, null);
        } else {
            CAbstractDeclarator abstractArrayDeclarator = tokenDeclarator.findFirst(CAbstractDeclarator.class);
            dimensions = findArrayDimension(null, abstractArrayDeclarator);
        }
        
        if (dimensions <= 0) {
            throw new UnsupportedOperationException(); 
        }
        
    	int[] arrayDimensions = new int[dimensions];
    	for (int i = 0; i < arrayDimensions.length; i++) {
    		arrayDimensions[i] = -1; // TODO: Need to handle the dimension info.
    		
    	}
    	return new ArrayType(declarationType, arrayDimensions);
	}

    /**
     * For a named declarator, counts the links followed from the given direct declarator down to
     * the innermost one. For an abstract declarator, counts the direct abstract declarators
     * starting at its first. If both arguments are null the count is zero.
     */
    private int findArrayDimension(CDirectDeclarator arrayDeclarator, CAbstractDeclarator abstractDeclarator) {
        int dimension = 0;
        if (arrayDeclarator != null) {
            CDirectDeclarator temp = arrayDeclarator;
            while (temp.getDirectDeclarator() != null) {
                dimension ++;
                temp = temp.getDirectDeclarator();
            }
        } else if (abstractDeclarator != null) {
            CDirectAbstractDeclarator temp = abstractDeclarator.getDirectAbstractDeclarator();
            while (temp != null) {
                dimension ++;
                temp = temp.getDirectAbstractDeclarator();
            }
        }
        return dimension;
    }

    /*
     * Older array wrapping that reads the dimensions from constant expressions.
     * It does not handle compound array initializers such as
     * <Type> <Identifier>[] = {1, 2, 3};
     */
    private Type wrapArrayTypeOld(Type declarationType, ASTNode tokenDeclarator) {
        Iterable<CConstantExpression> dimensions = tokenDeclarator.findAll(CConstantExpression.class);
        int size = 0;
        for(CConstantExpression dimension: dimensions) {
        	size++;
        }
        Iterable<Token> tokens = tokenDeclarator.findAllTokens();
        int lbracketCount = 0;
        for (Token token: tokens) {
        	if (token.getTerminal().equals(Terminal.LITERAL_STRING_LBRACKET)) {
        		lbracketCount++;
        	}
        }
        if (lbracketCount > 0) {
        	int[] arrayDimensions = new int[lbracketCount];
        	for (int i = 0; i < arrayDimensions.length; i++) {
        		arrayDimensions[i] = -1;
        	}
        	
        	// Getting the dimension information.
        	int index = 0;
        	for(CConstantExpression dimension: dimensions) {
        		arrayDimensions[index++] = new Integer(dimension.getConstant().getText());
        	}
        	
        	declarationType = new ArrayType(declarationType, arrayDimensions);
        	return declarationType;
        }

        return declarationType;
	}
	
	/**
	 * Postfix ++ and -- keep the operand's type with its qualifiers. Every other postfix operator
	 * throws.
	 */
	@Override
	public Type process(CPostfixUnaryExpression expr) {
		Type subExpressionType = Type.of(expr.getSubexpression());
		
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
			return subExpressionType;
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * The operand is unqualified first. * goes through processReference, & wraps the unqualified
	 * operand type in a pointer, and prefix ++ and -- keep that type.
	 */
	@Override
	public Type process(CPrefixUnaryExpression expr) {
		
		Type qualifiedType = Type.of(expr.getSubexpression());
		Type subexpressionType = Type.unqualifiedTypeOf(qualifiedType);
		
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) {
			return processReference(subexpressionType);
		}
		
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND)) {
			return new PointerType(subexpressionType);
		}
		
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS_PLUS) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN_HYPHEN)) {
			return subexpressionType;
		}
		if ((expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_TILDE) ||
				expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION))
				&& subexpressionType instanceof BasicType) {

				
				// For integer operands, ! gives INT, and unary + and ~ give the promoted type.
				// Unary - gives the promoted type if it is signed and otherwise toSignInverseType
				// of the promoted type. Non-integer basic operands keep their type under + and -.
				if (((BasicType)subexpressionType).isInteger()) {
					if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION)) {
						return BasicType.INT; 
					}
					if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)) {
						if (((BasicType)((BasicType)subexpressionType).getPromotedType()).isSigned()) {
							return ((BasicType)subexpressionType).getPromotedType();
						}
						else {
							return ((BasicType)((BasicType)subexpressionType).getPromotedType()).toSignInverseType();
						}
					}
					return ((BasicType)subexpressionType).getPromotedType();
				}
				else {
					if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS) ||
						expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN)) {
						return subexpressionType;
					}
					//compiler should do some error checking here
				}
		}
		
		// ! on any other operand, such as a pointer or a floating value, gives BOOL. ~ on a
		// non-integer, and + or - on a non-basic operand, reach the throw below.
		if (expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION)) {
			return BasicType.BOOL; 
		}
		 
		throw new UnsupportedOperationException();
	}

	/**
	 * The size_t width follows the architecture of the JVM running the analysis, read from the
	 * os.arch property. The listed 64-bit names give UNSIGNED_LONG_INT, the 32-bit ones give
	 * UNSIGNED_INT, and any other name throws.
	 */
	@Override
	public Type process(CSizeofExpression expr) {
	    // TODO what about i386-v4t?
	    if (System.getProperty("os.arch").equals("x86_64") || System.getProperty("os.arch").equals("ppc64")
	            || System.getProperty("os.arch").equals("amd64") || System.getProperty("os.arch").equals("aarch64")) {
	        return new DefinedType("size_t", BasicType.UNSIGNED_LONG_INT);
	    }
	    else if (System.getProperty("os.arch").equals("i386") || System.getProperty("os.arch").equals("ppc")) {
            return new DefinedType("size_t", BasicType.UNSIGNED_INT);
        }
	    throw new UnsupportedOperationException();
	}

	/**
	 * The then-branch alone decides the type; the else-branch is not typed.
	 */
	@Override
	public Type process(CTernaryExpression expr) {
		return Type.of(expr.getThenExpression());
	}

	/**
	 * "1" has no suffix and lies in the int range, so typeOfIntConstant gives INT.
	 */
	@Override
	public Type process(CDefinedExpression expr) {
	    // Typed like the integer constant 1
	    return typeOfIntConstant("1");
	}

	/**
	 * Returns the token of the first declaration that NameBinding finds, or the token itself when
	 * none is found. Callers therefore compare offsets to tell a real declaration from the name
	 * itself. Returns null when no CVPG instance exists or no token reference is available.
	 */
	private Token followNameBinding(Token token) {
		CVPG vpg = CVPG.getInstance();
		if (vpg == null) // CVPG is not set
		    return null;
		
		CTokenRef tokenRef = vpg.getTokenRef(token);
		Iterable<CTokenRef> declarationTokenRefs = NameBinding.findDeclaration(token);
		CTokenRef declarationTokenRef = tokenRef;
		if (declarationTokenRefs != null && declarationTokenRefs.iterator().hasNext()) {
		    declarationTokenRef = declarationTokenRefs.iterator().next();
		}
		
		if (declarationTokenRef != null) {
			return declarationTokenRef.getASTNode();
		}
		
		return null;
	}
	
	/**
	 * Collects the AST tokens of every reference to the declaration into a HashSet, so duplicates
	 * collapse and the iteration order is unspecified. Returns null when no CVPG instance exists.
	 */
	private Iterable<Token> reverseNameBinding(Token token) {
		CVPG vpg = CVPG.getInstance();
		if (vpg == null) // CVPG is not set
		    return null;
		
		Set<Token> tokens = new HashSet<Token>();
		Iterable<CTokenRef> declarationTokenRefs = NameBinding.findReferences(token);
		if (declarationTokenRefs != null) {
    		for (Iterator<CTokenRef> iterator = declarationTokenRefs.iterator(); iterator.hasNext();) {
    			CTokenRef declarationTokenRef = iterator.next();
    			tokens.add(declarationTokenRef.getASTNode()); 
    		}
		}
		return tokens;
	}
	
	/**
	 * Checks whether the declarator matching the token declares
	 * a function.
	 */
	private boolean isFunction(ASTNode declaration, Token token) {
		// Finds the declarator whose identifier text equals the token's text and asks
		// isParentheses whether it is a function declarator. Matching uses the text only and stops
		// at the first match. If no declarator matches, the result is false.
		if (declaration instanceof CDeclaration) {
			Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
        	for(CInitDeclarator initDeclarator: initDeclarators) {
        		Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
        		if(token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
        			return isParentheses(identifierToken, null);
        		}
        	}
		} 
		if (declaration instanceof CParameterDeclaration) {
			if(((CParameterDeclaration)declaration).getDeclarator() != null) {
				Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(((CParameterDeclaration)declaration).getDeclarator());
        		if(token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
        			return isParentheses(identifierToken, (CParameterDeclaration)declaration);
        		}
			}
		} 
		if (declaration instanceof CStructDeclaration) {
			Set<CStructDeclarator> structDeclarators = declaration.collectAll(CStructDeclarator.class);
			for(CStructDeclarator structDeclarator: structDeclarators) {
				Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
        		if(token != null && identifierToken != null && identifierToken.getText().equals(token.getText())) {
        			return isParentheses(identifierToken, null);
        		}
			}
		}
		return false;
	}
	
	/**
	 * A function declarator shows up as a ( token, either in the identifier's own declarator or in
	 * its enclosing direct declarator. For a parameter, the enclosing direct declarator counts
	 * only if it lies inside the parameter declaration, so the prototype's own parameter list does
	 * not make a parameter look like a function.
	 */
	private boolean isParentheses(Token identifierToken, CParameterDeclaration paramDeclaration) {
		// Get the direct declarator and check for parentheses
		CDeclarator startingDeclarator = identifierToken.findNearestAncestor(CDeclarator.class);
		Iterable<Token> parenthesesToken = startingDeclarator.findAllTokens(Terminal.LITERAL_STRING_LPAREN);
		
		if (!parenthesesToken.iterator().hasNext()) {
			CDirectDeclarator decl = startingDeclarator.findNearestAncestor(CDirectDeclarator.class);
			
			if (decl != null) {
			    boolean isValidDeclarator = true;
			    // Checking if the declarator is
			    // i) for function prototyping
			    // or
			    // ii) in function call arguments
			    if (paramDeclaration != null && !paramDeclaration.collectAll(CDirectDeclarator.class).contains(decl)) {
			        isValidDeclarator = false;
			    }
			    if (isValidDeclarator) {
			        parenthesesToken = decl.findAllTokens(Terminal.LITERAL_STRING_LPAREN);
			    }
			}
		}
		
		// From the first ( token, the direct declarator one level up is examined. If it has an
		// assignment expression, the parentheses group an array declarator such as (*a)[N], and
		// the result is false.
		if (parenthesesToken.iterator().hasNext()) {
		    Token parenToken = parenthesesToken.iterator().next();
			CDirectDeclarator directDecl = parenToken.findNearestAncestor(CDirectDeclarator.class);
			
			// Go up one level of nested parentheses.
    		CDirectDeclarator parentDirectDecl = directDecl.findNearestAncestor(CDirectDeclarator.class);
    		if(parentDirectDecl != null) {
    			directDecl = parentDirectDecl;
    		}
    		
    		// Checking for parenthesis for array declaration.
    		if (directDecl.getAssignmentExpression() != null) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the declaration that actually declares a function type for token, following typedef
	 * names to their definitions. A null declaration in the bundle means no function declaration
	 * was found.
	 */
	private TokenAndDeclarationBundle followToDeclaration(ASTNode declaration, Token token) {

		if(declaration instanceof CDeclaration) {
			// A non-typedef declaration is returned only when it declares a function itself.
			if(!((CDeclaration)declaration).typedef()) {
               if(isFunction(declaration, token)) {
                   return new TokenAndDeclarationBundle(token, declaration);
               }
			   return new TokenAndDeclarationBundle(token, null);
			} else {
				// A typedef that itself names a function type is the answer. Otherwise the
				// specifier of the matching declarator is followed to the declaration it names.
				if(token != null) {
				    if(isFunction(declaration, token)) {
				        return new TokenAndDeclarationBundle(token, declaration);
				    }
					/*
					 * Find the specifier of the matching declarator and follow it.
					 */
					Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
	            	for(CInitDeclarator initDeclarator: initDeclarators) {
	            		Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
	            		if(identifierToken.getText().equals(token.getText())) {
	            			CPrimitiveTypeSpecifier specifier = initDeclarator.findFirst(CPrimitiveTypeSpecifier.class);
	            			if (specifier != null)
	            			    return followDeclaration(declaration, token, specifier);
	            		}
            		}
				}
			}
		} 
		// A parameter's first primitive specifier is followed when it is bound to another
		// declaration, recursing there. Otherwise the parameter declaration itself is returned,
		// even when it does not declare a function.
		if (declaration instanceof CParameterDeclaration) {
			if (token != null) {
				CPrimitiveTypeSpecifier specifier = declaration.findFirst(CPrimitiveTypeSpecifier.class);
				if (specifier != null) {
					Token followedToken = followNameBinding(specifier.getType());
					if(followedToken.getOffset() != specifier.getType().getOffset()) {
						CDeclaration followedDeclaration = followedToken.findNearestAncestor(CDeclaration.class);
						return followToDeclaration(followedDeclaration, followedToken);
					}
					return new TokenAndDeclarationBundle(token, declaration);
				} 
			} 
		} 
		// A struct member is returned when it declares a function or has a struct or union
		// specifier; a primitive specifier is followed as a typedef would be.
		if (declaration instanceof CStructDeclaration) {
			if (token != null) {
			    if(isFunction(declaration, token)) {
			        return new TokenAndDeclarationBundle(token, declaration);
			    }
				CStructOrUnionSpecifier structSpec = declaration.findFirst(CStructOrUnionSpecifier.class);
				if (structSpec != null) {
					return new TokenAndDeclarationBundle(token, declaration);
				} else {
					CPrimitiveTypeSpecifier specifier = declaration.findFirst(CPrimitiveTypeSpecifier.class);
					if (specifier != null) {
						return followDeclaration(declaration, token, specifier);
					}
				}
			}
		}
        return new TokenAndDeclarationBundle(token, null);
	}
	
	/**
	 * Follows the specifier's binding. If it leads elsewhere and that chain yields a function
	 * declaration, that bundle is returned; otherwise the current declaration and token are kept.
	 */
	private TokenAndDeclarationBundle followDeclaration(ASTNode declaration, Token token,
	        CPrimitiveTypeSpecifier specifier) {
        Token followedToken = followNameBinding(specifier.getType());
        if (followedToken.getOffset() != specifier.getType().getOffset()) {
            CDeclaration followedDeclaration = followedToken.findNearestAncestor(CDeclaration.class);
            TokenAndDeclarationBundle bundle = followToDeclaration(followedDeclaration, followedToken);
            if (bundle.getDeclaration() == null) {
                return new TokenAndDeclarationBundle(token, declaration);
            }
            return bundle;
        }
        return new TokenAndDeclarationBundle(token, declaration);
    }

    /**
     * For the declarator matching token that is shaped like (*name)(params), counts the stars in
     * the parenthesised inner declarator, so int (**fp)(void) gives 2. A declarator of any other
     * shape, or no match, gives NOT_A_POINTER. The same walk is repeated for declarations,
     * parameters and struct members.
     */
    private int getFunctionPointerDepth(ASTNode declaration, Token token) {
        if (declaration instanceof CDeclaration) {
            Set<CInitDeclarator> initDeclarators = declaration.collectAll(CInitDeclarator.class);
            for(CInitDeclarator initDeclarator: initDeclarators) {
                Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
                if(token != null && identifierToken.getText().equals(token.getText())) {
                    CDeclarator decl = initDeclarator.findFirst(CDeclarator.class);
                    // Two levels down the direct-declarator chain sits the parenthesised
                    // declarator, and its pointer chain is counted.
                    if (decl != null && decl.getDirectDeclarator() != null && decl.getDirectDeclarator().getDirectDeclarator() != null) {
                        decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
                        if (decl != null && decl.getPointer() != null) {
                            int pointerDepth = 1;
                            CPointer pointer = decl.getPointer();
                            while (pointer.getPointer() != null) {
                                pointer = pointer.getPointer();
                                pointerDepth++;
                            }
                            return pointerDepth;
                        }
                    }
                }
            }
            
        } 
        if(declaration instanceof CParameterDeclaration) {
            if(((CParameterDeclaration)declaration).getDeclarator() != null) {
                Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(((CParameterDeclaration)declaration).getDeclarator());  
                if(token != null && identifierToken.getText().equals(token.getText())) {
                    CDeclarator decl = ((CParameterDeclaration)declaration).getDeclarator();
                    if (decl != null && decl.getDirectDeclarator() != null && decl.getDirectDeclarator().getDirectDeclarator() != null) {
                        decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
                        if (decl != null && decl.getPointer() != null) {
                            int pointerDepth = 1;
                            CPointer pointer = decl.getPointer();
                            while (pointer.getPointer() != null) {
                                pointer = pointer.getPointer();
                                pointerDepth++;
                            }
                            return pointerDepth;
                        }
                    }
                }
            }
        } 
        if(declaration instanceof CStructDeclaration) {
            Set<CStructDeclarator> structDeclarators = declaration.collectAll(CStructDeclarator.class);
            for(CStructDeclarator structDeclarator: structDeclarators) {
                Token identifierToken = DeclaratorUtil.getDeclaratorIdentifier(structDeclarator.getDeclarator());
                if(token != null && identifierToken.getText().equals(token.getText())) {
                    CDeclarator decl = structDeclarator.findFirst(CDeclarator.class);
                    if (decl != null && decl.getDirectDeclarator() != null && decl.getDirectDeclarator().getDirectDeclarator() != null) {
                        decl = decl.getDirectDeclarator().getDirectDeclarator().getDeclarator();
                        if (decl != null && decl.getPointer() != null) {
                            int pointerDepth = 1;
                            CPointer pointer = decl.getPointer();
                            while (pointer.getPointer() != null) {
                                pointer = pointer.getPointer();
                                pointerDepth++;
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
     * Strips a single DefinedType layer so the typedef's own type can be inspected; other types
     * pass through unchanged.
     */
    private Type convertTypedef(Type type) {
	    if (type instanceof DefinedType) {
	        return ((DefinedType)type).getType();
	    }
	    return type;
	}

}
