/*
 * Keeps a component's editor settings as Java properties in a file in the component folder, using
 * plain java.io at the folder's file system location. The constructor loads once, and load
 * replaces the values only after a complete read. discard empties memory, and save writes the file
 * and then refreshes the folder so the workspace notices it.
 */
package com.zallador.cis.ide.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The editor settings of a user interface component (.cisEditorConfig in its folder): the Java
 * source folder and whether the component brings its own cisconfig.xml.
 */
public class EditorConfig
{
  public static final String FILE_NAME = ".cisEditorConfig"; //$NON-NLS-1$
  private static final String SOURCE_DIR = "sourceDir"; //$NON-NLS-1$
  private static final String USE_UI_CISCONFIG = "useUICisconfig"; //$NON-NLS-1$

  private final IFolder m_folder;
  /**
   * Replaced as a whole by load and discard, never changed in place by them.
   */
  private Properties m_properties = new Properties();

  /**
   * Reads the settings if the component has them.
   */
  public EditorConfig(IFolder appFolder)
  {
    m_folder = appFolder;
    try
    {
      // A missing or unreadable file leaves empty settings, so the getters return their defaults.
      load();
    }
    catch (IOException e)
    {
      // no settings yet
    }
  }

  private File getFile()
  {
    return new File(m_folder.getLocation().toFile(), FILE_NAME);
  }

  /**
   * @throws IOException if the settings cannot be read
   */
  public void load() throws IOException
  {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(getFile()))
    {
      properties.load(in);
    }
    // Assigned only after a successful read, so a failing load keeps the former values.
    m_properties = properties;
  }

  /**
   * Forgets the settings read.
   */
  public void discard()
  {
    m_properties = new Properties();
  }

  /**
   * Writes the settings into the component folder.
   */
  public void save() throws IOException, CoreException
  {
    try (OutputStream out = new FileOutputStream(getFile()))
    {
      m_properties.store(out, null);
    }
    // The file was written outside the workspace API, so refreshing the folder's direct children
    // makes the resource tree see it.
    m_folder.refreshLocal(IResource.DEPTH_ONE, null);
  }

  /**
   * @return the absolute Java source folder, "" if not set
   */
  public String getSourceDir()
  {
    return m_properties.getProperty(SOURCE_DIR, ""); //$NON-NLS-1$
  }

  public void setSourceDir(String sourceDir)
  {
    m_properties.setProperty(SOURCE_DIR, sourceDir);
  }

  public boolean getUseUICisconfig()
  {
    // A missing value or anything other than true, in any letter case, reads as false.
    return Boolean.parseBoolean(m_properties.getProperty(USE_UI_CISCONFIG));
  }

  public void setUseUICisconfig(boolean use)
  {
    m_properties.setProperty(USE_UI_CISCONFIG, String.valueOf(use));
  }
}
