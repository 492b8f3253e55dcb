/*
 * Adds one "Reason" row under the "General" category to the rows a monitor pause event already
 * gets from the data-collecting event property source. getPropertyDescriptorList appends a
 * descriptor keyed "PAUSE_REASON" to the inherited list. getPropertyValue answers that same key
 * from the event's reason label and passes every other key to the superclass. The key string must
 * stay identical in both methods, or the row falls through to whatever the superclass returns for
 * an unknown id.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class MonitorPauseEventPropertySource<E extends IMonitorPauseEvent>
		extends DataCollectingEventPropertySource<E> {

	protected static final String REASON_CAPTION = "Reason";
	protected static final String REASON_DESCRIPTION = "Reason for monitor pause";

	public MonitorPauseEventPropertySource(E element) {
		super(element);
	}

	public MonitorPauseEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;
		descriptor = new PropertyDescriptor("PAUSE_REASON", REASON_CAPTION);
		descriptor.setCategory("General");
		descriptor.setDescription(REASON_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals("PAUSE_REASON")) {
			// The reason is shown by its label, so getReason() must not return null for a pause
			// event.
			return String.valueOf(getElement().getReason().getLabel());
		}
		// Any other id, including the inherited rows' ids, is resolved by the superclass.
		return super.getPropertyValue(id);
	}

}
