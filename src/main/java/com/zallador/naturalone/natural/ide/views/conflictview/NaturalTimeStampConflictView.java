package com.zallador.naturalone.natural.ide.views.conflictview;

import org.eclipse.ui.views.markers.MarkerSupportView;

/**
 * A very simple View class that uses a marker content generator extension
 * to create a series of content elements to display in the view.
 */

public class NaturalTimeStampConflictView extends MarkerSupportView
{
	public NaturalTimeStampConflictView()
	{
		// This id must match a contributed marker content generator, which supplies every entry
		// shown in this view.
		super("com.zallador.naturalone.natural.ide.marker.conflictcontentgenerator");
	}
}
