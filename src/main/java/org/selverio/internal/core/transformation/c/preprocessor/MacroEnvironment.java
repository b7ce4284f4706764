package org.selverio.internal.core.transformation.c.preprocessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.selverio.internal.core.transformation.c.eval.IMacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.DefineDirective;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.SingleConfigCPreprocessor;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.UndefDirective;

/**
 * The macros defined at some point of the program.
 * <p>
 * Copies are cheap, since the expander takes one for every entity: a copy shares the frozen
 * <code>base</code> map and copies only the recent changes, which are folded into a new base once
 * they grow.
 */
public class MacroEnvironment implements IMacroEnvironment
{
    /**
     * Once a copy is taken of an environment with more than this many changes, they are folded
     * into its base.
     */
    private static final int MAX_CHANGES = 64;

    /** Never modified once built; shared among copies. */
    private Map<String, DefineDirective> base;
    /** Definitions since <code>base</code> was built; a <code>null</code> value means undefined. */
    private HashMap<String, DefineDirective> changes;

    public MacroEnvironment()
    {
        this.base = Collections.emptyMap();
        this.changes = new HashMap<String, DefineDirective>();
    }

    public MacroEnvironment(final MacroEnvironment other)
    {
        // Folding happens in the source too, so its later copies share the new base; its lookups
        // do not change.
        other.foldChangesIfMany();
        this.base = other.base;
        // Changes are copied, so definitions in one copy never show in the other; the base is
        // shared because nothing writes to it.
        this.changes = new HashMap<String, DefineDirective>(other.changes);
    }

    private void foldChangesIfMany()
    {
        if (changes.size() <= MAX_CHANGES)
            return;
        // Folding builds a fresh map, since the old base may be shared by other copies.
        final HashMap<String, DefineDirective> folded = new HashMap<String, DefineDirective>(base);
        for (final Map.Entry<String, DefineDirective> change : changes.entrySet())
            if (change.getValue() == null)
                folded.remove(change.getKey());
            else
                folded.put(change.getKey(), change.getValue());
        // A null change must remove the key rather than store null, as base.get treats absence as
        // undefined.
        base = folded;
        changes = new HashMap<String, DefineDirective>();
    }

    /** GNU syntax that the C library keeps once <code>__GNUC__</code> is defined and the grammar does not take. */
    private static final String GNU_SYNTAX_DEFINED_AWAY = "#define __attribute__(...)\n#define __extension__\n#define __asm__(...)\n#define __asm(...)\n";

    /**
     * Asks gcc (<code>gcc -dM -E -</code>) for its predefined macros, then defines away
     * <code>__attribute__</code>, <code>__extension__</code>, <code>__asm__</code> and
     * <code>__asm</code>.  If gcc is missing or fails, the environment is empty.
     */
    public static MacroEnvironment determineFromGCC()
    {
        final MacroEnvironment env = new MacroEnvironment();
        try
        {
            final Process gcc = new ProcessBuilder("gcc", "-dM", "-E", "-")
                .redirectInput(new File("/dev/null"))
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = gcc.getInputStream())
            {
                in.transferTo(output);
            }
            if (!gcc.waitFor(60, TimeUnit.SECONDS) || gcc.exitValue() != 0)
                return env;
            // The defined-away macros are parsed after gcc's, so they replace any gcc definition
            // of the same names.
            for (final DefineDirective define : SingleConfigCPreprocessor.parseDefinitions("<built-in>", output.toString(StandardCharsets.UTF_8) + GNU_SYNTAX_DEFINED_AWAY))
                env.define(define);
        }
        catch (Exception e)
        {
            // Any failure drops the definitions already added and gives an empty environment.
            return new MacroEnvironment();
        }
        return env;
    }

    public void define(final DefineDirective define)
    {
        changes.put(define.getMacroName(), define);
    }

    public void undef(final UndefDirective undef)
    {
        // Null is stored instead of removing the key so the undef hides a definition still in the
        // base.
        changes.put(undef.getMacroNameToken().getText(), null);
    }

    /** @return the definition of the macro, or <code>null</code> if it is not defined */
    public DefineDirective get(final String macro)
    {
        // containsKey, not a null test, so an undef in the changes hides the base definition.
        return changes.containsKey(macro) ? changes.get(macro) : base.get(macro);
    }

    @Override
    public boolean contains(final String macro)
    {
        return get(macro) != null;
    }

    public boolean containsFunctionLikeMacro(final String macro)
    {
        final DefineDirective define = get(macro);
        return define != null && define.isFunctionLike();
    }

    public boolean containsObjectLikeMacro(final String macro)
    {
        final DefineDirective define = get(macro);
        return define != null && !define.isFunctionLike();
    }
}
