package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.HashMap;
import java.util.Map;

/**
 * Common state of the entities that are not tokens: attributes, the preprocessor guard, and the
 * first and last tokens of the entity's expansion that reached the parser.
 */
public abstract class CPPEntity implements IPrintableCPPEntity
{
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private IPrintableCPPEntity guard = null;
    private CPPToken firstTokenInExpansion = null;
    private CPPToken lastTokenInExpansion = null;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(final String key)
    {
        // Unchecked: a wrong T fails with ClassCastException where the caller uses the value, not
        // here.
        return (T) attributes.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(final String key, final T defaultValue)
    {
        // containsKey, so a key stored with null gives null rather than the default.
        return attributes.containsKey(key) ? (T) attributes.get(key) : defaultValue;
    }

    @Override
    public void setAttribute(final String name, final Object value)
    {
        attributes.put(name, value);
    }

    @Override
    public Map<String, Object> getAllAttributes()
    {
        // The live map is returned; changes through it change the entity.
        return attributes;
    }

    @Override
    public IPrintableCPPEntity getPreprocessorGuard()
    {
        return guard;
    }

    @Override
    public void setPreprocessorGuard(final IPrintableCPPEntity guard)
    {
        this.guard = guard;
    }

    @Override
    public CPPToken getFirstTokenInExpansion()
    {
        return firstTokenInExpansion;
    }

    @Override
    public CPPToken getLastTokenInExpansion()
    {
        return lastTokenInExpansion;
    }

    /** Called in source order for each parser token this entity's expansion produced. */
    void noteTokenInExpansion(final CPPToken token)
    {
        // First is set once and last on every call, so calls must come in source order; with no
        // call both stay null.
        if (firstTokenInExpansion == null)
            firstTokenInExpansion = token;
        lastTokenInExpansion = token;
    }
}
