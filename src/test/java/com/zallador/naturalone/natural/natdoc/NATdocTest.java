/*
 * Runs the NATdoc command line on Natural projects written into a temporary folder, with the
 * templates the natdoc bundle ships, and checks the HTML it writes or that parseAndExecute returns
 * false. A project here is a folder with a .natural file and a Natural-Libraries folder holding
 * one folder per library. The template path is relative, so it resolves against the working
 * directory the tests run in.
 */
package com.zallador.naturalone.natural.natdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NATdocTest {

	/** The templates that the natdoc bundle ships. */
	private static final String TEMPLATES = Path.of("bundles/com.zallador.naturalone.natural.natdoc/NATdoc").toAbsolutePath().toString();

	@TempDir
	Path dir;

	/**
	 * -rootfolder and -author carry no value of their own; -quiet comes last, so each option that
	 * needs a value has one.
	 */
	private boolean run(Path sources, Path doc) {
		return new NATdoc().parseAndExecute(new String[] { "-sourcepath", sources.toString(), "-rootfolder", "-author", "-d", doc.toString(),
				"-templatepath", TEMPLATES, "-quiet" });
	}

	@Test
	void writesTheDocumentationOfTheLibrariesOfAProject() throws Exception {
		Path project = Files.createDirectories(dir.resolve("proj"));
		Files.writeString(project.resolve(".natural"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NaturalProject/>\n");
		Path library = Files.createDirectories(project.resolve("Natural-Libraries/MYLIB"));
		Files.writeString(library.resolve("HELLO.NSP"), "/** Says hello to the user.\n/** :author Jane Doe\n"
				+ "DEFINE DATA LOCAL\n1 #NAME (A20)\nEND-DEFINE\nWRITE 'Hello' #NAME\nEND\n");
		Files.writeString(library.resolve("GREET.NSN"), "/** Builds a greeting.\nDEFINE DATA PARAMETER\n"
				+ "/** The name to greet.\n1 #NAME (A20)\nEND-DEFINE\nEND\n");
		Path doc = dir.resolve("doc");

		assertTrue(run(project.resolve("Natural-Libraries"), doc));
		String summary = Files.readString(doc.resolve("MYLIB/library-summary.html"));
		assertTrue(summary.contains("<a href=\"HELLO.html\">HELLO.NSP</a></td><td> Says hello to the user."), summary);
		assertTrue(summary.contains("<a href=\"GREET.html\">GREET.NSN</a>"), summary);
		String greet = Files.readString(doc.resolve("MYLIB/GREET.html"));
		assertTrue(greet.contains("<h1>Subprogram GREET</h1>"), greet);
		assertTrue(greet.contains("1 #NAME  (A20)"), greet);
		assertTrue(Files.readString(doc.resolve("MYLIB/HELLO.html")).contains("<b>Author:</b> Jane Doe"));
		assertTrue(Files.readString(doc.resolve("index-all.html")).contains("<a href=\"MYLIB/GREET.html\">GREET.NSN</a>"));
		// No placeholder of the overview template may be left in the written page.
		assertFalse(Files.readString(doc.resolve("overview-summary.html")).contains("$SUMMARYLINE$"));
	}

	@Test
	void aRunWhoseOutputOptionHasNoValueIsRefused() throws Exception {
		Path project = Files.createDirectories(dir.resolve("proj"));
		Files.writeString(project.resolve(".natural"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NaturalProject/>\n");
		Files.createDirectories(project.resolve("Natural-Libraries/MYLIB"));

		// -d is the last argument, so the output folder has no value and the run must return
		// false.
		assertFalse(new NATdoc().parseAndExecute(new String[] { "-sourcepath", project.resolve("Natural-Libraries").toString(), "-rootfolder",
				"-templatepath", TEMPLATES, "-quiet", "-d" }));
	}

	@Test
	void aFolderThatIsNoNaturalProjectIsRefused() throws Exception {
		Path library = Files.createDirectories(dir.resolve("plain/src/MYLIB"));
		// plain/src holds MYLIB but no .natural file, so it is not taken as a project.
		assertFalse(run(library.getParent(), dir.resolve("doc")));
	}

	@Test
	void aSourceGivenAsTextIsGivenAsAStream() throws Exception {
		String text = "WRITE 'Hello'\nEND\n";
		// The stream carries the text encoded as UTF-8, unchanged.
		assertEquals(text, new String(new NATdocNaturalParserSourceFormat(text).toStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
