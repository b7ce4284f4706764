package org.selverio.internal.core.transformation.c.analysis.alias;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.NullErrorLog;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * This class currently does a naive form of alias analysis.  Each local variable in the function is assigned an
 * "alias set":
 *
 * <ul>
 * <li>A local variable that may not be aliased (see {@link #mayBeAliased(Token)}) is in its own alias set, separate
 * from all others.</li>
 * <li>All other local variables live in alias set 0 together.</li>
 * <li>Non-local variables (e.g., elements in a struct/array or dereferences of a pointer) are also placed in alias
 * set 0.  It is the conservative assumption that each of these might alias each other.</li>
 * </ul>
 *
 * @see AddressTakenAnalysis
 */
public final class AliasAnalysis {
    /**
     * Queries treat a declaration as local only when its nearest enclosing function definition is
     * this exact object (an identity comparison).
     */
    private final CFunctionDefinition function;
    private final AddressTakenAnalysis.AddressTakenData addressTakenData;
    /**
     * Counts set 0 as well, so the value is always at least 1 after a successful analysis.
     */
    private int numAliasSets;
    private Map<Token, Integer> aliasSets;

    /**
     * Null means the analysis succeeded. When it is set, every query that resolves a variable
     * throws IllegalArgumentException with this text.
     */
    private String error;

    /**
     * Do the address taken analysis for the given function definition and compute the alias sets of its local
     * variables.
     *
     * @param function the C function to do alias analysis on.
     */
    public AliasAnalysis(final CFunctionDefinition function) {
        this(function, new NullErrorLog());
    }

    /**
     * Do the address taken analysis for the given function definition and compute the alias sets of its local
     * variables.
     *
     * @param function the C function to do alias analysis on.
     * @param errorLog the error log.
     */
    public AliasAnalysis(final CFunctionDefinition function, final IErrorLog errorLog) {
        this.function = function;
        // The address-taken data must exist before computeAliasSets runs, because mayBeAliased
        // reads its givers and takers.
        this.addressTakenData = AddressTakenAnalysis.doAnalysis(function);
        // computeAliasSets calls the public queries while construction is still running. Error is
        // still null at that point, so those queries are not rejected by the error check.
        this.computeAliasSets(errorLog);
    }

    /**
     * Return true if alias information is available for the function this object is analyzing.
     *
     * @return true if alias information is available for the function this object is analyzing; false otherwise.
     */
    public boolean isAliasInformationAvailable() {
        return this.error == null;
    }

    /**
     * Return the set of all local variables in the function being analyzed.
     *
     * @return the set of all local variables in the function being analyzed.
     */
    public Set<Token> getAllLocalVariables() {
        return Collections.unmodifiableSet(this.addressTakenData.allLocalVariables);
    }

    /**
     * Returns true if the given local variable may be aliased, i.e., if some local variable may point to it.
     *
     * @param localVariable the local variable of interest.
     * @return true if the given local variable may be aliased; false otherwise.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariable} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariable}.</li>
     * <li>There is more than one declaration for {@code localVariable}.</li>
     * <li>{@code localVariable} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    public boolean mayBeAliased(final Token localVariable) {
        return !this.getLocalVariablesThatMayPointTo(localVariable).isEmpty();
    }

    /**
     * Returns the set of local variables that may hold the address of {@code localVariable}.
     *
     * @param localVariable the local variable of interest.
     * @return the set of local variables that may point to {@code localVariable}.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariable} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariable}.</li>
     * <li>There is more than one declaration for {@code localVariable}.</li>
     * <li>{@code localVariable} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    public Set<Token> getLocalVariablesThatMayPointTo(final Token localVariable) {
        final Token declaration = this.resolveAsLocalVariable(localVariable);

        // The analysis does not track which taker holds which address. So any variable whose
        // address is taken may be pointed to by every taker.
        if (this.addressTakenData.givers.contains(declaration)) {
            return Collections.unmodifiableSet(this.addressTakenData.takers);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Returns the set of local variables that {@code localVariablePointer} may point to (i = &j gives {j} for i).
     *
     * @param localVariablePointer the local variable of interest.
     * @return the set of local variables that {@code localVariablePointer} may point to.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariablePointer} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariablePointer}.</li>
     * <li>There is more than one declaration for {@code localVariablePointer}.</li>
     * <li>{@code localVariablePointer} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    public Set<Token> getLocalVariablesThatMayBePointedToBy(final Token localVariablePointer) {
        // Called only for its argument checks. The returned set is the same for every valid
        // pointer.
        this.resolveAsLocalVariable(localVariablePointer);

        return Collections.unmodifiableSet(this.addressTakenData.givers);
    }

    /**
     * Resolves the argument to its declaration token and returns that.
     *
     * @param localVariable the local variable to resolve (as the name suggests).
     * @return the declaration of the argument.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariable} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariable}.</li>
     * <li>There is more than one declaration for {@code localVariable}.</li>
     * <li>{@code localVariable} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    private Token resolveAsLocalVariable(final Token localVariable) {
        if (localVariable == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        // After a failed analysis every query refuses to answer, rather than answering from
        // partially built alias sets.
        if (this.error != null) {
            throw new IllegalArgumentException(this.error);
        }

        final Set<CTokenRef> decls = NameBinding.findDeclaration(localVariable);
        if (decls.isEmpty()) {
            throw new IllegalArgumentException("A declaration could not be found for " + localVariable.getText());
        }

        if (decls.size() > 1) {
            throw new IllegalArgumentException(localVariable.getText() + " has multiple declarations");
        }

        // A reference may still fail to map back to a token, so null is checked separately from an
        // empty result.
        final Token declaration = decls.iterator().next().findToken();
        if (declaration == null) {
            throw new IllegalArgumentException("A declaration could not be found for " + localVariable.getText());
        } else if (declaration.findNearestAncestor(CFunctionDefinition.class) != this.function) {
            throw new IllegalArgumentException(localVariable.getText()
                    + " is not a local variable in the function this AliasAnalysis object has analyzed");
        }

        return declaration;
    }

    /**
     * This method builds up {@link #aliasSets} by differentiating local variables that may be aliased (all put in
     * alias set 0) from those that may not (each given its own alias set).  On failure, {@link #error} is set and
     * reported to the error log.
     *
     * @param errorLog the error log.
     */
    private void computeAliasSets(final IErrorLog errorLog) {
        // Rebuilt from scratch, so the alias-set numbering depends only on this pass.
        this.aliasSets = new HashMap<>();
        // Set 0 is reserved for aliased and non-local variables, so private sets are numbered from
        // 1. Example: locals a (address taken), b and c give a:0, b:1, c:2 and numAliasSets 3.
        // Which of b and c gets 1 depends on set iteration order.
        this.numAliasSets = 1;

        for (final Token localVariable : this.getAllLocalVariables()) {
            try {
                if (this.mayBeAliased(localVariable)) {
                    this.aliasSets.put(localVariable, 0);
                } else {
                    this.aliasSets.put(localVariable, this.numAliasSets);
                    ++this.numAliasSets;
                }
            } catch (final IllegalArgumentException e) {
                // The translation unit supplies the text and the file name that the error log
                // reports against.
                final CTranslationUnit tu = localVariable.findNearestAncestor(CTranslationUnit.class);

                this.error = String.format(
                        "Alias information is not available for %s: %s",
                        DeclaratorUtil.getDeclaratorIdentifier(this.function.getDeclarator()),
                        e.getMessage());
                errorLog.addError(this.error,
                        localVariable.getOffset(),
                        localVariable.getLength(),
                        tu.toString(),
                        CVPG.getInstance().getFilenameCorrespondingTo(tu));

                // Stops at the first failure. The partly filled map cannot be read afterwards,
                // because every query checks error first.
                return;
            }
        }

        // Reaching here means every local variable received a set.
        this.error = null;
    }

    /**
     * Returns the number of alias sets.
     *
     * @return the number of alias sets.
     * @throws IllegalArgumentException if alias information is not available for the function this object analyzed
     * (see {@link #isAliasInformationAvailable()}).
     */
    public int getNumberOfAliasSets() {
        if (this.error != null) {
            throw new IllegalArgumentException(this.error);
        }

        return this.numAliasSets;
    }

    /**
     * Returns the alias set for a dereference.  For example, {@code *i}'s set is just the non-local variable alias set
     * so return 0.  But note that just because there is one local alias set for non-local variables doesn't mean that
     * they all alias each other.
     *
     * @param localVariablePointer the local variable to check for.
     * @return the alias set of the dereference of {@code localVariablePointer}.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariablePointer} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariablePointer}.</li>
     * <li>There is more than one declaration for {@code localVariablePointer}.</li>
     * <li>{@code localVariablePointer} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    public int getAliasSetForDereferenceOfLocalVariable(final Token localVariablePointer) {
        this.resolveAsLocalVariable(localVariablePointer);
        return 0;
    }

    /**
     * Returns the alias set for {@code localVariable}.
     *
     * @param localVariable the local variable of interest.
     * @return the alias set of {@code localVariable}.
     * @throws IllegalArgumentException if any of the following conditions are true.
     * <ul>
     * <li>There is a problem doing alias analysis.</li>
     * <li>{@code localVariable} is {@code null}.</li>
     * <li>A declaration cannot be found for {@code localVariable}.</li>
     * <li>There is more than one declaration for {@code localVariable}.</li>
     * <li>{@code localVariable} is not a local variable of the function being analyzed.</li>
     * </ul>
     */
    public int getAliasSetForLocalVariable(final Token localVariable) {
        final Token declaration = this.resolveAsLocalVariable(localVariable);
        // The map is keyed by the tokens from getAllLocalVariables, so a value exists only when
        // the resolved declaration is one of those tokens. Unboxing a missing value throws
        // NullPointerException.
        return this.aliasSets.get(declaration);
    }

    /**
     * Returns the alias set for a non-local variable.  It is the conservative to say that all of them may alias each
     * other.  Additionally, since we are mapping all non-local variables to the same alias set, just return that one
     * alias set ID (0).
     *
     * @param variable the non-local variable of interest.
     * @return the alias set of {@code variable}.
     */
    public int getAliasSetForNonLocalVariable(final Token variable) {
        // The argument is not consulted. Every non-local variable shares set 0.
        return 0;
    }
}
