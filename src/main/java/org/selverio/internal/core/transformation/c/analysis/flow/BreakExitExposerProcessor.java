/*
 * Answers whether a node is break exposed, node kind by node kind, as a visitor returning Boolean.
 * Expressions, declarations, continue, goto, return and function entry and exit nodes answer
 * false. Break, loops, if and switch answer true. Case, default, labeled statements and function
 * definitions pass the question to the statement they hold through ControlFlow.isBreakExposed, so
 * nested answers come from repeated calls there. The compound statement carries the only real
 * rule: under a loop, if or switch any exposed item counts; elsewhere only the last item that is
 * not a trailing function exit does.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;

/*
 * Processor for ControlFlow.isBreakExposed(): decides for each kind of node whether it is break exposed.
 */
public class BreakExitExposerProcessor implements ICFlowNodeProcessor<Boolean, Error> {

    /**
     * An expression cannot hold a break by itself, so each expression kind here answers false;
     * only a statement expression, handled separately, can contain one.
     */
    @Override
    public Boolean process(final CArrayAccessExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CAssignmentExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CBinaryExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CCastExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CCommaExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CCompoundLiteralExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CConstantExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CDefinedExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CElementAccessExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CFunctionCallExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CIdentifierExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CPostfixUnaryExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CPrefixUnaryExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CSizeofExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CStringLiteralExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CTernaryExpression node) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CCompoundStatementExpression node) throws Error {
        // A statement expression holds statements inside an expression, so it is judged by its
        // compound statement through this class's own overload rather than through ControlFlow.
        return process(node.getCompoundStatement());
    }

    @Override
    public Boolean process(final CBreakStatement stmt) throws Error {
        // The base case that every other true answer in a compound statement's items comes from.
        return true;
    }

    @Override
    public Boolean process(final CCaseStatement stmt) throws Error {
        // Case labels, like default and labeled statements, are transparent and forward to the
        // statement they label.
        return ControlFlow.isBreakExposed(stmt.getStatement());
    }

    @Override
    public Boolean process(final CCompoundStatement stmt) throws Error {
        final IASTListNode<ICBlockItem> blockItemList = stmt.getBlockItemList();
        // inside a switch, if or loop, any break exposed child exposes this statement;
        // otherwise only the last item (ignoring trailing function exits) decides.

        if (blockItemList != null) {

            // Any of these five statement kinds among the ancestors, not only the direct parent,
            // selects the any-item rule; findNearestAncestor gives null when none is found.
            if (stmt.findNearestAncestor(CSwitchStatement.class) != null
                    || stmt.findNearestAncestor(CIfStatement.class) != null
                    || stmt.findNearestAncestor(CWhileStatement.class) != null
                    || stmt.findNearestAncestor(CDoStatement.class) != null
                    || stmt.findNearestAncestor(CForStatement.class) != null) {

                // Items are checked in order, and the first exposed one ends the search; if none
                // is exposed, control falls through to the final false.
                for (final ICBlockItem blockItem : blockItemList) {
                    // Each block item is cast to ICFlowNode for the call, so every item in the
                    // list must implement that interface.
                    if (ControlFlow.isBreakExposed((ICFlowNode) blockItem) == Boolean.TRUE) {
                        return true;
                    }
                }
            } else {
                // Trailing function exit nodes are skipped to find the real last statement. For
                // items [s1, s2, exit, exit], i goes from 4 to 3 to 2 and stops, so s2 at index 1
                // decides.
                int i = blockItemList.size();
                while (i > 1 && blockItemList.get(i - 1) instanceof CFunctionExitNode) {
                    i--;
                }
                // The i > 1 bound keeps index 0, so a list whose items from index 1 on are all
                // function exits is judged by its first item.
                final ICBlockItem blockItem = blockItemList.get(i - 1);

                return ControlFlow.isBreakExposed((ICFlowNode) blockItem);
            }
        }
        // Reached for a null block list, or when no item under a loop, if or switch is exposed.
        return false;
    }

    @Override
    public Boolean process(final CContinueStatement stmt) throws Error {
        // A continue leaves by another route; goto and return below are treated the same way.
        return false;
    }

    @Override
    public Boolean process(final CDefaultStatement stmt) throws Error {
        return ControlFlow.isBreakExposed(stmt.getStatement());
    }

    @Override
    public Boolean process(final CDoStatement stmt) throws Error {
        // Do loops are reported as exposed without looking at the body, and for, if, switch and
        // while below answer true in the same way.
        return true;
    }

    @Override
    public Boolean process(final CExpressionStatement stmt) throws Error {
        // An expression statement can expose a break only through a statement expression; the call
        // goes straight to that overload.
        if (stmt.getExpression() instanceof CCompoundStatementExpression) {
            return process((CCompoundStatementExpression) stmt.getExpression());
        } else {
            return false;
        }
    }

    @Override
    public Boolean process(final CForStatement stmt) throws Error {
        return true;
    }

    @Override
    public Boolean process(final CGotoStatement stmt) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CIfStatement stmt) throws Error {
        return true;
    }

    @Override
    public Boolean process(final CLabeledStatement stmt) throws Error {
        return ControlFlow.isBreakExposed(stmt.getStatement());
    }

    @Override
    public Boolean process(final CReturnStatement stmt) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CSwitchStatement stmt) throws Error {
        return true;
    }

    @Override
    public Boolean process(final CWhileStatement stmt) throws Error {
        return true;
    }

    @Override
    public Boolean process(final CFunctionEntryNode entryNode) throws Error {
        // Function entry and exit nodes, declarations, parameter declarations and init declarators
        // carry no statements, so they answer false.
        return false;
    }

    @Override
    public Boolean process(final CFunctionExitNode exitNode) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CDeclaration declaration) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CParameterDeclaration paramDeclaration) throws Error {
        return false;
    }

    @Override
    public Boolean process(final CFunctionDefinition funcDef) throws Error {
        // A function definition is judged by its body, which goes through the compound statement
        // rule above.
        return ControlFlow.isBreakExposed(funcDef.getCompoundStatement());
    }

    @Override
    public Boolean process(final CInitDeclarator cInitDeclarator) throws Error {
        return false;
    }
}
