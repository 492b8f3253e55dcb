package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.auxiliary.structure.external.WorkspaceAccessFactory;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleErrorTests;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleHeaderTests;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleLibraryTests;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleParserTests;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleResourceTests;
import com.zallador.naturalone.natural.natstyle.tester.NATstyleSourceTests;
import com.zallador.naturalone.natural.natstyle.ui.handler.NATstyleRunChecksHandler;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The tool NATstyle checks your Natural sources based on a
 * configuration file and writes the styling findings into an XML file.
 */
public class NATstyle {

	/**
	 * Marker ids are a prefix plus a severity, e.g. "...marker.error". The editor family below
	 * uses the "pmarker." prefix.
	 */
	public static final String NATSTYLE_MARKER = "com.zallador.naturalone.natstyle.marker.";
	public static final String NATSTYLE_ERROR_MARKER = NATSTYLE_MARKER + "error"; //$NON-NLS-1$
	public static final String NATSTYLE_WARNING_MARKER = NATSTYLE_MARKER + "warning"; //$NON-NLS-1$
	public static final String NATSTYLE_INFO_MARKER = NATSTYLE_MARKER + "info"; //$NON-NLS-1$

	public static final String NATSTYLE_EDITOR_MARKER = "com.zallador.naturalone.natstyle.pmarker."; //$NON-NLS-1$
	public static final String NATSTYLE_EDITOR_ERROR_MARKER = NATSTYLE_EDITOR_MARKER + "error"; //$NON-NLS-1$
	public static final String NATSTYLE_EDITOR_WARNING_MARKER = NATSTYLE_EDITOR_MARKER + "warning"; //$NON-NLS-1$
	public static final String NATSTYLE_EDITOR_INFO_MARKER = NATSTYLE_EDITOR_MARKER+ "info"; //$NON-NLS-1$

	/**
	 * The line separator from system properties
	 */
	private final static String LINE_SEPARATOR = System
			.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * The file separator from system properties
	 */
	private final static String FILE_SEPARATOR = System
			.getProperty("file.separator"); //$NON-NLS-1$

	private IObjectProvider objectProvider = null;
	private IProgressMonitor monitor = null;
	private long transactionTime;
	private boolean quiet = false;
	private String libraryRootFolder = ""; //$NON-NLS-1$

	private String sourcefiles = null;

	private IWorkspaceAccess workspaceAccess = null;
	private boolean rootFolder = false;
	private boolean libraryInfo = false;

	private File dotNaturalFile = null;
	private File dotPathsFile = null;
	private String outputFile = null;

	private final static  String CONFIG_FILE_DEFAULT = "/NATstyle/checks.xml"; //$NON-NLS-1$
	private String configurationFile = CONFIG_FILE_DEFAULT;
	private boolean isConfigPathError;

	private StringBuffer resultBuffer;
	private String packagePath = null;
	private String outputPath = null;

	private String workspacePath = null;
	private String workspaceProject = null;
	private String workspaceRoot = null;

	/**
	 * These lists are reused for each library and cleared before that library's files are
	 * collected.
	 */
	private ArrayList<File> natSource = new ArrayList<File>();
	private ArrayList<File> natError = new ArrayList<File>();
	private ArrayList<File> natResource = new ArrayList<File>();

	private List<String> librariesFromCommandLine = new ArrayList<String>();
	private List<NATstyleLibrary> libraryDetailsList = new ArrayList<NATstyleLibrary>();
	private ArrayList<String> excludedLibraries = new ArrayList<String>();

	private boolean processAll = false;
	private String[] fileFilter = null;
	private boolean traverseFromRoot;
	private String projectPath = null;
	private String lastError;

	/**
	 * Invokes NATstyle in this JVM with the given command line arguments.
	 * 
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {
		boolean failed = false;
		NATstyle start = new NATstyle();

		failed = !start.runChecks(args);

		if (failed) {
			// Exit status is 1 when runChecks reports failure and 0 otherwise, including the usage
			// case.
			System.exit(1);
		} else {
			System.exit(0);
		}
	}
	
	/**
	 * Invoke execution of style checks
	 * 
	 * @param argv
	 *            the command line arguments
	 */
	public boolean runChecks(String[] argv){
		boolean isParametersOk = true;
		boolean isSuccess = true;
		
		// With no arguments only the usage text is printed, and the call counts as success.
		if (argv.length == 0) {
			usage();
			return true;
		}

		transactionTime = System.currentTimeMillis();
		infoOutLn("+++ NATstyle started +++"); //$NON-NLS-1$

		// Read special parameter and set output modes
		monitorBeginTask("Read Parameter", 1); //$NON-NLS-1$
		// 1. if the quiet mode is active
		quiet = isQuietMode(argv);
		// 2. if the option Syntax is correctly
		isParametersOk = !checkOptionSyntax(argv);
		
		if (isParametersOk) {		
			// set the libraryRootFolder
			setLibrayrRootFolder();
			
			if (!isConfigPathError && configurationFile.equals(CONFIG_FILE_DEFAULT))
				infoOutLn("-c option not specfied; internal configuration file " + CONFIG_FILE_DEFAULT + " used instead");
			
			// Prepare library access
			isParametersOk = prepareLibraryAccess();
			
			if (isParametersOk) {
				// Do we need to check all libraries below library root folder?
				if ((librariesFromCommandLine.isEmpty() && sourcefiles == null)
						|| (dotPathsFile != null)) {
					traverseFromRoot = true;
				}
				// getLibraryDetails asks workspaceAccess for names, so it depends on
				// prepareLibraryAccess having succeeded.
				List<NATstyleLibrary> allLibraryDetails = getLibraryDetails(libraryRootFolder);
				// Are libraries from the command line available
				if (!librariesFromCommandLine.isEmpty()) {
					isParametersOk = checkLibraryAvailability(allLibraryDetails, librariesFromCommandLine, false);
				}
				if (isParametersOk) {
					// Update libraries to be checked
					if (librariesFromCommandLine.isEmpty() && sourcefiles == null) {
						libraryDetailsList = allLibraryDetails.stream().collect(Collectors.toList());
					} else {
						isParametersOk = updateLibraryList(librariesFromCommandLine, sourcefiles, allLibraryDetails);
					}

					// Are the libraries to be excluded available
					if (!excludedLibraries.isEmpty()) {
						isParametersOk = checkLibraryAvailability(allLibraryDetails, excludedLibraries, true);
						if (isParametersOk) {
							// Exclude libraries from list
							for (String excludedLib : excludedLibraries) {
								// Matching is exact; the exclusion names were upper-cased when
								// parsed.
								libraryDetailsList = libraryDetailsList.stream()
									.filter(lib -> !lib.getLibraryName().equals(excludedLib)).collect(Collectors.toList());
							}
						}
					}
					// Sorting by name makes the output order independent of directory listing
					// order. The sort is stable, so folders of one library keep the order in which
					// they were found.
					libraryDetailsList = libraryDetailsList.stream().sorted(Comparator.comparing(NATstyleLibrary::getLibraryName))
						.collect(Collectors.toList());
					createOutputFile();
				}
			}
			
		}
		// A -c path error leaves isParametersOk true, so checks still run. It only switches the
		// summary messages to their error form and suppresses later error texts.
		if (isParametersOk && isConfigPathError != true) {
			infoOutLn(""); 
			infoOutLn("... Command line parameters parsed successfully"); 
			infoOutLn(""); 
		} else {
			errorOutLn(""); 
			errorOutLn("... Command line parameters parsed with Error(s)"); 
			errorOutLn(""); 
		}
		
		if (isParametersOk) {
			// check all files on all packages
			monitorBeginTask("Check Sources", 1); //$NON-NLS-1$
			if (styleCheckForAllLibraries() == false) {
				if (isConfigPathError != true)
					errorOutLn("Error: Generation ended with errors."); //$NON-NLS-1$
				isSuccess = false;
			}
		}
		
		monitorWorked(1);

		if (monitorIsCanceled()) {
			return infoCanceled();
		}

		// Quiet mode is dropped so the termination line always prints.
		quiet = false;
		String et = "(" + (System.currentTimeMillis() - transactionTime) + " ms)"; //$NON-NLS-1$
		infoOutLn("+++ NATstyle terminated " + et + " +++"); //$NON-NLS-1$
		infoOutLn(""); //$NON-NLS-1$
		
		return isSuccess;
	}
	
	private void createOutputFile() {
		File outFile;

		if ((outputPath == null) && (outputFile != null)) {
			outputPath = NATstyleResourceManager.filePath(outputFile);
			if (outputPath.length() > 0) {
				outFile = new File(outputPath);

				if ((!outFile.exists()) && (outFile.mkdirs())) {
					messageOutLn("Directory " + outputPath + " created."); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Sets the object provider to be used.
	 * 
	 * @param provider
	 *            the object provider to be used
	 */
	public void setObjectProvider(IObjectProvider provider) {
		this.objectProvider = provider;
	}

	/**
	 * Get the result.
	 * 
	 * @return The result as String.
	 */
	public String getResult() {
		// Once a run has built the buffer, it is returned as is. Otherwise a placeholder document
		// with a fatal entry is built and kept, so later calls return the same text until a new
		// run replaces the buffer.
		if (resultBuffer != null) {
			return resultBuffer.toString();
		}

		resultBuffer = new StringBuffer();
		resultBuffer.append("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
		resultBuffer.append(LINE_SEPARATOR);

		resultBuffer.append("<NATstyle version='1.0'>"); //$NON-NLS-1$

		resultBuffer.append(LINE_SEPARATOR);
		resultBuffer.append("<fatal "); //$NON-NLS-1$

		resultBuffer.append("message='"); //$NON-NLS-1$
		resultBuffer.append("No result generated");

		resultBuffer.append("' class='"); //$NON-NLS-1$
		resultBuffer.append(this.getClass().getName());
		resultBuffer.append("' name='"); //$NON-NLS-1$
		resultBuffer.append("getResult()"); //$NON-NLS-1$

		resultBuffer.append("'/>"); //$NON-NLS-1$
		resultBuffer.append(LINE_SEPARATOR);

		resultBuffer.append("</NATstyle>"); //$NON-NLS-1$
		resultBuffer.append(LINE_SEPARATOR);

		return resultBuffer.toString();
	}

	/**
	 * Sets the progress monitor to be used.
	 * 
	 * @param aMonitor
	 *            the progress monitor to be used
	 */
	public void setMonitor(Object aMonitor) {
		// The monitor is passed as Object; anything other than an IProgressMonitor or null fails
		// the cast.
		this.monitor = (IProgressMonitor) aMonitor;
	}

	// output helper
	/**
	 * Writes a line of information to standard output.
	 * 
	 * @param line
	 *            the information
	 */
	protected void infoOutLn(String line) {
		if (quiet == false) {
			System.out.println(line);
		}
	}

	protected void messageOutLn(String line) {		
		if (quiet == false) {
			System.out.println(line);
		}
	}
	
	/**
	 * Writes a line of error to standard output.
	 * 
	 * @param line
	 *            the information
	 */
	protected void errorOutLn(String line) {
		// Errors ignore quiet mode and also go to standard output.
		System.out.println(line);
	}

	private void storeError(String line) {
		lastError = line;
	}
	
	public String getLastError() {
		return lastError;
	}
	
	private void monitorBeginTask(String name, int totalWork) {
		if (this.monitor != null) {
			this.monitor.beginTask(name, totalWork);
		}
	}

	private boolean monitorIsCanceled() {
		if (this.monitor != null) {
			return this.monitor.isCanceled();
		}
		return false;
	}

	private void monitorWorked(int work) {
		if (this.monitor != null) {
			this.monitor.worked(work);
		}
	}

	private boolean infoCanceled() {

		infoOutLn("Generation canceled on user request."); //$NON-NLS-1$
		infoOutLn("done. (elapsed time: " //$NON-NLS-1$
				+ (System.currentTimeMillis() - transactionTime) + " ms)"); //$NON-NLS-1$

		return false;
	}

	protected void warningOutLn(String line) {
		if (quiet == false) {
			System.out.println(line);
		}
	}
	
	private boolean checkConfigFilePath(String confileFilePath) {
		File cfg;
		
		cfg = new File(confileFilePath);				
		if (cfg.canRead() == true)
			return true;			
		
		return false;
	}

	/**
	 * Checks whether the quiet mode is active
	 * 
	 * @param argv
	 *            the command line arguments
	 */
	private boolean isQuietMode(String[] argv) {
		for (String current : argv) {
			if (current.equals("-quiet")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the parameters and checks whether the syntax is correct
	 * 
	 * @param argv
	 *            Required to check the option syntax
	 * @return true if the options contain errors
	 */
	private boolean checkOptionSyntax(String[] argv) {
		boolean hasOptionErrors = false;
		messageOutLn(""); //$NON-NLS-1$
		messageOutLn("Parsing command line parameters..."); //$NON-NLS-1$
		messageOutLn(""); //$NON-NLS-1$

		for (int i = 0; i < argv.length; i++) {
			String arg = argv[i];
			if (arg == null) {
				continue;
			}
			/*
			 * check the configuration file
			 */
			if (arg.equals("-c")) { //$NON-NLS-1$
				// Value-taking options advance i to read their value, so each must be followed by
				// an argument.
				i++;
				configurationFile = argv[i];
				/* check if configuration file can be read; if not return error */
				if(checkConfigFilePath(argv[i]) == false) {
					String errorMessage = "Error option '-c': The configuration file '" + argv[i] + "' cannot be read.";
					storeError(errorMessage);
					errorOutLn(errorMessage);
					isConfigPathError = true;
				} else {
					infoOutLn("-c: " + configurationFile); //$NON-NLS-1$
				}
			/*
			 * check the output
			 */
			} else if (arg.equals("-o")) { //$NON-NLS-1$
				i++;
				outputFile = argv[i];
				infoOutLn("-o: " + outputFile); //$NON-NLS-1$
			/*
			 * check the Natural project path
			 */
			} else if (arg.equals("-projectpath")) { //$NON-NLS-1$
				// -projectpath and -sourcepath exclude each other; the one given first wins and
				// the second is reported. libraryRootFolder starts empty, so a non-empty value
				// means -sourcepath was seen.
				if (libraryRootFolder.isEmpty() == false) {
					errorOutLn("Error option '-projectpath': The 'sourcepath' option has already been specified");
					hasOptionErrors = true;
				} else {
				    i++;
				    Path path = Paths.get(argv[i]);
					if(Files.exists(path) == false) {
						errorOutLn("Error option '-projectpath': The path '" + argv[i] + "' does not exist.");
						hasOptionErrors = true;
					}
					else {
						projectPath = argv[i];
					}
				}
			} else if (arg.equals("-sourcepath")) { //$NON-NLS-1$
				if (projectPath != null) {
					errorOutLn("Error option '-sourcepath': 'The 'projectPath' option has already been specified");
					hasOptionErrors = true;
				} else {
				    i++;
				    infoOutLn("-sourcepath: " + argv[i]); //$NON-NLS-1$
				    libraryRootFolder = argv[i];
				}				
			} else if (arg.equals("-libraries")) { //$NON-NLS-1$
				// Values are split at ';' and upper-cased. Repeated options append, and duplicates
				// are kept.
				addToHashSet(librariesFromCommandLine, argv[++i]);
				infoOutLn("-libraries: " + argv[i]); //$NON-NLS-1$
			} else if (arg.equals("-exclude")) { //$NON-NLS-1$
				addToHashSet(excludedLibraries, argv[++i]);
				infoOutLn("-exclude: " + argv[i]); //$NON-NLS-1$
			} else if (arg.equals("-quiet")) { //$NON-NLS-1$
				// Already read by isQuietMode.
				continue;
			} else if (arg.equals("-sourcefiles")) { //$NON-NLS-1$
				i++;
				String sf = argv[i].toUpperCase();
				infoOutLn("-sourcefiles: " + sf); //$NON-NLS-1$
				// The value is upper-cased and wrapped in ';' so that splitting yields an empty
				// first element and library membership can be tested with contains("LIB/").
				// Example: "a/x.nsp;b/y.nsn" becomes ";A/X.NSP;B/Y.NSN;".
				sourcefiles = ";" + sf + ";"; //$NON-NLS-1$
			} else if (arg.equals("-p")) { //$NON-NLS-1$
				i++;
				packagePath = argv[i];
			} else if (arg.equals("-rootfolder")) {
				rootFolder = true;
				infoOutLn("-rootfolder");				
			} else if (arg.equals("-libraryInfo")) {
				libraryInfo = true;
			} else {
				errorOutLn("Error option '" + argv[i] + "': invalid");
				hasOptionErrors = true;
			}
		}
		return hasOptionErrors;
	}

	/**
	 * Sets the library root folder, either from the projectPath or from the "-sourcepath" option.
	 */
	private void setLibrayrRootFolder() {
		if (projectPath != null) {
			// The libraryRootFolder has to be composed by the project path and the
			// "Natural-Libraries" folder, in case of the -rootfolder is used
			infoOutLn("-projectpath: " + projectPath); //$NON-NLS-1$
			if (rootFolder) {
				// Example: project "/ws/proj" with -rootfolder gives "/ws/proj/Natural-Libraries".
				libraryRootFolder = projectPath + FILE_SEPARATOR + "Natural-Libraries";
			} else {
				libraryRootFolder = projectPath;
			}			
		}
		
		// With neither option given the root stays empty, and the canonical form of an empty path
		// is the working directory. If canonicalising fails, the path is used as given.
		File source = new File(libraryRootFolder);
		
		if (packagePath != null) {
			infoOutLn("-p: " + packagePath); //$NON-NLS-1$
		}
		
		try {
			libraryRootFolder = source.getCanonicalPath();
		} catch (IOException e) {
			infoOutLn("Canonical source path not possible."); //$NON-NLS-1$
		}
	}

	/**
	 * Prepare access to the libraries and check for .natural and .paths file
	 */
	private boolean prepareLibraryAccess() {		
		if (rootFolder){
			// With -rootfolder the root is <workspace>/<project>/<root>. The parent holds .natural
			// and .paths, and the grandparent is the workspace path. Example:
			// "/ws/proj/Natural-Libraries" splits into "", "ws", "proj", "Natural-Libraries". That
			// gives the project folder "/ws/proj", workspace "/ws", project "proj" and root
			// "Natural-Libraries".
			String[] folder = libraryRootFolder.replace(FILE_SEPARATOR, "/").split("/");
			StringBuffer newSourcePath = new StringBuffer(folder[0]); 
			for (int i = 1; i < folder.length -1; i++){
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[i]);						
			}
			dotNaturalFile = getDotNaturalFile(newSourcePath.toString());
			if (dotNaturalFile == null) {
				String errorMessage = "Error: Project is not a Natural project, '.natural' not found."; //$NON-NLS-1$
				storeError(errorMessage);
				errorOutLn(errorMessage);
				return false;
			}
			dotPathsFile = getDotPathsFile(newSourcePath.toString());
			newSourcePath = new StringBuffer(folder[0]); 
			for (int i = 1; i < folder.length -2; i++){
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[i]);						
			}
			workspacePath = normalizeWorkspacePath(newSourcePath.toString());
			workspaceProject = folder[folder.length - 2];
			workspaceRoot = folder[folder.length - 1];
			workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()), folder[folder.length - 2],
					folder[folder.length - 1], null);									
		} else {
			// Without -rootfolder the root folder is the project itself. It holds .natural, its
			// parent is the workspace and its last segment is the project name; there is no
			// workspace root. Example: "/ws/proj" gives workspace "/ws" and project "proj".
			String[] folder = libraryRootFolder.replace(FILE_SEPARATOR, "/").split("/");
			StringBuffer newSourcePath = new StringBuffer(folder[0]); 
			for (int i = 1; i < folder.length -1; i++){
				newSourcePath.append(FILE_SEPARATOR);
				newSourcePath.append(folder[i]);						
			}
			dotNaturalFile = getDotNaturalFile(libraryRootFolder);
			if (dotNaturalFile == null) {
				errorOutLn("Error: Project is not a Natural project, '.natural' not found."); //$NON-NLS-1$
				return false;
			} else {
				infoOutLn("Source path contains .natural file."); //$NON-NLS-1$
			}
			workspacePath = normalizeWorkspacePath(newSourcePath.toString());
			workspaceProject = folder[folder.length - 1];
			workspaceRoot = null;
			workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()), folder[folder.length - 1], null, null);
			
		}
		if (workspaceAccess == null) {
			errorOutLn("Error: Project is not a Natural project."); //$NON-NLS-1$
			return false;
		} 
		else{
			return true;
		}
						
	}
	
	/**
	 * Updates the list of libraries to be focused on for the NATstyle checks.
	 * This considers the libraries from the -libraries option and the sourcefiles
	 * from the -sourcefiles option. For selected libraries, the list of folders
	 * is found out and added to the list. {@link #libraryDetailsList}
	 * 
	 * @param inLibraries
	 * 			list of library names from the -libraries option
	 * @param inSourcefiles
	 * 			String with the file list given by the -sourcefiles option
	 * @param allLibrariesDetails
	 * 			list of all library details
	 */
	private boolean updateLibraryList(List<String> inLibraries, String inSourcefiles, List<NATstyleLibrary> allLibrariesDetails) {
		boolean libAvailable = true;
		
		// Find source files that have the library from the -sourcefiles option
		if (inSourcefiles != null) {
			// Entries have the form LIBRARY/FILE. Empty pieces from the wrapping ';' and entries
			// without a slash are skipped.
			String[] sourceFilesList = inSourcefiles.split(";");
			for (String sourceFile : sourceFilesList) {
				if (!sourceFile.isEmpty()) {
					// Each source file is in the format [Library name]/[File name], so extract the library name
					String[] sourceFileParts = sourceFile.split("/");
					if (sourceFileParts.length >= 2) {
						// An unknown library is reported, but the other entries are still
						// processed; its lookup simply adds no folders.
						if (! libraryListContains(allLibrariesDetails, sourceFileParts[0])) {
							String errorMessage = "Error in -sourcefiles option: Library " + sourceFileParts[0] + " is not available.";
							storeError(errorMessage);
							errorOutLn(errorMessage);
							libAvailable = false;
						}
						addAllLibraryFoldersToDetailsList(allLibrariesDetails, sourceFileParts[0]);
					}
				}
			}
		}
		
		for (String inLibrary : inLibraries) {
			addAllLibraryFoldersToDetailsList(allLibrariesDetails, inLibrary);
		}
		return libAvailable;
	}
	
	/**
	 * Finds all folders with the given library name and adds to the list of
	 * libraries {@link #libraryDetailsList} to be checked.
	 * 
	 * @param allLibrariesDetails
	 *            List of library details
	 * @param libraryName
	 *            Name of the library
	 */
	private void addAllLibraryFoldersToDetailsList(List<NATstyleLibrary> allLibrariesDetails, String libraryName) {
		List<NATstyleLibrary> libraryFolders = getLibraryFolders(allLibrariesDetails, libraryName);
		for (NATstyleLibrary folder : libraryFolders) {
			// Only update if this folder is not already in the list
			if (!libraryDetailsList.contains(folder)) {
				libraryDetailsList.add(folder);
			}
		}
	}
	
	private void addToHashSet(List<String> list, String str) {
		StringTokenizer st = new StringTokenizer(str, ";"); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String current = st.nextToken();
			list.add(current.toUpperCase());
		}
	}
	
	/**
	 * Runs the source checks for all components
	 */
	private boolean styleCheckForAllLibraries() {
	
		boolean isSuccess = true;
		if (isConfigPathError != true) {
			messageOutLn("");
			messageOutLn("Checking sources...");
			messageOutLn("");
		}
		createResultBufferHeader();
		List<String> libraryNames = getLibraryNames(libraryDetailsList);
		File configFile = new File(configurationFile);
		NATstyleConfigurationReader reader = null;
		
		/*
		 * Create the configuration reader
		 */
		if (configFile.canRead()) {
			// A readable file is passed as a File. Otherwise the path is handed over as a string,
			// which is how the default "/NATstyle/checks.xml" is used when no such file exists on
			// disk.
			reader = new NATstyleConfigurationReader(configFile, packagePath,
					"com.zallador.naturalone.natural.natstyle"); //$NON-NLS-1$
		} else {
			reader = new NATstyleConfigurationReader(configurationFile, packagePath,
				"com.zallador.naturalone.natural.natstyle"); //$NON-NLS-1$
		}
		
		if(reader.parse()) {
			// The progress total counts library names when traversing and folder entries
			// otherwise, matching what each of the two loops iterates.
			monitorBeginTask("Check source", traverseFromRoot ? libraryNames.size() : libraryDetailsList.size()); //$NON-NLS-1$
			// Are we gonna process all fileList/Sources
			checkForProcessAllFiles(libraryNames);
			fileFilter = null;
			if (sourcefiles != null) {
				// The filter is re-split on every run because isInFileFilter nulls matched
				// entries. The leading ';' yields an empty first element, which isFileFilterEmpty
				// and isInFileFilter skip.
				fileFilter = sourcefiles.split(";");//$NON-NLS-1$
			}
			
			// Run the checks
			if (traverseFromRoot) {
				isSuccess = checkAllLibraries(reader, libraryNames);
			} else {
				isSuccess = checkSelectedLibraries(reader);
			}
				
			// A cancellation returns before the closing tag is appended and before the output file
			// is written.
			if (isSuccess == false) {
				return isSuccess;
			}
			// close the package
			resultBuffer.append("</NATstyle>"); //$NON-NLS-1$
			resultBuffer.append(LINE_SEPARATOR);
			if (outputFile != null) {
				NATstyleResourceManager.writeStringIntoTextFileUTF8(outputFile, resultBuffer.toString());
			}
			monitorWorked(1);
		}
		else {
			// Read of the configuration file was not successful
			resultBuffer.append(LINE_SEPARATOR);
			resultBuffer.append("<fatal "); //$NON-NLS-1$
			resultBuffer.append("message='"); //$NON-NLS-1$
			// The reader's message is encoded because it lands inside a single-quoted attribute. A
			// null message stays null and is appended as "null".
			resultBuffer.append(encodeXML(reader.getErrorMessage()));
			resultBuffer.append("' class='"); //$NON-NLS-1$
			resultBuffer.append(this.getClass().getName());
			resultBuffer.append("' name='"); //$NON-NLS-1$
			resultBuffer.append("NATstyleConfigurationReader"); //$NON-NLS-1$
			resultBuffer.append("'/>"); //$NON-NLS-1$				
			resultBuffer.append(LINE_SEPARATOR);
			resultBuffer.append("</NATstyle>"); //$NON-NLS-1$
			resultBuffer.append(LINE_SEPARATOR);
			if (outputFile != null) {
				NATstyleResourceManager.writeStringIntoTextFileUTF8(outputFile, resultBuffer.toString());
			}
			isSuccess = false;
		}
		if (isConfigPathError != true) {
			if (isSuccess) {
				messageOutLn("");
				messageOutLn("...Sources checked successfully");
				messageOutLn("");
			} else {
				errorOutLn("");
				errorOutLn("...Error during checking of Sources occured");
				errorOutLn("");
			}
		}
		return isSuccess;
	}

	/**
	 * Creates the resultBuffer Header
	 */
	private void createResultBufferHeader() {
		resultBuffer = new StringBuffer();
		resultBuffer.append("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
		resultBuffer.append(LINE_SEPARATOR);

		resultBuffer.append("<NATstyle version='1.0'>"); //$NON-NLS-1$
		resultBuffer.append(LINE_SEPARATOR);
	}
	
	/**
	 * Run the NATstyle checks for selected libraries
	 * 
	 * @param reader configuration reader
	 * @return false if NATstyle processing was canceled by user
	 */
	private boolean checkSelectedLibraries(NATstyleConfigurationReader reader) {
		NATstyleLibraryTests stylerLibrariesTests = new NATstyleLibraryTests(reader);
		NATstyleParserTests stylerParserTests = new NATstyleParserTests(reader, objectProvider, dotNaturalFile, workspaceAccess,
																workspacePath, workspaceProject, workspaceRoot);
		NATstyleSourceTests stylerSourceTests = new NATstyleSourceTests(reader);
		NATstyleHeaderTests stylerHeaderTests = new NATstyleHeaderTests(reader, workspaceAccess, workspacePath, workspaceProject, workspaceRoot);		
		NATstyleErrorTests stylerErrTests = new NATstyleErrorTests(reader);
		NATstyleResourceTests stylerResTests = new NATstyleResourceTests(reader);
		

		for (NATstyleLibrary library : libraryDetailsList) {
			String libraryName = library.getLibraryName();
			stylerParserTests.setLibrary(libraryName);

			/**
			 * find all components (files of library) 
			 */
			NATstyleFolder[] libFiles = new NATstyleFolder[1];
			libFiles[0] = new NATstyleFolder(library.getLibraryFile(), libraryName, false);
			String topLibraryPath = getTopLibraryPath(libraryName);
			int topLibraryIndex = getTopLibraryIndex(libFiles, topLibraryPath, libraryName);
			libFiles = getStyleLibraryTypes(libFiles, topLibraryIndex, libraryName);
			stylerLibrariesTests.setTopLibrary(topLibraryIndex, topLibraryPath, libraryName);
			/**
			 * Collect all files of the library in the arrays for the source (natSource),
			 * the error message (natError) and resources (natResource).
			 */
			natSource.clear();
			natError.clear();
			natResource.clear();
			// In selected mode a folder with no collected files is skipped before checkLibrary, so
			// it gets no 'lib' entry in the result. checkAllLibraries, by contrast, writes library
			// entries before collecting files.
			findAllFilesForLibraryFolder(library);
			// Skip library folders without files to check
			if (natSource.isEmpty() && natError.isEmpty() && natResource.isEmpty()) {
				continue;
			}

			/**
			 * Do the checks for all properties of the selected library.
			 */
			checkLibrary(stylerLibrariesTests, libFiles, libraryName, true);

			if (checkSourceFiles(stylerParserTests, stylerSourceTests, stylerHeaderTests, libraryName) == false) {
				return false;
			}
			if (checkErrorFiles(stylerErrTests, libraryName) == false) {
				return false;
			}
			if (checkResourceFiles(stylerResTests, libraryName) == false) {
				return false;
			}
			monitorWorked(1);
		}
		return true;
	}
	
	/**
	 * Run the NATstyle checks for all available libraries
	 * @param reader configuration reader
	 * @param libraryNames list of library names
	 * @return false if NATstyle processing was canceled by user 
	 */
	private boolean checkAllLibraries(NATstyleConfigurationReader reader, List<String> libraryNames) {
		NATstyleLibraryTests stylerLibrariesTests = new NATstyleLibraryTests(reader);
		NATstyleParserTests stylerParserTests = new NATstyleParserTests(reader, objectProvider, dotNaturalFile, workspaceAccess,
																workspacePath, workspaceProject, workspaceRoot);
		NATstyleSourceTests stylerSourceTests = new NATstyleSourceTests(reader);
		NATstyleHeaderTests stylerHeaderTests = new NATstyleHeaderTests(reader, workspaceAccess, workspacePath, workspaceProject, workspaceRoot);		
		NATstyleErrorTests stylerErrTests = new NATstyleErrorTests(reader);
		NATstyleResourceTests stylerResTests = new NATstyleResourceTests(reader);

		for (String topLibraryName : libraryNames) {
			// Skip names that have no paths in the workspace
			if (traverseFromRoot && ! isNaturalLibraryName(topLibraryName)){
				continue;
			}
			stylerParserTests.setLibrary(topLibraryName);

			/**
			 * find all components (files) of all library folders
			 */
			NATstyleFolder[] libFiles = findAllLibraryFolders(topLibraryName);
			String topLibraryPath = getTopLibraryPath(topLibraryName);
			int topLibraryIndex = getTopLibraryIndex(libFiles, topLibraryPath, topLibraryName);
			libFiles = getStyleLibraryTypes(libFiles, topLibraryIndex, topLibraryName);
			stylerLibrariesTests.setTopLibrary(topLibraryIndex, topLibraryPath, topLibraryName);
			/**
			 * Do the checks for all properties of all library folders
			 */
			checkLibrary(stylerLibrariesTests, libFiles, topLibraryName, false);

			/**
			 * Collect all files of the library in the arrays for the source (natSource),
			 * the error message (natError) and resources (natResource).
			 */
			natSource.clear();
			natError.clear();
			natResource.clear();
			findAllFiles(topLibraryName);

			/**
			 * Do the checks for all files of the library ...
			 */
			if (checkSourceFiles(stylerParserTests, stylerSourceTests, stylerHeaderTests, topLibraryName) == false) {
				return false;
			}
			if (checkErrorFiles(stylerErrTests, topLibraryName) == false) {
				return false;
			}
			if (checkResourceFiles(stylerResTests, topLibraryName) == false) {
				return false;
			}
			monitorWorked(1);
		}
		return true;
	}

	/**
	 * Library checks
	 */
	private void checkLibrary(NATstyleLibraryTests stylerLibrariesTests, NATstyleFolder[] libFiles, String topLibraryName, boolean checkSelectedLibrary) {
		monitorBeginTask("Check libraries " + topLibraryName, libFiles.length); //$NON-NLS-1$
		messageOutLn("**********Check library " + topLibraryName + " (" + libFiles.length + " folders)**********");
			
		for (int i = 0; i < libFiles.length; i++) {
			messageOutLn("" + libFiles[i].getFolder());
			String locationPath = libFiles[i].getFolder().getAbsolutePath(); 
			if (libFiles[i].getLibraryType() == ENATstyleLibraryType.SPECIAL_FOLDER) {
				String folderName = libFiles[i].getFolderName();
				if(folderName != null && folderName.isEmpty() == false) {
					// Both separators are searched because the path may use either. The last
					// segment is replaced by the upper-cased folder name; for example,
					// "/ws/proj/LIB/src" with folder name "src" becomes "/ws/proj/LIB/SRC".
					int pos = Math.max(locationPath.lastIndexOf('\\'),
							locationPath.lastIndexOf('/'));
					if (pos >= 0) {
						String prefix = locationPath.substring(0, pos + 1);
						locationPath = prefix + folderName.toUpperCase();
					} else {
						locationPath = folderName.toUpperCase();
					}
				}

			}
			resultBuffer.append("<file type='lib' location='"  + locationPath + File.separatorChar + "'>");
			resultBuffer.append(LINE_SEPARATOR);
			if (libraryInfo == true) {
				resultBuffer.append("<!-- LibraryName='" + libFiles[i].getLibraryName() + "'" + " LibraryType='" + libFiles[i].getLibraryType().getDescription() + "' -->");
				resultBuffer.append(LINE_SEPARATOR);
			}
			resultBuffer.append(stylerLibrariesTests.runTestes(i, libFiles, checkSelectedLibrary));
			resultBuffer.append("</file>");
			resultBuffer.append(LINE_SEPARATOR);
			monitorWorked(1);
		}		
	}

	private boolean checkSourceFiles(NATstyleParserTests stylerParserTests, NATstyleSourceTests stylerSourceTests, NATstyleHeaderTests stylerHeaderTests, String topLibraryName) {
		String[] sourcelines;
		String source;

		/**
		 * Source file
		 */
		File[] libSourceFiles = natSource.toArray(new File[0]);
		monitorBeginTask("Check library " + topLibraryName, libSourceFiles.length); //$NON-NLS-1$
		messageOutLn("--- Library:: " + topLibraryName + " (" + libSourceFiles.length + ") ---");
		for (int i = 0; i < libSourceFiles.length; i++) {
			messageOutLn("      >>>>Check " + libSourceFiles[i].getName());
			sourcelines = NATstyleResourceManager.readTextFileIntoStrings(libSourceFiles[i]);
			source = NATstyleResourceManager.readFileIntoStringWithLinebreak(libSourceFiles[i]);

			resultBuffer.append("<file type='src' location='" + libSourceFiles[i].getAbsolutePath() + "'>");
			resultBuffer.append(LINE_SEPARATOR);

			resultBuffer.append(stylerSourceTests.runTestes(libSourceFiles[i], sourcelines, source));
			// The three test sets run in this order for each file and append to the same 'src'
			// element. The lines and the whole text are read separately for them.
			resultBuffer.append(stylerHeaderTests.runTestes(libSourceFiles[i], sourcelines, source));
			resultBuffer.append(stylerParserTests.runTestes(libSourceFiles[i], sourcelines, source));

			resultBuffer.append("</file>");
			resultBuffer.append(LINE_SEPARATOR);
			monitorWorked(1);

			// Cancellation is checked after each file's element is closed, so the buffer never
			// holds a half-written file entry.
			if ( monitorIsCanceled() ) {
				return false;
			}
		}			
		return true;
	}

	private boolean checkErrorFiles(NATstyleErrorTests stylerErrTests, String topLibraryName) {
		String[] sourcelines;
		String fileName;
		
		/**
		 * Error file
		 */
		File[] libErrFiles = natError.toArray( new File[0] );
		monitorBeginTask("Check err library " + topLibraryName, libErrFiles.length); //$NON-NLS-1$
		if (libErrFiles.length > 0) {
			messageOutLn("--- Error Message files::" + topLibraryName + " (" + libErrFiles.length + ") ---");
		}
		
		for (int i = 0; i < libErrFiles.length; i++) {
			fileName = libErrFiles[i].getName();
			messageOutLn("      >>>>Check " + fileName);
			
			sourcelines = NATstyleResourceManager.readTextFileIntoStrings(libErrFiles[i]);
			
			resultBuffer.append("<file type='err' location='" + libErrFiles[i].getAbsolutePath()  + "'>");
			resultBuffer.append( LINE_SEPARATOR );
			
			resultBuffer.append(stylerErrTests.runTestes(libErrFiles[i], sourcelines));
			resultBuffer.append("</file>");
			resultBuffer.append( LINE_SEPARATOR );
			
			monitorWorked(1);
			if ( monitorIsCanceled() ) {
				return false;
			}
		}
		return true;
	}
	
	private boolean checkResourceFiles(NATstyleResourceTests stylerResTests, String topLibraryName) {
		String fileName;
		
		/**
		 * Resource file
		 */
		File[] libResFiles = natResource.toArray( new File[0] );
		monitorBeginTask("Check res library " + topLibraryName, libResFiles.length); //$NON-NLS-1$
		if (libResFiles.length > 0) {
			messageOutLn("--- Resource files:: " + topLibraryName + " (" + libResFiles.length + ") ---");
		}
		for (int i = 0; i < libResFiles.length; i++) {
			fileName = libResFiles[i].getName();
			resultBuffer.append( "< file type='res' location='" + libResFiles[i].getAbsolutePath() + "'>" );
			resultBuffer.append( LINE_SEPARATOR );
			
			messageOutLn("      >>>Check " + fileName);
			resultBuffer.append(stylerResTests.runTestes(libResFiles[i]));
			resultBuffer.append( "< /file>" );
			resultBuffer.append( LINE_SEPARATOR );
			
			monitorWorked(1);
			if ( monitorIsCanceled() ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Enccode XML special characters
	 * 
	 * @param aMessage
	 * 
	 * @return aMessage with encoded special characters
	 */
	private String encodeXML(String aMessage) {
		String outMessage = aMessage; 
		
		/**
		 * The following encondings with numeric character references are performed:
		 * 
		 * &    #38 &#x0026; amp
		 * '    #39 &#x0027; apos
		 * <    #60 &#x003C; lt
		 * >    #62 &#x003E; gt
		 */
		if (outMessage != null) {
			// Ampersands must be replaced first; otherwise the '&' in the references added below
			// would be encoded again, so '<' would end up as "&#x0026;#x003C;". Double quotes are
			// left as they are, since the attributes written here use single quotes.
			outMessage = outMessage.replace("&", "&#x0026;"); 
			outMessage = outMessage.replace("'", "&#x0027;"); 
			outMessage = outMessage.replace("<", "&#x003C;"); 
			outMessage = outMessage.replace(">", "&#x003E;"); 
		}
		return outMessage;
	}

	private String getTopLibraryPath(String topLibraryName) {
		/**
		 * Create path for library and project
		 */
		String topLibraryPath = workspacePath + "/" + workspaceProject;	//$NON-NLS-1$
		if (workspaceRoot != null) {
			topLibraryPath = topLibraryPath + "/" + workspaceRoot;
		}
		// Example: "/ws", "proj", "Natural-Libraries" and "LIB" give
		// "/ws/proj/Natural-Libraries/LIB"; without a root, the result is "/ws/proj/LIB".
		topLibraryPath = topLibraryPath + "/" + topLibraryName;
		return topLibraryPath;
	}

	private int getTopLibraryIndex(NATstyleFolder[] libFiles, String topLibraryPath, String topLibraryName) {
		
		int topLibraryIndex = -1;
		try {
			File testLibrary = new File(topLibraryPath);
			topLibraryIndex = -1;
			if (testLibrary.exists()==false)
				return topLibraryIndex;
			String absolutePath = testLibrary.getAbsolutePath();
			// Folders are matched by exact absolute path. A result of -1 means the library folder
			// does not exist or is not among the folders.
			for (int i = 0; i < libFiles.length; i++) {
				if (libFiles[i].getFolder().getAbsolutePath().equals(absolutePath)) {
					topLibraryIndex = i;
					break;
				}
			}			
		} catch (Exception e) {
			topLibraryIndex = -1;
		}
		return topLibraryIndex;
	}
	
	private NATstyleFolder[] getStyleLibraryTypes(NATstyleFolder[] libFiles, int topLibraryIndex, String topLibraryName) {
		
		for (int index = 0; index < libFiles.length; index++) {
			if (index == topLibraryIndex) {
				// The entry at topLibraryIndex is the library itself. The array is updated in
				// place and returned.
				libFiles[index].setLibraryType(ENATstyleLibraryType.LIBRARY);	
			}else {
				libFiles[index].setLibraryType(getLibraryFolderType(libFiles[index],topLibraryName));
			}
		}
		return libFiles;
	}


	private NATstyleFolder[] traverseAllSubDirs(ArrayList<NATstyleFolder> allFiles, File rootFile, String library,
			boolean  flag, String parentName) {
		ArrayList<NATstyleFolder> outAllFiles = null;
		if  (allFiles == null) {
			outAllFiles =new ArrayList<NATstyleFolder>();
		} else {
			outAllFiles = allFiles;
		}

		if (rootFile.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.startsWith(".")) //$NON-NLS-1$
					{
						return false;
					} else {
						return true;
					}
				}
			};
			File[] libSourceFiles = rootFile.listFiles(filter);
			for (int i = 0; i < libSourceFiles.length; i++) {				
				if(libSourceFiles[i].isDirectory()) {
					String normalizePath = normalizeWorkspacePath(libSourceFiles[i].getAbsolutePath());
					String libraryName = workspaceAccess.getLibraryName(normalizePath);	
					// flag is true when the parent folder was already taken for this library. A
					// subfolder to which the workspace gives no library name then inherits the
					// parent's name and is marked inherited. A folder that maps to this library is
					// taken regardless of its parent. Other folders are still descended into with
					// flag false, so library folders nested at any depth are found.
					if ( ( flag && libraryName.length() == 0 ) || ( libraryName != null && library.equals(libraryName) ) ){
						boolean inherited = false;
						if ( flag && libraryName.length() == 0 ) {
							inherited = true;
							libraryName = parentName;
						}
						outAllFiles.add(new NATstyleFolder(libSourceFiles[i],libraryName,inherited));
						// Results collect depth-first into the one shared list, each folder before
						// its subfolders.
						traverseAllSubDirs(outAllFiles, libSourceFiles[i], library, true, libraryName);
					}
					else {
						traverseAllSubDirs(outAllFiles, libSourceFiles[i], library, false, libraryName);
					}
				}
			}				
		}
		return outAllFiles.toArray(new NATstyleFolder[0]);
	}
	
	private ENATstyleLibraryType getLibraryFolderType(NATstyleFolder libFiles, String  name) {
		ENATstyleLibraryType libType = ENATstyleLibraryType.FOLDER;
		String normalizePath = normalizeWorkspacePath(libFiles.getFolder().getAbsolutePath());
		String[] path = normalizePath.split("/");
		// Folders directly inside a folder named like the library get group or special types; for
		// example ".../LIB/SRC" is SPECIAL_FOLDER. Deeper folders become LIBRARY_FOLDER unless
		// their library name was inherited, in which case they stay FOLDER.
		if ( (path != null) && ( path.length >= 2 ) && name.equals(path[path.length - 2]) ) {
				
			for (ENaturalObjectType type: ENaturalObjectType.getTypes()) {
				if ( (type.isSrcType() || type == ENaturalObjectType.ERROR || type == ENaturalObjectType.RESOURCE || type == ENaturalObjectType.COMMANDPROCESSOR) &&
						libFiles.getFolderName().equalsIgnoreCase(type.getGroupName())) {
					libType = ENATstyleLibraryType.GROUP_FOLDER;
					break;
				}
			}
			// SRC, ERR and RES override a group match. The comparisons here ignore case.
			if (libFiles.getFolderName().equalsIgnoreCase("SRC")) { //$NON-NLS-1$
				libType = ENATstyleLibraryType.SPECIAL_FOLDER;
			}
			else if (libFiles.getFolderName().equalsIgnoreCase("ERR")) { //$NON-NLS-1$
				libType = ENATstyleLibraryType.SPECIAL_FOLDER;
			}
			else if (libFiles.getFolderName().equalsIgnoreCase("RES")) { //$NON-NLS-1$
				libType = ENATstyleLibraryType.SPECIAL_FOLDER;
			}
		}
		else {
			if (libFiles.isInherited() == false) {
				libType = ENATstyleLibraryType.LIBRARY_FOLDER;
			}
		}
		// A folder named exactly like the library, compared case-sensitively, is LIBRARY_CLONE
		// whatever was decided above.
		if (libFiles.getFolderName().equals(name)) {
			libType = ENATstyleLibraryType.LIBRARY_CLONE;
		}
		return libType;
	}

	/**
	 * usage output
	 */
	private void usage() {		
		System.out.println("Usage: com.zallador.naturalone.natural.natstyle.NATstyle [-options]");
		System.out.println("");
		System.out.println(
				"where options include:");
		System.out.println("    -projectpath <directory> Specify where to find the Natural project.");
		System.out.println("    -rootfolder              Library root folder support enabled.");
		System.out.println("    -c < file>                Specify the configuration file.");
		System.out.println("    -o < file>                Specify the output file. ");
		System.out.println("    -sourcefiles <srcList>   Specify list of source files to be loaded.");
		System.out.println("                             seperated with ;");				
		System.out.println("    -libraries <libList>     Specify list of libraries to be loaded.");
		System.out.println("                             seperated with ;");
		System.out.println("    -exclude <libList>       Specify a list of libraries to exclude.");
		System.out.println("                             seperated with ;");
		System.out.println("    -p <directory>           Specify where to find additional packages.");
		System.out.println("    -quiet                   Do not display status messages.");
		System.out.println(""); 		
	}

	private String normalizeWorkspacePath(String fullPath) {
		// On systems whose separator is already '/', the path is returned unchanged.
		return fullPath.replace(FILE_SEPARATOR, String.valueOf('/'));
	}

	private String removeWorkspacePath(String fullPath) {
		// Strips the library root and normalises separators, giving a path with a leading '/'.
		String outFullPath = normalizeWorkspacePath(fullPath.replace(libraryRootFolder, "")); //$NON-NLS-1$
		return outFullPath;
	}

	private void traverseAllSubDir(File rootFile, String library) {

		if (rootFile.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.startsWith(".")) { //$NON-NLS-1$
						return false;
					} else {
						return true;
					}
				}
			};
			File[] libSourceFiles = rootFile.listFiles(filter);
			for (int i = 0; i < libSourceFiles.length; i++) {
				if(! libSourceFiles[i].isDirectory()) {
					// The workspace looks objects up by their path relative to the library root,
					// e.g. "/LIB/A.NSP" for "<root>/LIB/A.NSP".
					String relativePath = removeWorkspacePath(libSourceFiles[i].getAbsolutePath());
					IWorkspaceObject workspaceObject = workspaceAccess.getWorkspaceObject(relativePath);
					if(workspaceObject != null && library.equals(workspaceObject.getLibraryName())) {
						boolean terminate = handleFileLists(libSourceFiles[i], library);
						if(terminate) {
							return;
						}
					}
					else {
						traverseAllSubDir(libSourceFiles[i], library);
					}
				}
			}
			// Files are handled before any subdirectory, so the files of a folder are listed ahead
			// of those in its subfolders.
			for (int i = 0; i < libSourceFiles.length; i++) {
				if(libSourceFiles[i].isDirectory()) {
					traverseAllSubDir(libSourceFiles[i], library);
				}
			}
		}
	}

	private NATstyleFolder[] findAllLibraryFolders(String naturalLibraryName){
		NATstyleFolder[] naTstyleFolder =  new  NATstyleFolder[1] ;
		File file = new File(libraryRootFolder);
		if (file.isDirectory() && traverseFromRoot){
			return traverseAllSubDirs(null, new File(libraryRootFolder), naturalLibraryName, false, null);
		}
		else {
			// File collapses the doubled slash into a single separator.
			file = new File(libraryRootFolder + "//" + naturalLibraryName);
			if (file.exists() == false) {
				String[] pathsFromProperties = workspaceAccess.getPathsFromProperties(naturalLibraryName);
				// If <root>/<library> does not exist, the first path configured for the library is
				// resolved against the part of the root before its last backslash.
				String split = libraryRootFolder.substring(0, libraryRootFolder.lastIndexOf('\\'));
				file = new File(split + "//" + pathsFromProperties[0]);
			}
			naTstyleFolder[0] = new NATstyleFolder(file,naturalLibraryName,false);
			return  naTstyleFolder; 
		}
	}

	private void findAllFiles(String naturalLibraryName) {
		File file;
		if (traverseFromRoot){
			file = new File(libraryRootFolder);
		}
		else {
			file = new File(libraryRootFolder + "//" + naturalLibraryName);
		}
		if (file.isDirectory())		{
			traverseAllSubDir(file, naturalLibraryName);
		}
	}

	private void findAllFilesForLibraryFolder(NATstyleLibrary library) {
		File file;
		if (traverseFromRoot){
			file = new File(libraryRootFolder);
		}
		else {
			file = library.getLibraryFile();
		}
		if (file.isDirectory())		{
			traverseAllSubDir(file, library.getLibraryName());
		}
	}	
	
	private boolean handleFileLists(File aFile, String naturalLibraryName) {
		String fileExt;
		String filename;
		ENaturalObjectType naturalObjectType = null;
		boolean terminated = false;

		filename = aFile.getName();
		int lastDot = filename.lastIndexOf('.');
		fileExt = ""; //$NON-NLS-1$
		if (lastDot > 0) {
			fileExt = filename.substring(lastDot + 1);
			naturalObjectType = ENaturalObjectType.getTypeByFileExtension(fileExt);
		}

		if ((naturalObjectType.isResType() == false) && (naturalObjectType.isErrType() == false)) {
			// When -sourcefiles is given but names nothing in this library, the library came from
			// -libraries, so every source file is taken unfiltered. For example, with ";A/X.NSP;"
			// and library B, all B sources are added. Only sources get this bypass; error and
			// resource files always pass through handleFile.
			if ((sourcefiles != null) && (sourcefiles.contains(naturalLibraryName + "/") == false)) {
				natSource.add(aFile);
			} else {
				terminated = handleFile(natSource, aFile, naturalLibraryName);
			}
		} else {
			if (naturalObjectType.isResType()) {
				terminated = handleFile(natResource, aFile, naturalLibraryName);
			} else if (naturalObjectType.isErrType()) {
				terminated = handleFile(natError, aFile, naturalLibraryName);
			}
		}
		return terminated; 
	}

	private boolean handleFile(ArrayList<File> fileList, File aFile, String library) {
		if (sourcefiles == null) {
			fileList.add(aFile);
		} else {
			// Once every named file has been found and no library needs all of its files,
			// returning true tells traverseAllSubDir to stop. The stop only ends the current
			// directory's pass. Callers higher up keep iterating, and every further file returns
			// here early.
			if ((processAll == false) && isFileFilterEmpty()) {
				return true;
			}

			// The key is "LIBRARY/FILENAME" with the file name as it is on disk, while the filter
			// was upper-cased. A file whose name is not upper case is never matched.
			String searchName = library + "/" + aFile.getName();
			if (isInFileFilter(searchName)) {
				fileList.add(aFile);
			} 
		}
		return false;
	}

	private boolean isFileFilterEmpty() {
		for (String current : fileFilter) {
			if ((current != null) && (current.isEmpty() == false)) {
				return false;
			}
		}
		return true;
	}

	private boolean isInFileFilter(String searchName) {
		boolean found = false;
		for (int i = 0; i < fileFilter.length; i++) {
			if ((fileFilter[i] != null) && fileFilter[i].equals(searchName)) {
				if (processAll == false) {
					// With processAll false, each matched entry is nulled. A file is then taken
					// only once, and isFileFilterEmpty can tell when every requested file has been
					// found. With processAll true, the entries stay in place for later libraries.
					fileFilter[i] = null;
				}
				found = true;
				break;
			}
		}
		return found;
	}

	private void checkForProcessAllFiles(List<String> inLibraries) {
		processAll = false;
		if (sourcefiles == null) {
			processAll = true;
			return;
		}
		for (String current : inLibraries) {
			// A selected library that no -sourcefiles entry names came only from -libraries. Every
			// file must then be processed, and filter entries are not consumed.
			if (sourcefiles.contains(current + "/") == false) {
				processAll = true;
				break;
			}
		}
	}

	/**
	 * Get the .natural file from a given directory
	 * @param inProjectPath Path to project path
	 * @return file 
	 */
	private File getDotNaturalFile(String inProjectPath) {
		File file = new File(inProjectPath);
		File[] entry;
		
		if (file.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.equals(".natural"); //$NON-NLS-1$
				}
			};
			// Exactly one match is required; the directory is listed a second time to fetch it.
			if (file.listFiles(filter).length == 1) {
				entry = file.listFiles(filter);
				return entry[0];
			}
		}
		return null;
	}

	/**
	 * Get the .paths file from a given directory
	 * @param inProjectPath Path to project path
	 * @return file 
	 */
	private File getDotPathsFile(String inProjectPath) {
		File file = new File(inProjectPath);
		File[] entry;

		if (file.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.equals(".paths"); //$NON-NLS-1$
				}
			};
			if (file.listFiles(filter).length == 1) {
				entry = file.listFiles(filter);
				return entry[0];
			}
		}
		return null;
	}

	/**
	 * Check if a given library name has paths in the workspace
	 * 
	 * @param 	name Name of the library to check
	 * @return 	is it a natural library ?
	 */
	private boolean isNaturalLibraryName(String name) {
		// A name with no paths in the workspace is not treated as a library.
		String[] folder = workspaceAccess.getPaths(name);
		if ((folder != null) && (folder.length > 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the given libraries are available
	 * @param libraryDetails list of library details
	 * @param inLibraries list of library names from the -exclude/-libraries option
	 * @param isExclude is this call used for libraries from the -exclude option
	 * @return whether or not all libraries were found
	 */
	private boolean checkLibraryAvailability(List<NATstyleLibrary> libraryDetails, List<String> inLibraries, boolean isExclude) {
		boolean allLibsAvailable = true;
		for (String current: inLibraries) {
			// Every missing library is reported, not only the first. Names from the command line
			// were upper-cased, and matching is case-sensitive.
			if (! libraryListContains(libraryDetails, current)) {
				String errorMessage = "";
				if (isExclude)
					errorMessage = "Error in -exclude option: Library " + current + " is not available.";
				else
					errorMessage = "Error in -libraries option: Library " + current + " is not available.";
				storeError(errorMessage);
				errorOutLn(errorMessage);
				allLibsAvailable = false;
			}	
		}
		return allLibsAvailable;
	}
	
	/**
	 * Checks if the list of library details contain a library with the given
	 * name
	 * 
	 * @param libraryList
	 *            List of library details
	 * @param library
	 *            Name of library
	 * @return Whether or not the library was found
	 */
	private boolean libraryListContains(List<NATstyleLibrary> libraryList, String library) {
		return libraryList.stream().filter(details -> details.getLibraryName().equals(library)).count() != 0;
	}
	
	/**
	 * Get the list of library folders of a library
	 * 
	 * @param libraryList
	 *            List of library details
	 * @param library
	 *            Name of library
	 * @return List of library details of given library
	 */
	private List<NATstyleLibrary> getLibraryFolders(List<NATstyleLibrary> libraryList, String library) {
		return libraryList.stream().filter(details -> details.getLibraryName().equals(library)).collect(Collectors.toList());
	}
	
	/**
	 * Retrieve names of all libraries from the list of libraries
	 * 
	 * @param libraryList
	 *            List of library details
	 * @return List with all library names of the list
	 */
	private List<String> getLibraryNames(List<NATstyleLibrary> libraryList) {
		// distinct keeps the first occurrence, so names follow the order of the list.
		return libraryList.stream().map(details -> details.getLibraryName()).distinct().collect(Collectors.toList());
	}
	
	/**
	 * Returns details about all libraries from the supplied path
	 * @param path
	 * 			The file path where libraries need to be identified
	 * @return List of library details
	 */
	private List<NATstyleLibrary> getLibraryDetails(String path) {
		List<NATstyleLibrary> libraryDetails = new ArrayList<NATstyleLibrary>();
		File file = new File(path);
		
		// Only immediate children whose path the workspace maps to a non-empty library name are
		// kept.
		if (file.isDirectory() && (! file.getName().equals("..")) && (! file.getName().equals("."))) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File directory, String libraryObject) {
					String libraryName = getLibraryNameForDirectoryPath(directory.getAbsolutePath() + FILE_SEPARATOR + libraryObject);
					if(libraryName == null || libraryName.length() == 0) {
						return false;
					} else {
						return true;
					}
				}
			};

			File[] libraryObjects = file.listFiles(filter);
			for (int i = 0; i < libraryObjects.length; i++) {
				libraryDetails.add(new NATstyleLibrary(getLibraryNameForDirectoryPath(libraryObjects[i].getAbsolutePath()), libraryObjects[i]));
			}
		}
		return libraryDetails;
	}
	
	/**
	 * @param directoryPath
	 *            The path of the directory whose library name is needed
	 * @return The name of the library
	 */
	private String getLibraryNameForDirectoryPath(String directoryPath) {
		return workspaceAccess.findLibraryName(normalizeWorkspacePath(directoryPath));
	}
	
	/**
	 * Run style checks for a selected natural source
	 * 
	 * @param naturalSource
	 */
	public static void checkNaturalSource(INaturalSource naturalSource){
		// This static entry point uses no instance state; the handler does the work.
		new NATstyleRunChecksHandler().executeStyleCheckOnNaturalSource(naturalSource);
	}
}
