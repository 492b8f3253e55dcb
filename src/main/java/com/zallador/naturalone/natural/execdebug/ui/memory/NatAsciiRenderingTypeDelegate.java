/*
 * Memory rendering type delegate that creates a new AsciiRendering for each request, so each
 * rendering takes the active debug thread's code page when it is built.
 */
package com.zallador.naturalone.natural.execdebug.ui.memory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

/**
 * @see AsciiRendering
 */
@SuppressWarnings("restriction")
public class NatAsciiRenderingTypeDelegate implements IMemoryRenderingTypeDelegate
{
  @Override
  public IMemoryRendering createRendering(String renderingId) throws CoreException
  {
    return new AsciiRendering(renderingId);
  }
}
