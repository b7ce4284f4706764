/*
 * Walks a fixed folder of XML change logs with a streaming StAX reader and, for each log, counts
 * chosen element names, attribute names and attribute values into a map keyed by a lowercased tag
 * list. It also builds one ITCPrintInstanceInLog record for each change or no-change element. The
 * main method creates one extractor per .xml file, calls getItemCountInFile once, then reads the
 * extractor's counters, type-conversion maps and per-function maps through its getters and sums
 * them into program totals. For each log with at least one change, it also opens the rewritten
 * source named by the file element's location attribute and counts its lines. The totals, type
 * tallies, instance records and per-function percentages are printed to the console and written to
 * result.txt in the same folder.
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
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Holds the state of a single parse: getItemCountInFile fills the counters and maps, and the
 * getters read them afterwards, so an instance is built for one log file and parsed once.
 */
public class XMLLogExtractorForITC {

	/**
	 * Trimmed, lowercased tag strings; every key in hash comes from this array, so looking up any
	 * of these keys never returns null.
	 */
	private String[] tagsToCount;

	private String filename;
	//variable to save name of the file which was read. not necessarily same as 
		//filename
	private String baseNameOfFile;
	/**
	 * Count per tag, each starting at zero; it rises by one for each matching element name,
	 * attribute name or attribute value, except original-line-count and function-count, which add
	 * the attribute's numeric value.
	 */
	private HashMap<String, Integer> hash;
	//changedTypeHash contains categories of types for which the type was changed 
		//such as signed char to signed int, or double to float
	private HashMap<String, Integer> changedTypeHash;
	//noChangedTypeHash is similar to changedTypeHash except it contains information 
		//on types which were not changed
	private HashMap<String, Integer> noChangedTypeHash;
	/**
	 * Maps the most recent function-name value to the number given by an instance-count attribute;
	 * a later instance-count for the same name replaces the earlier one rather than adding to it.
	 */
	private HashMap<String, Integer> instanceCountOfFunctionHash;
	/**
	 * Maps the current declared-function value to the number of change elements that followed it;
	 * changes seen before any declared-function are stored under the empty string.
	 */
	private HashMap<String, Integer> changeCountOfFunctionHash;
	/**
	 * Lowercased function values already counted, so the function tag is counted once per distinct
	 * name in a file.
	 */
	private ArrayList<String> functionChangedList;
	/**
	 * Folder that the log files are read from and the result file is written to; filename is
	 * resolved against it by plain string concatenation, so the path must end with a separator.
	 */
	private static String foldername = "/home/user/CR-12research/Results/gmp-4.2.3/CIT-total/";
	private int changeCount;
	/**
	 * Sum of every reference-count attribute value in the file.
	 */
	private int referenceCount = 0;
	/**
	 * Every attribute value of each test element, in document order.
	 */
	private ArrayList<String> testAttributes;
	/**
	 * Not cleared by getItemCountInFile, so a second call on the same extractor appends the same
	 * records again.
	 */
	private ArrayList<ITCPrintInstanceInLog> instances = new ArrayList<ITCPrintInstanceInLog>();
	/**
	 * Record that later attributes are written into; it stays set after its element ends, so
	 * attributes of following elements still update it until the next change or no-change element
	 * replaces it, and it is null only before the first one.
	 */
	private ITCPrintInstanceInLog currentInstance = null;
	private static String resultFileName = foldername + "result.txt";
	//field to save the original type of a changed variable while the file is parsed
	private String originalType;

	/**
	 * Creates only hash, changedTypeHash and functionChangedList; the other maps are created at
	 * the start of getItemCountInFile, so their getters return null until it runs. The tag array
	 * passed in is lowercased in place.
	 */
	public XMLLogExtractorForITC(String newFilename, String[] newTagsToCount) {
		tagsToCount = initializeTagsToCount(newTagsToCount);
		
		
		changedTypeHash = new HashMap<String, Integer>();
		hash = initializeHash();
		filename = newFilename;
		functionChangedList = new ArrayList<String>();
	}

	public String getResultFileName() {
		return resultFileName;
	}

	public String getBaseNameOfFile() {
		return baseNameOfFile;
	}

	/**
	 * Seeds a zero count for each tag; duplicate tags collapse into a single key.
	 */
	private HashMap<String, Integer> initializeHash() {
		HashMap<String, Integer> newHash = new HashMap<String, Integer>();

		for (int i = 0; i < tagsToCount.length; i++){
			newHash.put(tagsToCount[i], new Integer(0));
			System.out.println("Tags: "+tagsToCount[i]);
		}

		return newHash;
	}

	public ArrayList<ITCPrintInstanceInLog> getInstances(){
		return instances;
	}
	
	public int getReferenceCount(){
		return referenceCount;
	}

	/**
	 * Returns whether the name was seen before and records it when it was not, so the first call
	 * for a name returns false and every later call returns true.
	 */
	private boolean inFunctionChangedList(String checkedString) {
		for (int i = 0; i < functionChangedList.size(); i++) {
			if (checkedString.equals(functionChangedList.get(i))) {
				return true;
			}
		}
		functionChangedList.add(checkedString);
		return false;
	}

	/**
	 * Streams the log again from the start and returns the trimmed location attribute of the first
	 * file element that has one; it returns null if none exists or if any exception occurs. Both
	 * the element name and the attribute name are matched case-insensitively.
	 */
	public String getLocationInFile() {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader in = factory.createXMLStreamReader(
					new FileInputStream(foldername + filename));

			while (in.hasNext()) {
				in.next();

				if (in.getEventType() == XMLEvent.START_ELEMENT) {
					if (in.getName().toString().trim().toLowerCase().equals("file")
							&& in.getAttributeCount() != 0) {

						int count = in.getAttributeCount();
						for (int i = 0; i < count; i++) {
							if (in.getAttributeLocalName(i).toString().trim().toLowerCase().equals("location")) {
								in.close();
								return in.getAttributeValue(i).toString().trim();
							}
						}
					}
				}
			}

			in.close();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Makes a single pass over the log: each start element's name is counted if it is a tag, then
	 * each of its attributes is routed by name into counters, maps and the current instance
	 * record. Because hash, changedTypeHash and instances are not reset here, call it once per
	 * extractor. A missing file or a parse error is printed and ends the pass with whatever was
	 * counted so far, while a non-numeric count attribute throws NumberFormatException, which none
	 * of the catch blocks handle.
	 */
	public void getItemCountInFile() {
		try {
			// Names remembered from earlier attributes, so later instance-count and change
			// elements are credited to the function they follow in document order.
			String functionNameForInstanceCount = "";
			String functionNameForChangeCount = "";
			instanceCountOfFunctionHash = new HashMap<String, Integer>();
			changeCountOfFunctionHash = new HashMap<String, Integer>();
			noChangedTypeHash = new HashMap<String, Integer>();
			testAttributes = new ArrayList<String>();
			changeCount = 0;

			XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities are switched off, so the reader does not resolve entity references
			// to outside resources.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader in = factory.createXMLStreamReader(
				new FileInputStream(foldername + filename));

			while (in.hasNext()) {
				in.next();

				if (in.getEventType() == XMLEvent.START_ELEMENT) {
					String name = in.getName().toString().trim().toLowerCase();

					if (this.isStringInTagsToCount(name))
						this.incrementHashValue(name);
					// The new record is created before this element's attributes are read, so
					// those attributes land in it.
					if (name.equals("change") || name.equals("no-change")){
						System.out.println("######## In change or no-change");
						currentInstance = new ITCPrintInstanceInLog();
						instances.add(currentInstance);
					}
					// Credited to the last declared-function seen; a change that comes before any
					// declared-function counts under the empty string.
					if (name.equals("change")) {
						incrementChangeCountOfFunctionHash(functionNameForChangeCount);
					}

					int count = in.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attributeName = in.getAttributeLocalName(i).toString().trim().toLowerCase();

						// Attribute names that are tags are counted here. The two count attributes
						// add their value instead of one: for example, original-line-count values
						// of 40 and 60 on two elements total 100.
						if (this.isStringInTagsToCount(attributeName)){
							if (attributeName.equals("original-line-count")) {
								hash.put(
									"original-line-count",
									new Integer(hash.get("original-line-count").intValue()
										+ Integer.parseInt(in.getAttributeValue(i).toString().trim()
											.toLowerCase())));
							} else if (attributeName.equals("function-count")) {
								hash.put(
									"function-count",
									new Integer(hash.get("function-count").intValue()
										+ Integer.parseInt(in.getAttributeValue(i).toString().trim()
											.toLowerCase())));
							}// once the function name is found the first time, it should be
								// counted as well.
							else if (attributeName.equals("function")){
								// Counts the function tag only the first time each lowercased
								// function value appears in this file.
								if(!this.inFunctionChangedList(in.getAttributeValue(i).toString().trim().toLowerCase()))
									this.incrementHashValue(attributeName);
							}
							else{
								this.incrementHashValue(attributeName);
							}
						}
						// Lowercased value, so every map key and record field below holds
						// lowercase text.
						String attributeValue = in.getAttributeValue(i).toString().trim().toLowerCase();
						if(attributeName.equals("reference-count")){
							referenceCount += new Integer(attributeValue).intValue();
						}

						// Attribute values that equal a tag, such as a type name like unsigned int
						// or one of the class names, are counted as well; values of expression and
						// token attributes are skipped even when they match.
						if (isStringInTagsToCount(attributeValue) && !attributeName.equals("expression")
							&& !attributeName.equals("token")) {
							incrementHashValue(attributeValue);
						}
						// Every attribute of a test element is kept, whatever its name.
						if (name.equals("test")) {
							testAttributes.add(attributeValue);
						}
						if (attributeName.equals("token")){
							if(currentInstance != null){
								currentInstance.setToken(attributeValue);
							}
						}
						if (attributeName.equals("out-of")){
							if(currentInstance != null){
								currentInstance.setUseCount(attributeValue);
							}
						}
						// Both original-type and type set the record's original type, but only
						// original-type is remembered for the conversion key built when final-type
						// arrives.
						if (attributeName.equals("original-type") || attributeName.equals("type")){
							if(currentInstance != null){
								currentInstance.setOriginalType(attributeValue);
							}
							if(attributeName.equals("original-type"))
								originalType = attributeValue;
						}
						// The conversion key joins the last original-type with this final type:
						// original-type signed char followed by final-type signed int gives the
						// key signed char to signed int, counted once. originalType is then
						// cleared, so a final-type with no original-type since the previous one
						// builds a key starting with an empty string, or with null before the
						// first original-type.
						if (attributeName.equals("final-type")){
							if(currentInstance != null)
								currentInstance.setFinalType(attributeValue);
							this.addToChangedTypeHash(originalType+" to "+attributeValue);
							originalType = "";
						}
						// Any other attribute whose name contains -count goes to the record as a
						// calculated change; the three excluded names are summed into hash or
						// referenceCount instead.
						if (attributeName.contains("-count") && 
							!(attributeName.equals("original-line-count") 			|| 
							attributeName.equals("function-count")					||
							attributeName.equals("reference-count"))){
							if(currentInstance != null)
								currentInstance.addCalculatedChange(attributeName, attributeValue);
						}
						// Any attribute whose name contains -percent is passed to the record with
						// its name.
						if (attributeName.contains("-percent")){
							if(currentInstance != null)
								currentInstance.addPercentChange(attributeName, attributeValue);
						}
						if (attributeName.equals("expression-class")){
							if(currentInstance != null)
								currentInstance.addToChangeContext(attributeValue);
						}
						// The last name attribute in the file wins; main uses it as the key for
						// the per-function report.
						if (attributeName.equals("name"))
							baseNameOfFile = attributeValue;
						if (attributeName.equals("function-name"))
							functionNameForInstanceCount = attributeValue;
						// instance-count pairs with the most recent function-name; a value that is
						// not an integer throws NumberFormatException.
						if (attributeName.equals("instance-count"))
							this.setInstanceCountOfFunctionInHash(functionNameForInstanceCount, new Integer(
									attributeValue));
						if (attributeName.equals("declared-function"))
							functionNameForChangeCount = attributeValue;
						// Every type attribute is tallied as unchanged, whether or not the same
						// element also carries a final-type.
						if (attributeName.equals("type"))
							this.incrementNoChangedTypeHash(attributeValue);
					}

				}
			}

			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, Integer> getInstanceCountOfFunctionHash() {
		return instanceCountOfFunctionHash;
	}

	private void setInstanceCountOfFunctionInHash(String key, Integer amount) {
		instanceCountOfFunctionHash.put(key, amount);
	}

	public HashMap<String, Integer> getChangeCountOfFunctionHash() {
		return changeCountOfFunctionHash;
	}

	/**
	 * Adds one to the key's count, starting a new key at 1.
	 */
	private void incrementChangeCountOfFunctionHash(String key) {
		if (changeCountOfFunctionHash.containsKey(key)) {
			changeCountOfFunctionHash.put(key, changeCountOfFunctionHash.get(key).intValue() + 1);
		} else {
			changeCountOfFunctionHash.put(key, 1);
		}
	}

	public HashMap<String, Integer> getNoChangedTypeHash() {
		return noChangedTypeHash;
	}

	/**
	 * Adds one to the key's count, starting a new key at 1; callable only after getItemCountInFile
	 * has created the map.
	 */
	public void incrementNoChangedTypeHash(String key) {
		if (noChangedTypeHash.containsKey(key)) {
			noChangedTypeHash.put(key, noChangedTypeHash.get(key).intValue() + 1);
		} else {
			noChangedTypeHash.put(key, 1);
		}
	}

	/**
	 * Same counting as the other helpers, keyed by the original to final conversion text.
	 */
	private void addToChangedTypeHash(String key) {
		if (changedTypeHash.containsKey(key)) {
			changedTypeHash.put(key, changedTypeHash.get(key).intValue() + 1);
		} else {
			changedTypeHash.put(key, 1);
		}
	}

	public HashMap<String, Integer> getChangedTypeHash() {
		return changedTypeHash;
	}

	/**
	 * The key must come from tagsToCount; for any other key, hash.get returns null and the
	 * unboxing throws NullPointerException.
	 */
	private void incrementHashValue(String key) {
		hash.put(key, new Integer(hash.get(key).intValue() + 1));
	}

	/**
	 * Trims and lowercases the candidate before comparing, so matching ignores case and
	 * surrounding spaces.
	 */
	private boolean isStringInTagsToCount(String test) {
		for (int i = 0; i < tagsToCount.length; i++) {
			if (test.trim().toLowerCase().equals(tagsToCount[i]))
				return true;
		}
		return false;
	}

	/**
	 * Modifies the caller's array in place and returns it, so the array and the hash keys share
	 * the same normalized strings.
	 */
	private String[] initializeTagsToCount(String[] newTagsToCount) {
		for (int i = 0; i < newTagsToCount.length; i++) {
			newTagsToCount[i] = newTagsToCount[i].trim().toLowerCase();
		}

		return newTagsToCount;
	}

	/**
	 * Returns -1 for a key that was never a tag, which callers can tell apart from a real zero
	 * count.
	 */
	public int getCountOfKey(String key) {
		Integer value = hash.get(key);

		if (value == null)
			return -1;
		else
			return value;
	}

	/**
	 * Parses every regular file in the folder whose name ends in .xml or .XML with the same tag
	 * list and adds its results into program totals. listFiles returns null when the folder does
	 * not exist, and the loop then throws NullPointerException.
	 */
	public static void main(String[] args) {
		File folder = new File(foldername);
		File[] listOfFiles = folder.listFiles();

		HashMap<String, HashMap<String, Integer>>
			programInstanceHash = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, HashMap<String, Integer>>
			programChangeHash = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, Integer> changedTypeHash = new HashMap<String, Integer>();
		HashMap<String, Integer> noChangedTypeHash = new HashMap<String, Integer>();
		int fileCount = 0;
		ArrayList<ITCPrintInstanceInLog> instances = new ArrayList<ITCPrintInstanceInLog>();

		int linesOfCode = 0, tokensChecked = 0, unsafeTokens = 0, tokenChanges = 0, affectedFiles = 0, functionsInFiles = 0, affectedFunctions = 0, linesChanged = 0;
		int tokensInUnsafeFunction = 0, tokensInControlStatement = 0, tokensInArrayAccessStatements = 0, tokensInReturnStatement = 0;
		int declaratorTokenInSensitiveFunction = 0, declaratorTokenInControlStatement = 0, declaratorTokenInArrayAccess = 0, declaratorTokenInReturnStatement = 0;
		int parameterTokenInSensitiveFunction = 0, parameterTokenInControlStatement = 0, parameterTokenInArrayAccess = 0, parameterTokenInReturnStatement = 0;
		int arrayTokenInSensitiveFunction = 0, arrayTokenInControlStatement = 0, arrayTokenInArrayAccess = 0, arrayTokenInReturnStatement = 0;
		int structureTokenInSensitiveFunction = 0, structureTokenInControlStatement = 0, structureTokenInArrayAccess = 0, structureTokenInReturnStatement = 0;
		int charCount = 0, unsignedCharCount = 0, shortCount = 0, unsignedShortCount = 0, intCount = 0, unsignedIntCount = 0, longCount = 0, unsignedLongCount = 0, longLongCount = 0, unsignedLongLongCount = 0;
		int declaratorCount = 0, parameterCount = 0, arrayAccessCount = 0, elementAccessCount = 0, binaryExpressionCount = 0, castExpressionCount =
			0, assignmentExpressionCount = 0;
		int originalTypeSignedChar = 0, originalTypeUnsignedChar = 0, originalTypeSignedShort = 0, originalTypeUnsignedShort =
			0, originalTypeSignedInt = 0, originalTypeUnsignedInt = 0, originalTypeSignedLong = 0, originalTypeUnsignedLong =
			0, originalTypeSignedLongLong = 0, originalTypeUnsignedLongLong = 0;
		int finalTypeSignedChar = 0, finalTypeUnsignedChar = 0, finalTypeSignedShort = 0, finalTypeUnsignedShort =
			0, finalTypeSignedInt = 0, finalTypeUnsignedInt = 0, finalTypeSignedLong = 0, finalTypeUnsignedLong =
			0, finalTypeSignedLongLong = 0, finalTypeUnsignedLongLong = 0;
		int referenceCount = 0;
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				String file = listOfFiles[i].getName();
				// The tag list mixes element names, attribute names and attribute values. The
				// mixed-case class names are lowercased by the constructor, which is why the
				// lookups below use lowercase; every key queried below is in this list, so none of
				// the sums adds -1.
				String[] expressions = new String[] {
					"original-line-count",
					"test",
					"pass",
					"change",
					"final-change",
					"function-count",
					"function",

					"expression used unsafe",
					"in unsafe function",
					"in control statement",
					"in array access",
					"in return statement",

					"lvalue unsafe",
					"used as array access expression",
					"used in union or structure element access expression",
					"could be returned by side-effect",

					"used in unsafe function",
					"used in control statement",
					"used in array access",
					"used in return statement",

					"char",

					"unsigned char",

					"short int",

					"unsigned short int",

					"int",

					"unsigned int",

					"long int",

					"unsigned long int",
					"long long int",
					"unsigned long long int",

					"class org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression",
					"class org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression",

					"function-name"};

				System.out.println("Checking: " + file);

				if (file.endsWith(".xml") || file.endsWith(".XML")) {
					System.out.println("File: " + file);
					// Counts only files that pass the extension check, not every entry in the
					// folder.
					fileCount++;
					XMLLogExtractorForITC xmlExtractor = new XMLLogExtractorForITC(file, expressions);
					xmlExtractor.getItemCountInFile();
					// Collects this file's records into the program list that is printed at the
					// end.
					instances.addAll(xmlExtractor.getInstances());
					System.out.println("!!!!!!!!!!!!1");
					System.out.println("Size from xmlExtractor: "+xmlExtractor.getInstances().size());
					System.out.println("Instances Size: "+instances.size());
					System.out.println("!!!!!!!!!!!!!1");
					linesOfCode += xmlExtractor.getCountOfKey("original-line-count");
					System.out.println("Test count: " + xmlExtractor.getCountOfKey("test"));
					System.out.println("Change Count: " + xmlExtractor.getCountOfKey("change"));
					System.out.println("Final Change Count: " + xmlExtractor.getCountOfKey("final-change"));
					tokensChecked += xmlExtractor.getCountOfKey("test");
					unsafeTokens += xmlExtractor.getCountOfKey("pass");
					tokenChanges += xmlExtractor.getCountOfKey("change");
					// The function-name attribute is counted once per occurrence, so this is the
					// number of function-name attributes in the log.
					functionsInFiles += xmlExtractor.getCountOfKey("function-name");
					// Number of distinct declared-function keys that received at least one change
					// in this file, including the empty key when a change came first.
					affectedFunctions += xmlExtractor.getChangeCountOfFunctionHash().keySet().size();
					// Only files with changes have their rewritten source measured and count as
					// affected.
					if (xmlExtractor.getCountOfKey("change") != 0) {
						affectedFiles++;
						BufferedReader reader;
						int linesChangedInFile = 0;
						try {
							// If getLocationInFile returns null or the file cannot be read, the
							// exception is caught and the file is counted as one changed line.
							reader = new BufferedReader(new FileReader(new File(xmlExtractor.getLocationInFile())));

							while (reader.readLine() != null) {
								linesChangedInFile++;
							}
							reader.close();

							System.out.println("lines in new file: " + linesChangedInFile);
							// Line growth of the rewritten file: 120 lines now against an
							// original-line-count of 100 gives 20, which is added to this file's 5
							// changes for 25 changed lines.
							linesChangedInFile -= xmlExtractor.getCountOfKey("original-line-count");
							System.out.println("line difference from old file: " + linesChangedInFile);
						} catch (Exception e) {
							e.printStackTrace();
							linesChangedInFile = 1;
						}
						linesChanged += xmlExtractor.getCountOfKey("change") + linesChangedInFile;
					}
					// Adds the file's summed reference-count values to the program total.
					referenceCount += xmlExtractor.getReferenceCount();

					tokensInUnsafeFunction += xmlExtractor.getCountOfKey("in unsafe function");
					tokensInControlStatement += xmlExtractor.getCountOfKey("in control statement");
					tokensInArrayAccessStatements += xmlExtractor.getCountOfKey("in array access");
					tokensInReturnStatement += xmlExtractor.getCountOfKey("in return statement");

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

					declaratorCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cdeclarator");
					parameterCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cparameterdeclaration");
					arrayAccessCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.carrayaccessexpression");
					elementAccessCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.celementaccessexpression");
					assignmentExpressionCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cassignmentexpression");
					binaryExpressionCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cbinaryexpression");
					castExpressionCount += xmlExtractor
						.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.ccastexpression");

					Iterator<String> keyIter;
					String key;

					// Merges this file's conversion tallies into the program map by adding counts
					// key by key, so the same conversion in two files sums, for example 2 plus 3
					// giving 5.
					HashMap<String, Integer> hash = xmlExtractor.getChangedTypeHash();
					keyIter = hash.keySet().iterator();
					while (keyIter.hasNext()) {
						key = keyIter.next();
						if (changedTypeHash.containsKey(key)) {
							changedTypeHash.put(key,
								(changedTypeHash.get(key).intValue() + hash.get(key).intValue()));
						} else {
							changedTypeHash.put(key, hash.get(key));
						}
					}

					// Merges this file's unchanged-type tallies into the program map the same way.
					hash = xmlExtractor.getNoChangedTypeHash();
					keyIter = hash.keySet().iterator();
					while (keyIter.hasNext()) {
						key = keyIter.next();
						if (noChangedTypeHash.containsKey(key)) {
							noChangedTypeHash.put(key,
								(noChangedTypeHash.get(key).intValue() + hash.get(key).intValue()));
						} else {
							noChangedTypeHash.put(key, hash.get(key));
						}
					}

					// Keyed by the file's name attribute, so two logs with the same name keep only
					// the later file's maps, and a log with no name attribute is stored under
					// null.
					programChangeHash.put(xmlExtractor.getBaseNameOfFile(), xmlExtractor.getChangeCountOfFunctionHash());
					programInstanceHash.put(xmlExtractor.getBaseNameOfFile(),
						xmlExtractor.getInstanceCountOfFunctionHash());
				}
			}
		}

		System.out.println("Writing to: " + resultFileName);
		BufferedWriter writer = null;
		try {
			// Every report line goes both to the console and to result.txt; an IOException stops
			// writing at the point where it occurs and is printed.
			writer = new BufferedWriter(new FileWriter(resultFileName));
			
			System.out.println("\n");
			writer.write("\n");
			
			System.out.println("Lines of Code: " + linesOfCode);
			writer.write("Lines of Code: " + linesOfCode + "\n");
			System.out.println("Number of Tokens Checked: " + tokensChecked);
			writer.write("Number of Tokens Checked: " + tokensChecked + "\n");
			System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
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
			
			System.out.println("Number of Affected Functions: " + affectedFunctions);
			writer.write("Number of Affected Functions: " + affectedFunctions + "\n");
			System.out.println("Number of Tokens Checked: " + tokensChecked);
			writer.write("Number of Tokens Checked: " + tokensChecked + "\n");
			System.out.println("Number of Unsafe Token Instances: " + unsafeTokens);
			writer.write("Number of Unsafe Token Instances: " + unsafeTokens + "\n");
			// Sum of the four statement-location counters.
			System.out.println("Total (Used for Debugging): "
				+ (
					tokensInUnsafeFunction 	+
					tokensInControlStatement + 
					tokensInArrayAccessStatements + 
					tokensInReturnStatement));
			writer.write("Total (Used for Debugging): "
					+ (
						tokensInUnsafeFunction 	+
						tokensInControlStatement + 
						tokensInArrayAccessStatements + 
						tokensInReturnStatement) + "\n");
			System.out.println("Number of Tokens in a Sensitive Function: " + tokensInUnsafeFunction);
			writer.write("Number of Tokens in a Sensitive Function: " + tokensInUnsafeFunction + "\n");
			System.out.println("Number in a Control Statement: " + tokensInControlStatement);
			writer.write("Number in a Control Statement: " + tokensInControlStatement + "\n");
			System.out.println("Number in an Array Access: " + tokensInArrayAccessStatements);
			writer.write("Number in an Array Access: " + tokensInArrayAccessStatements + "\n");
			System.out.println("Number in a Return Statement: " + tokensInReturnStatement);
			writer.write("Number in a Return Statement: " + tokensInReturnStatement + "\n");
			System.out.println("\n");
			writer.write("\n");
			System.out.println("Total Number of References Checked: "+referenceCount);
			writer.write("Total Number of References Checked: "+referenceCount + "\n");
			System.out.println("\n");
			writer.write("\n");

			System.out.println("Specific Type Conversion Information:");
			writer.write("Specific Type Conversion Information:\n");

			String key;
			// HashMap iteration order is unspecified, so the conversion lines appear in no fixed
			// order.
			Iterator<String> stringIter = changedTypeHash.keySet().iterator();
			while (stringIter.hasNext()) {
				key = stringIter.next();
				System.out.println("Number of types changed from "+key+": " + new Integer(changedTypeHash.get(key)).toString());
				writer.write("Number of types changed from "+key+": " + new Integer(changedTypeHash.get(key)).toString() + "\n");
			}

			stringIter = noChangedTypeHash.keySet().iterator();
			while (stringIter.hasNext()) {
				key = stringIter.next();
				System.out.println("Number of types not changed from "+key+": " + new Integer(noChangedTypeHash.get(key)).toString());
				writer.write("Number of types not changed from "+key+": " + new Integer(noChangedTypeHash.get(key)).toString() + "\n");
			}
			
			System.out.println();
			writer.write("\n");
			System.out.println("Number of instances with greater detail:" + instances.size() + "\n");
			writer.write("Number of instances with greater detail:" + instances.size() + "\n");
			// Each record's toString output is written as is, with no separator added after it in
			// the file.
			for (int i = 0; i < instances.size(); i++) {
				System.out.println(instances.get(i).toString());
				writer.write(instances.get(i).toString());
			}

			// The per-file report walks the files that have an instance map; change counts are
			// looked up under the same file name and function name, and default to zero when
			// either is missing.
			Iterator<String> fileKeyIter = programInstanceHash.keySet().iterator();
			String file = "";
			while (fileKeyIter.hasNext()) {
				file = fileKeyIter.next();
				int instancesInFile = 0;
				int changesInFile = 0;
				System.out.println("File: " + file); 
				writer.write("File: " + file + "\n"); 
				HashMap<String, Integer> fileInstancesHash = programInstanceHash.get(file);
				HashMap<String, Integer> fileChangeHash;
				if (programChangeHash.containsKey(file)) {
					fileChangeHash = programChangeHash.get(file);
				} else {
					fileChangeHash = null;
				}
				String function = "";
				int instancesInFunction;
				int changesInFunction;
				stringIter = fileInstancesHash.keySet().iterator();
				while (stringIter.hasNext()) {
					function = stringIter.next();
					System.out.println("  function: " + function);
					writer.write("  function: " + function + "\n");
					instancesInFunction = fileInstancesHash.get(function).intValue();
					if (fileChangeHash == null) {
						changesInFunction = 0;
					} else {
						if (fileChangeHash.containsKey(function)) {
							changesInFunction = fileChangeHash.get(function).intValue();
						} else {
							changesInFunction = 0;
						}
					}
					System.out.println("    number of variables with changes: " + changesInFunction);
					writer.write("    number of variables with changes: " + changesInFunction + "\n");
					System.out.println("    number of variables looked at: " + instancesInFunction);
					writer.write("    number of variables looked at: " + instancesInFunction + "\n");
					// Percent of looked-at variables that changed: 3 changes out of 12 instances
					// prints 25.0, while zero instances makes the double division print NaN or
					// Infinity.
					System.out.println("    percent of variables with changes in function: "
						+ (((double) changesInFunction / (double) instancesInFunction) * 100));
					writer.write("    percent of variables with changes in function: "
							+ (((double) changesInFunction / (double) instancesInFunction) * 100) + "\n");
					// File totals include only functions with an instance-count entry, so changes
					// recorded under a function missing from the instance map are left out.
					changesInFile += changesInFunction;
					instancesInFile += instancesInFunction;
				}
				System.out.println("    totals for file: " + file);
				writer.write("    totals for file: " + file + "\n");
				System.out.println("    total variables with changes in file: " + changesInFile);
				writer.write("    total variables with changes in file: " + changesInFile + "\n");
				System.out.println("    total variables in file: " + instancesInFile);
				writer.write("    total variables in file: " + instancesInFile + "\n");
				// File-level percent from the summed totals: 5 changes over 40 variables prints
				// 12.5.
				System.out.println("    percent of variables with changes in file: "
					+ (((double) changesInFile / (double) instancesInFile) * 100));
				writer.write("    percent of variables with changes in file: "
						+ (((double) changesInFile / (double) instancesInFile) * 100) + "\n");
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
