package org.selverio.internal.core.transformation.c.analysis.alias.hardekopf;

/**
 * Exception thrown for errors in abstract syntax tree node
 * generation or in points-to analysis.
 */
public class AliasException extends Exception {
}
