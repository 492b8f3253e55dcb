package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.IModelObject;
import com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Provides functionalities which are common to all profiler model objects
 * like notification and event firing.
 * 
 */
public abstract class ModelObject implements IModelObject, Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	protected final static String EMPTY_STRING = "";
	/**
	 * This field is transient, so registered listeners are never serialized. A deserialized object
	 * starts with no listeners.
	 */
	private transient PropertyChangeSupport listeners;
	/**
	 * One factory instance is shared by all model objects and returned by getFactory.
	 */
	private static IModelObjectFactory factory = new ProfilerModelObjectFactory();

	/**
	 * Gets the factory for the events creation.
	 * 
	 * @return The factory.
	 */
	public static IModelObjectFactory getFactory() {
		return factory;
	}

	/**
	 * Creates the property change support for the listeners.
	 */
	public ModelObject() {
		listeners = new PropertyChangeSupport(this);
	}

	/**
	 * Constructors and field initializers of a Serializable class do not run on deserialization.
	 * Without rebuilding the support here, it would stay null and every listener call or
	 * firePropertyChange would throw NullPointerException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listeners = new PropertyChangeSupport(this);
	}

	/**
	 * Adds a property change listener.
	 * 
	 * @param listener
	 *            The listener to be added.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a property change listener.
	 * 
	 * @param listener
	 *            The listener to be removed.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Fires a property change event for the given property.
	 * 
	 * @param prop
	 *            Identifier of the property.
	 * @param oldValue
	 *            Old value of the property.
	 * @param newValue
	 *            New value of the property.
	 */
	protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
		listeners.firePropertyChange(prop, oldValue, newValue);
	}

	/**
	 * Holder for objects associated to this object. Functional objects, such as the model updater associated to the
	 * model, are using this tag to store their information.
	 */
	private transient HashMap<String, Object> tags;

	/**
	 * Gets the value of this object's tag associated to the given key.
	 * 
	 * @param key
	 *            The key of this object's tag to obtain the value of.
	 * @return The value of this object's tag associated with the given key, or <code>null</code> if none.
	 */
	public Object getTag(String key) {
		// The tag map is created lazily and dropped again once empty, so a null map simply means
		// no tags.
		if (tags != null)
			return tags.get(key);
		return null;
	}

	/**
	 * Gets the value of this object's tag associated to the given key, or the given default value if no value is
	 * associated with the given tag key. A key explicitly mapped to <code>null</code> yields <code>null</code>.
	 * 
	 * @param key
	 *            The key of this object's tag to obtain the value of.
	 * @param defaultValue
	 *            The value to return if no value is associated to the given tag key.
	 * @return The value of this object's tag associated with the key, or the given <code>defaultValue</code> if not
	 *         pre-existing.
	 */
	public Object getTag(String key, Object defaultValue) {
		// containsKey separates a key mapped to null from an absent key. The first returns null,
		// and only the second returns the default.
		if (tags != null && tags.containsKey(key))
			return getTag(key);
		else
			return defaultValue;
	}

	/**
	 * Stores the given value associated to the given key. Replaces any existing value associated to the given key.
	 * 
	 * @param key
	 *            Key associated to the value.
	 * @param value
	 *            Value to be associated with the given key.
	 * @return The previous value associated with key, or <code>null</code> if no association existed.
	 */
	public Object setTag(String key, Object value) {
		// The map is created on the first store, so objects without tags never allocate one.
		if (tags == null) {
			tags = new HashMap<String, Object>();
		}
		return tags.put(key, value);
	}

	/**
	 * Removes the tag associated to the given key.
	 * 
	 * @param key
	 *            The key of the tag to be removed.
	 * @return The removed value, or <code>null</code> if none.
	 */
	public Object removeTag(String key) {
		Object oldValue = null;

		if (tags != null) {
			oldValue = tags.remove(key);

			// drop the map once the last tag has been removed
			if (tags.isEmpty()) {
				tags = null;
			}
		}

		return oldValue;
	}

}
