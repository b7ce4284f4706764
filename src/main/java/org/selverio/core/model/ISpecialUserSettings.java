package org.selverio.core.model;

/**
 * Settings a model supplies to the language engines.
 */
public interface ISpecialUserSettings {

	boolean isFortranVPGLoggingEnabled();

	/**
	 * The in-memory model always returns 72 here, and four spaces for the indentation.
	 */
	int getFortranFixedFormCommentColumn();

	String getFortranDefaultIndentation();
}
