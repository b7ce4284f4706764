package org.selverio.internal.core.transformation.c.syntax.generated;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

/**
 * Splits C source text into the parser's tokens. A token's text is its exact spelling. White space,
 * comments, backslash-newlines and whole preprocessor lines (a line whose first token is #, with
 * its continuation lines) become the white text before the next token; the text after the last
 * token is the white text before END_OF_INPUT. So the tokens print back the whole input.
 *
 * The Lexer never returns TYPEDEF_NAME; CParser decides which identifiers are typedef names.
 */
public class Lexer implements InternalCParser.ILexer {
    private static final Map<String, Terminal> KEYWORDS = new HashMap<String, Terminal>();

    /** punctuators of up to three characters; the longest one that matches is taken */
    private static final Map<String, Terminal> PUNCTUATORS = new HashMap<String, Terminal>();

    static {
        KEYWORDS.put("_Bool", Terminal.LITERAL_STRING_UNDERSCOREBOOL);
        KEYWORDS.put("_Complex", Terminal.LITERAL_STRING_UNDERSCORECOMPLEX);
        KEYWORDS.put("_Float128", Terminal.LITERAL_STRING_UNDERSCOREFLOAT128);
        KEYWORDS.put("_Float16", Terminal.LITERAL_STRING_UNDERSCOREFLOAT16);
        KEYWORDS.put("_Float32", Terminal.LITERAL_STRING_UNDERSCOREFLOAT32);
        KEYWORDS.put("_Float32x", Terminal.LITERAL_STRING_UNDERSCOREFLOAT32X);
        KEYWORDS.put("_Float64", Terminal.LITERAL_STRING_UNDERSCOREFLOAT64);
        KEYWORDS.put("_Float64x", Terminal.LITERAL_STRING_UNDERSCOREFLOAT64X);
        KEYWORDS.put("_Imaginary", Terminal.LITERAL_STRING_UNDERSCOREIMAGINARY);
        KEYWORDS.put("_Static_assert", Terminal.LITERAL_STRING_UNDERSCORESTATICUNDERSCOREASSERT);
        KEYWORDS.put("__alignof__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREALIGNOFUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__const__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORECONSTUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__ea", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREEA);
        KEYWORDS.put("__far", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFAR);
        KEYWORDS.put("__flash", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH);
        KEYWORDS.put("__flash1", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH1);
        KEYWORDS.put("__flash2", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH2);
        KEYWORDS.put("__flash3", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH3);
        KEYWORDS.put("__flash4", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH4);
        KEYWORDS.put("__flash5", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLASH5);
        KEYWORDS.put("__float128", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLOAT128);
        KEYWORDS.put("__float80", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREFLOAT80);
        KEYWORDS.put("__ibm128", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREIBM128);
        KEYWORDS.put("__imag__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREIMAGUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__inline", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREINLINE);
        KEYWORDS.put("__inline__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREINLINEUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__int128", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREINT128);
        KEYWORDS.put("__label__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORELABELUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__memx", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREMEMX);
        KEYWORDS.put("__real__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCOREREALUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__restrict", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORERESTRICT);
        KEYWORDS.put("__signed__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORESIGNEDUNDERSCOREUNDERSCORE);
        KEYWORDS.put("__thread", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORETHREAD);
        KEYWORDS.put("__typeof", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORETYPEOF);
        KEYWORDS.put("__typeof__", Terminal.LITERAL_STRING_UNDERSCOREUNDERSCORETYPEOFUNDERSCOREUNDERSCORE);
        KEYWORDS.put("auto", Terminal.LITERAL_STRING_AUTO);
        KEYWORDS.put("break", Terminal.LITERAL_STRING_BREAK);
        KEYWORDS.put("case", Terminal.LITERAL_STRING_CASE);
        KEYWORDS.put("char", Terminal.LITERAL_STRING_CHAR);
        KEYWORDS.put("const", Terminal.LITERAL_STRING_CONST);
        KEYWORDS.put("continue", Terminal.LITERAL_STRING_CONTINUE);
        KEYWORDS.put("default", Terminal.LITERAL_STRING_DEFAULT);
        KEYWORDS.put("defined", Terminal.LITERAL_STRING_DEFINED);
        KEYWORDS.put("do", Terminal.LITERAL_STRING_DO);
        KEYWORDS.put("double", Terminal.LITERAL_STRING_DOUBLE);
        KEYWORDS.put("else", Terminal.LITERAL_STRING_ELSE);
        KEYWORDS.put("enum", Terminal.LITERAL_STRING_ENUM);
        KEYWORDS.put("extern", Terminal.LITERAL_STRING_EXTERN);
        KEYWORDS.put("float", Terminal.LITERAL_STRING_FLOAT);
        KEYWORDS.put("for", Terminal.LITERAL_STRING_FOR);
        KEYWORDS.put("goto", Terminal.LITERAL_STRING_GOTO);
        KEYWORDS.put("if", Terminal.LITERAL_STRING_IF);
        KEYWORDS.put("inline", Terminal.LITERAL_STRING_INLINE);
        KEYWORDS.put("int", Terminal.LITERAL_STRING_INT);
        KEYWORDS.put("long", Terminal.LITERAL_STRING_LONG);
        KEYWORDS.put("register", Terminal.LITERAL_STRING_REGISTER);
        KEYWORDS.put("restrict", Terminal.LITERAL_STRING_RESTRICT);
        KEYWORDS.put("return", Terminal.LITERAL_STRING_RETURN);
        KEYWORDS.put("short", Terminal.LITERAL_STRING_SHORT);
        KEYWORDS.put("signed", Terminal.LITERAL_STRING_SIGNED);
        KEYWORDS.put("sizeof", Terminal.LITERAL_STRING_SIZEOF);
        KEYWORDS.put("static", Terminal.LITERAL_STRING_STATIC);
        KEYWORDS.put("struct", Terminal.LITERAL_STRING_STRUCT);
        KEYWORDS.put("switch", Terminal.LITERAL_STRING_SWITCH);
        KEYWORDS.put("typedef", Terminal.LITERAL_STRING_TYPEDEF);
        KEYWORDS.put("typeof", Terminal.LITERAL_STRING_TYPEOF);
        KEYWORDS.put("union", Terminal.LITERAL_STRING_UNION);
        KEYWORDS.put("unsigned", Terminal.LITERAL_STRING_UNSIGNED);
        KEYWORDS.put("void", Terminal.LITERAL_STRING_VOID);
        KEYWORDS.put("volatile", Terminal.LITERAL_STRING_VOLATILE);
        KEYWORDS.put("while", Terminal.LITERAL_STRING_WHILE);

        PUNCTUATORS.put("...", Terminal.LITERAL_STRING_PERIOD_PERIOD_PERIOD);
        PUNCTUATORS.put("<<=", Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN_EQUALS);
        PUNCTUATORS.put(">>=", Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN_EQUALS);
        PUNCTUATORS.put("!=", Terminal.LITERAL_STRING_EXCLAMATION_EQUALS);
        PUNCTUATORS.put("%=", Terminal.LITERAL_STRING_PERCENT_EQUALS);
        PUNCTUATORS.put("&&", Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND);
        PUNCTUATORS.put("&=", Terminal.LITERAL_STRING_AMPERSAND_EQUALS);
        PUNCTUATORS.put("*=", Terminal.LITERAL_STRING_ASTERISK_EQUALS);
        PUNCTUATORS.put("++", Terminal.LITERAL_STRING_PLUS_PLUS);
        PUNCTUATORS.put("+=", Terminal.LITERAL_STRING_PLUS_EQUALS);
        PUNCTUATORS.put("--", Terminal.LITERAL_STRING_HYPHEN_HYPHEN);
        PUNCTUATORS.put("-=", Terminal.LITERAL_STRING_HYPHEN_EQUALS);
        PUNCTUATORS.put("->", Terminal.LITERAL_STRING_HYPHEN_GREATERTHAN);
        PUNCTUATORS.put("/=", Terminal.LITERAL_STRING_SLASH_EQUALS);
        PUNCTUATORS.put("<<", Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN);
        PUNCTUATORS.put("<=", Terminal.LITERAL_STRING_LESSTHAN_EQUALS);
        PUNCTUATORS.put("==", Terminal.LITERAL_STRING_EQUALS_EQUALS);
        PUNCTUATORS.put(">=", Terminal.LITERAL_STRING_GREATERTHAN_EQUALS);
        PUNCTUATORS.put(">>", Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN);
        PUNCTUATORS.put("^=", Terminal.LITERAL_STRING_CARET_EQUALS);
        PUNCTUATORS.put("|=", Terminal.LITERAL_STRING_VBAR_EQUALS);
        PUNCTUATORS.put("||", Terminal.LITERAL_STRING_VBAR_VBAR);
        PUNCTUATORS.put("!", Terminal.LITERAL_STRING_EXCLAMATION);
        PUNCTUATORS.put("%", Terminal.LITERAL_STRING_PERCENT);
        PUNCTUATORS.put("&", Terminal.LITERAL_STRING_AMPERSAND);
        PUNCTUATORS.put("(", Terminal.LITERAL_STRING_LPAREN);
        PUNCTUATORS.put(")", Terminal.LITERAL_STRING_RPAREN);
        PUNCTUATORS.put("*", Terminal.LITERAL_STRING_ASTERISK);
        PUNCTUATORS.put("+", Terminal.LITERAL_STRING_PLUS);
        PUNCTUATORS.put(",", Terminal.LITERAL_STRING_COMMA);
        PUNCTUATORS.put("-", Terminal.LITERAL_STRING_HYPHEN);
        PUNCTUATORS.put(".", Terminal.LITERAL_STRING_PERIOD);
        PUNCTUATORS.put("/", Terminal.LITERAL_STRING_SLASH);
        PUNCTUATORS.put(":", Terminal.LITERAL_STRING_COLON);
        PUNCTUATORS.put(";", Terminal.LITERAL_STRING_SEMICOLON);
        PUNCTUATORS.put("<", Terminal.LITERAL_STRING_LESSTHAN);
        PUNCTUATORS.put("=", Terminal.LITERAL_STRING_EQUALS);
        PUNCTUATORS.put(">", Terminal.LITERAL_STRING_GREATERTHAN);
        PUNCTUATORS.put("?", Terminal.LITERAL_STRING_QUESTION);
        PUNCTUATORS.put("[", Terminal.LITERAL_STRING_LBRACKET);
        PUNCTUATORS.put("]", Terminal.LITERAL_STRING_RBRACKET);
        PUNCTUATORS.put("^", Terminal.LITERAL_STRING_CARET);
        PUNCTUATORS.put("{", Terminal.LITERAL_STRING_LBRACE);
        PUNCTUATORS.put("|", Terminal.LITERAL_STRING_VBAR);
        PUNCTUATORS.put("}", Terminal.LITERAL_STRING_RBRACE);
        PUNCTUATORS.put("~", Terminal.LITERAL_STRING_TILDE);
    }

    private final String source;

    /** where scanning goes on */
    private int position;

    /** line number (from 1) of the character at lineCountedTo, and where that line starts */
    private int line = 1;

    private int lineStart;

    private int lineCountedTo;

    private int lastTokenLine = 1;

    private int lastTokenColumn = 1;

    private boolean endReturned;

    public Lexer(String source) {
        this.source = source;
    }

    public Lexer(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int count = reader.read(buffer); count >= 0; count = reader.read(buffer)) {
            text.append(buffer, 0, count);
        }
        this.source = text.toString();
    }

    public Lexer(InputStream in) throws IOException {
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    @Override
    public Token getNextToken() throws Exception {
        if (endReturned) {
            Token end = new Token(Terminal.END_OF_INPUT, "");
            end.setOffset(source.length());
            return end;
        }
        int whiteStart = position;
        skipWhiteText();
        String whiteBefore = source.substring(whiteStart, position);
        int start = position;
        countLinesTo(start);
        lastTokenLine = line;
        lastTokenColumn = start - lineStart + 1;
        Terminal terminal = position == source.length() ? Terminal.END_OF_INPUT : scanToken();
        endReturned = terminal == Terminal.END_OF_INPUT;
        Token token = new Token(terminal, whiteBefore, source.substring(start, position), "");
        token.setOffset(start);
        return token;
    }

    @Override
    public String describeLastTokenPos() {
        return "line " + lastTokenLine + ", column " + lastTokenColumn;
    }

    private void countLinesTo(int end) {
        for (; lineCountedTo < end; lineCountedTo++) {
            if (source.charAt(lineCountedTo) == '\n') {
                line++;
                lineStart = lineCountedTo + 1;
            }
        }
    }

    private char charAt(int index) {
        return index < source.length() ? source.charAt(index) : '\0';
    }

    /**
     * Skips white space, comments, backslash-newlines and preprocessor lines.
     */
    private void skipWhiteText() throws Exception {
        boolean lineBegins = isOnlyBlankBefore(position);
        while (position < source.length()) {
            char c = source.charAt(position);
            if (c == '\n') {
                lineBegins = true;
                position++;
            } else if (c == ' ' || c == '\t' || c == '\r' || c == '\f' || c == '\u000b') {
                position++;
            } else if (c == '\\' && (charAt(position + 1) == '\n' || charAt(position + 1) == '\r')) {
                position += 2;
            } else if (c == '/' && charAt(position + 1) == '*') {
                skipBlockComment();
            } else if (c == '/' && charAt(position + 1) == '/') {
                skipToLineEnd(false);
            } else if (c == '#' && lineBegins) {
                skipToLineEnd(true);
            } else {
                return;
            }
        }
    }

    private boolean isOnlyBlankBefore(int index) {
        for (int i = index - 1; i >= 0 && source.charAt(i) != '\n'; i--) {
            if (source.charAt(i) != ' ' && source.charAt(i) != '\t') {
                return false;
            }
        }
        return true;
    }

    private void skipBlockComment() throws Exception {
        int end = source.indexOf("*/", position + 2);
        if (end < 0) {
            throw new Exception("Unterminated comment at " + describe(position));
        }
        position = end + 2;
    }

    /**
     * Moves to the newline that ends the line, not past it; a backslash before a newline continues
     * the line. In a preprocessor line, comments and quoted text are skipped as a whole, so that a
     * comment may go on over several lines.
     */
    private void skipToLineEnd(boolean directive) throws Exception {
        while (position < source.length()) {
            char c = source.charAt(position);
            if (c == '\n') {
                return;
            } else if (c == '\\' && position + 1 < source.length()) {
                position += source.startsWith("\r\n", position + 1) ? 3 : 2;
            } else if (directive && c == '/' && charAt(position + 1) == '*') {
                skipBlockComment();
            } else if (directive && c == '/' && charAt(position + 1) == '/') {
                directive = false;
            } else if (directive && (c == '"' || c == '\'')) {
                skipQuoted(position);
            } else {
                position++;
            }
        }
    }

    /**
     * Scans the token at the current position, which is no white text, and returns its terminal.
     */
    private Terminal scanToken() throws Exception {
        int start = position;
        char c = source.charAt(position);
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(charAt(position + 1)))) {
            return scanNumber();
        }
        if (Character.isJavaIdentifierStart(c)) {
            position++;
            while (position < source.length() && Character.isJavaIdentifierPart(source.charAt(position))
                && !Character.isIdentifierIgnorable(source.charAt(position))) {
                position++;
            }
            String word = source.substring(start, position);
            char next = charAt(position);
            if ((next == '"' || next == '\'')
                && (word.equals("L") || word.equals("u") || word.equals("U") || word.equals("u8"))) {
                return skipQuoted(position);
            }
            Terminal keyword = KEYWORDS.get(word);
            return keyword == null ? Terminal.IDENTIFIER : keyword;
        }
        if (c == '"' || c == '\'') {
            return skipQuoted(position);
        }
        for (int length = 3; length > 0; length--) {
            if (position + length <= source.length()) {
                Terminal punctuator = PUNCTUATORS.get(source.substring(position, position + length));
                if (punctuator != null) {
                    position += length;
                    return punctuator;
                }
            }
        }
        throw new Exception("Unexpected character '" + c + "' at " + describe(position));
    }

    /**
     * Scans a preprocessing number: digits, letters, underscores and periods, and a sign after an
     * exponent letter. It is a floating constant if it has a period or an exponent.
     */
    private Terminal scanNumber() {
        int start = position;
        boolean hexadecimal = source.startsWith("0x", start) || source.startsWith("0X", start);
        boolean floating = false;
        while (position < source.length()) {
            char c = source.charAt(position);
            char before = position > start ? source.charAt(position - 1) : '\0';
            if ((c == '+' || c == '-')
                && (before == 'p' || before == 'P' || (!hexadecimal && (before == 'e' || before == 'E')))) {
                position++;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                floating |= c == '.' || (hexadecimal ? c == 'p' || c == 'P' : c == 'e' || c == 'E');
                position++;
            } else {
                break;
            }
        }
        return floating ? Terminal.FLOATING_CONSTANT : Terminal.INTEGER_CONSTANT;
    }

    /**
     * Moves past the character constant or string literal whose quote is at the given index.
     */
    private Terminal skipQuoted(int quoteIndex) throws Exception {
        char quote = source.charAt(quoteIndex);
        position = quoteIndex + 1;
        while (position < source.length() && source.charAt(position) != quote) {
            if (source.charAt(position) == '\n') {
                break;
            }
            position += source.charAt(position) == '\\' ? (source.startsWith("\r\n", position + 1) ? 3 : 2) : 1;
        }
        if (position >= source.length() || source.charAt(position) != quote) {
            throw new Exception("Unterminated " + (quote == '"' ? "string" : "character constant") + " at "
                + describe(quoteIndex));
        }
        position++;
        return quote == '"' ? Terminal.STRING_LITERAL : Terminal.CHARACTER_CONSTANT;
    }

    private String describe(int index) {
        countLinesTo(index);
        return "line " + line + ", column " + (index - lineStart + 1);
    }
}
