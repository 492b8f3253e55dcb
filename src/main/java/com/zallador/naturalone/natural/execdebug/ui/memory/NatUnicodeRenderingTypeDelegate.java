/*
 * Memory rendering type delegate that creates a new UnicodeRendering for each request, which picks
 * UTF-16BE for a mainframe debug thread and UTF-16LE otherwise.
 */
package com.zallador.naturalone.natural.execdebug.ui.memory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

/**
 * @see UnicodeRendering
 */
@SuppressWarnings("restriction")
public class NatUnicodeRenderingTypeDelegate implements IMemoryRenderingTypeDelegate
{
  @Override
  public IMemoryRendering createRendering(String renderingId) throws CoreException
  {
    return new UnicodeRendering(renderingId);
  }
}
