package org.selverio.internal.core.transformation.c.preprocessor.syntax;

/**
 * A preprocessing error, such as an include file that cannot be found or a malformed macro call.
 * The message names the file and line of the entity where it occurred, when there is one.
 */
public class CPPSyntaxError extends Exception
{
    private static final long serialVersionUID = 1L;

    public CPPSyntaxError(final String message, final ICPPEntity entity)
    {
        this(message, entity, null);
    }

    public CPPSyntaxError(final String message, final ICPPEntity entity, final Throwable cause)
    {
        super(describe(message, entity), cause);
    }

    private static String describe(final String message, final ICPPEntity entity)
    {
        // A null message falls back to a generic text, so the message never begins with "null".
        final String text = message == null ? "Preprocessor syntax error" : message;
        if (entity == null)
            return text;
        final String file = entity instanceof CPPToken ? ((CPPToken) entity).getFilename()
                          : entity instanceof CPPDirective ? ((CPPDirective) entity).getPoundToken().getFilename()
                          : null;
        return text + " (" + (file == null ? "" : file + ":") + "line " + entity.getLine() + ")";
    }
}
