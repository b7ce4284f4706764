package org.selverio.internal.core.transformation.c.sopt;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class performs logging operations for the transformations. It consists of a set of basic
 * functions which can be combined to create more complicated logging methods.
 *
 */
public class XMLLogger {
	/** Used to keep track of the XMLLogger instance. */
	private static XMLLogger instance = null;
	/** Used to keep track of the XMLStreamWriter instance. */
	private static XMLStreamWriter out = null;
	/** Keeps track of how many elements are open in the current logging session. */
	private static int openElements = 0;
	/** Used to keep track of specific local elements used for local element grouping. */
	private static int localOpenElements;
	/** Used to keep track of whether local element grouping is running. */
	private static boolean isCountingLocalOpenElements = false;
	/** Used to keep track of which file is currently being output to. */
	private static String fileString = null;
	
	/**
	 * Private constructor. Logger is a singleton object that does not require
	 * initialization parameters.
	 */
	private XMLLogger() {
		
	}
	
	/**
	 * Gets the instance of this singleton object.
	 * 
	 * @return The singleton logger instance.
	 */
	public static XMLLogger getInstance() {
		// Lazy creation with no synchronization. Callers must reach it from a single thread.
		if (instance == null) {
			instance = new XMLLogger();
			return instance;
		} else
			return instance;
	}
	
	/**
	 * Initializes the XML Log to standard log file.
	 */
	public void startDocument() {
		// The == "" test compares references. Together with setting fileString to "" below, it
		// means the default log is reopened (and truncated) on each call while no custom file is
		// in use.
		if (fileString == null || fileString == "") {
			try {
				// A relative name, so log.xml lands in the process working directory. Any writer
				// already open is replaced and not closed.
				out = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream("log.xml"));
				out.writeStartDocument();
				fileString = "";
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (XMLStreamException e) {

				e.printStackTrace();
			} catch (FactoryConfigurationError e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts local element counting. Needed to keep track of which elements belong to a single
	 * element grouping when multiple element groupings are used.
	 * 
	 */
	public void startLocalOpenElementGroup() {
		// Only elements opened after this call count toward the group that endLocalElementGroup
		// closes. Groups do not nest, because a second call resets the count.
		localOpenElements = 0;
		isCountingLocalOpenElements = true;
	}
	
	/**
	 * Initializes the XML Log to custom named file.
	 * 
	 * @param filename
	 */
	public void startDocument(String filename) {
		// A request for the file already in use is ignored, so log calls keep appending to the
		// same writer. A different name opens a new writer, and the old one is not closed.
		if (fileString == null || !fileString.equals(filename)) {
			try {
				out = XMLOutputFactory.newInstance().createXMLStreamWriter(
						new FileOutputStream(filename));
				out.writeStartDocument();
				fileString = filename;
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (XMLStreamException e) {

				e.printStackTrace();
			} catch (FactoryConfigurationError e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts writing a simple element to the XML Log with the specified name. This element
	 * will receive no attributes and be left open until another writeElement, or some finish
	 * operation is called to close this element or until this element receives some content.
	 * 
	 * @param name
	 */
	public void writeElement(String name) {
		// amountToClose 0 means the element stays open, and openElements goes up by one.
		writeElement(name, null, null, 0);
	}
	
	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create a test object within a test set element.
	 * 
	 * Pass this return value into a writeElement call for writing the values to
	 * the XML Log.
	 * 
	 * @param testID - Unique test ID.
	 * @param expression - Expression that was tested by this test.
	 * @param result - Result of the test.
	 * @param category - Category of this test.
	 * @param reason - User descriptible reason for the failure of this test.
	 * @param declaredFunction - Function from which this expression originated.
	 * @return Formatted string array.
	 */
	public String[] createTestAttributes(int testID, String expression,
			String result, String category, String reason, String declaredFunction) {
		
		// Pairs of name and value laid out as writeElement expects them. expression must not be
		// null, because it is trimmed.
		String[] temp = {"id", Integer.toString(testID), 
							"expression", expression.trim(), 
							"result", result, 
							"category", category, 
							"reason", reason,
							"declared-function", declaredFunction};
		return temp;
	}

	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create a function-integer-instances entry.
	 * 
	 * @param function The function being described.
	 * @param count The count of instances that were found.
	 * @return Array of formatted strings for function-integer-instances entry.
	 */
	public String[] createFunctionsIntegerInstances(String function, int count) {
		String[] temp = { "function-name", function, 
			"instance-count", Integer.toString(count) };
		return temp;
	}
	
	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate the finalChange from an
	 * integer rank to another integer rank.
	 * 
	 * @param oldExpression - The expression from which we are changing.
	 * @param newExpression - The expression to which we are changing.
	 * @param function - The function in which we changed values.
	 * @return Formatted string array.
	 */
	public String[] createFinalChangeAttributes(String function, String oldExpression,
			String newExpression) {
		String[] temp = { "function", function, 
				"old-expression", oldExpression.trim(),
				"new-expression", newExpression.trim() };
		return temp;
	}

	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate the finalChange for the Add Integer Casts
	 * transformation.
	 * 
	 * @param referenceCount - The amount of references we searched and checked.
	 * @return Formatted string array.
	 */
	public String[] createAICFinalChangeAttributes(String referenceCount) {
		return new String[] {"references-checked", referenceCount };
	}

	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate the result for the Add Integer Casts
	 * transformation. These elements correspond to express if a reference used in an ambiguous
	 * situation was an integer class used to determine a literal rank and a file class
	 * which had contextual stats as well.
	 * 
	 * @param className - The class type of the reference being checked.
	 * @return Formatted string array.
	 */
	public String[] createAICClassChangeAttribute(String className) {
		return new String[] { "token-is-in", className};
	}

	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate the result for the Integer Type Conversion
	 * transformation. These elements correspond to when a reference is changed.
	 * 
	 * @param token - The token in the file which was checked.
	 * @param originalType - The original type of this expression.
	 * @param newType - The final selected type for this expression.
	 * @param referenceCount - The number of references checked for ther token in the file.
	 * @param function - The 'Function Info' for this expression with a changed type.
	 * @return Formatted string array.
	 */
	public String[] createITCChangeAttribute(String token, String originalType, String newType, String referenceCount, String function) {
		String[] temp = { "token", token,
				"original-type", originalType,
				"final-type", newType,
				"reference-count", referenceCount, 
				"function", function};
		return temp;
	}


	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate the result for the Integer Type Conversion
	 * transformation. These elements correspond to elements which were seen but not changed.
	 * 
	 * @param token - The token in the file which was seen but not changed.
	 * @param type - The inferred type for this expression.
	 * @param referenceCount - The number of references checked for ther token in the file.
	 * @return Formatted string array.
	 */
	public String[] createITCNoChangeAttribute(String token, String type, String referenceCount) {
		String[] temp = { "token", token,
				"type", type,
				"reference-count", referenceCount};
		return temp;
	}

	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate that a transformation
	 * formed.
	 * 
	 * @param oldExpression - Initial expression that was attempted to be cleared.
	 * @param oldExprType - Type of the initial expression.
	 * @param rank - Rank of the original expression to the failing function.
	 * @param safeFunctionName - Name of the function that was chosen to replace the original expression.
	 * @param newExpression - New expression to which we changed the old expression.
	 * @param offset - Beginning position to where the new expression should replace the old one.
	 * @param length - The amount of characters to cover the old expression.
	 * @return Formatted string array.
	 */
	public String[] createChangeAttributes(String oldExpression, String oldExprType, String rank,
			String safeFunctionName, String newExpression, String offset, String length) {
		String[] temp = { "old-expression", oldExpression.trim(), 
				"old-expression-type", oldExprType,
				"rank", rank, 
				"safe-function", safeFunctionName,
				"new-expression", newExpression.trim(),
				"offset", offset,
				"length", length };
		return temp;
	}
	
	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements to indicate that a transformation
	 * that was optimized by the first pass of the Refactoring Tool formed.
	 * 
	 * @param oldExpression - Initial expression that was attempted to be cleared.
	 * @param oldRank - Rank of the original expression to the failing function.
	 * @param newExpression - New expression to which we changed the old expression.
	 * @param newRank - Expected rank of the new expression to the failing function.
	 * @param contextClass - Type of context we found that will allow us to best change
	 * 						 this item's type.
	 * @param contextString - The original string being used for this context.
	 * @param function - The function in which this expression was transformed.
	 * @param offset - Beginning position to where the new expression should replace the old one.
	 * @param length - The amount of characters to cover the old expression.
	 * @return Formatted string array.
	 */
	public String[] createTypeChangeAttributes(String oldExpression, String oldRank, String newExpression,
			String newRank, String contextClass, String contextString, String function,
			String offset, String length)
	{
		String[] temp = {"old-expression", oldExpression.trim(),
				"rank", oldRank,
				"new-expression", newExpression.trim(),
				"new-expression-rank", newRank,
				"context-class", contextClass,
				"context-string", contextString.trim(),
				"function", function,
				"offset", offset,
				"length", length};
		return temp;
	}
	
	/**
	 * Generates an array of strings formatted correctly for use with IXMLLogger
	 * to create the inner elements which convey information about the file
	 * which is being transformed.
	 * 
	 * @param name The name of the file being covered.
	 * @param location The absolute path of the file being covered.
	 * @param fileLineCount The original number of lines in this file.
	 * @param functionCount The number of functions in this file.
	 * @return Formatted string array representing a single source file group.
	 */
	public String[] createFileAttributes(String name, String location, int fileLineCount, int functionCount) {
		// Eight slots hold four name and value pairs, with names at even indexes. For example,
		// name, a.c, location, /x/a.c, and so on.
		String[] temp = new String[8];
		temp[0] = "name";
		temp[1] = name;
		temp[2] = "location";
		temp[3] = location;
		temp[4] = "original-line-count";
		temp[5] = Integer.toString(fileLineCount);
		temp[6] = "function-count";
		temp[7] = Integer.toString(functionCount);

		return temp;
	}
	

	/**
	 * Closes a certain amount of elements.
	 *
	 * @param amountToClose The number of elements to close in the log.
	 */
	public void closeElements(int amountToClose) {
		//we used out from the initial document creation
		try {
			// Each pass closes the innermost open element, indented one level less than the
			// current depth. With openElements 3, four spaces go before the end tag.
			for(int i = 0; i < amountToClose; i++) {
				out.writeCharacters("\n");
				// openElements - 1 is the depth of the element being closed.
				for(int j = 0; j < openElements - 1; j++) {
					out.writeCharacters("  ");
				} 
				out.writeEndElement();
				openElements--;
				// Local counting stays in step so that endLocalElementGroup does not close
				// elements twice.
				if (isCountingLocalOpenElements) localOpenElements--;
			}
		} catch (XMLStreamException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Logs and element with specific attributes (attributes required to be
	 * submitted in an array of strings where the even numbered indexes (0 and up)
	 * signify the attribute name, and the odd numbered indexes (1 and up) 
	 * signify that attribute name's value.) and with some initial contents, 
	 * which are added barestringed to this resulting element.  If contents provided,
	 * then this element gets covered automatically. Otherwise, this element is left
	 * uncovered and the open element counter is incremented every time this method
	 * is called uncovered. (A closure needs to be placed in the code after in order to
	 * close this element.)
	 * 
	 * @param name The name of the element to be created.
	 * @param attributes The array of attributes for this element to receive.
	 * @param contents The contents that this element will receive.
	 * @param amountToClose If no contents, the uncovered state is used to keep track of open elements
	 *  													for the final document close element. Otherwise, the 
	 *  													uncovered state does this. Pass 1 to this input if
	 *  													there is no content for this element. Pass 0 if there
	 *  													is.
	 *  
	 */
	public void writeElement(String name, String[] attributes, String contents,
			int amountToClose) {
		// Writes are dropped without a message if no document has been started.
		if(out != null) {
			try {
				out.writeCharacters("\n");
				for(int i = 0; i < openElements; i++) {
					out.writeCharacters("  ");
				}
				// An element with no contents and a close request is written as a self-closing
				// empty element. It uses up one close without ever touching openElements, so later
				// closes act on ancestors.
				if(contents == null && amountToClose > 0) {
					out.writeEmptyElement(name);
					amountToClose--;
				} else {
					// Otherwise the element stays open, and any closes that follow (below) are
					// taken from openElements.
					out.writeStartElement(name);
					openElements++;
					if (isCountingLocalOpenElements) localOpenElements++;
				}
				
				if (attributes != null && attributes.length > 0) {
					// Attributes come in name and value pairs. If the array has an odd length, the
					// last name gets an empty value.
					for (int i = 0; i < attributes.length; i = i + 2) {
						if(i + 1 < attributes.length)
							out.writeAttribute(attributes[i], attributes[i + 1]);
						else
							out.writeAttribute(attributes[i], "");
					}
				}
				if(contents != null) {
					// Contents are indented one level deeper than the tag, and the line after them
					// is indented back to the tag's level so the end tag lines up.
					out.writeCharacters("\n");
					for(int i = 0; i < openElements; i++) {
						out.writeCharacters("  ");
					}
					out.writeCharacters(contents);
					out.writeCharacters("\n");
					for(int i = 0; i < openElements - 1; i++) {
						out.writeCharacters("  ");
					}
				}
				
				// Closes amountToClose elements, starting from the innermost. After the first one,
				// each end tag goes on a new line with less indent.
				for (int i = 0; i < amountToClose; i++) {
					if(i > 0) {
						out.writeCharacters("\n");
						for(int j = i; j < amountToClose - 1; j++) {
							out.writeCharacters("  ");
						}
					}
					out.writeEndElement();
					openElements--;
					if (isCountingLocalOpenElements) localOpenElements--;
				}
			} catch (XMLStreamException e) {
	
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Ends a grouping of elements that does not have a finite end. The local
	 * element count is used to keep track of how many elements to close in this
	 * grouping.
	 */
	public void endLocalElementGroup() {
		if(out != null) {
			try {
				// Closes only what was opened since startLocalOpenElementGroup, leaving outer
				// elements open.
				for (int i = 0; i < localOpenElements; i++) {
					out.writeCharacters("\n");
					for(int j = 0; j < openElements - 1; j++) {
						out.writeCharacters("  ");
					}
					out.writeEndElement();
					openElements--;
				}
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
			// Counting is reset even if writing failed, so a later group starts from zero.
			localOpenElements = 0;
			isCountingLocalOpenElements = false;
		}
	}

	/**
	 * Ends and writes a closing tag to close out a session of logging.
	 */
	public void endDocument() {
		//we used out from the initial document creation
		if(out != null) {
			try {
				// Leaves out one element, the outermost. writeEndDocument closes any start tags
				// still open, so that root is closed there without extra indent.
				for(int i = 0; i < openElements - 1; i++) {
					out.writeCharacters("\n");
					for(int j = i; j < openElements - 1; j++) {
						out.writeCharacters("  ");
					}
					out.writeEndElement();
				}
				out.writeCharacters("\n");
				out.writeEndDocument();
				// openElements is reset so the next document starts at depth 0. The writer is
				// closed and fileString is cleared, so a later startDocument opens a new writer.
				if (isCountingLocalOpenElements) localOpenElements = 0;
				openElements = 0;
				out.flush();
				out.close();
				fileString = null;
			} catch (XMLStreamException e) {
					
				e.printStackTrace();
			}
		}
	}
}
