/*
 * Holds helpers shared by the transformations: one sets the integer hierarchy to the ILP32 data
 * model, the other builds the set of C function names treated as sensitive.
 */
package org.selverio.internal.core.transformation.c.sopt;

import java.util.HashSet;

import org.selverio.internal.core.transformation.c.sopt.aic.intdata.DataSetType;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;

/** 
* This class brings together different utilities used by the different
* transformations.
* 
*
*/
public class SoptUtilities {
	/**
	 * Reinitializes the shared IntegerHierarchy singleton, so later rank lookups use ILP32 sizes,
	 * where int, long and pointers are 32 bits.
	 */
	public static void setDataSet() {
		IntegerHierarchy.getInstance().initialize(DataSetType.ILP32);
	}

	/**
	 * A new set is built on each call, so a caller may add or remove names without affecting other
	 * callers.
	 */
	public static HashSet<String> getSensitiveFunctions() {
		HashSet<String> sensitiveFunctions = new HashSet<String>();
		// unsafe functions 
		sensitiveFunctions.add("memcpy");
		sensitiveFunctions.add("memcat");
		sensitiveFunctions.add("strcpy");
		sensitiveFunctions.add("strcat");
		sensitiveFunctions.add("strncpy");
		sensitiveFunctions.add("strncat");

		// common functions 
		sensitiveFunctions.add("printHexCharLine");
		sensitiveFunctions.add("printHexUnsignedCharLine");
		sensitiveFunctions.add("printIntLine");
		sensitiveFunctions.add("printUnsignedLine");
		sensitiveFunctions.add("tcp_recv");
		sensitiveFunctions.add("printf");
		sensitiveFunctions.add("__builtin___memcpy_chk");
 
		return sensitiveFunctions;
	}
}
