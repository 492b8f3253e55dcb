package com.zallador.naturalone.natural.execdebug.ui.memory;

import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.memory.provisional.AbstractAsyncTextRendering;

/**
 * @see NatUnicodeRenderingTypeDelegate
 */
@SuppressWarnings("restriction")
public class UnicodeRendering extends AbstractAsyncTextRendering
{
  /**
   * Unicode code pages: "UTF-16BE" is used for mainframe, "UTF-16LE" for all
   * other platforms
   */
  private static final String CODEPAGE_UTF16LE = "UTF-16LE";

  private static final String CODEPAGE_UTF16BE = "UTF-16BE";

  /**
   * Hidden by the createRendering of the delegate
   */
  public UnicodeRendering(String renderingId)
  {
    super(renderingId);
    
    // Set code page
    NatDebugThread natDebugThread = null;
    // A DebugException counts as having no active thread, and then no code page is set here.
    try
    {
      natDebugThread = NatDebugThread.getActiveThread();
    }
    catch (DebugException e)
    {
    }
    
    if (natDebugThread != null)
    {
      INaturalThread.ENdvType ndvType = natDebugThread.getNdvType();
      // Only MAINFRAME gets big-endian UTF-16. Every other NDV type falls through to
      // little-endian.
      switch (ndvType)
      {
      case MAINFRAME:
        setCodePage(CODEPAGE_UTF16BE);
        break;

      default:
        setCodePage(CODEPAGE_UTF16LE);
        break;
      }
      
    }
  }
}
