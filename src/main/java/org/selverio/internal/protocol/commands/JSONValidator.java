/*
 * Checks a JSON object against per-field rules registered by key; each rule says whether its field
 * is required and how its value is checked. validate first rejects any key that has no rule, then
 * walks the rules. It reports a missing required field or the first failing rule's message, and
 * returns null when everything passes. Only the first problem is reported. Because rules live in a
 * HashMap, which problem comes first among several does not follow registration order.
 */
package org.selverio.internal.protocol.commands;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Validates JSON objects against rules.
public class JSONValidator {

	/**
	 * validate is called only when the key is present, so implementations never handle an absent
	 * field. A null return means the value is valid.
	 */
	private static abstract class Rule {
		private final boolean isRequired;

		/**
		 * @param isRequired  true iff the JSON content being validated must contain
		 * a value for this rule
		 */
		public Rule(boolean isRequired) {
			this.isRequired = isRequired;
		}

		public boolean isRequired() {
			return isRequired;
		}

		/**
		 * @param value  must be the value of the key corresponding to this rule
		 */
		public abstract String validate(JSONObject json, Object value);
	}

	/**
	 * Keyed by field name; registering a second rule for the same key replaces the first.
	 */
	private Map<String, Rule> rules = new HashMap<>();

	public void requireString(String key) {
		requireString(key, null);
	}

	/**
	 * A null regex skips the pattern check. The whole string must match, so pattern "a|b" accepts
	 * "a" but not "ab".
	 */
	public void requireString(String key, final Pattern regex) {
		rules.put(key, new Rule(true) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof String)) {
					return String.format("Value of %s must be a string (%s is invalid)", key, value);
				}
				if (regex != null && !regex.matcher((String) value).matches()) {
					return String.format("Value of %s must match the regular expression \"%s\" (\"%s\" is invalid)",
							key, regex, value);
				}
				return null;
			}
		});
	}

	/**
	 * Allows the key with any value, including non-strings.
	 */
	public void optional(String key) {
		rules.put(key, new Rule(false) {
			@Override public String validate(JSONObject json, Object value) {
				return null;
			}
		});
	}

	public void optionalString(String key) {
		optionalString(key, null);
	}

	/**
	 * Same checks as requireString, except that the key may be absent.
	 */
	public void optionalString(String key, final Pattern regex) {
		rules.put(key, new Rule(false) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof String)) {
					return String.format("Value of %s must be a string (%s is invalid)", key, value);
				}
				if (regex != null && !regex.matcher((String) value).matches()) {
					return String.format("Value of %s must match the regular expression \"%s\" (\"%s\" is invalid)",
							key, regex, value);
				}
				return null;
			}
		});
	}

	/**
	 * The key must be present, but any value is accepted.
	 */
	public void require(String key) {
		rules.put(key, new Rule(true) {
			@Override public String validate(JSONObject json, Object value) {
				return null;
			}
		});
	}

	public void requireArrayOfStringsAndBooleans(String key) {
		addArrayOfStringsAndBooleansRule(key, true);
	}

	public void optionalArrayOfStringsAndBooleans(String key) {
		addArrayOfStringsAndBooleansRule(key, false);
	}

	/**
	 * Each element must be a string or a Boolean, so ["x", true] passes while [1] fails.
	 */
	private void addArrayOfStringsAndBooleansRule(final String key, boolean isRequired) {
		rules.put(key, new Rule(isRequired) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof JSONArray))
					return String.format("Value of %s must be an array of strings and Booleans (%s is invalid)", key, value);
				JSONArray array = (JSONArray)value;
				for (int i = 0; i < array.length(); ++i) {
					if (!(array.get(i) instanceof String) && !(array.get(i) instanceof Boolean))
						return String.format("All elements of %s must be strings (%s is invalid)", key, value);
				}
				return null;
			}
		});
	}

	/**
	 * Any Number passes, so 1 is accepted as well as 1.5.
	 */
	public void requireDouble(String key) {
		rules.put(key, new Rule(true) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof Number)) {
					return String.format("Value of %s must be a double (%s is invalid)", key, value);
				}
				return null;
			}
		});
	}

	/**
	 * Only values held as Integer pass, so a fractional number fails even when nonnegative. Zero
	 * is allowed.
	 */
	public void requireNonnegativeInt(String key) {
		rules.put(key, new Rule(true) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof Integer) || ((Integer)value) < 0) {
					return String.format("Value of %s must be a nonnegative integer (%s is invalid)", key, value);
				}
				return null;
			}
		});
	}

	/**
	 * Zero is rejected here, unlike in requireNonnegativeInt.
	 */
	public void optionalPositiveInt(String key) {
		rules.put(key, new Rule(false) {
			@Override public String validate(JSONObject json, Object value) {
				if (!(value instanceof Integer) || ((Integer)value) <= 0) {
					return String.format("Value of %s must be a positive integer (%s is invalid)", key, value);
				}
				return null;
			}
		});
	}

	/**
	 * Registers both selection keys as optional but mutually exclusive. Each rule checks for the
	 * other key, so sending both fails in whichever rule runs first.
	 */
	public void optionalSelection() {
		rules.put("fileselection", new Rule(false) {
			@Override public String validate(JSONObject json, Object value) {
				if (json.has("textselection"))
					return "fileselection and textselection cannot both be present";
				return ensureIsArrayOfStrings("fileselection", value);
			}
		});
		rules.put("textselection", new Rule(false) {
			@Override public String validate(JSONObject json, Object value) {
				if (json.has("fileselection"))
					return "fileselection and textselection cannot both be present";
				return ensureIsTextSelection("textselection", value);
			}
		});
	}

	private String ensureIsArrayOfStrings(String fieldName, Object selection) {
		if (selection instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) selection;
			for (int i = 0, len = jsonArray.length(); i < len; ++i) {
				if (!(jsonArray.get(i) instanceof String))
					return fieldName + " array must only contain strings";
			}
			return null;
		}
		return fieldName + " must be an array of strings";
	}

	/**
	 * Uses a nested validator with the field name as prefix, so a text selection without offset
	 * reports "textselection: missing field: offset".
	 */
	private String ensureIsTextSelection(String fieldName, Object selection) {
		if (selection instanceof JSONObject) {
			JSONValidator validator = new JSONValidator();
			validator.requireString("filename");
			validator.requireNonnegativeInt("offset");
			validator.requireNonnegativeInt("length");
			return validator.validate(fieldName, (JSONObject) selection);
		}
		return fieldName + " must be an object with filename, offset, and length fields";
	}

	public String validate(JSONObject json) {
		return validate(null, json);
	}

	/**
	 * The prefix is normalized to end in ": ": null gives "", "sel" gives "sel: ", and "sel:"
	 * gives "sel: ". Only extraneous-field and missing-field messages get the prefix; rule
	 * messages are returned as written.
	 */
	public String validate(String fieldName, JSONObject json) {
		if (fieldName == null)
			fieldName = "";
		else if (fieldName.endsWith(":"))
			fieldName += " ";
		else if (!fieldName.endsWith(": "))
			fieldName += ": ";

		// check for extraneous fields
		Set<String> jsonKeys = new HashSet<>(json.keySet());
		// Extraneous fields are reported before any missing or invalid field.
		for (String key : jsonKeys) {
			if (!rules.containsKey(key)) {
				return fieldName + "extraneous field: " + key;
			}
		}

		// check for required fields and apply rules
		for (String key : rules.keySet()) {
			if (rules.get(key).isRequired() && !jsonKeys.contains(key)) {
				return fieldName + "missing field: " + key;
			}
			// Absent optional fields skip their rule entirely.
			if (jsonKeys.contains(key)) {
				String result = rules.get(key).validate(json, json.get(key));
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

}
