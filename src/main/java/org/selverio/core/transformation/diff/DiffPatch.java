package org.selverio.core.transformation.diff;

import difflib.Chunk;
import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;
import difflib.myers.MyersDiff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Static helpers that build diffs and ed patches with difflib's Myers algorithm. String inputs are
 * split on the platform line separator.
 */
public class DiffPatch {
	
	/**
	 * Applies the diff of the two files to the original's lines, so the result is the revised
	 * file's lines joined with the platform separator. For example, lines ["a","b"] on Unix give
	 * "a\nb".
	 */
	public static String runDiff(File original, File revised) throws IOException, Exception{
		final String newLine = System.getProperty("line.separator");
		String patchedString = "";
		// The casts hold because makeListFromFile always builds an ArrayList.
		ArrayList<String> listOne=(ArrayList<String>) makeListFromFile(original);
		ArrayList<String> listTwo=(ArrayList<String>) makeListFromFile(revised);
		MyersDiff myersDiff = new MyersDiff();
		Patch patch = myersDiff.diff(listOne,listTwo);
		List<?> patched = patch.applyTo(listOne);
		StringBuilder sb = new StringBuilder();
		for(Object line : patched){
			sb.append(line);
			sb.append(newLine);
		}
		patchedString = sb.toString();
		// The separator is placed inside a character class, so any trailing run of its characters
		// is removed, not only whole separators. Trailing blank lines go as well: "a\n\n\n"
		// becomes "a".
		patchedString = patchedString.replaceAll("["+newLine+"]+$","");
		return patchedString;
	}

	/**
	 * Make an ed patch
	 * @param original the original file contents
	 * @param revised the revised file contents
	 * @return the ed patch
	 * @throws IOException
	 */
	public static String makeEDPatch (File original, File revised) throws IOException {
		
			ArrayList<String> originalList = (ArrayList<String>) makeListFromFile(original);

			ArrayList<String> revisedList = (ArrayList<String>) makeListFromFile(revised);

			return makeEDPatch(originalList, revisedList);
	
	}

	/**
	 * Make an ed patch
	 * @param original the original file contents
	 * @param revised the revised file contents
	 * @return the ed patch
	 */
	public static String makeEDPatch (String original, String revised) {
	
		final String newLine = System.getProperty("line.separator");
	
		// String.split drops trailing empty strings, so trailing blank lines take no part in the
		// diff.
		return makeEDPatch(Arrays.asList(original.split(newLine)), Arrays.asList(revised.split(newLine)));
	
	}

	/**
	 * Make an ed patch
	 * @param originalList the original list
	 * @param revisedList the revised list
	 * @return the ed patch
	 */
	public static String makeEDPatch (List<String> originalList, List<String> revisedList)
	{
		// create the difference
		MyersDiff myersDiff = new MyersDiff();

		String edPatch = null;

		Patch p = myersDiff.diff(originalList, revisedList);

		List<Delta> deltas = p.getDeltas();

		// Deltas are emitted last-first so that applying the ed commands in order does not shift
		// the line numbers of those not yet applied.
		Collections.reverse(deltas);

		StringBuilder sb = new StringBuilder();

		for(Delta d : deltas) {
			sb.append(toED(d));
		}

		edPatch = sb.toString();
		return edPatch;

	}


	/**
	 * Renders one delta as an ed command (line numbers of the original, 1-based).
	 */
	private static String toED(Delta delta) {
		Chunk original = delta.getOriginal();
		int first = original.getPosition() + 1, last = original.getPosition() + original.size();
		String range = first >= last ? String.valueOf(first) : first + "," + last;
		if (delta.getType() == Delta.TYPE.DELETE)
			return range + "d\n";
		StringBuilder sb = new StringBuilder(delta.getType() == Delta.TYPE.INSERT ? original.getPosition() + "a\n" : range + "c\n");
		for (Object line : delta.getRevised().getLines())
			sb.append(line).append('\n');
		return sb.append(".\n").toString();
	}


	/**
	 * Make a List from a file where each line of the file is an element of the list
	 * @param filename the filename
	 * @return the list of lines from the file
	 * @throws FileNotFoundException 
	 */
	public static List<?> makeListFromFile(File filename) throws FileNotFoundException{
		// A final line ending in a newline yields no extra empty element.
		Scanner s = new Scanner(filename);
		ArrayList<String> listFromFile = new ArrayList<String>();
		while(s.hasNextLine())
			listFromFile.add(s.nextLine());
		s.close();
		return listFromFile;
	}


	/**
	 * Make a unified diff
	 * @param originalString the original contents
	 * @param revisedString the revised contents
	 * @return a unified diff
	 * @throws IOException
	 */
	public static String makeUnifiedDiff(String originalString, String revisedString, String originalFileName, String revisedFileName) throws IOException{
		final String newLine = System.getProperty("line.separator");
		List<String> originalList = Arrays.asList(originalString.split(newLine));
		List<String> revisedList = Arrays.asList(revisedString.split(newLine));
		return makeUnifiedDiff(originalList, revisedList, originalFileName, revisedFileName);
	}

	/**
	 * Make a unified diff
	 * @param original the original contents
	 * @param revised the revised contents
	 * @return a unified diff
	 * @throws FileNotFoundException 
	 */
	public static String makeUnifiedDiff(File original, File revised) throws FileNotFoundException{
			
			ArrayList<String> originalList = (ArrayList<String>) makeListFromFile(original);

			ArrayList<String> revisedList = (ArrayList<String>) makeListFromFile(revised);

			return makeUnifiedDiff(originalList, revisedList, original.getName(), revised.getName());
	
	}

	
	
	/**
	 * Make a unified diff
	 * @param original the original contents
	 * @param revised the revised contents
	 * @return a unified diff
	 */
	public static String makeUnifiedDiff(List<String> original, List<String> revised, String originalFileName, String revisedFileName)
	{
		// create the difference
		String unifiedPatch = null;
		final String newLine = System.getProperty("line.separator");
		MyersDiff myersDiff = new MyersDiff();
		Patch patch = myersDiff.diff(original, revised);
		// Standard context size of 3.
		int stdContextSize = 3;
		// Each hunk carries up to 3 unchanged lines around a change. The header names come from
		// the arguments, not from the files.
		List<String> unifiedDiff = DiffUtils.generateUnifiedDiff(originalFileName, revisedFileName, original, patch, stdContextSize);

		StringBuilder sb = new StringBuilder();

		for(String line : unifiedDiff) {
			// Every line, including the last, ends with the separator.
			sb.append(line + newLine);
		}

		unifiedPatch = sb.toString();
		return unifiedPatch;
	}

}
