/*
 * Turns a strcpy call into a g_strlcpy call on a clone, so the original is untouched. The size
 * expression of the first, destination argument is appended as the last argument, giving
 * strcpy(dst, src) -> g_strlcpy(dst, src, size).
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public final class StrcpyReplacer extends FunctionReplacer {
	private static final String NEW_NAME = "g_strlcpy";

	@Override
	public String description() {
		return "strcpy(char*, char*) -> g_strlcpy(char*, char*, new_size_param)";
	}

	@Override
	public CFunctionCallExpression getReplacement(final CFunctionCallExpression call) throws SLRException {
		CFunctionCallExpression newCall = (CFunctionCallExpression) call.clone();
		SLRUtil.renameFunctionCall(newCall, NEW_NAME);
		ICExpression newParam = SizeOfCharBuff.getSizeExpression(
				call.getArgumentExpressionList().get(0));
		SLRUtil.addParameter(newCall, newParam);
		return newCall;
	}
}
