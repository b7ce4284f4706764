package org.selverio.internal.core.transformation.c.eval;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

/**
 * Evaluator of C expressions.
 */
public class CEvaluator {
	/**
	 * Evaluate a C expression.
	 *
	 * @param expr a C expression
	 * @return a value to which the C expression evaluates
	 *
	 * @throws CEvaluatorException
	 */
	public static Object evaluate(final ICExpression expr, final IMacroEnvironment macroEnv) throws CEvaluatorException{
		// A null expression is rejected up front with an unchecked exception rather than a
		// CEvaluatorException.
		if (expr == null) {
			throw new IllegalArgumentException("expr cannot be null");
		}

			
		return expr.processUsing(new CEvaluatorExprProcessor(macroEnv));
	}

	/**
	 * Interprets the semantics of an integer literal.
	 * @param constant the Integer constant
	 * @return the value of the Integer literal
	 * @throws CEvaluatorException
	 */
	public static BigInteger interpretIntegerLiteral(String constant) throws CEvaluatorException
	{
		BigInteger result = BigInteger.ZERO;
		// Lower-casing first lets one set of checks handle any mix of upper and lower case in
		// suffixes and the 0x prefix.
		constant = constant.toLowerCase();
		// Longest suffixes are tested first so that "ull" is not cut as "l", which would leave
		// "ul" behind.
		if (constant.endsWith("ull") || constant.endsWith("llu")) { // remove ull suffix
			constant = constant.substring(0, constant.length() - 3);
		}
		else if (constant.endsWith("ul") || constant.endsWith("lu")
				|| constant.endsWith("ll")) { // remove ul, lu or ll suffix
			constant = constant.substring(0, constant.length() - 2);
		}
		else if (constant.endsWith("l") || constant.endsWith("u")) { // remove l or u suffix
			constant = constant.substring(0, constant.length() - 1);
		}
		// Prefix decides the radix: "0x1f" is 31 in base 16, "017" is 15 in base 8, and a lone "0"
		// falls to base 10.
		if (constant.length() > 2 && (constant.subSequence(0, 2).equals("0x"))) {
			result = new BigInteger(constant.substring(2, constant.length()), 16);
		} else if (constant.length() > 1 && (constant.subSequence(0, 1).equals("0"))) {
			result = new BigInteger(constant.substring(1, constant.length()), 8);
		} else {
			result = new BigInteger(constant);
		}
		return result;
	}

	/**
	 * Interprets the semantics of a floating literal.
	 * @param constant the Float constant
	 * @return the value of the Float literal
	 * @throws CEvaluatorException
	 */
	public static double interpretFloatLiteral(String constant) throws CEvaluatorException
	{
		// fracConstant ::= digitSequence [opt] "." digitSequence | digitSequence "."
		// exponentPart ::= "e|E" ["+"|"-"] digitSequence
		// digitSequence ::= [0-9]+
		// constant ::= fracConstant [exponentPart opt] | digitSequence exponentPart
		constant = constant.toLowerCase();
		// The f or l suffix must go before Double.parseDouble, which would otherwise reject the
		// text.
		if (constant.endsWith("f") || constant.endsWith("l")) {
			constant = constant.substring(0, constant.length()-1);
		}
		double result = Double.parseDouble(constant);
		final int index = constant.indexOf(".");
		final int indexE = constant.indexOf("e");
		String digitSequenceOpt = null;
		if (index >= 0) {
			digitSequenceOpt =constant.substring(0, index);
		}
		String digitSequence = null;
		// With an exponent, the result is recomputed as mantissa times a power of ten, e.g.
		// "1.5e-2" gives 1.5 * 10^-2 = 0.015.
		if (indexE >= 0) {
			digitSequence = constant.substring(index + 1, indexE);
			String exponentPart;
			if (constant.substring(indexE, indexE + 2).equals("e+") || constant.substring(indexE, indexE + 2).equals("e-")) {
				exponentPart = constant.substring(indexE + 2, constant.length());
			} else {
				exponentPart = constant.substring(indexE + 1, constant.length());
			}
			double exponent = Double.parseDouble(exponentPart);
			String decimal = digitSequenceOpt == null ? digitSequence : digitSequenceOpt + "." + digitSequence;
			// The sign is read from the character after 'e'; an explicit '+' and no sign both take
			// the positive branch.
			if (constant.charAt(indexE + 1) == '-') {
				double base = Double.parseDouble(decimal);
				double decimalExponent = Math.pow(10, -exponent);
				result = base*decimalExponent;
			} else {
			double base = Double.parseDouble(decimal);
			double hexExponent = Math.pow(10, exponent);
			result = base*hexExponent;
			}
		}
		return result;
	}

	/**
	 * Interprets the semantics of a character constant.
	 * @param constant the Character constant
	 * @return the value of the Character literal
	 * @throws CEvaluatorException
	 */
	public static char interpretCharacterLiteral(final String constant) throws CEvaluatorException
	{
			/*
			Simple escape sequences:
			\' '\''
			\" '"'
			\? '?'
			\\ '\'
			\a (char)7
			\b (char)8
			\f (char)12
			\n (char)10
			\r (char)13
			\t (char)9
			\v (char)11
			*/

		char c0 = constant.charAt(0);
		// The text still carries its quotes, so index 0 is the opening quote or the 'L' prefix and
		// index 1 is the first character inside.
		char c1 = constant.charAt(1);
		char ch = c1;

		if (c0 == 'L') {
			return interpretCharacterLiteral(constant.substring(1));
		} else if (c1 == '\\') {
			char c2 = constant.charAt(2);
			switch (c2)
			{
			case '\\':
				ch = '\\';
				break;
			case 'a':
				ch = 7;
				break;
			case 'b':
				ch = 8;
				break;
			case 'f':
				ch = 12;
				break;
			case 'n':
				ch = '\n';
				break;
			case 'r':
				ch = 13;
				break;
			case 't':
				ch = '\t';
				break;
			case 'v':
				ch = 11;
				break;
			case '"':
				ch = '"';
				break;
			case '\'':
				ch = '\'';
				break;
			case '?':
				ch = '?';
				break;
			// An unknown escape falls back to the backslash itself.
			default:
				ch = c1;
				break;
			}
		}
		Pattern HEX_ESCAPE = Pattern.compile("([0-9A-Fa-f]+)");
		Pattern OCTAL_ESCAPE = Pattern.compile("([0-7]{1,3})");
		// A hex escape such as '\x41' overrides the switch result: the digits between "\x" and the
		// closing quote give 0x41 = 65.
		String hexSubString = constant.substring(1,3);
		if (hexSubString.equals("\\x")) {
			Matcher m =  HEX_ESCAPE.matcher(constant.substring(3, constant.length() - 1));
			if (m.find() && m.start() == 0) {
				ch = (char)Integer.parseInt(m.group(0), 16);
			}
		}
		// An octal escape such as '\101' (65) also overrides; up to three octal digits are read,
		// and only if they start right after the backslash.
		String octalSubString = constant.substring(1,2);
		if (octalSubString.equals("\\")) {
			Matcher m =  OCTAL_ESCAPE.matcher(constant.substring(2, constant.length() - 1));
			if (m.find() && m.start() == 0) {
				ch = (char)Integer.parseInt(m.group(0), 8);
			}
		}
		return ch;
	}

	/**
	 * Interprets the semantics of a string constant.
	 * @param constant the string constant
	 * @return the value of the string constant
	 * @throws CEvaluatorException
	 */
	public static String interpretStringLiteral(String constant) throws CEvaluatorException
	{
		Pattern HEX_ESCAPE = Pattern.compile("([0-9A-Fa-f]+)");
		Pattern OCTAL_ESCAPE = Pattern.compile("([0-7]{1,3})");
		int i = 0;
		int last = 0;
		int endIndex = 0;
		char c = ' ';

		StringBuilder sb = new StringBuilder();
		// Each pass consumes one quoted segment, so adjacent literals like "ab" "cd" are joined
		// into "abcd".
		while(!constant.equals("")) {
			if(constant.startsWith("\"") && constant.endsWith("\"")) {
				constant = constant.substring(1, constant.length());
			}
			// The end of the segment is the next double quote in what remains.
			last = findClosingQuote(constant);
			String str = constant.substring(0, last);
			i = 0;
			while (i < str.length()) {
				endIndex = 0;
				if(str.length() > 1 && str.charAt(i) == '\\') {
					if(str.charAt(i+1) == 'x') {
						String substring = str.substring(i,last);
						Matcher m =  HEX_ESCAPE.matcher(substring);
						if (m.find()) {
							endIndex = m.end();
							c = interpretCharacterLiteral("'"+str.substring(i,i+endIndex)+"'");
							sb.append(c);
							i += endIndex;
						} else {
							sb.append(str.charAt(i));
							i++;
						}
						// Whatever the match gives, the loop restarts so the escape is not also
						// copied as plain text.
						continue;
					} else if(str.charAt(i+1) == 'a' || str.charAt(i+1) == 'b' || str.charAt(i+1) == 'f' || str.charAt(i+1) == 'n' || str.charAt(i+1) == 'r'
							|| str.charAt(i+1) == 't' || str.charAt(i+1) == 'v' || str.charAt(i+1) == '\'' || str.charAt(i+1) == '"' || str.charAt(i+1) == '?'
							|| str.charAt(i+1) == '\\') {
						// Simple escapes are always two characters long, backslash plus one
						// letter.
						c = interpretCharacterLiteral("'"+str.substring(i,i+2)+"'");
						sb.append(c);
						i += 2;
						continue;
					} else {
						String substring = str.substring(i,last);
						Matcher m =  OCTAL_ESCAPE.matcher(substring);
						if (m.find()) {
							endIndex = m.end();
							c = interpretCharacterLiteral("'"+str.substring(i,i+endIndex)+"'");
							sb.append(c);
							i += endIndex;
						} else {
							sb.append(str.charAt(i));
							i++;
						}
						continue;
					}
				}
				sb.append(str.charAt(i));
				i++;
			}
			// Removes the segment just read with its closing quote, then any gap before the next
			// opening quote.
			constant = constant.substring(last + 1);
			int first = constant.indexOf('"');
			if(first >= 0) {
				constant = constant.substring(first);
			}
		}
		return sb.toString();
	}

		/**
		 * Returns the index of the first double quote not preceded by an escaping backslash, or -1.
		 */
		private static int findClosingQuote(final String s) {
			int i = 0;
			while (i < s.length() && s.charAt(i) != '"') {
				i += s.charAt(i) == '\\' ? 2 : 1;
			}
			return i < s.length() ? i : -1;
		}

		/**
		 * Only static methods; no instances.
		 */
		private CEvaluator() {
	}

}
