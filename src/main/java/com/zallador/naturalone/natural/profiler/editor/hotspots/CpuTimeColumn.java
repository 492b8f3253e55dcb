/*
 * Abstract base for CPU-time hot-spot columns. It fixes the name "CPU Time" and a comparator over
 * getCpuTime, and leaves the label provider to subclasses such as AbsoluteCpuTimeColumn.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;

public abstract class CpuTimeColumn extends AbstractHotSpotColumn {

	private static class CpuTimeComparator implements Comparator<IHotSpot> {

		public int compare(IHotSpot o1, IHotSpot o2) {
			// The arguments are swapped, so higher CPU time sorts first. For example, 500 against
			// 200 gives Long.compare(200, 500), which is negative, so the 500 node comes first.
			return Long.compare(o2.getCpuTime(), o1.getCpuTime());
		}

	}

	public CpuTimeColumn(IHotSpotLayout view, CellLabelProvider labelProvider) {
		super(view, "CPU Time", labelProvider, new CpuTimeComparator());
	}

}
