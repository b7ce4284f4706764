/*
 * Adds the statement "x = x;" for the selected local declarator x. The statement is inserted right
 * after the block item that declares x, in the nearest enclosing compound statement.
 * doCheckInitialConditions rejects declarators outside any compound statement. doTransform builds
 * and parses the statement text, places and indents it, and then checks that name bindings are
 * unchanged. getIndex reports the insertion slot recorded during doTransform.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class AddReflexiveAssignmentRefactoring extends CRefactoring {
    private CDeclarator declarator;
    private String reflex;
    /**
     * Slot of the declaring block item, set only when that item is found; it keeps its earlier
     * value, 0 at first, otherwise.
     */
    private int index;

    @Override
    public String getName() {
        return "Add Reflexive Assignment";
    }

    @Override
    public String getShortName() {
        return "addreflex";
    }

    @Override
    public Quality getQuality() {
        return Quality.IN_TESTING;
    }

    @Override
    protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        declarator = findSelected(CDeclarator.class, astOfFileInEditor);

        if (declarator == null) {
            fail("Please select a declarator.");
        }

        // Only declarators inside a block, such as a function body, can take the new statement.
        if (declarator.findNearestAncestor(CCompoundStatement.class) == null) {
            fail("Adding reflexive assignment for a global variable is not possible.");
        }

    }

    /**
     * This method is currently a no-op because
     * validation occurs upon declarator selection,
     * which the user must perform before running any transformation.
     */
    @Override
    protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {}

    @Override
    protected void doTransform(IErrorLog status, IProgressReporter pm) throws PreconditionFailure {
        NameBindingPreservationAnalysis preservation =
                new NameBindingPreservationAnalysis(fileInEditor);
        preservation.collectInitialNameBindings(astOfFileInEditor);

        IgnoredSubtreeEdgeFilter<Token> edgeFilter = new IgnoredSubtreeEdgeFilter<>();

        // The name is the declarator's identifier; for example, "*p" and "p[3]" give "p = p;".
        String variableTarget = DeclaratorUtil.getDeclaratorIdentifier(declarator).getText();
        reflex = variableTarget;
        reflex += " = " + variableTarget;
        reflex += ";";

        // The statement goes into the block that encloses the declarator, not necessarily the
        // function's outer body.
        IASTListNode<ICBlockItem> items = declarator.findNearestAncestor(
            CCompoundStatement.class).getBlockItemList();

        // Create list node when it is missing.
        if (items == null) {
            items = new ASTListNode<ICBlockItem>();
            declarator.findNearestAncestor(CCompoundStatement.class).setBlockItemList(items);
        }

        // Found by identity in the loop below; when it is not in the list, nothing is inserted.
        ICBlockItem item = declarator.findNearestAncestor(ICBlockItem.class);
        int k = 0;

        // Insert the assignment right after the block item holding the declarator.
        while (k < items.size()) {
            if (items.get(k) != item) {
                k++;
                continue;
            }

            index = k;
            Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
            try {
                // The statement text is lexed without a macro environment, so the name is taken
                // literally.
                ICStatement refAssign = new CParser(typedefs).parseStatement(new Lexer(reflex));
                // Indentation is copied from the next item when there is one, otherwise from the
                // declaring item. With 3 items and the declarator in the last one, index 2
                // supplies it.
                ICBlockItem indentSource = k + 1 < items.size() ? items.get(k + 1) : items.get(k);
                String indentation = indentSource.findFirstToken().getWhiteBefore();
                refAssign.findFirstToken().setWhiteBefore(indentation);
                // Inserting at k + 1 places the assignment directly after the declaring item.
                items.add(k + 1, refAssign);
                edgeFilter.determineFilteringEdges(refAssign);
            } catch (Exception e) {
                fail("The variable assignment is not valid." + e.getMessage());
            }
            // Stops after the first match so the statement is added once.
            break;
        }

        preservation.checkNameBindingPreservation(status, edgeFilter);

    }

    /**
     * Returns the recorded slot plus two, so a declaring item at slot 0 gives 2.
     */
    public int getIndex() {
        return index + 2;
    }

}
