package org.selverio.core.transformation;

/**
 * How far a transformation has come, from least to most mature.
 */
public enum Quality {
	/**
	 * Declaration order matters: compareTo ranks later constants as more mature.
	 */
	IN_DEVELOPMENT,
	IN_TESTING,
	PRODUCTION
}
