/*
 * Filters a profiler model's events for a table viewer: getElements is asked for the rows, reads
 * the model passed as input and keeps the events whose type is in the set given at construction.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the trace events of a profiler model for the event trace table, in the order in which
 * they were recorded, keeping only the events whose type is one of the given event types.
 */
public class TraceContentProvider implements IStructuredContentProvider {

	private final Set<EEventType> eventTypes;

	/**
	 * @param eventTypes
	 *            The event types to be shown; an empty set shows no event.
	 */
	public TraceContentProvider(Set<EEventType> eventTypes) {
		// Held by reference, so changes the caller makes to the set take effect on the next
		// getElements call; a null set fails there.
		this.eventTypes = eventTypes;
	}

	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof IProfilerModel)) {
			// Any other input, null included, yields an empty table.
			return new Object[0];
		}
		// getEvents returns a copy, so events added meanwhile by the monitor do not disturb this.
		List<ITraceEvent> shown = new ArrayList<ITraceEvent>();
		for (ITraceEvent event : ((IProfilerModel) inputElement).getEvents()) {
			if (eventTypes.contains(event.getType())) {
				shown.add(event);
			}
		}
		return shown.toArray();
	}

	public void dispose() {
	}

	/**
	 * Nothing to do: getElements rereads the input on every call.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
