/*
 * Sends one command to the web application as a GET request and returns the HTTP status. Host and
 * port come from the internal Tomcat server through TomcatAccessUtil, and the context comes from
 * the last segment of the project's web application folder. The connection of the last execute
 * stays in a field until discard disconnects it, so one instance serves one command at a time.
 */
package com.zallador.cis.ide.utils;

import com.zallador.cis.ide.Activator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A command for the NJX server of a project, sent as HTTP request to its web
 * application (servlet/CISCommand?COMMAND=...&amp;parameter=value).
 */
public class CIServerCommand
{
  private final CISConfig m_config;
  private HttpURLConnection m_connection;

  public CIServerCommand(IProject project)
  {
    m_config = new CISConfig(project);
  }

  /**
   * @return the HTTP status of the answer, -1 if the server could not be reached
   */
  public int execute(String command, Map<String, Object> params)
  {
    try
    {
      // For a folder ending in webapps/cisnatural the context is cisnatural, which becomes the
      // first path segment of the request.
      String webapp = m_config.getWebappPath().lastSegment();
      StringBuilder url = new StringBuilder("http://").append(TomcatAccessUtil.getServerConnection()).append('/') //$NON-NLS-1$
          .append(webapp).append("/servlet/CISCommand?COMMAND=").append(URLEncoder.encode(command, StandardCharsets.UTF_8)); //$NON-NLS-1$
      // Every key and value is URL-encoded as UTF-8; String.valueOf turns a null value into the
      // text null.
      for (Map.Entry<String, Object> param : params.entrySet())
        url.append('&').append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
      m_connection = (HttpURLConnection) new URL(url.toString()).openConnection();
      // Waits at most 5 s to connect and 30 s for the answer; a timeout is an IOException and
      // leads to -1.
      m_connection.setConnectTimeout(5000);
      m_connection.setReadTimeout(30000);
      // getResponseCode sends the request and waits for the status line; the response body is
      // never read here.
      return m_connection.getResponseCode();
    }
    catch (IOException | ReflectiveOperationException e)
    {
      // Reflection failures mean the Tomcat server class or its methods could not be used. Like
      // network errors, they are only logged as a warning.
      Activator.getDefault().getLog().log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, "Command " + command + " not sent to the server", e)); //$NON-NLS-1$ //$NON-NLS-2$
      return -1;
    }
  }

  /**
   * Releases the connection of the last command.
   */
  public void discard()
  {
    if (m_connection != null)
      m_connection.disconnect();
    m_connection = null;
  }
}
