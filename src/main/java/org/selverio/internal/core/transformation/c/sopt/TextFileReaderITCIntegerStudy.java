/*
 * Scans the text held in filename line by line, discarding each line, then closes the scanner.
 */
package org.selverio.internal.core.transformation.c.sopt;

import java.util.Scanner;

public class TextFileReaderITCIntegerStudy {

   static String filename = "";
	public static void main(String[] args) {
		
		Scanner scan = new Scanner(filename);
		while (scan.hasNextLine()) {
			scan.nextLine();
			
		}
		scan.close();
	}
}
