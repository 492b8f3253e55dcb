/*
 * Turns workspace changes into one problem notice per change: it collects the resources whose
 * problem markers were added, changed or removed and hands them to every listener as one array.
 * The workspace subscription exists only while at least one listener is registered.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ListenerList;

/**
 * Tells its listeners which resources got new, changed or removed problem markers.
 */
public class NaturalProblemMarkerManager implements IResourceChangeListener {

	private final ListenerList<IProblemChangedListener> listeners = new ListenerList<>();

	public void addListener(IProblemChangedListener listener) {
		// Subscribes only on the first listener, so the workspace calls in only while someone
		// listens; POST_CHANGE events carry the marker deltas read below.
		if (listeners.isEmpty())
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		listeners.add(listener);
	}

	public void removeListener(IProblemChangedListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty())
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		Set<IResource> changed = new HashSet<IResource>();
		// True takes in subtypes of the problem marker as well; the set merges several deltas on
		// one resource into one entry.
		for (IMarkerDelta delta : event.findMarkerDeltas(IMarker.PROBLEM, true))
			changed.add(delta.getResource());
		if (changed.isEmpty())
			return;
		IResource[] resources = changed.toArray(new IResource[changed.size()]);
		for (IProblemChangedListener listener : listeners)
			listener.problemsChanged(resources, true);
	}
}
