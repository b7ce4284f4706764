package org.selverio.core.transformation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument String setter of a transformation as a string argument the user supplies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UserInputString {

	/** The argument's position among the transformation's arguments. */
	int order() default 0;

	/**
	 * Arguments with equal order are sorted by setter name.
	 */
	String label();

	/**
	 * A defaultValueMethod that returns null gives the text "null" as the default.
	 */
	String prompt();

	/** The default value, used unless defaultValueMethod is given. */
	String defaultValue() default "";

	/** The name of a public no-argument method of the transformation that gives the default. */
	String defaultValueMethod() default "";
}
