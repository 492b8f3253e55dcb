/*
 * Produces script lines for each referenced project, numbered by seq: a property holding the
 * project's root directory, then a fileset under Natural-Libraries that reads that property. Both
 * calls for one project must use the same seq.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Script lines for the projects that a deploy script references: a root directory property per
 * project and the filesets of its Natural sources (all or only the changed ones).
 */
public class AntTemplateProjectReferences {

  private AntTemplateProjectReferences() {
  }

  /**
   * @return the property line with the root directory of the referenced project number seq
   */
  public static ArrayList<String> getRootdirSettings(String projectName, int seq) {
    ArrayList<String> rc = new ArrayList<String>();
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    IPath location = project.getLocation();
    // A project without a location falls back to a sibling of the script's base directory, for
    // example ${basedir}/../P.
    String dir = location != null ? location.toPortableString() : "${basedir}/../" + projectName;
    // With seq 2 the property is reference.rootdir.2, which the fileset of the same seq reads.
    rc.add("  <property name=\"reference.rootdir." + seq + "\" location=\"" + dir + "\"/>");
    return rc;
  }

  /**
   * @param changedOnly
   *          true for the fileset of the files changed since the last deployment
   * @return the fileset lines of the Natural sources of the referenced project number seq
   */
  public static ArrayList<String> getFilesetSettings(String projectName, boolean changedOnly, int seq) {
    ArrayList<String> rc = new ArrayList<String>();
    rc.add("    <fileset dir=\"${reference.rootdir." + seq + "}\" includes=\"Natural-Libraries/**\">");
    if (changedOnly) {
      // The Ant modified selector keeps only files that differ from the cache, and with update it
      // writes the new state back to the cache.
      rc.add("      <modified update=\"true\" cache=\"propertyfile\">");
      // Each project has its own cache file next to the script, such as .deploy-P.cache for
      // project P.
      rc.add("        <param name=\"cache.cachefile\" value=\"${basedir}/.deploy-" + projectName + ".cache\"/>");
      rc.add("      </modified>");
    }
    rc.add("    </fileset>");
    return rc;
  }
}
