/*
 * Hot-spot tree column that shows each node's raw elapsed time as a locale-formatted number. It
 * inherits the name "Elapsed Time" and the descending time comparator from ElapsedTimeColumn. The
 * nested provider checks the session-wide total before printing.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.ibm.icu.text.NumberFormat;
import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Locale;

import org.eclipse.jface.viewers.ViewerCell;

public class AbsoluteElapsedTimeColumn extends ElapsedTimeColumn {

	private static class AbsoluteElapsedTimeLabelProvider extends AbstractCellLabelProvider {

		/**
		 * The formatter is created per provider from the default locale in effect at construction.
		 */
		private NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

		public AbsoluteElapsedTimeLabelProvider(ISessionProvider sessionProvider) {
			super(sessionProvider);
		}

		@Override
		protected void setText(ViewerCell cell, IHotSpot element) {
			long elapsedTime = element.getTime();
			// If the session's overall elapsed time is not positive, every cell shows "-".
			// Otherwise a node time of 98765 prints as 98,765 under an English default locale.
			cell.setText(getOverallElapsedTime() > 0 ? nf.format(elapsedTime) : "-");
		}

	}

	public AbsoluteElapsedTimeColumn(IHotSpotLayout layout) {
		super(layout, new AbsoluteElapsedTimeLabelProvider(layout.getSessionProvider()));
	}

}
