/*
 * Builds an ASCII memory rendering whose code page is the default code page of the active Natural
 * debug thread, looked up once at construction.
 */
package com.zallador.naturalone.natural.execdebug.ui.memory;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.views.memory.renderings.ASCIIRendering;

/**
 * @see NatAsciiRenderingTypeDelegate
 */
@SuppressWarnings("restriction")
public class AsciiRendering extends ASCIIRendering
{
  public AsciiRendering(String renderingId)
  {
    super(renderingId);

    // Set code page
    NatDebugThread natDebugThread = null;
    // If the lookup throws a DebugException, the thread stays null and the inherited code page is
    // kept.
    try
    {
      natDebugThread = NatDebugThread.getActiveThread();
    }
    catch (DebugException e)
    {
    }

    if (natDebugThread != null)
    {
      IPalProperties palProperties = natDebugThread.getPalProperties();
      String codePage = palProperties.getDefaultCodePage();
      setCodePage(codePage);
    }
  }
}
