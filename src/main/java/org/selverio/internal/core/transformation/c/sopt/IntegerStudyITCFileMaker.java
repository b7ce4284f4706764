package org.selverio.internal.core.transformation.c.sopt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.selverio.internal.core.transformation.c.analysis.type.Type;

public class IntegerStudyITCFileMaker 
{
	PrintWriter pw = null;
	String fileBeingStudied;
	static IntegerStudyITCFileMaker instance = null;
	
	/**
	 * Gets an instance of this singleton and creates it if it has not been created 
	 * @return The instance of this singleton
	 */
	public static IntegerStudyITCFileMaker getInstance()
	{
		if(instance == null)
		{
			instance = new IntegerStudyITCFileMaker();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	
	
	public void setFileBeingStudied(String fileBeingStudied)
	{
		this.fileBeingStudied = fileBeingStudied;
	}
	
	
	public String getFileBeingStudied()
	{
		return fileBeingStudied;
	}
	
	
	/**
	 * Opens in append mode, so earlier runs are kept. Only the first call opens a file; later
	 * names are ignored until closeFile.
	 */
	public void createFile(String fileName)
	{
		if(pw == null)
		{
			try
			{
				File file = new File(fileName);
				FileWriter fw = new FileWriter(file, true);
			    pw = new PrintWriter(fw);
			}
			catch(IOException e)
			{
				// On failure pw stays null, and writeLine will then throw.
				e.printStackTrace();
			}
		}
	}
	
	public void closeFile()
	{
		if(pw != null)
		{
			pw.close();
			pw = null;
		}
	}
	
	/**
	 * createFile must have succeeded first; pw is not checked here.
	 */
	public void writeLine(String line)
	{
		pw.println(line);
	}
	
	/**
	 * Prints the first part of the file
	 * @param fileName The file that this information is from
	 * @param functionName The function this information is from
	 * @param variableName The name of the variable this information is about
	 * @param kind The type of variable this token is
	 * @param declaredType The original declared type of the token
	 * @param useCount The number of times the token was used in an unsafe context
	 * @param typeChangedBooleanString A string representing whether a type change would be warranted
	 */
	public void printStartVariableInformation(String fileName, String functionName, String variableName, String kind, 
			String declaredType, String useCount, String typeChangedBooleanString, String typeChangedToString)
	{
		writeLine("=====================");
		writeLine("Filename: " + fileName);
		writeLine("Funcname: " + functionName);
		writeLine("Varname: " + variableName);
		writeLine("Kind: " + kind);
		writeLine("DeclaredType: " + declaredType);
		writeLine("Uses: " + useCount);
		writeLine("TypeChanged: " + typeChangedBooleanString);
		writeLine("TypeChangedTo: " + typeChangedToString);
		
	}
	
	/**
	 * Prints the information about a single use of a token in an unsafe context
	 * @param useType The type of change that SOPT would leed to occur
	 * @param useTypeCount The number of times this type of change occured
	 * @param useContext The context this type is in 
	 * @param useContextType The type of this context
	 * @param typeMismatches The number of type mismatches caused by this use 
	 * @param mismatchedTypes The mismatched types themselves
	 */
	public void printSingleUseInformation(String useType, int useTypeCount, String useContext, String useContextType, 
			int typeMismatches, ArrayList<Type> mismatchedTypes)
	{
		writeLine("**************");
		// The use type line is repeated once per occurrence, so a count of 3 writes it three times
		// and 0 writes none.
		for(int i = 0; i < useTypeCount; i++)
		{
			writeLine("UseType: " + useType);
		}
		writeLine("UseContext: " + useContext);
		writeLine("UseContextType: " + useContextType);
		writeLine("TypeMismatches: " + typeMismatches);
		for(Type type : mismatchedTypes)
			writeLine("Calculated Mismatched Types: " + type.toString().trim());
		writeLine("**************");
	}

	
	/**
	 * prints the final end line to the file
	 */
	public void printEndVariableInformation()
	{
		writeLine("=====================");
		// Flushes after each variable block so the appended file is complete even if closeFile is
		// never called.
		pw.flush();
	}
}
