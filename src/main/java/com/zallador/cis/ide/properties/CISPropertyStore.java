/*
 * Reads and writes string settings in this plug-in's project-scoped preference node. Each write
 * flushes the node at once, so a value is persisted before setPropertyValue returns or throws.
 */
package com.zallador.cis.ide.properties;

import com.zallador.cis.ide.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The Ajax developer settings of a project, kept in the project's preferences
 * (.settings/com.zallador.cis.ide.prefs).
 */
public class CISPropertyStore
{
  private final IEclipsePreferences m_node;

  public CISPropertyStore(IProject project)
  {
    m_node = new ProjectScope(project).getNode(Activator.PLUGIN_ID);
  }

  /**
   * @return the value of the setting, null if not set
   */
  public String getPropertyValue(String name)
  {
    return m_node.get(name, null);
  }

  /**
   * Stores the setting; null removes it.
   */
  public void setPropertyValue(String name, String value) throws BackingStoreException
  {
    // A null value removes the key rather than storing it, so getPropertyValue returns null again
    // afterwards.
    if (value == null)
      m_node.remove(name);
    else
      m_node.put(name, value);
    m_node.flush();
  }
}
