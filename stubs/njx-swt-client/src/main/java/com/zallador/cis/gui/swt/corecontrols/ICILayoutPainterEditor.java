package com.zallador.cis.gui.swt.corecontrols;

/*
 * Stand-in: the callback interface of the NJX SWT client (see CIBrowserEclipsePlugin), which this
 * project does not have.
 */
/**
 * The editor that hosts the Layout Painter client: the client calls it back when the layout
 * changed, when the selected tag changed and after the model was refreshed.
 */
public interface ICILayoutPainterEditor
{
  /** The layout (and with it the dirty state) changed. */
  void inputChanged();

  /** Another tag was selected; its attributes are in the property cistagAttributes. */
  void refreshAttributes();

  /** The client applied a model refresh. */
  void modelRefreshed();
}
