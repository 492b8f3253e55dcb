/*
 * Shows each marker's "location" attribute as the column text and, for two exact location texts,
 * puts the plugin's registered warning image in the cell.
 */
package com.zallador.naturalone.natural.ide.marker;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class LastMsgLocationMarkerField extends MarkerField
{
	@Override
	public String getValue(MarkerItem item)
	{
		return item.getAttributeValue("location", "");
	}

	private Image getImage(MarkerItem item)
	{
		String path = item.getAttributeValue("location", "");
		Image image = null;
		// Matching is exact and case-sensitive, and any other location, including an unset one
		// read as an empty string, leaves the image null.
		if (path.equals("not found in workspace!") || path.equals("runtime environment!"))
		{
			image = NaturalCommonPlugin.getDefault().getImageRegistry().get("LASTMSG_WRN");
		}
		return image;
	}

	@Override
	public void update(ViewerCell cell)
	{
		super.update(cell);
		MarkerItem item = (MarkerItem) cell.getElement();
		// Setting the image after super.update means this image replaces whatever image the base
		// update left on the cell.
		cell.setImage(annotateImage(item, getImage(item)));
	}
}
