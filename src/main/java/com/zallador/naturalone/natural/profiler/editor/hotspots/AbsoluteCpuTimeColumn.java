/*
 * Hot-spot tree column that shows each node's raw CPU time as a locale-formatted number. It
 * inherits the name "CPU Time" and the descending CPU-time comparator from CpuTimeColumn. Its
 * nested label provider reads the session total through the layout's session provider.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.ibm.icu.text.NumberFormat;
import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Locale;

import org.eclipse.jface.viewers.ViewerCell;

public class AbsoluteCpuTimeColumn extends CpuTimeColumn {

	private static class AbsoluteCpuTimeLabelProvider extends AbstractCellLabelProvider {

		/**
		 * Each provider instance has one formatter, built from the default locale when the
		 * provider is created.
		 */
		private NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

		public AbsoluteCpuTimeLabelProvider(ISessionProvider sessionProvider) {
			super(sessionProvider);
		}

		@Override
		protected void setText(ViewerCell cell, IHotSpot element) {
			long cpuTime = element.getCpuTime();
			// A dash replaces the value whenever the session's overall CPU time is zero or
			// negative, even if this node's own value is nonzero. Otherwise, 1234567 prints as
			// 1,234,567 under an English default locale, for example.
			cell.setText(getOverallCpuTime() > 0 ? nf.format(cpuTime) : "-");
		}

	}

	public AbsoluteCpuTimeColumn(IHotSpotLayout layout) {
		super(layout, new AbsoluteCpuTimeLabelProvider(layout.getSessionProvider()));
	}

}
