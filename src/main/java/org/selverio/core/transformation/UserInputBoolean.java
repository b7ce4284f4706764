package org.selverio.core.transformation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument boolean setter of a transformation as a yes/no argument the user supplies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UserInputBoolean {

	/** The argument's position among the transformation's arguments. */
	int order() default 0;

	/**
	 * Shown to the user. The label and prompt have no defaults.
	 */
	String label();

	String prompt();

	/**
	 * Sent to clients as the text "true" or "false".
	 */
	boolean defaultValue() default false;
}
