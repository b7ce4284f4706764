package org.selverio.internal.core.transformation.c.sopt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *	This class contains information about the instance that ITC is being performed on 
 *	along with statistics about the instance
 */
public class ITCPrintInstanceInLog 
{
	private String token;
	
	/**
	 * Stores name and value in alternating slots, so the list always has an even size.
	 */
	private ArrayList<String> percentChanges;

	private String useCount;
	
	/**
	 * Alternating name and count entries, like percentChanges; toString parses each count as an
	 * integer.
	 */
	private ArrayList<String> calculatedChangeCount;

	
	private String finalType;

	private String originalType;

	private HashMap<String, Integer> changeContext;
	
	/**
	 * Main constructor for the class. Initializes it's internal values
	 */
	public ITCPrintInstanceInLog()
	{
		percentChanges = new ArrayList<String>();
		calculatedChangeCount = new ArrayList<String>();
		finalType = null;
		changeContext = new HashMap<String, Integer>();
	}

	/**
	 * Sets the token that is being modified
	 * @param newToken
	 */
	public void setToken(String newToken)
	{
		token = newToken;
	}
	
	/**
	 * The number of place the token is used in a context in which it could be unsafe
	 * @param newUseCount The new number of times a token is used 
	 */
	public void setUseCount(String newUseCount)
	{
		useCount = newUseCount;
	}

	/**
	 * The final type of a token if it was changed
	 * @param newType the new type of the token if it was changed
	 */
	public void setFinalType(String newType)
	{
		finalType = newType;
	}
	
	/**
	 * Sets the original type of the token before it was changed
	 * @param newType The type of the token before it was changed
	 */
	public void setOriginalType(String newType)
	{
		originalType = newType;
	}
	
	
	/**
	 * Adds the percentage of a type of change to the list of percent changes info
	 * @param name The name of the instance that the percentage is for
	 * @param percent The actual percentage
	 */
	public void addPercentChange(String name, String percent)
	{
		percentChanges.add(name);
		percentChanges.add(percent);
	}
	
	/**
	 * Adds the total count of a type of change that is usable to the list of count changes
	 * @param name The name of the new change
	 * @param count The count that is usable.
	 */
	public void addCalculatedChange(String name, String count)
	{
		calculatedChangeCount.add(name);
		calculatedChangeCount.add(count);
	}

	/**
	 * Adds the name of the context in which the token was used 
	 * @param className The name of the context
	 */
	public void addToChangeContext(String className)
	{
		if(changeContext.containsKey(className))
		{
			changeContext.put(className, changeContext.get(className) + 1);
		}
		else
		{
			changeContext.put(className, 1);
		}
	}
	
	
	/**
	 * Converts the class instance to a string
	 */
	@Override
	public String toString()
	{
		String result = "Token is: " + token + "\n";
		
		String type;
		int total = 0;
		// Steps by two over name/count pairs; for example "array-index-count" is printed as "array
		// index". A count that is not an integer makes the Integer conversion throw.
		for(int i = 0; i < calculatedChangeCount.size(); i = i + 2)
		{
			type = calculatedChangeCount.get(i);
			type = type.replaceAll("-count", "");
			type = type.replaceAll("-", " ");
			result 	+= "Number of Instances Used as " + type + ": " + calculatedChangeCount.get(i + 1) + "\n";
			
			total += new Integer(calculatedChangeCount.get(i + 1));
		}
		
		result += "Number of Times Token was Used In Possibly Unsafe Context: " + useCount + "\n";
		result += "Total (Used For Debugging): " + total + "\n";
		
		
		for(int i = 0; i < percentChanges.size(); i = i + 2)
		{
			type = percentChanges.get(i);
			type = type.replaceAll("-percent", "");
			type = type.replaceAll("-", " ");
			result 	+= "Percentage Used as " + type + ": " + percentChanges.get(i + 1) + "\n";
		}
		
		// A null final type means the type was never changed, so only the original type is
		// printed.
		if(finalType == null)
		{
			result += "Type Remained: " + originalType + "\n";
		} 
		else 
		{
			result += "Original Type: " + originalType + "\n";
			result += "Final Type: " + finalType + "\n";
		}
		
		if(changeContext.isEmpty() == false)
		{
			result += "Context Count:\n";
			// HashMap order is not fixed, so the context lines may appear in any order.
			for(String key : changeContext.keySet())
			{
				result += key + ": " + changeContext.get(key) + "\n";
			}
		}
		return result;
		
		
	}

}
