/*
 * Static helpers for archiving, copying and workspace queries used by the deploy tooling. The two
 * copy methods handle errors differently: the File overload lets IOException propagate, while the
 * URL overload returns without notice. getResourcesByTypeByPattern combines a regex name filter
 * with AntFileSupport.getDeployFileType, which reads the first line of each candidate file.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * AntTools contains common basic functions.
 */
public class AntTools {

  /**
   * Writes each listed file as one entry named by its base name only, so directory structure is
   * lost. Two inputs with the same base name make putNextEntry throw ZipException. A null argument
   * does nothing. The 2048-byte buffer is reused for every entry.
   */
  public static void zipArchive(String archiveName, String[] fileNameArray) throws IOException {
    if (archiveName == null || fileNameArray == null) {
      return;
    }
    int BUFFERSIZE = 2048;
    byte data[] = new byte[BUFFERSIZE];
    BufferedInputStream origin = null;
    FileOutputStream dest = new FileOutputStream(archiveName);
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
    for (String fileName : fileNameArray) {
      FileInputStream fi = new FileInputStream(fileName);
      origin = new BufferedInputStream(fi, BUFFERSIZE);
      ZipEntry entry = new ZipEntry(new File(fileName).getName());
      out.putNextEntry(entry);
      int count;
      while ((count = origin.read(data, 0, BUFFERSIZE)) != -1) {
        out.write(data, 0, count);
      }
      // putNextEntry closes the previous entry, so only the input stream needs closing per file.
      // out.close() finishes the last entry and writes the archive directory.
      origin.close();
    }
    out.close();
  }

  /**
   * Copies the file with a single transferTo call from position 0; out is created or truncated
   * first. IOException propagates to the caller. The try-with-resources streams also close their
   * channels, and closing an already-closed channel has no effect.
   */
  public static void copyFile(File in, File out) throws IOException {
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try (FileInputStream fileInputStream = new FileInputStream(in); FileOutputStream fileOutputStream = new FileOutputStream(out)) {
      inChannel = fileInputStream.getChannel();
      outChannel = fileOutputStream.getChannel();
      inChannel.transferTo(0, inChannel.size(), outChannel);
    } catch (IOException e) {
      throw e;
    } finally {
      if (inChannel != null) {
        inChannel.close();
      }
      if (outChannel != null) {
        outChannel.close();
      }
    }
  }

  /**
   * Copies the resource behind the URL byte by byte, replacing targetScriptFile. A null URL or any
   * IOException returns without notice.
   */
  public static void copyFile(URL sourceScriptUrl, File targetScriptFile) {
    if (sourceScriptUrl == null) {
      return;
    }
    try {
      BufferedInputStream is = new BufferedInputStream(sourceScriptUrl.openStream());
      FileOutputStream os = new FileOutputStream(targetScriptFile);
      int ch;
      while ((ch = is.read()) != -1) {
        os.write(ch);
      }
      is.close();
      os.flush();
      os.close();
    } catch (IOException e) {
    }
  }

  /**
   * Returns true as soon as any project nature id contains any requested nature, ignoring case;
   * e.g. "javanature" matches "org.eclipse.jdt.core.javanature". A CoreException from
   * getDescription, for example on a closed project, yields false. The outer break stops the
   * search after the first match.
   */
  public static boolean checkProjectForNatures(IProject iProject, String[] natures) {
    boolean rc = false;
    if (iProject == null || natures == null) {
      return rc;
    }
    try {
      String[] projectNatures = iProject.getDescription().getNatureIds();
      for (String projectNature : projectNatures) {
        for (String nature : natures) {
          if (projectNature.toLowerCase().contains(nature.toLowerCase())) {
            rc = true;
            break;
          }
        }
        if (rc) {
          break;
        }
      }
    } catch (CoreException e) {
    }
    return rc;
  }

  /**
   * pattern must match the whole file name as a regex, e.g. ".*\\.xml". A null type accepts every
   * matching file; otherwise the file's detected script type must equal type, ignoring case. Only
   * direct project members are scanned.
   */
  public static IResource[] getResourcesByTypeByPattern(String project, String type, String pattern, int level) {
    ArrayList<IResource> rc = new ArrayList<IResource>();
    if (project == null || project.equals("")) {
      return rc.toArray(new IResource[0]);
    }
    IProject iProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
    try {
      for (IResource iResource : iProject.members()) {
        // isFile ...
        if (iResource.getType() == IResource.FILE) {
          // level 1 = files in the project root
          int segmentCount = iResource.getFullPath().segmentCount();
          // Full paths start with the project segment, so "/p/deploy.xml" has 2 segments and
          // matches level 1. Level 0 turns the depth check off.
          if (level == 0 || segmentCount - 1 == level) {
            String name = iResource.getName();
            if (name.matches(pattern)) {
              if (null != type) {
                if (type.equalsIgnoreCase(AntFileSupport.getDeployFileType(project, name))) {
                  rc.add(iResource);
                }
              } else {
                rc.add(iResource);
              }
            }
          }
        }
      }
    } catch (CoreException e) {
    }
    return rc.toArray(new IResource[0]);
  }

}
