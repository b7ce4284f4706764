/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.util,
 * written from the project's callers: string helpers.
 */
package org.eclipse.rephraserengine.core.util;

import java.io.IOException;
import java.io.Reader;

/**
 * String utilities.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * Reads all characters from the given reader (which is then closed) into a string.
	 */
	public static String read(Reader reader) throws IOException {
		StringBuilder result = new StringBuilder();
		try {
			char[] buffer = new char[4096];
			for (int count = reader.read(buffer); count >= 0; count = reader.read(buffer))
				result.append(buffer, 0, count);
		} finally {
			reader.close();
		}
		return result.toString();
	}
}
