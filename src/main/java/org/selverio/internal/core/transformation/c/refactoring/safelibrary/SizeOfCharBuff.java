/*
 * Builds a C expression for the size in bytes of a buffer that appears inside a call or an
 * assignment. getSizeExpression gets the size as C source text from getSizeString and parses it
 * back into an expression tree, using the typedef names collected from the buffer. getSizeString
 * strips casts, picks a processor by the buffer's unqualified type, and passes along the nearest
 * enclosing call or assignment as the point where the search for definitions ends. Arrays become a
 * sizeof, the address of a struct becomes a sizeof of that struct, and a pointer becomes a
 * malloc_usable_size call only when alias analysis and the reaching definitions show it holds an
 * allocator result. Every case that cannot be settled ends in an SLRException rather than a guess.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.Set;

import org.eclipse.rephraserengine.core.util.Pair;
import org.selverio.internal.core.transformation.c.analysis.alias.HardekopfAliasAnalysis;
import org.selverio.internal.core.transformation.c.analysis.alias.hardekopf.AliasToken;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionEntryNode;
import org.selverio.internal.core.transformation.c.analysis.flow.CFunctionExitNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNode;
import org.selverio.internal.core.transformation.c.analysis.flow.ICFlowNodeProcessor;
import org.selverio.internal.core.transformation.c.analysis.reachingdefinition.ReachingDefinitionAnalysis;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.StructType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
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
import org.selverio.internal.core.transformation.c.syntax.generated.CInitializer;
import org.selverio.internal.core.transformation.c.syntax.generated.CLabeledStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CParameterDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CReturnStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * This class is used for constructing the size of expressions (character buffers and memory). Use of
 * the constructed expressions depends on the library usage, hence you have to make
 * sure that the expression matches the semantics that you want to use it for.
 */
public final class SizeOfCharBuff {

    /**
     * Constructs an {@link ICExpression} which can be skimmed by an hypothetical size checker (in
     * the function call) for this character buffer.
     * 
     * @param buffer  The character buffer for which we want to construct the size.
     * @return  an {@linkplain ICExpression} containing the size.
     * @throws SLRException
     */
    public static ICExpression getSizeExpression(ICExpression buffer) throws SLRException {
        // The size is built as plain source text first, so the builders can splice in the printed
        // text of operands; an SLRException from this step is thrown before the try and propagates
        // unchanged.
        String sizeOf = getSizeString(buffer);
        try {
            // The parser is given the typedef names because C expressions cannot be parsed without
            // knowing which identifiers name types, for example a cast such as "(size_t) n" copied
            // from an offset operand.
            Set<String> typedefs = CParser.collectTypedefsFrom(buffer);
            return new CParser(typedefs).parseExpression(new Lexer(sizeOf));
        } catch (Exception e) {
            // Any failure while collecting typedefs or parsing, whatever its exception type, is
            // reported with this single message.
            throw new SLRException("Could not parse size of expression.");
        }
    }

    /**
     * This does the actual mechanics behind constructing the size of expression.
     * @param buffer buffer for which we have to construct the size
     * @return  the constructed size
     * @throws SLRException
     */
    private static String getSizeString(ICExpression buffer) throws SLRException {
        // Find nearest parent call or assignment
        ICExpression stopPoint = buffer.findNearestAncestor(CFunctionCallExpression.class);
        // A call ancestor is taken even when an assignment lies nearer to the buffer; the chosen
        // node later bounds the scan over reaching definitions in the pointer case.
        if (stopPoint == null) {
            stopPoint = buffer.findNearestAncestor(CAssignmentExpression.class);
            if (stopPoint == null) {
                // A buffer with neither ancestor, such as one used only in a condition, cannot be
                // sized by this class.
                throw new SLRException("Could not find CFunctionCallExpression or CAssignmentExpression for this buffer.");
            }
        }
        // Strip cast
        for (; (buffer instanceof CCastExpression); buffer = ((CCastExpression) buffer).getCastExpression());
        // Unqualify it
        Type type = Type.unqualifiedTypeOf(Type.of(buffer));
        // If it is an array, then construct the sizeof, and be done with it.
        if (type instanceof ArrayType) {
            // Arrays need no flow analysis, because sizeof over an expression that names the array
            // is taken from its declared type.
            return buffer.processUsing(new SizeofBuilder());
        }
        // If it is a pointer ... this should be dynamic then
        if (type instanceof PointerType) {
            // A pointer carries no static size, so the builder must prove from earlier definitions
            // that it holds a block returned by an allocator, looking only at definitions up to
            // stopPoint.
            return buffer.processUsing(new MallocUsableSizeBuilder(stopPoint));
        }
        // Any other type, for example an integer or a struct value, is rejected.
        throw new SLRException("Buffer had unexpected type: " + type);
    }

    /**
     * Constructs a size expression for the case where this is an array expression (as opposed
     * to something dynamic)
     */
    private static final class SizeofBuilder implements ICExpressionProcessor<String, SLRException> {

        /**
         * An indexed array yields the size of one element; for a two-dimensional "char m[4][16]",
         * the expression m[i] becomes "sizeof(m[i])", which is 16.
         */
        @Override
        public String process(CArrayAccessExpression node) throws SLRException {
            return "sizeof(" + node.toString().trim() + ")";
        }

        /**
         * Only the assigned value matters: for "(p = buf)" the size is that of buf, computed
         * recursively with this same builder.
         */
        @Override
        public String process(CAssignmentExpression node) throws SLRException {
            return node.getAssignmentExpression().processUsing(this);
        }

        @Override
        public String process(CBinaryExpression node) throws SLRException {
            // Only + and - move a pointer within a buffer; any other operator, such as *, is
            // refused.
            InternalCParser.Terminal op = node.getOperator().getTerminal();
            if (op != InternalCParser.Terminal.LITERAL_STRING_PLUS
                    && op != InternalCParser.Terminal.LITERAL_STRING_HYPHEN) {
                throw new SLRException("Binary expression with op other than + or -.");
            }
            ICExpression lhs = node.getLhs();
            ICExpression rhs = node.getRhs();
            // The operator is inverted because moving forward leaves fewer bytes: lhs buf and rhs
            // 4 give "sizeof(buf) - 4", and buf - 4 gives "sizeof(buf) + 4".
            char newOp;
            if (op == InternalCParser.Terminal.LITERAL_STRING_PLUS) {
                newOp = '-';
            } else {
                newOp = '+';
            }
            { // Strip cast
                ICExpression lhsUncast;
                for (lhsUncast = lhs; (lhsUncast instanceof CCastExpression); lhsUncast = ((CCastExpression) lhsUncast).getCastExpression());
                // After its casts are stripped, the left side must be a name, an index, a member
                // access or another +/- expression; the last case recurses, so "(buf + 2) + 3"
                // with char buf[16] becomes "sizeof(buf) - 2 - 3", which is 11.
                if (lhsUncast instanceof CIdentifierExpression || lhsUncast instanceof CArrayAccessExpression || lhsUncast instanceof CElementAccessExpression
                        || lhsUncast instanceof CBinaryExpression) {
                    // The right operand is copied verbatim as source text and is not evaluated or
                    // checked.
                    return lhsUncast.processUsing(this) + " " + newOp + " " + rhs.toString().trim();
                }
                throw new SLRException("Left hand end of binary expression not checkable: " + lhs.getClass().getName());
            }
        }

        /**
         * A cast does not change the object underneath, so the builder looks through it.
         */
        @Override
        public String process(CCastExpression node) throws SLRException {
            return node.getCastExpression().processUsing(this);
        }

        /**
         * This and the remaining refusing cases (compound literal, constant, defined, call,
         * increment forms, sizeof, string literal, ternary, statement expression) do not name a
         * declared array whose size this builder can take.
         */
        @Override
        public String process(CCommaExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CCompoundLiteralExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CConstantExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CDefinedExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        /**
         * A member array gets its declared size; a field "char name[32]" accessed as s.name gives
         * "sizeof(s.name)", which is 32.
         */
        @Override
        public String process(CElementAccessExpression node) throws SLRException {
            return "sizeof(" + node.toString().trim() + ")";
        }

        @Override
        public String process(CFunctionCallExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        /**
         * A plain array name gives its full declared size; for char buf[64], "sizeof(buf)" is 64.
         */
        @Override
        public String process(CIdentifierExpression node) throws SLRException {
            return "sizeof(" + node.toString().trim() + ")";
        }

        @Override
        public String process(CPostfixUnaryExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CPrefixUnaryExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CSizeofExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CStringLiteralExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CTernaryExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CCompoundStatementExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }
    }

    /**
     * Constructs a size expression for the case when this a malloc like expression
     * (and typically requires more analysis)
     */
    private static final class MallocUsableSizeBuilder implements ICExpressionProcessor<String, SLRException> {

        /**
         * The call or assignment that getSizeString found around the buffer; each definition
         * bundle's flow node is compared to it by identity to end the scan.
         */
        private ICExpression stopPoint;

        public MallocUsableSizeBuilder(ICExpression stopPoint) {
            this.stopPoint = stopPoint;
        }

        /**
         * An element of an array of pointers, such as ptrs[i], has no definition tracking here, so
         * it is refused.
         */
        @Override
        public String process(CArrayAccessExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CAssignmentExpression node) throws SLRException {
            return node.getAssignmentExpression().processUsing(this);
        }

        /**
         * The same offset arithmetic as in SizeofBuilder, wrapped around malloc_usable_size: p + 4
         * with p from malloc gives "malloc_usable_size(p) - 4", and the recursion on p runs the
         * full alias and definition check for p.
         */
        @Override
        public String process(CBinaryExpression node) throws SLRException {
            InternalCParser.Terminal op = node.getOperator().getTerminal();
            if (op != InternalCParser.Terminal.LITERAL_STRING_PLUS
                    && op != InternalCParser.Terminal.LITERAL_STRING_HYPHEN) {
                throw new SLRException("Binary expression with op other than + or -.");
            }
            ICExpression lhs = node.getLhs();
            ICExpression rhs = node.getRhs();
            char newOp;
            if (op == InternalCParser.Terminal.LITERAL_STRING_PLUS) {
                newOp = '-';
            } else {
                newOp = '+';
            }
            { // Strip cast
                ICExpression lhsUncast;
                for (lhsUncast = lhs; (lhsUncast instanceof CCastExpression); lhsUncast = ((CCastExpression) lhsUncast).getCastExpression());
                if (lhsUncast instanceof CIdentifierExpression || lhsUncast instanceof CArrayAccessExpression || lhsUncast instanceof CElementAccessExpression
                        || lhsUncast instanceof CBinaryExpression) {
                    return lhsUncast.processUsing(this) + " " + newOp + " " + rhs.toString().trim();
                }
                throw new SLRException("Left hand end of binary expression not checkable: " + lhs.getClass().getName());
            }
        }

        @Override
        public String process(CCastExpression node) throws SLRException {
            return node.getCastExpression().processUsing(this);
        }

        @Override
        public String process(CCommaExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CCompoundLiteralExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CConstantExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CDefinedExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CElementAccessExpression node) throws SLRException {
            // Check if the underlying expressions are aliased.
            if (!(node.getStructure() instanceof CIdentifierExpression)) {
                throw new SLRException("Cannot determine size on this type of element access.");
            }
            // The declaration token of the struct variable is the key for both the alias query and
            // the matching of definitions below.
            Token structDecl = SLRUtil.findDeclaration(((CIdentifierExpression) node.getStructure()).getIdentifier());
            if (structDecl == null) {
                throw new SLRException("Could not find declaration of this structure.");
            }
            // Alias analysis is rebuilt over the whole enclosing translation unit on each call; if
            // it does not succeed, the method ends with "Alias analysis failed."
            HardekopfAliasAnalysis aliasAnalysis = new HardekopfAliasAnalysis(node.findNearestAncestor(CTranslationUnit.class));
            if (aliasAnalysis.wasAnalysisSuccessful()) {
                // Check if no one aliases this
                AliasToken aliasToken = new AliasToken(structDecl, 0);
                // One entry is allowed, which the identifier case's message treats as the variable
                // itself; a larger set stops the method, because a write through another alias
                // would not appear as a definition of this name.
                if (aliasAnalysis.aliasesOf(aliasToken).size() > 1) {
                    throw new SLRException("Parameter is aliased. Cannot determine size.");
                }
                // Only definitions of the same field count; for s.buf, a write to s.len is
                // ignored, while a write to s.buf is judged by the checker.
                String elementToMatch = node.getIdentifier().toString().trim();
                // The verdict starts as CANNOT_USE, so when no matching definition is found before
                // the stop point the method throws instead of assuming an allocation.
                MallocCheckResult checkResult = MallocCheckResult.CANNOT_USE;
                MallocChecker checker = new MallocChecker();
                ReachingDefinitionAnalysis analysis = new ReachingDefinitionAnalysis(node);
                // Each bundle pairs the flow node of a definition with the defined item; the scan
                // ends at the first bundle whose flow node is the stop point itself.
                for (Pair<ICFlowNode, IASTNode> def : analysis.getDefinitionBundles()) {
                    if (def.fst == stopPoint) {
                        break;
                    }
                    // An item that is missing or is not a Token cannot be resolved to a
                    // declaration, so it is skipped.
                    if (def.snd == null || !(def.snd instanceof Token)) {
                        continue;
                    }
                    if (SLRUtil.findDeclaration((Token) def.snd) == structDecl) {
                        CElementAccessExpression defElementAccess = def.snd.findNearestAncestor(CElementAccessExpression.class);
                        // A definition of the struct outside any member access, such as the
                        // whole-struct assignment "s = t", replaces every field, so it resets the
                        // verdict to CANNOT_USE; a later matching field definition can still set
                        // it again.
                        if (defElementAccess == null) {
                            checkResult = MallocCheckResult.CANNOT_USE;
                            continue;
                        }
                        String elementInDef = defElementAccess.getIdentifier().toString().trim();
                        if (elementInDef.equals(elementToMatch)) {
                            // A non-null verdict overwrites the previous one and null keeps it, so
                            // the last decisive definition in scan order wins: malloc followed by
                            // s.buf++ ends as CANNOT_USE, while s.buf++ followed by a fresh malloc
                            // ends as CAN_USE.
                            MallocCheckResult nextCheck = def.fst.processUsing(checker);
                            if (nextCheck != null) {
                                checkResult = nextCheck;
                            }
                        }
                    }
                }
                if (checkResult == MallocCheckResult.CAN_USE) {
                    // The field text is passed as is, since its last decisive definition stored
                    // the allocator's result unchanged.
                    return "malloc_usable_size(" + node.toString().trim() + ")";
                }
                if (checkResult == MallocCheckResult.CHECK_AGAIN) {
                    // CHECK_AGAIN means the last decisive definition copied another variable, as
                    // in "s.buf = q"; the size is then worked out afresh for q, held in
                    // checker.nextCheck, with a stop point that getSizeString finds from q's own
                    // position.
                    return getSizeString(checker.nextCheck);
                }
                throw new SLRException("Could not determine size.");
            }
            throw new SLRException("Alias analysis failed.");
        }

        @Override
        public String process(CFunctionCallExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CIdentifierExpression node) throws SLRException {
            // Check if the variable is aliased.
            Token declaration = SLRUtil.findDeclaration(node.getIdentifier());
            // Without a declaration token the variable cannot be matched against definitions or
            // alias sets.
            if (declaration == null) {
                throw new SLRException("Could not find declaration of this parameter.");
            }
            HardekopfAliasAnalysis aliasAnalysis = new HardekopfAliasAnalysis(node.findNearestAncestor(CTranslationUnit.class));
            if (aliasAnalysis.wasAnalysisSuccessful()) {
                // Check if no one aliases this
                AliasToken aliasToken = new AliasToken(declaration, 0);
                // A set of size one passes; any larger set means another name may reach the same
                // memory and redefine it unseen.
                if (aliasAnalysis.aliasesOf(aliasToken).size() > 1) {
                    throw new SLRException("Parameter is aliased by something other than itself. Cannot determine size.");
                }
                // As in the element case, the verdict starts as CANNOT_USE, so a pointer with no
                // decisive definition is refused.
                MallocCheckResult checkResult = MallocCheckResult.CANNOT_USE;
                MallocChecker checker = new MallocChecker();
                ReachingDefinitionAnalysis analysis = new ReachingDefinitionAnalysis(node);
                for (Pair<ICFlowNode, IASTNode> def : analysis.getDefinitionBundles()) {
                    if (def.fst == stopPoint) {
                        break;
                    }
                    if (def.snd == null || !(def.snd instanceof Token)) {
                        continue;
                    }
                    // Definitions are matched by declaration, not by spelling, so a different
                    // variable with the same name in another scope does not count.
                    if (SLRUtil.findDeclaration((Token) def.snd) == declaration) {
                        MallocCheckResult nextCheck = def.fst.processUsing(checker);
                        if (nextCheck != null) {
                            checkResult = nextCheck;
                        }
                    }
                }
                // For "char *p = malloc(n); strcpy(p, s);" the init declarator yields CAN_USE and
                // the result is "malloc_usable_size(p)".
                if (checkResult == MallocCheckResult.CAN_USE) {
                    return "malloc_usable_size(" + node.toString().trim() + ")";
                }
                if (checkResult == MallocCheckResult.CHECK_AGAIN) {
                    // For "q = calloc(4, 8); p = q;" the copy into p yields CHECK_AGAIN, and the
                    // recursive call on q returns "malloc_usable_size(q)", the block that p
                    // shares.
                    return getSizeString(checker.nextCheck);
                }
                throw new SLRException("Could not determine size.");
            }
            throw new SLRException("Alias analysis failed.");
        }

        @Override
        public String process(CPostfixUnaryExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CPrefixUnaryExpression node) throws SLRException {
            // Only the address of a struct object is sized: "&hdr" with a struct hdr gives
            // "sizeof(hdr)", the whole object; & of any other type, or *p, is refused.
            InternalCParser.Terminal op = node.getOperator().getTerminal();
            if (op == InternalCParser.Terminal.LITERAL_STRING_AMPERSAND) {
                ICExpression sub = node.getSubexpression();
                if (Type.unqualifiedTypeOf(Type.of(sub)) instanceof StructType) {
                    return "sizeof(" + sub.toString().trim() + ")";
                }
            }
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CSizeofExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CStringLiteralExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CTernaryExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        @Override
        public String process(CCompoundStatementExpression node) throws SLRException {
            throw new SLRException("Could not determine size.");
        }

        /**
         * CAN_USE means a definition stored an allocator result unchanged, CANNOT_USE means it
         * made the size unknowable, and CHECK_AGAIN means it copied another variable, held in
         * nextCheck; a null return means the node decides nothing and keeps the earlier verdict.
         */
        private enum MallocCheckResult {
            CAN_USE, CANNOT_USE, CHECK_AGAIN;
        }

        /**
         * Maps the flow node of one definition to a verdict; the builders create one per query and
         * read nextCheck from it only after their scan.
         */
        private final class MallocChecker implements ICFlowNodeProcessor<MallocCheckResult, SLRException> {

            /**
             * Callees are recognised only by exact text match against these names, so any other
             * allocator, or a wrapper around one, yields CANNOT_USE.
             */
            private final String[] mallocs = { "malloc", "png_malloc", "png_malloc_warn", "__gmp_allocate_func", "((strm)->zalloc)", "((dest)->zalloc)", "ALLOCA", "calloc", };

            /**
             * Set only when an assignment copies a plain identifier and left alone by later nodes;
             * it is read only when the final verdict is CHECK_AGAIN, which means the last decisive
             * definition was that copy.
             */
            public ICExpression nextCheck = null;

            @Override
            public MallocCheckResult process(CArrayAccessExpression node) throws SLRException {
                // Reads of an element, a member or a name do not replace the pointer, so they
                // return null and keep the previous verdict.
                return null;
            }

            @Override
            public MallocCheckResult process(CAssignmentExpression node) throws SLRException {
                // Stores through an index or through a dereference do not redefine the pointer
                // itself, so they are neutral.
                if (node.getUnaryExpression() instanceof CArrayAccessExpression) {
                    return null;
                }
                if (node.getUnaryExpression() instanceof CPrefixUnaryExpression) {
                    if (((CPrefixUnaryExpression) node.getUnaryExpression()).getOperator().getTerminal() == InternalCParser.Terminal.LITERAL_STRING_ASTERISK) {
                        return null;
                    }
                }
                InternalCParser.Terminal op = node.getAssignmentOperator().getOperator().getTerminal();
                // Plain = is the only operator here that can install a new pointer; compound forms
                // such as "p += 4" move it and give CANNOT_USE.
                if (op == InternalCParser.Terminal.LITERAL_STRING_EQUALS) {
                    ICExpression assigned = node.getAssignmentExpression();
                    // "p = q" defers to q's own definitions; any other right side is judged as a
                    // possible allocator call, so "p = (char *) malloc(64)" gives CAN_USE and "p =
                    // buf + 1" gives CANNOT_USE.
                    if (assigned instanceof CIdentifierExpression) {
                        this.nextCheck = assigned;
                        return MallocCheckResult.CHECK_AGAIN;
                    }
                    return isMallocFunctionCall(assigned);
                }
                return MallocCheckResult.CANNOT_USE;
            }

            @Override
            public MallocCheckResult process(CBinaryExpression node) throws SLRException {
                // Node kinds not expected as definition sites go through errorCondition, which
                // throws and aborts the whole size computation instead of giving a verdict.
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CCastExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CCommaExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CCompoundLiteralExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CConstantExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CDefinedExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CElementAccessExpression node) throws SLRException {
                return null;
            }

            @Override
            public MallocCheckResult process(CFunctionCallExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CIdentifierExpression node) throws SLRException {
                return null;
            }

            @Override
            public MallocCheckResult process(CPostfixUnaryExpression node) throws SLRException {
                InternalCParser.Terminal op = node.getOperator().getTerminal();
                // "p++" or "p--" moves the pointer away from the start of its block, while
                // malloc_usable_size is defined for the pointer the allocator returned, so the
                // verdict is CANNOT_USE; other postfix forms decide nothing.
                if (op == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN || op == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
                    return MallocCheckResult.CANNOT_USE;
                }
                return null;
            }

            @Override
            public MallocCheckResult process(CPrefixUnaryExpression node) throws SLRException {
                InternalCParser.Terminal op = node.getOperator().getTerminal();
                // The prefix forms "++p" and "--p" move the pointer the same way; other prefix
                // operators return null.
                if (op == InternalCParser.Terminal.LITERAL_STRING_HYPHEN_HYPHEN || op == InternalCParser.Terminal.LITERAL_STRING_PLUS_PLUS) {
                    return MallocCheckResult.CANNOT_USE;
                }
                return null;
            }

            @Override
            public MallocCheckResult process(CSizeofExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CStringLiteralExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CTernaryExpression node) throws SLRException {
                return errorCondition(node);
            }

            @Override
            public MallocCheckResult process(CBreakStatement stmt) throws SLRException {
                // Statements, like function entry and exit nodes, are not accepted as definition
                // sites, so a bundle that points at one aborts the computation.
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CCaseStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CCompoundStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CContinueStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CDefaultStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CDoStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CExpressionStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CForStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CGotoStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CIfStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CLabeledStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CReturnStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CSwitchStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CWhileStatement stmt) throws SLRException {
                return errorCondition(stmt);
            }

            @Override
            public MallocCheckResult process(CFunctionEntryNode entryNode) throws SLRException {
                return errorCondition(entryNode);
            }

            @Override
            public MallocCheckResult process(CFunctionExitNode exitNode) throws SLRException {
                return errorCondition(exitNode);
            }

            @Override
            public MallocCheckResult process(CDeclaration declaration) throws SLRException {
                // A whole declaration is refused while CInitDeclarator is handled, so a definition
                // must come through the single declarator that carries the initializer.
                return errorCondition(declaration);
            }

            @Override
            public MallocCheckResult process(CParameterDeclaration paramDeclaration) throws SLRException {
                // A parameter's incoming value cannot be judged here; returning null keeps the
                // earlier verdict, so a parameter that is never assigned in the function ends as
                // the initial CANNOT_USE.
                return null;
            }

            @Override
            public MallocCheckResult process(CFunctionDefinition funcDef) throws SLRException {
                return errorCondition(funcDef);
            }

            @Override
            public MallocCheckResult process(CInitDeclarator cInitDeclarator) throws SLRException {
                // A declarator may come without an initializer
                CInitializer initializer = cInitDeclarator.getInitializer();
                if (initializer != null) {
                    ICExpression assigned = cInitDeclarator.getInitializer().getAssignmentExpression();
                    // Unlike the assignment case, a declarator does not follow plain copies: "char
                    // *p = malloc(n);" gives CAN_USE, but "char *p = q;" gives CANNOT_USE rather
                    // than CHECK_AGAIN.
                    return isMallocFunctionCall(assigned);
                }
                // An uninitialised pointer holds no allocator result, so it cannot be sized.
                return MallocCheckResult.CANNOT_USE;
            }

            /**
             * Decides whether an expression, after its casts are stripped, is a call to one of the
             * listed allocators, returning only CAN_USE or CANNOT_USE.
             */
            private MallocCheckResult isMallocFunctionCall(ICExpression expr) {
                // Casts on the result are ignored, so "(char *) calloc(4, 8)" is checked as a call
                // to calloc.
                for (; (expr instanceof CCastExpression); expr = ((CCastExpression) expr).getCastExpression());
                if (expr instanceof CFunctionCallExpression) {
                    ICExpression func = ((CFunctionCallExpression) expr).getFunction();
                    String functionName = "";
                    if (func instanceof CIdentifierExpression) {
                        functionName = ((CIdentifierExpression) func).getIdentifier().getText();
                    }
                    // For an indirect call through a prefix operator, such as a dereferenced
                    // function pointer, the printed operand text is compared, which is how the
                    // parenthesised entries in the list can match.
                    if (func instanceof CPrefixUnaryExpression) {
                        functionName = ((CPrefixUnaryExpression) func).getSubexpression().toString().trim();
                    }
                    for (String mallocCall : this.mallocs) {
                        if (functionName.equals(mallocCall)) {
                            return MallocCheckResult.CAN_USE;
                        }
                    }
                }
                // Anything that is not a call, or a call to an unlisted function, gives
                // CANNOT_USE.
                return MallocCheckResult.CANNOT_USE;
            }

            @Override
            public MallocCheckResult process(CCompoundStatementExpression node) throws SLRException {
                return errorCondition(node);
            }

            private MallocCheckResult errorCondition(IASTNode node) throws SLRException {
                // The message carries both the node's source text and its class name, so it shows
                // which unexpected kind of node a definition bundle pointed at.
                throw new SLRException("Not a definition: " + node.toString().trim() + "::" + node.getClass().getName());
            }
        }
    }
}
