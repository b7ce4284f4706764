/*
 * Scans a folder of XML logs and counts how often chosen strings occur in each one, as element
 * names, attribute names or attribute values. It writes folder-wide totals and a per-file,
 * per-function breakdown to a text file. Each log gets its own extractor, built with the
 * lowercased tag list. getItemCountInFile reads the log once with a StAX stream reader and fills
 * the tag counter and three per-function maps, which main then reads through getCountOfKey and the
 * getters. For logs with a final-change, getLocationInFile reads the log again to find a path, and
 * the line count of that file is compared with the logged original-line-count. Both readers
 * resolve log names against the shared static folder, and the report is written into that same
 * folder.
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

/**
 * Holds the counters for one log file. The tag map is built by the constructor, but the function
 * maps exist only after getItemCountInFile has run, so that call must come before the getters are
 * used.
 */
public class XMLLogExtractorForRAO {
	/**
	 * Trimmed, lowercased tags to count. This is the same array the caller passed in, edited in
	 * place by initializeTagsToCount.
	 */
	private String[] tagsToCount ;
	private String filename;
	private String fileBaseName;
	/**
	 * Maps each tag to its count. Every tag has a key from construction on, which lets
	 * incrementHashValue unbox get() without a null check once isStringInTagsToCount has passed.
	 * getItemCountInFile never clears this map, so a second call on the same instance adds to the
	 * earlier totals.
	 */
	private HashMap<String, Integer> hash;
	/**
	 * Maps a lowercased function-name value to the instance-count value seen most recently for it.
	 * It is null until getItemCountInFile runs.
	 */
	private HashMap<String, Integer> functionInstanceHash;
	/**
	 * Maps the function name from the latest declared-function attribute to the number of change
	 * elements seen while that name was current.
	 */
	private HashMap<String, Integer> functionChangeHash;
	/**
	 * Keyed like functionChangeHash, but counts final-change elements instead of change elements.
	 */
	private HashMap<String, Integer> functionFinalChangeHash;
	/**
	 * Declared-function values that have already been counted, so each distinct value raises the
	 * declared-function tag at most once per instance. Unlike the maps, this list is not reset
	 * when a new parse starts.
	 */
	private ArrayList<String> functionChangedList;
	
	
	/**
	 * Folder that is both read and written. Each log is opened as this prefix plus the bare file
	 * name, so the value must end with a path separator. Because it is static, every instance and
	 * the report path share it.
	 */
	private static String foldername = "/home/researcher/CR-12research/Results/openssl-1.0.1e/RAO-total/";
	/**
	 * Number of change elements since the last final-change. It is reset to zero at each
	 * final-change and at the start of each parse.
	 */
	private int changeCount;
	/**
	 * Lowercased attribute values of every test element since the last final-change. They are
	 * replayed when the next final-change closes the group.
	 */
	private ArrayList<String> testAttributes;
	
	/**
	 * The tags are normalized first because initializeHash reads this.tagsToCount; swapping these
	 * two steps would pass a null array to the loop. The three function maps stay null here and
	 * are created by getItemCountInFile.
	 */
	public XMLLogExtractorForRAO(String newFilename, String [] newTagsToCount) {
		this.tagsToCount = initializeTagsToCount(newTagsToCount);
		this.hash = initializeHash();
		this.filename = newFilename;
		this.functionChangedList = new ArrayList<String>();
	}
	/**
	 * Starts every tag at zero and prints it to standard output. A tag listed twice ends up as one
	 * key, so the map can hold fewer entries than the array.
	 */
	private HashMap<String, Integer> initializeHash() {
		HashMap<String, Integer> newHash = new HashMap<>();
		for (int i = 0; i < this.tagsToCount.length; i++) {
			newHash.put(this.tagsToCount[i], new Integer(0));
			System.out.println("Tags: " + this.tagsToCount[i]);
		}
		return newHash;
	}
	
	/**
	 * Returns true when the value was seen before. Otherwise it records the value and returns
	 * false, so a caller that acts on false acts only on the first sighting. Example: the values
	 * a, b, a give false, false, true. The search is a linear scan of the list.
	 */
	private boolean inFunctionChangedList(String checkedString) {
		for (int i = 0; i < this.functionChangedList.size(); i++) {
			if (checkedString.equals(this.functionChangedList.get(i))) {
				return true;
			}
		}
		this.functionChangedList.add(checkedString);
		return false;
	}
	
	/**
	 * Reads the log from the start and returns the trimmed location attribute of the first
	 * matching file element. Returns null when no such element exists, or when opening or parsing
	 * throws, after printing the stack trace. main passes the result straight to new File, so a
	 * null here ends up in that caller's catch branch.
	 */
	public String getLocationInFile() {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// external entities in the log are not resolved
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader in = factory.createXMLStreamReader(new FileInputStream(this.foldername + this.filename));

			while (in.hasNext()) {
				in.next();
				if (in.getEventType() == (XMLStreamReader.START_ELEMENT)) {
					// The element name is lowercased, so File or FILE also match. Because
					// QName.toString() puts a namespace URI in braces before the local part, only
					// elements without a namespace can equal file. Elements with no attributes are
					// skipped before the inner loop.
					if ((in.getName().toString().trim().toLowerCase().equals("file"))&&(in.getAttributeCount() != 0)) {
						for (int i = 0, count = in.getAttributeCount(); i < count; i++) {
							// Attribute names are compared by local part, trimmed and lowercased.
							// The first match ends the whole scan, so later file elements are
							// never looked at.
							if (in.getAttributeLocalName(i).toString().trim().toLowerCase().equals("location")) {
								in.close();
								return in.getAttributeValue(i).toString().trim();
							}
						}
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the log in one pass and fills hash and the three per-function maps. Each start tag is
	 * handled in this order: change and final-change bookkeeping, then a count for the element
	 * name if it is a tag, then each attribute in turn. Only FileNotFoundException,
	 * XMLStreamException and FactoryConfigurationError are caught and printed. A non-numeric value
	 * in a summing attribute or in instance-count throws NumberFormatException out to the caller.
	 */
	public void getItemCountInFile () {
		try {
			// Per-parse state is rebuilt here on every call. hash and functionChangedList are not
			// rebuilt, so they keep whatever earlier calls stored.
			this.testAttributes = new ArrayList<>();
			this.changeCount = 0;
			this.functionChangeHash = new HashMap<>();
			this.functionFinalChangeHash = new HashMap<>();
			this.functionInstanceHash = new HashMap<>();
			// Names that apply to later elements. Both start empty, so any change or
			// instance-count that comes before a naming attribute is filed under the empty name.
			String functionNameForInstanceCount = "";
			String functionNameForChangeCount = "";
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// external entities in the log are not resolved
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader in = factory.createXMLStreamReader(new FileInputStream(this.foldername + this.filename));
			
			while(in.hasNext()) {
				in.next();
				if(in.getEventType() == (XMLStreamReader.START_ELEMENT)) {
					// As with the file lookup, a namespaced element never equals these plain
					// names. The same lowercased name is also checked against the tag list further
					// down.
					String name = in.getName().toString().trim().toLowerCase();
					// A change is charged to the function named by the latest declared-function
					// attribute on an earlier element. A declared-function on the change element
					// itself is read only in the attribute loop below, so it takes effect from the
					// next element on.
					if (name.equals("change")) {
						this.changeCount++;
						incrementFunctionChangeHash(functionNameForChangeCount);
					}
					else if (name.equals("final-change")) {
						for (int i = 0; i < this.changeCount - 1; i++) {
							for (int j = 0; j < this.testAttributes.size(); j++) {
								if (isStringInTagsToCount(this.testAttributes.get(j))) {
									incrementHashValue(testAttributes.get(j));
								}
							}
							
						}
						// Closes the group. The counter and collected values are cleared so the
						// next group starts empty, and the final-change is charged to the current
						// declared function.
						this.changeCount = 0;
						this.testAttributes.clear();
						incrementFunctionFinalChangeHash(functionNameForChangeCount);
					}
					// This check also runs for change and final-change elements, so their names
					// reach hash whenever they are listed as tags. main relies on that for its
					// change, final-change and test totals.
					if (isStringInTagsToCount(name)) {
						incrementHashValue(name);
					}
					// A single attribute can be counted twice: once for its name and once for its
					// value, when each is a tag.
					for (int i = 0, count = in.getAttributeCount(); i < count; i++) {
						String attributeName = in.getAttributeLocalName(i).toString().trim().toLowerCase();
						if (isStringInTagsToCount(attributeName)) {
							// Summing branches: these attributes add their parsed integer value
							// rather than 1. Example: original-line-count values of 120 and 30 on
							// two elements leave 150 in the map.
							if (attributeName.equals("original-line-count")) {
								this.hash.put("original-line-count", new Integer(this.hash.get("original-line-count").intValue() + Integer.parseInt(in.getAttributeValue(i).toString().trim().toLowerCase())));
							}
							else if (attributeName.equals("function-count")) {
								this.hash.put("function-count", new Integer(this.hash.get("function-count").intValue() + Integer.parseInt(in.getAttributeValue(i).toString().trim().toLowerCase())));
							}
							else if (attributeName.equals("declared-function")) {
								// Counted once per distinct lowercased function value for the life
								// of this instance, through inFunctionChangedList.
								if (!inFunctionChangedList(in.getAttributeValue(i).toString().trim().toLowerCase())) {
									incrementHashValue(attributeName);
								}
							}
							else {
								incrementHashValue(attributeName);
							}
						}
						// The value is trimmed and lowercased before the tag check. A value that
						// differs from a tag only in case or surrounding spaces therefore still
						// counts.
						String attributeValue = in.getAttributeValue(i).toString().trim().toLowerCase(); 
						if (isStringInTagsToCount(attributeValue)) {
							incrementHashValue(attributeValue);
						}
						// Every attribute value of a test element is collected, whether or not it
						// is a tag. Only the values that are tags are counted again at the next
						// final-change.
						if (name.equals("test")) {
							this.testAttributes.add(attributeValue);
						}
						// A name attribute on any element overwrites the base name, so the last
						// one in the log is the one kept.
						if (attributeName.equals("name")) {
							this.setFileBaseName(attributeValue);
						}
						// Because this is an else-if chain, one attribute updates at most one of
						// these names. instance-count pairs with the most recent function-name
						// value, so the log must give function-name first, either earlier in the
						// same element or on an earlier element. If a function is named again,
						// only its latest count is kept.
						if (attributeName.equals("declared-function")) {
							functionNameForChangeCount = attributeValue;
						}
						else if (attributeName.equals("function-name")) {
							functionNameForInstanceCount = attributeValue;
						}
						else if (attributeName.equals("instance-count")) {
							this.setFunctionInstanceHash(functionNameForInstanceCount, new Integer(attributeValue));
						}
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
	
	
	/**
	 * The key must already be in hash; for an unknown key, get returns null and unboxing throws
	 * NullPointerException. Every call site here first passes isStringInTagsToCount, which ensures
	 * the key exists.
	 */
	private void incrementHashValue(String key){
		this.hash.put(key,  new Integer(this.hash.get(key) + 1));
	}
	
	/**
	 * Trims and lowercases the candidate and compares it with the tags, which were normalized the
	 * same way. Matching therefore ignores case and surrounding spaces, at a cost linear in the
	 * number of tags.
	 */
	private boolean isStringInTagsToCount(String test) {
		for (int i = 0; i < this.tagsToCount.length; i++) {
			if (test.trim().toLowerCase().equals(this.tagsToCount[i])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Normalizes the entries in place and returns the same array. A null entry would throw
	 * NullPointerException here.
	 */
	private String [] initializeTagsToCount(String [] newTagsToCount) {
		for (int i = 0; i < newTagsToCount.length; i++) {
			newTagsToCount[i] = newTagsToCount[i].trim().toLowerCase();
		}
		return newTagsToCount;
	}
	/**
	 * Returns -1 for a key that is not a tag, which keeps it apart from a tag seen zero times.
	 * Keys must be passed in the normalized lowercase form, which is why main asks for the
	 * class-name tags in lowercase.
	 */
	public int getCountOfKey(String key) {
		Integer value = this.hash.get(key);
		if(value == null) {
			return -1;
		}
		return value;
	}

	public String getFileBaseName() {
		return fileBaseName;
	}

	public void setFileBaseName(String fileBaseName) {
		this.fileBaseName = fileBaseName;
	}

	/**
	 * Returns the map itself, not a copy, and main stores it as is. It is null if
	 * getItemCountInFile has not run.
	 */
	public HashMap<String, Integer> getFunctionInstanceHash() {
		return functionInstanceHash;
	}

	private void setFunctionInstanceHash(String key, Integer amount) {
		this.functionInstanceHash.put(key, amount);
	}

	public HashMap<String, Integer> getFunctionChangeHash() {
		return functionChangeHash;
	}

	/**
	 * Counts each key, starting at 1 the first time it is seen. The empty initial name is an
	 * ordinary key here.
	 */
	private void incrementFunctionChangeHash(String key) {
		if (this.functionChangeHash.containsKey(key)) {
			this.functionChangeHash.put(key, this.functionChangeHash.get(key).intValue() + 1);
		}
		else {
			this.functionChangeHash.put(key, 1);
		}
	}
	public HashMap<String, Integer> getFunctionFinalChangeHash() {
		return this.functionFinalChangeHash;
	}
	/**
	 * Works like incrementFunctionChangeHash but counts final-change elements.
	 */
	private void incrementFunctionFinalChangeHash(String key) {
		if (this.functionFinalChangeHash.containsKey(key)) {
			this.functionFinalChangeHash.put(key, this.functionFinalChangeHash.get(key).intValue() + 1);
		}
		else {
			this.functionFinalChangeHash.put(key, 1);
		}
	}
	
	
	/**
	 * Handles each regular file in the folder whose name ends in .xml or .XML. For each one it
	 * builds an extractor, adds its counts to local totals and keeps its per-function maps by base
	 * name, then prints the report and writes it to the result file. The folder must exist,
	 * because listFiles returns null for a missing directory and the loop would then throw
	 * NullPointerException. args is not read; the input folder and output path are fixed.
	 */
	public static void main(String [] args) {
		// Folder-wide totals. Each one adds getCountOfKey for a single tag, file by file.
		int fileCount = 0;
		int linesOfCode = 0;
		int expressionsChecked = 0;
		int unsafeExpressions = 0;
		int affectedFiles = 0;
		int functionsInFiles = 0;
		int affectedFunctions = 0;
		int linesChanged = 0;
		int expressionsInUnsafeContext = 0;
		int expressionsInUnsafeFunction = 0;
		int expressionsInControlStatement = 0;
		int expressionsInArrayAccessStatements = 0;
		int expressionsInReturnStatement = 0;
		int lValueUnsafe = 0;
		int lValueIsArrayAccess = 0;
		int lValueIsInStructOrUnion = 0;
		int lValueIsReturnedBySideEffect = 0;
		int lValueUsedInUnsafeFunction = 0;
		int lValueUsedInControlStatement = 0;
		int lValueUsedInArrayAccess = 0;
		int lValueUsedInReturnStatement = 0;
		
		// Per-C-type totals, counted wherever a type name string appears as an element name,
		// attribute name or attribute value.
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
		
		// These are fed by tags spelled as Java class names. The tags are lowercased during
		// normalization, so main reads them back in lowercase.
		int binaryExpressionCount = 0;
		int prefixExpressionCount = 0;
		int postfixExpressionCount= 0;
		int assignmentExpressionCount = 0;
		
		// Add function total
		int addSignedCharCount = 0;
		int addUnsignedCharCount = 0;
		int addSignedShortCount = 0;
		int addUnsignedShortCount = 0;
		int addSignedIntCount = 0;
		int addUnsignedIntCount= 0;
		int addSignedLongCount = 0;
		int addUnsignedLongCount = 0;
		int addSignedLongLongCount = 0;
		int addUnsignedLongLongCount = 0;
		
		// Subtraction function total
		int subSignedCharCount = 0;
		int subUnsignedCharCount = 0;
		int subSignedShortCount = 0;
		int subUnsignedShortCount = 0;
		int subSignedIntCount = 0;
		int subUnsignedIntCount= 0;
		int subSignedLongCount = 0;
		int subUnsignedLongCount = 0;
		int subSignedLongLongCount = 0;
		int subUnsignedLongLongCount = 0;
		
		// Multiplication function total
		int multSignedCharCount = 0;
		int multUnsignedCharCount = 0;
		int multSignedShortCount = 0;
		int multUnsignedShortCount = 0;
		int multSignedIntCount = 0;
		int multUnsignedIntCount= 0;
		int multSignedLongCount = 0;
		int multUnsignedLongCount = 0;
		int multSignedLongLongCount = 0;
		int multUnsignedLongLongCount = 0;
		
		// Division function total
		int divSignedCharCount = 0;
		int divUnsignedCharCount = 0;
		int divSignedShortCount = 0;
		int divUnsignedShortCount = 0;
		int divSignedIntCount = 0;
		int divUnsignedIntCount= 0;
		int divSignedLongCount = 0;
		int divUnsignedLongCount = 0;
		int divSignedLongLongCount = 0;
		int divUnsignedLongLongCount = 0;
		
		
		// Per-file maps keyed by each log's base name. If two logs share a base name, only the
		// later one's maps survive, and a log with no name attribute is stored under a null key.
		HashMap<String, HashMap<String, Integer>> programInstancesHash = new HashMap<>();
		HashMap<String, HashMap<String, Integer>> programChangesHash = new HashMap<>();
		HashMap<String, HashMap<String, Integer>> programFinalChangesHash = new HashMap<>();
		
		File folder = new File(foldername);
		File[] listOfFiles = folder.listFiles(); 
		// Names are added file by file with no duplicate check, so a function affected in two logs
		// is listed twice.
		ArrayList<String> affectedFunctionNames = new ArrayList<>();
		ArrayList<String> affectedFileNames = new ArrayList<>();
		for (int i = 0; i < listOfFiles.length; i++) 
		{ 	
			if (listOfFiles[i].isFile()) 
			{
				String file = listOfFiles[i].getName();
				// The array is built anew for each file because the constructor lowercases it in
				// place. Every string main later reads through getCountOfKey must appear in this
				// list.
				String[] expressions =  {"original-line-count", "test", "change", "final-change", "function-count","function",
						"expression used unsafe","in unsafe function", "in control statement", "in array access","in return statement", 
						"lvalue unsafe", "used as array access expression", "used in union or structure element access expression", "could be returned by side-effect", "used in unsafe function",
						"used in control statement", "used in array access", "used in return statement",
						"char", "unsigned char", "short int", "unsigned short int", "int", "unsigned int", "long int", "unsigned long int", "long long int", "unsigned long long int",
						"class org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression","class org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression"
						,"class org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression", "class org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression",
						"si2sc(addsi())", "ui2uc(addui())", "si2ss(addsi())", "ui2us(addui())","addsi()","addui()", "addsl()","addul()","addsll()", "addull()",
						"si2sc(subsi())", "ui2uc(subui())", "si2ss(subsi())", "ui2us(subui())","subsi()","subui()", "subsl()","subul()","subsll()", "subull()",
						"si2sc(multsi())", "ui2uc(multui())", "si2ss(multsi())", "ui2us(multui())","multsi()","multui()", "multsl()","multul()","multsll()", "multull()",
						"si2sc(divsi())", "ui2uc(divui())", "si2ss(divsi())", "ui2us(divui())","divsi()","divui()", "divsl()","divul()","divsll()", "divull()",
						"function-name"
						};
				System.out.println("Checking: " + file);
				
				// Only the extension is checked. The report is named result.txt, so a later run
				// does not read it as a log.
				if(file.endsWith(".xml") || file.endsWith(".XML")) {
					System.out.println("File: " + file);
					fileCount++;
					XMLLogExtractorForRAO xmlExtractor = new XMLLogExtractorForRAO(file, expressions);
					xmlExtractor.getItemCountInFile();
					// original-line-count is a summing tag, so this adds the logged line counts,
					// not the number of times the attribute appears.
					linesOfCode += xmlExtractor.getCountOfKey("original-line-count");
					System.out.println("Test count: " + xmlExtractor.getCountOfKey("test"));
					System.out.println("Change Count: " + xmlExtractor.getCountOfKey("change"));
					System.out.println("Final Change Count: " + xmlExtractor.getCountOfKey("final-change"));
					// Example: 40 tests, 5 changes and 2 final-changes add 43 checked expressions.
					expressionsChecked += (xmlExtractor.getCountOfKey("test") + xmlExtractor.getCountOfKey("change") - xmlExtractor.getCountOfKey("final-change"));
					unsafeExpressions += xmlExtractor.getCountOfKey("change");
					// function-name is counted by attribute name, so this adds the number of
					// function-name attributes in the log. A negative value means the tag is
					// missing from the list; the run then prints the file and stops with exit
					// status 1.
					functionsInFiles += xmlExtractor.getCountOfKey("function-name");
					if(xmlExtractor.getCountOfKey("function-name") < 0) {
						System.out.println(xmlExtractor.getCountOfKey("function-instances"));
						System.out.println("File: " + listOfFiles[i]);
						System.exit(1);
					}
					// Every distinct key of the change map counts as one affected function. That
					// includes the empty name when changes came before any declared-function.
					affectedFunctions += xmlExtractor.getFunctionChangeHash().keySet().size();
					Iterator<String> affectedFunctionIter = xmlExtractor.getFunctionChangeHash().keySet().iterator();
					String nextAffectedFunction;
					while(affectedFunctionIter.hasNext()) {
						nextAffectedFunction = affectedFunctionIter.next().trim();
						affectedFunctionNames.add(nextAffectedFunction);
					}
					// A file counts as affected when it has at least one final-change element.
					if(xmlExtractor.getCountOfKey("final-change") != 0) {
						affectedFiles++;
						affectedFileNames.add(listOfFiles[i].toString());
						// Counts the lines of the file named by the log's location attribute and
						// subtracts the logged original line count. Example: 130 lines now against
						// 120 logged gives 10, and with 2 final-changes the file adds 12 to
						// linesChanged. Any exception, including one caused by a null location,
						// sets the difference to 1 instead.
						int linesChangedInFile = 0;
						try {
							BufferedReader reader = new BufferedReader(new FileReader(new File(xmlExtractor.getLocationInFile())));
							while (reader.readLine() != null) 
								linesChangedInFile++;
							reader.close();
							System.out.println("lines in new file: " + linesChangedInFile);
							linesChangedInFile -= xmlExtractor.getCountOfKey("original-line-count");
							System.out.println("line difference from old file: " + linesChangedInFile);
						}
						catch(Exception e) {
							e.printStackTrace();
							linesChangedInFile = 1;
						}
						linesChanged += xmlExtractor.getCountOfKey("final-change") + linesChangedInFile;
					}
					// Each remaining total takes one tag. A tag missing from the list would
					// contribute -1 for every file.
					expressionsInUnsafeContext += xmlExtractor.getCountOfKey("expression used unsafe");
					expressionsInUnsafeFunction += xmlExtractor.getCountOfKey("in unsafe function");
					expressionsInControlStatement += xmlExtractor.getCountOfKey("in control statement");
					expressionsInArrayAccessStatements += xmlExtractor.getCountOfKey("in array access");
					expressionsInReturnStatement += xmlExtractor.getCountOfKey("in return statement");
					lValueUnsafe += xmlExtractor.getCountOfKey("lvalue unsafe");
					lValueIsArrayAccess += xmlExtractor.getCountOfKey("used as array access expression");
					lValueIsInStructOrUnion += xmlExtractor.getCountOfKey("used in union or structure element access expression");
					lValueIsReturnedBySideEffect += xmlExtractor.getCountOfKey("could be returned by side-effect");
					lValueUsedInUnsafeFunction += xmlExtractor.getCountOfKey("used in unsafe function");
					lValueUsedInControlStatement += xmlExtractor.getCountOfKey("used in control statement");
					lValueUsedInArrayAccess += xmlExtractor.getCountOfKey("used in array access");
					lValueUsedInReturnStatement += xmlExtractor.getCountOfKey("used in return statement");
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
					
					binaryExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cbinaryexpression");
					prefixExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cprefixunaryexpression");
					postfixExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cpostfixunaryexpression");					
					assignmentExpressionCount += xmlExtractor.getCountOfKey("class org.selverio.internal.core.transformation.c.syntax.generated.cassignmentexpression");
					
					addSignedCharCount += xmlExtractor.getCountOfKey("si2sc(addsi())");
					addUnsignedCharCount += xmlExtractor.getCountOfKey("ui2uc(addui())");
					addSignedShortCount += xmlExtractor.getCountOfKey("si2ss(addsi())");
					addUnsignedShortCount += xmlExtractor.getCountOfKey("ui2us(addui())");
					addSignedIntCount += xmlExtractor.getCountOfKey("addsi()");
					addUnsignedIntCount+= xmlExtractor.getCountOfKey("addui()");
					addSignedLongCount += xmlExtractor.getCountOfKey("addsl()");
					addUnsignedLongCount += xmlExtractor.getCountOfKey("addul()");
					addSignedLongLongCount += xmlExtractor.getCountOfKey("addsll()");
					addUnsignedLongLongCount += xmlExtractor.getCountOfKey("addull()");
					
					subSignedCharCount += xmlExtractor.getCountOfKey("si2sc(subsi())");
					subUnsignedCharCount += xmlExtractor.getCountOfKey("ui2uc(subui())");
					subSignedShortCount += xmlExtractor.getCountOfKey("si2ss(subsi())");
					subUnsignedShortCount += xmlExtractor.getCountOfKey("ui2us(subui())");
					subSignedIntCount += xmlExtractor.getCountOfKey("subsi()");
					subUnsignedIntCount+= xmlExtractor.getCountOfKey("subui()");
					subSignedLongCount += xmlExtractor.getCountOfKey("subsl()");
					subUnsignedLongCount += xmlExtractor.getCountOfKey("subul()");
					subSignedLongLongCount += xmlExtractor.getCountOfKey("subsll()");
					subUnsignedLongLongCount += xmlExtractor.getCountOfKey("subull()");
					
					multSignedCharCount += xmlExtractor.getCountOfKey("si2sc(multsi())");
					multUnsignedCharCount += xmlExtractor.getCountOfKey("ui2uc(multui())");
					multSignedShortCount += xmlExtractor.getCountOfKey("si2ss(multsi())");
					multUnsignedShortCount += xmlExtractor.getCountOfKey("ui2us(multui())");
					multSignedIntCount += xmlExtractor.getCountOfKey("multsi()");
					multUnsignedIntCount+= xmlExtractor.getCountOfKey("multui()");
					multSignedLongCount += xmlExtractor.getCountOfKey("multsl()");
					multUnsignedLongCount += xmlExtractor.getCountOfKey("multul()");
					multSignedLongLongCount += xmlExtractor.getCountOfKey("multsll()");
					multUnsignedLongLongCount += xmlExtractor.getCountOfKey("multull()");
					
					divSignedCharCount += xmlExtractor.getCountOfKey("si2sc(divsi())");
					divUnsignedCharCount += xmlExtractor.getCountOfKey("ui2uc(divui())");
					divSignedShortCount += xmlExtractor.getCountOfKey("si2ss(divsi())");
					divUnsignedShortCount += xmlExtractor.getCountOfKey("ui2us(divui())");
					divSignedIntCount += xmlExtractor.getCountOfKey("divsi()");
					divUnsignedIntCount+= xmlExtractor.getCountOfKey("divui()");
					divSignedLongCount += xmlExtractor.getCountOfKey("divsl()");
					divUnsignedLongCount += xmlExtractor.getCountOfKey("divul()");
					divSignedLongLongCount += xmlExtractor.getCountOfKey("divsll()");
					divUnsignedLongLongCount += xmlExtractor.getCountOfKey("divull()");		
					
					// All three maps are stored under the same key in one step, so any base name
					// present in one map is present in the other two.
					programChangesHash.put(xmlExtractor.getFileBaseName(), xmlExtractor.getFunctionChangeHash());
					programInstancesHash.put(xmlExtractor.getFileBaseName(), xmlExtractor.getFunctionInstanceHash());
					programFinalChangesHash.put(xmlExtractor.getFileBaseName(), xmlExtractor.getFunctionFinalChangeHash());
				}
			}
		}
		System.out.println("Writing to: " + resultFileName);
		BufferedWriter writer = null;
		
		try
		{
		    // FileWriter replaces any existing result file. Each figure goes both to standard
		    // output and to the file. If a write throws IOException, the exception is printed and
		    // the rest of the block is skipped.
		    writer = new BufferedWriter( new FileWriter( resultFileName));	
			System.out.println("Lines of Code: " + linesOfCode);
			writer.write("Lines of Code: " + linesOfCode + "\n");
			System.out.println("Number of Expressions Checked: " + expressionsChecked);
			writer.write("Number of Expressions Checked: " + expressionsChecked + "\n");
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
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
			
			// Each section repeats the unsafe-expression total above its breakdown. The Used for
			// Debugging lines print the sum of that breakdown so it can be compared with the
			// total.
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
			System.out.println("Total (Used for Debugging): " + (expressionsInUnsafeContext + lValueUnsafe));
			writer.write("Total (Used for Debugging): " + (expressionsInUnsafeContext + lValueUnsafe) + "\n");
			System.out.println("Number Used in an Unsafe Context: " + expressionsInUnsafeContext);
			writer.write("Number Used in an Unsafe Context: " + expressionsInUnsafeContext + "\n");
			System.out.println("Group Total (Used for Debugging): " + (expressionsInUnsafeFunction + expressionsInControlStatement + expressionsInArrayAccessStatements + expressionsInReturnStatement));
			writer.write("Group Total (Used for Debugging): " + (expressionsInUnsafeFunction + expressionsInControlStatement + expressionsInArrayAccessStatements + expressionsInReturnStatement) + "\n");
			System.out.println("Number in an Unsafe Function Call: " + expressionsInUnsafeFunction);
			writer.write("Number in an Unsafe Function Call: " + expressionsInUnsafeFunction + "\n");
			System.out.println("Number in a Control Statement: " + expressionsInControlStatement);
			writer.write("Number in a Control Statement: " + expressionsInControlStatement + "\n");
			System.out.println("Number in an Array Access: " + expressionsInArrayAccessStatements);
			writer.write("Number in an Array Access: " + expressionsInArrayAccessStatements + "\n");
			System.out.println("Nubmer in a Return Statement: " + expressionsInReturnStatement);
			writer.write("Nubmer in a Return Statement: " + expressionsInReturnStatement + "\n");
			System.out.println("\n");
			writer.write("\n");
			
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
			System.out.println("Number with an Unsafe LValue: " + lValueUnsafe);
			writer.write("Number with an Unsafe LValue: " + lValueUnsafe + "\n");
			System.out.println("Group Total (Used for Debugging): " + (lValueIsArrayAccess + lValueIsInStructOrUnion+lValueIsReturnedBySideEffect +lValueUsedInUnsafeFunction+lValueUsedInControlStatement+lValueUsedInArrayAccess+lValueUsedInReturnStatement));
			writer.write("Group Total (Used for Debugging): " + (lValueIsArrayAccess + lValueIsInStructOrUnion+lValueIsReturnedBySideEffect +lValueUsedInUnsafeFunction+lValueUsedInControlStatement+lValueUsedInArrayAccess+lValueUsedInReturnStatement) + "\n");
			System.out.println("Number with an LValue as an Array Access Expression: " + lValueIsArrayAccess);
			writer.write("Number with an LValue as an Array Access Expression: " + lValueIsArrayAccess + "\n");
			System.out.println("Number with LValue as a Structure or Union Element: " + lValueIsInStructOrUnion);
			writer.write("Number with LValue as a Structure or Union Element: " + lValueIsInStructOrUnion + "\n");
			System.out.println("Number with an LValue that could be returned by side-effect: " + lValueIsReturnedBySideEffect);
			writer.write("Number with an LValue that could be returned by side-effect: " + lValueIsReturnedBySideEffect + "\n");
			System.out.println("Number with an LValue that is later used in an unsafe function: " + lValueUsedInUnsafeFunction);
			writer.write("Number with an LValue that is later used in an unsafe function: " + lValueUsedInUnsafeFunction + "\n");
			System.out.println("Number with an LValue that is later used in a control statement: " + lValueUsedInControlStatement);
			writer.write("Number with an LValue that is later used in a control statement: " + lValueUsedInControlStatement + "\n");
			System.out.println("Number with an LValue that is later used in an array access expression: " + lValueUsedInArrayAccess);
			writer.write("Number with an LValue that is later used in an array access expression: " + lValueUsedInArrayAccess + "\n");
			System.out.println("Number with an LValue that is later used in a return statement: " + lValueUsedInReturnStatement);
			writer.write("Number with an LValue that is later used in a return statement: " + lValueUsedInReturnStatement + "\n");
			System.out.println("\n");
			writer.write("\n");
			
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
			System.out.println("Total (Used for Debugging): " +  (charCount + unsignedCharCount + shortCount + unsignedShortCount + intCount + unsignedIntCount + longCount + unsignedLongCount + longLongCount + unsignedLongLongCount));
			writer.write("Total (Used for Debugging): " +  (charCount + unsignedCharCount + shortCount + unsignedShortCount + intCount + unsignedIntCount + longCount + unsignedLongCount + longLongCount + unsignedLongLongCount) + "\n");
			System.out.println("Number of Unsafe Char Expressions: " + charCount);
			writer.write("Number of Unsafe Char Expressions: " + charCount + "\n");
			System.out.println("Number of Unsafe Unsigned Char Expressions: " + unsignedCharCount);
			writer.write("Number of Unsafe Unsigned Char Expressions: " + unsignedCharCount + "\n");
			System.out.println("Nunmber of Unsafe Short Expressions: " + shortCount);
			writer.write("Nunmber of Unsafe Short Expressions: " + shortCount + "\n");
			System.out.println("Number of Unsafe Unsigned Short Expressions: " + unsignedShortCount);
			writer.write("Number of Unsafe Unsigned Short Expressions: " + unsignedShortCount + "\n");
			System.out.println("Number of Unsafe Int Expressions: " + intCount);
			writer.write("Number of Unsafe Int Expressions: " + intCount + "\n");
			System.out.println("Number of Unsafe Unsigned Int Expressions: " + unsignedIntCount);
			writer.write("Number of Unsafe Unsigned Int Expressions: " + unsignedIntCount + "\n");
			System.out.println("Number of Unsafe Long Expressions: " + longCount);
			writer.write("Number of Unsafe Long Expressions: " + longCount + "\n");
			System.out.println("Number of Unsafe Unsigned Long Expressions: " + unsignedLongCount);
			writer.write("Number of Unsafe Unsigned Long Expressions: " + unsignedLongCount + "\n");
			System.out.println("Number of Unsafe Long Long Expressions: " + longLongCount);
			writer.write("Number of Unsafe Long Long Expressions: " + longLongCount + "\n");
			System.out.println("Number of Unsafe Unsigned Long Long Expressions: " + unsignedLongLongCount);
			writer.write("Number of Unsafe Unsigned Long Long Expressions: " + unsignedLongLongCount + "\n");
			System.out.println("\n");
			writer.write("\n");	
			
			// These lists go to the file only, one entry per line, in processing order.
			writer.write("affected files:");
			writer.write("\n");
			for (int i = 0; i < affectedFileNames.size(); i++) {
				writer.write(affectedFileNames.get(i));
				writer.write("\n");
			}
			writer.write("\n");
			writer.write("\n");
			writer.write("affected functions:");
			writer.write("\n");
			for (int i = 0; i < affectedFunctionNames.size(); i++) {
				writer.write(affectedFunctionNames.get(i));
				writer.write("\n");
			}
			writer.write("\n");
			
			
			
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
			System.out.println("Total (Used for Debugging): " +  (binaryExpressionCount + prefixExpressionCount + postfixExpressionCount + assignmentExpressionCount ));
			writer.write("Total (Used for Debugging): " +  (binaryExpressionCount + prefixExpressionCount + postfixExpressionCount + assignmentExpressionCount ) + "\n");
			System.out.println("Number of Unsafe Binary Expressions: " + binaryExpressionCount);
			writer.write("Number of Unsafe Binary Expressions: " + binaryExpressionCount + "\n");
			System.out.println("Number of Unsafe PrefixUnaryOperatorExpressions: " + prefixExpressionCount);
			writer.write("Number of Unsafe PrefixUnaryOperatorExpressions: " + prefixExpressionCount + "\n");
			System.out.println("Number of Unsafe PostfixUnaryOperatorExpressions: " + postfixExpressionCount);
			writer.write("Number of Unsafe PostfixUnaryOperatorExpressions: " + postfixExpressionCount + "\n");
			System.out.println("Number of Unsafe AssignementExpressions: " + assignmentExpressionCount);
			writer.write("Number of Unsafe AssignementExpressions: " + assignmentExpressionCount + "\n");
			System.out.println("\n");
			writer.write("\n");
			
			System.out.println("Number of Unsafe Expressions: " + unsafeExpressions);
			writer.write("Number of Unsafe Expressions: " + unsafeExpressions + "\n");
			
			// Each operator total adds up its ten type variants.
			int addTotal = addSignedCharCount + addUnsignedCharCount + addSignedShortCount + addUnsignedShortCount + addSignedIntCount + addUnsignedIntCount + addSignedLongCount + 
						addUnsignedLongCount + addSignedLongLongCount + addUnsignedLongLongCount;
			int subTotal = subSignedCharCount + subUnsignedCharCount + subSignedShortCount + subUnsignedShortCount + subSignedIntCount + subUnsignedIntCount + subSignedLongCount + 
					subUnsignedLongCount + subSignedLongLongCount + subUnsignedLongLongCount;
			int multTotal = multSignedCharCount + multUnsignedCharCount + multSignedShortCount + multUnsignedShortCount + multSignedIntCount + multUnsignedIntCount + multSignedLongCount + 
					multUnsignedLongCount + multSignedLongLongCount + multUnsignedLongLongCount;
			int divTotal = divSignedCharCount + divUnsignedCharCount + divSignedShortCount + divUnsignedShortCount + divSignedIntCount + divUnsignedIntCount + divSignedLongCount + 
					divUnsignedLongCount + divSignedLongLongCount + divUnsignedLongLongCount;
			
			
			System.out.println("Total (Used for Debugging): " +  (addTotal + subTotal + multTotal + divTotal ));
			writer.write("Total (Used for Debugging): " +  (addTotal + subTotal + multTotal + divTotal ) + "\n");
			
			System.out.println("Addition Safe Function Count: " + addTotal);
			writer.write("Addition Safe Function Count: " + addTotal + "\n");
			System.out.println("Number of si2sc(addsi()): " + addSignedCharCount);
			writer.write("Number of si2sc(addsi()): " + addSignedCharCount + "\n");
			System.out.println("Number of ui2uc(addui()): " + addUnsignedCharCount);
			writer.write("Number of ui2uc(addui()): " + addUnsignedCharCount + "\n");
			System.out.println("Number of si2ss(addsi()): " + addSignedShortCount);
			writer.write("Number of si2ss(addsi()): " + addSignedShortCount + "\n");
			System.out.println("Number of ui2us(addui()): " + addUnsignedShortCount);
			writer.write("Number of ui2us(addui()): " + addUnsignedShortCount + "\n");
			System.out.println("Number of addsi(): " + addSignedIntCount);
			writer.write("Number of addsi(): " + addSignedIntCount + "\n");
			System.out.println("Number of addui(): " + addUnsignedIntCount);
			writer.write("Number of addui(): " + addUnsignedIntCount + "\n");
			System.out.println("Number of addsl(): " + addSignedLongCount);
			writer.write("Number of addsl(): " + addSignedLongCount + "\n");
			System.out.println("Number of addul(): " + addUnsignedLongCount);
			writer.write("Number of addul(): " + addUnsignedLongCount + "\n");
			System.out.println("Number of addsll(): " + addSignedLongLongCount);
			writer.write("Number of addsll(): " + addSignedLongLongCount + "\n");
			System.out.println("Number of addull(): " + addUnsignedLongLongCount);
			writer.write("Number of addull(): " + addUnsignedLongLongCount + "\n");
			

			System.out.println("Subtraction Safe Function Count: " + subTotal);
			writer.write("Subtraction Safe Function Count: " + subTotal + "\n");
			System.out.println("Number of si2sc(subsi()): " + subSignedCharCount);
			writer.write("Number of si2sc(subsi()): " + subSignedCharCount + "\n");
			System.out.println("Number of ui2uc(subui()): " + subUnsignedCharCount);
			writer.write("Number of ui2uc(subui()): " + subUnsignedCharCount + "\n");
			System.out.println("Number of si2ss(subsi()): " + subSignedShortCount);
			writer.write("Number of si2ss(subsi()): " + subSignedShortCount + "\n");
			System.out.println("Number of ui2us(subui()): " + subUnsignedShortCount);
			writer.write("Number of ui2us(subui()): " + subUnsignedShortCount + "\n");
			System.out.println("Number of subsi(): " + subSignedIntCount);
			writer.write("Number of subsi(): " + subSignedIntCount + "\n");
			System.out.println("Number of subui(): " + subUnsignedIntCount);
			writer.write("Number of subui(): " + subUnsignedIntCount + "\n");
			System.out.println("Number of subsl(): " + subSignedLongCount);
			writer.write("Number of subsl(): " + subSignedLongCount + "\n");
			System.out.println("Number of subul(): " + subUnsignedLongCount);
			writer.write("Number of subul(): " + subUnsignedLongCount + "\n");
			System.out.println("Number of subsll(): " + subSignedLongLongCount);
			writer.write("Number of subsll(): " + subSignedLongLongCount + "\n");
			System.out.println("Number of subull(): " + subUnsignedLongLongCount);
			writer.write("Number of subull(): " + subUnsignedLongLongCount + "\n");
			
			
			System.out.println("Multiplication Safe Function Count: " + multTotal);
			writer.write("Multiplication Safe Function Count: " + multTotal + "\n");
			System.out.println("Number of si2sc(multsi()): " + multSignedCharCount);
			writer.write("Number of si2sc(multsi()): " + multSignedCharCount + "\n");
			System.out.println("Number of ui2uc(multui()): " + multUnsignedCharCount);
			writer.write("Number of ui2uc(multui()): " + multUnsignedCharCount + "\n");
			System.out.println("Number of si2ss(multsi()): " + multSignedShortCount);
			writer.write("Number of si2ss(multsi()): " + multSignedShortCount + "\n");
			System.out.println("Number of ui2us(multui()): " + multUnsignedShortCount);
			writer.write("Number of ui2us(multui()): " + multUnsignedShortCount + "\n");
			System.out.println("Number of multsi(): " + multSignedIntCount);
			writer.write("Number of multsi(): " + multSignedIntCount + "\n");
			System.out.println("Number of multui(): " + multUnsignedIntCount);
			writer.write("Number of multui(): " + multUnsignedIntCount + "\n");
			System.out.println("Number of multsl(): " + multSignedLongCount);
			writer.write("Number of multsl(): " + multSignedLongCount + "\n");
			System.out.println("Number of multul(): " + multUnsignedLongCount);
			writer.write("Number of multul(): " + multUnsignedLongCount + "\n");
			System.out.println("Number of multsll(): " + multSignedLongLongCount);
			writer.write("Number of multsll(): " + multSignedLongLongCount + "\n");
			System.out.println("Number of multull(): " + multUnsignedLongLongCount);
			writer.write("Number of multull(): " + multUnsignedLongLongCount + "\n");
			
			
			System.out.println("Division Safe Function Count: " + divTotal);
			writer.write("Division Safe Function Count: " + divTotal + "\n");
			System.out.println("Number of si2sc(divsi()): " + divSignedCharCount);
			writer.write("Number of si2sc(divsi()): " + divSignedCharCount + "\n");
			System.out.println("Number of ui2uc(divui()): " + divUnsignedCharCount);
			writer.write("Number of ui2uc(divui()): " + divUnsignedCharCount + "\n");
			System.out.println("Number of si2ss(divsi()): " + divSignedShortCount);
			writer.write("Number of si2ss(divsi()): " + divSignedShortCount + "\n");
			System.out.println("Number of ui2us(divui()): " + divUnsignedShortCount);
			writer.write("Number of ui2us(divui()): " + divUnsignedShortCount + "\n");
			System.out.println("Number of divsi(): " + divSignedIntCount);
			writer.write("Number of divsi(): " + divSignedIntCount + "\n");
			System.out.println("Number of divui(): " + divUnsignedIntCount);
			writer.write("Number of divui(): " + divUnsignedIntCount + "\n");
			System.out.println("Number of divsl(): " + divSignedLongCount);
			writer.write("Number of divsl(): " + divSignedLongCount + "\n");
			System.out.println("Number of divul(): " + divUnsignedLongCount);
			writer.write("Number of divul(): " + divUnsignedLongCount + "\n");
			System.out.println("Number of divsll(): " + divSignedLongLongCount);
			writer.write("Number of divsll(): " + divSignedLongLongCount + "\n");
			System.out.println("Number of divull(): " + divUnsignedLongLongCount);
			writer.write("Number of divull(): " + divUnsignedLongLongCount + "\n");
			

			// Per-file breakdown. HashMap iteration order is not specified, so files and functions
			// can appear in any order. Only functions with an instance-count entry are listed; a
			// function that has changes but no instance count does not appear in this section.
			Iterator<String> fileKeyIter = programInstancesHash.keySet().iterator();
			String file = "";
			Iterator<String> functionIter;
			while(fileKeyIter.hasNext()) {
				file = fileKeyIter.next();
				int instancesInFile = 0;
				int changesInFile = 0;
				int allChangesInFile = 0;
				
				System.out.println("File: " + file);
				writer.write("File: " + file + "\n");
				int instancesInFunction;
				int changesInFunction;
				int allChangesInFunction;
				
				HashMap<String, Integer> fileInstancesHash = programInstancesHash.get(file);
				HashMap<String, Integer> fileFinalChangeHash;
				HashMap<String, Integer> fileChangeHash;
				// A missing map is treated as all zeros, and so is a function that a present map
				// lacks.
				if(programFinalChangesHash.containsKey(file)) {
					fileFinalChangeHash = programFinalChangesHash.get(file);
				}
				else {
					fileFinalChangeHash = null;
				}
				if(programChangesHash.containsKey(file)) {
					fileChangeHash = programChangesHash.get(file);
				}
				else {
					fileChangeHash = null;
				}
				
				String function = "";
				functionIter = fileInstancesHash.keySet().iterator();
				while(functionIter.hasNext()) {
					function = functionIter.next();
					System.out.println("  function: " + function);
					writer.write("  function: " + function + "\n");
					// Every key comes from the map being read, so the value is present and unboxes
					// without a null.
					instancesInFunction = fileInstancesHash.get(function);
					
					if(fileFinalChangeHash == null) {
						changesInFunction = 0;
					}
					else if(fileFinalChangeHash.containsKey(function)) {
						changesInFunction = fileFinalChangeHash.get(function);
					}
					else {
						changesInFunction = 0;
					}
					
					if(fileChangeHash == null) {
						allChangesInFunction = 0;
					}
					else if(fileChangeHash.containsKey(function)) {
						allChangesInFunction = fileChangeHash.get(function);
					}
					else {
						allChangesInFunction = 0;
					}
					System.out.println("    number of instances with changes: " + changesInFunction);
					writer.write("    number of instances with changes: " + changesInFunction + "\n");
					System.out.println("    number of instances: " + instancesInFunction);
					writer.write("    number of instances: " + instancesInFunction + "\n");
					// The cast makes this floating-point division. Example: 3 changed out of 12
					// instances prints 25.0. Zero instances prints NaN or Infinity rather than
					// throwing.
					System.out.println("    percent of instances with changes in function: " + ((double) changesInFunction/instancesInFunction*100.00));
					writer.write("    percent of instances with changes in function: " + ((double) changesInFunction/instancesInFunction*100.00) + "\n");
					System.out.println("     number of changes: " + allChangesInFunction);
					writer.write("     number of changes: " + allChangesInFunction + "\n");
					// File totals add up the per-function figures. The file percentage is then
					// computed from those sums, not by averaging the function percentages.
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
				System.out.println("    percent of instances with changes in file: " + (((double)changesInFile/instancesInFile)*100.00));
				writer.write("    percent of instances with changes in file: " + (((double)changesInFile/instancesInFile)*100.00) +"\n");
				System.out.println("    changes in file: " + allChangesInFile);
				writer.write("    changes in file: " + allChangesInFile + "\n");
			}

			// Flushing and closing happen only once the whole report has been written.
			writer.flush();
			writer.close();
		} 
		catch (IOException e) 
		{
		    e.printStackTrace();  
		}
	}	

	/**
	 * Set during class initialization. Static fields are initialized in textual order and
	 * foldername is declared first, so the full path is ready before main reads it.
	 */
	private static String resultFileName = foldername+"result.txt";
}
