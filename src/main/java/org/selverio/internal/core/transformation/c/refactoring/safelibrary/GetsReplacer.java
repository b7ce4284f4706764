/*
 * Turns a gets call into an fgets call that gets a buffer-size argument and stdin, and builds two
 * statements to place after it that find the first newline in the buffer with strchr and overwrite
 * it with a terminator. getReplacement works on a clone, and getFollowingStatements reads the
 * original call's first argument, so the order of the two calls does not matter. The extra
 * statements need string.h, which getNewIncludes reports.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICBlockItem;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class GetsReplacer extends FunctionReplacer {
	private final static String NEW_NAME = "fgets";
	
	@Override
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.refactoring.safelibrary.FunctionReplacer#description()
	 */
	public String description() {
		return "gets(char*) -> fgets(char*, new_size_parameter, stdin);" + 
			  "char *pppp = strchr(char*, '\\n');" + 
			  "if(pppp) {*pppp='\\0';}";
	}
	
	@Override
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.refactoring.safelibrary.FunctionReplacer#getReplacement(org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression)
	 */
	public CFunctionCallExpression getReplacement(CFunctionCallExpression call)
		throws SLRException {
		// Working on a clone leaves the caller's call node unchanged; the size is still read from
		// the original call's first argument.
		CFunctionCallExpression newCall = (CFunctionCallExpression) call.clone();
		
		SLRUtil.renameFunctionCall(newCall, NEW_NAME);

		// The size expression is built from the buffer argument by SizeOfCharBuff and is added
		// before stdin, giving the fgets order of buffer, size, stream.
		ICExpression newParam = SizeOfCharBuff.getSizeExpression(call.getArgumentExpressionList().get(0));

		SLRUtil.addParameter(newCall, newParam);
		SLRUtil.addParameter(newCall, "stdin");
		return newCall;
	}
	
	@Override
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.refactoring.safelibrary.FunctionReplacer#getFollowingStatements(org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression)
	 */
	public List<ICBlockItem> getFollowingStatements(
			final CFunctionCallExpression call) throws SLRException {
		ICExpression firstParam = call.getArgumentExpressionList().get(0);
		// Casts are peeled off so strchr gets the buffer itself: for gets((char*)buf) the helper
		// searches buf.
		while (firstParam instanceof CCastExpression) {
			firstParam = ((CCastExpression)firstParam).getCastExpression();
		}
		// The helper takes a name the file does not use yet, so a second replaced gets in the same
		// block declares pppp1 rather than pppp again.
		IASTNode root = call;
		while (root.getParent() != null) root = root.getParent();
		Set<String> used = new HashSet<String>();
		for (Token token : root.findAllTokens()) used.add(token.getText());
		String name = "pppp";
		// For example, if the file already has tokens pppp and pppp1, the loop stops at pppp2.
		for (int i = 1; used.contains(name); i++) name = "pppp" + i;
		List<ICBlockItem> followingStatements = new ArrayList<ICBlockItem>(2); //two statements
		try {
			// The declaration and the if statement go through separate parser entry points, since
			// one is a declaration and the other a statement.
			followingStatements.add(
				new CParser().parseDeclaration(new Lexer("char *" + name + " = strchr(" + 
										                  firstParam.toString().trim() + ", '\\n');")));
			followingStatements.add(new CParser().parseStatement(new Lexer("if(" + name + ") {*" + name + "='\\0';}")));
		} catch (final Exception e) {
			
			
			// Any parse failure is reported to the caller as an SLRException.
			throw new SLRException("Error parsing following statements: " + e.getMessage());
		}
		return followingStatements;
	}
	
	@Override
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.refactoring.safelibrary.FunctionReplacer#getNewIncludes()
	 */
	public List<String> getNewIncludes() {
		final List<String> includes = new ArrayList<String>(1);
		// strchr, used in the following statements, is declared in string.h.
		includes.add("<string.h>");
		return includes;
	}
}
