package org.selverio.internal.core.transformation.c.sopt.aic.intdata;

import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;

/**
 * 
 * Integer hierarchy and rank of various data types, delegated to the
 * configured data set.
 * 
 */
public class IntegerHierarchy {

	/**
	 * Lazily created without synchronization, so first use from several threads may create
	 * separate instances.
	 */
	private static IntegerHierarchy instance = null;
	
	private IDataSet dataSet;
	
	private IntegerHierarchy() {
		
	}
	
	
	public static IntegerHierarchy getInstance() {
		if (instance == null) {
			instance = new IntegerHierarchy();
		}
		
		return instance;
	}
	
	
	
	/**
	 * Must be called before any other method; until then dataSet is null and every delegate throws
	 * NullPointerException.
	 */
	public void initialize(DataSetType type) {
		
		switch (type) {
		case ILP32 :
			dataSet = new DataSetILP32();
			break;
		case ILP32WithCharAsSigned:
			dataSet = new DataSetILP32WithCharAsSigned();
			break;
		
			// A null type throws NullPointerException in the switch rather than reaching this
			// default.
			default:
				dataSet = new DataSetILP32();
		}
		
	}
	
	
	public int getRank(String typeName) {
		return dataSet.getRank(typeName);
	}
	
	
	/**
	 * Get the name of the type after integer promotion.
	 * 
	 */
	public String getPromotedRankName(String typeName) {
		return dataSet.getPromotedRankName(typeName);
	}
	
	/**
	 * Arithmetic conversion of the basic types.
	 * 
	 */
	public String[] getArithmeticConversionRankNames(String leftOperandType, String rightOperandType) {
		return dataSet.getArithmeticConversionRankNames(leftOperandType, rightOperandType);
	}
	
	
	
	public boolean isMatchingType(String leftOperandType, String rightOperandType) {
		return dataSet.isMatchingType(leftOperandType, rightOperandType);
	}
	
	
	/**
	 * Depending upon the rank to which the expression belongs, the phrase
	 * expression functionality is identified. 
	 *  
	 */
	public String safeFunctionName(InternalCParser.Terminal operator, int expressionRank) {
		return dataSet.safeFunctionName(operator, expressionRank);
	}
	

	public boolean isSigned(String typeName) {
		return dataSet.isSigned(typeName);
	}
}
