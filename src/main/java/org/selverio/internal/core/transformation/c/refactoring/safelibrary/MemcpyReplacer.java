/*
 * Rewrites a memcpy call so its byte count, argument 2, can never exceed a size expression derived
 * from the destination, argument 0. getReplacement clones the call, gets that size expression, and
 * visits argument 2 with TernaryAssignmentBuilder. The builder returns C source text and records
 * in the shared newStatement flag whether that text is a whole statement or an argument
 * expression. A statement is parsed into precedingStatements to run before the call, while an
 * expression replaces argument 2 in the clone. SideEffectsChecker rejects count expressions with
 * side effects, because the generated text repeats the count. getPrecedingStatements only hands
 * back what the latest getReplacement built, so the two must be called in that order on one
 * instance.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.ArrayList;
import java.util.List;

import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;

public class MemcpyReplacer extends FunctionReplacer {
    /**
     * Rebuilt on every getReplacement call and holds at most the one clamping statement; it stays
     * empty when the count is clamped inline or the builder throws.
     */
    private List<ICBlockItem> precedingStatements;
    /**
     * Written by TernaryAssignmentBuilder as a side effect of building the check, and read by
     * getReplacement right after processUsing returns; true means the text is a standalone
     * assignment, false means it is a replacement argument.
     */
    private boolean newStatement;
    
    @Override
    public String description() {
        return null;
    }

    
    /**
     * When argument 2 has a form that cannot be clamped, the builder's SLRException propagates out
     * of here before anything is added, leaving precedingStatements empty.
     */
    @Override
    public CFunctionCallExpression getReplacement(CFunctionCallExpression call) throws SLRException {
        // Will be returned by getPrecedingStatements().
        precedingStatements = new ArrayList<ICBlockItem>(1);

        // Clone the call, we will modify the clone.
        CFunctionCallExpression newCall = (CFunctionCallExpression) call.clone();

        // Get the expression corresponding to the size of a char buffer.
        ICExpression sizeExpr = SizeOfCharBuff.getSizeExpression(call.getArgumentExpressionList().get(0));

        // Get the code of the check.
        String newCode = call.getArgumentExpressionList().get(2).processUsing(new TernaryAssignmentBuilder(sizeExpr));

        // Every builder path that returns text sets newStatement, so the flag read here always
        // belongs to this call and never to an earlier one.
        if (newStatement) {
            // We need to add an extra statement if the check was new statement.
            try {
                // Example: count n and size expression N give a newline followed by n = n > N ? N
                // : n; which parses as one statement that caps n in place before memcpy reads it.
                precedingStatements.add(new CParser().parseStatement(new Lexer(newCode)));
            } catch (Exception e) {
                // Any parser failure is rewrapped so callers only see SLRException, keeping the
                // parser's message.
                throw new SLRException("Error parsing preceding statement: " + e.getMessage());
            }
        } else {
            // The check can be performed with the size parameter of this function.
            SLRUtil.replaceParameter(newCall, newCode, 2);
        }
        // With a preceding statement, the returned clone keeps its original arguments; only the
        // inline case changes argument 2.
        return newCall;
    }

    
    /**
     * Returns the list object built by the most recent getReplacement, not a copy; before any
     * getReplacement call the field is still null.
     */
    @Override
    public List<ICBlockItem> getPrecedingStatements(CFunctionCallExpression call) throws SLRException {
        // The preceding statements were built in getReplacement()
        // getReplacement() is always called prior to getPrecedingStatements().
        return precedingStatements;
    }

    
    // Returns true iff the original expression had side effects, thus causing it to be processed multiple times in the replacement.
    private final class SideEffectsChecker implements ICExpressionProcessor<Boolean, SLRException> {
        public Boolean process(final CArrayAccessExpression node) throws SLRException {
            // Only the subscript is visited; for example, a[i++] reaches the postfix case and
            // reports true.
            return node.getSubscript().processUsing(this);
        }

        public Boolean process(final CAssignmentExpression node) throws SLRException {
            // An assignment writes a variable, so text that repeats it would perform the write
            // more than once.
            return true;
        }

        public Boolean process(final CBinaryExpression node) throws SLRException {
            // Short-circuit or: the right operand is only visited when the left one reports none,
            // so n + i++ reports true from the right.
            return node.getLhs().processUsing(this) || node.getRhs().processUsing(this);
        }

        public Boolean process(final CCastExpression node) throws SLRException {
            return node.getCastExpression().processUsing(this);
        }

        public Boolean process(final CCommaExpression node) throws SLRException {
            return node.getLhs().processUsing(this) || node.getRhs().processUsing(this);
        }

        public Boolean process(final CCompoundLiteralExpression node) throws SLRException {
            // Forms whose effects are not analysed throw rather than answer; the exception
            // propagates out of the builder and aborts the replacement.
            throw new SLRException("Side effects unknown.");
        }

        public Boolean process(final CConstantExpression node) throws SLRException {
            // Constants, identifiers, sizeof, string literals, element accesses and function calls
            // all report false here without visiting any children.
            return false;
        }

        public Boolean process(final CDefinedExpression node) throws SLRException {
            throw new SLRException("Side effects unknown.");
        }

        public Boolean process(final CElementAccessExpression node) throws SLRException {
            return false;
        }

        public Boolean process(final CFunctionCallExpression node) throws SLRException {
            return false;
        }

        public Boolean process(final CIdentifierExpression node) throws SLRException {
            return false;
        }

        public Boolean process(final CPostfixUnaryExpression node) throws SLRException {
            // The ++ and -- operators change their operand, so both the postfix and prefix forms
            // count as side effects.
            return true;
        }

        public Boolean process(final CPrefixUnaryExpression node) throws SLRException {
            return true;
        }

        public Boolean process(final CSizeofExpression node) throws SLRException {
            return false;
        }

        public Boolean process(final CStringLiteralExpression node) throws SLRException {
            return false;
        }

        public Boolean process(final CTernaryExpression node) throws SLRException {
            // All three parts are checked, including the branch that would not run, so a ++ in
            // either arm marks the whole ternary.
            return node.getTestExpression().processUsing(this) || node.getThenExpression().processUsing(this) || node.getElseExpression().processUsing(this);
        }
        
        public Boolean process(final CCompoundStatementExpression node) throws SLRException {
            throw new SLRException("Side effects unknown.");
        }
    }

    
    // Builds the size check to adhere to memcpy's specifications:
    //     If size > sizeof(dest), set size = sizeOfDest.
    private final class TernaryAssignmentBuilder implements ICExpressionProcessor<String, SLRException> {
        /**
         * Destination size expression, captured once and rendered with toString().trim() into
         * every clamp.
         */
        private ICExpression sizeExpr;

        public TernaryAssignmentBuilder(final ICExpression sizeExpr) {
            this.sizeExpr = sizeExpr;
        }
        
        public String process(final CArrayAccessExpression node) throws SLRException {
            // The array access appears three times in the generated assignment, so a
            // side-effecting subscript is rejected first.
            if (node.processUsing(new SideEffectsChecker())) {
                throw new SLRException("Size cannot be replaced.");
            }
            final String array = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            newStatement = true;
            // For len[i] and size N, this yields a newline followed by len[i] = len[i] > N ? N :
            // len[i]; which runs as a preceding statement.
            return "\n" + array + " = " + array + " > " + size + " ? " + size + " : " + array + ";";
        }
        
        public String process(final CAssignmentExpression node) throws SLRException {
            // Assignments, comma expressions, compound literals, defined, ++ and --, string
            // literals and statement expressions all throw, so the call is left unreplaced.
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CBinaryExpression node) throws SLRException {
            if (node.processUsing(new SideEffectsChecker())) {
                throw new SLRException("Size cannot be replaced.");
            }
            // The parentheses keep the binary expression grouped inside both the comparison and
            // the else branch, whatever its operator precedence.
            final String binary = "(" + node.toString().trim() + ")";
            final String size = sizeExpr.toString().trim();
            // A binary result cannot be assigned to, so it is clamped inline in argument 2 instead
            // of by a preceding assignment.
            newStatement = false;
            // For n * 2 and cap N this yields " (n * 2) > N ? N : (n * 2)", which replaces argument 2.
            return " " + binary + " > " + size + " ? " + size + " : " + binary;
        }
       
        public String process(final CCastExpression node) throws SLRException {
            // Casts are peeled: the clamp is built from the inner expression, so the cast's text
            // does not appear in the result.
            return node.getCastExpression().processUsing(this);
        }
        
        public String process(final CCommaExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CCompoundLiteralExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CConstantExpression node) throws SLRException {
            final String constant = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            newStatement = false;
            // A constant is clamped inline; for example, 100 with size N gives " 100 > N ? N :
            // 100".
            return " " + constant + " > " + size + " ? " + size + " : " + constant;
        }

        public String process(final CDefinedExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CElementAccessExpression node) throws SLRException {
            final String element = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            // Element accesses are clamped by a preceding assignment, as identifiers are, but
            // without a side-effect check.
            newStatement = true;
            return "\n" + element + " = " + element + " > " + size + " ? " + size + " : " + element + ";";
        }
        
        public String process(final CFunctionCallExpression node) throws SLRException {
            final String function = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            // A call's result cannot be assigned to, so it is clamped inline in argument 2.
            newStatement = false;
            return " " + function + " > " + size + " ? " + size + " : " + function;
        }

        public String process(final CIdentifierExpression node) throws SLRException {
            final String id = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            newStatement = true;
            // For count n and size N, this yields a newline followed by n = n > N ? N : n; so n
            // itself is capped before the call, and later uses of n see the capped value.
            return "\n" + id + " = " + id + " > " + size + " ? " + size + " : " + id + ";";
        }

        public String process(final CPostfixUnaryExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CPrefixUnaryExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CSizeofExpression node) throws SLRException {
            final String sizeof = node.toString().trim();
            final String size = sizeExpr.toString().trim();
            newStatement = false;
            // sizeof is clamped inline; for example, sizeof(buf) with size N gives " sizeof(buf) >
            // N ? N : sizeof(buf)".
            return " " + sizeof + " > " + size + " ? " + size + " : " + sizeof;
        }

        public String process(final CStringLiteralExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }

        public String process(final CTernaryExpression node) throws SLRException {
            // The ternary's text appears twice in the clamp, so a side-effecting one is rejected.
            if (node.processUsing(new SideEffectsChecker())) {
                throw new SLRException("Size cannot be replaced.");
            }
            // Without the parentheses, t ? a : b > N would parse as t ? a : (b > N).
            final String ternary = "(" + node.toString().trim() + ")";
            final String size = sizeExpr.toString().trim();
            newStatement = false;
            return " " + ternary + " > " + size + " ? " + size + " : " + ternary;
        }
        
        public String process(final CCompoundStatementExpression node) throws SLRException {
            throw new SLRException("Size cannot be replaced.");
        }
    }
}
