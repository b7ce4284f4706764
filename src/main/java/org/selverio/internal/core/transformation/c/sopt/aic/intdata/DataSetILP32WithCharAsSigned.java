/*
 * Models C integer types under the ILP32 data model, with plain char ranked as signed char. Type
 * names are normalized by removing stars and "const" and then looked up in intRanking to get an
 * IDataSet rank constant. Promotion, arithmetic conversion, signedness and type matching are all
 * computed from that rank. safeFunctionName then turns an operator and a resulting rank into a
 * call-name string. The constructor fills the table, and no other method here writes to it.
 */
package org.selverio.internal.core.transformation.c.sopt.aic.intdata;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;

public class DataSetILP32WithCharAsSigned implements IDataSet {
	
	/**
	 * Used only by nextUnsignedRank, to warn when it gets a rank with no unsigned partner.
	 */
	private Logger logger = Logger.getLogger(DataSetILP32WithCharAsSigned.class.getName());
	
	/**
	 * Maps BasicType name strings to rank constants. Every rank-based query reads it through
	 * getRank.
	 */
	protected Hashtable<String, Integer> intRanking = new Hashtable<String, Integer>();  
	
	public DataSetILP32WithCharAsSigned() {
		intRanking.put(BasicType.SIGNED_CHAR.toString(), new Integer(SCHAR));
		// Plain char gets the SCHAR rank, so it is signed, matches "signed char", and mixes with
		// unsigned char as a signed operand.
		intRanking.put(BasicType.CHAR.toString(), new Integer(SCHAR));
		intRanking.put(BasicType.UNSIGNED_CHAR.toString(), new Integer(UCHAR));
		intRanking.put(BasicType.SHORT_INT.toString(), new Integer(SHORT));
		intRanking.put(BasicType.UNSIGNED_SHORT_INT.toString(), new Integer(USHORT));
		intRanking.put(BasicType.INT.toString(), new Integer(INT));
		intRanking.put(BasicType.UNSIGNED_INT.toString(), new Integer(UINT));
		intRanking.put(BasicType.LONG_INT.toString(), new Integer(LONG));
		intRanking.put(BasicType.UNSIGNED_LONG_INT.toString(), new Integer(ULONG));
		intRanking.put(BasicType.LONG_LONG_INT.toString(), new Integer(LLONG));
		intRanking.put(BasicType.UNSIGNED_LONG_LONG_INT.toString(), new Integer(ULLONG));
	}
	
	/**
	 * Returns the table itself, not a copy, so changes made through it affect later lookups.
	 */
	public Hashtable<String, Integer> getData(){
		return intRanking;
	}
	
	
	public String[] getBasicTypes() {
		return basicType;
	}
	
	
	/**
	 * The names come out in Hashtable iteration order, which is unspecified.
	 */
	public String[] getAllTypes() {
		String[] types = new String[intRanking.size()];
		int index = 0; 
		for (String key: intRanking.keySet()) {
			types[index ++] = key;
		}
		
		return types;
	}
	
	
	/**
	 * Get rank of this types.
	 * 
	 * 
	 */
	public int getRank(String typeName) {
		
		// Example: "const char *" becomes "const char" and then "char", which looks up as SCHAR
		// (1) in this data set.
		typeName	= removePointer(typeName);
		typeName 	= removeQualifier(typeName);
		
		Integer typeVal = intRanking.get(typeName);
		
		// This overrides the lookup result, so void gets VOIDRANK (100) although the table holds
		// no entry for it.
		if (typeName.equals(VOIDTYPE)) {
			typeVal = new Integer(VOIDRANK);
		}
		
		// Names missing from the table give UNDEFINED (0).
		if (typeVal == null) {
			return UNDEFINED;
		}
		
		return typeVal;
	}
	
	
	/**
	 * Get the promoted rank 
	 * 
	 */
	public int getPromotedRank(String typeName) {
		// Follows integer promotion: ranks below int, unsigned short included, go to int.
		int rank = getRank(typeName);

		int promotedRank = UNDEFINED;

		switch (rank) {
		case UNDEFINED:
		case VOIDRANK:
			// Void and unknown types have no promoted type, and this keeps the result a valid
			// basicType index (0 to 10).
			promotedRank = UNDEFINED;
			break;
		case SCHAR:
		case UCHAR:
		case SHORT:
			promotedRank = INT;
			break;
		case USHORT:
			promotedRank = INT;
			break;
		default :
			// Ranks from INT upward are returned as they are. For example, LLONG (9) stays 9.
			promotedRank = rank;
		}
		
		return promotedRank;
	}
	
	public String getPromotedRankName(String typeName) {
		int promotedRank = getPromotedRank(typeName);
		// Void or unknown input yields basicType[0], "undefined", not null.
		return basicType[promotedRank];
	}
	
	
	/**
	 * Get ranks of the types after the arithmetic
	 * conversion of the types.
	 * 
	 */
	public int[] getArithmeticConversionRank(String leftOperandType, String rightOperandType) {
		// This pair is returned as is for pointers, unknown types and void.
		int[] modifiedTypes = {UNDEFINED, UNDEFINED};
		
		// The check runs on the raw strings, because getRank strips stars and would treat "int *"
		// as int.
		if (isPointer(leftOperandType) || isPointer(rightOperandType)) {
			return modifiedTypes;
		}
		
		//Get the basic ranks of the types
		int leftRank = getRank(leftOperandType);
		int rightRank = getRank(rightOperandType);
		
		if (leftRank == UNDEFINED || rightRank == UNDEFINED) {
			return modifiedTypes;
		}
		if (leftRank == VOIDRANK || rightRank == VOIDRANK) {
			return modifiedTypes;
		}
		
		//We apply only arithmetic conversion not the integer promotion
		modifiedTypes[0] = leftRank;
		// Promotion is skipped, so char (1) with char (1) stays SCHAR.
		modifiedTypes[1] = rightRank;
		
		//If equal, return. No change
		if (leftRank == rightRank) {
			return modifiedTypes;
		}
		
		//Apply arithmetic conversion
		
		//Take max rank
		int maxRank = Math.max(leftRank, rightRank);
		
		//If same signage 
		if (isSameSigned(leftRank, rightRank)){
			// Higher constants mean higher rank, and within a level the unsigned type follows the
			// signed one, so the maximum is the common type. Example: char (1) and int (5) give
			// INT (5).
			modifiedTypes[1] = maxRank;
			modifiedTypes[0] = maxRank;
			
			return modifiedTypes;
		}
		//Higher rank is unsigned
		else if (isSigned(maxRank) == false ){
			// Example: char (1) with unsigned char (2) differs in sign, and the higher rank is
			// unsigned, so both operands become UCHAR (2).
			modifiedTypes[1] = maxRank;
			modifiedTypes[0] = maxRank;
			
			return modifiedTypes;
		}
		
		// Signedness differs and the maximum is signed, so the minimum is the unsigned operand.
		int signedRank   = maxRank;
		int unsignedRank = Math.min(leftRank, rightRank);
		
		//If signed can represent all values of unsigned
		if (isCovered(signedRank, unsignedRank)) {
			// Example: long long (9) with unsigned long (8) is covered, so both operands become
			// LLONG.
			modifiedTypes[1] = signedRank;
			modifiedTypes[0] = signedRank;
		}
		else {
			// Example: int (5) with unsigned int (6) never reaches here, but long (7) with
			// unsigned int (6) does, and both operands become ULONG (8).
			int newRank = nextUnsignedRank(signedRank);
			modifiedTypes[1] = newRank;
			modifiedTypes[0] = newRank;
		}
		
		return modifiedTypes;
	}
	
	/**
	 * Arithmetic conversion of the basic types.
	 * 
	 */
	public String[] getArithmeticConversionRankNames(String leftOperandType, String rightOperandType) {
		int [] modifiedTypes = getArithmeticConversionRank(leftOperandType, rightOperandType); 
		
		// Both entries are set together, so they are either both UNDEFINED or both valid.
		if (modifiedTypes[0] == UNDEFINED || modifiedTypes[1] == UNDEFINED) {
			String[] typeNames = {null, null};
			return typeNames;
		}
		
		String[] typeNames = {basicType[modifiedTypes[0]], basicType[modifiedTypes[1]]};
		
		return typeNames;
	}
	
	
	
	/**
	 * UNDEFINED and VOIDRANK count as unsigned here.
	 */
	public boolean isSigned(int rank) {
		
		switch (rank) {
		
		case SCHAR:
		case SHORT:
		case INT:
		case LONG:
		case LLONG:
			return true;
			
			default:
				return false;	
		}
	}
	
	
	public boolean isSigned(String typeName) {
		return isSigned(getRank(typeName));
	}
	
	
	private boolean isSameSigned(int leftRank, int rightRank) {
		if (isSigned(leftRank) && isSigned(rightRank)) {
			return true;
		}
		else if ( ! isSigned(leftRank) && ! isSigned(rightRank)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Reports whether the signed rank holds every value of the unsigned rank under ILP32 widths.
	 * long covers the same types as int, and only long long covers unsigned int and unsigned long.
	 */
	private boolean isCovered(int signedRank, int unsignedRank) {
		
		switch (signedRank) {
		
		case VOIDRANK:
		case UNDEFINED:
			return false;
		case SCHAR:
			return false;
		case SHORT:
			if (unsignedRank == UCHAR) {
				return true;
			}
			else {
				return false;
			}
		case INT:
		case LONG:
			if (unsignedRank == USHORT || unsignedRank == UCHAR) {
				return true;
			}
			else {
				return false;
			}
		case LLONG:
			if (unsignedRank == USHORT       || 
				unsignedRank == UCHAR 		 ||
				unsignedRank == UINT		 ||
				unsignedRank == ULONG) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Only signed ranks arrive from getArithmeticConversionRank, so the warning branch is not hit
	 * on that path.
	 */
	private int nextUnsignedRank(int signedRank) {
		switch (signedRank) {
		
		case SCHAR:
			return UCHAR;
		case SHORT:
			return USHORT;
		case INT:
			return UINT;
		case LONG:
			return ULONG;
		case LLONG:
			return ULLONG;
		default:
			logger.warning("Should not have come here, but came with rank: " + signedRank);
		}
		
		return UNDEFINED;
	}

	
	private String removePointer(String typeName) {
		
		// All stars are removed, so "char **" becomes "char".
		String tmpString = typeName.replace("*", "");
		
		return tmpString.trim();
	}
	
	
	private String removeQualifier(String typeName) {
		// Only "const" is removed, and every occurrence of it in the string.
		String tmpString = typeName.replace("const", "");
		
		return tmpString.trim();
	}
	
	
	
	private boolean isPointer(String typeName) {
		return typeName.contains("*") ? true : false;
	}
	
	
	public boolean isMatchingType(String leftOperandType, String rightOperandType) {
		
		// Example: "char" and "signed char" both give SCHAR and match. Two unknown names both give
		// UNDEFINED and also match, since equality is tested first.
		int leftRank  = getRank(leftOperandType);
		int rightRank = getRank(rightOperandType);
		
		if (leftRank == rightRank) {
			return true;
		}
		else if (leftRank == UNDEFINED || rightRank == UNDEFINED) {
			return false;
		}
		else {
			return false;
		}
	}
	
	
	
	/**
	 * Depending upon the rank to which the expression belongs, the phrase
	 * expression functionality is identified. 
	 *  
	 */
	public String safeFunctionName(InternalCParser.Terminal operator, int expressionRank) {
		
		String result;
		
		// Sub-int ranks wrap the int-level call in a narrowing call. For example, - with SCHAR
		// gives "si2sc(subsi())". Any other operator or rank gives "".
		if (operator.equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)) {
			switch (expressionRank) {
			case SCHAR: result = "si2sc(addsi())"; 
				break;	
			case UCHAR: result = "ui2uc(addui())";
				break;	
			case SHORT: result = "si2ss(addsi())";
				break;	
			case USHORT: result = "ui2us(addui())"; 
				break;	
			case INT: result = "addsi()"; 
				break;	
			case UINT: result = "addui()";
				break;	
			case LONG: result = "addsl()"; 
				break;	
			case ULONG: result = "addul()"; 
				break;	
			case LLONG: result = "addsll()"; 
				break;	
			case ULLONG: result = "addull()"; 
				break;
			default: result = "";
				break;
			}
		}//if + 
		else if (operator.equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN)) {
			switch (expressionRank) {
			case SCHAR: result = "si2sc(subsi())"; 
				break;	
			case UCHAR: result = "ui2uc(subui())";
				break;	
			case SHORT:	result = "si2ss(subsi())";
				break;	
			case USHORT: result = "ui2us(subui())"; 
				break;	
			case INT: result = "subsi()"; 
				break;	
			case UINT: result = "subui()";
				break;	
			case LONG: result = "subsl()"; 
				break;	
			case ULONG: result = "subul()"; 
				break;	
			case LLONG:	result = "subsll()"; 
				break;	
			case ULLONG: result = "subull()"; 
				break;
			default:	result = "";
				break;
			}
		}//if -
		else if (operator.equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)) {
			switch (expressionRank) {
			case SCHAR: result = "si2sc(multsi())"; 
				break;	
			case UCHAR: result = "ui2uc(multui())";
				break;	
			case SHORT:	result = "si2ss(multsi())";
				break;	
			case USHORT: result = "ui2us(multui())"; 
				break;	
			case INT: result = "multsi()"; 
				break;	
			case UINT: result = "multui()";
				break;	
			case LONG: result = "multsl()"; 
				break;	
			case ULONG: result = "multul()"; 
				break;	
			case LLONG:	result = "multsll()"; 
				break;	
			case ULLONG: result = "multull()"; 
				break;
			default:	result = "";
				break;
			}
		}//if *
		else if (operator.equals(InternalCParser.Terminal.LITERAL_STRING_SLASH)) {
			switch (expressionRank) {
			case SCHAR: result = "si2sc(divsi())"; 
				break;	
			case UCHAR: result = "ui2uc(divui())";
				break;	
			case SHORT:	result = "si2ss(divsi())";
				break;	
			case USHORT: result = "ui2us(divui())"; 
				break;	
			case INT: result = "divsi()"; 
				break;	
			case UINT: result = "divui()";
				break;	
			case LONG: result = "divsl()"; 
				break;	
			case ULONG: result = "divul()"; 
				break;	
			case LLONG:	result = "divsll()"; 
				break;	
			case ULLONG: result = "divull()"; 
				break;
			default:	result = "";
				break;
			}
		}// if /
		else {
			result = "";
		}
			
		return result;
		
	}//safeFunctionName
}
