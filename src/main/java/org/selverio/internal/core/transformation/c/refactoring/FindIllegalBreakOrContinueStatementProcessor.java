/*
 * Reports whether a C statement holds a break or continue that would leave it, meaning one not
 * caught by a loop or switch nested inside it. Each process method handles one statement kind and
 * recurses into child statements through processUsing, so the walk is depth-first and stops at the
 * first hit. Loop statements end the descent, because jumps in their bodies belong to them. The
 * only shared state is the insideSwitch flag, which is set while a switch body is walked and put
 * back afterwards. As a result a break counts only outside every visited switch, while a continue
 * counts wherever it is reached.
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

public class FindIllegalBreakOrContinueStatementProcessor implements ICStatementProcessor<Boolean, Throwable> {

    // True while the body of a switch inside the statement is walked.
    private boolean insideSwitch;

    @Override
    public Boolean process(CBreakStatement stmt) throws Throwable {
        // A break reached by this walk is not enclosed by any loop that was visited, so it counts
        // unless it lies in a visited switch, which it only exits.
        return !insideSwitch;
    }

    @Override
    public Boolean process(CCaseStatement stmt) throws Throwable {
        // The statement under the label is walked, so a break there exits the switch and a
        // continue at any depth under it counts.
        return stmt.getStatement() != null && stmt.getStatement().processUsing(this);
    }

    @Override
    public Boolean process(CCompoundStatement stmt) throws Throwable {
        // The list is replaced at once by the statement's own block items; a null list is treated
        // as an empty block and gives false.
        IASTListNode<ICBlockItem> blockItem = new ASTListNode<ICBlockItem>();
        blockItem = stmt.getBlockItemList();
        if (blockItem != null) {
            for (ICBlockItem block : blockItem) {
                // Only statements are visited; declarations and other block items are skipped. The
                // first item that reports true ends the scan, so later items are not walked.
                if (block instanceof ICStatement && ((ICStatement) block).processUsing(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean process(CContinueStatement stmt) throws Throwable {
        // A continue counts even inside a switch body, since a switch does not catch a continue;
        // for example switch (x) { case 1: continue; } reports true.
        return true;
    }

    @Override
    public Boolean process(CDefaultStatement stmt) throws Throwable {
        // Handled like a case label: the statement under default is walked, and a missing
        // statement gives false.
        return stmt.getStatement() != null && stmt.getStatement().processUsing(this);
    }

    @Override
    public Boolean process(CDoStatement stmt) throws Throwable {
        // Loop bodies are not entered, because any break or continue inside a do, for or while
        // belongs to that loop; the for and while handlers return false for the same reason.
        return false;
    }

    @Override
    public Boolean process(CExpressionStatement stmt) throws Throwable {
        // Expression, goto and return statements have no nested statements here, so they never
        // hold a break or continue.
        return false;
    }

    @Override
    public Boolean process(CForStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CGotoStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CIfStatement stmt) throws Throwable {
        // Statement is the then-branch and statement2 the else-branch, which is null without an
        // else. A bare break or continue in either branch is decided here before any recursion;
        // for if (c) break; outside a switch this returns true at once.
        if (stmt.getStatement() instanceof CBreakStatement && !insideSwitch)
            return true;
        if (stmt.getStatement() instanceof CContinueStatement)
            return true;
        if (stmt.getStatement2() instanceof CBreakStatement && !insideSwitch)
            return true;
        if (stmt.getStatement2() instanceof CContinueStatement)
            return true;

        // Otherwise each branch is walked in full, then-branch first, so a break inside a compound
        // or nested if branch is still found.
        if (stmt.getStatement() != null && stmt.getStatement().processUsing(this)) 
            return true;
        if (stmt.getStatement2() != null && stmt.getStatement2().processUsing(this)) 
            return true;

        return false;
    }

    @Override
    public Boolean process(CLabeledStatement stmt) throws Throwable {
        // A labeled break or continue is decided directly, with the same switch rule as a bare
        // one; any other labeled statement is walked.
        if ((stmt.getStatement() instanceof CBreakStatement && !insideSwitch) || stmt.getStatement() instanceof CContinueStatement) 
            return true;
        if (stmt.getStatement() != null && stmt.getStatement().processUsing(this))
            return true;
        return false;
    }

    @Override
    public Boolean process(CReturnStatement stmt) throws Throwable {
        return false;
    }

    @Override
    public Boolean process(CSwitchStatement stmt) throws Throwable {
        if (stmt.getStatement() != null) {
            // The switch body is walked with breaks taken as exiting this switch, so only a
            // continue in it reports true.
            boolean outerSwitch = insideSwitch;
            insideSwitch = true;
            boolean found = stmt.getStatement().processUsing(this);
            // Restoring the saved value rather than clearing it keeps a nested switch from ending
            // the outer switch's state. In switch (a) { case 1: switch (b) {...} break; } the
            // final break still sees true and is not counted.
            insideSwitch = outerSwitch;
            return found;
        }
        // A switch without a body has nothing to report.
        return false;
    }

    @Override
    public Boolean process(CWhileStatement stmt) throws Throwable {
        return false;
    }
}
