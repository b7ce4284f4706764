/*
 * Each test starts a fresh daemon in the temporary directory, sends a fixed list of protocol lines
 * and compares the replies, one per line, printed before it exits. The replies show its states:
 * commands before a successful open are refused in state 0, and close answers nothing and returns
 * to that state. Malformed, unknown or misplaced commands get an "Error" reply, while a valid
 * command that cannot be carried out gets "Failure".
 */
package org.selverio.internal.core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the daemon as its main method does, in a separate JVM, and checks its replies.
 */
class ORDaemonTest {

	private static final String OPEN = DaemonSession.OPEN;

	@TempDir
	Path workingDirectory;

	private List<String> session(String... lines) throws Exception {
		// All lines are written and input is closed before replies are read, and run asserts exit
		// status 0.
		return DaemonSession.run(workingDirectory, lines);
	}

	/**
	 * The count is checked first, with the whole reply list as the message. Each reply is then
	 * compared through JSONObject.similar, so key order and spacing in the expected strings do not
	 * matter.
	 */
	private static void assertReplies(List<String> actual, String... expected) {
		assertEquals(expected.length, actual.size(), actual.toString());
		for (int i = 0; i < expected.length; ++i)
			assertTrue(new JSONObject(expected[i]).similar(new JSONObject(actual.get(i))),
					"expected " + expected[i] + " but was " + actual.get(i));
	}

	@Test
	void openAcceptsVersion1AndRefusesAnyOther() throws Exception {
		// The refused open lists the supported versions and leaves the daemon ready for another
		// open, which the second line passes.
		assertReplies(session("{\"command\":\"open\",\"version\":2.5}", OPEN),
				"{\"reply\":\"Failure\",\"message\":\"Unsupported protocol version 2.5\",\"version\":[1.0]}",
				"{\"reply\":\"OK\"}");
	}

	@Test
	void aboutTellsTheVersion() throws Exception {
		assertReplies(session(OPEN, "{\"command\":\"about\"}"),
				"{\"reply\":\"OK\"}",
				"{\"reply\":\"OK\",\"text\":\"version 1.0\"}");
	}

	@Test
	void updateconfigKeepsValuesInTheSavepathFileForGetconfig() throws Exception {
		String configFile = workingDirectory.resolve("config.json").toString();
		// savepath comes first, so the later changes go to the file it names. includepath goes set
		// /a, append /b, delete /a, leaving only /b. getconfig returns that list as a JSON-encoded
		// string, while the file read back afterwards holds it as a real array beside the macro
		// object.
		assertReplies(session(OPEN,
				"{\"command\":\"updateconfig\",\"mode\":\"savepath\",\"value\":" + JSONObject.quote(configFile) + "}",
				"{\"command\":\"updateconfig\",\"mode\":\"set\",\"key\":\"includepath\",\"value\":\"/a\"}",
				"{\"command\":\"updateconfig\",\"mode\":\"append\",\"key\":\"includepath\",\"value\":\"/b\"}",
				"{\"command\":\"updateconfig\",\"mode\":\"delete\",\"key\":\"includepath\",\"value\":\"/a\"}",
				"{\"command\":\"updateconfig\",\"mode\":\"set\",\"key\":\"macro\",\"subkey\":\"DEBUG\",\"value\":\"1\"}",
				"{\"command\":\"getconfig\",\"key\":\"includepath\"}",
				"{\"command\":\"getconfig\",\"key\":\"macro\",\"subkey\":\"DEBUG\"}",
				"{\"command\":\"getconfig\",\"key\":\"configfile\"}"),
				"{\"reply\":\"OK\"}", "{\"reply\":\"OK\"}", "{\"reply\":\"OK\"}", "{\"reply\":\"OK\"}",
				"{\"reply\":\"OK\"}", "{\"reply\":\"OK\"}",
				"{\"reply\":\"OK\",\"value\":\"[\\\"/b\\\"]\"}",
				"{\"reply\":\"OK\",\"value\":\"1\"}",
				"{\"reply\":\"OK\",\"value\":" + JSONObject.quote(configFile) + "}");
		assertTrue(new JSONObject(new String(java.nio.file.Files.readAllBytes(workingDirectory.resolve("config.json")),
				StandardCharsets.UTF_8)).similar(new JSONObject("{\"includepath\":[\"/b\"],\"macro\":{\"DEBUG\":\"1\"}}")));
	}

	@Test
	void updateconfigRefusesAMacroWithoutSubkey() throws Exception {
		assertReplies(session(OPEN, "{\"command\":\"updateconfig\",\"mode\":\"set\",\"key\":\"macro\",\"value\":\"1\"}"),
				"{\"reply\":\"OK\"}",
				"{\"reply\":\"Error\",\"message\":\"subkey must be present if key is \\\"macro\\\"\"}");
	}

	@Test
	void aCommandOutsideItsStatesIsAnError() throws Exception {
		assertReplies(session("{\"command\":\"about\"}"),
				"{\"reply\":\"Error\",\"message\":\"The about command is not valid in state 0\"}");
	}

	@Test
	void anInvalidCommandIsAnError() throws Exception {
		// open is a known command, so the missing version field gives an Error, not the Failure
		// that an unsupported version gets.
		assertReplies(session("{\"command\":\"open\"}"),
				"{\"reply\":\"Error\",\"message\":\"missing field: version\"}");
	}

	@Test
	void anUnknownCommandIsAnError() throws Exception {
		assertReplies(session("{\"command\":\"frobnicate\"}"),
				"{\"reply\":\"Error\",\"message\":\"Unknown command frobnicate\"}");
	}

	@Test
	void aLineThatIsNotJSONIsAnError() throws Exception {
		// Only the reply kind is checked for the bad line. The open that follows still gets OK, so
		// the daemon keeps reading after it.
		List<String> replies = session("not json", OPEN);
		assertEquals("Error", new JSONObject(replies.get(0)).getString("reply"));
		assertReplies(replies.subList(1, replies.size()), "{\"reply\":\"OK\"}");
	}

	@Test
	void closeSendsNoReplyAndEndsTheSession() throws Exception {
		// Four lines give three replies: close answers nothing, about then fails in state 0, and a
		// new open succeeds.
		assertReplies(session(OPEN, "{\"command\":\"close\"}", "{\"command\":\"about\"}", OPEN),
				"{\"reply\":\"OK\"}",
				"{\"reply\":\"Error\",\"message\":\"The about command is not valid in state 0\"}",
				"{\"reply\":\"OK\"}");
	}
}
