/*
 * Finds and loads Natural object sources for the parser. The constructor reads the user language
 * and the step library list from the project file. init resolves the library of the current object
 * path and collects the folders of that library and its step libraries. getSourceOptions then
 * loads an object's source by searching those folders, and sets the programming mode from the
 * source header. objectTable maps object names to file names found by long name, and start clears
 * it; init must run before getSourceOptions, because without folders every lookup returns an empty
 * source.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ISourceOptions;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class NATdocNaturalParserObjectProvider implements IObjectProvider {

	private final static String FILE_SEPARATOR = System.getProperty("file.separator");
	private final static String FOLDER_SEPARATOR = Character.toString('/');
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Holds the path passed to init with platform separators turned into '/'.
	 */
	private String objectPath = "";
	/**
	 * Maps upper-cased object names to upper-cased file base names without extension;
	 * setObjectName and the long-name matches in getSourceFromFile fill it.
	 */
	private final HashMap<String,String> objectTable = new HashMap<String,String>();
	private IWorkspaceAccess workspaceAccess = null;
	private String library = null;
	private String sourcepath = null;
	/**
	 * Folders searched in order: the library's own paths first, then the step library paths. A
	 * null value makes every source lookup return an empty string.
	 */
	private String[] libFolder = null;
	private String libraryRootFolder = null;
	private String projectName = null;
	private INaturalParserOptionsInternal naturalParserOptions = null;
	/**
	 * Replaces '&' in object names; it becomes the first character of UserLanguage when that key
	 * is set.
	 */
	private char defaultLanguage = ENaturalLanguage.ENGLISH.getCode();
	/**
	 * Number of step library names taken from steplibs starting at index 1, because steplibs[0]
	 * holds the count itself.
	 */
	private int maxSteplibs = 0;
	private String[] steplibs = new String[0];

	public NATdocNaturalParserObjectProvider(IWorkspaceAccess aWorkspaceAccess,
			String aWorkspacePath, String workspaceProject, String workspaceRoot, File projectFile
	) {
		workspaceAccess = aWorkspaceAccess;
		sourcepath = aWorkspacePath;
		projectName = workspaceProject;
		libraryRootFolder = workspaceRoot;

		if (projectFile != null && projectFile.isFile()) {
			NATdocNaturalProjectFileXMLReader pr = new NATdocNaturalProjectFileXMLReader(projectFile);

			String userLanguage = pr.getValue("UserLanguage");
			if (userLanguage != null) {
				defaultLanguage = userLanguage.charAt(0);
			}

			// The code reads the value as a count followed by names, all separated by semicolons,
			// e.g. "2;LIBA;LIBB[x]". A value without a semicolon is ignored, which leaves step
			// libraries off.
			String steplibExtensions = pr.getValue("SteplibExtensions");
			if (steplibExtensions != null && steplibExtensions.contains(";")) {
				steplibs = steplibExtensions.split(";");
				try {
					maxSteplibs = Integer.parseInt(steplibs[0]);
				} catch (NumberFormatException e) {
					maxSteplibs = 0;
				}
				// Caps the count at the names actually present: "5;A;B" parses 5 and has length 3,
				// so maxSteplibs becomes 2. A count that is not a number gives 0, which turns step
				// libraries off.
				maxSteplibs = Math.min(maxSteplibs, steplibs.length - 1);

				for(int i=1;i<=maxSteplibs;i++) {
					// Removes a bracketed suffix, so "LIBB[x]" becomes "LIBB". The greedy pattern
					// removes everything from the first '[' to the last ']'.
					steplibs[i] = steplibs[i].replaceAll("\\[.*\\]", "");
				}
			}
		}
	}

	/**
	 * Joins the first max elements with '/', and always includes folder[0] even when max is 0 or
	 * 1. For ["a","b","c"], max 2 gives "a/b" and max 0 gives "a".
	 */
	public String getPath(String [] folder, int max){
		StringBuffer path = new StringBuffer();
		path.append(folder[0]);
		for (int i=1; i<folder.length && i<max; i++) {
			path.append(FOLDER_SEPARATOR);
			path.append(folder[i]);
		}
		return path.toString();
	}

	public void init( String objectPath, NATdocNaturalParserOptions naturalParserOptions ) {
		this.naturalParserOptions = naturalParserOptions;

		this.objectPath = normalizeWorkspacePath(objectPath);

		library = workspaceAccess.getLibraryName(this.objectPath);

		// When the full path has no library, shorter prefixes are tried from longest to shortest.
		// For "p/lib/sub" the tries are "p/lib", "p" and "p" again, because getPath with 1 and
		// with 0 both return folder[0]. The loop stops at the first non-null result, even an empty
		// one.
		if (this.objectPath != null && (library==null || library.length()==0)){
			String [] folder = this.objectPath.split(FOLDER_SEPARATOR);
			for (int i=folder.length-1; i>=0; i--) {
				String testPath = getPath(folder, i);
				library = workspaceAccess.getLibraryName(testPath);
				if (library!=null){
					break;
				}
			}
		}
		// Last fallback: if the final path segment equals an object type group name, the library
		// of the parent path is used instead.
		String newObjectPath = this.objectPath;
		if (library == null || library.length()==0) {
			// the object may lie in an object type group folder, so look up the library of its parent folder
			int pos = newObjectPath.lastIndexOf(FOLDER_SEPARATOR);
			String folderName = "";
			// Needs a '/' that is neither first nor last; otherwise folderName stays empty and the
			// path is not shortened.
			if (pos>0 && pos<newObjectPath.length()-1) {
				folderName = newObjectPath.substring(pos+1);
				newObjectPath = newObjectPath.substring(0, pos);
			}

			String [] groupNames = ENaturalObjectType.getGroupNames();
			for (int i=0; i<groupNames.length; i++) {
				if (folderName.equals(groupNames[i])) {
					library = workspaceAccess.getLibraryName(newObjectPath);
					break;
				}
			}
		}

		// The library's own folders come first and the step library folders are added after them,
		// so getSourceFromFile finds the library's own copy of an object before a step library
		// copy.
		if (library != null && library.length()!=0) {
			libFolder = workspaceAccess.getPaths(library);
			if (maxSteplibs > 0) {
				ArrayList<String> libFolders = new ArrayList<String>(libFolder.length);
				for (int ii=0; ii<libFolder.length; ii++) {
					libFolders.add(libFolder[ii]);
				}
				for(int ii=1;ii<=maxSteplibs;ii++) {
					String [] steplibraries = workspaceAccess.getPaths(steplibs[ii]);
					for (int ij=0; ij<steplibraries.length; ij++) {
						libFolders.add(steplibraries[ij]);
					}
				}
				// libFolder is replaced only when the step libraries added at least one folder.
				if (libFolder.length < libFolders.size()) {
					libFolder = libFolders.toArray(new String[0]);
				}
			}

		}
		else {
			// Clears the folders of any earlier init so that a stale library is not searched.
			libFolder = null;
		}
	}

	private String normalizeWorkspacePath( String fullPath ) {
		fullPath = fullPath.replace(FILE_SEPARATOR, String.valueOf(FOLDER_SEPARATOR));
		return fullPath;
	}

	/**
	 * Both key and value are upper-cased, so getObjectFileName finds a name in any case. A later
	 * call for the same name overwrites the earlier file name.
	 */
	public void setObjectName(String objectSourceName, String objectFileName) {
		objectTable.put(objectSourceName.toUpperCase(), objectFileName.toUpperCase());
	}

	private String getObjectFileName(String objectSourceName) {
		return objectTable.get(objectSourceName.toUpperCase());
	}



	@Override
	public ISourceOptions getSourceOptions(String objectName, ENaturalObjectType objectType) {
		// Each '&' becomes the default language character; with '1' as that character, "MAP&"
		// becomes "MAP1".
		if (objectName.contains("&")) {
			objectName = objectName.replace('&', defaultLanguage);
		}
		// cloned options in order to make sure a possibly modified
		// EProgrammingMode reverts to its set value during next invocation
		NATdocNaturalParserOptions options = new NATdocNaturalParserOptions(naturalParserOptions);

		// Gets an empty string when no file was found in any folder.
		final String source = getSourceFromFile(objectName, objectType);
		String[] sourcelines = source.split(LINE_SEPARATOR);
		INaturalSourceHeader sourceHeader = NaturalSourceHeaderFactory.get(objectType, null);
		boolean hasHeader = sourceHeader.hasHeader(sourcelines);
		// Only a recognized header changes the programming mode; otherwise the mode copied from
		// the shared options stays.
		if (hasHeader) {
			sourceHeader.parseHeader(sourcelines);
			if (sourceHeader.getHeaderData().isStructured()) {
				options.setEProgrammingMode(EProgrammingMode.STRUCTURED_MODE);
			} else {
				options.setEProgrammingMode(EProgrammingMode.REPORTING_MODE);
			}
		}

		// The type is set on the copy, so this call never changes the shared naturalParserOptions.
		options.setENaturalObjectType(objectType);
		final INaturalParserOptionsInternal parserOptions = options;
		ISourceOptions sourceOption = new ISourceOptions() {

			public INaturalParserOptionsInternal getNaturalParserOptions() {
				return parserOptions;
			}

			@Override
			public String getSource() {
				return source;
			}

			public String getLongName() {
				return "";
			}

		};
		return sourceOption;
	}

	/**
	 * Goes through libFolder in order and tries four places in each folder. The first is the file
	 * named by objectTable, or else by the upper-cased object name, with the type's extension,
	 * directly in the folder; the second is the same name in the group-name subfolder. The third
	 * and fourth are a file whose workspace long name matches, first in the folder and then in the
	 * subfolder. For "CUST" in folder "/lib", the first try is sourcepath + "/lib/CUST." +
	 * extension. The first file that opens is returned; the result is "" when libFolder is null or
	 * nothing matches.
	 */
	private String getSourceFromFile(String objectName, ENaturalObjectType objectType) {
		if (libFolder != null) {
			String objectFileName = this.getObjectFileName(objectName);
			if (objectFileName == null) {
				objectFileName = objectName.toUpperCase();
			}
			objectFileName += "." + objectType.getExt();

			for (int i=0; i<libFolder.length; i++) {
				NATdocNaturalParserSourceFormat sf = null;
				try {
					String tmpObjectFilePath = sourcepath + libFolder[i];
					sf = new NATdocNaturalParserSourceFormat(tmpObjectFilePath+FOLDER_SEPARATOR+objectFileName, "UTF-8");
					return sf.toString();
				} catch (FileNotFoundException ex) {
					try {
						sf = null;
						String tmpObjectFilePath = sourcepath + libFolder[i] + FOLDER_SEPARATOR + objectType.getGroupName();
						sf = new NATdocNaturalParserSourceFormat(tmpObjectFilePath + FOLDER_SEPARATOR + objectFileName, "UTF-8");
						return sf.toString();
					} catch (FileNotFoundException ex2) {
						try {
							sf = null;
							String tmpObjectFilePath = sourcepath + libFolder[i];
							String fileName;
							fileName = findFileForLongname(tmpObjectFilePath, objectName, objectType);
							sf = new NATdocNaturalParserSourceFormat(tmpObjectFilePath + FOLDER_SEPARATOR + fileName, "UTF-8");
							// Stores the base name, meaning the text before the first '.', so that
							// later lookups of this object open the file on the first try instead
							// of scanning the directory again.
							setObjectName(objectName, fileName.split("\\.")[0]);
							return sf.toString();
						} catch (FileNotFoundException ex3) {
							try {
								sf = null;
								String tmpObjectFilePath = sourcepath + libFolder[i] + FOLDER_SEPARATOR + objectType.getGroupName();
								String fileName = this.findFileForLongname(tmpObjectFilePath, objectName, objectType);
								sf = new NATdocNaturalParserSourceFormat(tmpObjectFilePath + FOLDER_SEPARATOR + fileName, "UTF-8");
								setObjectName(objectName, fileName.split("\\.")[0]);
								return sf.toString();
							} catch (FileNotFoundException ex4) {
								sf = null;
							}
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Uses the same folder order as getSourceFromFile but only the long-name search, first in the
	 * folder and then in its group-name subfolder. It returns the bare file name, not a path, and
	 * throws FileNotFoundException when nothing matches or init has left no folders.
	 */
	public String findFileForLongname(String objectLongName, ENaturalObjectType objectType) throws FileNotFoundException {
		String objectFileName;
		if (libFolder != null) {
			for (int i=0; i<libFolder.length; i++) {
				String tmpObjectFilePath = null;
				try {
					tmpObjectFilePath = sourcepath + libFolder[i];
					objectFileName = findFileForLongname(tmpObjectFilePath, objectLongName, objectType);
					return objectFileName;
				} catch (FileNotFoundException ex) {
					try {
						tmpObjectFilePath = null;
						tmpObjectFilePath = sourcepath + libFolder[i] + FOLDER_SEPARATOR + objectType.getGroupName();
						objectFileName = findFileForLongname(tmpObjectFilePath, objectLongName, objectType);
						return objectFileName;
					} catch (FileNotFoundException ex2) {
						tmpObjectFilePath = null;
					}
				}
			}
		}
		throw new FileNotFoundException();
	}

	/**
	 * Lists the files in path whose names end with the type's extension and looks up the workspace
	 * object for each one. It returns the first file whose long name equals objectName ignoring
	 * case, and throws FileNotFoundException when path is not a directory or no file matches.
	 */
	public String findFileForLongname(String path, final String objectName, final ENaturalObjectType objectType) throws FileNotFoundException {
		File objectDir = new File(path);
		if (objectDir != null && objectDir.isDirectory()) {
			String [] files = objectDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(objectType.getExt());
				}
			});
			for (int i=0; i<files.length; i++) {
				String longname = null;
				String objectPath = path + FOLDER_SEPARATOR + files[i];
				String projectPath = sourcepath + FOLDER_SEPARATOR + projectName;
				if (libraryRootFolder != null) {
					projectPath += FOLDER_SEPARATOR + libraryRootFolder;
				}
				// Turns the absolute path into the workspace-relative one by removing sourcepath +
				// "/" + projectName, plus the library root when one is set. replace removes every
				// occurrence of that text, not only a leading one.
				objectPath = objectPath.replace(projectPath, "");

				IWorkspaceObject object = workspaceAccess.getWorkspaceObject(objectPath);
				if (object != null) {
					longname = object.getLongName();
					if (longname != null && longname.equalsIgnoreCase(objectName)) {
						return files[i];
					}
				}
			}
		}
		throw new FileNotFoundException();
	}

	/**
	 * Clears the name-to-file table so that mappings from an earlier run are not used again.
	 */
	@Override
	public void start() {
		objectTable.clear();
	}

	@Override
	public void stop() {
	}
}
