/*
 * Finds the token that names the base of a C expression by dispatching the expression to
 * ElementAccessExpressionProcessor.
 */
package org.selverio.internal.core.transformation.c.vpg;

import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public class ElementAccess {
    
    public static Token getStructNode(ICExpression expr) {
        return expr.processUsing(new ElementAccessExpressionProcessor());
    }
}
