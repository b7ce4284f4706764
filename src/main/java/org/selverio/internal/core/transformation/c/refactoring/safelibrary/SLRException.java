/*
 * Checked exception the safe-library replacers throw when a call cannot be rewritten; it carries
 * only a message.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

public class SLRException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public SLRException() {
        super();
    }
    
    public SLRException(final String message) {
        super(message);
    }
}
