package org.selverio.internal.core.transformation.c.syntax;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.CDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.CInitDeclarator;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICDeclaration;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * This class implements the management of typedef names that can not be done directly by the parser.
 * It essentially handles the C Grammar ambiguity with respect to typedef'ed names and function names.
 */
public class CParser extends InternalCParser implements Cloneable {

  /**
   * Starts the parser (if invoked from console).
   */
  @SuppressWarnings("PMD.SystemPrintln")
  public static void main(final String[] args) throws Exception {
    traceTokens = true;
    long start = System.currentTimeMillis();
    CTranslationUnit result = new CParser().parse(new Lexer(System.in));
    long milliseconds = System.currentTimeMillis() - start;

    System.out.println(milliseconds + " ms");
    int lines = countLines(result.toString());
    // If the parse takes under a millisecond, milliseconds is 0 and the rate prints as Infinity or
    // NaN, not an error.
    System.out.println(lines + " LOC (" + lines * 1.0 / milliseconds + " LOC/ms)");
  }

  private static int countLines(final String string) {
    int count = 1;
    // Counts newline characters plus one: "a\nb" gives 2, an empty string gives 1.
    for (int index = string.indexOf('\n'); index >= 0; index = string.indexOf('\n', index + 1)) {
      count++;
    }
    return count;
  }

  /** whether every scanned token is printed to standard output; only main turns it on */
  private static boolean traceTokens = false;

  /** the typedef'ed names that are known beforehand */
  private Set<String> typedefs = new TreeSet<String>();

  /**
   * Creates a new parser. It is advisable to create a new parser for each parse operation for type
   * correctness reasons.
   */
  public CParser() {
    // GNU primitive types for Linux
    typedefs.add("__builtin_va_list");
    typedefs.add("__const");
    typedefs.add("stralloc");
    typedefs.add("ptrdiff_t");
    typedefs.add("wchar_t");
  }

  /**
   * Creates a new parser. It is advisable to create a new parser for each parse operation for type
   * correctness reasons.
   *
   * @param typedefs the set of typedef'ed names that will be preset for this parser. When the given
   * set is modified at later times, this won't affect the names added to the preset name during
   * parsing. May be <code>null</code>, in which case only the default names are preset.
   */
  public CParser(final Set<String> typedefs) {
    this();
    if (typedefs != null) {
      // Names are copied into this parser's own set, so changing the caller's set afterwards does
      // not affect this parser.
      this.typedefs.addAll(typedefs);
    }
  }

  /**
   * Collects all typedef'ed names, used or declared, from the given node and its children.
   *
   * @param node the node to inspect, may be <code>null</code> (yields an empty set)
   *
   * @return the names found
   */
  public static Set<String> collectTypedefsFrom(final IASTNode node) {
    if (node == null) {
      // The empty set returned here is immutable, unlike the HashSet returned for a non-null node.
      return Collections.emptySet();
    }

    Set<String> result = new HashSet<String>();
    for (Token token : node.findAllTokens(Terminal.TYPEDEF_NAME)) {
      result.add(token.getText());
    }
    // The name a typedef declares is an identifier in its declarator.
    for (CDeclaration decl : node.findAll(CDeclaration.class)) {
      if (decl.typedef() && decl.getInitDeclaratorList() != null) {
        for (CInitDeclarator initDeclarator : decl.getInitDeclaratorList()) {
          result.add(DeclaratorUtil.getDeclaratorIdentifier(initDeclarator.getDeclarator()).getText());
        }
      }
    }

    return result;
  }

  @Override
  public CTranslationUnit parseStart(final ILexer lexicalAnalyzer) throws Exception {
    if (lexicalAnalyzer == null) {
      throw new IllegalArgumentException("Lexer cannot be null");
    }
    // Every entry point wraps the caller's lexer, so typedef retyping applies to a whole unit and
    // to a single expression, declaration or statement alike.
    return super.parseStart(new TypedefResolvingLexer(lexicalAnalyzer));
  }

  @Override
  public ICExpression parseExpression(final ILexer lexicalAnalyzer) throws Exception {
    if (lexicalAnalyzer == null) {
      throw new IllegalArgumentException("Lexer cannot be null");
    }
    return super.parseExpression(new TypedefResolvingLexer(lexicalAnalyzer));
  }

  @Override
  public ICDeclaration parseDeclaration(final ILexer lexicalAnalyzer) throws Exception {
    if (lexicalAnalyzer == null) {
      throw new IllegalArgumentException("Lexer cannot be null");
    }
    return super.parseDeclaration(new TypedefResolvingLexer(lexicalAnalyzer));
  }

  @Override
  public ICStatement parseStatement(final ILexer lexicalAnalyzer) throws Exception {
    if (lexicalAnalyzer == null) {
      throw new IllegalArgumentException("Lexer cannot be null");
    }
    return super.parseStatement(new TypedefResolvingLexer(lexicalAnalyzer));
  }

  /**
   * This class is used to intercept all scanned tokens, track the typedef statements and change the
   * token type of following identifiers that can be recognized as typedef'ed names. All other
   * scanned tokens are forwarded in an unmodified way.
   */
  private final class TypedefResolvingLexer implements ILexer {

    /** the lexer where the tokens are retrieved from */
    private final ILexer lexicalAnalyzer;

    /** flag, is at least one <b>struct</b> or <b>union</b> type specifier seen before */
    private boolean seenStruct;

    /**
     * Creates a new object.
     *
     * @param lexicalAnalyzer the lexer to get tokens from, must not be <code>null</code>
     */
    private TypedefResolvingLexer(final ILexer lexicalAnalyzer) {
      this.lexicalAnalyzer = lexicalAnalyzer;
    }

    @Override
    public Token getNextToken() throws Exception {
      // The token is read before any checks on it, so a lexer that returns null fails here on
      // getTerminal.
      Token token = lexicalAnalyzer.getNextToken();
      reportTokens(token);

      // An identifier becomes a typedef name if name binding already knows it as one or it is in
      // the preset set where a typedef name is possible, so not right after struct, union or
      // another typedef name. Forcing the terminal here lets the grammar tell a declaration like
      // "T * x;" from a multiplication.
      if (token.getTerminal() == Terminal.IDENTIFIER &&
          (semanticActions.getNameBindingActions().isTypedef(token) ||
           typedefs.contains(token.getText()) &&
           !semanticActions.getNameBindingActions().isTypedefImpossible())) {
        token.setTerminal(Terminal.TYPEDEF_NAME);
        // Right after a typedef name, a second identifier is the declared name, as in "T T;", so
        // typedef lookup is switched off until a separator token resets it.
        semanticActions.getNameBindingActions().setTypedefImpossible();
      } else if (token.getTerminal() == Terminal.LITERAL_STRING_STRUCT ||
        token.getTerminal() == Terminal.LITERAL_STRING_UNION) {
        // no typedef name is possible after <i>struct </i> or <i>union</i> keyword.
        semanticActions.getNameBindingActions().setTypedefImpossible();
      } else if(token.getTerminal() == Terminal.LITERAL_STRING_COMMA
        || token.getTerminal() == Terminal.LITERAL_STRING_SEMICOLON
        || token.getTerminal() == Terminal.LITERAL_STRING_LPAREN
          || token.getTerminal() == Terminal.LITERAL_STRING_RPAREN
          || token.getTerminal() == Terminal.LITERAL_STRING_LBRACE
        || token.getTerminal() == Terminal.LITERAL_STRING_RBRACE){
        // Commas, semicolons, parentheses and braces end a declarator, so the next identifier may
        // again be a typedef name.
        semanticActions.getNameBindingActions().resetTypedefImpossible();
      }

      // This runs for every token, including ones retyped above, so name binding always sees the
      // token exactly as the parser gets it.
      semanticActions.getNameBindingActions().seenToken = token;
      return token;
    }

    @SuppressWarnings("PMD.SystemPrintln")
    private void reportTokens(Token token) {
      // When main has enabled it, this prints every scanned token to standard output; the library
      // entry points print nothing.
      if (traceTokens) {
        System.out.println("Current Token :" + token.getText());
      }
    }

    @Override
    public String describeLastTokenPos() {
      return lexicalAnalyzer.describeLastTokenPos();
    }
  }
}
