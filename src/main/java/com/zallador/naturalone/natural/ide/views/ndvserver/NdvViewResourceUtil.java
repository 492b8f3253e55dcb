/*
 * Looks up an operating-system description and icon for a resource file extension and caches both
 * in a static list, so each extension is probed once. getResourceDescription searches the cache
 * and, on a miss, probes the system through an empty temporary file with that suffix.
 * getResourceImage only reads entries that earlier description lookups cached.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Utility class that stores the description and icon for resource file
 * extensions.
 */
public class NdvViewResourceUtil {

  /**
   * Created lazily by initList; getResourceImage never creates it and returns null until a lookup
   * has run.
   */
  static ArrayList<NdvViewResourceInfo> resList = null;

  /**
   * Utility private constructor
   */
  private NdvViewResourceUtil() {
  }

  private static void initList() {
    if (resList == null) {
      resList = new ArrayList<NdvViewResourceInfo>();
    }
  }

  /**
   * @param extension
   */
  private static String searchExtension(String extension) {
    for (int i = 0; i < resList.size(); i++) {
      if (extension.equals(resList.get(i).getExtension())) {
        return (resList.get(i)).getSystemTypeDesc();
      }
    }
    return null;
  }

  /**
   * @param extension
   */
  private static int searchExtensionIndex(String extension) {
    for (int i = 0; i < resList.size(); i++) {
      if (extension.equals(resList.get(i).getExtension())) {
        return i;
      }
    }
    return -1;
  }

  private static String addExtension(String extension) {
    try {
      // The suffix includes the dot, e.g. ".txt", so the system sees a file of that type. An
      // IOException skips caching and returns "File", so the probe is tried again on the next
      // call.
      File temp = File.createTempFile("nfn411", extension); //$NON-NLS-1$

      FileSystemView fs = FileSystemView.getFileSystemView();
      NdvViewResourceInfo elem = new NdvViewResourceInfo();
      elem.setExtension(extension);

      // get/create the description for this extension
      String fileDescription = fs.getSystemTypeDescription(temp);
      if (fileDescription == null) {
        fileDescription = extension + " Files"; //$NON-NLS-1$
      }
      elem.setSystemTypeDesc(fileDescription);

      // get the icon, if not found, then use the default icon.
      if (extension.length() > 1) {
        // The program lookup takes the extension without its dot, which is why a bare "." is
        // skipped.
        Program prog = Program.findProgram(extension.substring(1));
        if (prog != null) {
          // the image data is only read if there is a current display
          if (Display.getCurrent() != null) {
            ImageData imageData = prog.getImageData();
            if (imageData != null) {
              elem.setSystemImage(ImageDescriptor.createFromImageData(imageData));
            }
          }
        }
      }

      // Falls back to the registered default image when no program or image data was found. The
      // entry is cached either way, so a fallback chosen away from a display thread stays for
      // later lookups.
      if (elem.systemImg == null) {
        elem.setSystemImage(NaturalCommonPlugin.getDefault().getImageRegistry().getDescriptor(
            "RESOURCES")); //$NON-NLS-1$
      }

      try {
        temp.delete();
      } catch (Exception e) {
      }

      resList.add(elem);
      return elem.getSystemTypeDesc();
    } catch (IOException e) {
    }
    return "File"; //$NON-NLS-1$
  }

  /**
   * @return the ext/filter part of a resource name, otherwise "."
   */
  public static String getExtensionFromName(String objectName) {
    String extension = "."; //$NON-NLS-1$
    initList();
    // Scans from the end so the last dot wins: "report.tar.gz" gives ".gz", and a name without a
    // dot gives ".".
    for (int i = objectName.length() - 1; i >= 0; i--) {
      if (objectName.charAt(i) == '.') {
        extension = objectName.substring(i);
        break;
      }
    }
    return extension;
  }

  public static String getResourceDescription(String extension) {
    String resProgId = null;

    initList();
    resProgId = searchExtension(extension);

    if (resProgId == null) {
      resProgId = addExtension(extension);
    }
    return resProgId;
  }

  public static ImageDescriptor getResourceImage(String filter) {
    String extension = null;
    // Uses the same last-dot scan, but a filter without a dot yields null, and so does an
    // extension that is not yet cached.
    for (int i = filter.length() - 1; i >= 0; i--) {
      if (filter.charAt(i) == '.') {
        extension = filter.substring(i);
        break;
      }
    }

    if (extension != null && resList != null) {
      int index = searchExtensionIndex(extension);
      if (index != -1) {
        return (resList.get(index)).getSystemImage();
      }
    }
    return null;
  }
}
