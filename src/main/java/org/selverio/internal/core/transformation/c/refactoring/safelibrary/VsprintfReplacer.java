/*
 * Turns a vsprintf call into a g_vsnprintf call on a clone, so the original is untouched. The size
 * expression of the first, destination argument is inserted at index 1, so vsprintf(buf, fmt, ap)
 * becomes g_vsnprintf(buf, size, fmt, ap).
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;

public class VsprintfReplacer extends FunctionReplacer {
	private static final String NEW_NAME = "g_vsnprintf";
	private static final int NEW_PARAM_INDEX = 1;

	@Override
	public String description() {
		return "vsprintf(char*, char*, va_list) -> g_vsnprintf(char*, new_size_param, char*, va_list)";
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
