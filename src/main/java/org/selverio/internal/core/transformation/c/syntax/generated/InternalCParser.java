package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An LALR(1) parser for C. The tables come from CParserTables, which CUP generates at build time
 * from src/main/cup/CGrammar.cup; production N of that grammar is case N of SemanticActions.handle.
 *
 * The parser runs its own loop over the tables rather than CUP's, because it must read a token
 * only when the current state needs one to choose: a state that can only reduce reduces without
 * reading. CParser's lexer decides whether an identifier is a typedef name from the name binding
 * state, and reductions such as 99 (declaration specifiers) and 280 to 283 (end of a block) must
 * have changed that state before the next identifier is read.
 */
public class InternalCParser {
    /**
     * The terminals of the grammar, named like the terminals of CGrammar.cup. Punctuators and
     * keywords are named LITERAL_STRING_ followed by their spelling, with each punctuator character
     * written out and each underscore as UNDERSCORE.
     */
    public static enum Terminal {
        /**
         * SYMBOLS is indexed by ordinal and filled by name, so order does not matter. Every name
         * except END_OF_INPUT must be a field of CParserSym, or the class fails to load.
         */
        CHARACTER_CONSTANT, FLOATING_CONSTANT, IDENTIFIER, INTEGER_CONSTANT,
        LITERAL_STRING_AMPERSAND, LITERAL_STRING_AMPERSAND_AMPERSAND,
        LITERAL_STRING_AMPERSAND_EQUALS, LITERAL_STRING_ASTERISK, LITERAL_STRING_ASTERISK_EQUALS,
        LITERAL_STRING_AUTO, LITERAL_STRING_BREAK, LITERAL_STRING_CARET,
        LITERAL_STRING_CARET_EQUALS, LITERAL_STRING_CASE, LITERAL_STRING_CHAR,
        LITERAL_STRING_COLON, LITERAL_STRING_COMMA, LITERAL_STRING_CONST, LITERAL_STRING_CONTINUE,
        LITERAL_STRING_DEFAULT, LITERAL_STRING_DEFINED, LITERAL_STRING_DO, LITERAL_STRING_DOUBLE,
        LITERAL_STRING_ELSE, LITERAL_STRING_ENUM, LITERAL_STRING_EQUALS,
        LITERAL_STRING_EQUALS_EQUALS, LITERAL_STRING_EXCLAMATION,
        LITERAL_STRING_EXCLAMATION_EQUALS, LITERAL_STRING_EXTERN, LITERAL_STRING_FLOAT,
        LITERAL_STRING_FOR, LITERAL_STRING_GOTO, LITERAL_STRING_GREATERTHAN,
        LITERAL_STRING_GREATERTHAN_EQUALS, LITERAL_STRING_GREATERTHAN_GREATERTHAN,
        LITERAL_STRING_GREATERTHAN_GREATERTHAN_EQUALS, LITERAL_STRING_HYPHEN,
        LITERAL_STRING_HYPHEN_EQUALS, LITERAL_STRING_HYPHEN_GREATERTHAN,
        LITERAL_STRING_HYPHEN_HYPHEN, LITERAL_STRING_IF, LITERAL_STRING_INLINE, LITERAL_STRING_INT,
        LITERAL_STRING_LBRACE, LITERAL_STRING_LBRACKET, LITERAL_STRING_LESSTHAN,
        LITERAL_STRING_LESSTHAN_EQUALS, LITERAL_STRING_LESSTHAN_LESSTHAN,
        LITERAL_STRING_LESSTHAN_LESSTHAN_EQUALS, LITERAL_STRING_LONG, LITERAL_STRING_LPAREN,
        LITERAL_STRING_PERCENT, LITERAL_STRING_PERCENT_EQUALS, LITERAL_STRING_PERIOD,
        LITERAL_STRING_PERIOD_PERIOD_PERIOD, LITERAL_STRING_PLUS, LITERAL_STRING_PLUS_EQUALS,
        LITERAL_STRING_PLUS_PLUS, LITERAL_STRING_QUESTION, LITERAL_STRING_RBRACE,
        LITERAL_STRING_RBRACKET, LITERAL_STRING_REGISTER, LITERAL_STRING_RESTRICT,
        LITERAL_STRING_RETURN, LITERAL_STRING_RPAREN, LITERAL_STRING_SEMICOLON,
        LITERAL_STRING_SHORT, LITERAL_STRING_SIGNED, LITERAL_STRING_SIZEOF, LITERAL_STRING_SLASH,
        LITERAL_STRING_SLASH_EQUALS, LITERAL_STRING_STATIC, LITERAL_STRING_STRUCT,
        LITERAL_STRING_SWITCH, LITERAL_STRING_TILDE, LITERAL_STRING_TYPEDEF, LITERAL_STRING_TYPEOF,
        LITERAL_STRING_UNDERSCOREBOOL, LITERAL_STRING_UNDERSCORECOMPLEX,
        LITERAL_STRING_UNDERSCOREFLOAT128, LITERAL_STRING_UNDERSCOREFLOAT16,
        LITERAL_STRING_UNDERSCOREFLOAT32, LITERAL_STRING_UNDERSCOREFLOAT32X,
        LITERAL_STRING_UNDERSCOREFLOAT64, LITERAL_STRING_UNDERSCOREFLOAT64X,
        LITERAL_STRING_UNDERSCOREIMAGINARY, LITERAL_STRING_UNDERSCORESTATICUNDERSCOREASSERT,
        LITERAL_STRING_UNDERSCOREUNDERSCOREALIGNOFUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCORECONSTUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCOREEA, LITERAL_STRING_UNDERSCOREUNDERSCOREFAR,
        LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH, LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH1,
        LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH2, LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH3,
        LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH4, LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH5,
        LITERAL_STRING_UNDERSCOREUNDERSCOREFLOAT128, LITERAL_STRING_UNDERSCOREUNDERSCOREFLOAT80,
        LITERAL_STRING_UNDERSCOREUNDERSCOREIBM128,
        LITERAL_STRING_UNDERSCOREUNDERSCOREIMAGUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCOREINLINE,
        LITERAL_STRING_UNDERSCOREUNDERSCOREINLINEUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCOREINT128,
        LITERAL_STRING_UNDERSCOREUNDERSCORELABELUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCOREMEMX,
        LITERAL_STRING_UNDERSCOREUNDERSCOREREALUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCORERESTRICT,
        LITERAL_STRING_UNDERSCOREUNDERSCORESIGNEDUNDERSCOREUNDERSCORE,
        LITERAL_STRING_UNDERSCOREUNDERSCORETHREAD, LITERAL_STRING_UNDERSCOREUNDERSCORETYPEOF,
        LITERAL_STRING_UNDERSCOREUNDERSCORETYPEOFUNDERSCOREUNDERSCORE, LITERAL_STRING_UNION,
        LITERAL_STRING_UNSIGNED, LITERAL_STRING_VBAR, LITERAL_STRING_VBAR_EQUALS,
        LITERAL_STRING_VBAR_VBAR, LITERAL_STRING_VOID, LITERAL_STRING_VOLATILE,
        LITERAL_STRING_WHILE, STRING_LITERAL, TYPEDEF_NAME, END_OF_INPUT;
    }

    /**
     * A source of tokens; after the last token it returns END_OF_INPUT on every call.
     */
    public static interface ILexer {
        public Token getNextToken() throws Exception;

        /**
         * Describes where the token returned last was found, for error messages.
         */
        public String describeLastTokenPos();
    }

    /**
     * The symbols discarded while recovering from a syntax error. The grammar has no error
     * productions, so the list handed to the semantic actions stays empty.
     */
    public static class ErrorRecoveryInfo {
        List<Object> discardedSymbols = new ArrayList<Object>();

        public List<Object> getDiscardedSymbols() {
            return discardedSymbols;
        }
    }

    /** the last production with a case in SemanticActions.handle; later ones choose the entry point */
    private static final int LAST_SEMANTIC_PRODUCTION = 330;

    /**
     * Per production, entry 0 is the nonterminal on the left side and entry 1 the number of
     * symbols on the right.
     */
    private static final short[][] PRODUCTIONS;

    /** ACTIONS[state][terminal]: 0 error, n > 0 shift to state n - 1, n < 0 reduce by production -n - 1 */
    private static final short[][] ACTIONS;

    /** GOTOS[state][nonterminal]: the state entered after reducing to the nonterminal */
    private static final short[][] GOTOS;

    /** the production a state reduces by whatever comes next, or -1 where the next token decides */
    private static final int[] REDUCTIONS_WITHOUT_LOOKAHEAD;

    /** the CUP symbol of each Terminal, by ordinal */
    private static final int[] SYMBOLS;

    private static final int START_STATE;

    /**
     * The production whose reduction ends parsing; parse returns there instead of reducing.
     */
    private static final int START_PRODUCTION;

    static {
        @SuppressWarnings("deprecation")
        CParserTables tables = new CParserTables();
        PRODUCTIONS = tables.production_table();
        START_STATE = tables.start_state();
        START_PRODUCTION = tables.start_production();
        // Action rows are indexed by CUP symbol, so they are as wide as the grammar's terminal
        // list.
        int terminalCount = CParserSym.terminalNames.length;
        ACTIONS = expand(tables.action_table(), terminalCount);
        // GOTOS rows are indexed by nonterminal, so their width is the highest left-side
        // nonterminal plus one. With 150 as the highest, rows get 151 entries.
        int nonterminalCount = 0;
        for (short[] production : PRODUCTIONS) {
            nonterminalCount = Math.max(nonterminalCount, production[0] + 1);
        }
        GOTOS = expand(tables.reduce_table(), nonterminalCount);
        REDUCTIONS_WITHOUT_LOOKAHEAD = new int[ACTIONS.length];
        // A state qualifies when it has no shift and all its reduce entries name one production;
        // error entries are ignored. Row {-5, 0, -5} gives production 4, while a shift or a second
        // production gives -1. Such a state reduces even before a token that would be an error,
        // and the error is reported once a later state reads that token. A state with only error
        // entries gives -1, so the token is read and rejected.
        for (int state = 0; state < ACTIONS.length; state++) {
            int reduction = -1;
            for (short action : ACTIONS[state]) {
                if (action > 0 || (action < 0 && reduction >= 0 && reduction != -action - 1)) {
                    reduction = -1;
                    break;
                }
                if (action < 0) {
                    reduction = -action - 1;
                }
            }
            REDUCTIONS_WITHOUT_LOOKAHEAD[state] = reduction;
        }
        SYMBOLS = new int[Terminal.values().length];
        for (Terminal terminal : Terminal.values()) {
            try {
                // END_OF_INPUT has no field in CParserSym and maps to CUP's end-of-input symbol.
                SYMBOLS[terminal.ordinal()] = terminal == Terminal.END_OF_INPUT ? tables.EOF_sym()
                    : CParserSym.class.getField(terminal.name()).getInt(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No grammar terminal for " + terminal, e);
            }
        }
    }

    /**
     * Unpacks CUP's rows of (symbol, entry) pairs, whose pair with symbol -1 gives the entry for
     * all symbols not listed, into one array per row indexed by symbol.
     */
    private static short[][] expand(short[][] rows, int symbolCount) {
        short[][] result = new short[rows.length][];
        for (int row = 0; row < rows.length; row++) {
            short[] packed = rows[row];
            short[] entries = new short[symbolCount];
            // The default pair is applied first, so listed pairs override it wherever they sit in
            // the row. Example: {3, 7, -1, 0} fills every entry with 0 and then entry 3 with 7. A
            // row without a default pair leaves unlisted entries at 0, which in ACTIONS means
            // error.
            for (int i = 0; i + 1 < packed.length; i += 2) {
                if (packed[i] == -1) {
                    Arrays.fill(entries, packed[i + 1]);
                }
            }
            for (int i = 0; i + 1 < packed.length; i += 2) {
                if (packed[i] != -1) {
                    entries[packed[i]] = packed[i + 1];
                }
            }
            result[row] = entries;
        }
        return result;
    }

    /** builds the tree; CParser's lexer also asks its name binding actions about typedef names */
    protected SemanticActions semanticActions = new SemanticActions();

    public CTranslationUnit parse(ILexer lexer) throws Exception {
        return parseStart(lexer);
    }

    public CTranslationUnit parseStart(ILexer lexer) throws Exception {
        return (CTranslationUnit) parse(lexer, CParserSym.START_TRANSLATION_UNIT);
    }

    public ICExpression parseExpression(ILexer lexer) throws Exception {
        return (ICExpression) parse(lexer, CParserSym.START_EXPRESSION);
    }

    public ICDeclaration parseDeclaration(ILexer lexer) throws Exception {
        return (ICDeclaration) parse(lexer, CParserSym.START_DECLARATION);
    }

    public ICStatement parseStatement(ILexer lexer) throws Exception {
        return (ICStatement) parse(lexer, CParserSym.START_STATEMENT);
    }

    /**
     * Parses the whole input as the nonterminal that the marker terminal leads to in the grammar's
     * goal production, and returns its value.
     */
    private Object parse(ILexer lexer, int startMarker) throws Exception {
        // The finally block deinitializes even when lexing or parsing throws.
        semanticActions.initialize();
        try {
            ErrorRecoveryInfo errorInfo = new ErrorRecoveryInfo();
            // The marker is shifted at once; the values of the start state and of the marker are
            // never read.
            int[] states = new int[64];
            states[0] = START_STATE;
            // Each start marker must be a shift in the start state's row.
            states[1] = ACTIONS[START_STATE][startMarker] - 1;
            int top = 1;
            // values holds one entry per stack slot, so values.size() is always top + 1.
            List<Object> values = new ArrayList<Object>();
            values.add(null);
            values.add(null);
            // null while no token has been read for the current state; symbol is valid only while
            // lookahead is not null.
            Token lookahead = null;
            int symbol = -1;
            Token lastShifted = null;
            while (true) {
                int action;
                // Reduces without reading only when no token is pending. A token already read is
                // never pushed back, so from then on the table decides with it.
                if (lookahead == null && REDUCTIONS_WITHOUT_LOOKAHEAD[states[top]] >= 0) {
                    action = -REDUCTIONS_WITHOUT_LOOKAHEAD[states[top]] - 1;
                } else {
                    if (lookahead == null) {
                        // The lexer is asked only after every reduction the state allows without a
                        // token, so it sees the name binding state those reductions left.
                        lookahead = lexer.getNextToken();
                        symbol = SYMBOLS[lookahead.getTerminal().ordinal()];
                    }
                    action = ACTIONS[states[top]][symbol];
                }
                if (action > 0) {
                    // The stack doubles when full: 64 slots, then 128, and so on.
                    if (++top == states.length) {
                        states = Arrays.copyOf(states, 2 * top);
                    }
                    states[top] = action - 1;
                    values.add(lookahead);
                    // The end-of-input token is not recorded, so its white text can be moved onto
                    // the last real token.
                    if (lookahead.getTerminal() != Terminal.END_OF_INPUT) {
                        lastShifted = lookahead;
                    }
                    lookahead = null;
                } else if (action < 0) {
                    int production = -action - 1;
                    int length = PRODUCTIONS[production][1];
                    int size = values.size();
                    if (production == START_PRODUCTION) {
                        // The end of input is shifted by now; what follows the last token is kept
                        // as that token's white text after, so that the tree prints the whole input.
                        Token end = (Token) values.get(size - 1);
                        // With empty input no token was shifted. A translation unit then keeps the
                        // end token so the white text before it still prints; other entry points
                        // drop it.
                        if (lastShifted != null) {
                            lastShifted.setWhiteAfter(lastShifted.getWhiteAfter() + end.getWhiteBefore());
                        } else if (values.get(size - 2) instanceof CTranslationUnit) {
                            ((CTranslationUnit) values.get(size - 2)).endOfInput = end;
                        }
                        // The value below the end token is the goal production's value.
                        return values.get(size - 2);
                    }
                    // Semantic actions read their right-side values from values[size - length,
                    // size). Productions past LAST_SEMANTIC_PRODUCTION pass on the value of their
                    // last symbol, so the goal production yields the parsed nonterminal.
                    Object value = production <= LAST_SEMANTIC_PRODUCTION
                        ? semanticActions.handle(production, values, size - length, size, errorInfo)
                        : values.get(size - 1);
                    // Pops the right side's values and states. Example: length 3 at top 7 leaves
                    // top 4, and the goto from states[4] is pushed at 5. An empty right side pops
                    // nothing.
                    values.subList(size - length, size).clear();
                    values.add(value);
                    top -= length;
                    int state = GOTOS[states[top]][PRODUCTIONS[production][0]];
                    if (++top == states.length) {
                        states = Arrays.copyOf(states, 2 * top);
                    }
                    states[top] = state;
                } else {
                    // An error entry is only read from the table after a token is read, so
                    // lookahead is not null here.
                    throw new Exception("Syntax error at " + lexer.describeLastTokenPos() + ": unexpected "
                        + (lookahead.getTerminal() == Terminal.END_OF_INPUT ? "end of input" : "\"" + lookahead.getText() + "\""));
                }
            }
        } finally {
            semanticActions.deinitialize();
        }
    }
}
