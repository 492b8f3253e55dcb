/*
 * Builds a static HTML documentation site for the Natural libraries of one project by filling HTML
 * templates and writing the pages below an output directory. parseAndExecute reads the options,
 * finds the project through its '.natural' file and creates the workspace access. It then calls
 * the generate methods in a fixed order; each reads a template, fills its $...$ placeholders with
 * plain string replacement and writes one or more pages. The fields carry run-wide state shared by
 * these steps: option flags, resolved paths, menu fragments, global page values and the deprecated
 * sources found while the source pages are written.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.auxiliary.structure.external.WorkspaceAccessFactory;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One instance holds the state of a run; the generate methods read the fields set by
 * parseAndExecute, so they are only meaningful after its parsing and project checks have
 * succeeded.
 */
public class NATdoc {
	/**
	 * All template reads and all page writes in this class go through this one resource manager.
	 */
	private NATdocResourceManager rm = new NATdocResourceManager();
	/**
	 * Optional progress monitor set through setMonitor; every monitor call is guarded, so a null
	 * monitor means no progress reports and no cancellation.
	 */
	private IProgressMonitor monitor = null;
	/**
	 * Start time of the current run in milliseconds, used for the elapsed-time message both at the
	 * normal end and on cancel.
	 */
	private long tm;
	/**
	 * Set by -quiet; it only silences output routed to a console, while output without a console
	 * is printed to standard output regardless.
	 */
	private boolean quiet = false;
	/**
	 * Platform separator used to build output paths; source paths are split by first turning this
	 * separator into '/'.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Record of the options seen while parsing. String arrays compare by identity, so giving the
	 * same option twice keeps two separate entries.
	 */
	private HashSet<String[]> options = new HashSet<String[]>();

	/**
	 * Replaced by its canonical form in parseAndExecute; library lookups and the relative
	 * workspace paths of files are all computed against this value.
	 */
	private String sourcepath = ""; // Directory with library source
	private String templatePath = "bundleresource://";
	private String outputPath;
	/**
	 * Evaluated once when the instance is created, so every page written by this instance carries
	 * the same timestamp, even across several runs.
	 */
	private String doTIMENOW = getDateTime();
	private String doNATDOCVERSION = "NATdoc 0.8";
	/**
	 * Target of the $DO_INDEX$ placeholder; parseAndExecute sets it to index-all.html or to the
	 * first split index page before any page is generated.
	 */
	private String doINDEX = "";
	private String generatedComment = "";
	private String footer = "";
	private String overviewPath; // File with overview html
	/**
	 * Filter from -sourcefiles with 'LIBRARY/FILE' entries, wrapped in leading and trailing ';' so
	 * a search for ';LIB/NAME;' matches whole entries only; null means no filter.
	 */
	private String sourcefiles = null;
	private String docTitle = "Generated Documentation";
	private boolean noDeprecated;
	private boolean nodeprecatedlist;
	private boolean noindex;
	private boolean splitindex;
	private boolean author;
	private boolean addNST = false; // NST(text) source in library
	private boolean addNS5 = false; // NS5 source in library
	private boolean addNSC = false; // NSC(copy code) source in library
	private boolean addERR = false; // ERR source in library
	private INaturalCommonConsole console = null;
	/**
	 * Menu fragments for pages in the output root and for pages one directory deeper; they stay
	 * empty when -noindex or -nodeprecatedlist suppresses them, so the menu placeholders turn into
	 * nothing.
	 */
	private CharSequence menuIndex = "";
	private CharSequence menuDeprecated = "";
	private CharSequence menuLibraryDeprecated = "";
	private CharSequence menuLibraryIndex = "";
	/**
	 * Filled by generateNaturalSource with each source the parser reports as deprecated and read
	 * by generateDeprecated, so the source pages must be generated before the deprecated list.
	 */
	private ArrayList<NaturalFile> deprecatedFiles = new ArrayList<NaturalFile>();

	/**
	 * Created in parseAndExecute after the '.natural' check; all library and file lookups go
	 * through it, so the generate methods need it to be non-null.
	 */
	private IWorkspaceAccess workspaceAccess = null;
	private boolean rootFolder = false;
	/**
	 * Parser settings objects created lazily by their getters and initialised from the '.natural'
	 * file in getNatProject, then handed to the source parser.
	 */
	protected NATdocNaturalParserOptions naturalParserOptions = null;
	protected NATdocNaturalParserObjectProvider naturalParserObjectProvider = null;
	protected NATdocNaturalParserIdentifier naturalParserIdentifier = null;
	protected NATdocNaturalParserProperties naturalParserProperties = null;
	/**
	 * Workspace location split from the source path: the parent directory as workspace path, the
	 * project folder name, and with -rootfolder the name of the source subfolder.
	 */
	private String workspacePath;
	private String workspaceProject;
	private String workspaceRoot;
	/**
	 * The '.natural' file found by getNatProject, passed on to the parser object provider.
	 */
	private File projectFile;

	/**
	 * the main method to run NATdoc
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Runs one documentation pass and turns its result into the exit status: 0 on success, 1
		// on failure or cancellation; 'Ready.' is printed in both cases.
		boolean failed = false;
		NATdoc start = new NATdoc();

		failed = !start.parseAndExecute(args);
		System.out.println("Ready.");
		if (failed) {
			System.exit(1);
		} else {
			System.exit(0);
		}
	}

	/**
	 * parse and execute the options for documentation generation
	 * 
	 * @param argv
	 *            the documentation options
	 * 
	 * @return true for sucessful, and false for error
	 */
	public boolean parseAndExecute(String[] argv) {
		// The start time feeds the elapsed-time messages. In the loop below each option that takes
		// a value moves i past that value; arguments that match no branch are ignored.
		tm = System.currentTimeMillis();
		infoOutLn("Start NATdoc...");
		monitorBeginTask("Read Parameter", 1);
		// Reset on every run, so a -templatepath given in an earlier call on the same instance
		// does not carry over.
		templatePath = "bundleresource://"; // Documentation template
		ArrayList<String> libraries = new ArrayList<String>();
		ArrayList<String> excludedLibraries = new ArrayList<String>();
		// Cleared so that a failed project check in this run cannot leave the workspace of an
		// earlier run in place.
		workspaceAccess = null;
		rootFolder = false;

		// Process command-line options and set parameters
		for (int i = 0; i < argv.length; i++) {
			String arg = argv[i];
			if (arg.equals("-libraries")) {
				// oneArg records the option with its value when one exists; the post-increment
				// then moves i onto the value, which is read only when it is in range, so a
				// trailing option without a value has no effect.
				oneArg(argv, i++);
				// A colon-separated value such as 'LIB1:LIB2' adds two library names.
				if (i < argv.length) addToHashSet(libraries, argv[i]);
			}
			else if (arg.equals("-exclude")) {
				oneArg(argv, i++);
				if (i < argv.length) addToHashSet(excludedLibraries, argv[i]);
			}
			else if (arg.equals("-quiet")) {
				quiet = true;
				setOption("-quiet");
			}
			else if (arg.equals("-help")) {
				// usage and exit only print messages; neither stops the loop, so argument
				// processing and generation continue after -help.
				usage();
				exit();
			}
			else if (arg.equals("-sourcefiles")) {
				oneArg(argv, i++);
				// Wrapping in ';' lets the first and last entries be matched like any other as
				// ';LIB/FILE;'. Example: 'LIB1/A.NSP;LIB2/B.NSN' becomes
				// ';LIB1/A.NSP;LIB2/B.NSN;'.
				if (i < argv.length) sourcefiles = ";" + argv[i] + ";";
			}
			else if (arg.equals("-sourcepath")) {
				oneArg(argv, i++);
				if (i < argv.length) sourcepath = argv[i];
			}
			else if (arg.equals("-d")) {
				oneArg(argv, i++);
				if (i < argv.length) outputPath = argv[i];
			}
			else if (arg.equals("-locale")) {
				// When -locale is not at index 0 its value is skipped; at index 0 nothing is
				// skipped, so the next argument is then examined as an option in its own right.
				if (i != 0) { // -locale must first option
					oneArg(argv, i++);
				}
			}
			else if (arg.equals("-templatepath")) {
				oneArg(argv, i++);
				// A blank value keeps the class-path default.
				if (i < argv.length && argv[i].trim().length() > 0) {
					templatePath = argv[i];
				}
			}
			else if (arg.equals("-overview")) {
				oneArg(argv, i++);
				if (i < argv.length) overviewPath = argv[i];
			}
			else if (arg.equals("-doctitle")) {
				oneArg(argv, i++);
				if (i < argv.length) docTitle = argv[i];
			}
			else if (arg.equals("-nodeprecated")) {
				noDeprecated = true;
				setOption("-nodeprecated");
			}
			else if (arg.equals("-nodeprecatedlist")) {
				nodeprecatedlist = true;
				setOption("-nodeprecatedlist");
			}
			else if (arg.equals("-noindex")) {
				noindex = true;
				setOption("-noindex");
			}
			else if (arg.equals("-splitindex")) {
				splitindex = true;
				setOption("-splitindex");
			}
			else if (arg.equals("-rootfolder")) {
				rootFolder = true;
				setOption("-rootfolder");
			}
			else if (arg.equals("-author")) {
				author = true;
				setOption("-author");
			}
			else if (arg.equals("-nst")) {
				addNST = true;
				setOption("-nst");
			}
			else if (arg.equals("-ns5")) {
				addNS5 = true;
				setOption("-ns5");
			}
			else if (arg.equals("-nsc")) {
				addNSC = true;
				setOption("-nsc");
			}
			else if (arg.equals("-err")) {
				addERR = true;
				setOption("-err");
				
			}
		}

		infoOutLn("Source path (-sourcepath) " + sourcepath);
		// Canonicalising resolves relative parts, which matters because removeWorkspacePath later
		// strips this exact text from absolute file paths; if it fails the path as given is kept.
		File source = new File(sourcepath);
		try {
			sourcepath = source.getCanonicalPath();
		} catch (IOException ioex) {
			infoOutLn("Canonical source path not possible.");
		}
		if (rootFolder) {
			// With -rootfolder the source path lies one level below the project. Example on Unix:
			// '/ws/proj/src' splits into '', 'ws', 'proj', 'src', and the first loop rebuilds
			// '/ws/proj', which must contain '.natural'.
			String folder[] = sourcepath.replace(FILE_SEPARATOR, "/").split("/");
			StringBuffer newSourcePath = new StringBuffer(folder[0]);
			for (int index = 1; index < folder.length - 1; index++) {
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[index]);
			}
			// getNatProject also stores the '.natural' file and initialises the parser settings
			// from it, so it must run before the source pages are generated.
			if (getNatProject(newSourcePath.toString()) == false) {
				errorOutLn("Error: Project is not a Natural project, '.natural' not found.");
				return false;
			} else {
				infoOutLn("Source path contains .natural file.");
			}

			// The second loop stops one folder earlier, which in the example gives '/ws' as
			// workspace path, 'proj' as project and 'src' as root.
			newSourcePath = new StringBuffer(folder[0]);
			for (int index = 1; index < folder.length - 2; index++) {
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[index]);
			}
			workspacePath = normalizeWorkspacePath(newSourcePath.toString());
			workspaceProject = folder[folder.length - 2];
			workspaceRoot = folder[folder.length - 1];
			workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()),
					folder[folder.length - 2], folder[folder.length - 1], null);

		} else {
			// Without -rootfolder the source path is the project itself. Example: '/ws/proj' gives
			// '/ws' as workspace path and 'proj' as project, and '.natural' is looked for directly
			// in '/ws/proj'.
			String folder[] = sourcepath.replace(FILE_SEPARATOR, "/").split("/");
			StringBuffer newSourcePath = new StringBuffer(folder[0]);
			for (int index = 1; index < folder.length - 1; index++) {
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[index]);
			}
			if (getNatProject(sourcepath) == false) {
				errorOutLn("Error: Project is not a Natural project, '.natural' not found.");
				return false;
			} else {
				infoOutLn("Source path contains .natural file.");
			}

			workspacePath = normalizeWorkspacePath(newSourcePath.toString());
			workspaceProject = folder[folder.length - 1];
			workspaceRoot = null;
			workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()),
					folder[folder.length - 1], null, null);
		}
		// The factory can return null; every later lookup depends on this object, so the run stops
		// here with false.
		if (workspaceAccess == null) {
			errorOutLn("Error: Project is not a Natural project.");
			return false;
		}
		infoOutLn("Template path (-template) " + getTemplatePath());
		infoOutLn("Output path (-d) " + outputPath);
		if (sourcefiles != null) {
			infoOutLn("Selected sourcefiles (-sourcefiles) " + sourcefiles);
		}

		// The menu fragments are loaded before any page is generated because doMenu and
		// doMenuLibrary copy these fields into every page.
		if (!nodeprecatedlist) {
			menuDeprecated = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-menu-deprecated.html");
			menuLibraryDeprecated = rm.readIntoStringWithLinebreak(getTemplatePath("library")
					+ "natdoc-menu-deprecated.html");
		} else {
			infoOutLn("No deprecated list (-nodeprecatedlist)");
		}

		if (!noindex) {
			menuIndex = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-menu-index.html");
			menuLibraryIndex = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-menu-index.html");
		} else {
			infoOutLn("No index (-noindex)");
		}

		// Decides where the shared $DO_INDEX$ link points; the split index always starts with
		// index-0.html.
		if (!splitindex) {
			doINDEX = "index-all.html";
		} else {
			infoOutLn("No split index (-splitindex)");
			doINDEX = "index-files/index-0.html";
		}

		monitorWorked(1);
		monitorBeginTask("Read Libraries", 1);

		// When no libraries are specified, use all in source directory
		if (libraries.isEmpty()) {
			libraries = getLibraryArrayList(sourcepath);
		}

		// remove excluded libraries form the list
		for (String excludedLibrary : excludedLibraries) {
			// ArrayList.remove deletes one equal entry per call, so a name listed twice in
			// -libraries survives a single exclusion once.
			if (libraries.remove(excludedLibrary)) {
				messageOutLn("Exclude Libary " + excludedLibrary + " removed.");
			}
		}
		// Sorted case-insensitively so the overview, the frames and the previous/next links
		// between library pages all follow the same order.
		sortLibraryNamesArray(libraries);

		// Create the output directory (if not exists)
		if (outputPath == null) {
			errorOutLn("Error: Output path (-d) not given.");
			return false;
		}
		File outFile = new File(outputPath);
		// A failed mkdirs is not reported here; only a successful creation is logged.
		if (!outFile.exists()) {
			if (outFile.mkdirs()) {
				messageOutLn("Directory " + outputPath + " created.");
			}
		}

		// Create the output sub directories (if not exists) for each library
		for (String library : libraries) {
			File dirFile = new File(outputPath + FILE_SEPARATOR + library);

			if (!dirFile.exists()) {
				if (dirFile.mkdirs()) {
					messageOutLn("Directory " + dirFile + " created.");
				}
			}
		}

		monitorWorked(1);
		if (monitorIsCanceled()) {
			return infoCanceled();
		}
		monitorBeginTask("Generate", 15);

		File inDir = new File(getTemplatePath());
		// The existence checks only apply to a file-system template path, since class-path
		// templates are URLs that File cannot check. On a missing directory the error is printed,
		// no pages are generated, and the method still reaches the elapsed-time message and
		// returns true.
		if (!templatePath.equals("bundleresource://") && (!inDir.exists() || !inDir.isDirectory())) {
			errorOutLn("Error: Documentation template path " + getTemplatePath() + " not found.");
		} else {
			File inTagDir = new File(getTagsPath());
			if (!templatePath.equals("bundleresource://") && (!inTagDir.exists() || !inTagDir.isDirectory())) {
				errorOutLn("Error: Documentation tag template path " + getTagsPath() + " not found.");
			} else {

				// These two fragments are substituted by doGlobal, so they must be loaded before
				// the first generate call.
				generatedComment = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc($GENERATEDCOMMENT$).html");
				footer = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc($FOOTER$).html");

				// Each step advances the monitor by one unit and then checks for cancellation; a
				// cancel logs the elapsed time and returns false, leaving the pages written so far
				// in place.
				generateHelp();
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateStylesheet();
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateMainIndex();
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateOverviewFrame(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateAllSourcesFrame(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateAllSourcesNoFrame(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateOverviewSummary(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateNatlibraryFrame(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateLibrarySummary(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				// Must run before generateDeprecated, which lists the sources this step found
				// deprecated.
				generateNaturalSource(libraries);
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				generateDeprecated();
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}

				// All selected sources of all libraries, sorted across libraries by upper-cased
				// name, feed both index variants.
				ArrayList<NaturalFile> allNaturalFiles = findAllNaturalFiles(libraries);

				if (!noindex) {
					generateIndexAll(allNaturalFiles);
					monitorWorked(1);
					if (monitorIsCanceled()) {
						return infoCanceled();
					}

					// The split index is written in addition to index-all.html, not instead of it.
					if (splitindex) {
						generateIndexFilesIndex(allNaturalFiles);
					}
				}
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return infoCanceled();
				}
			}
		}
		infoOutLn("done. (elapsed time: " + (System.currentTimeMillis() - tm) + " ms)");

		return true;
	}

	/**
	 * Lazy getters: getNatProject calls them, so the fields exist once a project has been found;
	 * generateNaturalSource reads the fields directly.
	 */
	private NATdocNaturalParserOptions getNaturalParserOptions() {
		if (naturalParserOptions == null)
			naturalParserOptions = new NATdocNaturalParserOptions();
		return naturalParserOptions;
	}

	private NATdocNaturalParserIdentifier getNaturalParserIdentifier() {
		if (naturalParserIdentifier == null)
			naturalParserIdentifier = new NATdocNaturalParserIdentifier();
		return naturalParserIdentifier;
	}

	private NATdocNaturalParserProperties getNaturalParserProperties() {
		if (naturalParserProperties == null)
			naturalParserProperties = new NATdocNaturalParserProperties();
		return naturalParserProperties;
	}

	/**
	 * Records an option together with the argument after it; index is the position of the option
	 * itself, and nothing is recorded when the option is the last argument.
	 */
	private void oneArg(String[] args, int index) {
		if (index + 1 < args.length) {
			setOption(args[index], args[index + 1]);
		}
	}

	/**
	 * Splits on ':' and appends each piece; StringTokenizer drops empty pieces, so 'A::B' yields A
	 * and B, and duplicates are kept.
	 */
	private void addToHashSet(ArrayList<String> list, String string) {
		StringTokenizer tokenizer = new StringTokenizer(string, ":");

		while (tokenizer.hasMoreTokens()) {
			String current = tokenizer.nextToken();
			list.add(current);
		}

	}

	/**
	 * Print that the generation was canceled.
	 * 
	 * @return false
	 */
	private boolean infoCanceled() {
		// Used by every cancellation point so that a cancelled run reports its elapsed time like a
		// finished one and returns false.
		infoOutLn("Generation canceled on user request.");
		infoOutLn("done. (elapsed time: " + (System.currentTimeMillis() - tm) + " ms)");
		return false;
	}

	/**
	 * URL-encodes a name for use inside a link, for example 'MY LIB' becomes 'MY+LIB' and '#'
	 * becomes '%23'; Java requires UTF-8 support, so the catch keeps the name only in theory.
	 */
	private String encodeUrl(String nameHTML) {
		try {
			nameHTML = URLEncoder.encode(nameHTML, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// keep the name unencoded
		}
		return nameHTML;
	}

	/**
	 * The monitor helpers let the generator run without a monitor; without one, cancellation is
	 * never reported and progress calls do nothing.
	 */
	private void monitorBeginTask(String name, int totalWork) {
		if (monitor != null) {
			monitor.beginTask(name, totalWork);
		}
	}

	private void monitorWorked(int work) {
		if (monitor != null) {
			monitor.worked(work);
		}
	}

	private boolean monitorIsCanceled() {
		if (monitor != null) {
			return monitor.isCanceled();
		}
		return false;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate all the summaries in the source files.
	 * 
	 * @param libraries
	 *            the names of all selected libraries
	 */
	private void generateNaturalSource(ArrayList<String> libraries) {
		// Pages are built library by library and source by source, in the sorted order returned by
		// findAllLibrarySrc, and each goes to outputPath/LIB/NAME.html.
		messageOutLn("Initialize Parser...");
		monitorBeginTask("Generate source summary", libraries.size());

		String prevPage;
		String noPrevPage;
		String nextPage;
		String noNextPage;
		// The previous/next fragments are read once; each page works on copies, since replace
		// returns new strings and leaves these originals untouched.
		prevPage = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natsource($PREVPAGE$).html");
		noPrevPage = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natsource($NOPREVPAGE$).html");
		nextPage = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natsource($NEXTPAGE$).html");
		noNextPage = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natsource($NONEXTPAGE$).html");

		// The object provider is created on first use and then reused by later runs of the same
		// instance.
		if (naturalParserObjectProvider == null) {
			naturalParserObjectProvider = new NATdocNaturalParserObjectProvider(workspaceAccess,
			workspacePath, workspaceProject,workspaceRoot, projectFile);
		}

		// One parser object is configured once and reused for every file through setFile and
		// parse; initParser runs after all setters so it sees the full configuration.
		NATdocParseSource parseSource = new NATdocParseSource(rm, getTemplatePath(), getTagsPath(), outputPath,
				console);

		parseSource.setAuthor(author);
		parseSource.setNoDeprecated(noDeprecated);
		parseSource.setNaturalParserObjectProvider(naturalParserObjectProvider);
		parseSource.setNaturalParserIdentifier(naturalParserIdentifier
				.getAdapter(INaturalParserIdentifierPropertiesInternal.class));
		parseSource.setNaturalParserProperties(naturalParserProperties);
		parseSource.setNaturalParserOptions(naturalParserOptions);
		parseSource.initParser();

		for (String library : libraries) {
			// Names that the workspace does not know as libraries are skipped, though the monitor
			// still advances one unit for them.
			if (isNaturalLibraryName(library)) {
				ArrayList<NaturalFile> libSourceFiles = findAllLibrarySrc(library);
				String fileContent;

				monitorBeginTask("Generate source summary for library " + library, libSourceFiles.size());

				for (int index = 0; index < libSourceFiles.size(); index++) {
					String prev = prevPage;
					String next = nextPage;
					String fileName = libSourceFiles.get(index).getName();
					String filePath = libSourceFiles.get(index).getPath();

					messageOutLn(" Generate " + outputPath + FILE_SEPARATOR + library + FILE_SEPARATOR
							+ libSourceFiles.get(index).getSourceName() + ".html...");

					// Parse next source file
					try {
						// A parse failure is logged with its stack trace and the page is still
						// built from the parser's getters, so one failing file does not stop the
						// run.
						parseSource.setFile(filePath, fileName);
						parseSource.parse();
					}
					catch (Exception e) {
						errorOutLn("Error: " + e.toString() + " " + Arrays.toString(e.getStackTrace()));
					}

					// Reads the template
					fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natsource.html");

					fileContent = doMenuLibrary(fileContent);
					fileContent = doGlobal(fileContent);

					fileContent = fileContent.replace("$DO_SOURCETYPE$", getSourceTypeDescription(fileName));
					fileContent = fileContent.replace("$DO_SOURCEFILENAME$", libSourceFiles.get(index).getSourceFileName());
					// The parser's long name, when it has one, is shown instead of the file's
					// source name.
					if (parseSource.getLongName() != null) {
						fileContent = fileContent.replace("$DO_SOURCENAME$", parseSource.getLongName());
					}
					else {
						fileContent = fileContent.replace("$DO_SOURCENAME$", libSourceFiles.get(index).getSourceName());
					}
					fileContent = fileContent.replace("$DO_SOURCENAMEHTML$",
							encodeUrl(libSourceFiles.get(index).getSourceName()));
					fileContent = fileContent.replace("$DO_LIBRARYNAME$", library);
					fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(library));

					// The first and last page of a library get the no-link fragments, the others
					// link to their neighbours. Example with sources A, B, C: B links back to A
					// and forward to C, A has no previous link and C no next link.
					if (index == 0) {
						prev = noPrevPage;
					} else {
						prev = prev.replace("$DO_PREVHTML$", encodeUrl(libSourceFiles.get(index - 1).getNameHTML()));
					}
					if (index == libSourceFiles.size() - 1) {
						next = noNextPage;
					} else {
						next = next.replace("$DO_NEXTHTML$", encodeUrl(libSourceFiles.get(index + 1).getNameHTML()));
					}

					fileContent = fileContent.replace("$PREVPAGE$", prev);
					fileContent = fileContent.replace("$NEXTPAGE$", next);

					fileContent = fileContent.replace("$DO_SOURCEDESCRIPTIONTAGS$", parseSource.sourceDescriptionTags());

					// Each summary section is filled by the parser from a heading and a one-letter
					// code.
					fileContent = fileContent.replace("$SUMMARY(RETURN)$", parseSource.summaryDetail("Return", 'R'));
					fileContent = fileContent
							.replace("$SUMMARY(PARAMETER)$", parseSource.summaryDetail("Parameter", 'P'));
					fileContent = fileContent.replace("$SUMMARY(GLOBAL)$", parseSource.summaryDetail("Global", 'G'));
					fileContent = fileContent.replace("$SUMMARY(INDEPENDENT)$",
							parseSource.summaryDetail("Independent", 'I'));
					fileContent = fileContent.replace("$SUMMARY(OBJECT)$", parseSource.summaryDetail("Object", 'O'));
					fileContent = fileContent.replace("$SUMMARY(CONTEXT)$", parseSource.summaryDetail("Context", 'C'));
					fileContent = fileContent.replace("$SUMMARY(DDM)$",
							parseSource.summaryDetail("Data Definition Modul", 'D'));
					// Deprecated sources are collected here for generateDeprecated.
					if (parseSource.isDeprecated()) {
						deprecatedFiles.add(libSourceFiles.get(index));
					}

					// write to file
					rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + library + FILE_SEPARATOR
							+ libSourceFiles.get(index).getSourceName() + ".html", fileContent);

					// Cancelling returns at once and leaves the current library partly written.
					monitorWorked(1);
					if (monitorIsCanceled()) {
						return;
					}
				}
			}
			monitorWorked(1);
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate all sites with the summaries of each library for all generated libraries.
	 * 
	 * @param libraries
	 *            the names of all selected libraries
	 */
	private void generateLibrarySummary(ArrayList<String> libraries) {
		// Writes LIB/library-summary.html for each library, listing its sources grouped by object
		// type together with the full text of the library's library.html.
		messageOutLn("Generate library summary...");
		monitorBeginTask("Generate library summary", libraries.size());

		String summaryLine;
		String summaryType;
		String prevPage;
		String noPrevPage;
		String nextPage;
		String noNextPage;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($SUMMARYLINE$).html");
		summaryType = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($SUMMARY($OBJECTTYPE$)$).html");
		prevPage = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($PREVPAGE$).html");
		noPrevPage = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($NOPREVPAGE$).html");
		nextPage = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($NEXTPAGE$).html");
		noNextPage = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary($NONEXTPAGE$).html");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-summary.html");

		// The menu is applied once to the shared template; each library then starts from a copy of
		// it.
		fileContent = doMenuLibrary(fileContent);

		for (int index = 0; index < libraries.size(); index++) {
			String library = libraries.get(index);

			if (isNaturalLibraryName(library)) {
				String nextFileContent;
				String prev = prevPage;
				String next = nextPage;

				nextFileContent = fileContent;
				nextFileContent = doGlobal(nextFileContent);

				ArrayList<NaturalFile> libSourceFiles = findAllLibrarySrc(library);
				// For a library without sources neither the description nor the type sections are
				// filled.
				if (!libSourceFiles.isEmpty()) {
					nextFileContent = nextFileContent.replace("$DO_LIBRARYDESCRIPTIONTAGS$",
							getLibraryHtmlFile(library));

					// doNatLibrary is called once per object type in this order; each call fills
					// the section marked for its type with that type's sources or removes the
					// section when there are none.
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.PROGRAM,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.CLASS,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.SUBPROGRAM,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.SUBROUTINE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.FUNCTION,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.COPYCODE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.HELPROUTINE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.TEXT,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.GDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.LDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.PDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.DDM, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.DIALOG,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.ADAPTER,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.MAP,
							summaryType, summaryLine);
				}

				// Removes every section marker still left. '.' does not match a line break, so the
				// pattern works within one line, and '.*' is greedy: '$SUMMARY(A)$ x $SUMMARY(B)$'
				// on one line is removed as a whole.
				nextFileContent = nextFileContent.replaceAll("\\$SUMMARY\\(.*\\)\\$", "");

				// Neighbours are taken from the full sorted libraries list by position, so the
				// links follow the same order as the overview.
				if (index == 0) {
					prev = noPrevPage;
				} else {
					prev = prev.replace("$DO_PREVHTML$", encodeUrl(libraries.get(index - 1)));
				}
				if (index == libraries.size() - 1) {
					next = noNextPage;
				} else {
					next = next.replace("$DO_NEXTHTML$", encodeUrl(libraries.get(index + 1)));
				}
				nextFileContent = nextFileContent.replace("$PREVPAGE$", prev);
				nextFileContent = nextFileContent.replace("$NEXTPAGE$", next);
				nextFileContent = nextFileContent.replace("DO_LIBRARYNAMEHTML", library);

				// Write into the file
				rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + library + FILE_SEPARATOR
						+ "library-summary.html", nextFileContent);
			}

			monitorWorked(1);
			if (monitorIsCanceled()) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate the detail for each library.
	 * 
	 * @param libraries
	 *            the names of all selected libraries
	 */
	private void generateNatlibraryFrame(ArrayList<String> libraries) {
		// Writes LIB/library-frame.html for each library with the same type grouping as the
		// summary, plus the error message files when -err is set.
		monitorBeginTask("Generate library frame", libraries.size());

		String summaryLine;
		String summaryType;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-frame($SUMMARYLINE$).html");
		summaryType = rm.readIntoStringWithLinebreak(getTemplatePath("library")
				+ "natdoc-natlibrary-frame($SUMMARY($OBJECTTYPE$)$).html");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("library") + "natdoc-natlibrary-frame.html");

		for (String library : libraries) {
			messageOutLn("Generate library frame for library " + library + "...");

			if (isNaturalLibraryName(library)) {
				String nextFileContent;

				nextFileContent = fileContent;
				nextFileContent = doGlobal(nextFileContent);

				ArrayList<NaturalFile> libSourceFiles = findAllLibrarySrc(library);

				if (!libSourceFiles.isEmpty()) {
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.PROGRAM,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.CLASS,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.SUBPROGRAM,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.SUBROUTINE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.FUNCTION,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.COPYCODE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.HELPROUTINE,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.TEXT,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.GDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.LDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.PDA, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.DDM, summaryType,
							summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.DIALOG,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.ADAPTER,
							summaryType, summaryLine);
					nextFileContent = doNatLibrary(libSourceFiles, nextFileContent, ENaturalObjectType.MAP,
							summaryType, summaryLine);
				}

				// ERR files are collected separately from the library's ERR folder because
				// traverseAllSubDir leaves out objects of type ERROR.
				if (addERR) {
					ArrayList<NaturalFile> errorFiles = findAllLibraryErr(library);
					if (!errorFiles.isEmpty()) {
						nextFileContent = doNatLibrary(errorFiles, nextFileContent, ENaturalObjectType.ERROR,
								summaryType, summaryLine);
					}
				}

				nextFileContent = nextFileContent.replaceAll("\\$SUMMARY\\(.*\\)\\$", "");

				// Write into the file
				rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + library + FILE_SEPARATOR
						+ "library-frame.html", nextFileContent);
			}
			monitorWorked(1);
			if (monitorIsCanceled()) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate the overview summary.
	 * 
	 * @param libraries
	 *            the names of all selected libraries
	 */
	private void generateOverviewSummary(ArrayList<String> libraries) {
		// Writes overview-summary.html with the project description, the project name and one line
		// per library.
		messageOutLn("Generate overview summary...");
		monitorBeginTask("Generate overview summary", libraries.size());

		String summaryLine;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath()
				+ "natdoc-overview-summary($SUMMARYLINE$).html");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-overview-summary.html");

		fileContent = doMenu(fileContent);
		fileContent = doGlobal(fileContent);

		// Description with overview html
		String description = "&nbsp;";
		// '&nbsp;' stays as the description when no overview file is given or it is not a regular
		// file; a read failure shows an error text instead.
		if (overviewPath != null) {
			File descriptionFile = new File(overviewPath);

			if (descriptionFile.isFile()) {
				try {
					description = rm.readHTMLDocumentation(overviewPath);
					description = doLineTags(description);
				} catch (IOException ioex) {
					description = "(error reading file)";
				}
			}
		}
		fileContent = fileContent.replace("$DO_PROJECTDESCRIPTIONTAGS$", description);

		// Description with .project file
		File projectFile = new File(sourcepath + FILE_SEPARATOR + ".project");
		// Read from the .project file in the source path when present; this local file object is
		// separate from the projectFile field, which holds the '.natural' file.
		String projectName = "";
		if (projectFile.isFile()) {
			try {
				projectName = rm.readProjectName(sourcepath + FILE_SEPARATOR + ".project");
			} catch (IOException ioex) {
				projectName = "(error reading file)";
			}
		}
		fileContent = fileContent.replace("$DO_PROJECTNAME$", projectName);

		for (String library : libraries) {

			if (isNaturalLibraryName(library)) {
				File descriptionFile = new File(sourcepath + FILE_SEPARATOR + library + FILE_SEPARATOR + "library.html");
				String libraryDescription = "&nbsp;";
				if (descriptionFile.isFile()) {
					try {
						libraryDescription = rm.readHTMLDocumentation(sourcepath + FILE_SEPARATOR + library
								+ FILE_SEPARATOR + "library.html");
						// Only the text up to the first period of library.html is shown in the
						// overview line.
						libraryDescription = readFirstSentence(libraryDescription);
						libraryDescription = doLineTags(libraryDescription);

					} catch (IOException ioex) {
						libraryDescription = "(error reading file)";
					}
				}

				// Each library inserts the line fragment at $SUMMARYLINE$ and fills it; one line
				// per library results only if the fragment brings its own $SUMMARYLINE$ marker for
				// the next library, which is removed after the loop.
				fileContent = fileContent.replace("$SUMMARYLINE$", summaryLine);
				fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(library));
				fileContent = fileContent.replace("$DO_LIBRARYNAME$", library);
				fileContent = fileContent.replace("$DO_DESCRIPTIONFIRSTLINE$", libraryDescription);

			}
			monitorWorked(1);
			if (monitorIsCanceled()) {
				return;
			}
		}

		// remove summary
		fileContent = fileContent.replace("$SUMMARYLINE$", "");

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "overview-summary.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	private String doLineTags(String description) {
		description = lineTag(description, "docRoot");
		description = lineTag(description, "linkplain");
		description = lineTag(description, "link");
		return description;
	}

	/**
	 * Resolves links relative to currentLibrary and adds '../', for pages that sit one directory
	 * below the output root.
	 */
	private String doLineTags(String description, String currentLibrary) {
		return doLineTags(description, currentLibrary, true);
	}

	/**
	 * The third argument is passed on as lineTag's isSubdir, where true puts '../' before relative
	 * links.
	 */
	private String doLineTags(String description, String currentLibrary, boolean noSubdir) {
		description = lineTag(description, "docRoot", currentLibrary, noSubdir);
		description = lineTag(description, "linkplain", currentLibrary, noSubdir);
		description = lineTag(description, "link", currentLibrary, noSubdir);
		return description;
	}

	/**
	 * Replace the generic tag in <code>fileContent</code>.
	 * 
	 * @param fileContent
	 *            the documentation HTML
	 * @param name
	 *            the name of the line tag
	 * @return the documentation HTML with line tags
	 */
	private String lineTag(String fileContent, String name) {
		return lineTag(fileContent, name, null, false);
	}

	/**
	 * Replace the generic tag in <code>fileContent</code>.
	 * 
	 * @param fileContent
	 *            the documentation HTML
	 * @param name
	 *            the name of the line tag
	 * @param currentLibrary
	 *            the name of the current library
	 * @param isSubdir
	 *            if true ".." need in link path
	 * @return the documentation HTML with line tags
	 */
	private String lineTag(String fileContent, String name, String currentLibrary, boolean isSubdir) {
		// <:docRoot> becomes the canonical output path when the directory exists, the absolute
		// path if canonicalisation fails, and the path as given when it does not exist yet.
		if (name.equals("docRoot")) {

			String path = outputPath;
			File outFile = new File(outputPath);
			if (outFile.exists()) {
				try {
					path = outFile.getCanonicalPath();
				} catch (IOException ioex) {
					path = outFile.getAbsolutePath();
				}
			}
			return fileContent.replace("<:docRoot>", path);
		} else { // linkplain and link

			// The trailing space in the tag keeps '<:link ' from matching '<:linkplain', so each
			// name finds only its own tags.
			String tagName = "<:" + name + " ";
			// look for the beginning
			int tagIndex = fileContent.indexOf(tagName);
			if (tagIndex != -1) {
				// The tag's HTML fragment is read only when the tag occurs at least once.
				String fileLink = rm.readIntoStringWithLinebreak(getTagsPath() + "NATtag-" + name + ".html");

				while (tagIndex != -1) {
					// Example: '<:link PROG1 Main program>' with currentLibrary 'LIB1' and
					// isSubdir true gives link 'PROG1' and label 'Main program'; having no '.',
					// the link becomes 'PROG1.html', then 'LIB1/PROG1.html', then
					// '../LIB1/PROG1.html'. Without a space the label equals the link.
					int endIndex = fileContent.indexOf('>', tagIndex + name.length());
					String linkFull = fileContent.substring(tagIndex, endIndex + 1);
					String link = linkFull.substring(tagName.length(), linkFull.length() - 1).trim();
					int spaceIndex = link.indexOf(' ');
					String label = link;
					if (spaceIndex != -1) {
						label = link.substring(spaceIndex + 1);
						link = link.substring(0, spaceIndex);
					}
					if (!link.startsWith("http://") && !link.startsWith("..")) {
						if (!link.contains(".")) {
							link += ".html";
						}
						if (currentLibrary != null) {
							if (!link.contains("/"))
								link = currentLibrary + "/" + link;
						}
						if (isSubdir)
							link = "../" + link;
					}

					String htmlLink = fileLink.replace("$DO_LINK$", link);
					htmlLink = htmlLink.replace("$DO_LABEL$", label);

					// replace substitutes every identical occurrence of this tag at once, and the
					// next search starts from the old end position.
					fileContent = fileContent.replace(linkFull, htmlLink);

					// look for the next beginning
					tagIndex = fileContent.indexOf(tagName, endIndex);
				}
			}
		}
		return fileContent;
	}

	// ---------------------------------------------------------------------------------

	private void generateAllSourcesNoFrame(ArrayList<String> libraries) {
		// Writes allsources-noframe.html with one line per source of every library, showing the
		// full file name.
		monitorBeginTask("Generate all sources no frame", libraries.size());

		String summaryLine;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath()
				+ "natdoc-allsources-noframe($SUMMARYLINE$).html");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-allsources-noframe.html");

		fileContent = doGlobal(fileContent);

		// This loop does not check isNaturalLibraryName; findAllLibrarySrc returns no files for a
		// name that no workspace object is assigned to.
		for (String library : libraries) {

			messageOutLn("Generate summary for library " + library + "...");

			ArrayList<NaturalFile> libSourceFiles = findAllLibrarySrc(library);
			monitorBeginTask("Generate all sources no frame for " + library, libSourceFiles.size());

			for (int index = 0; index < libSourceFiles.size(); index++) {
				messageOutLn(" Process " + libSourceFiles.get(index).getAbsoluteFile() + "...");

				fileContent = fileContent.replace("$SUMMARYLINE$", summaryLine);
				fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(library));
				fileContent = fileContent.replace("$DO_LIBRARYNAME$", library);
				fileContent = fileContent.replace("$DO_SOURCENAMEHTML$",
						encodeUrl(libSourceFiles.get(index).getNameHTML()));
				fileContent = fileContent.replace("$DO_SOURCENAME$", libSourceFiles.get(index).getName());
				// The inline subroutine placeholders are cleared, as these lines list no inline
				// subroutines.
				fileContent = fileContent.replace("$DO_INLINESUBROUTINELINK$", "");
				fileContent = fileContent.replace("$DO_INLINESUBROUTINENAME$", "");

				monitorWorked(1);
				if (monitorIsCanceled()) {
					return;
				}
			}
			monitorWorked(1);
		}

		// remove summary
		fileContent = fileContent.replace("$SUMMARYLINE$", "");

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "allsources-noframe.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	private void generateIndexFilesIndex(ArrayList<NaturalFile> allNaturalFiles) {
		// Writes index-files/index-N.html, one page per upper-cased first letter of the source
		// names, with a shared letter bar linking to all pages; the monitor total is the file
		// count plus two bookkeeping steps.
		monitorBeginTask("Generate index file", allNaturalFiles.size() + 2);
		messageOutLn("Generate index files...");

		String fileContent = "";
		String indexLine;
		String letterBar;

		String prevPage;
		String noPrevPage;
		String nextPage;
		String noNextPage;

		File outFile = new File(outputPath + FILE_SEPARATOR + "index-files");

		if (!outFile.exists()) {
			if (outFile.mkdirs()) {
				messageOutLn(" Directory " + outputPath + " created.");
			}
		}

		// Reads the template
		fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index.html");

		fileContent = doMenuLibrary(fileContent);

		prevPage = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($PREVPAGE$).html");
		noPrevPage = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($NOPREVPAGE$).html");
		nextPage = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($NEXTPAGE$).html");
		noNextPage = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($NONEXTPAGE$).html");

		indexLine = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($INDEXLINE$).html");
		letterBar = rm.readIntoStringWithLinebreak(getTemplatePath("index-files") + "natdoc-index($LETTERBAR$).html");

		// Both strings start as bare markers; each addition replaces the marker with a fragment,
		// so a fragment has to carry the marker forward for the next addition.
		String charIndexLine = "$INDEXLINE$";
		String letterBarAll = "$LETTERBAR$";

		int index = 0;
		NaturalFile currentLine;
		// First pass builds the letter bar, numbering letters in order. Example with ALPHA, AXE,
		// BETA: the change at BETA adds 'A' as 0, and the block after the loop adds 'B' as 1.
		char firstChar = 'A';
		if (!allNaturalFiles.isEmpty()) {
			currentLine = allNaturalFiles.get(0);
			firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
		}

		// Build the letter bar with one entry per first character
		for (int fileIndex = 0; fileIndex < allNaturalFiles.size(); fileIndex++) {
			currentLine = allNaturalFiles.get(fileIndex);
			if (firstChar != currentLine.getSourceName().toUpperCase().charAt(0)) {

				letterBarAll = letterBarAll.replace("$LETTERBAR$", letterBar);
				letterBarAll = letterBarAll.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
				letterBarAll = letterBarAll.replace("$DO_INDEXNUMBER$", Integer.toString(index++));

				firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
			}
		}
		monitorWorked(1);
		// Adds the entry for the last letter, but only when the loop above has already added at
		// least one entry.
		if (!letterBarAll.equals("$LETTERBAR$")) {
			letterBarAll = letterBarAll.replace("$LETTERBAR$", letterBar);
			letterBarAll = letterBarAll.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
			letterBarAll = letterBarAll.replace("$DO_INDEXNUMBER$", Integer.toString(index++));
		}
		// Removes the trailing marker so the bar ends without a placeholder.
		letterBarAll = letterBarAll.replace("$LETTERBAR$", "");

		if (!allNaturalFiles.isEmpty()) {
			currentLine = allNaturalFiles.get(0);
			firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
		} else {
			firstChar = 'A';
		}
		index = 0;

		String nextFileContent = fileContent;
		nextFileContent = doGlobal(nextFileContent);

		String prev = "";
		String next = "";

		// Write one index file per first character
		for (int fileIndex = 0; fileIndex < allNaturalFiles.size(); fileIndex++) {
			// Second pass: lines are collected in charIndexLine; when the first letter changes,
			// the collected lines are written as index-N.html and collecting starts again for the
			// new letter.
			currentLine = allNaturalFiles.get(fileIndex);
			if (firstChar != currentLine.getSourceName().toUpperCase().charAt(0)) {

				messageOutLn(" Generate index files for " + firstChar + "...");
				nextFileContent = nextFileContent.replace("$LETTERBAR$", letterBarAll);
				nextFileContent = nextFileContent.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
				// The first replacement inserts the collected lines; the following ones clear the
				// marker left at the end of them.
				nextFileContent = nextFileContent.replace("$INDEXLINE$", charIndexLine);
				nextFileContent = nextFileContent.replace("$INDEXLINE$", "");
				nextFileContent = nextFileContent.replace("$INDEXLINE$", "");
				nextFileContent = nextFileContent.replace("$SOURCEINDEXALL$", "");

				// Page 0 gets no previous link, later pages link to index-(N-1); a page written
				// here always has a later letter after it, so it links forward to index-(N+1).
				if (index == 0) {
					prev = noPrevPage;
				} else {
					prev = prevPage.replace("$DO_PREVINDEX$", Integer.toString(index - 1));
				}
				if (fileIndex == allNaturalFiles.size()) {
					next = noNextPage;
				} else {
					next = nextPage.replace("$DO_NEXTINDEX$", Integer.toString(index + 1));
				}

				nextFileContent = nextFileContent.replace("$PREVPAGE$", prev);
				nextFileContent = nextFileContent.replace("$NEXTPAGE$", next);
				nextFileContent = nextFileContent.replace("$DO_INDEXNUMBER$", Integer.toString(index));

				rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "index-files" + FILE_SEPARATOR
						+ "index-" + index++ + ".html", nextFileContent);
				nextFileContent = fileContent;
				nextFileContent = doGlobal(nextFileContent);

				charIndexLine = "$INDEXLINE$";
				firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
			}
			// Appends one line for the current source, with its location shown as library,
			// separator and file name.
			charIndexLine = charIndexLine.replace("$INDEXLINE$", indexLine);
			charIndexLine = charIndexLine.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(currentLine.getLibrary()));
			charIndexLine = charIndexLine.replace("$DO_SOURCENAMEHTML$", encodeUrl(currentLine.getNameHTML()));
			charIndexLine = charIndexLine.replace("$DO_NAME$", currentLine.getName());
			charIndexLine = charIndexLine.replace("$DO_SUBROUTINELOCALINK$", "");
			charIndexLine = charIndexLine.replace("$DO_INLINESUBROUTINELINK$", "");
			charIndexLine = charIndexLine.replace("$DO_LOCATION$", currentLine.getLibrary() + FILE_SEPARATOR
					+ currentLine.getName());

			String libraryDescription;
			// The first sentence is read from the source file and its links resolved with '../',
			// because these pages lie in index-files; a read error puts an HTML comment in place
			// of the text.
			try {
				// Description

				libraryDescription = doLineTags(rm.readSourceFistSentence(currentLine.getAbsolutePath()),
						currentLine.getLibrary());
				charIndexLine = charIndexLine.replace("$DO_DESCRIPTIONFIRSTLINE$", libraryDescription);
			} catch (IOException e) {
				charIndexLine = charIndexLine.replace("$DO_DESCRIPTIONFIRSTLINE$", "&nbsp;<!-- error -->");
			}

			monitorWorked(1);
			if (monitorIsCanceled()) {
				return;
			}
		}
		// Writes the page for the last letter, which never has a next link; an empty list leaves
		// the marker unchanged and writes nothing.
		if (!charIndexLine.equals("$INDEXLINE$")) {
			nextFileContent = nextFileContent.replace("$LETTERBAR$", letterBarAll);
			nextFileContent = nextFileContent.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
			nextFileContent = nextFileContent.replace("$INDEXLINE$", charIndexLine);
			nextFileContent = nextFileContent.replace("$INDEXLINE$", "");
			nextFileContent = nextFileContent.replace("$INDEXLINE$", "");
			nextFileContent = nextFileContent.replace("$SOURCEINDEXALL$", "");

			if (index == 0) {
				prev = noPrevPage;
			} else {
				prev = prevPage.replace("$DO_PREVINDEX$", Integer.toString(index - 1));
			}
			next = noNextPage;

			nextFileContent = nextFileContent.replace("$PREVPAGE$", prev);
			nextFileContent = nextFileContent.replace("$NEXTPAGE$", next);
			nextFileContent = nextFileContent.replace("$DO_INDEXNUMBER$", Integer.toString(index));

			rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "index-files" + FILE_SEPARATOR + "index-"
					+ index++ + ".html", nextFileContent);
		}
		monitorWorked(1);
	}

	// ---------------------------------------------------------------------------------

	private void generateAllSourcesFrame(ArrayList<String> libraries) {
		// Writes allsources-frame.html, listing every source of every library as source name plus
		// extension.
		monitorBeginTask("Generate all sources frame", libraries.size());

		String summaryLine;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-allsources-frame($SUMMARYLINE$).html");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-allsources-frame.html");

		fileContent = doGlobal(fileContent);

		for (String library : libraries) {

			messageOutLn("Generate all sources frame for library " + library + "...");

			ArrayList<NaturalFile> naturalFiles = findAllLibrarySrc(library);
			monitorBeginTask("Generate all sources frame for " + library, naturalFiles.size());

			for (int index = 0; index < naturalFiles.size(); index++) {
				// Per-file progress messages are only printed for libraries with more than 500
				// sources.
				if (naturalFiles.size() > 500) {
					messageOutLn(" (" + index + ") Generate all sources add "
							+ naturalFiles.get(index).getName() + "...");
				}

				fileContent = fileContent.replace("$SUMMARYLINE$", summaryLine);
				fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(library));
				fileContent = fileContent.replace("$DO_LIBRARYNAME$", library);
				fileContent = fileContent.replace("$DO_SOURCENAMEHTML$",
						encodeUrl(naturalFiles.get(index).getNameHTML()));
				fileContent = fileContent.replace("$DO_SOURCENAME$", naturalFiles.get(index).getSourceFileName());
				fileContent = fileContent.replace("$DO_INLINESUBROUTINELINK$", "");
				fileContent = fileContent.replace("$DO_INLINESUBROUTINENAME$", "");
				monitorWorked(1);
				if (monitorIsCanceled()) {
					return;
				}
			}
			monitorWorked(1);
		}

		// remove summary
		fileContent = fileContent.replace("$SUMMARYLINE$", "");

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "allsources-frame.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate the overview frame for all libraries.
	 * 
	 * @param libraries
	 *            the names of all selected libraries
	 */
	private void generateOverviewFrame(ArrayList<String> libraries) {
		// Writes overview-frame.html with one line per Natural library, in sorted order.
		messageOutLn("Generate overview frame...");
		monitorBeginTask("Generate overview frame", libraries.size());

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-overview-frame.html");

		fileContent = doGlobal(fileContent);

		String summaryLine;
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-overview-frame($SUMMARYLINE$).html");

		for (String library : libraries) {
			if (isNaturalLibraryName(library)) {
				fileContent = fileContent.replace("$SUMMARYLINE$", summaryLine);
				fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(library));
				fileContent = fileContent.replace("$DO_LIBRARYNAME$", library);
			}
			monitorWorked(1);
			if (monitorIsCanceled()) {
				return;
			}
		}

		// remove summary
		fileContent = fileContent.replace("$SUMMARYLINE$", "");

		// Write template
		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "overview-frame.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate the main index.
	 */
	private void generateMainIndex() {
		// Writes index.html; $FRAMETITLE$ receives the -doctitle value.
		messageOutLn("Generate main index...");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-index.html");

		fileContent = doMenu(fileContent);
		fileContent = doGlobal(fileContent);
		fileContent = fileContent.replace("$FRAMETITLE$", docTitle);

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "index.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	private void generateDeprecated() {
		// Writes deprecated-list.html grouped by object type from the sources collected in
		// deprecatedFiles; isSubdir is false because this page sits in the output root.
		messageOutLn("Generate deprecated...");

		String summaryType = "";
		String summaryLine = "";
		String nextFileContent = "";

		summaryType = rm.readIntoStringWithLinebreak(getTemplatePath()
				+ "natdoc-deprecated-list($SUMMARY($OBJECTTYPE$)$).html");
		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath()
				+ "natdoc-deprecated-list($SUMMARYLINE$).html");
		nextFileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-deprecated-list.html");

		nextFileContent = doMenu(nextFileContent);
		nextFileContent = doGlobal(nextFileContent);

		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.PROGRAM, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.CLASS, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.SUBPROGRAM, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.SUBROUTINE, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.FUNCTION, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.COPYCODE, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.HELPROUTINE, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.TEXT, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.GDA, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.LDA, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.PDA, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.DDM, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.DIALOG, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.ADAPTER, summaryType,
				summaryLine, false);
		nextFileContent = doNatLibrary(deprecatedFiles, nextFileContent, ENaturalObjectType.MAP, summaryType,
				summaryLine, false);

		// Removes the $DEPRECATEDSUMMARY$ marker once all type sections are done.
		nextFileContent = nextFileContent.replace("$DEPRECATEDSUMMARY$", "");

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "deprecated-list.html", nextFileContent);
	}

	// ---------------------------------------------------------------------------------

	private void generateStylesheet() {
		// The stylesheet template also goes through doGlobal, so it can use the global
		// placeholders.
		messageOutLn("Generate stylesheet...");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "stylesheet.css");

		fileContent = doGlobal(fileContent);

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "stylesheet.css", fileContent);
	}

	// ---------------------------------------------------------------------------------

	private void generateHelp() {
		messageOutLn("Generate help...");

		// Reads the template
		String fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-help.html");

		fileContent = doMenu(fileContent);
		fileContent = doGlobal(fileContent);

		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "help-doc.html", fileContent);
	}

	// ---------------------------------------------------------------------------------

	private String generateIndexAll(ArrayList<NaturalFile> allNaturalFiles) {
		// Writes index-all.html with all sources grouped by upper-cased first letter and returns
		// the written text. Each group inserts the letter bar fragment, a section fragment and its
		// collected lines, so these fragments must bring back their markers for the next group.
		String summaryLine;
		char firstChar;
		String fileContent;
		String indexLine;
		String letterBar;

		summaryLine = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-index-all($SOURCEINDEXALL$).html");

		// Reads the template
		fileContent = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-index-all.html");

		fileContent = doMenu(fileContent);
		fileContent = doGlobal(fileContent);

		indexLine = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-index-all($INDEXLINE$).html");

		letterBar = rm.readIntoStringWithLinebreak(getTemplatePath() + "natdoc-index-all($LETTERBAR$).html");

		// 'A' is only a default for an empty list, where the loop does nothing and the cleanup
		// removes all markers.
		firstChar = 'A';
		String charIndexLine = "$INDEXLINE$";
		NaturalFile currentLine = null;
		if (!allNaturalFiles.isEmpty()) {
			currentLine = allNaturalFiles.get(0);
			firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
		}

		for (int fileIndex = 0; fileIndex < allNaturalFiles.size(); fileIndex++) {

			if (allNaturalFiles.size() > 500) {
				messageOutLn(" (" + fileIndex + ") Generate index all sources add "
						+ allNaturalFiles.get(fileIndex).getName() + "...");
			}
			currentLine = allNaturalFiles.get(fileIndex);
			// A new first letter flushes the lines collected so far under the previous letter.
			if (firstChar != currentLine.getSourceName().toUpperCase().charAt(0)) {

				fileContent = fileContent.replace("$LETTERBAR$", letterBar);
				fileContent = fileContent.replace("$SOURCEINDEXALL$", summaryLine);
				fileContent = fileContent.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
				fileContent = fileContent.replace("$INDEXLINE$", charIndexLine);
				fileContent = fileContent.replace("$INDEXLINE$", "");

				charIndexLine = "$INDEXLINE$";
				firstChar = currentLine.getSourceName().toUpperCase().charAt(0);
			}
			charIndexLine = charIndexLine.replace("$INDEXLINE$", indexLine);
			charIndexLine = charIndexLine.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(currentLine.getLibrary()));
			charIndexLine = charIndexLine.replace("$DO_SOURCENAMEHTML$", encodeUrl(currentLine.getNameHTML()));
			charIndexLine = charIndexLine.replace("$DO_NAME$", currentLine.getName());
			charIndexLine = charIndexLine.replace("$DO_SUBROUTINELOCALINK$", "");
			charIndexLine = charIndexLine.replace("$DO_LOCATION$", currentLine.getLibrary() + FILE_SEPARATOR
					+ currentLine.getName());

			String libraryDescription;
			// Links are resolved against the source's library without '../', because
			// index-all.html sits in the output root; a read error puts an HTML comment in place
			// of the text.
			try {
				// Description

				libraryDescription = doLineTags(rm.readSourceFistSentence(currentLine.getAbsolutePath()),
						currentLine.getLibrary(), false);
				charIndexLine = charIndexLine.replace("$DO_DESCRIPTIONFIRSTLINE$", libraryDescription);
			} catch (IOException e) {
				charIndexLine = charIndexLine.replace("$DO_DESCRIPTIONFIRSTLINE$", "&nbsp;<!-- error -->");
			}

		}
		// Flushes the last group; an empty list leaves charIndexLine as the bare marker and skips
		// this.
		if (!charIndexLine.equals("$INDEXLINE$")) {

			fileContent = fileContent.replace("$LETTERBAR$", letterBar);
			fileContent = fileContent.replace("$SOURCEINDEXALL$", summaryLine);
			fileContent = fileContent.replace("$DO_INDEXCHAR$", Character.toString(firstChar));
			fileContent = fileContent.replace("$INDEXLINE$", charIndexLine);
		}

		// remove lines
		fileContent = fileContent.replace("$LETTERBAR$", "");
		fileContent = fileContent.replace("$INDEXLINE$", "");
		fileContent = fileContent.replace("$SOURCEINDEXALL$", "");

		// Write Template
		rm.writeStringIntoTextFileUTF8(outputPath + FILE_SEPARATOR + "index-all.html", fileContent);

		return fileContent;
	}

	/**
	 * Sort the <code>NaturalFile</code> with <code>BubbleSort</code> algorithm.
	 */
	private void sortNaturalFilesArray(ArrayList<NaturalFile> naturalFiles) {
		// Repeats passes until one makes no swap, comparing the upper-cased sort keys ignoring
		// case; equal keys are never swapped, so their order is kept. Example: B.NSP, A.NSP, C.NSP
		// takes one pass with a swap and one confirming pass. The number of comparisons grows with
		// the square of the list size.
		NaturalFile temp;
		boolean inOrder = false;

		while (!inOrder) {
			inOrder = true;
			for (int index = 0; index < naturalFiles.size() - 1; index++) {
				if (naturalFiles.get(index).getSortName()
						.compareToIgnoreCase(naturalFiles.get(index + 1).getSortName()) > 0) {
					temp = naturalFiles.get(index);
					naturalFiles.set(index, naturalFiles.get(index + 1));
					naturalFiles.set(index + 1, temp);
					inOrder = false;
				}
			}
		}
	}

	/**
	 * Sort the <code>String</code> array with <code>BubbleSort</code> algorithm.
	 */
	private void sortLibraryNamesArray(ArrayList<String> libraryNames) {
		// Same bubble sort for library names, ignoring case: 'lib2', 'LIB1' become 'LIB1', 'lib2'.
		String temp;
		boolean inOrder = false;

		while (!inOrder) {
			inOrder = true;
			for (int index = 0; index < libraryNames.size() - 1; index++) {
				if (libraryNames.get(index).compareToIgnoreCase(libraryNames.get(index + 1)) > 0) {
					temp = libraryNames.get(index);
					libraryNames.set(index, libraryNames.get(index + 1));
					libraryNames.set(index + 1, temp);
					inOrder = false;
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------

	private String doMenu(String fileContent) {
		// Menu fragments for pages in the output root.
		fileContent = fileContent.replace("$DO_MENUDEPRECATED$", menuDeprecated);
		fileContent = fileContent.replace("$DO_MENUINDEX$", menuIndex);
		return fileContent;
	}

	// ---------------------------------------------------------------------------------

	private String doMenuLibrary(String fileContent) {
		// Menu fragments for pages one directory below the output root.
		fileContent = fileContent.replace("$DO_MENUDEPRECATED$", menuLibraryDeprecated);
		fileContent = fileContent.replace("$DO_MENUINDEX$", menuLibraryIndex);
		return fileContent;
	}

	// ---------------------------------------------------------------------------------

	private String doNatLibrary(ArrayList<NaturalFile> allNaturalFiles, String fileContent,
			ENaturalObjectType objectType, String summaryType, String summaryLine) {
		// Defaults isSubdir to true, for pages inside a library directory.
		return doNatLibrary(allNaturalFiles, fileContent, objectType, summaryType, summaryLine, true);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Generate the index links for all libraries.
	 * 
	 * @param allNaturalFiles
	 *            the files to list
	 * @param fileContent
	 *            the summary of the copy code, subprogram and text (library)
	 * @param objectType
	 *            the actual object type
	 * @param summaryType
	 *            template for summaryType
	 * @param summaryLine
	 *            template for summaryLine
	 * @param isSubdir
	 *            if true ".." need in link path
	 * @return summary filled fileContent
	 */
	private String doNatLibrary(ArrayList<NaturalFile> allNaturalFiles, String fileContent,
			ENaturalObjectType objectType, String summaryType, String summaryLine, boolean isSubdir) {
		// The upper-cased short name of the type selects the section marker $SUMMARY(name)$, and
		// the type's extension selects which files belong to it.
		String replacement = objectType.getShort().toUpperCase();
		String extension = objectType.getExt();
		String fileType = objectType.getDesc();
		boolean first = true;

		monitorBeginTask("Generate details for " + fileType, allNaturalFiles.size());
		for (int fileIndex = 0; fileIndex < allNaturalFiles.size(); fileIndex++) {
			if (allNaturalFiles.size() > 500) {
				messageOutLn(" (" + fileIndex + ") Generate library summary add "
						+ allNaturalFiles.get(fileIndex).getName() + "...");
			}
			NaturalFile currentLine = allNaturalFiles.get(fileIndex);
			// Only files whose extension equals the type's extension are listed, but every file
			// advances the monitor.
			if (currentLine.getSourceTypeExtension().equals(extension)) {
				// The first matching file replaces the section marker with the section fragment
				// and sets its heading; later files only add lines.
				if (first) {
					first = false;
					fileContent = fileContent.replace("$SUMMARY(" + replacement + ")$",
							summaryType.replace("$IN_OBJECTTYPE$", replacement));

					fileContent = fileContent.replace("$IN_OBJECTTYPENAME$", fileType);
				}

				// Each file inserts the line fragment at $SUMMARYLINE$ and fills it; since replace
				// changes all occurrences, only the newly inserted line can still hold unfilled
				// placeholders.
				fileContent = fileContent.replace("$SUMMARYLINE$", summaryLine);
				fileContent = fileContent.replace("$DO_LIBRARYNAMEHTML$", encodeUrl(currentLine.getLibraryHTML()));
				fileContent = fileContent.replace("$DO_LIBRARYNAME$", currentLine.getLibrary());
				fileContent = fileContent.replace("$DO_SOURCENAMEHTML$", encodeUrl(currentLine.getNameHTML()));
				fileContent = fileContent.replace("$DO_SOURCENAME$", currentLine.getSourceFileName());
				fileContent = fileContent.replace("$DO_INLINESUBROUTINELINK$", "");
				fileContent = fileContent.replace("$DO_INLINESUBROUTINENAME$", "");

				String firstSentence;
				try {
					// Description
					firstSentence = doLineTags(rm.readSourceFistSentence(currentLine.getAbsolutePath()),
							currentLine.getLibrary(), isSubdir);
					fileContent = fileContent.replace("$DO_DESCRIPTIONFIRSTLINE$", firstSentence);
				} catch (IOException e) {
					fileContent = fileContent.replace("$DO_DESCRIPTIONFIRSTLINE$", "&nbsp;<!-- not found -->");
				}
			}
			monitorWorked(1);
			if (monitorIsCanceled()) {
				// On cancel an empty string is returned, which the caller then carries on with as
				// page content.
				return "";
			}
		}

		// remove summary
		fileContent = fileContent.replace("$SUMMARY(" + replacement + ")$", "");
		// By here the section marker of an unmatched type has been removed; clearing the line
		// marker keeps the next type's lines in their own section.
		fileContent = fileContent.replace("$SUMMARYLINE$", "");
		return fileContent;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Replace the Global values in <code>input</code>.
	 * 
	 * @param input
	 *            the text
	 * @return the text with replaced global values
	 */
	private String doGlobal(String input) {
		// Substitutes the run-wide values shared by all pages; called after generatedComment and
		// footer are loaded, otherwise their placeholders would turn into empty text.
		String output = input.replace("$GENERATEDCOMMENT$", generatedComment);
		output = output.replace("$DO_NATDOCVERSION$", doNATDOCVERSION);
		output = output.replace("$DO_TIMENOW$", doTIMENOW);
		output = output.replace("$FOOTER$", footer);
		output = output.replace("$DO_INDEX$", doINDEX);
		return output;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Finish the program.
	 */
	private void exit() {
		infoOutLn("NATdoc ended.");
	} // end exit

	/**
	 * Print the NATdoc parameters.
	 */
	private void usage() {
		infoOutLn("NATdoc parameters see documentation.");
	} // end usage

	/**
	 * Accepts names whose fourth-last character is '.' and that contain '.ERR'. Example:
	 * '12345.ERR' has length 9 and '.' at position 5, so it is accepted; '12345.TXT' is not.
	 */
	private boolean isNaturalErrorName(String name) {
		// ERR-File-Name: 12345.ERR
		if ((name.length() < 4) && (name.length() >= 12)) {
			return false;
		}

		if ((name.contains(".") && (name.charAt(name.length() - 4) == '.'))) {
			if (!name.contains(".ERR")) {
				// Extension 'err' not found
				return false;
			}
		} else {
			// char 'err' not found
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Add one option.
	 * 
	 * @param opt
	 *            the option
	 */
	private void setOption(String opt) {
		// Stores a one-element array holding just the option name.
		String[] option = { opt };
		options.add(option);
	} // end setOption

	// ---------------------------------------------------------------------------------

	/**
	 * Add one option.
	 * 
	 * @param opt
	 *            the option
	 * @param argument
	 *            the argument
	 */
	private void setOption(String opt, String argument) {
		String[] option = { opt, argument };
		options.add(option);
	} // end setOption

	/**
	 * With a console set, all messages go to it; without one, they go to standard output.
	 */
	public void setConsole(INaturalCommonConsole myConsole) {
		this.console = myConsole;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Print a message.
	 * 
	 * @param line
	 *            a result message only for logging
	 */
	protected void infoOutLn(String line) {
		// With a console, -quiet suppresses the line; without one, the line is always printed.
		if (console != null) {
			if (!quiet) {
				console.infoOutLn(line);
			}
		} else {
			System.out.println(line);
		}
	}

	/**
	 * Print a message.
	 * 
	 * @param line
	 *            process message
	 */
	protected void messageOutLn(String line) {
		// Progress messages follow the same routing and -quiet rule as infoOutLn.
		if (console != null) {
			if (!quiet) {
				console.messageOutLn(line);
			}
		} else {
			System.out.println(line);
		}
	}

	/**
	 * Print a error message.
	 * 
	 * @param line
	 *            the message
	 */
	protected void errorOutLn(String line) {
		// Without a console, errors go to standard output too; with one, -quiet suppresses them as
		// well.
		if (console != null) {
			if (!quiet) {
				console.errorOutLn(line);
			}
		} else {
			System.out.println(line);
		}
	}

	/**
	 * Print a warning.
	 * 
	 * @param line
	 *            the warning
	 */
	protected void warningOutLn(String line) {
		if (console != null) {
			if (!quiet) {
				console.warningOutLn(line);
			}
		} else {
			System.out.println(line);
		}
	}

	/**
	 * Maps a name with a three-character extension to the description of its object type, for
	 * example 'PROG1.NSP' looks up 'NSP'; other names are returned unchanged.
	 */
	private String getSourceTypeDescription(String name) {
		if ((name.contains(".") && (name.charAt(name.length() - 4) == '.'))) {
			String ext = name.substring(name.length() - 3);
			ENaturalObjectType objectType = ENaturalObjectType.getTypeByFileExtension(ext);
			return objectType.getDesc();
		}
		return name;
	}

	/**
	 * With class-path templates, finds a known tag file through the class loader and strips its
	 * name to get the directory URL, or returns an empty string when the resource is missing;
	 * otherwise returns templatePath/DOCtags/.
	 */
	private String getTagsPath() {
		String templPath;

		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtags/NATtag_summary-docu.html");
			if (tPath != null) {
				templPath = tPath.toExternalForm().replace("NATtag_summary-docu.html", "");
				return templPath;
			}
			return "";

		}
		return templatePath + FILE_SEPARATOR + "DOCtags" + FILE_SEPARATOR;
	}

	/**
	 * Same lookup for the template directory, with natdoc-index.html as the anchor file; the
	 * result ends with a separator so template names can be appended directly.
	 */
	private String getTemplatePath() {
		String templPath;

		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtemplate/natdoc-index.html");
			if (tPath != null) {
				templPath = tPath.toExternalForm().replace("natdoc-index.html", "");
				return templPath;
			}
			return "";
		}
		return templatePath + FILE_SEPARATOR + "DOCtemplate" + FILE_SEPARATOR;
	}

	/**
	 * Template subdirectory such as 'library' or 'index-files', built from the same base as
	 * getTemplatePath.
	 */
	private String getTemplatePath(String directory) {
		String templPath;

		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtemplate/natdoc-index.html");
			if (tPath != null) {
				templPath = tPath.toExternalForm().replace("natdoc-index.html", "");
				return templPath + "/" + directory + "/";
			}
			return "";
		}
		return templatePath + FILE_SEPARATOR + "DOCtemplate" + FILE_SEPARATOR + directory + FILE_SEPARATOR;
	}

	/**
	 * Full library.html of a library with inline tags resolved; empty text when the file is
	 * missing and an error text when reading fails.
	 */
	private String getLibraryHtmlFile(String libraryName) {
		String description = "";
		File descriptionFile = new File(sourcepath + FILE_SEPARATOR + libraryName + FILE_SEPARATOR + "library.html");

		if (descriptionFile.isFile()) {
			try {
				description = rm.readHTMLDocumentation(sourcepath + FILE_SEPARATOR + libraryName + FILE_SEPARATOR
						+ "library.html");
				description = doLineTags(description);
			} catch (IOException ioex) {
				description = "(error reading file)";
			}
		}
		return description;
	}

	/**
	 * Formats the current time as 'yyyy/MM/dd HH:mm:ss'.
	 */
	private String getDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();

		return dateFormat.format(date);
	}

	/**
	 * Collects the sources of all Natural libraries, applies the -sourcefiles filter and sorts the
	 * combined list, so the index pages mix libraries in name order.
	 */
	private ArrayList<NaturalFile> findAllNaturalFiles(ArrayList<String> libraries) {
		ArrayList<NaturalFile> allNaturalFiles = new ArrayList<NaturalFile>();

		for (String library : libraries) {
			if (isNaturalLibraryName(library)) {
				ArrayList<NaturalFile> naturalFiles = findAllLibrarySrc(library);
				if (sourcefiles == null) {
					allNaturalFiles.addAll(naturalFiles);
				} else {
					for (NaturalFile naturalFile : naturalFiles) {
						String searchName = ";" + library + "/" + naturalFile.getName() + ";";
						if (sourcefiles.contains(searchName)) {
							allNaturalFiles.add(naturalFile);
						}
					}
				}
			}
		}
		sortNaturalFilesArray(allNaturalFiles);
		return allNaturalFiles;
	}

	/**
	 * Find all with the NATdoc extensions in the library.
	 * 
	 * @param library
	 *            the library where to scan
	 * @return the found files
	 */
	private ArrayList<NaturalFile> findAllLibrarySrc(String library) {
		// Walks the whole source path for files the workspace assigns to the library, wraps each
		// as NaturalFile, keeps the documented types and sorts them; returns an empty list when
		// sourcepath is not a directory.
		ArrayList<NaturalFile> naturalFiles = new ArrayList<NaturalFile>();
		File[] libSourceFiles;
		File file = new File(sourcepath);

		if (file.isDirectory()) {
			libSourceFiles = traverseAllSubDir(null, new File(sourcepath), library);

			for (int i = 0; i < libSourceFiles.length; i++) {
				NaturalFile naturalFile;

				String relativePath = removeWorkspacePath(libSourceFiles[i].getAbsolutePath());
				IWorkspaceObject workspaceObject = workspaceAccess.getWorkspaceObject(relativePath);

				naturalFile = null;
				// Source objects known to the workspace take their object name and type extension
				// from it; other files are named from the file name.
				if (workspaceObject != null && workspaceObject.getType().isSrcType()) {
					naturalFile = new NaturalFile(library, libSourceFiles[i], workspaceObject.getObjectName(),
							workspaceObject.getType().getExt());
				}
				else {
					naturalFile = new NaturalFile(library, libSourceFiles[i]);
				}

				// The extension comes from the real file name after its last dot; names without a
				// dot, or whose only dot comes first, get no type and are dropped below.
				String filename = naturalFile.getName();
				int lastDot = filename.lastIndexOf('.');

				ENaturalObjectType naturalObjectType = null;
				String fileExt = "";
				if (lastDot > 0) {
					fileExt = filename.substring(lastDot + 1);
					naturalObjectType = (ENaturalObjectType.getTypeByFileExtension(fileExt));
				}

				// Kept: any known type that is not a resource type, text or copycode; text only
				// with -nst; copycode only with -nsc; and with -ns5 any file with extension NS5.
				if ((naturalObjectType != null && !naturalObjectType.isResType()
						&& naturalObjectType != ENaturalObjectType.TEXT &&
						naturalObjectType != ENaturalObjectType.COPYCODE)
						|| (addNST && (naturalObjectType == ENaturalObjectType.TEXT))
						|| (addNSC && (naturalObjectType == ENaturalObjectType.COPYCODE))
						|| (addNS5 && (fileExt.equals("NS5")))) {
					if (sourcefiles == null) {
						naturalFiles.add(naturalFile);
					} else {
						// The -sourcefiles filter matches the exact entry 'LIB/FILE.EXT' between
						// semicolons.
						String searchName = ";" + library + "/" + naturalFile.getName() + ";";
						if (sourcefiles.contains(searchName)) {
							naturalFiles.add(naturalFile);
						}
					}
				}
			}
		}
		sortNaturalFilesArray(naturalFiles);
		return naturalFiles;
	}

	/**
	 * Turns platform separators into '/', the form used for workspace paths.
	 */
	private String normalizeWorkspacePath(String fullPath) {
		fullPath = fullPath.replace(FILE_SEPARATOR, String.valueOf('/'));
		return fullPath;
	}

	/**
	 * Makes a path relative to the source path by removing the sourcepath text. Example:
	 * '/ws/proj/LIB1/SRC/X.NSP' with sourcepath '/ws/proj' gives '/LIB1/SRC/X.NSP'.
	 */
	private String removeWorkspacePath(String fullPath) {
		fullPath = fullPath.replace(this.sourcepath, "");
		fullPath = normalizeWorkspacePath(fullPath);
		return fullPath;
	}

	/**
	 * Recursive walk that collects into one shared list the files the workspace assigns to the
	 * library, leaving out ERROR objects and any name starting with '.'. Files of a folder are
	 * added before those of its subfolders, and each call returns everything collected so far.
	 */
	private File[] traverseAllSubDir(ArrayList<File> allFiles, File rootFile, String library) {
		if (allFiles == null) {
			allFiles = new ArrayList<File>();
		}

		if (rootFile.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.startsWith("."))
						return false;

					return true;
				}

			};

			File[] libSourceFiles = rootFile.listFiles(filter);
			for (int i = 0; i < libSourceFiles.length; i++) {
				if (!libSourceFiles[i].isDirectory()) {
					String relativePath = removeWorkspacePath(libSourceFiles[i].getAbsolutePath());
					IWorkspaceObject workspaceObject = workspaceAccess.getWorkspaceObject(relativePath);
					if ((workspaceObject != null) && (library.equals(workspaceObject.getLibraryName()))
							&& (workspaceObject.getType() != ENaturalObjectType.ERROR)) {
						allFiles.add(libSourceFiles[i]);
					}
					traverseAllSubDir(allFiles, libSourceFiles[i], library);
				}
			}

			for (int i = 0; i < libSourceFiles.length; i++) {
				if (libSourceFiles[i].isDirectory()) {
					traverseAllSubDir(allFiles, libSourceFiles[i], library);
				}
			}

		}
		return allFiles.toArray(new File[0]);
	}

	/**
	 * Lists the error message files in the library's ERR directory under the source path, filtered
	 * by isNaturalErrorName and -sourcefiles and sorted by name.
	 */
	private ArrayList<NaturalFile> findAllLibraryErr(String library) {
		ArrayList<NaturalFile> naturalFiles = new ArrayList<NaturalFile>();
		File[] libSourceFiles;
		if (isNaturalLibraryName(library)) {
			File file = new File(sourcepath + FILE_SEPARATOR + library + FILE_SEPARATOR + "ERR");

			if (file.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return isNaturalErrorName(name);
					}

				};
				libSourceFiles = file.listFiles(filter);
				for (int i = 0; i < libSourceFiles.length; i++) {
					NaturalFile naturalFile = new NaturalFile(library, libSourceFiles[i]);
					if (sourcefiles == null) {
						naturalFiles.add(naturalFile);
					} else {
						String searchName = ";" + library + "/" + naturalFile.getName() + ";";
						if (sourcefiles.contains(searchName)) {
							naturalFiles.add(naturalFile);
						}
					}
				}
			}
		}
		sortNaturalFilesArray(naturalFiles);
		return naturalFiles;
	}

	/**
	 * Check for a '.natural' file in the path and initialize the parser settings from it.
	 * 
	 * @param path
	 *            the project directory
	 * @return true if exactly one '.natural' file was found
	 */
	private boolean getNatProject(String path) {
		// The parser settings are initialised from the '.natural' file as a side effect; a
		// directory without it, or a path that is not a directory, gives false.
		File file = new File(path);
		if (file.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.equals(".natural");
				}

			};

			File[] files = file.listFiles(filter);
			if (files.length == 1) {
				if (files[0] != null && files[0].getName().equals(".natural")) {
					projectFile = files[0];
					getNaturalParserOptions().init(files[0]);
					getNaturalParserIdentifier().init(files[0]);
					getNaturalParserProperties().init(files[0]);

				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A name counts as a library when the workspace returns at least one path for it.
	 */
	private boolean isNaturalLibraryName(String name) {
		String folder[] = workspaceAccess.getPaths(name);
		if (folder != null && folder.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Read the library names in the source path.
	 * 
	 * @param path
	 *            the source path
	 * @return names of libraries
	 */
	private ArrayList<String> getLibraryArrayList(String path) {
		// Lists the direct children of the path that the workspace maps to a library, using each
		// child's name as library name; with -sourcefiles only names appearing as ';LIB/' in the
		// filter are kept, each once.
		ArrayList<String> libraries = new ArrayList<String>();
		File[] libSourceFiles;
		File file = new File(path);

		if (file.isDirectory() && !file.getName().equals("..") && !file.getName().equals(".")) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (dir.isDirectory()) {
						String relativePath = normalizeWorkspacePath(dir.getAbsolutePath() + FILE_SEPARATOR + name);
						String hasLibrary = workspaceAccess.findLibraryName(relativePath);
						if (hasLibrary == null || hasLibrary.length() == 0) {
							return false;
						}
						return true;
					}

					return false;
				}

			};

			libSourceFiles = file.listFiles(filter);
			for (int i = 0; i < libSourceFiles.length; i++) {
				if (sourcefiles == null) {
					libraries.add(libSourceFiles[i].getName());
				} else {
					String searchName = ";" + libSourceFiles[i].getName() + "/";
					if (sourcefiles.contains(searchName)) {
						if (!libraries.contains(libSourceFiles[i].getName()))
							libraries.add(libSourceFiles[i].getName());
					}
				}
			}
		}

		return libraries;
	}

	/**
	 * Read the first sentence of comment as description.
	 * 
	 * @param description
	 *            the HTML documentation
	 * @return the first sentence of documentation
	 */
	String readFirstSentence(String description) {
		// Returns the text up to and including the first '.', so 'Tools for dates. More.' gives
		// 'Tools for dates.'; text without any '.' gives '&nbsp;'.
		int startSentence = description.indexOf('.');

		if (startSentence == -1)
			return "&nbsp;";

		return description.substring(0, startSentence + 1);
	}

	/*****************************************************************************************************
	 * internal NaturalFile class
	 ******************************************************************************************************/
	private static class NaturalFile {
		/**
		 * One source file of a library: library name, file, upper-cased sort key, and the name
		 * split into source name and extension.
		 */
		private String libName;
		private File myFile;
		private String sortName;
		private String sourceName;
		private String sourceType;

		public String getPath() {
			// Parent directory with a trailing separator, rebuilt from the absolute path. Example
			// on Unix: '/ws/LIB1/SRC/X.NSP' gives '/ws/LIB1/SRC/'.
			String folder[] = myFile.getAbsolutePath().replace(FILE_SEPARATOR, "/").split("/");
			StringBuffer newSourcePath = new StringBuffer(folder[0]);
			for (int index = 1; index < folder.length - 1; index++) {
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[index]);
			}
			newSourcePath.append(FILE_SEPARATOR);
			return newSourcePath.toString();
		}

		public String getAbsolutePath() {
			return myFile.getAbsolutePath();
		}

		/**
		 * Returns the bare file name of the absolute file.
		 */
		public String getAbsoluteFile() {
			return myFile.getAbsoluteFile().getName();
		}

		/**
		 * Same value as getSourceName; used where a link target is built.
		 */
		public String getNameHTML() {
			return sourceName;
		}

		public String getSourceName() {
			return sourceName;
		}

		/**
		 * Source name, '.', then the extension, for example 'PROG1.NSP'.
		 */
		public String getSourceFileName() {
			return sourceName + "." + sourceType;
		}

		public String getSourceTypeExtension() {
			return sourceType;
		}

		/**
		 * Built from workspace data: the object name and its type extension, with 'NAME.EXT'
		 * upper-cased as sort key.
		 */
		public NaturalFile(String library, File file, String fileName, String fileType) {
			libName = library;
			myFile = file;
			sortName = (fileName + "." + fileType).toUpperCase();
			sourceName = fileName;
			sourceType = fileType;
		}

		/**
		 * Built from the file name alone; the sort key is the upper-cased file name.
		 */
		public NaturalFile(String library, File file) {
			libName = library;
			myFile = file;
			sortName = file.getName().toUpperCase();
			sourceName = myFile.getName();
			// Split off a three-character extension
			if ((sourceName.contains(".") && (sourceName.charAt(sourceName.length() - 4) == '.'))) {
				// Example: 'PROG1.NSP' gives sourceName 'PROG1' and sourceType 'NSP'; a name
				// without a three-character extension keeps its full name and no type.
				sourceType = sourceName.substring(sourceName.length() - 3);
				sourceName = sourceName.substring(0, sourceName.length() - 4);
			}
		}

		public String getName() {
			return myFile.getName();
		}

		public String getLibrary() {
			return libName;
		}

		public String getLibraryHTML() {
			return libName;
		}

		public String getSortName() {
			return sortName;
		}
	}

	// ---------------------------------------------------------------------------------

}
