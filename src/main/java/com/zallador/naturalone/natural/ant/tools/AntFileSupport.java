/*
 * Builds, reads and classifies Ant deploy scripts kept as files in workspace projects. Scripts are
 * handled as lists of lines: templates come from the plugin bundle, and workspace files are read
 * as UTF-8. Edits insert lines directly after marker lines defined in AntGlobals, and the whole
 * list is then written back to a project file. Properties sit between a start and an end marker,
 * and project references go after three further start markers. A script's type is told by an id
 * comment on its first line. Workspace and I/O errors caught here surface as an empty list, an
 * empty string or an unwritten file rather than as an exception.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

/**
 * AntFileSupport provides support for creating / reading deploy scripts.
 */
public class AntFileSupport {

  /**
   * Returns the project's root-level files that are not XML and are not the .natural, .project or
   * cache.properties files. members() gives direct children only, so files in subfolders never
   * appear. A CoreException, for example from a closed or missing project, yields whatever was
   * collected before it, usually an empty array.
   */
  public static IResource[] getDeployFilesByType(String projectName, String applicationType) {
    // should be filtered by application type ...
    ArrayList<IResource> rc = new ArrayList<IResource>();
    IProject iProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    try {
      for (IResource iResource : iProject.members()) {
        if (iResource.getType() == IResource.FILE) {
          String name = iResource.getName();
          // The .xml test is a case-sensitive regex over the whole name, while the three
          // exclusions ignore case, so "Build.XML" is kept but ".PROJECT" is dropped.
          if (!name.matches(".*\\.xml") && !name.equalsIgnoreCase(".natural") &&
              !name.equalsIgnoreCase(".project") && !name.equalsIgnoreCase("cache.properties")) {
            rc.add(iResource);
          }
        }
      }
    } catch (CoreException e) {
    }
    return rc.toArray(new IResource[0]);
  }

  /**
   * deployName is project-relative, and exists() is also false when the project itself does not
   * exist.
   */
  public static boolean deployFileExists(String projectName, String deployName) {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFile(deployName).exists();
  }

  /**
   * Maps an application type, ignoring case, to its workspace script name, e.g. "natural" gives
   * "deploy.xml". Master, UnitTest and unknown types give "".
   */
  public static String getDefaultDeployFile(String type) {
    String rc = "";
    if (type.equalsIgnoreCase(AntGlobals.ANT_APPL_NATURAL)) {
      rc = AntGlobals.ANT_NATURAL_SCRIPT_NAME;
    } else if (type.equalsIgnoreCase(AntGlobals.ANT_APPL_AJAX)) {
      rc = AntGlobals.ANT_AJAX_SCRIPT_NAME;
    } else if (type.equalsIgnoreCase(AntGlobals.ANT_APPL_JAVA)) {
      rc = AntGlobals.ANT_JAVA_SCRIPT_NAME;
    }
    return rc;
  }

  /**
   * entry is a bundle-relative path such as "/scripts/deploy.xml". FileLocator.toFileURL turns the
   * bundle URL into a file: URL, extracting the entry to local storage if needed. On IOException
   * null is returned, which getScriptFromPackageAsListOfStrings treats as an empty script.
   */
  public static URL getPluginURL(String pluginId, String entry) {
    URL url;
    try {
      url = Platform.getBundle(pluginId).getEntry(entry);
      url = FileLocator.toFileURL(url);
    } catch (IOException e) {
      url = null; // or write stacktrace
    }
    return url;
  }

  /**
   * Reads a template shipped in this plugin line by line, without line terminators. The reader
   * uses the platform default charset, unlike the UTF-8 workspace reader below. An unresolvable
   * entry gives an empty list, and a read error gives the lines read up to that point.
   */
  public static ArrayList<String> getScriptFromPackageAsListOfStrings(String scriptSource) {
    ArrayList<String> rc = new ArrayList<String>();
    URL antScriptURL = getPluginURL(AntGlobals.PLUGIN_ID, scriptSource);
    if (antScriptURL == null) {
      return rc;
    }
    BufferedReader in = null;
    try {
      URLConnection antScriptURLConnection = antScriptURL.openConnection();
      in = new BufferedReader(new InputStreamReader(antScriptURLConnection.getInputStream()));
      String inputLine;
      while ((inputLine = in.readLine()) != null) {
        rc.add(inputLine);
      }
    } catch (IOException e) {
    } finally {
      // Closing in finally releases the bundle stream even after a read error.
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
      }
    }
    return rc;
  }

  /**
   * Reads a project file as UTF-8 lines. A bad handle, a missing file, a CoreException or an
   * IOException each return an empty or partial list rather than null, so callers can test size()
   * alone.
   */
  public static ArrayList<String> getScriptFromWorkspaceAsListOfStrings(String project, String deployFile) {
    ArrayList<String> rc = new ArrayList<String>();
    IFile iFile;
    try {
      iFile = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(deployFile);
    } catch (Exception e) {
      return rc;
    }
    if (!iFile.exists()) {
      return rc;
    }
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(iFile.getContents(), "UTF-8"));
      String inputLine;
      while ((inputLine = in.readLine()) != null) {
        rc.add(inputLine);
      }
    } catch (CoreException e) {
    } catch (IOException e) {
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
      }
    }
    return rc;
  }

  /**
   * Writes every line followed by the platform line separator, so the file always ends with one,
   * and encodes it as UTF-8 to match the workspace reader. An empty list produces an empty file.
   * Existing files are overwritten with force and local history kept. New files are created
   * without flags, which throws if the parent folder is missing; that is why
   * generateUserExitTemplate creates the folder first.
   */
  private static void writeListOfStringsToIFile(ArrayList<String> sourceList, IFile destFile) {

    if (sourceList == null || destFile == null) {
      return;
    }
    try {
      StringBuffer sb = new StringBuffer();
      for (String s : sourceList) {
        sb.append(s);
        sb.append(System.getProperty("line.separator"));
      }
      ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
      if (!destFile.exists()) {
        destFile.create(bais, IResource.NONE, null);
      } else {
        destFile.setContents(bais, true, true, null);
      }
    } catch (CoreException e) {
    } catch (UnsupportedEncodingException e) {
    }
  }

  /**
   * Inserts insertList directly after the first line containing the properties start marker and
   * returns the same list it modified. With no marker the list comes back unchanged and the
   * properties are dropped. The break ends the scan after the first marker, so inserted lines are
   * never rescanned. Example: ["<project>", "<start marker>", "<end marker>"] with two properties
   * becomes five lines, with the properties at indices 2 and 3.
   */
  private static ArrayList<String> insertPropertiesIntoDeploySource(ArrayList<String> sourceList, ArrayList<String> insertList) {
    if (insertList == null || insertList.size() == 0) {
      return sourceList;
    }
    for (int index = 0; index < sourceList.size(); index++) {
      if (sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_PROPERTIES_START)) {
        sourceList.addAll(index + 1, insertList);
        break;
      }
    }
    return sourceList;
  }

  /**
   * Collects the lines strictly between the first start marker and the next end marker, excluding
   * both markers. If no end marker follows, everything to the end of the list is taken; with no
   * start marker the result is empty.
   */
  private static ArrayList<String> getPropertiesFromDeploySource(ArrayList<String> sourceList) {
    ArrayList<String> rc = new ArrayList<String>();
    int index = 0;
    while (index < sourceList.size()) {
      if (sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_PROPERTIES_START)) {
        index++;
        while (index < sourceList.size() && !sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_PROPERTIES_END)) {
          rc.add(sourceList.get(index));
          index++;
        }
        break;
      }
      index++;
    }
    return rc;
  }

  /**
   * Merges the properties found in a project deploy file into the given object, creating one when
   * it is null, and returns that object. Keys already present are overwritten by the file's
   * values. A blank project or file name returns the object untouched.
   */
  public static Properties getPropertiesFromFile(String project, String deployFile, Properties properties) {
    if (properties == null) {
      properties = new Properties();
    }
    if (project == null || project.equals(AntGlobals.ANT_EMPTY_STRING) || deployFile == null || deployFile.equals(AntGlobals.ANT_EMPTY_STRING)) {
      return properties;
    }
    // get properties from project deploy file
    ArrayList<String> list = getPropertiesFromDeploySource(AntFileSupport.getScriptFromWorkspaceAsListOfStrings(project, deployFile));
    if (list.size() > 0) {
      for (String s : list) {
        AntProperty a = new AntProperty(s);
        String key = a.getKey();
        String value = a.getValue();
        // Lines that AntProperty parses into an empty key or a null value are skipped rather than
        // stored.
        if (key != null && key.length() > 0 && value != null) {
          properties.setProperty(key, value);
        }
      }
    }
    return properties;
  }

  /**
   * Same as the five-argument overload with no project references.
   */
  public static void putDataIntoDeploySource(String project, String deployFile, String scriptSource, Properties properties) {
    putDataIntoDeploySource(project, deployFile, scriptSource, properties, null); // projectList = null
  }

  /**
   * Regenerates the deploy file from the plugin template scriptSource rather than editing the
   * existing workspace file, so any earlier content of that file is replaced. The properties block
   * gets the environment property line first, then one line per property in the Properties'
   * unspecified hash order. When projectList is non-empty, root directory and fileset lines for
   * each referenced project are added after their markers before the single write.
   */
  public static void putDataIntoDeploySource(String project, String deployFile, String scriptSource, Properties properties,
      ArrayList<String> projectList) {

    if (properties == null) {
      properties = new Properties();
    }
    if (project == null || project.equals(AntGlobals.ANT_EMPTY_STRING) || deployFile == null || deployFile.equals(AntGlobals.ANT_EMPTY_STRING)) {
      return;
    }
    // Get Ant script from plugin and add features
    ArrayList<String> insertList = new ArrayList<String>();
    insertList.add(AntProperty.getEnvironmentProperty());
    // Insert properties
    for (Object o : properties.keySet()) {
      // Keys must be Strings; the cast throws ClassCastException for any other key type stored in
      // the Properties.
      insertList.add(new AntProperty((String) o, properties.getProperty((String) o)).toString());
    }
    // Properties are inserted first. The fileset insertion below rescans for its own markers, so
    // the index shifts caused here do not matter.
    ArrayList<String> sourceList = AntFileSupport.insertPropertiesIntoDeploySource(AntFileSupport.getScriptFromPackageAsListOfStrings(scriptSource),
        insertList);

    // insert additional (computed) data
    if (projectList != null && projectList.size() > 0) {
      ArrayList<String> insertListProjectRootdirs = new ArrayList<String>();
      ArrayList<String> insertListProjectFilesets = new ArrayList<String>();
      ArrayList<String> insertListChangedFilesets = new ArrayList<String>();
      // seq numbers the projects from 1 in list order, so the first project gets 1 and the second
      // gets 2, in all three template calls.
      int seq = 0;
      for (String p : projectList) {
        seq++;
        insertListProjectRootdirs.addAll(AntTemplateProjectReferences.getRootdirSettings(p, seq));
        insertListProjectFilesets.addAll(AntTemplateProjectReferences.getFilesetSettings(p, false, seq));
        insertListChangedFilesets.addAll(AntTemplateProjectReferences.getFilesetSettings(p, true, seq));
      }
      sourceList = insertFilesetsIntoDeploySource(sourceList, insertListProjectRootdirs, insertListProjectFilesets, insertListChangedFilesets);
    }
    // write resulting script into file
    try {
      // Any exception from resolving the handle or writing is ignored, and the file stays as it
      // was.
      IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(deployFile);
      writeListOfStringsToIFile(sourceList, iFile);
    } catch (Exception e) {
    }
  }

  /**
   * Works like putDataIntoDeploySource but takes an already-loaded script, modifies sourceList in
   * place and writes it to the deploy file. No environment property line is added. A null or empty
   * script returns without writing, so this method never empties a file.
   */
  public static void putPropertiesIntoDeploySource(String project, String deployFile, ArrayList<String> sourceList, Properties properties) {
    if (properties == null) {
      properties = new Properties();
    }
    if (project == null || project.equals(AntGlobals.ANT_EMPTY_STRING) || deployFile == null || deployFile.equals(AntGlobals.ANT_EMPTY_STRING) || sourceList == null
        || sourceList.size() == 0) {
      return;
    }
    ArrayList<String> insertList = new ArrayList<String>();
    // Insert properties
    for (Object o : properties.keySet()) {
      insertList.add(new AntProperty((String) o, properties.getProperty((String) o)).toString());
    }
    ArrayList<String> newSourceList = AntFileSupport.insertPropertiesIntoDeploySource(sourceList, insertList);
    // write resulting script into file
    try {
      IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(deployFile);
      writeListOfStringsToIFile(newSourceList, iFile);
    } catch (Exception e) {
    }
  }

  /**
   * Classifies a workspace script by the id comment on its first line, and only that line is
   * checked. The first match in the order Natural, Ajax, Java, Master, UnitTest wins. Files that
   * are missing, empty or have no id give "".
   */
  public static String getDeployFileType(String project, String file) {
    String rc = "";
    if (project == null || file == null) {
      return rc;
    }
    ArrayList<String> sourceList = AntFileSupport.getScriptFromWorkspaceAsListOfStrings(project, file);
    if (sourceList != null && sourceList.size() > 0) {
      if (sourceList.get(0).contains(AntGlobals.ANT_NATURAL_SCRIPT_ID)) {
        rc = AntGlobals.ANT_APPL_NATURAL;
      } else if (sourceList.get(0).contains(AntGlobals.ANT_AJAX_SCRIPT_ID)) {
        rc = AntGlobals.ANT_APPL_AJAX;
      } else if (sourceList.get(0).contains(AntGlobals.ANT_JAVA_SCRIPT_ID)) {
        rc = AntGlobals.ANT_APPL_JAVA;
      } else if (sourceList.get(0).contains(AntGlobals.ANT_MASTER_SCRIPT_ID)) {
        rc = AntGlobals.ANT_APPL_MASTER;
      } else if (sourceList.get(0).contains(AntGlobals.ANT_UNITTEST_SCRIPT_ID)) {
        rc = AntGlobals.ANT_APPL_UNITTEST;
      }
    }
    return rc;
  }

  /**
   * Returns the resource's own name when it is a file in the project root whose script type is
   * recognized and equals type, ignoring case. Type "" accepts any recognized type. A resource
   * below the root, e.g. "scripts/deploy.xml" with two segments, gives "".
   */
  public static String getDeployFileName(IResource iResource, String type) {
    String rc = "";
    if (iResource == null || type == null) {
      return rc;
    }
    int segments = iResource.getProjectRelativePath().segmentCount();
    if (segments != 1) {
      return rc;
    }
    String projectName = iResource.getProject().getName();
    String fileName = iResource.getName();
    String typeName = AntFileSupport.getDeployFileType(projectName, fileName);
    if (!typeName.equals("")) {
      if (type.equals("") || type.equalsIgnoreCase(typeName)) {
        rc = fileName;
      }
    }
    return rc;
  }

  /**
   * Each of the three passes rescans from index 0 because earlier insertions shift positions. Each
   * list goes directly after the first line containing its start marker, and a missing marker
   * skips only that list. If any list is null, all three are skipped.
   */
  private static ArrayList<String> insertFilesetsIntoDeploySource(ArrayList<String> sourceList, ArrayList<String> insertRootdirList,
      ArrayList<String> insertProjectList, ArrayList<String> insertChangedList) {
    if (insertRootdirList == null || insertProjectList == null || insertChangedList == null) {
      return sourceList;
    }
    // reference project directory
    for (int index = 0; index < sourceList.size(); index++) {
      if (sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_PROJECT_REFERENCES_ROOT_START)) {
        sourceList.addAll(index + 1, insertRootdirList);
        break;
      }
    }
    // reference project files
    for (int index = 0; index < sourceList.size(); index++) {
      if (sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_PROJECT_FILES_START)) {
        sourceList.addAll(index + 1, insertProjectList);
        break;
      }
    }
    // reference changed files
    for (int index = 0; index < sourceList.size(); index++) {
      if (sourceList.get(index).contains(AntGlobals.ANT_DEPLOY_CHANGED_FILES_START)) {
        sourceList.addAll(index + 1, insertChangedList);
        break;
      }
    }
    return sourceList;
  }

  /**
   * Generates a Java user exit class from the template into the given project folder.
   */

  public static void generateUserExitTemplate(Shell shell, String projectName, String userExitTemplate, String userExit, String folder) {
    // All five strings must be non-empty. userExit is a dotted class name: "a.b.MyExit" gives
    // class "MyExit" and the line "package a.b;", while "MyExit" alone gives no package line.
    // Every line of the template has its three placeholders replaced. The result goes to
    // folder/MyExit.java, and the folder is created if absent. An existing file is overwritten
    // only after the user confirms in a dialog on shell.
    if (projectName == null || projectName.equals("") || userExitTemplate == null || userExitTemplate.equals("") || userExit == null || userExit.equals("") ||
        folder == null || folder.equals("")) {
      return;
    }
    // get class_name, compile statement, package_name
    int lastIndex = userExit.lastIndexOf(".");
    // With no dot lastIndex is -1, and the whole name becomes the class name. A trailing dot
    // leaves the class name empty and ends the method.
    String className = (lastIndex < userExit.length() ? userExit.substring(lastIndex + 1) : "");
    if (className.equals("")) {
      return;
    }
    String packageName = (lastIndex >= 0 ? userExit.substring(0, lastIndex) : "");
    if (packageName.length() > 0) {
      packageName = "package " + packageName + ";";
    }
    String javaCompile = "javac -cp com.zallador.naturalone.natural.ant_*.jar " + className + ".java";
    ArrayList<String> template = getScriptFromPackageAsListOfStrings(userExitTemplate);
    ArrayList<String> output = new ArrayList<String>();
    for (String t : template) {
      String o = t.replaceAll(AntGlobals.ANT_DEPLOY_USER_EXIT_PACKAGE_NAME, packageName).replaceAll(AntGlobals.ANT_DEPLOY_USER_EXIT_CLASS_NAME, className)
          .replaceAll(AntGlobals.ANT_DEPLOY_USER_EXIT_JAVA_COMPILE, javaCompile);
      output.add(o);
    }
    try {
      IFolder iFolder = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(folder);
      if (!iFolder.exists()) {
        // Only the last folder level is created. If a parent is missing, create throws, and the
        // catch below ends the method without writing.
        iFolder.create(false, false, null);
      }
      IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(folder).getFile(className + ".java");
      if (!iFile.exists()) {
        // use template
        writeListOfStringsToIFile(output, iFile);
      } else {
        if (AntDialogs.confirmOverwriteDialog(shell, projectName, folder + "/" + className + ".java")) {
          writeListOfStringsToIFile(output, iFile);
        }
      }
    } catch (Exception e) {
    }
  }

}
