/*
 * Reports whether a C statement contains a return anywhere inside it. Each process method handles
 * one statement kind and recurses through processUsing into every child statement, including loop
 * and switch bodies. The walk is depth-first and stops at the first return found. It keeps no
 * state, so the answer depends only on the tree passed in.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CContinueStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CGotoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;

public class FindReturnStatementProcessor implements ICStatementProcessor<Boolean, Throwable> {

    @Override
    public Boolean process(CBreakStatement stmt) throws Throwable {
        // Break, continue, expression and goto statements cannot contain a return; the other
        // handlers below that return false at once do so for the same reason.
        return false;
    }

    @Override
    public Boolean process(CCaseStatement stmt) throws Throwable {
        // A return directly under the case label counts at once. Any other statement under the
        // label is searched as well.
        if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        }
        return stmt.getStatement() != null && stmt.getStatement().processUsing(this);
    }

    @Override
    public Boolean process(CCompoundStatement stmt) throws Throwable {
        // The list is replaced by the statement's own items; a null list is treated as an empty
        // block and gives false.
        IASTListNode<ICBlockItem> blockItem = new ASTListNode<ICBlockItem>();
        blockItem = stmt.getBlockItemList();
        if (blockItem != null) {
            for (ICBlockItem block : blockItem) {
                // Declarations and other non-statement items are skipped. The first statement that
                // reports true ends the scan, so in { x = 1; return; y = 2; } the last item is
                // never walked.
                if (block instanceof ICStatement && ((ICStatement) block).processUsing(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean process(CContinueStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CDefaultStatement stmt) throws Throwable {
        // Handled like a case label: a direct return counts, and otherwise the statement under
        // default is searched.
        if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        }
        return stmt.getStatement() != null && stmt.getStatement().processUsing(this);
    }

    @Override
    public Boolean process(CDoStatement stmt) throws Throwable {
        // A loop without a body gives false. A return in the body counts even if the loop might
        // run zero times, since only the presence of a return is tested. The for, while and switch
        // handlers work the same way.
        if (stmt.getStatement() == null) {
            return false;
        } else if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        } else {
            return stmt.getStatement().processUsing(this);
        }
    }

    @Override
    public Boolean process(CExpressionStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CForStatement stmt) throws Throwable {
        if (stmt.getStatement() == null) {
            return false;
        } else if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        } else {
            return stmt.getStatement().processUsing(this);
        }
    }

    @Override
    public Boolean process(CGotoStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CIfStatement stmt) throws Throwable {
        // Statement is the then-branch and statement2 the else-branch, which is null without an
        // else. Direct returns are tested first, and then each branch is walked, then-branch
        // first.
        if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        }
        if (stmt.getStatement2() instanceof CReturnStatement) {
            return true;
        }

        // Walking the branches finds returns nested deeper, as in if (a) { if (b) return; }.
        if (stmt.getStatement() != null && stmt.getStatement().processUsing(this)) {
            return true;
        }
        if (stmt.getStatement2() != null && stmt.getStatement2().processUsing(this)) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean process(CLabeledStatement stmt) throws Throwable {
        // The statement under the label is searched the same way as a loop body.
        if (stmt.getStatement() == null) {
            return false;
        } else if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        } else {
            return stmt.getStatement().processUsing(this);
        }
    }

    @Override
    public Boolean process(CReturnStatement stmt) throws Throwable {
        // This is the only handler that reports true by itself. Every other true result traces
        // back to it or to a direct CReturnStatement check.
        return true;
    }

    @Override
    public Boolean process(CSwitchStatement stmt) throws Throwable {
        // A switch body is searched like any other statement, so a return under any case or
        // default label counts.
        if (stmt.getStatement() == null) {
            return false;
        } else if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        } else {
            return stmt.getStatement().processUsing(this);
        }
    }

    @Override
    public Boolean process(CWhileStatement stmt) throws Throwable {
        if (stmt.getStatement() == null) {
            return false;
        } else if (stmt.getStatement() instanceof CReturnStatement) {
            return true;
        } else {
            return stmt.getStatement().processUsing(this);
        }
    }
}
