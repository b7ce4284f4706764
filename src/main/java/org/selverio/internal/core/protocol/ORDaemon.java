package org.selverio.internal.core.protocol;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.rephraserengine.core.util.Pair;
import org.json.JSONException;
import org.json.JSONObject;
import org.selverio.core.transformation.IPatch;
import org.selverio.internal.protocol.commands.AboutCommand;
import org.selverio.internal.protocol.commands.CloseCommand;
import org.selverio.internal.protocol.commands.Command;
import org.selverio.internal.protocol.commands.ErrorFailureReply;
import org.selverio.internal.protocol.commands.ErrorReply;
import org.selverio.internal.protocol.commands.FailureReply;
import org.selverio.internal.protocol.commands.GetConfigCommand;
import org.selverio.internal.protocol.commands.JSONValidator;
import org.selverio.internal.protocol.commands.ListCommand;
import org.selverio.internal.protocol.commands.OpenCommand;
import org.selverio.internal.protocol.commands.ParamsCommand;
import org.selverio.internal.protocol.commands.PutCommand;
import org.selverio.internal.protocol.commands.SetdirCommand;
import org.selverio.internal.protocol.commands.UpdateConfigCommand;
import org.selverio.internal.protocol.commands.ValidateCommand;
import org.selverio.internal.protocol.commands.XgetfileCommand;
import org.selverio.internal.protocol.commands.XgetfilelistCommand;
import org.selverio.internal.protocol.commands.XgetlogCommand;
import org.selverio.internal.protocol.commands.XgetpatchCommand;
import org.selverio.internal.protocol.commands.XrunCommand;
import org.selverio.internal.protocol.commands.XwritepatchCommand;

/**
 * The daemon: reads one JSON command per line on standard input and writes one JSON reply per
 * line on standard output. Anything else the engine prints goes to standard error.
 * <p>
 * States: 0 = no session, 1 = session open, 2 = project chosen.
 */
public class ORDaemon implements ITransformationResultProvider {

	/**
	 * The only stream that replies go to.
	 */
	private final PrintStream replies;

	/** One instance of each command for the daemon's life, so xrun's results stay for later commands. */
	private final Map<String, Command> commands = new HashMap<>();
	/**
	 * Kept in a field so that getErrorLog and getPatch can reach the results of the last run.
	 */
	private final XrunCommand xrun = new XrunCommand();

	/**
	 * Set from each command's result. A command that fails leaves the state unchanged.
	 */
	private int state = 0;

	/**
	 * @param replies  the stream the replies are written to, one per line
	 */
	public ORDaemon(PrintStream replies) {
		this.replies = replies;
		// Keyed by each command's own name; if two commands shared a name, only the later one
		// would be kept.
		for (Command command : new Command[] { new OpenCommand(), new CloseCommand(), new AboutCommand(),
				new GetConfigCommand(), new UpdateConfigCommand(), new ParamsCommand(), new ValidateCommand(),
				xrun, new XgetlogCommand(), new XgetfilelistCommand(), new XgetfileCommand(),
				new XgetpatchCommand(), new XwritepatchCommand(), new PutCommand(), new SetdirCommand(),
				new ListCommand() })
			commands.put(command.getCommand(), command);
	}

	public int getState() {
		return state;
	}

	@Override
	public JSONErrorLog getErrorLog() {
		return xrun.getErrorLog();
	}

	@Override
	public IPatch getPatch() {
		return xrun.getPatch();
	}

	/** Handles commands until the input ends. */
	public void run(BufferedReader input) throws IOException {
		// Commands run one at a time, in input order. A null reply prints no line.
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			JSONObject reply = handle(line);
			if (reply != null)
				replies.println(reply.toString());
		}
	}

	/**
	 * Handles one command line and returns the reply, or null if the command sends none.
	 */
	public JSONObject handle(String line) {
		try {
			JSONObject json;
			try {
				json = new JSONObject(line);
			} catch (JSONException e) {
				// Malformed input becomes an Error reply instead of a thrown exception, so one bad
				// line does not end the daemon.
				throw new ErrorReply("Command is not a JSON object: " + e.getMessage());
			}
			// opt gives null when the field is missing, which also fails the instanceof check.
			Object name = json.opt("command");
			if (!(name instanceof String))
				throw new ErrorReply("Command must have a \"command\" field that is a string");
			Command command = commands.get(name);
			if (command == null)
				throw new ErrorReply("Unknown command " + name);
			// The state is checked before the fields, so a command in the wrong state gets this
			// reply even if its fields are also wrong.
			if (!command.getRequiredStates().contains(state))
				throw new ErrorReply("The " + name + " command is not valid in state " + state);
			JSONValidator validator = new JSONValidator();
			// Every command must have the string field "command"; each command then adds its own
			// rules.
			validator.requireString("command");
			command.configureValidator(validator);
			String message = validator.validate(json);
			if (message != null)
				throw new ErrorReply(message);

			Pair<JSONObject, Integer> result = command.run(this, json);
			// The state changes only after run returns normally; an exception keeps the old state.
			state = result.snd;
			return result.fst;
		} catch (ErrorFailureReply e) {
			// An ErrorReply is reported as "Error"; any other ErrorFailureReply is reported as
			// "Failure".
			return reply(e instanceof ErrorReply ? "Error" : "Failure", e.getMessage());
		} catch (RuntimeException e) {
			// Any other runtime failure becomes a Failure reply, so the loop keeps serving.
			return reply("Failure", new FailureReply(e).getMessage());
		}
	}

	private static JSONObject reply(String kind, String message) {
		JSONObject reply = new JSONObject();
		reply.put("reply", kind);
		reply.put("message", message);
		return reply;
	}

	/**
	 * Runs the daemon on standard input and output. Standard output is kept for the replies:
	 * System.out is pointed at standard error, so the engine's own printing cannot mix with them.
	 */
	public static void main(String[] args) throws IOException {
		// Autoflush sends each reply to the client as soon as its line is printed. The encoding is
		// UTF-8 regardless of the platform default.
		PrintStream replies = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		System.setOut(System.err);
		new ORDaemon(replies).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}
}
