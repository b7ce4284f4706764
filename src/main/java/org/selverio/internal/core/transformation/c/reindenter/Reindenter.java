package org.selverio.internal.core.transformation.c.reindenter;

import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBreakStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCaseStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefaultStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CDoStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CExpressionStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CForStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.CIfStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CSwitchStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.CWhileStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICStatement;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * The Reindenter class reindents source code.  The methods in this class
 * take the white space that would normally be between two Tokens of an 
 * abstract syntax tree, and change it to signify new lines and tabbing.  This
 * then changes the look of a program without affecting its functionality.
 */
public final class Reindenter {

    /**
     * Attribute name for Integer objects representing line numbers
     */
    private static final String LINE_ATTRIBUTE = "line_num";

    /**
     * Tab spacing amount
     */
    private static final String TAB = "    ";

    /**
     * Reindents every line represented by an IASTNode
     *
     * @param node AbstractSyntaxTree that is to be reindented
     * @param ast AbstractSyntaxTree data type which represents our program
     */
    public static void reindent(IASTNode node, CTranslationUnit ast) {
        reindent(node.findFirstToken(), node.findLastToken(), ast);
    }

    /**
     * Reindents every line represented by these two line numbers.
     * This is a convenience method for when your region is specified in terms of
     * line numbers instead of tokens. A token is considered part of <code>fromLine</code>
     * if it contains or is the token which starts that line. A token is considered
     * part of <code>thruLine</code> if it contains or is the token which ends that line.
     *
     *
     * @param fromLine The line number of the start of the region (inclusive)
     * @param thruLine The line number of the end of the region (inclusive)
     * @param ast      AbstractSyntaxTree data type which represents our program
     */
    public static void reindent(int fromLine, int thruLine, CTranslationUnit ast) {
        computeLineNumbers(ast);
        reindent(findFirstTokenOnOrAfterLine(fromLine, ast), findLastTokenOnOrBeforeLine(thruLine, ast),
                ast);
    }

    /**
     * Computes line numbers for the AST. The
     * line number for a Token is stored as an attribute identified by the
     * LINE_ATTRIBUTE string.
     *
     * @param ast AbstractSyntaxTree data type which represents our program
     */
    private static void computeLineNumbers(CTranslationUnit ast) {
        // If we already have line numbers for an AST, we shouldn't recompute 
        // them since they might have changed in the meantime.
        if (ast.findFirstToken().getAttribute(LINE_ATTRIBUTE) != null)
            return;

        // Line numbers are 1-based and count every newline before a token, including ones inside
        // its whitespace, text and trailing whitespace, so a token after two blank lines at the
        // top of the file gets line 3.
        int line = 1;
        for (Token token : ast.findAllTokens()) {
            // The newlines before the token are counted before the attribute is set, so a token's
            // line is the line it starts on and not the line its leading whitespace starts on.
            line += countNewlines(token.getWhiteBefore());
            // This is what we'll be computing with
            token.setAttribute(LINE_ATTRIBUTE, line);
            // Now we've "moved past" this token
            line += countNewlines(token.getText());
            // Trailing whitespace is counted here, so the next token must not count the same
            // newlines again in its own leading whitespace.
            line += countNewlines(token.getWhiteAfter());
        }
    }

    /**
     * Number of new lines within the supplied text.
     *
     * @param text The text being processed.
     * @return The number of newline characters found in the supplied text.
     */
    private static int countNewlines(String text) {
        int lines = 0;
        // Each search starts one past the last match, so "a\nb\n" counts 2; an empty string counts
        // 0.
        for (int lastIndex = text.indexOf('\n'); lastIndex >= 0; lastIndex = text.indexOf('\n', lastIndex + 1)) {
            lines++;
        }

        return lines;
    }

    /**
     * @param line Line number to find the first token.
     * @param ast  AbstractSyntaxTree data type which represents our program
     * @return the first Token on or after the specified line, or null if there is none.
     */
    private static Token findFirstTokenOnOrAfterLine(int line, CTranslationUnit ast) {
        for (Token token : ast.findAllTokens()) {
            // This relies on computeLineNumbers having run first; a token with no line attribute
            // would fail on unboxing here.
            if ((Integer) token.getAttribute(LINE_ATTRIBUTE) >= line) {
                return token;
            }
        }

        // Null means fromLine is past the last token, and the region-walking reindent then never
        // enters a region.
        return null;
    }

    /**
     * @param line Line number to find the last token.
     * @param ast AbstractSyntaxTree data type which represents our program
     * @return the last Token on the specified line.
     */
    private static Token findLastTokenOnOrBeforeLine(int line, CTranslationUnit ast) {
        Token last = null;
        for (Token token : ast.findAllTokens()) {
            // Tokens come in file order, so the last one kept is the final token on or before the
            // line; null if every token is after it.
            if ((Integer) token.getAttribute(LINE_ATTRIBUTE) <= line) {
                last = token;
            }
        }

        return last;
    }

    /**
     * Reindent every line between two tokens.
     *
     * @param first The start token.
     * @param last  The end token.
     * @param ast   AbstractSyntaxTree data type which represents our program
     */
    public static void reindent(Token first, Token last, CTranslationUnit ast) {
        // Line numbers must exist before any line comparison below, and they are computed only
        // once per AST.
        computeLineNumbers(ast);

        // make sure we've processed each function declaration first
        CFunctionDefinition functionDef = null;
        boolean inRegionToReindent = false;
        Token previousToken = null;

        for (Token currentToken : ast.findAllTokens()) 
        {
            // The last token closes the region before the spacing and line checks run, so it is
            // never itself reindented. If first and last are the same token, nothing is
            // reindented.
            if (currentToken == first) 
            {
                inRegionToReindent = currentToken != last;
            } 
            else if (currentToken == last) 
            {
                inRegionToReindent = false;
            }

            // Spacing is checked for every token in the region, not only for the tokens that start
            // a line.
            if (inRegionToReindent) 
            {
                checkSpacing(currentToken);
            }

            // that means we have a set of tokens, each of which represent
            // a new line
            if (inRegionToReindent && areOnDifferentLines(previousToken, currentToken)) 
            {
                // add tab to top of function
                if (functionDef != currentToken.findNearestAncestor(CFunctionDefinition.class)) 
                {
                    indentFunctionDefinition(currentToken, first, last);
                    functionDef = currentToken.findNearestAncestor(CFunctionDefinition.class);
                }

                // if it has a statement ancestor, it's a statement
                // so we handle each case
                reindent(currentToken, last);
            }

            // previousToken follows every token, not only region tokens, so the first region token
            // is compared against the token just before it.
            previousToken = currentToken;
        }
    }

    /**
     * Determines whether two tokens are on different lines.
     *
     * @param previousToken The first token.
     * @param currentToken  The second token.
     * @return True if on different lines. False otherwise.
     */
    private static boolean areOnDifferentLines(Token previousToken, Token currentToken) {
        // no previous token counts as a new line
        if (previousToken == null) 
        {
            // Comparing only the line a token starts on means that a token spanning several lines
            // and the next token can count as the same line.
            return true;
        }

        int prevTokenLine = (Integer) previousToken.getAttribute(LINE_ATTRIBUTE);
        int curTokenLine  = (Integer) currentToken.getAttribute(LINE_ATTRIBUTE);

        if (prevTokenLine != curTokenLine) 
        {
            return true;
        }

        return false;
    }

    /**
     * Whether a token lies on a line of the region that ends at last, other than last itself.
     * A null last leaves the region open to the end.
     */
    private static boolean beforeRegionEnd(Token t, Token last) {
        return last == null || (t != last
                && (Integer) t.getAttribute(LINE_ATTRIBUTE) <= (Integer) last.getAttribute(LINE_ATTRIBUTE));
    }

    /**
     * Indents a block within a compound statement, up to the end of the region.
     *
     * @param comp The CompoundStatement within which the code being indented resides.
     * @param last The end token of the region.
     */
    private static void indentCompoundStatement(CCompoundStatement comp, Token last) 
    {
        Token previousToken = null;
        if (comp.getBlockItemList() != null) 
        {
            for (Token currentToken : comp.getBlockItemList().findAllTokens()) 
            {
                if (areOnDifferentLines(previousToken, currentToken) && beforeRegionEnd(currentToken, last)) 
                {
                    // The tab is appended after any existing whitespace, so running this again on
                    // the same block adds one more level each time.
                    currentToken.setWhiteBefore(currentToken.getWhiteBefore() + TAB);
                }

                previousToken = currentToken;
            }
        }
    }

    /**
     * Indents a particular Token.
     *
     * @param t Token
     */
    private static void indentToken(Token t) 
    {
        // Leading whitespace is split on "/" so that only the part after the last comment marker
        // gets its spaces and tabs replaced.
        String[] splits = t.getWhiteBefore().split("/", -1);
        int k = splits.length - 1;
        String[] commentSplits = null;
        int loc = 0;

        // if there's a comment on the function line
        if (t.getWhiteBefore().contains("//")) 
        {
            commentSplits = splits[k].split("\n", -1);
            loc = commentSplits.length - 1;

            // the last part of the comment's line
            commentSplits[loc] = commentSplits[loc].replace(" ", "");
            commentSplits[loc] = commentSplits[loc].replace("\t", "");
        } 
        else 
        {
            // Without a comment, all spaces and tabs in the last piece are dropped, but newlines
            // stay. For example, "\n        " becomes "\n" and then one TAB is added.
            splits[k] = splits[k].replace(" ", "");
            splits[k] = splits[k].replace("\t", "");
        }

        // rebuild the white space from the split parts
        t.setWhiteBefore("");

        // The "/" separators taken out by split are put back between the pieces, so the text
        // before the indent is rebuilt as it was.
        for (int i = 0; i < k; i++) 
        {
            t.setWhiteBefore(t.getWhiteBefore() + splits[i] + "/");
        }

        // only indent the last part
        if (commentSplits != null) 
        {
            for (int i = 0; i < loc; i++) 
            {
                t.setWhiteBefore(t.getWhiteBefore() + commentSplits[i] + "\n");
            }

            t.setWhiteBefore(t.getWhiteBefore() + commentSplits[loc] + TAB);
        } 
        else 
        {
            t.setWhiteBefore(t.getWhiteBefore() + splits[k] + TAB);
        }
    }

    /**
     * Indents the Tokens of a function definition that lie on the lines of the region.
     *
     * @param firstToken First Token of the function definition.
     * @param first The start token of the region.
     * @param last  The end token of the region, which is not itself indented.
     */
    private static void indentFunctionDefinition(Token firstToken, Token first, Token last) 
    {
        // The body lookup below assumes that a function definition always has a compound
        // statement.
        CFunctionDefinition function = firstToken.findNearestAncestor(CFunctionDefinition.class);

        if (function != null) 
        {
            Token previousToken = null;
            if (function.getCompoundStatement().getBlockItemList() != null) 
            {
                for (Token currentToken : function.getCompoundStatement().getBlockItemList().findAllTokens()) 
                {
                    // Only lines of the region are reset, so blocks outside it keep their
                    // deeper indentation.
                    if (areOnDifferentLines(previousToken, currentToken) && beforeRegionEnd(currentToken, last)
                            && (Integer) currentToken.getAttribute(LINE_ATTRIBUTE) >= (Integer) first.getAttribute(LINE_ATTRIBUTE)) 
                    {
                        // Unlike indentCompoundStatement, this replaces the existing indent with
                        // exactly one TAB instead of adding to it.
                        indentToken(currentToken);
                    }

                    previousToken = currentToken;
                }
            }
        }
    }

    /**
     * Reindents CStatements.<br>
     * <br>
     * This method fetches the closest ancestor to this token that is a statement, then
     * passes it to {@link #checkToken(ICStatement, Token)} when the token is the statement's first,
     * so that a statement on several lines (an "else" line) is handled once.
     *
     * @param t The token being examined.
     * @param last The end token of the region.
     */
    private static void reindent(Token t, Token last) 
    {
        // means it's a descendant
        ICStatement statementToken = t.findNearestAncestor(ICStatement.class);

        if (statementToken != null && statementToken.findFirstToken() == t) 
        {
            checkToken(statementToken, last);
        }
    }

    /**
     * Fixes indentation for a given CStatement.<br>
     *
     * @param stmtType CStatement to add indentation to.
     * @param last The end token of the region; lines after it are left as they are.
     */
    private static void checkToken(ICStatement stmtType, Token last) 
    {
        // fixes indentation in nested if statements
        CIfStatement ifStmt = stmtType.findFirst(CIfStatement.class);

        // findFirst can return a nested statement of the same kind, so the equals check makes only
        // the statement itself count here.
        if (ifStmt != null && ifStmt.equals(stmtType)) 
        {
            // fixes the indentation for if statement
            if (ifStmt.getStatement().getClass().equals(CCompoundStatement.class)) 
            {
                CCompoundStatement comp = (CCompoundStatement) ifStmt.getStatement();
                indentCompoundStatement(comp, last);
            }

            if (ifStmt.getStatement().getClass().equals(CExpressionStatement.class)) 
            {
                Token t = ifStmt.findFirstToken();
                Token u = ifStmt.getStatement().findFirstToken();

                // A single-statement body is tabbed only when it starts on a different line from
                // "if".
                if (areOnDifferentLines(t, u) && beforeRegionEnd(u, last)) 
                {
                    u.setWhiteBefore(u.getWhiteBefore() + TAB);
                }
            }

            // fixes the indentation for potential else if statements
            if (ifStmt.getStatement2() != null) 
            {
                if (ifStmt.getStatement2().getClass().equals(CIfStatement.class)) 
                {
                    // An "else if" is handled by recursion, so each link in the chain gets the
                    // same treatment.
                    checkToken(ifStmt.getStatement2(), last);
                }

                if (ifStmt.getStatement2().getClass().equals(CCompoundStatement.class)) 
                {
                    CCompoundStatement comp = (CCompoundStatement) ifStmt.getStatement2();
                    indentCompoundStatement(comp, last);
                }

                if (!(ifStmt.getStatement2() instanceof CCompoundStatement)
                        && !(ifStmt.getStatement2() instanceof CIfStatement)) 
                {
                    // The else branch is compared against the first token of the "if", not against
                    // "else", so an "else x;" on its own line is still tabbed.
                    Token t = ifStmt.findFirstToken();
                    Token u = ifStmt.getStatement2().findFirstToken();

                    if (areOnDifferentLines(t, u) && beforeRegionEnd(u, last)) 
                    {
                        u.setWhiteBefore(u.getWhiteBefore() + TAB);
                    }
                }
            }
        }

        // fixes the indentation in a for loop
        CForStatement forStmt = stmtType.findFirst(CForStatement.class);

        if (forStmt != null && forStmt.equals(stmtType)) 
        {
            if (forStmt.getStatement().getClass().equals(CCompoundStatement.class)) 
            {
                CCompoundStatement comp = (CCompoundStatement) forStmt.getStatement();
                indentCompoundStatement(comp, last);
            }
        }

        // fixes the indentation in a while loop
        CWhileStatement whileStmt = stmtType.findFirst(CWhileStatement.class);

        if (whileStmt != null && whileStmt.equals(stmtType)) 
        {
            if (whileStmt.getStatement().getClass().equals(CCompoundStatement.class)) 
            {
                CCompoundStatement comp = (CCompoundStatement) whileStmt.getStatement();
                indentCompoundStatement(comp, last);
            }
        }

        // fixes the indentation in a do statement
        CDoStatement doStmt = stmtType.findFirst(CDoStatement.class);

        if (doStmt != null && doStmt.equals(stmtType)) 
        {
            if (doStmt.getStatement().getClass().equals(CCompoundStatement.class)) 
            {
                CCompoundStatement comp = (CCompoundStatement) doStmt.getStatement();
                indentCompoundStatement(comp, last);
            }
        }

        // fixes indentation of a case statement
        CCaseStatement caseStmt = stmtType.findFirst(CCaseStatement.class);

        if (caseStmt != null && caseStmt.equals(stmtType)) 
        {
            // The statement after a case label gets one extra TAB on top of its existing
            // whitespace, even when it is on the same line as the label.
            Token t = caseStmt.getStatement().findFirstToken();
            if (beforeRegionEnd(t, last))
                t.setWhiteBefore(t.getWhiteBefore() + TAB);
        }

        // fixes indentation of a default statement
        CDefaultStatement defaultStmt = stmtType.findFirst(CDefaultStatement.class);
        
        if (defaultStmt != null && defaultStmt.equals(stmtType)) 
        {
            Token t = defaultStmt.getStatement().findFirstToken();
            if (beforeRegionEnd(t, last))
                t.setWhiteBefore(t.getWhiteBefore() + TAB);
        }

        // fixes indentation of break statement in a switch statement
        CBreakStatement breakStmt = stmtType.findFirst(CBreakStatement.class);
        
        if (breakStmt != null && breakStmt.equals(stmtType)
                && breakStmt.findNearestAncestor(CSwitchStatement.class) != null) 
        {
            Token t = breakStmt.findFirstToken();
            t.setWhiteBefore(t.getWhiteBefore() + TAB);
        }

    }

    /**
     * Prevent construction instances of <code>Reindenter</code>.  This class is
     * completely <i>static</i> and cannot be instantiated.
     */
    private Reindenter() {}
    
    /**
     * Reindent this token for spacing around curly braces, parentheses,
     * commas, colons, semi-colons, and operators.  This helper method 
     * examines the supplied <code>Token</code> and calls the appropriate
     * private helper method.
     * @param t The <code>Token</code> to examine.
     */
    private static void checkSpacing(Token t) 
    {
        if (isOperatorForBinaryExpression(t))
            operatorSpacing(t);
        
        if (t.getText().equals("{")) 
            openingBraceSpacing(t);
        
        if (t.getText().equals("}")) 
            closingBraceSpacing(t);
        
        if (t.getText().equals("("))  
            openingParenthesisSpacing(t);
        
        if (t.getText().equals(")")) 
            closingParenthesisSpacing(t);
        
        if (t.getText().equals(",")) 
            commaSpacing(t);
        
        if (t.getText().equals(":")) 
            colonSpacing(t);
        
        if (t.getText().equals(";")) 
            semicolonSpacing(t);
    }
    
    /**
     * Checks to see if the supplied <code>Token</code> is an operator
     * for a binary expression.
     * @param t The <code>Token</code> to check.
     * @return True if yes. False otherwise.
     */
    private static boolean isOperatorForBinaryExpression(Token t)
    {
        // The operator is matched by identity, so only the operator token of a binary expression
        // matches, not an operand token with the same text.
        return (t.getParent() instanceof CBinaryExpression && 
                ((CBinaryExpression) t.getParent()).getOperator() == t);
    }
    
    private static void openingBraceSpacing(Token t)
    {
        
    }
    
    private static void closingBraceSpacing(Token t)
    {
        
    }
    
    private static void openingParenthesisSpacing(Token t)
    {
        
    }

    private static void closingParenthesisSpacing(Token t)
    {
        
    }
    
    private static void commaSpacing(Token t)
    {
        
    }
    
    private static void colonSpacing(Token t)
    {
        
    }
    
    private static void semicolonSpacing(Token t)
    {
        
    }
    
    private static void operatorSpacing(Token t)
    {
        
    }
}
