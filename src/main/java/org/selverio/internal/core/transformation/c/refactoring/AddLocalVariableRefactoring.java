/*
 * Adds a C declaration typed by the user as a local variable inside the selected function. The
 * steps run in order: doCheckInitialConditions finds the function, setDeclaration stores the text,
 * and doValidateUserInput parses it into variableDecl. doTransform then inserts that parsed node
 * into a block item list and records where its first declarator landed. Name bindings are recorded
 * before the insertion and compared after it, ignoring the new specifiers. The optional block item
 * chooses the list and slot; without it the declaration becomes the first item of the function
 * body.
 */
package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.core.transformation.UserInputString;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.analysis.preservation.NameBindingPreservationAnalysis;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.ASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CStructOrUnionSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclarationSpecifier;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Adds a new local variable declaration to the function selected by the user
 * in the editor.
 */
public class AddLocalVariableRefactoring extends CRefactoring {

    /**
     * Upper bound on the entered text, checked before parsing; the length includes the semicolon
     * that setDeclaration may have appended.
     */
    private static final int MAX_DECL_LENGTH_IN_CHARS = 4096;

    /** If no block item is selected, then the new local variable will be declared at
     * the top of the function. */
    private ICBlockItem blockItem;

    /**
     * Set by doCheckInitialConditions; its macro environment is used for parsing, and its body
     * gets the declaration when no block item is set.
     */
    private CFunctionDefinition function;

    private String variableDeclString; // the string user enters

    private CDeclaration variableDecl; // the parsed AST node of the string user enters

    /**
     * Stays null until doTransform has inserted the declaration; getNewDeclarationPosition depends
     * on this.
     */
    private CTokenRef newDeclaratorPosition = null;

    @Override
    public String getName() {
        return "Add Local Variable";
    }

    @Override
    public String getShortName() {
        return "addlocal";
    }

    @Override
    public Quality getQuality() {
        return Quality.IN_TESTING;
    }

    @Override
    protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        function = findSelected(CFunctionDefinition.class, astOfFileInEditor);
        if (function == null) {
            fail("Please select a function.");
        }
    }

    @UserInputString(label = "Declaration:",
            prompt = "Please enter a variable declaration to add (such as \"int i\" or \"const char *string\")")
    public void setDeclaration(String declaration) {
        this.variableDeclString = declaration;

        // The parser expects a complete declaration, so "int i" becomes "int i;" while "int i;" is
        // left as it is.
        if (!variableDeclString.endsWith(";")) {
            variableDeclString += ";";
        }
    }

    /**
     * Variable decl should be a valid C declaration.
     */
    @Override
    protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        try {
            if (variableDeclString.length() > MAX_DECL_LENGTH_IN_CHARS) {
                fail(String.format("The variable declaration is too long: it may not be longer than %d characters.", MAX_DECL_LENGTH_IN_CHARS));
            }

            // Typedef names from the file are passed to the parser so that a declaration such as
            // "size_type n" parses with size_type as a type. The lexer uses the function's macro
            // environment, so macros expand as they would at the function.
            Set<String> typedefs = CParser.collectTypedefsFrom(astOfFileInEditor);
            variableDecl = (CDeclaration) new CParser(typedefs).parseDeclaration(CPPASTUtil.createLexer(variableDeclString,
                    (MacroEnvironment) function.findFirstToken().getAttribute("MACRO_ENVIRONMENT")));
        } catch (Exception e) {
            // Any parse failure, including a failed cast to CDeclaration, is reported as an
            // invalid declaration.
            fail("The variable declaration is not valid.\n" + e.getMessage());
        }
    }

    /**
     * Inserts the entered declaration inside the function definition.
     */
    @Override
    protected void doTransform(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        // Bindings are collected before the AST changes, so the check at the end compares them
        // with the bindings after the insertion.
        NameBindingPreservationAnalysis preservation =
                new NameBindingPreservationAnalysis(fileInEditor);
        preservation.collectInitialNameBindings(astOfFileInEditor);

        IgnoredSubtreeEdgeFilter<Token> edgeFilter = new IgnoredSubtreeEdgeFilter<>();
        edgeFilter = edgesFiltered(edgeFilter);

        // The function body may have no block item list at all, for example in "void f() {}".
        IASTListNode<ICBlockItem> items = function.getCompoundStatement().getBlockItemList();

        // If there is no list, create one
        if (items == null) {
            // Create list node
            items = new ASTListNode<ICBlockItem>();
            function.getCompoundStatement().setBlockItemList(items);
        }

        int index = 0;

        // Place variableDecl at the position of the previous statement new local variable should be inserted after
        if (blockItem != null) {
            // The chosen item may sit in a nested block, so that block's own list is used instead
            // of the function body's list.
            items = blockItem.findNearestAncestor(CCompoundStatement.class).getBlockItemList();

            // Items are compared by identity; when the chosen item is not in the list, index stays
            // 0 and the declaration goes first.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == getBlockItemToInsertVariableAfter()) {
                    index = i;
                    break;
                }
            }
        }

        // prep indentation for the Add Local Var refactoring

        String indentation = "";

        if (items.isEmpty()) {
            // An empty list has no neighbour to copy indentation from, so a newline and one tab
            // are used.
            indentation = "\n\t";
        }

        else {
            indentation = items.get(index).findFirstToken().getWhiteBefore();
        }

        variableDecl.findFirstToken().setWhiteBefore(indentation);

        // Adding at index puts the declaration in that slot and moves the item that was there one
        // place later.
        items.add(index, variableDecl);

        // need to recompute offsets, in order to get the name position
        CVPG.recomputeTokenOffsets(astOfFileInEditor);
        CDeclarator decl = ((CDeclaration) items.get(index)).getInitDeclaratorList().get(0).getDeclarator();
        newDeclaratorPosition = new CTokenRef(fileInEditor.getFullPath(),
                CPPASTUtil.findOffsetForToken(astOfFileInEditor, decl.findFirstToken()), decl.getLength());

        // Edge cases handled via ignoreSubtree()
        preservation.checkNameBindingPreservation(status, edgeFilter);

    }

    /**
     * The new specifiers create bindings that did not exist before. Their subtrees are ignored so
     * the preservation check does not report them. For a struct or union as the first specifier,
     * its tag identifier is also ignored.
     */
    private IgnoredSubtreeEdgeFilter<Token> edgesFiltered(IgnoredSubtreeEdgeFilter<Token> edgeFilter) {

        if (variableDecl.getDeclarationSpecifiers().get(0) instanceof CStructOrUnionSpecifier) {
            edgeFilter.ignoreSubtree(((CStructOrUnionSpecifier) variableDecl
                .getDeclarationSpecifiers().get(0)).getIdentifier());
        }

        for (ICDeclarationSpecifier decl : variableDecl.getDeclarationSpecifiers()) {
            edgeFilter.ignoreSubtree(decl);
        }

        return edgeFilter;
    }

    public CTokenRef getNewDeclarationPosition() {
        if (newDeclaratorPosition == null) {
            // Callers may ask for the position only after doTransform has finished.
            throw new IllegalArgumentException("Refactoring must be run before you can get the position of the new declarator");
        }
        return newDeclaratorPosition;
    }

    /**
     * @return the ICBlockItem to insert the variable after
     */
    public ICBlockItem getBlockItemToInsertVariableAfter() {
        return blockItem;
    }

    /**
     * Sets the ICBlockItem to insert the variable after
     */
    public void setBlockItemListToInsertVariableAfter(ICBlockItem block) {
        blockItem = block;
    }

    /**
     * @return the declarator for the variable that was added
     */
    public CDeclarator getDeclarator() {
        // Returns only the first declarator, the same one whose position doTransform records.
        return variableDecl.getInitDeclaratorList().get(0).getDeclarator();
    }

}
