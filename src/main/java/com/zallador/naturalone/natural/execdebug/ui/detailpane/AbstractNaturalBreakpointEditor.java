/*
 * Subclasses build the controls, load a breakpoint with setInput and write it back with doSave,
 * while this base holds the dirty flag and the listener list. Changes are reported through
 * firePropertyChange unless suppression is on, so a subclass can fill its fields without
 * announcing each one.
 */
package com.zallador.naturalone.natural.execdebug.ui.detailpane;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;

/**
 * Base of the editors of breakpoint settings: it keeps the dirty state and tells the property
 * listeners about changes of a property.
 */
public abstract class AbstractNaturalBreakpointEditor {

	/** Property id of the dirty state. */
	public static final int PROP_DIRTY = 0x101;

	/**
	 * ListenerList ignores a duplicate registration and tolerates changes to the list while it is
	 * being iterated.
	 */
	private final ListenerList<IPropertyListener> listeners = new ListenerList<IPropertyListener>();

	private boolean dirty;

	private boolean suppressPropertyChanges;

	public abstract Control createControl(Composite parent);

	public abstract void setFocus();

	public abstract void doSave() throws CoreException;

	public abstract IStatus getStatus();

	public abstract void setInput(Object breakpoint) throws CoreException;

	public abstract Object getInput();

	public void addPropertyListener(IPropertyListener listener) {
		listeners.add(listener);
	}

	public void removePropertyListener(IPropertyListener listener) {
		listeners.remove(listener);
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The editor changed the given property: it becomes dirty.
	 */
	protected void setDirty(int propId) {
		// Marks the editor dirty and fires the given id, not PROP_DIRTY, even when it was dirty
		// already.
		dirty = true;
		firePropertyChange(propId);
	}

	protected void setDirty(boolean dirty) {
		// Fires PROP_DIRTY only on an actual change, so repeated calls with the same value stay
		// silent.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * While suppressed (e.g. while the fields are filled from the breakpoint), no listener is told.
	 */
	protected void suppressPropertyChanges(boolean suppress) {
		suppressPropertyChanges = suppress;
	}

	protected void firePropertyChange(int propId) {
		// Suppression also silences PROP_DIRTY notices, while the dirty flag itself still changes.
		if (!suppressPropertyChanges) {
			for (IPropertyListener listener : listeners) {
				listener.propertyChanged(this, propId);
			}
		}
	}

	public void dispose() {
		listeners.clear();
	}
}
