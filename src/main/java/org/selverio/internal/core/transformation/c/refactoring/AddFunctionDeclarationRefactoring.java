package org.selverio.internal.core.transformation.c.refactoring;

import java.util.Set;

import lombok.SneakyThrows;

import org.selverio.core.transformation.IErrorLog;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.Quality;
import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.preservation.CPPDependencePreservationAnalysis;
import org.selverio.internal.core.transformation.c.analysis.preservation.IgnoredSubtreeEdgeFilter;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.DeclaratorUtil;
import org.selverio.internal.core.transformation.c.syntax.generated.CDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExternalDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * Inserts a prototype for the selected function definition just before that definition in the
 * file's list of external declarations.
 */
public class AddFunctionDeclarationRefactoring extends CRefactoring {

    private ICExternalDeclaration extDeclaration, selectedDecl;
    private Token token;
    private CDeclarator declarator;

    @Override
    public String getName() {
        return "Add Function Declaration";
    }

    @Override
    public String getShortName() {
        return "AddFnDecl";
    }

    @Override
    public Quality getQuality() {
        return Quality.IN_DEVELOPMENT;
    }

    @Override
    protected void doCheckInitialConditions(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        extDeclaration = findSelected(ICExternalDeclaration.class, astOfFileInEditor);

        if (extDeclaration == null) {
            fail("Please select a function.");
        }
    }

    @Override
    protected void doValidateUserInput(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        IASTListNode<ICExternalDeclaration> externalDeclarations = 
                astOfFileInEditor.getExternalDeclarations();

        // Reset so that a failed or repeated validation never leaves the previous selection behind
        // for the transform to use.
        selectedDecl = null;

        // Only function definitions can produce a prototype; declarations, typedefs and globals
        // stop here with a fatal error.
        if (!(extDeclaration instanceof CFunctionDefinition)) {
            status.addFatalError("Please select a function definition.\n\n" 
                                 + extDeclaration.getClass().getSimpleName());
            return;
        }

        // The scan finds the top-level declaration equal to the selection, which is the node the
        // new prototype is inserted before.
        for (ICExternalDeclaration decl: externalDeclarations) {
            if (!decl.equals(extDeclaration)) {
                continue;
            }

            selectedDecl = decl;
            // The first declarator in a definition is the function's own declarator, whose
            // identifier names the function.
            declarator = selectedDecl.findFirst(CDeclarator.class);
            token = DeclaratorUtil.getDeclaratorIdentifier(declarator);

            Set<CTokenRef> checkOriginalDeclaration = NameBinding.findDeclaration(token);

            // If I find a name binding, no need to continue: a declaration already exists.
            if (!checkOriginalDeclaration.isEmpty()) {
                // A binding reported for the name is treated as an existing declaration, so this
                // is recorded as an error rather than a fatal one.
                status.addError("Declaration already exists");
                break;
            }
        }
    }

    @Override
    protected void doTransform(IErrorLog status, IProgressReporter pm)
            throws PreconditionFailure {
        // Preprocessor dependences are collected before the tree changes, so they can be compared
        // against the edited tree afterwards.
        CPPDependencePreservationAnalysis cppPres = new CPPDependencePreservationAnalysis(fileInEditor);
        cppPres.collectInitialCPPDependences(astOfFileInEditor);

        IgnoredSubtreeEdgeFilter<Token> edgeFilter = new IgnoredSubtreeEdgeFilter<>();

        IASTListNode<ICExternalDeclaration> externalDeclarations = 
                astOfFileInEditor.getExternalDeclarations();

        String newText = createFunctionDecl();

        try {
            Set<String> allTypedefsInFile = CParser.collectTypedefsFrom(astOfFileInEditor);

            // Lexing the prototype with the definition's macro environment lets macros used in its
            // signature expand the same way they do in the definition.
            MacroEnvironment macroEnv = (MacroEnvironment) selectedDecl
                    .findFirstToken().getAttribute("MACRO_ENVIRONMENT");
            ICDeclaration newDecl = new CParser(allTypedefsInFile)
                .parseDeclaration(CPPASTUtil.createLexer(newText, macroEnv));

            // Placing the prototype directly before the definition keeps it in the same
            // conditional and macro context; the prototype takes over the definition's leading
            // text (an #include line, comments, and with the preprocessor on the directives before
            // the definition), so it comes after that text.
            selectedDecl.findFirstToken().setWhiteBefore("\n\n");
            CPPASTUtil.movePrecedingEntities(selectedDecl.findFirstToken(), newDecl.findFirstToken(), false);
            externalDeclarations.insertBefore(selectedDecl, newDecl);
            edgeFilter.ignoreSubtree(newDecl);

        } catch (Exception e) {
            // Any parse or insertion failure becomes a precondition failure, so the refactoring
            // stops instead of leaving a half-built edit.
            throw new PreconditionFailure(e.getMessage());
        }

        cppPres.checkCPPDependencePreservation(status);
    }

    /**
     * Builds the text of a prototype for the selected function definition.
     */
    @SneakyThrows
    private String createFunctionDecl() {
        assert selectedDecl != null && selectedDecl instanceof CFunctionDefinition 
            && token != null && declarator != null;

        // remove CPP guards on a copy of the definition
        ICExternalDeclaration selectedDeclCopy = (ICExternalDeclaration) selectedDecl.clone();
        // The guards are removed on a copy so the definition in the editor's tree stays unchanged.
        CPPASTUtil.removeCPPGuards(selectedDeclCopy);

        String specifiers = 
            ((CFunctionDefinition) selectedDeclCopy).getDeclarationSpecifiers().toString();
        String whiteBefore = CPPASTUtil.getWhiteBefore(selectedDeclCopy.findFirstToken());

        // The specifiers text starts with the whitespace before the definition's first token;
        // it is cut off and put back in front of the whole prototype.
        String specifiersWithoutWhiteBefore = specifiers.substring(whiteBefore.length());

        // For example, "static int" with the declarator "f(int x)" gives "\n\nstatic int f(int
        // x);" when the definition follows a blank line.
        return whiteBefore + specifiersWithoutWhiteBefore + declarator.toString() + ";";
    }
}
