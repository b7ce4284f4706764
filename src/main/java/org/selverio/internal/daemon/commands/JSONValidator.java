/*
 * Checks a JSON object against per-key rules registered before validation; each rule says whether
 * its key must be present and checks the key's value, returning null when it is fine or a message
 * otherwise. validate first rejects any key that has no rule. It then reports a missing required
 * key or runs the rule on each present value, stopping at the first message. Rules live in a
 * HashMap keyed by field name, so registering a key twice keeps only the last rule, and when
 * several problems exist, which one is reported is not fixed. Text selections are checked by a
 * nested validator whose messages carry the field name as a prefix.
 */
package org.selverio.internal.daemon.commands;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONValidator {
    /**
     * Each rule holds only whether its key is required and a check; validate also receives the
     * whole object, so a rule can look at sibling keys.
     */
    private static abstract class Rule {
        private final boolean isRequired;

        public Rule(boolean isRequired) {
            this.isRequired = isRequired;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public abstract String validate(JSONObject json, Object value);
    }

    /**
     * Holds one rule per key; the key set is also the full list of allowed fields.
     */
    private Map<String, Rule> rules = new HashMap<>();

    public void requireString(final String key) {
        requireString(key, null);
    }

    /**
     * A null regex skips the pattern check. matches() needs the whole string to match, so "web"
     * passes "local|web" but "webx" does not.
     */
    public void requireString(final String key, final Pattern regex) {
        rules.put(key, new Rule(true) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof String)) {
                    return String.format("Value of %s must be a string (%s is invalid)", key, value);
                }
                if (regex != null && !regex.matcher((String) value).matches()) {
                    return String.format("Value of %s must match the regular expression \"%s\" (\"%s\" is invalid)", key, regex, value);
                }
                return null;
            }
        });
    }

    /**
     * Allows the key with any value without requiring it.
     */
    public void optional(final String key) {
        rules.put(key, new Rule(false) {
            @Override
            public String validate(JSONObject json, Object value) {
                return null;
            }
        });
    }

    public void optionalString(final String key) {
        optionalString(key, null);
    }

    public void optionalString(final String key, final Pattern regex) {
        rules.put(key, new Rule(false) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof String)) {
                    return String.format("Value of %s must be a string (%s is invalid)", key, value);
                }
                if (regex != null && !regex.matcher((String) value).matches()) {
                    return String.format("Value of %s must match the regular expression \"%s\" (\"%s\" is invalid)", key, regex, value);
                }
                return null;
            }
        });
    }

    /**
     * Requires the key to be present but accepts any value.
     */
    public void require(final String key) {
        rules.put(key, new Rule(true) {
            @Override
            public String validate(JSONObject json, Object value) {
                return null;
            }
        });
    }

    public void requireArrayOfStringsAndBooleans(final String key) {
        addArrayOfStringsAndBooleansRule(key, true);
    }

    public void optionalArrayOfStringsAndBooleans(final String key) {
        addArrayOfStringsAndBooleansRule(key, false);
    }

    /**
     * Each element must be a String or a Boolean; numbers, nulls and nested arrays or objects
     * fail.
     */
    private void addArrayOfStringsAndBooleansRule(final String key, boolean isRequired) {
        rules.put(key, new Rule(isRequired) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof JSONArray)) {
                    return String.format("Value of %s must be an array of strings and Booleans (%s is invalid)", key, value);
                }
                JSONArray array = (JSONArray) value;
                for (int i=0; i<array.length(); ++i) {
                    if (!(array.get(i) instanceof String) && !(array.get(i) instanceof Boolean)) {
                        return String.format("All elements of %s must be strings (%s is invalid)", key, value);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Any JSON number passes, so an integer such as 1 is accepted as a double.
     */
    public void requireDouble(final String key) {
        rules.put(key, new Rule(true) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof Number)) {
                    return String.format("Value of %s must be a double (%s is invalid)", key, value);
                }
                return null;
            }
        });
    }

    /**
     * Only values held as Integer pass, so a Long or Double holding a whole number fails; zero is
     * allowed.
     */
    public void requireNonnegativeInt(final String key) {
        rules.put(key, new Rule(true) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof Integer) || ((Integer) value).intValue() < 0) {
                    return String.format("Value of %s must be a nonnegative integer (%s is invalid)", key, value);
                }
                return null;
            }
        });
    }

    /**
     * Zero fails here, unlike in requireNonnegativeInt.
     */
    public void optionalPositiveInt(final String key) {
        rules.put(key, new Rule(false) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (!(value instanceof Integer) || ((Integer) value).intValue() <= 0) {
                    return String.format("Value of %s must be a positive integer (%s is invalid)", key, value);
                }
                return null;
            }
        });
    }

    /**
     * Registers both selection keys as optional; each rule refuses the object if the other key is
     * also present, so at most one selection form gets through.
     */
    public void optionalSelection() {
        rules.put("fileselection", new Rule(false) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (json.has("textselection")) {
                    return "fileselection and textselection cannot both be present";
                }
                return ensureIsArrayOfStrings("fileselection", value);
            }
        });

        rules.put("textselection", new Rule(false) {
            @Override
            public String validate(JSONObject json, Object value) {
                if (json.has("fileselection")) {
                    return "fileselection and textselection cannot both be present";
                }
                return ensureIsTextSelection("textselection", value);
            }
        });
    }

    private String ensureIsArrayOfStrings(String fieldName, Object selection) {
        if (selection instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) selection;
            for (int i=0, len=jsonArray.length(); i<len; ++i) {
                if (!(jsonArray.get(i) instanceof String)) {
                    return fieldName + " array must only contain strings";
                }
            }
            return null;
        }
        return fieldName + " must be an array of strings";
    }

    /**
     * Delegates to a fresh validator, so extra keys inside the selection are refused too. For
     * example, a missing offset yields "textselection: missing field: offset".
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
     * The prefix is normalized so that "x", "x:" and "x: " all become "x: ". It is added only to
     * extraneous-field and missing-field messages, not to messages returned by rules.
     */
    public String validate(String fieldName, JSONObject json) {
        if (fieldName == null) {
            fieldName = "";
        } else if (fieldName.endsWith(":")) {
            fieldName += " ";
        } else if (!fieldName.endsWith(": ")) {
            fieldName += ": ";
        }
        // Extraneous keys are checked before any rule runs, so an unknown key is reported even
        // when a required key is also missing.
        Set<String> jsonKeys = new HashSet<String>(json.keySet());
        for (String key : jsonKeys) {
            if (!rules.containsKey(key)) {
                return fieldName + "extraneous field: " + key;
            }
        }

        for (String key : rules.keySet()) {
            // A present key is always run through its rule, whether required or optional; an
            // absent optional key is skipped.
            if (rules.get(key).isRequired() && !jsonKeys.contains(key)) {
                return fieldName + "missing field: " + key;
            } else if (jsonKeys.contains(key)) {
                String result = rules.get(key).validate(json, json.get(key));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
}
