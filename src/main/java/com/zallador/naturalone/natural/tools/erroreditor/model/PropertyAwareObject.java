/*
 * Gives each model object a java.beans listener list and a modified flag. The two are independent:
 * firing an event leaves the flag alone, and setModified fires nothing, so listeners such as
 * MessageFile set the flag themselves.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A part of the error message model that tells its listeners of each change and remembers
 * whether it was changed since it was last saved.
 */
public abstract class PropertyAwareObject {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private boolean modified;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(property, oldValue, newValue);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
