package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.Map;

/**
 * Something that carries named attributes, such as "MACRO_ENVIRONMENT" on preprocessor entities
 * and AST nodes.
 */
public interface IAttributable
{
    <T> T getAttribute(String key);

    <T> T getAttribute(String key, T defaultValue);

    /**
     * Keys in use here include "hideSet", a set of macro names, and "MACRO_ENVIRONMENT".
     */
    void setAttribute(String name, Object value);

    Map<String, Object> getAllAttributes();
}
