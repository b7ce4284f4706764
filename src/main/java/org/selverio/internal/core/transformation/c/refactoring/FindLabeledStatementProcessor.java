/*
 * Searches a C statement for a labeled statement and returns the first one found, or null if there
 * is none. Each process method handles one statement kind. Leaf statements return null, loop and
 * switch statements return a body that is itself labeled or else recurse into it, and compound
 * statements scan their items in order. The walk is depth-first and the class has no fields, so
 * the result depends only on the tree passed in. How deep the search goes depends on the statement
 * kind: the case, default and if handlers stop at fixed depths, as noted at each.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import org.selverio.internal.core.transformation.c.syntax.ICStatementProcessor;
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

public class FindLabeledStatementProcessor implements ICStatementProcessor<ICBlockItem, Throwable> {

    @Override
    public ICBlockItem process(CBreakStatement stmt) throws Throwable {
        // Break, continue, expression, goto and return statements hold no nested statement, so
        // they yield null.
        return null;
    }

    @Override
    public ICBlockItem process(CCaseStatement stmt) throws Throwable {
        // Only the statement directly under the case label is checked and it is not recursed into,
        // so case 1: { L: x; } yields null.
        ICStatement caseStmt = stmt.getStatement();
        if (caseStmt instanceof CLabeledStatement) {
            return caseStmt;
        }
        return null;
    }

    @Override
    public ICBlockItem process(CCompoundStatement stmt) throws Throwable {
        IASTListNode<ICBlockItem> items = stmt.getBlockItemList();
        if (items != null) {
            for (ICBlockItem item : items) {
                // A labeled item is returned without looking inside it. Other statements are
                // searched recursively and the first non-null result ends the scan; declarations
                // and other non-statement items are skipped.
                if (item instanceof CLabeledStatement) {
                    return item;
                } else if (item instanceof ICStatement) {
                    if (((ICStatement) item).processUsing(this) != null) {
                        // The search runs a second time to produce the return value. Because the
                        // walk keeps no state, it returns the same item the check above found.
                        return ((ICStatement) item).processUsing(this);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ICBlockItem process(CContinueStatement stmt) throws Throwable {
        return null;
    }

    @Override
    public ICBlockItem process(CDefaultStatement stmt) throws Throwable {
        // As with a case label, only the immediate statement under default is checked.
        ICStatement defaultStmt = stmt.getStatement();
        if (defaultStmt instanceof CLabeledStatement) {
            return defaultStmt;
        }
        return null;
    }

    @Override
    public ICBlockItem process(CDoStatement stmt) throws Throwable {
        ICStatement doStmt = stmt.getStatement();
        if (doStmt != null) {
            // A labeled body is returned as is, any other body is searched, and a missing body
            // gives null. The for, switch and while handlers follow the same pattern.
            if (doStmt instanceof CLabeledStatement) {
                return doStmt;
            }
            return doStmt.processUsing(this);
        }
        return null;
    }

    @Override
    public ICBlockItem process(CExpressionStatement stmt) throws Throwable {
        return null;
    }

    @Override
    public ICBlockItem process(CForStatement stmt) throws Throwable {
        ICStatement forStmt = stmt.getStatement();
        if (forStmt != null) {
            if (forStmt instanceof CLabeledStatement) {
                return forStmt;
            }
            return forStmt.processUsing(this);
        }
        return null;
    }

    @Override
    public ICBlockItem process(CGotoStatement stmt) throws Throwable {
        return null;
    }

    @Override
    public ICBlockItem process(CIfStatement stmt) throws Throwable {
        // Both branches are checked for a direct label before either is searched, so in if (c) {
        // L1: a; } else L2: b; the else label L2 is returned ahead of L1.
        ICStatement ifStmt = stmt.getStatement();
        if (ifStmt instanceof CLabeledStatement) {
            return ifStmt;
        }

        ICStatement ifStmt2 = stmt.getStatement2();
        if (ifStmt2 instanceof CLabeledStatement) {
            return ifStmt2;
        }

        // Only compound branches are descended into. A nested if, loop or switch used directly as
        // a branch is not searched, so if (c) while (d) L: x; yields null.
        if (ifStmt instanceof CCompoundStatement) {
            ICBlockItem found = ifStmt.processUsing(this);
            if (found != null) {
                return found;
            }
        }

        if (ifStmt2 instanceof CCompoundStatement) {
            // The else-branch result is returned even when null, which then means neither branch
            // holds a label.
            return ifStmt2.processUsing(this);
        }
        return null;
    }

    @Override
    public ICBlockItem process(CLabeledStatement stmt) throws Throwable {
        // A labeled statement is itself the result; the statement under its label is not searched.
        return stmt;
    }

    @Override
    public ICBlockItem process(CReturnStatement stmt) throws Throwable {
        return null;
    }

    @Override
    public ICBlockItem process(CSwitchStatement stmt) throws Throwable {
        ICStatement switchStmt = stmt.getStatement();
        if (switchStmt != null) {
            if (switchStmt instanceof CLabeledStatement) {
                return switchStmt;
            }
            return switchStmt.processUsing(this);
        }
        return null;
    }

    @Override
    public ICBlockItem process(CWhileStatement stmt) throws Throwable {
        ICStatement whileStmt = stmt.getStatement();
        if (whileStmt != null) {
            if (whileStmt instanceof CLabeledStatement) {
                return whileStmt;
            }
            return whileStmt.processUsing(this);
        }
        return null;
    }
}
