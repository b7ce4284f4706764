package org.selverio.internal.core.transformation.c.preprocessor.syntax;

/**
 * An entity hidden from the parser (code in a false branch, a macro that expands to nothing) but
 * still printed with its original text.
 */
public class RemovedCPPEntity extends CPPEntity
{
    private final ICPPEntity removedEntity;

    public RemovedCPPEntity(final ICPPEntity removedEntity)
    {
        this.removedEntity = removedEntity;
    }

    public ICPPEntity getRemovedEntity()
    {
        return removedEntity;
    }

    /** Without a guard of its own, the removed entity's guard applies (code hidden inside a header). */
    @Override
    public IPrintableCPPEntity getPreprocessorGuard()
    {
        final IPrintableCPPEntity guard = super.getPreprocessorGuard();
        return guard != null ? guard : removedEntity.getPreprocessorGuard();
    }

    @Override
    public int getLine()
    {
        // Line and text both come from the hidden entity, so it is reported and printed where the
        // original stood.
        return removedEntity.getLine();
    }

    @Override
    public void handleUsing(final ICPPDirectiveParserStrategy strategy) throws CPPSyntaxError
    {
        strategy.handle(this);
    }

    @Override
    public String toString()
    {
        // Printing uses this text, which is how hidden code keeps its original spelling.
        return removedEntity.toString();
    }
}
