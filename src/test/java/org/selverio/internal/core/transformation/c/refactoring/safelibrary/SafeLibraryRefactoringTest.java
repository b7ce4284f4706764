/*
 * Drives Safe Library Replacement through a daemon session by selecting C library calls in SOURCE.
 * It checks the bounded call that replaces each one, or the refusal message. The replace helper
 * sends an SLR request and a file read for each call in one session, so later runs see earlier
 * edits. Its replies come back in pairs: even indexes are SLR replies, and odd indexes are the
 * file contents after them.
 */
package org.selverio.internal.core.transformation.c.refactoring.safelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selverio.internal.core.protocol.DaemonSession;

/**
 * Safe Library Replacement, driven from the daemon as a client drives it.
 */
class SafeLibraryRefactoringTest {

	/**
	 * Mixes arrays of fixed size, heap buffers from malloc, a pointer p assigned from greeting and
	 * a buffer shared that alias also reaches. Each supported call can then meet a different way
	 * of knowing the destination's size.
	 */
	private static final String SOURCE = "#include <stdio.h>\n"
			+ "#include <stdlib.h>\n"
			+ "\n"
			+ "typedef __builtin_va_list va_list;\n"
			+ "\n"
			+ "void say(char *fmt, va_list ap)\n"
			+ "{\n"
			+ "\tchar line[80];\n"
			+ "\tvsprintf(line, fmt, ap);\n"
			+ "\tputs(line);\n"
			+ "}\n"
			+ "\n"
			+ "int main(void)\n"
			+ "{\n"
			+ "\tchar name[32];\n"
			+ "\tchar greeting[64];\n"
			+ "\tchar *heap;\n"
			+ "\tchar *p;\n"
			+ "\tchar *shared;\n"
			+ "\tchar **alias;\n"
			+ "\tunsigned long len = 8;\n"
			+ "\tint n = 3;\n"
			+ "\n"
			+ "\theap = malloc(40);\n"
			+ "\tshared = malloc(8);\n"
			+ "\talias = &shared;\n"
			+ "\tp = greeting;\n"
			+ "\tgets(name);\n"
			+ "\tstrcpy(p, name);\n"
			+ "\tstrcat(greeting, name);\n"
			+ "\tsprintf(heap, \"%d\", n);\n"
			+ "\tmemcpy(greeting, name, 10);\n"
			+ "\tmemcpy(heap, name, len);\n"
			+ "\tstrcat(shared, name);\n"
			+ "\tprintf(\"%s\\n\", greeting);\n"
			+ "\treturn 0;\n"
			+ "}\n";

	@TempDir
	Path project;

	/** Runs SLR on each selected call in one session and returns the xrun and xgetfile replies in turn. */
	private List<JSONObject> replace(String... calls) throws Exception {
		Path file = project.resolve("a.c");
		Files.writeString(file, SOURCE);
		List<String> lines = new ArrayList<>(List.of(DaemonSession.OPEN, DaemonSession.setdir(project)));
		for (String call : calls) {
			lines.add(DaemonSession.xrun("SLR", file, SOURCE.indexOf(call), call.length()));
			lines.add(DaemonSession.xgetfile(file));
		}
		List<JSONObject> replies = new ArrayList<>();
		// The first two replies answer OPEN and setdir and are dropped. The sublist keeps one xrun
		// and one xgetfile reply per call.
		for (String reply : DaemonSession.run(project, lines.toArray(new String[0])).subList(2, 2 + 2 * calls.length))
			replies.add(new JSONObject(reply));
		return replies;
	}

	@Test
	void replacesGetsWithFgetsCutAtTheNewlineAndIncludesStringH() throws Exception {
		// The rewrite adds a string.h include after stdlib.h. It also follows fgets with code that
		// cuts the string at its first newline through a pointer named pppp.
		assertEquals(SOURCE.replace("#include <stdlib.h>\n", "#include <stdlib.h>\n#include <string.h>\n")
				.replace("\tgets(name);\n", "\tfgets(name, sizeof(name), stdin);char *pppp = strchr(name, '\\n');if(pppp) {*pppp='\\0';}\n"),
				replace("gets(name)").get(1).getString("contents"));
	}

	@Test
	void picksAnUnusedNameForTheNewlineCutPointer() throws Exception {
		String source = "#include <stdio.h>\n#include <string.h>\n\nint main(void)\n{\n\tchar s[8];\n\tint pppp = 0;\n\tgets(s);\n\treturn pppp;\n}\n";
		Path file = project.resolve("a.c");
		Files.writeString(file, source);
		String contents = new JSONObject(DaemonSession.run(project, DaemonSession.OPEN, DaemonSession.setdir(project),
				DaemonSession.xrun("SLR", file, source.indexOf("gets(s)"), 7), DaemonSession.xgetfile(file)).get(3)).getString("contents");
		// The function already has a local named pppp, so the cut pointer becomes pppp1. string.h
		// is already included, so no include line is added.
		assertEquals(source.replace("\tgets(s);\n", "\tfgets(s, sizeof(s), stdin);char *pppp1 = strchr(s, '\\n');if(pppp1) {*pppp1='\\0';}\n"), contents);
	}

	@Test
	void boundsStrcpyAndStrcatByTheArrayTheyWriteInto() throws Exception {
		List<JSONObject> replies = replace("strcpy(p, name)", "strcat(greeting, name)");
		// p was assigned from greeting, so the strcpy bound is sizeof(greeting).
		assertTrue(replies.get(1).getString("contents").contains("\tg_strlcpy(p, name, sizeof(greeting));\n"));
		assertTrue(replies.get(3).getString("contents").contains("\tg_strlcat(greeting, name, sizeof(greeting));\n"));
	}

	@Test
	void boundsSprintfAndVsprintfByASizeAfterTheDestination() throws Exception {
		List<JSONObject> replies = replace("sprintf(heap, \"%d\", n)", "vsprintf(line, fmt, ap)");
		// The heap destination is bounded by malloc_usable_size and the array by sizeof.
		// Whitespace is stripped before comparing, so only the tokens must match.
		assertTrue(replies.get(1).getString("contents").replaceAll("\\s", "").contains("g_snprintf(heap,malloc_usable_size(heap),\"%d\",n);"));
		assertTrue(replies.get(3).getString("contents").replaceAll("\\s", "").contains("g_vsnprintf(line,sizeof(line),fmt,ap);"));
	}

	@Test
	void capsTheMemcpySizeInTheCallOrInTheVariableBeforeIt() throws Exception {
		List<JSONObject> replies = replace("memcpy(greeting, name, 10)", "memcpy(heap, name, len)");
		// A literal size is capped inline with a conditional. A size held in a variable is capped
		// by an assignment to that variable, on a new line before the call.
		assertTrue(replies.get(1).getString("contents").contains("\tmemcpy(greeting, name, 10 > sizeof(greeting) ? sizeof(greeting) : 10);\n"));
		assertTrue(replies.get(3).getString("contents").contains(
				"\nlen = len > malloc_usable_size(heap) ? malloc_usable_size(heap) : len;\n\tmemcpy(heap, name, len);\n"));
	}

	@Test
	void refusesAnotherCallAndAnAliasedBufferWithoutChange() throws Exception {
		List<JSONObject> replies = replace("printf(\"%s\\n\", greeting)", "strcat(shared, name)");
		// printf is not a supported call, and shared is also reached through alias, so neither
		// reply changes any file.
		assertEquals("Selected function is not supported.", replies.get(0).getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(replies.get(0).getJSONArray("files").isEmpty());
		assertEquals("Parameter is aliased by something other than itself. Cannot determine size.",
				replies.get(2).getJSONArray("log").getJSONObject(0).getString("message"));
		assertTrue(replies.get(2).getJSONArray("files").isEmpty());
	}
}
