/*
 * Names the two integer data sets that IntegerHierarchy can use.
 */
package org.selverio.internal.core.transformation.c.sopt.aic.intdata;

public enum DataSetType {
	ILP32,
	ILP32WithCharAsSigned
}
