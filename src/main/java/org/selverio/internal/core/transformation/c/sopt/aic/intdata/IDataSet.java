package org.selverio.internal.core.transformation.c.sopt.aic.intdata;

import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;

public interface IDataSet {
	
	/**
	 * Indexed by rank: basicType[r] is the name for rank r, so the order must match the constants
	 * below.
	 */
	public static final String[] basicType =  {	"undefined", 
												BasicType.SIGNED_CHAR.toString(),
												BasicType.UNSIGNED_CHAR.toString(),
												BasicType.SHORT_INT.toString(),
												BasicType.UNSIGNED_SHORT_INT.toString(),
												BasicType.INT.toString(),
												BasicType.UNSIGNED_INT.toString(),
												BasicType.LONG_INT.toString(),
											    BasicType.UNSIGNED_LONG_INT.toString(),
											    BasicType.LONG_LONG_INT.toString(),
											    BasicType.UNSIGNED_LONG_LONG_INT.toString() };
	
	/**
	 * Within each width the signed rank is odd and the unsigned rank is the next even one, one
	 * higher; conversion code relies on this order.
	 */
	public static final int UNDEFINED = 0;
	public static final int SCHAR 		= 1;
	public static final int UCHAR 		= 2;
	public static final int SHORT 		= 3;
	public static final int USHORT 		= 4;
	public static final int INT 		= 5;
	public static final int UINT 		= 6;
	public static final int LONG 		= 7;
	public static final int ULONG		= 8;
	public static final int LLONG		= 9;
	public static final int ULLONG 		= 10;
	
	public static final String VOIDTYPE 	= BasicType.VOID.toString();
		
	/**
	 * Lies outside the basicType range, so it must never be used as an index.
	 */
	public static final int VOIDRANK		= 100;
	
	/**
	 * Get rank of this types.
	 * 
	 * 
	 */
	public int getRank(String typeName);
	
	
	/**
	 * Get the name of the type after integer promotion.
	 * 
	 */
	public String getPromotedRankName(String typeName);
	
	
	/**
	 * Get ranks of the types after the arithmetic
	 * conversion of the types.
	 * 
	 */
	public int[] getArithmeticConversionRank(String leftOperandType, String rightOperandType);
	
	/**
	 * Arithmetic conversion of the basic types.
	 * 
	 */
	public String[] getArithmeticConversionRankNames(String leftOperandType, String rightOperandType);
	
	
	
	public boolean isSigned(int rank);
	
	
	public boolean isSigned(String typeName);
	
	
	
	public boolean isMatchingType(String leftOperandType, String rightOperandType);
	
	
	
	/**
	 * Depending upon the rank to which the expression belongs, the phrase
	 * expression functionality is identified. 
	 *  
	 */
	public String safeFunctionName(InternalCParser.Terminal operator, int expressionRank);
}
