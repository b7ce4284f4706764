package org.selverio.internal.core.transformation.c.sopt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.selverio.core.transformation.ITransformation;
import org.selverio.core.transformation.NullProgressReporter;
import org.selverio.core.transformation.TransformationEngine;
import org.selverio.core.transformation.c.CTransformationEngine;
import org.selverio.internal.core.protocol.JSONErrorLog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a study log in the fixed folder an extractor reads, as the refactorings write it with
 * DebugFlag on, and removes afterwards what it created there.
 */
final class StudyLog implements AutoCloseable {

	private final Path folder;
	/** The outermost directory this log created, or null when the folder was there before. */
	private final Path created;
	private Path xml;

	StudyLog(String folder) throws IOException {
		this.folder = Path.of(folder);
		// Climbs to the outermost missing ancestor, so close removes exactly what this created and
		// nothing that was there before.
		Path top = this.folder;
		while (!Files.exists(top.getParent()))
			top = top.getParent();
		// null means the folder already existed; close then deletes only the two files.
		created = Files.exists(top) ? null : top;
		Files.createDirectories(this.folder);
	}

	/**
	 * Logs the file and its functions as the study does, then runs the transformation on each
	 * selected text as XrunCommand runs it, and returns the log read back as XML.
	 */
	Document write(Path project, String source, String transformation, String... selections) throws Exception {
		Path file = project.resolve("study.c");
		Files.writeString(file, source);
		// The file-system model must be rooted at the project before the C engine loads it.
		TransformationEngine.useFileSystemFileModel(project.toString());
		CTransformationEngine.load(project.toString());
		xml = folder.resolve(transformation + ".xml");
		XMLLogger log = XMLLogger.getInstance();
		// With DebugFlag on, the refactorings write to the logger. It is reset in finally so a
		// failing run cannot leave it on for other tests.
		DebugFlag.getInstance().setDebugBool(true);
		try {
			log.startDocument(xml.toString());
			// The line count comes from source.lines(), e.g. "a\nb\n" gives 2.
			log.writeElement("file", log.createFileAttributes("study.c", file.toString(), (int) source.lines().count(), 1), null, 0);
			log.writeElement("function-integer-instances", log.createFunctionsIntegerInstances("study", selections.length), null, 1);
			for (String selection : selections) {
				ITransformation t = named(transformation);
				t.initialize(file.toString(), source.indexOf(selection), selection.length());
				t.run(new JSONErrorLog(), new NullProgressReporter());
				t.deinitialize();
			}
			// The document must be ended before it is parsed back below.
			log.endDocument();
		} finally {
			DebugFlag.getInstance().setDebugBool(false);
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
	}

	private static ITransformation named(String shortName) {
		// Names match without regard to case. An unknown name throws IllegalArgumentException.
		for (ITransformation transformation : TransformationEngine.getInstance().getTransformations())
			if (transformation.getShortName().equalsIgnoreCase(shortName))
				return transformation;
		throw new IllegalArgumentException(shortName);
	}

	/** Runs the extractor's main and checks that each total ends a line both in what it printed and in result.txt. */
	void assertTotals(Consumer<String[]> main, String... totals) throws IOException {
		String printed = runMain(main);
		String result = Files.readString(folder.resolve("result.txt"));
		for (String total : totals) {
			// Each total must be followed by a newline, so "1" does not match inside "12".
			assertTrue(printed.contains(total + "\n"), total);
			assertTrue(result.contains(total + "\n"), total);
		}
	}

	/** Runs the extractor's main and returns what it printed. */
	private static String runMain(Consumer<String[]> main) {
		PrintStream standardOutput = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is restored in finally even if main throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			main.accept(new String[0]);
		} finally {
			System.setOut(standardOutput);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	static int count(Document log, String element) {
		return log.getElementsByTagName(element).getLength();
	}

	/** Counts the elements with the attribute set to the value, or sums the attribute when value is null. */
	static int count(Document log, String attribute, String value) {
		// "*" yields every element in document order.
		NodeList elements = log.getElementsByTagName("*");
		int total = 0;
		for (int i = 0; i < elements.getLength(); ++i) {
			Element element = (Element) elements.item(i);
			if (!element.hasAttribute(attribute))
				continue;
			if (value == null)
				total += Integer.parseInt(element.getAttribute(attribute));
			else if (value.equals(element.getAttribute(attribute)))
				++total;
		}
		return total;
	}

	/** Removes the directories this log created, or else only the log and the result it wrote there. */
	@Override
	public void close() throws IOException {
		if (created == null) {
			Files.deleteIfExists(xml);
			Files.deleteIfExists(folder.resolve("result.txt"));
			return;
		}
		try (Stream<Path> paths = Files.walk(created)) {
			// Reverse order deletes children before their parents; a failed delete is ignored.
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
