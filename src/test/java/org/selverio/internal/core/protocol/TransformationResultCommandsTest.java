/*
 * Each test renames the local b of SOURCE to total in f.c through a real daemon, then inspects the
 * reply to one follow-up command. The rename arguments are the new name and false, and RENAMED is
 * the text expected afterwards. Every session sends open, setdir, xrun and then the command under
 * test, so that reply is at index 3.
 */
package org.selverio.internal.core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that ask about a transformation before it runs (params, validate) and about the
 * result of the last xrun (the xget commands and xwritepatch), on a rename of a local.
 */
class TransformationResultCommandsTest {

	private static final String SOURCE = "int f(int a) {\n\tint b = a;\n\treturn b;\n}\n";

	private static final String RENAMED = "int f(int a) {\n\tint total = a;\n\treturn total;\n}\n";

	@TempDir
	Path project;

	/** The reply to the line sent after a rename of b to total in f.c. */
	private JSONObject afterRename(String line) throws Exception {
		// The file is rewritten on each call, so every test starts from SOURCE.
		Files.writeString(file(), SOURCE);
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rename", file(), SOURCE.indexOf("b ="), 1, "total", false), line);
		return new JSONObject(replies.get(3));
	}

	private Path file() {
		return project.resolve("f.c");
	}

	private String withFile(String command) {
		return new JSONObject().put("command", command).put("filename", file().toString()).toString();
	}

	private String ofRename(String command) {
		// This is the same selection as the xrun, but without arguments, for commands that ask
		// about the transformation before it runs.
		JSONObject selection = new JSONObject().put("filename", file().toString()).put("offset", SOURCE.indexOf("b =")).put("length", 1);
		return new JSONObject().put("command", command).put("transformation", "rename").put("textselection", selection).toString();
	}

	@Test
	void xgetlogGivesTheLogOfTheLastRun() throws Exception {
		assertEquals("{\"log\":[],\"reply\":\"OK\"}", afterRename("{\"command\":\"xgetlog\"}").toString());
	}

	@Test
	void xgetfilelistNamesTheChangedFiles() throws Exception {
		assertEquals(file().toString(), afterRename("{\"command\":\"xgetfilelist\"}").getJSONArray("files").getString(0));
	}

	@Test
	void xgetfileGivesTheNewText() throws Exception {
		assertEquals(RENAMED, afterRename(DaemonSession.xgetfile(file())).getString("contents"));
	}

	@Test
	void xgetpatchGivesAUnifiedDiffAndRefusesAFileItDoesNotChange() throws Exception {
		Path unchanged = project.resolve("g.c");
		Files.writeString(unchanged, "int g;\n");
		Files.writeString(file(), SOURCE);
		// g.c lies in the project but the rename leaves it alone, so the xgetpatch for it, at
		// index 4, is refused with an Error naming it.
		List<String> replies = DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rename", file(), SOURCE.indexOf("b ="), 1, "total", false), withFile("xgetpatch"),
				new JSONObject().put("command", "xgetpatch").put("filename", unchanged.toString()).toString());
		String diff = new JSONObject(replies.get(3)).getString("contents");
		// The two changed lines are adjacent, so the diff shows both removals followed by both
		// additions.
		assertTrue(diff.contains("-\tint b = a;\n-\treturn b;\n+\tint total = a;\n+\treturn total;\n"), diff);
		assertEquals("{\"reply\":\"Error\",\"message\":\"Invalid filename " + unchanged + "\"}", replies.get(4));
	}

	@Test
	void xwritepatchWritesTheDiffToAFile() throws Exception {
		Files.writeString(file(), SOURCE);
		// The xwritepatch reply, at index 3, gives the path of the written patch. The patch is
		// read inside the check while the daemon still runs.
		String patch = DaemonSession.whileRunning(project,
				replies -> Files.readString(Path.of(new JSONObject(replies.get(3)).getString("filename"))),
				DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("rename", file(), SOURCE.indexOf("b ="), 1, "total", false), withFile("xwritepatch"));
		assertTrue(patch.contains("+\treturn total;\n"), patch);
	}

	@Test
	void paramsDescribesTheArguments() throws Exception {
		JSONObject params = afterRename(ofRename("params"));
		// The two described parameters match the two xrun arguments: the new-name label, and the
		// boolean that defaults to false.
		assertEquals("New name:", params.getJSONArray("params").getJSONObject(0).getString("label"));
		assertEquals(false, params.getJSONArray("params").getJSONObject(1).getBoolean("default"));
	}

	@Test
	void validateAnswersForEachArgument() throws Exception {
		JSONObject validate = new JSONObject(ofRename("validate")).put("arguments", new org.json.JSONArray().put("total").put(false));
		// There is one result per argument: "total" and false give two.
		assertEquals(2, afterRename(validate.toString()).getJSONArray("result").length());
	}
}
