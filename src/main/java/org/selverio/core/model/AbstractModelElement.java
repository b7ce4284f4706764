package org.selverio.core.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Base class for model elements: prints the element's description followed by its children,
 * each on a new line and indented by 4 spaces.
 */
public abstract class AbstractModelElement implements IModelElement {

	/** Returns the one-line description printed for this element. */
	protected abstract String getDescription();

	@Override
	public void printOn(PrintStream out) {
		out.print(getDescription());
		try {
			for (IModelElement child : getChildren()) {
				out.print("\n    ");
				// A child's own line breaks are indented too, so each level of nesting adds 4
				// spaces. For example, a grandchild's line starts with 8 spaces.
				out.print(child.toString().replace("\n", "\n    "));
			}
		} catch (IOException e) {
			// A failure to list the children is printed into the description itself rather than
			// thrown.
			e.printStackTrace(out);
		}
		out.flush();
	}

	@Override
	public String toString() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		printOn(new PrintStream(bs));
		return bs.toString();
	}
}
