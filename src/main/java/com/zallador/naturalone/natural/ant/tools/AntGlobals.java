/*
 * Holds the string constants shared by the deploy-script code: bundle paths and workspace names of
 * the script templates, project nature ids, application type names, and the marker lines that
 * AntFileSupport searches for. Lookups use String.contains on each line, so the markers and ids
 * work only when the template files contain exactly the same text. The script ids are matched
 * against a script's first line only.
 */
package com.zallador.naturalone.natural.ant.tools;

/**
 * AntGlobals basically contains id's only.
 */
public class AntGlobals {

  // Plug-in ID
  public static final String PLUGIN_ID = "com.zallador.naturalone.natural.ant";

  // Ant script and configuration files
  public static final String ANT_MASTER_SCRIPT_SOURCE = "/scripts/masterdeploy.xml";
  /**
   * Scripts have a *_SOURCE path inside the plugin bundle, which is passed to
   * AntFileSupport.getPluginURL, and a *_NAME used as the file name in the project.
   * getDefaultDeployFile returns the NAME constants for Natural, Ajax and Java.
   */
  public static final String ANT_MASTER_SCRIPT_NAME = "masterdeploy.xml";
  public static final String ANT_JAVA_SCRIPT_SOURCE = "/scripts/javadeploy.xml";
  public static final String ANT_JAVA_SCRIPT_NAME = "javadeploy.xml";
  public static final String ANT_JAVA_SCRIPT_BASE_NAME = "javadeploy";
  public static final String ANT_JAVA_CONFIG_NAME = ".javadeploy";
  public static final String ANT_AJAX_SCRIPT_SOURCE = "/scripts/wardeploy.xml";
  public static final String ANT_AJAX_SCRIPT_SOURCE_UI = "/scripts/uideploy.xml";
  public static final String ANT_AJAX_SCRIPT_NAME = "wardeploy.xml";
  public static final String ANT_AJAX_SCRIPT_BASE_NAME = "wardeploy";
  public static final String ANT_AJAX_CONFIG_NAME = ".wardeploy";
  public static final String ANT_NATURAL_SCRIPT_SOURCE = "/scripts/deploy.xml";
  public static final String ANT_NATURAL_SCRIPT_NAME = "deploy.xml";
  public static final String ANT_NATURAL_SCRIPT_BASE_NAME = "deploy";
  public static final String ANT_NATURAL_CONFIG_NAME = ".deploy";
  public static final String ANT_TESTING_SCRIPT_SOURCE = "/scripts/unittest.xml";
  public static final String ANT_TESTING_SCRIPT_SOURCE_SUBSERV = "/scripts/unittest_subserv.xml";
  public static final String ANT_TESTING_SCRIPT_NAME = "unittest.xml";

  // Eclipse project natures
  public static final String ANT_NATURE_NATURAL = "naturalNature";
  /**
   * checkProjectForNatures matches these as case-insensitive substrings of full nature ids, so
   * these short forms match longer qualified ids.
   */
  public static final String ANT_NATURE_AJAX = "CISNature";
  public static final String ANT_NATURE_JAVA = "javanature";

  // Application types
  public static final String ANT_APPL_NATURAL = "Natural";
  public static final String ANT_APPL_AJAX = "Ajax";
  public static final String ANT_APPL_JAVA = "Java";
  public static final String ANT_APPL_MASTER = "Master";
  public static final String ANT_APPL_UNITTEST = "UnitTest";

  // Borders for properties in (master) deploy scripts
  public static final String ANT_DEPLOY_PROPERTIES_START = "### ANT_DEPLOY_PROPERTIES_START ###";
  public static final String ANT_DEPLOY_PROPERTIES_END = "### ANT_DEPLOY_PROPERTIES_END ###";

  // Script identification
  public static final String ANT_NATURAL_SCRIPT_ID = "<!-- ANT_NATURAL_SCRIPT (do not remove) -->";
  public static final String ANT_AJAX_SCRIPT_ID = "<!-- ANT_AJAX_SCRIPT (do not remove) -->";
  public static final String ANT_JAVA_SCRIPT_ID = "<!-- ANT_JAVA_SCRIPT (do not remove) -->";
  public static final String ANT_MASTER_SCRIPT_ID = "<!-- ANT_MASTER_SCRIPT (do not remove) -->";
  public static final String ANT_UNITTEST_SCRIPT_ID = "<!-- ANT_UNITTEST_SCRIPT (do not remove) -->";

  // STEPLIB data separators
  public static final String STEPLIB_DATA_SEPARATOR = ";";
  public static final String STEPLIB_LIBRARY_SEPARATOR = "!;!";
  public static final String REFERENCE_PROJECT_SEPARATOR = ":";

  // Project references (project / changed files) borders
  public static final String ANT_DEPLOY_PROJECT_FILES_START = "### ANT_DEPLOY_PROJECT_FILES_START ###";
  public static final String ANT_DEPLOY_PROJECT_FILES_END = "### ANT_DEPLOY_PROJECT_FILES_END ###";
  public static final String ANT_DEPLOY_CHANGED_FILES_START = "### ANT_DEPLOY_CHANGED_FILES_START ###";
  public static final String ANT_DEPLOY_CHANGED_FILES_END = "### ANT_DEPLOY_CHANGED_FILES_END ###";
  public static final String ANT_DEPLOY_PROJECT_REFERENCES_ROOT_START = "### ANT_DEPLOY_PROJECT_REFERENCES_ROOT_START ###";
  public static final String ANT_DEPLOY_PROJECT_REFERENCES_ROOT_END = "### ANT_DEPLOY_PROJECT_REFERENCES_ROOT_END ###";

  // Ant One version
  public static final String ANT_ONE_VERSION = "9.3.1.0";

  // User exit template support
  public static final String ANT_DEPLOY_USER_EXIT_TEMPLATE_FILE = "/scripts/userexit.tpl";
  /**
   * Placeholders in the user exit template. generateUserExitTemplate replaces every occurrence of
   * each one with replaceAll, on every template line.
   */
  public static final String ANT_DEPLOY_USER_EXIT_CLASS_NAME = "###user_exit_class_name###";
  public static final String ANT_DEPLOY_USER_EXIT_PACKAGE_NAME = "###user_exit_package_name###";
  public static final String ANT_DEPLOY_USER_EXIT_JAVA_COMPILE = "###user_exit_java_compile###";

  // empty string
  public static final String ANT_EMPTY_STRING = "";
}
