/*
 * Builds a transformation's argument list by reflection over its public methods, then sets each
 * argument by invoking the setter it came from. getArgumentsForTransformation reads each setter's
 * annotation for label, prompt, order and default, then sorts the list. setValue passes a string
 * through, or parses it for a boolean argument.
 */
package org.selverio.core.transformation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An argument of a transformation, found from a setter marked with {@link UserInputString} or
 * {@link UserInputBoolean}.
 */
public class TransformationArg {

	public enum Type { BOOLEAN, STRING }

	public final String label;
	public final String prompt;
	public final String defaultValue;
	public final Type type;

	private final int order;
	private final Method setter;

	private TransformationArg(int order, String label, String prompt, String defaultValue, Type type, Method setter) {
		this.order = order;
		this.label = label;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
		this.type = type;
		this.setter = setter;
	}

	/** Returns the transformation's arguments, sorted by their order. */
	public static List<TransformationArg> getArgumentsForTransformation(ITransformation transformation) {
		List<TransformationArg> result = new ArrayList<>();
		for (Method method : transformation.getClass().getMethods()) {
			// getMethods returns only public methods, inherited ones included, and a setter must
			// take exactly one parameter.
			if (method.getParameterCount() != 1)
				continue;
			UserInputString string = method.getAnnotation(UserInputString.class);
			UserInputBoolean bool = method.getAnnotation(UserInputBoolean.class);
			// If a method carries both annotations, the string one is used.
			if (string != null) {
				// An empty defaultValueMethod selects the literal default. Otherwise the named
				// no-argument method is called on this transformation, and its result is turned
				// into text, so a null result becomes "null".
				String defaultValue = string.defaultValueMethod().isEmpty()
						? string.defaultValue()
						: String.valueOf(invoke(transformation.getClass(), string.defaultValueMethod(), transformation));
				result.add(new TransformationArg(string.order(), string.label(), string.prompt(), defaultValue, Type.STRING, method));
			} else if (bool != null) {
				result.add(new TransformationArg(bool.order(), bool.label(), bool.prompt(),
						String.valueOf(bool.defaultValue()), Type.BOOLEAN, method));
			}
		}
		// Ties on order are broken by setter name, so two order-0 setters setAlpha and setBeta
		// always come out in that order, whatever order getMethods returns.
		result.sort(Comparator.comparingInt((TransformationArg arg) -> arg.order)
				.thenComparing(arg -> arg.setter.getName()));
		return result;
	}

	/** Sets this argument of the transformation; a boolean argument is parsed from the value. */
	public void setValue(ITransformation transformation, String value) {
		try {
			// Boolean.parseBoolean gives true only for "true" in any case, so "yes" or null sets
			// false.
			setter.invoke(transformation, type == Type.BOOLEAN ? (Object) Boolean.parseBoolean(value) : value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The setter's own exception is rethrown as the cause, not the reflective wrapper.
			throw new IllegalStateException(e.getCause());
		}
	}

	private static Object invoke(Class<?> type, String methodName, Object target) {
		try {
			return type.getMethod(methodName).invoke(target);
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
