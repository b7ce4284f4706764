/*
 * Builds the text of name-binding diagnostics: static methods insert a given name, and for linkage
 * a pair of linkage words, into fixed error strings. Two getters return constant internal error
 * texts. No state changes, so calls may come in any order.
 */
package org.selverio.internal.core.transformation.c.syntax;

/**
 * Miscellaneous C grammar related text.
 *
 */
public class NameBindingErrorMessages
{

    // Begin Redefinition Error Messages
    // ---------------------------------
    public static String getRedefinitionErrorMessage(String token_name){
        // The name is quoted exactly as passed; a null name appears as the text null, through
        // string concatenation.
        return "error: redefinition of '" + token_name + "'";
    }

    public static String getParamErrorMessage(String token_name) {
        return "error: redefinition of parameter '" + token_name + "'";
    }

    public static String getStructErrorMessage(String token_name) {
        return "error: duplicate member '" + token_name + "'";
    }

    public static String getLabelErrorMessage(String token_name) {
        return "error: redefinition of label '" + token_name + "'";
    }

    public static String getETagErrorMessage(String token_name) {
        return "error: redeclaration of enumerator '" + token_name + "'";
    }

    public static String getTypeConflictErrorMessage(String token_name) {
        return "error: redefinition of '" + token_name + "' with a different type";
    }

    /**
     * Linkage related redeclaration errors.
     */
	public static String getLinkageConflictErrorMessage(String currentLinkage, String token_name,
                                                        String previousLinkage) {
		// Both linkage words are inserted unchanged; for example, static, x and extern give
		// "error: static declaration of 'x' follows extern declaration".
		return "error: " + currentLinkage + " declaration of '" + token_name + "' follows " + previousLinkage + " declaration";
	}

    /**
     * Only a conflict with extern gets a specific message, worded by which declaration came first;
     * every other case falls back to the general no-linkage message.
     */
    public static String getNoneLinkageErrorMessage(boolean isNoneAtFirst, boolean isConflictWithExtern,
                                                    String token_name){
        String error_message = null;

        if(isNoneAtFirst){
            if(isConflictWithExtern){
                error_message = "error: extern declaration of '" + token_name + "' follows declaration with no linkage";
            }
        }
        else{
            if(isConflictWithExtern){
                error_message = "error: declaration of '" + token_name + "' with no linkage follows extern declaration";
            }
        }
        // Null here whenever isConflictWithExtern is false, whatever isNoneAtFirst says, so for
        // example false and false yield the redeclaration text.
        if(error_message == null){
            error_message = "error: redeclaration of '" + token_name + "' with no linkage";
        }
        return error_message;

    }
    //---------------------------------
    // End Redefinition Error Messages

    //----------------------------------
    // Begin Internal Error Messages
    private static String ERROR_TYPE_NO_DECLARATOR ="Init declarator node does not have a declarator";
    private static String ERROR_SYMTAB_NO_TOKEN = "Symbol table entry does not resolve to a token";
    //----------------------------------

    //----------------------------------
    // Begin Internal Error Message Getters
    public static String getNoDeclError() { return ERROR_TYPE_NO_DECLARATOR; }
    public static String getSymtabNoTokenError() { return ERROR_SYMTAB_NO_TOKEN; }
    //----------------------------------
}
