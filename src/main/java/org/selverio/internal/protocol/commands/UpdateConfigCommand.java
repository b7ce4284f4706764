/*
 * Handles "updateconfig" in states 1, 2 and 3. It first checks that key and subkey fit together,
 * then hands value to a fresh ORConfigManager according to mode. The OK reply is paired with the
 * daemon's current state, so the state is left as it was.
 */
package org.selverio.internal.protocol.commands;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONObject;
import org.selverio.internal.core.protocol.ORConfigManager;
import org.selverio.internal.core.protocol.ORDaemon;

public class UpdateConfigCommand extends Command {
    public String getCommand() { return "updateconfig"; }
    public Set<Integer> getRequiredStates() {
        return unmodifiableSet(1, 2, 3);
    }
    
    public void configureValidator(JSONValidator validator) {
        validator.requireString("mode", Pattern.compile("set|append|delete|savepath"));
        validator.optionalString("key", Pattern.compile("includepath|excludepath|fileext|macro|other"));
        validator.optionalString("subkey");
        validator.requireString("value");
    }

    public Pair<JSONObject, Integer> run(ORDaemon server, JSONObject command) throws ErrorReply {
        String mode = command.getString("mode");
        String key = (command.has("key") ? command.getString("key") : null);
        String subkey = (command.has("subkey") ? command.getString("subkey") : null);
        String value = command.getString("value");
        // includepath, excludepath and fileext take no subkey, while macro and other need one.
        // When key is absent both checks are skipped, as for savepath.
        if (key != null && (key.equals("includepath") || key.equals("excludepath") || key.equals("fileext")) && subkey != null)
            throw new ErrorReply("subkey must not be present if key is \"" + key + "\"");
        if (key != null && (key.equals("macro") || key.equals("other")) && subkey == null)
            throw new ErrorReply("subkey must be present if key is \"" + key + "\"");

        // savepath uses value as the configuration file path and ignores key and subkey. The other
        // modes pass key, subkey and value through, and key may be null because the validator
        // leaves it optional.
        if (mode.equals("savepath")) {
            new ORConfigManager().setConfigFile(value);
        } else if (mode.equals("set")) {
            new ORConfigManager().updateValue(key, subkey, value);
        } else if (mode.equals("append")) {
            new ORConfigManager().appendValue(key, subkey, value);
        } else if (mode.equals("delete")) {
            new ORConfigManager().deleteValue(key, subkey, value);
        }        
        return pair(createOKReply(), server.getState());
    }
}
