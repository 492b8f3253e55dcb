/*
 * Base of the map editor's tooltips, built on the JFace tooltip; with manualActivation true, a
 * tooltip shows only when it is shown explicitly, not on hover.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the tooltips of the map editor: a JFace tooltip on a control whose content the subclass
 * builds.
 */
public abstract class AbstractToolTipBase extends ToolTip
{
    public AbstractToolTipBase(Control control, int style, boolean manualActivation)
    {
        super(control, style, manualActivation);
    }
}
