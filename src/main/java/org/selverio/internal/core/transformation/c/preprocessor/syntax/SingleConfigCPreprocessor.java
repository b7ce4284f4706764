package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.selverio.internal.core.transformation.c.preprocessor.IIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.ILexer;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * Preprocesses one file for one configuration (one macro environment) and feeds the parser the
 * tokens that reach it.
 * <p>
 * The file is split into tokens and directive lines, macros and #include directives are expanded
 * by {@link CPPExpander}, and code in false branches is hidden.  Directives and hidden entities are
 * kept with the token that follows them, and each token knows the macro invocation or #include it
 * came from, so that the tree prints back the original text.
 */
public class SingleConfigCPreprocessor implements ILexer
{
    private final List<CPPToken> tokens = new ArrayList<CPPToken>();
    private final CPPToken endOfInput;
    private int nextToken = 0;
    private CPPToken lastToken = null;

    public SingleConfigCPreprocessor(final String filename, final Reader contents, final IIncludeLoader includeLoader, final MacroEnvironment env) throws IOException, CPPSyntaxError
    {
        this(filename, read(contents), includeLoader, env);
    }

    public SingleConfigCPreprocessor(final String contents, final IIncludeLoader includeLoader, final MacroEnvironment env) throws CPPSyntaxError
    {
        this(null, contents, includeLoader, env);
    }

    public SingleConfigCPreprocessor(final String filename, final String contents, final IIncludeLoader includeLoader, final MacroEnvironment env) throws CPPSyntaxError
    {
        final CPPList<ICPPEntity> entities = tokenize(filename, contents, true);
        new CPPExpander(env == null ? new MacroEnvironment() : env, includeLoader).process(entities);

        // Directives and hidden entities go with the token after them; the last entity is the
        // END_OF_INPUT token, which takes whatever follows the last token.
        List<IPrintableCPPEntity> pending = new ArrayList<IPrintableCPPEntity>();
        CPPToken end = null;
        for (final ICPPEntity entity : entities)
        {
            if (entity instanceof CPPToken)
            {
                final CPPToken token = (CPPToken) entity;
                token.getPrecedingEntities().addAll(pending);
                pending = new ArrayList<IPrintableCPPEntity>();
                if (token.getTerminal() == Terminal.END_OF_INPUT)
                    end = token;
                else
                {
                    tokens.add(token);
                    for (IPrintableCPPEntity guard = token.getPreprocessorGuard(); guard != null; guard = guard.getPreprocessorGuard())
                        if (guard instanceof CPPEntity)
                            ((CPPEntity) guard).noteTokenInExpansion(token);
                }
            }
            else
                pending.add((IPrintableCPPEntity) entity);
        }

        if (tokens.isEmpty())
            endOfInput = end;
        else
        {
            // The text after the last token (directives, then white space on the END_OF_INPUT
            // token) prints after it, since the parser may not keep the END_OF_INPUT token.
            final CPPToken last = tokens.get(tokens.size() - 1);
            last.getFollowingEntities().addAll(end.getPrecedingEntities());
            end.getPrecedingEntities().clear();
            last.getFollowingEntities().add(end);
            endOfInput = new CPPToken(Terminal.END_OF_INPUT, "");
            endOfInput.setPosition(filename, end.getLine());
        }
    }

    private static String read(final Reader reader) throws IOException
    {
        try (Reader in = reader)
        {
            final StringWriter out = new StringWriter();
            in.transferTo(out);
            return out.toString();
        }
    }

    /** @return the tokens the parser receives, in order, without END_OF_INPUT */
    public CPPList<CPPToken> getTokenList()
    {
        return new CPPList<CPPToken>(tokens);
    }

    @Override
    public Token getNextToken()
    {
        lastToken = nextToken < tokens.size() ? tokens.get(nextToken++) : endOfInput;
        return lastToken;
    }

    @Override
    public String describeLastTokenPos()
    {
        if (lastToken == null)
            return "start of input";
        return (lastToken.getFilename() == null ? "" : lastToken.getFilename() + ":") + lastToken.getLine();
    }

    /** @return the #define directives in the text (gcc's predefined macros, for instance) */
    public static List<DefineDirective> parseDefinitions(final String filename, final String text)
    {
        final List<DefineDirective> result = new ArrayList<DefineDirective>();
        for (final ICPPEntity entity : tokenize(filename, text, false))
            if (entity instanceof DefineDirective)
                result.add((DefineDirective) entity);
        return result;
    }

    /*
     * --------------------------------------------------------------------
     * Splitting text into tokens and directives
     * --------------------------------------------------------------------
     */

    private static final Map<String, Terminal> terminals = new ConcurrentHashMap<String, Terminal>();

    /**
     * @return the parser's terminal for a token's text, as the parser's own lexer classifies it,
     *         or <code>null</code> for text that is no C token (such as <code>#</code>)
     */
    static Terminal classify(final String text)
    {
        Terminal terminal = terminals.get(text);
        if (terminal != null)
            return terminal;
        try
        {
            final Token token = new Lexer(text).getNextToken();
            terminal = token.getText().equals(text) ? token.getTerminal() : null;
        }
        catch (Exception e)
        {
            terminal = null;
        }
        // Names and punctuators recur; literals mostly do not.
        if (terminal != null && text.indexOf('"') < 0 && text.indexOf('\'') < 0 && !Character.isDigit(text.charAt(0)))
            terminals.put(text, terminal);
        return terminal;
    }

    /**
     * Splits a file into tokens and directives, without expanding anything.
     *
     * @param appendEndOfInput whether to end the list with an END_OF_INPUT token that holds the
     *        white space after the last token
     */
    static CPPList<ICPPEntity> tokenize(final String filename, final String text, final boolean appendEndOfInput)
    {
        final Scanner scanner = new Scanner(filename, text);
        final CPPList<ICPPEntity> result = new CPPList<ICPPEntity>();
        CPPToken token = scanner.next();
        while (token != null)
        {
            if (scanner.startsLine && token.getText().equals("#"))
            {
                final List<CPPToken> line = new ArrayList<CPPToken>();
                do
                {
                    line.add(token);
                    token = scanner.next();
                }
                while (token != null && !scanner.startsLine);
                result.add(createDirective(line));
            }
            else
            {
                result.add(token);
                token = scanner.next();
            }
        }
        if (appendEndOfInput)
        {
            final CPPToken end = new CPPToken(Terminal.END_OF_INPUT, "");
            end.setWhiteBefore(scanner.trailingWhite);
            end.setPosition(filename, scanner.line);
            result.add(end);
        }
        return result;
    }

    private static CPPDirective createDirective(final List<CPPToken> line)
    {
        if (line.size() == 1)
            return new NullDirective(line);

        final String name = line.get(1).getText();
        final List<CPPToken> operand = line.subList(2, line.size());
        switch (name)
        {
            case "define":  return createDefine(line);
            case "undef":   return operand.isEmpty() || !isIdentifier(operand.get(0)) ? new InvalidDirective(line) : new UndefDirective(line);
            case "include":
            case "include_next": return operand.isEmpty() ? new InvalidDirective(line) : new IncludeDirective(line);
            case "if":      return new IfDirective(line, IfDirective.IfDirectiveType.IF, retypeDefined(operand));
            case "ifdef":   return new IfDirective(line, IfDirective.IfDirectiveType.IFDEF, firstOnly(operand));
            case "ifndef":  return new IfDirective(line, IfDirective.IfDirectiveType.IFNDEF, firstOnly(operand));
            case "elif":    return new ElifDirective(line, retypeDefined(operand));
            case "else":    return new ElseDirective(line);
            case "endif":   return new EndifDirective(line);
            case "line":    return new LineControlDirective(line);
            case "error":   return new ErrorDirective(line);
            case "pragma":  return new PragmaDirective(line);
            default:
                if (Character.isDigit(name.charAt(0)))
                    return new LineControlDirective(line);
                return isIdentifier(line.get(1)) ? new UnrecognizedDirective(line) : new InvalidDirective(line);
        }
    }

    private static List<CPPToken> firstOnly(final List<CPPToken> operand)
    {
        return new ArrayList<CPPToken>(operand.subList(0, Math.min(1, operand.size())));
    }

    /** In a condition, "defined" is the operator and every other name (keywords too) an identifier. */
    private static List<CPPToken> retypeDefined(final List<CPPToken> operand)
    {
        for (final CPPToken token : operand)
            if (token.getText().equals("defined"))
                token.setTerminal(Terminal.LITERAL_STRING_DEFINED);
            else if (isIdentifier(token))
                token.setTerminal(Terminal.IDENTIFIER);
        return new ArrayList<CPPToken>(operand);
    }

    private static boolean isIdentifier(final CPPToken token)
    {
        final String text = token.getText();
        if (text.isEmpty() || !isIdentifierStart(text.charAt(0)))
            return false;
        for (int i = 1; i < text.length(); i++)
            if (!isIdentifierPart(text.charAt(i)))
                return false;
        return true;
    }

    private static boolean isIdentifierStart(final char c)
    {
        return Character.isLetter(c) || c == '_' || c == '$' || c >= 0x80;
    }

    private static boolean isIdentifierPart(final char c)
    {
        return isIdentifierStart(c) || Character.isDigit(c);
    }

    /** #define NAME replacement, or #define NAME(a, b, ...) replacement with no space before the '('. */
    private static CPPDirective createDefine(final List<CPPToken> line)
    {
        if (line.size() < 3 || !isIdentifier(line.get(2)))
            return new InvalidDirective(line);

        int i = 3;
        List<String> parameters = null;
        String variadic = null;
        if (i < line.size() && line.get(i).getText().equals("(") && line.get(i).getWhiteBefore().isEmpty())
        {
            parameters = new ArrayList<String>();
            i++;
            if (i < line.size() && line.get(i).getText().equals(")"))
                i++;
            else
                while (true)
                {
                    if (i >= line.size())
                        return new InvalidDirective(line);
                    final String text = line.get(i).getText();
                    if (text.equals("..."))
                        variadic = "__VA_ARGS__";
                    else if (isIdentifier(line.get(i)))
                    {
                        if (i + 1 < line.size() && line.get(i + 1).getText().equals("..."))
                        {
                            variadic = text;
                            i++;
                        }
                        else
                            parameters.add(text);
                    }
                    else
                        return new InvalidDirective(line);
                    i++;
                    if (i >= line.size())
                        return new InvalidDirective(line);
                    if (line.get(i).getText().equals(")"))
                    {
                        i++;
                        break;
                    }
                    if (variadic != null || !line.get(i).getText().equals(","))
                        return new InvalidDirective(line);
                    i++;
                }
        }
        return new DefineDirective(line, line.get(2), parameters, variadic, new ArrayList<CPPToken>(line.subList(i, line.size())));
    }

    /**
     * Reads preprocessing tokens; white space and comments go into the next token's white space.
     */
    private static final class Scanner
    {
        private static final String[] PUNCTUATORS = {
            "...", "<<=", ">>=",
            "->", "++", "--", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||",
            "*=", "/=", "%=", "+=", "-=", "&=", "^=", "|=", "##" };

        private final String filename;
        private final String text;
        private int pos = 0;
        private int line = 1;
        /** Whether the token last returned is the first on its line. */
        private boolean startsLine = true;
        private String trailingWhite = "";

        Scanner(final String filename, final String text)
        {
            this.filename = filename;
            this.text = text;
        }

        private char at(final int i)
        {
            return i < text.length() ? text.charAt(i) : '\0';
        }

        private boolean isSplice(final int i)
        {
            return at(i) == '\\' && (at(i + 1) == '\n' || (at(i + 1) == '\r' && at(i + 2) == '\n'));
        }

        private void skipSplice()
        {
            pos += at(pos + 1) == '\r' ? 3 : 2;
            line++;
        }

        /** @return the next token, or <code>null</code> at the end of the text */
        CPPToken next()
        {
            final int whiteStart = pos;
            boolean newline = pos == 0;
            while (pos < text.length())
            {
                final char c = at(pos);
                if (c == '\n')
                {
                    pos++;
                    line++;
                    newline = true;
                }
                else if (c == ' ' || c == '\t' || c == '\r' || c == '\f' || c == '\u000b')
                    pos++;
                else if (isSplice(pos))
                    skipSplice();
                else if (c == '/' && at(pos + 1) == '*')
                {
                    final int end = text.indexOf("*/", pos + 2);
                    final int stop = end < 0 ? text.length() : end + 2;
                    for (int i = pos; i < stop; i++)
                        if (text.charAt(i) == '\n')
                            line++;
                    pos = stop;
                }
                else if (c == '/' && at(pos + 1) == '/')
                    while (pos < text.length() && at(pos) != '\n')
                        if (isSplice(pos))
                            skipSplice();
                        else
                            pos++;
                else
                    break;
            }
            final String white = text.substring(whiteStart, pos);
            if (pos >= text.length())
            {
                trailingWhite = white;
                return null;
            }
            startsLine = newline;

            final int start = pos;
            final char c = at(pos);
            if (isIdentifierStart(c))
            {
                while (pos < text.length() && isIdentifierPart(at(pos)))
                    pos++;
                final String word = text.substring(start, pos);
                if ((at(pos) == '"' || at(pos) == '\'') && (word.equals("L") || word.equals("u") || word.equals("U") || word.equals("u8")))
                    skipQuoted();
            }
            else if (Character.isDigit(c) || (c == '.' && Character.isDigit(at(pos + 1))))
            {
                while (pos < text.length())
                {
                    final char d = at(pos);
                    if ((d == 'e' || d == 'E' || d == 'p' || d == 'P') && (at(pos + 1) == '+' || at(pos + 1) == '-'))
                        pos += 2;
                    else if (isIdentifierPart(d) || d == '.')
                        pos++;
                    else
                        break;
                }
            }
            else if (c == '"' || c == '\'')
                skipQuoted();
            else
            {
                pos++;
                for (final String punctuator : PUNCTUATORS)
                    if (text.startsWith(punctuator, start))
                    {
                        pos = start + punctuator.length();
                        break;
                    }
            }

            final String spelling = text.substring(start, pos);
            final CPPToken token = new CPPToken(classify(spelling), spelling);
            token.setWhiteBefore(white);
            token.setOffset(start);
            token.setPosition(filename, line);
            return token;
        }

        /** Skips a character constant or string literal; an unterminated one ends at the end of the line. */
        private void skipQuoted()
        {
            final char quote = at(pos++);
            while (pos < text.length())
            {
                final char c = at(pos);
                if (isSplice(pos))
                    skipSplice();
                else if (c == '\\' && pos + 1 < text.length() && at(pos + 1) != '\n')
                    pos += 2;
                else if (c == quote)
                {
                    pos++;
                    return;
                }
                else if (c == '\n')
                    return;
                else
                    pos++;
            }
        }
    }
}
