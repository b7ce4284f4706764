package org.selverio.internal.core.transformation.c.analysis.alias;

import java.util.HashSet;
import java.util.Set;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDirectDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterTypeList;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * Finds, for one function, which local variables (parameters included) have their address taken
 * and which receive such an address, as {@link AliasAnalysis} needs them. Every set holds the
 * declaration tokens of the variables.
 */
public final class AddressTakenAnalysis {

    /**
     * The result of the analysis of one function.
     */
    public static final class AddressTakenData {
        /** The function's local variables and parameters. */
        public final Set<Token> allLocalVariables = new HashSet<Token>();

        /** The local variables whose address is taken, such as {@code j} in {@code i = &j}. */
        public final Set<Token> givers = new HashSet<Token>();

        /**
         * The local variables that receive the address of a giver, such as {@code i} in
         * {@code i = &j}, directly or through another such variable ({@code k = i}).
         */
        public final Set<Token> takers = new HashSet<Token>();
    }

    private AddressTakenAnalysis() {
    }

    /**
     * Locals are collected first, because findLocal and resolve only return tokens already in
     * allLocalVariables. Givers are found before takers, because addTaker checks givers. A
     * function that takes no local's address ends with empty givers and takers.
     */
    public static AddressTakenData doAnalysis(final CFunctionDefinition function) {
        final AddressTakenData data = new AddressTakenData();
        collectLocalVariables(function, data);

        // &x, where the base of the operand is a local variable, e.g. x in &x, &x[2] or &x.f.
        for (final CPrefixUnaryExpression expr : function.findAll(CPrefixUnaryExpression.class)) {
            if (isAddressOf(expr)) {
                final Token local = findLocal(expr.getSubexpression(), data);
                if (local != null) {
                    data.givers.add(local);
                }
            }
        }

        // A variable receives an address when it is assigned or initialised with an expression
        // that takes the address of a local, or that reads a variable already holding one.
        boolean changed = true;
        // Repeats until a pass adds no taker, so chains are found whatever their order in the
        // text. For example, k = i written before i = &j marks k on the second pass. The loop ends
        // because takers only grows and holds only locals.
        while (changed) {
            changed = false;
            for (final CAssignmentExpression assignment : function.findAll(CAssignmentExpression.class)) {
                // The taker is the base of the target, so *p = &x or a[n] = &x marks p or a.
                changed |= addTaker(findLocal(assignment.getUnaryExpression(), data), assignment.getAssignmentExpression(), data);
            }
            for (final CInitDeclarator initDeclarator : function.findAll(CInitDeclarator.class)) {
                if (initDeclarator.getInitializer() != null) {
                    final Token local = DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator());
                    // Only locals can be takers. Any other declarator passes null, which addTaker
                    // ignores.
                    changed |= addTaker(data.allLocalVariables.contains(local) ? local : null, initDeclarator.getInitializer(), data);
                }
            }
        }
        return data;
    }

    private static void collectLocalVariables(final CFunctionDefinition function, final AddressTakenData data) {
        // The direct declarator may be null. The function then lists no parameters.
        final CDirectDeclarator directDeclarator = function.getDeclarator().getDirectDeclarator();
        final CParameterTypeList parameters = directDeclarator == null ? null : directDeclarator.getParameterTypeList();
        if (parameters != null && parameters.getParameterList() != null) {
            for (final CParameterDeclaration parameter : parameters.getParameterList()) {
                // A parameter without a declarator, such as the int in f(int), has no name to
                // record.
                if (parameter.getDeclarator() != null) {
                    addIfNotNull(data.allLocalVariables, DeclaratorUtil.getDeclaratorIdentifier(parameter.getDeclarator()));
                }
            }
        }
        // Old-style parameter declarations, then the declarations in the body.
        if (function.getDeclarationList() != null) {
            for (final ICDeclaration declaration : function.getDeclarationList()) {
                for (final CInitDeclarator initDeclarator : declaration.findAll(CInitDeclarator.class)) {
                    addIfNotNull(data.allLocalVariables, DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator()));
                }
            }
        }
        for (final CInitDeclarator initDeclarator : function.getCompoundStatement().findAll(CInitDeclarator.class)) {
            addIfNotNull(data.allLocalVariables, DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator()));
        }
    }

    private static void addIfNotNull(final Set<Token> set, final Token token) {
        if (token != null) {
            set.add(token);
        }
    }

    private static boolean isAddressOf(final CPrefixUnaryExpression expr) {
        return expr.getOperator() != null && expr.getSubexpression() != null
                && expr.getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND;
    }

    /**
     * Marks the local as a taker if the value holds an address of a giver or reads a taker.
     *
     * @return true if the local was not a taker before
     */
    private static boolean addTaker(final Token local, final IASTNode value, final AddressTakenData data) {
        // A taker is never added twice, so the result tells the caller's loop whether anything
        // changed.
        if (local == null || value == null || data.takers.contains(local)) {
            return false;
        }
        for (final CPrefixUnaryExpression expr : value.findAll(CPrefixUnaryExpression.class)) {
            // The address of a non-local resolves to null, which no set holds.
            if (isAddressOf(expr) && data.givers.contains(findLocal(expr.getSubexpression(), data))) {
                return data.takers.add(local);
            }
        }
        // Any read of a taker anywhere in the value counts, such as i in k = i + 1 or k = f(i).
        for (final CIdentifierExpression expr : value.findAll(CIdentifierExpression.class)) {
            if (data.takers.contains(resolve(expr.getIdentifier(), data))) {
                return data.takers.add(local);
            }
        }
        return false;
    }

    /**
     * The local variable at the base of an expression (its first identifier), or null.
     */
    private static Token findLocal(final IASTNode expr, final AddressTakenData data) {
        // The first identifier is the base: a in a[i], s in s.f, p in *p.
        final CIdentifierExpression identifier = expr == null ? null : expr.findFirst(CIdentifierExpression.class);
        return identifier == null ? null : resolve(identifier.getIdentifier(), data);
    }

    /**
     * The declaration of a name if it is one of the function's local variables, otherwise null.
     */
    private static Token resolve(final Token name, final AddressTakenData data) {
        // Of several declarations of the name, the first that is a local wins.
        for (final CTokenRef declaration : NameBinding.findDeclaration(name)) {
            final Token token = declaration.findToken();
            if (token != null && data.allLocalVariables.contains(token)) {
                return token;
            }
        }
        return null;
    }
}
