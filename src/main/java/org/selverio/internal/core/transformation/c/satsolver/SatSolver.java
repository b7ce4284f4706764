package org.selverio.internal.core.transformation.c.satsolver;

import aima.core.logic.propositional.parsing.PEParser;
import aima.core.logic.propositional.parsing.ast.BinarySentence;
import aima.core.logic.propositional.parsing.ast.Sentence;
import aima.core.logic.propositional.parsing.ast.UnarySentence;
import aima.core.logic.propositional.visitors.CNFTransformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IProblem;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;

/**
* The SatSolver Class takes a propositional logic sentence and returns its CNF and SAT Solver solution.
*
*/
public class SatSolver {

    /**
    * cnfMap is a HashMap that contains the CNF sentence. The interpretation of this variable will be as follows:
    * Given a CNF sentence S1 OR S2 OR S3; cnfMap will contain the following elements<br>
    * <ul>
    * <li>(1, S1)</li>
    * <li>(2, S2)</li>
    * <li>(3, S3)</li>
    * </ul>
    *
    */
    private HashMap<Integer, String> cnfMap = new HashMap<Integer, String>();
    String firstOperandStr, secondOperandStr, operator;

    /**
    * The solve method uses the Sat4j library to solve a propositional sentence. It returns a solution such as A NOT B.
    * @param pSentence is a propositional sentence in the order of left sentence, operator, right sentence.
    * @return a solution, if one exists.
    * @throws ContradictionException
    * @throws TimeoutException
    */
    public String solver(String pSentence) throws ContradictionException, TimeoutException {
        /**
        * cnfStr contains the CNF sentence as a String.
        */
        String cnfStr = convertToCNF(pSentence);
        // A new solver is made on each call, and cnfMap is cleared so variable numbers from an
        // earlier call do not stay on this instance.
        cnfMap.clear();
        ISolver solver = SolverFactory.newLight();
        determineCNFClauses(cnfStr, solver);
        return solve(solver);
     }

    private String solve(ISolver solver) throws TimeoutException {
        // Every positive literal is read back as the stored term and every negative literal as NOT
        // that term, for the solver's model.
        IProblem problem = solver;
        String result = "";
        if (problem.isSatisfiable()) {
            for (int i : problem.model()) {
                if (i > 0)
                {
                    // determineSign collapses repeated NOTs; for example " NOT NOT A" becomes "
                    // A".
                    result += determineSign(" " + removeParentheses(cnfMap.get(i)));
                }
                else
                {
                    result += determineSign(" NOT " + removeParentheses((cnfMap.get(-i))));
                }
            }
        }
        return result;
    }

    private String convertToCNF(String pSentence) {
        /**
        * cnf is an instance of the CNFTransformer class.
        */
        CNFTransformer cnf = new CNFTransformer();

        /**
        * cnfStr is the converted CNF expression.
        */
        String cnfStr = "";

        // Whitespace is removed only for this test, and only the first "NOT" is dropped before the
        // rest is split into operands and the whole is negated.
        if (isWholeNegation(pSentence) && (pSentence.contains("AND") || pSentence.contains("OR") || pSentence.contains("=>"))) {
            pSentence = pSentence.replaceFirst("NOT", "");
            determineOps(pSentence);
            BinarySentence cnfSentence = parseBinarySentence(operator, firstOperandStr, secondOperandStr);
           cnfSentence = (BinarySentence) negateSentence(cnfSentence, cnf);
                        cnfStr = getCNFExpression(cnf, cnfSentence);
        } else if (pSentence.contains("AND") || pSentence.contains("OR") || pSentence.contains("=>")) {
            determineOps(pSentence);
            BinarySentence cnfSentence = parseBinarySentence(operator, firstOperandStr, secondOperandStr);
            cnfStr = getCNFExpression(cnf, cnfSentence);
        } else {
            // A sentence with no AND, OR or "=>" is treated as one clause and is not parsed.
            cnfStr = pSentence.toString();
        }
        return cnfStr;
    }

    private boolean isWholeNegation(String pStr) {
        String s = pStr.replaceAll("\\s+", "");
        if (!s.startsWith("NOT(")) return false;
        int depth = 0;
        for (int i = 3; i < s.length(); i++) {
            if (s.charAt(i) == '(') depth++;
            else if (s.charAt(i) == ')' && --depth == 0) return i == s.length() - 1;
        }
        return false;
    }

    /**
    * This method uses the CNFTransformer to transform the parsed sentence into a CNF.
    * @param cnf instance of CNFTransformer class.
    * @param cnfSentence the parsed sentence to transform.
    * @return CNF expression as String.
    */
    private String getCNFExpression(CNFTransformer cnf, BinarySentence cnfSentence) {
            Object obj = null;
            obj = cnf.visitBinarySentence(cnfSentence, null);
            Object tempObj = null;
                    // repeat the transformation until it no longer changes the sentence
                    do {
                        // The transformer is run again until two passes in a row give equal
                        // results, because one pass may not reach full CNF. The cast assumes that
                        // each pass returns a BinarySentence.
                        tempObj = obj;
                        obj = cnf.visitBinarySentence((BinarySentence) tempObj, null);
                    } while (!tempObj.equals(obj));
            return obj.toString();
    }

    /**
    * Method that is used to determine the operator between two operands of a propositional sentence, and the two operands.  
    * @param pSentence is the entire propositional sentence.
    */
    private void determineOps(String pSentence) {
        // determineSplitPoint runs twice on the same input; both calls give the same split.
        firstOperandStr = determineSplitPoint(pSentence)[0];
        secondOperandStr = determineSplitPoint(pSentence)[1];

        // These checks run in order on the text already cut down, so only the operator at the
        // front is taken.
        if (secondOperandStr.startsWith("AND")) {
            operator = "AND";
            secondOperandStr = secondOperandStr.replaceFirst("AND", "");
        }

        if (secondOperandStr.startsWith("OR")) {
            operator = "OR";
            secondOperandStr = secondOperandStr.replaceFirst("OR", "");
        }

        if (secondOperandStr.startsWith("=>")) {
            operator = "=>";
            secondOperandStr = secondOperandStr.replaceFirst("=>", "");
        }
    }
    
    /**
    * Method used to parse the propositional sentence.
    * @param op operator to be parsed.
    * @param firstOperandString the left operand.
    * @param secondOperandString the right operand.
    * @return A BinarySentence that represents the entire sentence in a different format.
    */
    private BinarySentence parseBinarySentence(String op, String firstOperandString, String secondOperandString) {
        Sentence firstOperand = null;
        Sentence secondOperand = null;
        // Operands with no AND, OR or "=>" are parsed directly once their parentheses are
        // balanced. Other operands are split again by recursion.
        if (!(firstOperandString.contains("AND") || firstOperandString.contains("OR") || firstOperandString.contains("=>"))) {
            firstOperand = (Sentence) new PEParser().parse(fixParen(firstOperandString));
        } 

        else {
            firstOperand = getOperand(firstOperandString, firstOperand);
        }

        if (!(secondOperandString.contains("AND") || secondOperandString.contains("OR") || secondOperandString.contains("=>"))) {
            secondOperand = (Sentence) new PEParser().parse(fixParen(secondOperandString));                 
        } 
        else {
            secondOperand = getOperand(secondOperandString, secondOperand);    
        }

        return new BinarySentence(op, firstOperand, secondOperand);
    }

    /**
    * Method that calls the parseBinarySentence method to parse parts of the propositional logic sentence.
    * @param operandString the operand text to parse.
    * @param operand the value returned if no operator is found.
    * @return the parsed operand.
    */
    private Sentence getOperand(String operandString, Sentence operand) {
        String split[] = determineSplitPoint(operandString);
        String firstOp = split[0];
        String secondOp = split[1];
        CNFTransformer cnft = new CNFTransformer();
        if (secondOp.startsWith("AND")) 
        {
            // A leading NOT in front of a group is taken off, the inner binary is built and
            // transformed, and then the whole is negated, as "NOT(A AND B)" needs.
            if (firstOp.replaceAll("\\s+", "").matches("\\(*NOT\\(.*")) 
            {
                operand = parseBinarySentence("AND", firstOp.replaceFirst("NOT", ""), secondOp.replaceFirst("AND", ""));
                operand = (Sentence) cnft.visitBinarySentence((BinarySentence) operand, null);
                operand = negateSentence(operand, cnft);
            } 
            else 
            {
                operand = parseBinarySentence("AND", firstOp, secondOp.replaceFirst("AND", ""));
            }
        } 
        else if (secondOp.startsWith("OR")) 
        {
            if (firstOp.replaceAll("\\s+", "").matches("\\(*NOT\\(.*")) 
            {
                operand = parseBinarySentence("OR", firstOp.replaceFirst("NOT", ""), secondOp.replaceFirst("OR", ""));
                operand = (Sentence) cnft.visitBinarySentence((BinarySentence) operand, null);
                operand = negateSentence(operand, cnft);
            } 
            else 
            {
                operand = parseBinarySentence("OR", firstOp, secondOp.replaceFirst("OR", ""));
            }
        } 
        else if (secondOp.startsWith("=>")) 
        {
            if (firstOp.replaceAll("\\s+", "").matches("\\(*NOT\\(.*")) 
            {
                operand = parseBinarySentence("=>", firstOp.replaceFirst("NOT", ""), secondOp.replaceFirst("=>", ""));
                operand = (Sentence) cnft.visitBinarySentence((BinarySentence) operand, null);
                operand = negateSentence(operand, cnft);
            } 
            else 
            {
                operand = parseBinarySentence("=>", firstOp, secondOp.replaceFirst("=>", ""));
            }
        }
        return operand;
    }
    
    /**
    * Method that negates the sentence.
    * @param secondOperand the sentence to negate.
    * @param cnf the transformer used for the negation.
    * @return the negated sentence.
    */
    private Sentence negateSentence(Sentence secondOperand, CNFTransformer cnf) 
    {
        UnarySentence negatedBinarySentence = new UnarySentence(secondOperand);
        return (Sentence) cnf.visitNotSentence(negatedBinarySentence, null);
    }
    
    /**
    * Method that determines the CNF clauses of the sentence and sets CNFMap and solver.
    * @param pCNFStr the CNF sentence.
    * @param pSolver the solver that receives the clauses.
    * @throws ContradictionException
    */
    private void determineCNFClauses(String pCNFStr, ISolver pSolver) throws ContradictionException {

        int counter = 0;
        // Splitting on plain text means any term whose name contains "AND" or "OR" would also be
        // split.
        String[] str = pCNFStr.split("AND");
        for (int i = 0; i < str.length; i++) {
            if (str[i].contains("OR")) {
                String[] st = str[i].split("OR");
                int[] clauses = new int[st.length];
                for (int j = 0; j < st.length; j++) {
                    boolean newTerm = true;
                    Iterator<Integer> keySetIterator = cnfMap.keySet().iterator();
                    while (keySetIterator.hasNext()) {
                        Integer key = keySetIterator.next();
                        String value = cnfMap.get(key);
                        // Terms are matched without parentheses, so "(A)" and "A" map to the same
                        // variable.
                        if (removeParentheses(value).equals(removeParentheses(st[j]))) {
                            clauses[j] = key;
                            newTerm = false;
                        } else if (removeParentheses(value).equals(removeSpecialChars(st[j]))
                                || removeSpecialChars(value).equals(removeParentheses(st[j]))) {
                            // A term that equals a stored term except for a "NOT" becomes the
                            // negative literal of that variable.
                            clauses[j] = -key;
                            newTerm = false;
                        }
                    } if (newTerm) {
                        // Variable ids start at 1 and go up by one, because Sat4j uses 0 to end a
                        // clause and the sign for negation.
                        cnfMap.put(++counter, fixParen(st[j]));
                        clauses[j] = counter;
                    }
                }
                pSolver.addClause(new VecInt(clauses));
            } else {
                boolean newTerm = true;

                int[] clauses = new int[1];
                Iterator<Integer> keySetIterator = cnfMap.keySet().iterator();
                while (keySetIterator.hasNext()) {
                    Integer key = keySetIterator.next();
                    String value = cnfMap.get(key);
                    if (removeParentheses(value).equals(removeParentheses(str[i]))) {
                        clauses[0] = key;
                        newTerm = false;
                    } else if (removeParentheses(value).equals(removeSpecialChars(str[i]))
                            || removeSpecialChars(value).equals(removeParentheses(str[i]))) {
                        clauses[0] = -key;
                        newTerm = false;
                    }
                } if (newTerm) {
                    cnfMap.put(++counter, fixParen(str[i]));
                    clauses[0] = counter;
                }
                pSolver.addClause(new VecInt(clauses));
            }
        }
    }

    /**
    * Method that removes the parentheses from the clause.
    * @param pStr the clause.
    * @return clause without parentheses.
    */
    private String removeParentheses(String pStr) 
    {
        return pStr.replace("(", "").replace(")", "").trim();
    }
    
    /**
    * Method that removes the special characters clause.
    * @param pStr is clause, right or left.
    * @return clause due to the removal of special characters.
    */
    private String removeSpecialChars(String pStr) 
    {
        return pStr.replace("(", "").replace(")", "").replace("NOT", "").trim();
    }

    /**
    * Method that determines the sign of the clause
    * @param pStr is clause, right or left.
    * @return clause with the correct sign.
    */
    private String determineSign(String pStr) 
    {
        // The split with limit -1 keeps empty trailing pieces, so the piece count minus one is the
        // number of NOTs even when NOT comes last.
        int count = pStr.split(Pattern.quote("NOT"), -1).length - 1;
        if (count % 2 == 0)
            return " " + pStr.replace("NOT", "").trim();
        else 
            return " NOT " + pStr.replace("NOT", "").trim();
    }

    /**
    * Method that determines the correct parentheses
    * @param pStr is clause, right or left.
    * @return clause with the correct parentheses.
    */
    private String fixParen(String pStr) 
    {
        StringBuilder sb = new StringBuilder(pStr);
        int count = 0;
        for (int i = 0; i < sb.length(); i++) 
        {
            switch (sb.charAt(i)) 
            {
                case '(':
                count++;
                break;
                case ')':
                // Close brackets with no match are removed in the forward pass. The index is
                // stepped back, so the character after a removed one is still read.
                if (count == 0) {
                    sb.replace(i, i + 1, "");
                    i--;
                    break;
                } else
                    count--;
            }
        }
        count = 0;
        for (int i = sb.length() - 1; i >= 0; i--) 
        {
            switch (sb.charAt(i)) 
            {
                case '(':
                // Open brackets with no match are removed in the backward pass, so the result has
                // balanced parentheses. For example "((A)" becomes "(A)".
                if (count == 0) {
                    sb.replace(i, i + 1, "");
                    break;
                } else
                    count--;
                break;
                case ')':
                count++;
            }
        }
        return sb.toString();
    }

    /**
    * Method used to determine the point at which the sentence is split into two operands.
    * @param pStr the sentence to split.
    * @return the two parts of the sentence.
    */
    private String[] determineSplitPoint(String pStr) 
    {
        String[] split = pStr.split(" ");
        Boolean found = false, tempFound = false;
         int open = 0, close = 0, splitPoint = 0;;
        for (int i = 0; i < split.length; i++) 
        {
            // The scan stops after the first operator token at which the open and close counts
            // balance, or one of them is still zero.
            if (found && !((open != 0 && close == 0) || (open == 0 && close != 0))) 
            {
                break;
            } 
            else 
            {
                if (split[i].contains("(")) 
                {
                    open += (split[i].split(Pattern.quote("("), -1).length - 1);
                }
                if (split[i].contains(")")) {
                    close += (split[i].split(Pattern.quote(")"), -1).length - 1);
                }
                // The first operator seen after any ")" is kept as a fallback split point in case
                // no balanced one is found.
                if (!tempFound && close != 0 && (split[i].contains("AND") || split[i].contains("OR") || split[i].contains("=>"))) 
                {
                    splitPoint = i;
                    tempFound = true;
                }
                if (open == close && (split[i].contains("AND") || split[i].contains("OR") || split[i].contains("=>"))) 
                {
                    found = true;
                    splitPoint = i;
                }
            }
        }
        String[] arrays = new String[2];
        if (splitPoint == 0) 
        {
            // With no split point, the text is cut just before the first operator by lookahead,
            // which keeps the operator at the front of the second part.
            arrays[0] = pStr.split("(?=AND|OR|=>)", 2)[0];
            arrays[1] = pStr.split("(?=AND|OR|=>)", 2)[1];
        } 
        else 
        {
            StringBuilder firstPart = new StringBuilder();
            for (int i = 0; i < splitPoint; i++) 
            {
                // The rebuilt parts always end with a space, and the operator token stays at the
                // front of the second part.
                firstPart.append(split[i] + " ");
            }

            StringBuilder secondPart = new StringBuilder();
            for (int i = splitPoint; i < split.length; i++) 
            {
                secondPart.append(split[i] + " ");
            }
            arrays[0] = firstPart.toString();
            arrays[1] = secondPart.toString();
        }
        return arrays;

    }

}
