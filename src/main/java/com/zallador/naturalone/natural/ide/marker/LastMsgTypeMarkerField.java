/*
 * Shows each marker's "type" attribute as the column text, or an empty string when it is unset.
 */
package com.zallador.naturalone.natural.ide.marker;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class LastMsgTypeMarkerField extends MarkerField
{
	@Override
	public String getValue(MarkerItem item)
	{
		return item.getAttributeValue("type", "");
	}
}
