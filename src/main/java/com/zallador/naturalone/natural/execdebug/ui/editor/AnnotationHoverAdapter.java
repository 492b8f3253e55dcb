/*
 * Supplies a ruler annotation hover whose getHoverInfo returns null for every line, so no hover
 * text is shown.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

public class AnnotationHoverAdapter implements IAnnotationHover
{

  public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber)
  {
    return null;
  }

}
