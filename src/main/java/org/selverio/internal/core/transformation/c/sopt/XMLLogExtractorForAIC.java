/*
 * Tallies counts from XML log files in a fixed folder and writes a summary report. Each log is
 * read with a StAX stream reader. Start tags and attributes whose names or values match a
 * configured tag list are counted, along with per-function instance and change counts,
 * rank-to-rank type changes, four-context counts for four syntax classes and ten integer-type
 * counts. main builds one extractor per .xml file and calls getItemCountInFile before any getter,
 * because that call creates the per-function maps. It then adds each extractor's results into
 * running totals and writes them to the console and to resultFileName. getLocationInFile reopens
 * the same log to find the transformed source file whose lines are counted.
 */
package org.selverio.internal.core.transformation.c.sopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLLogExtractorForAIC
{
    /**
     * Lowercased and trimmed in place by initializeTagsToCount. It supplies the keys of hash and
     * the membership test for element names, attribute names and attribute values alike.
     */
    private String[] tagsToCount;
    /**
     * Name relative to foldername; both parse methods open foldername + filename, so it must be a
     * bare file name.
     */
    private String filename;
    /**
     * One counter per tag, all starting at zero. Duplicate tags collapse to one key.
     * incrementHashValue needs the key to exist, so only strings that passed isStringInTagsToCount
     * are incremented here.
     */
    private HashMap<String, Integer> hash;
    /**
     * Counts "rank" attribute values that are not in tagsToCount, keyed by the lowercased value,
     * so types outside the ten fixed slots are still reported.
     */
    private HashMap<String, Integer> extraOriginalTypeHash;
    /**
     * Same as extraOriginalTypeHash but for "new-expression-rank" values.
     */
    private HashMap<String, Integer> extraFinalTypeHash;
    
    /**
     * Function name to its "instance-count" attribute value. A later count for the same name
     * overwrites rather than adds. The map is null until getItemCountInFile runs.
     */
    private HashMap<String, Integer> instancesInFunctionHash;
    /**
     * Function name to the number of test elements in which at least one change element appeared,
     * keyed by the most recent "declared-function" value.
     */
    private HashMap<String, Integer> changesInFunctionHash;
    /**
     * Function name to the number of every change element, so it is always at least the matching
     * changesInFunctionHash value.
     */
    private HashMap<String, Integer> countOfAllChangesInFunctionHash;
    
    /**
     * Distinct "declared-function" values seen so far. inFunctionChangedList uses it so each name
     * is counted once in hash over the life of this object. getItemCountInFile does not reset it.
     */
    private ArrayList<String> functionChangedList;
    private HashMap<String, Integer> functionChangeHash;
    
    /**
     * Directory scanned by main and prefix for every log path. It ends with a separator, so
     * appending a bare file name gives a valid path.
     */
    private static String foldername = "/home/analyst/CR-12research/Results/libpng-1.6.2/AICTest/";
    
    private int changeCount;
    /**
     * Sum of all "references-checked" attribute values across the parse.
     */
    private int referenceCount = 0;
    
    private ArrayList<String> testAttributes;
    
    /**
     * Four counters for the declarator class, indexed by setIndex: 0 unsafe function, 1 control
     * statement, 2 array access, 3 return statement.
     */
    private int[] declarationArray = new int[4];
    /**
     * Same four-slot layout as declarationArray, for the parameter-declaration class.
     */
    private int[] parameterArray = new int[4];
    /**
     * Same four-slot layout, for the array-access-expression class.
     */
    private int[] arrayAccessArray = new int[4];
    /**
     * Same four-slot layout, for the element-access-expression class.
     */
    private int[] structureAccessArray = new int[4];
    /**
     * Ten counters in the fixed order used by incrementOldOrNewRank, from char at 0 to unsigned
     * long long int at 9, filled from "rank" values.
     */
    private int[] originalTypeArray = new int[10];
    /**
     * Same ten-slot layout as originalTypeArray, filled from "new-expression-rank" values.
     */
    private int[] finalTypeArray = new int[10];
    /**
     * Number of test elements followed by at least one change element before the next test,
     * counted once per test via alreadyIncremented.
     */
    private int tokensChanged = 0;
    /**
     * Cleared at each "test" start tag and set at the first "change" after it. Its default of
     * false also lets the first change before any test be counted once.
     */
    private boolean alreadyIncremented;
    
    /**
     * Sum of "references-checked" values that follow an attribute whose value is "pass".
     */
    private int unsafeInstanceCount = 0;
    /**
     * Set by any attribute valued "pass" and cleared by the next "references-checked" attribute.
     * One pass therefore credits exactly one references-checked value to unsafeInstanceCount.
     */
    private boolean passedAsUnsafe = false;
    
    /**
     * Keys of the form "<old> to <new>", built from a rank followed by a new-expression-rank, each
     * mapped to its number of occurrences.
     */
    private HashMap<String, Integer> typeChangedHash;
    
    /**
     * Last "rank" value seen, waiting for the next new-expression-rank. Before any rank it is
     * null, so a key built then begins with "null to ". After use it is cleared to "", so a second
     * new rank without a fresh rank gives a key starting " to ".
     */
    private String originalType;
    
    /**
     * Last value of any attribute named "name". main uses it as the per-file key in its total
     * maps, so two logs with the same name value overwrite each other's entries there.
     */
    private String nameFromFile;

    public String getNameFromFile()
    {
        return nameFromFile;
    }



    public void setNameFromFile(String nameFromFile)
    {
        this.nameFromFile = nameFromFile;
    }



    /**
     * The report is written inside the scanned folder. main skips it on later runs because it does
     * not end in .xml.
     */
    private static String resultFileName = foldername + "result.txt";


    /**
     * Normalizes the tags before building hash, because initializeHash reads the tagsToCount
     * field. The three per-function maps stay null until getItemCountInFile is called.
     */
    public XMLLogExtractorForAIC(String newFilename, String[] newTagsToCount)
    {
        tagsToCount = initializeTagsToCount(newTagsToCount);
        hash = initializeHash();
        filename = newFilename;
        functionChangedList = new ArrayList<String>();
        extraOriginalTypeHash = new HashMap<String, Integer>();
        extraFinalTypeHash = new HashMap<String, Integer>();
        
        typeChangedHash = new HashMap<String, Integer>();
    }



    /**
     * Creates a zero counter for each normalized tag and echoes each tag to the console.
     */
    private HashMap<String, Integer> initializeHash()
    {
        HashMap<String, Integer> newHash = new HashMap();
        for (int i = 0; i < tagsToCount.length; i++)
        {
        	newHash.put(tagsToCount[i], new Integer(0));
        	System.out.println("Tags: " + tagsToCount[i]);
        	
        }
        
        return newHash;
    }



    /**
     * Returns the live map rather than a copy; main only reads it when merging totals.
     */
    public HashMap<String, Integer> getExtraOriginalTypeHash()
    {
        return extraOriginalTypeHash;
    }



    public HashMap<String, Integer> getExtraFinalTypeHash()
    {
        return extraFinalTypeHash;
    }
    
    public int getTokensChanged() {
    	return tokensChanged;
    }
    
    /**
     * All array getters return the live arrays. The slot meanings are given on the fields.
     */
    public int[] getDeclarationArray() {
    	return declarationArray;
    }
    
    public int[] getParameterArray() {
    	return parameterArray;
    }
    
    public int[] getArrayAccessArray() {
    	return arrayAccessArray;
    }
    
    public int[] getStructureAccessArray() {
    	return structureAccessArray;
    }
    
    public int[] getOriginalTypeArray() {
    	return originalTypeArray;
    }
    
    public int[] getFinalTypeArray() {
    	return finalTypeArray;
    }
    
    public int getReferenceCount() {
    	return referenceCount;
    }
    
    public int getUnsafeInstanceCount() {
    	return unsafeInstanceCount;
    }
    
    public HashMap<String, Integer> getTypeChangedHash() {
    	return typeChangedHash;
    }
    
    
    /**
     * method to make sure a function isn't added twice to the list of changes
     * @return boolean, true if function found in list, false if function not found in list
     */
    private boolean inFunctionChangedList(String checkedString) {
    	boolean hasBeenCountedAlready = false;
    	for (int i = 0; i < functionChangedList.size(); i++) {
    		if (checkedString.equals(functionChangedList.get(i))) {
    			hasBeenCountedAlready = true;
    			return hasBeenCountedAlready;
    		}
    	}
    	
    	// Registers the name on its first check, so a second call with the same string returns
    	// true. The method is a lookup and a registration in one, with a linear scan over all
    	// names seen so far.
    	functionChangedList.add(checkedString);
    	return hasBeenCountedAlready;
    	
    }
    
    /**
     * Returns the trimmed "location" attribute of the first "file" element, matching names
     * case-insensitively. It returns null when no such attribute exists or when opening or parsing
     * throws. main uses the result as the path of the transformed source file.
     */
    public String getLocationInFile()
    {
		try
	    {
	        XMLInputFactory factory = XMLInputFactory.newInstance();
	        // External entity resolution is turned off, so the parser does not fetch content
	        // referenced from the log.
	        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	        XMLStreamReader in = factory.createXMLStreamReader(new FileInputStream(foldername + filename));
	        while (in.hasNext())
	        {
	            in.next();
	            if (in.getEventType() == XMLStreamConstants.START_ELEMENT) 
	            {
	                // The attribute is only looked for on elements named "file"; the same
	                // attribute name on other elements is ignored.
	                if (in.getName().toString().trim().toLowerCase().equals("file"))
	                {
	                	if (in.getAttributeCount() != 0)
	                	{
	                		int count = in.getAttributeCount();
	                		for (int i = 0; i < count; i++)
	                		{
	                			if (in.getAttributeLocalName(i).toString().trim().toLowerCase().equals("location"))
	                			{
	                				in.close();
	                				return in.getAttributeValue(i).toString().trim();
	                			}
	                		}
	                	}
	                }
	            }
	        }
	        in.close();
	    }
		catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		
		return null;
	    
    }
    
	/**
	 * Streams the whole log once and fills every counter, array and map that the getters expose.
	 * Within one element, attributes are handled in document order. Several variables carry state
	 * from earlier attributes and elements to later ones: index, originalType, passedAsUnsafe,
	 * alreadyIncremented and the two function names. hash, the arrays and the int totals are not
	 * reset here, so a second call adds to the first.
	 */
	public void getItemCountInFile()
	{
	    // Context slot for class-name counting. A "reason" attribute sets it, and it stays in
	    // force for later elements until the next reason. It starts at -1, so class-name
	    // attributes before any known reason are not counted.
	    int index = -1;
	    try
	    {
	        // The per-function maps are recreated on each call, so their getters describe only the
	        // latest parse.
	        instancesInFunctionHash = new HashMap<String, Integer>();
	        changesInFunctionHash = new HashMap<String, Integer>();
	        countOfAllChangesInFunctionHash = new HashMap<String, Integer>();
	        testAttributes = new ArrayList<String>();
	        changeCount = 0;
	        // Changes seen before any "declared-function" attribute are keyed under the empty
	        // string. Instances seen before any "function-name" are also keyed under the empty
	        // string.
	        String functionNameForInitialCount = "";
	        String functionNameForChangeCount = "";

	        XMLInputFactory factory = XMLInputFactory.newInstance();
	        // External entities are disabled for the same reason as in getLocationInFile.
	        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	        XMLStreamReader in = factory.createXMLStreamReader(new FileInputStream(foldername + filename));
	        while (in.hasNext())
	        {
	            in.next();
	            if (in.getEventType() == XMLStreamConstants.START_ELEMENT) 
	            {

	                // Lowercased so element names compare equal to the normalized tags; for
	                // example, <Test> counts as "test".
	                String name = in.getName().toString().trim().toLowerCase();
	                if (isStringInTagsToCount(name))
	                {
	                	incrementHashValue(name);
	                	
	                }
	                if (name.equals("test"))
	                {
	                	alreadyIncremented = false;
	                }
	                
	                // Example: <test><change/><change/></test><test><change/></test> gives
	                // tokensChanged 2. It also gives changesInFunctionHash 2 and
	                // countOfAllChangesInFunctionHash 3 for the current function, and hash
	                // "change" 3 when "change" is a tag.
	                if (!alreadyIncremented && name.equals("change"))
	                {
	                	alreadyIncremented = true;
	                	incrementChangesInFunctionHashValue(functionNameForChangeCount);
	                	tokensChanged += 1;
	                }
	                
	                if (name.equals("change"))
	                {
	                	incrementCountOfChangesInFunctionHash(functionNameForChangeCount);
	                }
	                

	                // Attributes are visited in document order. Order matters, for example a rank
	                // must come before its new-expression-rank to pair into one type-change key.
	                int count = in.getAttributeCount();
	                for (int i = 0; i < count; i++)
	                {
	                    String attributeName = in.getAttributeLocalName(i).toString().trim().toLowerCase();
	                    if (isStringInTagsToCount(attributeName))
	                    {
	                    	// These two attributes add their numeric value rather than counting
	                    	// occurrences. A non-numeric value throws NumberFormatException, which
	                    	// none of the catch clauses below handle, so it leaves the method.
	                    	if (attributeName.equals("original-line-count"))
	                    	{
	                    		hash.put("original-line-count", new Integer(hash.get("original-line-count") + Integer.parseInt(in.getAttributeValue(i).toString().trim().toLowerCase())));
	                    	}
	                    	else if (attributeName.equals("function-count"))
	                    	{
	                    		hash.put("function-count", new Integer(hash.get("function-count") + Integer.parseInt(in.getAttributeValue(i).toString().trim().toLowerCase())));
	                    	}
	                    	else if (attributeName.equals("declared-function"))
	                    	{
	                    		// Counts each distinct declared function once per extractor. The
	                    		// name is registered in functionChangedList during the check
	                    		// itself.
	                    		if (!inFunctionChangedList(in.getAttributeValue(i).toString().trim().toLowerCase()))
	                    		{
	                    			incrementHashValue(attributeName);
	                    		}
	                    	}
	                    	else
	                    	{
	                    		// Every other listed attribute name counts one per occurrence. For
	                    		// example, each "function-name" attribute raises hash
	                    		// "function-name", which main reads as the number of functions.
	                    		incrementHashValue(attributeName);
	                    	}
	                    }
	                    
	                    // The value is normalized the same way as names so it can match the tags
	                    // and the fixed strings below.
	                    String attributeValue = in.getAttributeValue(i).toString().trim().toLowerCase();
	                    if (attributeValue.equals("pass"))
	                    {
	                    	passedAsUnsafe = true;
	                    }
	                    
	                    // Example: rank="int" followed by new-expression-rank="long int"
	                    // increments originalTypeArray[4] and finalTypeArray[6]. It then adds 1 to
	                    // typeChangedHash under "int to long int" and clears originalType.
	                    if (attributeName.equals("rank") || attributeName.equals("new-expression-rank"))
	                    {
	                    	incrementOldOrNewRank(attributeName, attributeValue);
	                    	if (attributeName.equals("rank"))
	                    	{
	                    		originalType = attributeValue;
	                    	}
	                    	else if (attributeName.equals("new-expression-rank"))
	                    	{
	                    		// The key uses originalType as it stands, so an unpaired new rank
	                    		// produces a "null to ..." or " to ..." key, as described on the
	                    		// field.
	                    		addToTypeChangedHash(originalType + " to " + attributeValue);
	                    		String typeChange = originalType + " to " + attributeValue;
	                    		if (typeChange.contains("unsigned long int to unsigned long int"))
	                    		{
	                    			System.out.println("Stopping here to find example");
	                    		}
	                    		originalType = "";
	                    	}
	                    }
	                    
	                    // Any attribute called "name", on any element, replaces the stored file
	                    // name. The last one in the log wins.
	                    if (attributeName.equals("name"))
	                    {
	                    	setNameFromFile(attributeValue);
	                    }
	                    
	                    // Sets the function that the next "instance-count" attribute is credited
	                    // to.
	                    if (attributeName.equals("function-name"))
	                    {
	                    	functionNameForInitialCount = attributeValue;
	                    }
	                    
	                    // new Integer throws NumberFormatException for a non-numeric value, which
	                    // is not caught here. Repeated counts for one function overwrite, they do
	                    // not add.
	                    if (attributeName.equals("instance-count"))
	                    {
	                    	System.out.println("function name: " + functionNameForInitialCount);
	                    	System.out.println("amount: |" + attributeValue + "|");
	                    	
	                    	System.out.println(new Integer(attributeValue));
	                    	
	                    	setInstancesInFunctionHashValue(functionNameForInitialCount, new Integer(attributeValue));
	                    }
	                    
	                    // Sets the function that later change elements are credited to, until
	                    // another declared-function appears.
	                    if (attributeName.equals("declared-function"))
	                    {
	                    	functionNameForChangeCount = attributeValue;
	                    }
	                    
	                    if (attributeName.equals("reason"))
	                    {
	                    	// An unrecognized reason returns -1, which turns off class-name
	                    	// counting until the next recognized reason.
	                    	index = setIndex(attributeValue);
	                    }
	                    

	                    // Tests the element name, not the attribute name, so every attribute on a
	                    // class-name element is compared against the four class strings.
	                    if (name.equals("class-name"))
	                    {
	                    	if (index != -1)
	                    	{
	                    		incrementArrayValues(attributeValue, index);
	                    	}
	                    }
	                    
	                    if (attributeName.equals("references-checked"))
	                    {
	                    	// A non-numeric value throws NumberFormatException here, which is not
	                    	// caught. Only the first references-checked after a pass is added to
	                    	// unsafeInstanceCount.
	                    	referenceCount += new Integer(attributeValue);
	                    	if (passedAsUnsafe)
	                    	{
	                    		passedAsUnsafe = false;
	                    		unsafeInstanceCount += new Integer(attributeValue);
	                    	}
	                    }

	                    // Counts attribute values that equal a tag, skipping the three expression
	                    // attributes so source text that happens to equal a tag, such as "int", is
	                    // not counted. A rank of "int" is still counted, and a value of "pass"
	                    // raises hash "pass".
	                    if (isStringInTagsToCount(attributeValue) && 
	                    		(!attributeName.equals("expression") && !attributeName.equals("old-expression") && !attributeName.equals("new-expression")))
	                    {
	                    	incrementHashValue(attributeValue);
	                    }
	                    
	                    if (name.equals("test"))
	                    {
	                    	testAttributes.add(attributeValue);
	                    }
	                    
	                    
	            		
	            		// Types outside the tag list go into the extra map. The key scan is the
	            		// same as a containsKey lookup, e.g. two ranks of "float" give
	            		// extraOriginalTypeHash "float" = 2.
	            		if (attributeName.equals("rank") && !isStringInTagsToCount(attributeValue))
	            		{
	            			Iterator<String> typeIter = extraOriginalTypeHash.keySet().iterator();
	            			boolean found = false;
	            			while (typeIter.hasNext() && !found)
	            			{
	            				String key = typeIter.next();
	            				if (attributeValue.equals(key))
	            				{
	            					found = true;
	            					extraOriginalTypeHash.put(attributeValue, extraOriginalTypeHash.get(attributeValue) + 1);
	            				}
	            			}
	            			if (!found)
	            			{
	            				extraOriginalTypeHash.put(attributeValue, 1);
	            			}
	            		}
	            		// Mirrors the block above for final types, with identical counting rules.
	            		if (attributeName.equals("new-expression-rank") && !isStringInTagsToCount(attributeValue))
	            		{
	            			Iterator<String> typeIter = extraFinalTypeHash.keySet().iterator();
	            			boolean found = false;
	            			while (typeIter.hasNext() && !found)
	            			{
	            				String key = typeIter.next();
	            				if (attributeValue.equals(key))
	            				{
	            					found = true;
	            					extraFinalTypeHash.put(attributeValue, extraFinalTypeHash.get(attributeValue) + 1);
	            				}
	            			}
	            			if (!found)
	            			{
	            				extraFinalTypeHash.put(attributeValue, 1);
	            			}
	            		}
	                    
	                    
	                }
	            }
	        }
	        in.close();
	    }catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }catch (XMLStreamException e)
	    {
	        e.printStackTrace();
	    }catch (FactoryConfigurationError e)
	    {
	        e.printStackTrace();
	    }
	}
	
	
	
	/**
	 * Increments the count for a "<old> to <new>" key, starting it at 1 on first sight.
	 */
	private void addToTypeChangedHash(String key) {
		if (typeChangedHash.containsKey(key))
		{
			typeChangedHash.put(key, typeChangedHash.get(key) + 1);
		}
		else
		{
			typeChangedHash.put(key, 1);
		}
	}



	/**
	 * Maps the four reason strings to slots 0 to 3 of the four context arrays and anything else to
	 * -1. It is called with a lowercased value, so only exact lowercase matches succeed.
	 */
	private int setIndex(String reason)
	{
		int index = -1;
        if (reason.equals("in unsafe function"))
    	{
        	
    		index = 0;
    	}
        else if (reason.equals("in control statement"))
    	{
    		index = 1;
    	}
        else if (reason.equals("in array access"))
    	{
    		index = 2;
    	}
        else if (reason.equals("in return statement"))
    	{
    		index = 3;
    	}
        return index;
	}



	/**
	 * Chooses the array from the attribute name ("rank" picks original, "new-expression-rank"
	 * picks final), then the slot from the type string. An unknown attribute name or type leaves
	 * both arrays unchanged. A known type that is absent from tagsToCount is counted both here and
	 * in the caller's extra map.
	 */
	private void incrementOldOrNewRank(String oldOrNew, String type) 
	{
		int[] currentArray = null;
		if (oldOrNew.equals("rank"))
		{
			currentArray = originalTypeArray;
		}
		else if (oldOrNew.equals("new-expression-rank"))
		{
			currentArray = finalTypeArray;
		}
		
		
		if (currentArray != null)
		{
			int index = -1;
			
			if (type.equals("char"))
			{
				index = 0;
			}
			else if (type.equals("unsigned char"))
			{
				index = 1;
			}
			else if (type.equals("short int"))
			{
				index = 2;
			}
			else if (type.equals("unsigned short int"))
			{
				index = 3;
			}
			else if (type.equals("int"))
			{
				index = 4;
			}
			else if (type.equals("unsigned int"))
			{
				index = 5;
			}
			else if (type.equals("long int"))
			{
				index = 6;
			}
			else if (type.equals("unsigned long int"))
			{
				index = 7;
			}
			else if (type.equals("long long int"))
			{
				index = 8;
			}
			else if (type.equals("unsigned long long int"))
			{
				index = 9;
			}
			
			if (index != -1)
			{
				// Example: type "unsigned int" maps to slot 5, so this increments currentArray[5].
				currentArray[index]++;
			}
		}
	}



	/**
	 * Chooses one of the four context arrays by class string and adds one at the reason slot. The
	 * strings are lowercase because the caller lowercases the value; any other class name is
	 * ignored.
	 */
	private void incrementArrayValues(String className, int index)
	{
		int[] currentArray;
		if (className.equals("class org.selverio.internal.core.transformation.c.syntax.generated.cdeclarator"))
		{
			currentArray = declarationArray;
		}
		else if (className.equals("class org.selverio.internal.core.transformation.c.syntax.generated.cparameterdeclaration"))
		{
			currentArray = parameterArray;
		}
		else if (className.equals("class org.selverio.internal.core.transformation.c.syntax.generated.carrayaccessexpression"))
		{
			currentArray = arrayAccessArray;
		}
		else if (className.equals("class org.selverio.internal.core.transformation.c.syntax.generated.celementaccessexpression"))
		{
			currentArray = structureAccessArray;
		}
		else
		{
			currentArray = null;
		}
		
		// Example: the declarator class string with index 1 increments declarationArray[1], the
		// control-statement slot.
		if (currentArray != null && index != -1)
		{
			currentArray[index] += 1;

		}
		
	}

	/**
	 * The key must already exist in hash; otherwise get returns null and unboxing throws
	 * NullPointerException. Every caller checks isStringInTagsToCount first.
	 */
	private void incrementHashValue(String key)
	{
		hash.put(key, new Integer(hash.get(key) + 1));
	}
	
	/**
	 * Replaces any earlier count for the same function rather than adding to it.
	 */
	private void setInstancesInFunctionHashValue(String key, int amount)
	{
		instancesInFunctionHash.put(key, new Integer(amount));
	}
	
	public HashMap<String, Integer> getInstancesInFunctionHash()
	{
		return instancesInFunctionHash;
	}
	
	/**
	 * Increments the per-function count, creating the entry at 1. An empty-string key collects
	 * changes seen before any declared-function.
	 */
	private void incrementChangesInFunctionHashValue(String key)
	{
		if (changesInFunctionHash.containsKey(key))
		{
			changesInFunctionHash.put(key, new Integer(changesInFunctionHash.get(key) + 1));
		}
		else
		{
			changesInFunctionHash.put(key, 1);
		}
	}

	public HashMap<String, Integer> getChangesInFunctionHash()
	{
		return changesInFunctionHash;
	}
	
	/**
	 * Same increment pattern as incrementChangesInFunctionHashValue, for the map of every change.
	 */
	private void incrementCountOfChangesInFunctionHash(String key)
	{
		if (countOfAllChangesInFunctionHash.containsKey(key))
		{
			countOfAllChangesInFunctionHash.put(key, new Integer(countOfAllChangesInFunctionHash.get(key) + 1));
		}
		else
		{
			countOfAllChangesInFunctionHash.put(key, 1);
		}
	}

	public HashMap<String, Integer> getCountOfAllChangesInFunctionHash()
	{
		return countOfAllChangesInFunctionHash;
	}



	/**
	 * Trims and lowercases the input before comparing, so callers may pass raw strings. It returns
	 * on the first match of a linear scan.
	 */
	private boolean isStringInTagsToCount(String test)
	{
		for (int i = 0; i < tagsToCount.length; i++)
		{
			if (test.trim().toLowerCase().equals(tagsToCount[i]))
				return true;
		}
		return false;
	}



	/**
	 * Normalizes the caller's array in place and returns that same array, so the caller's copy is
	 * changed too. main builds a fresh array for each file, so this is harmless there.
	 */
	private String[] initializeTagsToCount(String[] newTagsToCount)
	{
		for (int i = 0; i < newTagsToCount.length; i++)
			newTagsToCount[i] = newTagsToCount[i].trim().toLowerCase(); 
		return newTagsToCount;
	}

	/**
	 * Returns -1 for a key that is not in the tag list. main adds these results directly, so an
	 * unlisted key would subtract one from a total.
	 */
	public int getCountOfKey(String key)
	{
		Integer value = hash.get(key);
		
		if (value == null)
		{
			return -1;
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * Scans foldername and runs one extractor per .xml file, adding each extractor's results into
	 * local totals. It then writes the report sections to the console and to resultFileName:
	 * overall counts, affected files and functions, four syntax-class breakdowns, type counts,
	 * type conversions and per-file, per-function percentages. Iteration over HashMap keys has no
	 * fixed order, so the order of keyed report lines can vary between runs.
	 */
	public static void main(String[] args)
	{
		File folder = new File(foldername);
		// listFiles returns null when the folder is missing or unreadable, and the loop below then
		// throws NullPointerException.
		File[] listOfFiles = folder.listFiles();

		int fileCount = 0;
		int linesOfCode = 0;
		int tokensChecked = 0;
		int unsafeTokens = 0;
		int tokenChanges = 0;
		int passedTokens = 0;
		
		int affectedFiles = 0;
		int functionsInFiles = 0;
		int affectedFunctions = 0;
		int linesChanged = 0;
		int tokensChanged = 0;
		
		int expressionsInUnsafeFunction = 0;
		int expressionsInControlStatement = 0;
		int expressionsInArrayAccessStatements = 0;
		int expressionsInReturnStatement = 0;
		
		int declaratorTokenInSensitiveFunction = 0;
		int declaratorTokenInControlStatement = 0;
		int declaratorTokenInArrayAccess = 0;
		int declaratorTokenInReturnStatement = 0;
		
		int parameterTokenInSensitiveFunction = 0;
		int parameterTokenInControlStatement = 0;
		int parameterTokenInArrayAccess = 0;
		int parameterTokenInReturnStatement = 0;
		
		int arrayTokenInSensitiveFunction = 0;
		int arrayTokenInControlStatement = 0;
		int arrayTokenInArrayAccess = 0;
		int arrayTokenInReturnStatement = 0;
		
		int structureTokenInSensitiveFunction = 0;
		int structureTokenInControlStatement = 0;
		int structureTokenInArrayAccess = 0;
		int structureTokenInReturnStatement = 0;
		
		int charCount = 0;
		int unsignedCharCount = 0;
		int shortCount = 0;
		int unsignedShortCount = 0;
		int intCount = 0;
		int unsignedIntCount = 0;
		int longCount = 0;
		int unsignedLongCount = 0;
		int longLongCount = 0;
		int unsignedLongLongCount = 0;
		
		int declaratorCount = 0;
		int parameterCount = 0;
		int arrayAccessCount = 0;
		int elementAccessCount = 0;
		
		int binaryExpressionCount = 0;
		int castExpressionCount = 0;
		int assignmentExpressionCount = 0;
		int returnExpressionCount = 0;
		int functionCallExpressionCount = 0;
		
		int originalTypeSignedChar =  0;
		int originalTypeUnsignedChar =  0;
		int originalTypeSignedShort =  0;
		int originalTypeUnsignedShort =  0;
		int originalTypeSignedInt =  0;
		int originalTypeUnsignedInt =  0;
		int originalTypeSignedLong =  0;
		int originalTypeUnsignedLong =  0;
		int originalTypeSignedLongLong =  0;
		int originalTypeUnsignedLongLong =  0;
		
		int finalTypeSignedChar =  0;
		int finalTypeUnsignedChar =  0;
		int finalTypeSignedShort =  0;
		int finalTypeUnsignedShort =  0;
		int finalTypeSignedInt =  0;
		int finalTypeUnsignedInt =  0;
		int finalTypeSignedLong =  0;
		int finalTypeUnsignedLong =  0;
		int finalTypeSignedLongLong =  0;
		int finalTypeUnsignedLongLong =  0;
		
		int referenceCount = 0;
		int unsafeLocalVariables = 0;
		int unsafeFunctionParameters = 0;
		int unsafeArrayAccesses = 0;
		int unsafeStructureVariables = 0;
		
		HashMap<String, Integer> extraOriginalTypes = new HashMap<String, Integer>();
		HashMap<String, Integer> extraFinalTypes = new HashMap<String, Integer>();
		HashMap<String, Integer> typeChangeHash = new HashMap<String, Integer>();
		
		HashMap<String, HashMap<String, Integer>> totalInstanceHash = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, HashMap<String, Integer>> totalChangeHash = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, HashMap<String, Integer>> totalCountOfAllChangesHash = new HashMap<String, HashMap<String, Integer>>();
		
		ArrayList<String> affectedFunctionNames = new ArrayList<String>();
		ArrayList<String> affectedFileNames = new ArrayList<String>();
		
		  for (int i = 0; i < listOfFiles.length; i++)
	      {
	         // Directories are skipped. Every plain file is announced, but only .xml and .XML
	         // names are parsed, so a name like .Xml is ignored.
	         if (listOfFiles[i].isFile())
	         {
	             String file = listOfFiles[i].getName();
	             // Recreated for each file because the constructor lowercases this array in place.
	             // The repeated class names collapse to one key in hash, and the mixed-case class
	             // names match the lowercase strings used in the getCountOfKey calls below.
	             String[] expressions = { 
	    			 "original-line-count", "test", "pass", "change", "final-change", "function-count", "function", 
	    			 "expression used unsafe", 
	    			 "in unsafe function", "in control statement", "in array access", "in return statement",
	    			 "lvalue unsafe", "used as array access expression", "used in union or structure element access expression",
	    			 "could be returned by side-effect", 
	    			 "used in unsafe function", "used in control statement", "used in array access", "used in return statement",
	    			 "char", "unsigned char", "short int", "unsigned short int", "int", "unsigned int", "long int", "unsigned long int", "long long int", "unsigned long long int", 
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator", "class org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression", 
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression", "class org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration",
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression", "class org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression", 
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression", "class org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement", 
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression",
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator", "class org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration", 
	    			 "class org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression", "class org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression",		
	    			 "function-name"
	    		 };
	             System.out.println("Checking: " + file);
	             if (file.endsWith(".xml") || file.endsWith(".XML"))
	             {
	            	 System.out.println("File: " + file);
	            	 fileCount++;
	            	 XMLLogExtractorForAIC xmlExtractor = new XMLLogExtractorForAIC(file, expressions);
	            	 xmlExtractor.getItemCountInFile();
	            	 
	            	 // Each key read here is in the tag list, so getCountOfKey never returns -1
	            	 // for it.
	            	 linesOfCode += xmlExtractor.getCountOfKey("original-line-count");
	            	 System.out.println("Test count: " + xmlExtractor.getCountOfKey("test"));
	            	 System.out.println("Change Count: " + xmlExtractor.getCountOfKey("change"));
	            	 System.out.println("Final Change Count: " + xmlExtractor.getCountOfKey("final-change"));
	            	 // hash "test" counts test elements, attributes named "test" and attribute
	            	 // values equal to "test", all added together.
	            	 tokensChecked += xmlExtractor.getCountOfKey("test");
	            	 tokensChanged += xmlExtractor.getTokensChanged();
	            	 passedTokens += xmlExtractor.getCountOfKey("pass");
	            	 unsafeTokens += xmlExtractor.getUnsafeInstanceCount();
	            	 tokenChanges += xmlExtractor.getCountOfKey("change");
	            	 
	            	 
	            	 functionsInFiles += xmlExtractor.getCountOfKey("function-name");
	            	 
	            	 // This is only true when "function-name" is missing from the tag list. The
	            	 // run then prints the count of an unlisted key, which is -1, and exits with
	            	 // status 1.
	            	 if (xmlExtractor.getCountOfKey("function-name") < 0)
	            	 {
	            		 System.out.println(xmlExtractor.getCountOfKey("function-instances"));
	            		 System.out.println("File: " + listOfFiles[i]);
	            		 System.exit(1);
	            	 }
	            	 
	            	 // Distinct change keys per file, including the empty string when a change
	            	 // preceded every declared-function. Names are appended for each file, so a
	            	 // function name used in two files appears twice in the list.
	            	 affectedFunctions += xmlExtractor.getCountOfAllChangesInFunctionHash().keySet().size();
	            	 Iterator<String> affectedFunctionIter = xmlExtractor.getCountOfAllChangesInFunctionHash().keySet().iterator();
	            	 while (affectedFunctionIter.hasNext())
	            	 {
		        		 String nextAffectedFunction = affectedFunctionIter.next().trim();
	            		 affectedFunctionNames.add(nextAffectedFunction);
	            	 }
	            	 
	            	 // Lines changed are estimated as change count plus (lines in the transformed
	            	 // file minus original-line-count). Example: 120 lines now, 110 originally and
	            	 // 5 changes give 10 + 5 = 15.
	            	 if (xmlExtractor.getCountOfKey("change") != 0)
	            	 {
	            		 affectedFiles += 1;
	            		 affectedFileNames.add(listOfFiles[i].toString());
	            		 int linesChangedInFile = 0;
	            		 try {
							// If getLocationInFile returned null, new File(null) throws
							// NullPointerException. The catch below then uses 1, so 5 changes
							// would give 5 + 1 = 6.
							BufferedReader reader = new BufferedReader(new FileReader(new File(xmlExtractor.getLocationInFile())));
							while (reader.readLine() != null)
							{
								linesChangedInFile++;
							}
							reader.close();
							System.out.println("lines in new file: " + linesChangedInFile);
							linesChangedInFile = linesChangedInFile - xmlExtractor.getCountOfKey("original-line-count");
							System.out.println("line difference from old file: " + linesChangedInFile);
							
						} catch (Exception e) {
							e.printStackTrace();
							linesChangedInFile = 1;
						}
	            		 linesChanged += xmlExtractor.getCountOfKey("change") + linesChangedInFile;
	            	 }
	            	 
	            	 // Slots 0 to 3 follow setIndex: unsafe function, control statement, array
	            	 // access, return statement.
	            	 int[] temp = xmlExtractor.getDeclarationArray();
	            	 declaratorTokenInSensitiveFunction += temp[0];
	            	 declaratorTokenInControlStatement += temp[1];
	            	 declaratorTokenInArrayAccess += temp[2];
	            	 declaratorTokenInReturnStatement += temp[3];
	            	 
	            	 temp = xmlExtractor.getParameterArray();
	            	 parameterTokenInSensitiveFunction += temp[0];
	            	 parameterTokenInControlStatement += temp[1];
	            	 parameterTokenInArrayAccess += temp[2];
	            	 parameterTokenInReturnStatement += temp[3];
	            	 
	            	 temp = xmlExtractor.getArrayAccessArray();
	            	 arrayTokenInSensitiveFunction += temp[0];
	            	 arrayTokenInControlStatement += temp[1];
	            	 arrayTokenInArrayAccess += temp[2];
	            	 arrayTokenInReturnStatement += temp[3];
	            	 
	            	 temp = xmlExtractor.getStructureAccessArray();
	            	 structureTokenInSensitiveFunction += temp[0];
	            	 structureTokenInControlStatement += temp[1];
	            	 structureTokenInArrayAccess += temp[2];
	            	 structureTokenInReturnStatement += temp[3];
	            	 
	            	 // Slots 0 to 9 follow incrementOldOrNewRank's type order.
	            	 temp = xmlExtractor.getOriginalTypeArray();
	            	 originalTypeSignedChar += temp[0];
	            	 originalTypeUnsignedChar += temp[1];
	            	 originalTypeSignedShort += temp[2];
	            	 originalTypeUnsignedShort += temp[3];
	            	 originalTypeSignedInt += temp[4];
	            	 originalTypeUnsignedInt += temp[5];
	            	 originalTypeSignedLong += temp[6];
	            	 originalTypeUnsignedLong += temp[7];
	            	 originalTypeSignedLongLong += temp[8];
	            	 originalTypeUnsignedLongLong += temp[9];
	            	 
	            	 // Merges this file's extra original types into the running map by adding
	            	 // counts per key.
	            	 HashMap<String, Integer> tempHash = xmlExtractor.getExtraOriginalTypeHash();
	            	 Iterator<String> stringIter = tempHash.keySet().iterator();
	            	 while (stringIter.hasNext())
	            	 {
	            		 String key = stringIter.next();
	            		 if (extraOriginalTypes.containsKey(key))
	            		 {
	            			 extraOriginalTypes.put(key, extraOriginalTypes.get(key) + tempHash.get(key));
	            		 }
	            		 else
	            		 {
	            			 extraOriginalTypes.put(key, tempHash.get(key));
	            		 }
	            	 }
	            	 
	            	 
	            	 temp = xmlExtractor.getFinalTypeArray();
	            	 finalTypeSignedChar += temp[0];
	            	 finalTypeUnsignedChar += temp[1];
	            	 finalTypeSignedShort += temp[2];
	            	 finalTypeUnsignedShort += temp[3];
	            	 finalTypeSignedInt += temp[4];
	            	 finalTypeUnsignedInt += temp[5];
	            	 finalTypeSignedLong += temp[6];
	            	 finalTypeUnsignedLong += temp[7];
	            	 finalTypeSignedLongLong += temp[8];
	            	 finalTypeUnsignedLongLong += temp[9];
	            	 
	            	 // Same merge for extra final types.
	            	 tempHash = xmlExtractor.getExtraFinalTypeHash();
	            	 stringIter = tempHash.keySet().iterator();
	            	 while (stringIter.hasNext())
	            	 {
	            		 String key = stringIter.next();
	            		 if (extraFinalTypes.containsKey(key))
	            		 {
	            			 extraFinalTypes.put(key, extraFinalTypes.get(key) + tempHash.get(key));
	            		 }
	            		 else
	            		 {
	            			 extraFinalTypes.put(key, tempHash.get(key));
	            		 }
	            	 }
	            	 
	            	 referenceCount += xmlExtractor.getReferenceCount();
	            	 
	            	 // These come from hash, so they count reason values and any other attribute
	            	 // value, attribute name or element name equal to the phrase.
	            	 expressionsInUnsafeFunction += xmlExtractor.getCountOfKey("in unsafe function");
	            	 expressionsInControlStatement += xmlExtractor.getCountOfKey("in control statement");
	            	 expressionsInArrayAccessStatements += xmlExtractor.getCountOfKey("in array access");
	            	 expressionsInReturnStatement += xmlExtractor.getCountOfKey("in return statement");
	            	 
	            	 charCount += xmlExtractor.getCountOfKey("char");
	            	 unsignedCharCount += xmlExtractor.getCountOfKey("unsigned char");
	            	 shortCount += xmlExtractor.getCountOfKey("short int");
	            	 unsignedShortCount += xmlExtractor.getCountOfKey("unsigned short int");
	            	 intCount += xmlExtractor.getCountOfKey("int");
	            	 unsignedIntCount += xmlExtractor.getCountOfKey("unsigned int");
	            	 longCount += xmlExtractor.getCountOfKey("long int");
	            	 unsignedLongCount += xmlExtractor.getCountOfKey("unsigned long int");
	            	 longLongCount += xmlExtractor.getCountOfKey("long long int");
	            	 unsignedLongLongCount += xmlExtractor.getCountOfKey("unsigned long long int");
	            	 
	            	 // A class string is counted wherever it appears as an attribute value outside
	            	 // the three expression attributes, or as an element or attribute name.
	            	 declaratorCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cdeclarator");
	            	 parameterCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cparameterdeclaration");
	            	 arrayAccessCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.carrayaccessexpression");
	            	 elementAccessCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.celementaccessexpression");
	            	 
	            	 assignmentExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cassignmentexpression");
	            	 binaryExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cbinaryexpression");
	            	 castExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.ccastexpression");
	            	 returnExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.creturnstatement");
	            	 functionCallExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cfunctioncallexpression");
	            	 
	            	 // These four totals read the same hash keys as declaratorCount through
	            	 // elementAccessCount, so they hold the same sums.
	            	 unsafeLocalVariables += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cdeclarator");
	            	 unsafeFunctionParameters+= xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cparameterdeclaration");
	            	 unsafeArrayAccesses+= xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.carrayaccessexpression");
	            	 unsafeStructureVariables+= xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.celementaccessexpression");
	            	 
	            	 // Adds this file's "<old> to <new>" counts into the overall conversion map.
	            	 HashMap<String, Integer> hash = xmlExtractor.getTypeChangedHash();
	            	 Iterator<String> strIter = hash.keySet().iterator();
	            	 while (strIter.hasNext())
	            	 {
	            		 String key = strIter.next();
	            		 if (typeChangeHash.containsKey(key))
	            		 {
	            			 typeChangeHash.put(key, typeChangeHash.get(key) + hash.get(key));
	            		 }
	            		 else
	            		 {
	            			 typeChangeHash.put(key, hash.get(key));
	            		 }
	            	 }
	            	 
	            	 // All three per-file maps are keyed by the log's "name" value. If no name
	            	 // attribute was seen the key is null, which HashMap accepts. Logs sharing a
	            	 // name keep only the last one's maps.
	            	 totalChangeHash.put(xmlExtractor.getNameFromFile(), xmlExtractor.getChangesInFunctionHash());
	            	 totalInstanceHash.put(xmlExtractor.getNameFromFile(), xmlExtractor.getInstancesInFunctionHash());
	            	 totalCountOfAllChangesHash.put(xmlExtractor.getNameFromFile(), xmlExtractor.getCountOfAllChangesInFunctionHash());
	             }
	      	}
	      }
		     
		     // Each report line is printed to the console and written to the file in the same
		     // order; only the file gets the name lists.
		     BufferedWriter writer = null;
		     try {
				writer = new BufferedWriter(new FileWriter(resultFileName));
		
				
			     
			     System.out.println("\n");
			     System.out.println("Lines of Code: " + linesOfCode);
			     writer.write("Lines of Code: " + linesOfCode + "\n");
			     System.out.println("Number of Tokens Checked: " + tokensChecked);
			     writer.write("Number of Tokens Checked: " + tokensChecked + "\n");
			     System.out.println("Number of Tokens that Pass Precondition: " + passedTokens);
			     writer.write("Number of Tokens that Pass Precondition: " + passedTokens + "\n");
			     System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			     writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			     System.out.println("Number of Tokens with Changes: " + tokensChanged);
			     writer.write("Number of Tokens with Changes: " + tokensChanged + "\n");
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     System.out.println("Number of Translation Units: " + fileCount);
			     writer.write("Number of Translation Units: " + fileCount + "\n");
			     System.out.println("Number of Affected Translation Units: " + affectedFiles);
			     writer.write("Number of Affected Translation Units: " + affectedFiles + "\n");
			     System.out.println("Number of Functions: " + functionsInFiles);
			     writer.write("Number of Functions: " + functionsInFiles + "\n");
			     System.out.println("Number of Affected Functions: " + affectedFunctions);	
			     writer.write("Number of Affected Functions: " + affectedFunctions + "\n");
			     System.out.println("Lines Changed: " + linesChanged);
			     writer.write("Lines Changed: " + linesChanged + "\n");
			     
			     
			     System.out.println("\n");
			     writer.write("\n");
			     writer.write("affected files:");
			     writer.write("\n");
			     // One line per affected log path, in processing order.
			     for (int i = 0; i < affectedFileNames.size(); i++)
			     {
			    	 writer.write(affectedFileNames.get(i));
			    	 writer.write("\n");
			     }
			     writer.write("\n");
			     writer.write("\n");
			     writer.write("affected functions:");
			     writer.write("\n");
			     // One line per affected function per file, so duplicates across files are kept.
			     for (int i = 0; i < affectedFunctionNames.size(); i++)
			     {
			    	 writer.write(affectedFunctionNames.get(i));
			    	 writer.write("\n");
			    	 
			     }
			     writer.write("\n");
			     
	
			     System.out.println("Number of Tokens that Pass Precondition: " + passedTokens);
			     writer.write("Number of Tokens that Pass Precondition: " + passedTokens + "\n");
			     // Sum of the four unsafe* totals. Because they equal the four class counts, this
			     // matches the "Number of Unsafe Tokens" line below.
			     System.out.println("Total (Used for Debugging): " + 
			    		 				(unsafeLocalVariables + unsafeFunctionParameters + unsafeArrayAccesses + unsafeStructureVariables));
			     writer.write("Total (Used for Debugging): " + 
	 								(unsafeLocalVariables + unsafeFunctionParameters + unsafeArrayAccesses + unsafeStructureVariables) + "\n");
			     System.out.println("Number of unsafe tokens declared as local variables: " + unsafeLocalVariables);
			     writer.write("Number of unsafe tokens declared as local variables: " + unsafeLocalVariables + "\n");
			     System.out.println("Number of unsafe function parameters: " + unsafeFunctionParameters);
			     writer.write("Number of unsafe function parameters: " + unsafeFunctionParameters + "\n");
			     System.out.println("Number of unsafe array variables: " + unsafeArrayAccesses);
			     writer.write("Number of unsafe array variables: " + unsafeArrayAccesses + "\n");
			     System.out.println("Number of unsafe structure variables: " + unsafeStructureVariables);
			     writer.write("Number of unsafe structure variables: " + unsafeStructureVariables + "\n");
			     System.out.println("\n");
			     writer.write("\n");
			     System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			     writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			     System.out.println("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount));
			     writer.write("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount) + "\n");
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     System.out.println("Number of Unsafe Tokens in a Variable Declaration:" + declaratorCount);
			     writer.write("Number of Unsafe Tokens in a Variable Declaration:" + declaratorCount + "\n");
			     // Sum of the four declarator context slots, printed next to declaratorCount so
			     // the two can be compared.
			     System.out.println("Group Total (Used for Debugging): " + (declaratorTokenInSensitiveFunction + declaratorTokenInControlStatement + declaratorTokenInArrayAccess + declaratorTokenInReturnStatement));  
			     writer.write("Group Total (Used for Debugging): " + (declaratorTokenInSensitiveFunction + declaratorTokenInControlStatement + declaratorTokenInArrayAccess + declaratorTokenInReturnStatement) + "\n");
			     System.out.println("Number in a Sensitive Function: " + declaratorTokenInSensitiveFunction);  
			     writer.write("Number in a Sensitive Function: " + declaratorTokenInSensitiveFunction + "\n");
			     System.out.println("Number in a Control Statement: " + declaratorTokenInControlStatement);
			     writer.write("Number in a Control Statement: " + declaratorTokenInControlStatement + "\n");
			     System.out.println("Number in an Array Access: " + declaratorTokenInArrayAccess);
			     writer.write("Number in an Array Access: " + declaratorTokenInArrayAccess + "\n");
			     System.out.println("Number in a Return Statement: " + declaratorTokenInReturnStatement);
			     writer.write("Number in a Return Statement: " + declaratorTokenInReturnStatement + "\n");
			     
	
			     
			     System.out.println("\n");
			     writer.write("\n");
			     System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			     writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			     System.out.println("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount));
			     writer.write("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount) + "\n");
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     System.out.println("Number of Unsafe Tokens in a Parameter:" + parameterCount);
			     writer.write("Number of Unsafe Tokens in a Parameter:" + parameterCount + "\n");
			     System.out.println("Group Total (Used for Debugging): " + (parameterTokenInSensitiveFunction + parameterTokenInControlStatement + parameterTokenInArrayAccess + parameterTokenInReturnStatement)); 
			     writer.write("Group Total (Used for Debugging): " + (parameterTokenInSensitiveFunction + parameterTokenInControlStatement + parameterTokenInArrayAccess + parameterTokenInReturnStatement) + "\n");
			     System.out.println("Number in a Sensitive Function: " + parameterTokenInSensitiveFunction);
			     writer.write("Number in a Sensitive Function: " + parameterTokenInSensitiveFunction + "\n");
			     System.out.println("Number in a Control Statement: " + parameterTokenInControlStatement);
			     writer.write("Number in a Control Statement: " + parameterTokenInControlStatement + "\n");
			     System.out.println("Number in an Array Access: " + parameterTokenInArrayAccess);
			     writer.write("Number in an Array Access: " + parameterTokenInArrayAccess + "\n");
			     System.out.println("Number in a Return Statement: " + parameterTokenInReturnStatement);
			     writer.write("Number in a Return Statement: " + parameterTokenInReturnStatement + "\n");
			     
	
			     
			     System.out.println("\n");
			     writer.write("\n");
			     System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			     writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			     System.out.println("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount));
			     writer.write("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount) + "\n");
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     System.out.println("Number of Unsafe Array Access Tokens:" + arrayAccessCount);
			     writer.write("Number of Unsafe Array Access Tokens:" + arrayAccessCount + "\n");
			     System.out.println("Group Total (Used for Debugging): " + (arrayTokenInSensitiveFunction + arrayTokenInControlStatement + arrayTokenInArrayAccess + arrayTokenInReturnStatement));
			     writer.write("Group Total (Used for Debugging): " + (arrayTokenInSensitiveFunction + arrayTokenInControlStatement + arrayTokenInArrayAccess + arrayTokenInReturnStatement) + "\n");
			     System.out.println("Number in a Sensitive Function: " + arrayTokenInSensitiveFunction);
			     writer.write("Number in a Sensitive Function: " + arrayTokenInSensitiveFunction + "\n");
			     System.out.println("Number in a Control Statement: " + arrayTokenInControlStatement);
			     writer.write("Number in a Control Statement: " + arrayTokenInControlStatement + "\n");
			     System.out.println("Number in an Array Access: " + arrayTokenInArrayAccess);
			     writer.write("Number in an Array Access: " + arrayTokenInArrayAccess + "\n");
			     System.out.println("Number in a Return Statement: " + arrayTokenInReturnStatement);
			     writer.write("Number in a Return Statement: " + arrayTokenInReturnStatement + "\n");
			     
	
			     
			     System.out.println("\n");
			     writer.write("\n");
			     System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			     writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			     System.out.println("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount));
			     writer.write("Number of Unsafe Tokens: " + (declaratorCount + parameterCount + arrayAccessCount + elementAccessCount) + "\n");
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     System.out.println("Number of Unsafe Structure Reference Tokens:" + elementAccessCount);
			     writer.write("Number of Unsafe Structure Reference Tokens:" + elementAccessCount +"\n");
			     System.out.println("Group Total (Used for Debugging): " + (structureTokenInSensitiveFunction + structureTokenInControlStatement + structureTokenInArrayAccess + structureTokenInReturnStatement));
			     writer.write("Group Total (Used for Debugging): " + (structureTokenInSensitiveFunction + structureTokenInControlStatement + structureTokenInArrayAccess + structureTokenInReturnStatement) + "\n");
			     System.out.println("Number in a Sensitive Function: " + structureTokenInSensitiveFunction);
			     writer.write("Number in a Sensitive Function: " + structureTokenInSensitiveFunction + "\n");
			     System.out.println("Number in a Control Statement: " + structureTokenInControlStatement);
			     writer.write("Number in a Control Statement: " + structureTokenInControlStatement + "\n");
			     System.out.println("Number in an Array Access: " + structureTokenInArrayAccess);
			     writer.write("Number in an Array Access: " + structureTokenInArrayAccess + "\n");
			     System.out.println("Number in a Return Statement: " + structureTokenInReturnStatement);
			     writer.write("Number in a Return Statement: " + structureTokenInReturnStatement + "\n");
			     
			     System.out.println("\n");
			     writer.write("\n");
			     
			     // Totals of the extra types, added to the ten fixed slots in the group totals so
			     // types outside the fixed list are included.
			     Iterator<String> keyIter = extraOriginalTypes.keySet().iterator();
	
			     int extraOriginalTypesCount = 0;
			     while (keyIter.hasNext())
			     {
			    	 extraOriginalTypesCount += extraOriginalTypes.get(keyIter.next()); 
			     }
			     
			     keyIter = extraFinalTypes.keySet().iterator();
	
			     int extraFinalTypesCount = 0;
			     while (keyIter.hasNext())
			     {
			    	 extraFinalTypesCount += extraFinalTypes.get(keyIter.next()); 
			     }
			     
			     System.out.println("Number of Token Instances Changed: " + tokenChanges);
			     writer.write("Number of Token Instances Changed: " + tokenChanges + "\n");
			     // Every paired or unpaired rank lands either in a fixed slot or in the extra map,
			     // unless a fixed type name is also in the tag list. Such a type is counted only
			     // in its slot.
			     System.out.println("Group Total (Used for Debugging): " + 
			    		 			(originalTypeSignedChar + originalTypeSignedInt + originalTypeSignedLong + originalTypeSignedLongLong
			    		 			+ originalTypeSignedShort + originalTypeUnsignedChar + originalTypeUnsignedInt + originalTypeUnsignedLong
			    		 			+ originalTypeUnsignedLongLong + originalTypeUnsignedShort  + extraOriginalTypesCount ));   
	
			     writer.write("Group Total (Used for Debugging): " + 
		 			(originalTypeSignedChar + originalTypeSignedInt + originalTypeSignedLong + originalTypeSignedLongLong
		 			+ originalTypeSignedShort + originalTypeUnsignedChar + originalTypeUnsignedInt + originalTypeUnsignedLong
		 			+ originalTypeUnsignedLongLong + originalTypeUnsignedShort  + extraOriginalTypesCount ) + "\n");   

			     
			     System.out.println("Number of References Checked:" + referenceCount);
			     writer.write("Number of References Checked:" + referenceCount + "\n");
			     System.out.println("Number of Statements Originally Type Signed Char: " + originalTypeSignedChar);
			     writer.write("Number of Statements Originally Type Signed Char: " + originalTypeSignedChar + "\n");
			     System.out.println("Number of Statements Originally Type Unsigned Char: " + originalTypeUnsignedChar);
			     writer.write("Number of Statements Originally Type Unsigned Char: " + originalTypeUnsignedChar + "\n");
			     System.out.println("Number of Statements Originally Type Signed Short: " + originalTypeSignedShort);
			     writer.write("Number of Statements Originally Type Signed Short: " + originalTypeSignedShort + "\n");
			     System.out.println("Number of Statements Originally Type Unsigned Short: " + originalTypeUnsignedShort);
			     writer.write("Number of Statements Originally Type Unsigned Short: " + originalTypeUnsignedShort + "\n");
			     System.out.println("Number of Statements Originally Type Signed Int: " + originalTypeSignedInt);
			     writer.write("Number of Statements Originally Type Signed Int: " + originalTypeSignedInt + "\n");
			     System.out.println("Number of Statements Originally Type Unsigned Int: " + originalTypeUnsignedInt);
			     writer.write("Number of Statements Originally Type Unsigned Int: " + originalTypeUnsignedInt + "\n");
			     System.out.println("Number of Statements Originally Type Signed Long: " + originalTypeSignedLong);
			     writer.write("Number of Statements Originally Type Signed Long: " + originalTypeSignedLong + "\n");
			     System.out.println("Number of Statements Originally Type Unsigned Long: " + originalTypeUnsignedLong);
			     writer.write("Number of Statements Originally Type Unsigned Long: " + originalTypeUnsignedLong + "\n");
			     System.out.println("Number of Statements Originally Type Signed Long Long: " + originalTypeSignedLongLong);
			     writer.write("Number of Statements Originally Type Signed Long Long: " + originalTypeSignedLongLong + "\n");
			     System.out.println("Number of Statements Originally Type Unsigned Long Long: " + originalTypeUnsignedLongLong);
			     writer.write("Number of Statements Originally Type Unsigned Long Long: " + originalTypeUnsignedLongLong + "\n");
			          
			     keyIter = extraOriginalTypes.keySet().iterator();
			     while (keyIter.hasNext())
			     {
			    	 String key = keyIter.next();
			    	 System.out.println("Number of Statements Originally Type " + key + ": " + extraOriginalTypes.get(key));
			    	 writer.write("Number of Statements Originally Type " + key + ": " + extraOriginalTypes.get(key) + "\n");
			     }
			     
			     // Sum of the five expression-class counts from hash, printed before their
			     // individual lines.
			     System.out.println("Group Total (Used for Debugging): " + 
			    		 (assignmentExpressionCount + binaryExpressionCount + castExpressionCount + returnExpressionCount + functionCallExpressionCount));
			     writer.write("Group Total (Used for Debugging): " + 
	 					 (assignmentExpressionCount + binaryExpressionCount + castExpressionCount + returnExpressionCount + functionCallExpressionCount) + "\n");
	
			     
			     System.out.println("Changes Inside an Assignment Expression:" + (assignmentExpressionCount));
			     writer.write("Changes Inside an Assignment Expression:" + (assignmentExpressionCount) + "\n");
			     System.out.println("Changes Inside a Binary Expression:" + (binaryExpressionCount));
			     writer.write("Changes Inside a Binary Expression:" + (binaryExpressionCount) + "\n");
			     System.out.println("Changes Inside a Cast Expression:" + (castExpressionCount));
			     writer.write("Changes Inside a Cast Expression:" + (castExpressionCount) + "\n");
			     System.out.println("Changes Inside a Return Statement: " + (returnExpressionCount));
			     writer.write("Changes Inside a Return Statement: " +(returnExpressionCount) + "\n");
			     System.out.println("Changes Inside/Arround a Function Call Expression: " +(functionCallExpressionCount));
			     writer.write("Changes Inside/Arround a Function Call Expression: " +(functionCallExpressionCount) + "\n");
			     
	
			     
			     // Final-type group total built the same way as the original-type total, with the
			     // extra final types added.
			     System.out.println("Group Total (Used for Debugging): " + 
			    		 			(finalTypeSignedChar + finalTypeSignedInt + finalTypeSignedLong + finalTypeSignedLongLong
			    		 			+ finalTypeSignedShort + finalTypeUnsignedChar + finalTypeUnsignedInt + finalTypeUnsignedLong
			    		 			+ finalTypeUnsignedLongLong + finalTypeUnsignedShort  + extraFinalTypesCount ));  
			     writer.write("Group Total (Used for Debugging): " + 
	 			(finalTypeSignedChar + finalTypeSignedInt + finalTypeSignedLong + finalTypeSignedLongLong
	 			+ finalTypeSignedShort + finalTypeUnsignedChar + finalTypeUnsignedInt + finalTypeUnsignedLong
	 			+ finalTypeUnsignedLongLong + finalTypeUnsignedShort  + extraFinalTypesCount ) + "\n");   
	
			     
			     System.out.println("Number of Statements Changed to Type Signed Char: " + finalTypeSignedChar);
			     writer.write("Number of Statements Changed to Type Signed Char: " + finalTypeSignedChar + "\n");
			     System.out.println("Number of Statements Changed to Type Unsigned Char: " + finalTypeUnsignedChar);
			     writer.write("Number of Statements Changed to Type Unsigned Char: " + finalTypeUnsignedChar + "\n");
			     System.out.println("Number of Statements Changed to Type Signed Short: " + finalTypeSignedShort);
			     writer.write("Number of Statements Changed to Type Signed Short: " + finalTypeSignedShort + "\n");
			     System.out.println("Number of Statements Changed to Type Unsigned Short: " + finalTypeUnsignedShort);
			     writer.write("Number of Statements Changed to Type Unsigned Short: " + finalTypeUnsignedShort + "\n");
			     System.out.println("Number of Statements Changed to Type Signed Int: " + finalTypeSignedInt);
			     writer.write("Number of Statements Changed to Type Signed Int: " + finalTypeSignedInt + "\n");
			     System.out.println("Number of Statements Changed to Type Unsigned Int: " + finalTypeUnsignedInt);
			     writer.write("Number of Statements Changed to Type Unsigned Int: " + finalTypeUnsignedInt + "\n");
			     System.out.println("Number of Statements Changed to Type Signed Long: " + finalTypeSignedLong);
			     writer.write("Number of Statements Changed to Type Signed Long: " + finalTypeSignedLong + "\n");
			     System.out.println("Number of Statements Changed to Type Unsigned Long: " + finalTypeUnsignedLong);
			     writer.write("Number of Statements Changed to Type Unsigned Long: " + finalTypeUnsignedLong + "\n");
			     System.out.println("Number of Statements Changed to Type Signed Long Long: " + finalTypeSignedLongLong);
			     writer.write("Number of Statements Changed to Type Signed Long Long: " + finalTypeSignedLongLong + "\n");
			     System.out.println("Number of Statements Changed to Type Unsigned Long Long: " + finalTypeUnsignedLongLong);
			     writer.write("Number of Statements Changed to Type Unsigned Long Long: " + finalTypeUnsignedLongLong + "\n");
			     
			     keyIter = extraFinalTypes.keySet().iterator();
			     while (keyIter.hasNext())
			     {
			    	 String key = keyIter.next();
			    	 System.out.println("Number of Statements Changed to Type " + key + ": " + extraFinalTypes.get(key));
			    	 writer.write("Number of Statements Changed to Type " + key + ": " + extraFinalTypes.get(key) + "\n");
			     }
	
			     
			     System.out.println("\n");
			     writer.write("\n");
	


	     
			     System.out.println("Type to Type Conversion Counts:");
			     writer.write("Type to Type Conversion Counts:\n");
			     // Keys read as "<old> to <new>", so each line reads "Type was changed from int to
			     // long int: 3".
			     keyIter = typeChangeHash.keySet().iterator();
			     while (keyIter.hasNext())
			     {
			    	 String key = keyIter.next();
			    	 System.out.println("Type was changed from " + key + ": " + typeChangeHash.get(key));
			    	 writer.write("Type was changed from " + key + ": " + typeChangeHash.get(key) + "\n");

			     }
			     
			     System.out.println();
			     writer.write("\n");
			     

			     // The per-file report is driven by the instance maps, so a function that has
			     // changes but no instance-count entry is not listed.
			     Iterator<String> fileKeyIter = totalInstanceHash.keySet().iterator();
			     String file = "";
			     while (fileKeyIter.hasNext())
			     {
			    	 file = fileKeyIter.next();
			    	 int instancesInFile = 0;
			    	 int changesInFile = 0;
			    	 int allChangesInFile = 0;
			    	 
			    	 System.out.println("File: " + file);
			    	 writer.write("File: " + file + "\n");
			    	 HashMap<String, Integer> fileInstanceHash = totalInstanceHash.get(file);
			    	 
			    	 HashMap<String, Integer> fileChangeHash;
			    	 if (totalChangeHash.containsKey(file))
			    	 {
			    		 fileChangeHash = totalChangeHash.get(file);
			    	 }
			    	 else
			    	 {
			    		 fileChangeHash = null;
			    	 }
			    	 
			    	 HashMap<String, Integer> fileTotalChangeHash;
			    	 if (totalCountOfAllChangesHash.containsKey(file))
			    	 {
				    	fileTotalChangeHash = totalCountOfAllChangesHash.get(file); 
			    	 }
			    	 else
			    	 {
			    		 fileTotalChangeHash = null;
			    	 }
			    	 
			    	 
			    	
			    	 
			    	 String function = "";
			    	 // For each function, missing change entries count as 0 and the percent uses
			    	 // double division. Example: 3 changed of 12 instances gives 25.0; 0 instances
			    	 // gives NaN or Infinity instead of an exception.
			    	 Iterator<String> functionIter = fileInstanceHash.keySet().iterator();
			    	 while (functionIter.hasNext())
			    	 {
			    		 function = functionIter.next();
			    		 
			    		 System.out.println("  function: " + function);
			    		 
			    		 int instancesInFunction = fileInstanceHash.get(function);
			    		 int changesInFunction;
				    	 if (fileChangeHash == null)
				    	 {
				    		 changesInFunction = 0;
				    	 }
				    	 else if (fileChangeHash.containsKey(function))
				    	 {
				    		 changesInFunction = fileChangeHash.get(function);
				    	 }
				    	 else
				    	 {
				    		 changesInFunction = 0;
				    	 }
	
			    		 int allChangesInFunction;
				    	 if (fileTotalChangeHash == null)
				    	 {
				    		 allChangesInFunction = 0;
				    	 }
				    	 else if (fileTotalChangeHash.containsKey(function))
				    	 {
				    		 allChangesInFunction = fileTotalChangeHash.get(function);
				    	 }
				    	 else
				    	 {
				    		 allChangesInFunction = 0;
				    	 }
				    	 
				    	 System.out.println("    number of instances with changes: " + changesInFunction);
				    	 writer.write("    number of instances changes: " + changesInFunction + "\n");
				    	 System.out.println("    number of instances: " + instancesInFunction);
				    	 writer.write("    number of instances: " + instancesInFunction + "\n");
				    	 System.out.println("    percent of instances with changes in function: " + (((double)changesInFunction/instancesInFunction) * 100));
				    	 writer.write("    percent of instances with changes in function: " + (((double)changesInFunction/instancesInFunction) * 100) + "\n");
				    	 System.out.println("     number of changes: " + allChangesInFunction);
				    	 writer.write("    number of changes: " + allChangesInFunction + "\n");
				    	 
				    	 changesInFile += changesInFunction;
				    	 instancesInFile += instancesInFunction;
				    	 allChangesInFile += allChangesInFunction;
			    	 }
			    	 
			    	 System.out.println("    totals for file: " + file);
			    	 writer.write("    totals for file: " + file + "\n");
			    	 System.out.println("    total instances with changes in file: " + changesInFile);
			    	 writer.write("    total instances with changes in file: " + changesInFile + "\n");
			    	 System.out.println("    total instances in file: " + instancesInFile);
			    	 writer.write("    total instances in file: " + instancesInFile + "\n");
			    	 // Same double division over the file totals, e.g. 6 changed of 40 instances
			    	 // gives 15.0.
			    	 System.out.println("    percent of instances with changes in file: "  + (((double)changesInFile/instancesInFile) * 100));
			    	 writer.write("    percent of instances with changes in file: "  + (((double)changesInFile/instancesInFile) * 100) + "\n");
			    	 System.out.println("    changes in file: " + allChangesInFile);
			    	 writer.write("    changes in file: " + allChangesInFile + "\n");
			    	 
			    	 
			     }
			     // Flush and close run only when every write succeeded; an IOException skips them
			     // and prints its stack trace.
			     writer.flush();
			     writer.close();
		     }
		     catch (IOException e)
		     {
		    	 e.printStackTrace();
		     }
		    
		    
	}
}
