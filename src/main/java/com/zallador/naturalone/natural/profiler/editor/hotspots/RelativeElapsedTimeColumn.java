/*
 * Renders a hot spot's elapsed time as a percentage of the session's overall elapsed time, reusing
 * the elapsed-time column with its own label provider, which the constructor hands to the base
 * class.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import org.eclipse.jface.viewers.ViewerCell;

public class RelativeElapsedTimeColumn extends ElapsedTimeColumn
{
	private static class RelativeElapsedTimeLabelProvider extends AbstractCellLabelProvider
	{
		public RelativeElapsedTimeLabelProvider(final ISessionProvider sessionProvider)
		{
			super(sessionProvider);
		}

		@Override
		protected void setText(ViewerCell cell, final IHotSpot hotSpot)
		{
			String text;
			double eventTime = hotSpot.getTime();
			double completeTime = getOverallElapsedTime();
			double relativeTime = eventTime / completeTime;
			if (completeTime > 0.0)
			{
				// Shares under 0.1 percent print as a fixed "<  0.1%", so 0.4 ms of 1000 ms
				// (0.04%) shows that way; otherwise the width of 5 pads the number, so a ratio of
				// 0.253 prints " 25.3%", and a total that is not positive prints "-".
				if (relativeTime * 100.0 < 0.1)
				{
					text = String.format("<%5.1f%%", 0.1);
				}
				else
				{
					text = String.format("%5.1f%%", relativeTime * 100.0);
				}
			}
			else
			{
				text = "-";
			}
			cell.setText(text);
		}
	}

	public RelativeElapsedTimeColumn(final IHotSpotLayout layout)
	{
		super(layout, new RelativeElapsedTimeLabelProvider(layout.getSessionProvider()));
	}
}
