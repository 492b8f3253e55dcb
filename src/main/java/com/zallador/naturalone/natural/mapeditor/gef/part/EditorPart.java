/*
 * Root edit part for the map editor's freeform graphical viewer.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;

public class EditorPart extends FreeformGraphicalRootEditPart {
}
