/*
 * Shows each marker's "date" attribute as the column text, or an empty string when it is unset.
 */
package com.zallador.naturalone.natural.ide.marker;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class LastMsgDateMarkerField extends MarkerField
{
	@Override
	public String getValue(MarkerItem item)
	{
		return item.getAttributeValue("date", "");
	}
}
