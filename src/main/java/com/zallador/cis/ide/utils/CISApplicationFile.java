/*
 * Holds a component folder's marker file as Java properties in memory. load replaces the in-memory
 * values with the file's content, and the setter changes memory only. write and create store the
 * values through the workspace API, so the workspace sees the change. getNatpath reports only what
 * was loaded or set, so load must run first to see the values already on disk.
 */
package com.zallador.cis.ide.utils;

import com.zallador.cis.ide.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The .cisapplication file that marks a folder as user interface component; it holds the
 * component's Natural source folder (natpath).
 */
public class CISApplicationFile
{
  public static final String FILE_NAME = ".cisapplication"; //$NON-NLS-1$
  private static final String NATPATH = "natpath"; //$NON-NLS-1$

  private final IFile m_file;
  /**
   * Holds the values between load and write; it is empty until load or setNatpath fills it.
   */
  private final Properties m_properties = new Properties();

  public CISApplicationFile(IFolder folder)
  {
    m_file = folder.getFile(FILE_NAME);
  }

  /**
   * @return the Natural source folder relative to the component, "" if none
   */
  public String getNatpath()
  {
    return m_properties.getProperty(NATPATH, ""); //$NON-NLS-1$
  }

  public void setNatpath(String natpath)
  {
    m_properties.setProperty(NATPATH, natpath);
  }

  public void load(IProgressMonitor monitor) throws CoreException
  {
    // Cleared first, so a missing file leaves no values from an earlier load.
    m_properties.clear();
    if (!m_file.exists())
      return;
    // getContents(true) reads the file even when the workspace is out of sync with the disk.
    try (InputStream in = m_file.getContents(true))
    {
      m_properties.load(in);
    }
    catch (IOException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Cannot read " + m_file.getFullPath(), e)); //$NON-NLS-1$
    }
  }

  public void write(IProgressMonitor monitor) throws CoreException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      // A null comment means Properties writes only its timestamp header line above the entries.
      m_properties.store(out, null);
    }
    catch (IOException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
    }
    // An existing file gets setContents and a new one is created; both calls pass force true, and
    // setContents keeps no local history copy.
    if (m_file.exists())
      m_file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
    else
      m_file.create(new ByteArrayInputStream(out.toByteArray()), true, monitor);
  }

  /**
   * Writes the file; an error is logged.
   */
  public void create(IProgressMonitor monitor)
  {
    try
    {
      write(monitor);
    }
    catch (CoreException e)
    {
      // Errors are logged rather than thrown, so callers carry on without the file.
      Activator.getDefault().getLog().log(e.getStatus());
    }
  }

  public void deleteFile()
  {
    try
    {
      // The null monitor means no progress is reported for the delete.
      if (m_file.exists())
        m_file.delete(true, null);
    }
    catch (CoreException e)
    {
      Activator.getDefault().getLog().log(e.getStatus());
    }
  }
}
