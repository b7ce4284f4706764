package org.selverio.internal.core.transformation.c.vpg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.rephraserengine.core.vpg.VPGLog;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Collects the errors one analysis finds (name binding, call graph, parsing), each with the
 * token it concerns, or none. {@link #addTo(VPGLog)} forwards them into the VPG's log;
 * PreservationAnalysis reads them through {@link #getErrors()} to copy them into a
 * refactoring's error log.
 */
public class ErrorWarningLog {

	/**
	 * One error: its message and the token it concerns, null when it concerns no token.
	 */
	public static final class Entry {
		private final CTokenRef tokenRef;

		private final String message;

		private Entry(CTokenRef tokenRef, String message) {
			this.tokenRef = tokenRef;
			this.message = message;
		}

		public CTokenRef getTokenRef() {
			return tokenRef;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			// An entry without a token prints only its message; with one it prints, e.g., "unbound
			// name (/a.c, offset 12)".
			if (tokenRef == null)
				return message;
			return message + " (" + tokenRef.getFilename() + ", offset " + tokenRef.getOffset() + ")";
		}
	}

	private final List<Entry> errors = new ArrayList<Entry>();

	public void addError(CTokenRef where, String message) {
		errors.add(new Entry(where, message));
	}

	/**
	 * @return the errors in the order they were added
	 */
	public List<Entry> getErrors() {
		// The view is read-only but not a copy, so errors added later still show through it.
		return Collections.unmodifiableList(errors);
	}

	/**
	 * Writes every error, with its location, into the given VPG log.
	 */
	public void addTo(VPGLog<Token, CTokenRef> log) {
		// Each entry becomes one logError line, in the order the errors were added.
		for (final Entry entry : errors)
			log.logError(entry.toString());
	}
}
