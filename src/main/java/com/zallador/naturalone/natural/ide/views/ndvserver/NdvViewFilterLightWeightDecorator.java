/*
 * Puts the filter overlay icon on system-file and library nodes of the server view when a filter
 * is assigned to them in their connection's environment. It subscribes to filter-setting changes
 * in its constructor and unsubscribes in dispose. Each change is forwarded to the registered
 * label-provider listeners so the viewer decorates that node again. Lookups go through an
 * NdvViewFilterUtil that is built lazily and rebuilt when the filter count it reports has changed.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

public class NdvViewFilterLightWeightDecorator implements ILightweightLabelDecorator, INdvViewFilterListener {
	
	private NdvViewFilterUtil filterUtil = null;
	/**
	 * Key under which the overlay image is looked up in the plugin's image registry.
	 */
	private final static String FILTER = "FILTER";
	/**
	 * Static, so the last count seen is shared by every instance of this decorator, while each
	 * instance keeps its own filterUtil.
	 */
	private static int filterCount = 0;

	/**
	 * List of ILabelProviderListener that registered to receive events from
	 * this LabelProvider.
	 */
	private final List<ILabelProviderListener> listenerList = new ArrayList<ILabelProviderListener>();
	
	public NdvViewFilterLightWeightDecorator() {
		AbstractNdvBase.addFilterListener(this);
	}
	
	public Image decorateImage(Image image, Object element) {
		return null;
	}

	public String decorateText(String text, Object element) {
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
		if (!listenerList.contains(listener)) {
			listenerList.add(listener);
		}
	}

	public void dispose() {
		AbstractNdvBase.removeFilterListener(this);
	}

	/**
	 * Returning false means no property change triggers redecoration; updates arrive through
	 * filterSettingChanged instead.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Creates the helper on first use. Afterwards, a NdvViewFilterUtil.getCount() that differs
	 * from the recorded count is taken as a change in filters, so a fresh helper replaces the old
	 * one and the new count is stored.
	 */
	private void loadFilterUtil() {
		if(filterUtil == null) {
				filterUtil = new NdvViewFilterUtil();
				filterCount = NdvViewFilterUtil.getCount();
		} else if(filterCount != NdvViewFilterUtil.getCount()) {
			filterUtil = new NdvViewFilterUtil();
			filterCount = NdvViewFilterUtil.getCount();
		}
	}
	
	/**
	 * Elements that are neither system files nor libraries get no overlay. A library is checked
	 * against its environment, its system file and its library, and a system file against its
	 * environment alone.
	 */
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof INdvSystemFile)
		{
			ImageDescriptor descriptor = null;
			loadFilterUtil();

			INdvSystemFile systemFile = (INdvSystemFile) element;
			IPalTypeSystemFile ndvSystemFile = systemFile.getSystemFile();
			boolean hasFilter = filterUtil.hasFilter(systemFile
				.getNaturalServer().getNdvConnection().getEnvironment(),
				ndvSystemFile);
			if (hasFilter)
			{
				ImageRegistry registry = NaturalCommonPlugin.getDefault()
					.getImageRegistry();
				descriptor = registry.getDescriptor(FILTER); //$NON-NLS-1$

				decoration.addOverlay(descriptor);
			}
		}
		else if (element instanceof INdvLibrary)
		{
			ImageDescriptor descriptor = null;
			loadFilterUtil();

			INdvLibrary library = (INdvLibrary) element;
			boolean hasFilter = filterUtil.hasFilter(library.getNaturalServer()
				.getNdvConnection().getEnvironment(), library
				.getSystemFile(), library.getLibrary());
			if (hasFilter)
			{
				ImageRegistry registry = NaturalCommonPlugin.getDefault()
					.getImageRegistry();
				descriptor = registry.getDescriptor(FILTER);

				decoration.addOverlay(descriptor);
			}
		}
	}

	@Override
	public void filterSettingChanged(INdvBase node) {
		// The event carries the changed node as its element, so listeners such as the viewer can
		// redecorate that node.
		LabelProviderChangedEvent changedEvent = new LabelProviderChangedEvent(
				this, node);
		for (ILabelProviderListener labelProviderListener : listenerList) {
			labelProviderListener.labelProviderChanged(changedEvent);
		}
	}
}
