/*
 * Turns a sprintf call into a g_snprintf call on a clone, which leaves the original node
 * untouched. The destination buffer's size expression, derived from the first argument, is
 * inserted as the second argument, so sprintf(buf, "%d", n) becomes g_snprintf(buf, size, "%d",
 * n).
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class SprintfReplacer extends FunctionReplacer {
	private static final String NEW_NAME = "g_snprintf";
	/**
	 * Index 1 puts the size right after the destination argument.
	 */
	private static final int NEW_PARAM_INDEX = 1;

	@Override
	public String description() {
		return "sprintf(char*, char*, ...) -> g_snprintf(char*, new_size_param, char*, ...)";
	}

	@Override
	public CFunctionCallExpression getReplacement(final CFunctionCallExpression call) throws SLRException {
		CFunctionCallExpression newCall = (CFunctionCallExpression) call.clone();
		SLRUtil.renameFunctionCall(newCall, NEW_NAME);
		ICExpression newParam = SizeOfCharBuff.getSizeExpression(
				call.getArgumentExpressionList().get(0));
		SLRUtil.insertParameter(newCall, newParam, NEW_PARAM_INDEX);
		return newCall;
	}
}
