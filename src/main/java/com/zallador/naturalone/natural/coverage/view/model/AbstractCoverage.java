package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.IProgramInformationEvent;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract implementation of ICoverageRoot
 */
public abstract class AbstractCoverage implements ICoverageRoot, Comparable<ICoverageRoot> {

	/**
	 * View model passed by the parent; createChild also hands it to new children as their
	 * listener.
	 */
	private ICoverageViewModel model;
	private ICoverageViewModelListener listener;
	private ICoverageEvent event;
	private ICoverageRoot parent;
	private String label = String.valueOf("");

	/**
	 * Created on the first setTag and set back to null when removeTag empties it, so null means
	 * the node has no tags.
	 */
	private transient HashMap<String, Object> tags;
	private long numberOfStatementsCount;
	protected long executedStatementsCount;
	/**
	 * Each child is stored as both key and value, so lookupChild can return the stored node for
	 * any equal probe. Equality is by label and class, so changing a child's label after it was
	 * added leaves its entry under the old hash.
	 */
	protected Map<ICoverageRoot, ICoverageRoot> children = new HashMap<ICoverageRoot, ICoverageRoot>();

	/**
	 * Construct an Abstract Coverage model object.
	 * 
	 * @param parent
	 *            is the hierarchical parentNode model object.
	 * @param event
	 *            is raw model object of
	 *            com.zallador.naturalone.natural.coverage.model.
	 * @param model
	 *            is the root coverage model data class.
	 * @param listener
	 *            Is the current model listener.
	 */
	public AbstractCoverage(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		this.parent = parent;
		this.event = event;
		this.model = model;
		this.listener = listener;
	}

	protected void cleanup() {
		// sub class could override to perform some cleanup
	}

	@Override
	public final void dispose() {
		for (ICoverageRoot coverageRoot : getChildren()) {
			coverageRoot.dispose();
		}
		cleanup();
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * set the label for display
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public Collection<? extends ICoverageRoot> getChildren() {
		return children.values();
	}

	@Override
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	/**
	 * Creates one child using the constructor of the first class in the given
	 * list.
	 *
	 * @param event
	 *            is the event the child is created for
	 * @param classes
	 *            list class
	 * @return the created child, or null if none could be created
	 */
	@Override
	public ICoverageRoot createChild(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {

		// Only the first class is instantiated here; callers pass a subList of the remaining
		// classes when they go one level deeper.
		if (classes.isEmpty()) {
			// no more child class to spawn
			return null;
		}
		ICoverageRoot child;
		child = null;
		// 1<sup>st</sup>, access the class
		Class<?> klass;
		klass = classes.get(0);

		try {
			// access the constructor
				Constructor<?> ctor;
				// The class needs a public constructor with exactly these four parameter types. If
				// it has none, getConstructor throws rather than returning null, and the catch
				// below returns null.
				ctor = klass.getConstructor(ICoverageRoot.class, ICoverageEvent.class, ICoverageViewModel.class,
					ICoverageViewModelListener.class);

			if (ctor != null) {

				// Instantiate class
				ICoverageViewModel coverageViewModel = getCoverageViewModel();
				// The child gets this node as its parent and the view model in both the model and
				// the listener slots. A view model that is not also an ICoverageViewModelListener
				// makes newInstance throw, and the result is null.
				child = (ICoverageRoot) ctor.newInstance(this, event, coverageViewModel, coverageViewModel);
			}

		} catch (Exception e) {
			// Cannot spawn
			e.printStackTrace();
				return null;
		}

		return child;
	}

	/**
	 * Gets the ArrayList of Line numbers for the executed or not executed
	 * statements.
	 * 
	 * @return ArrayList of Line numbers for the requested statements
	 */
	@Override
	public ArrayList<Integer> getStatementLineNumbers(boolean isExecuted) {
		// Only the first statements-node child is consulted. With no such child, an empty list is
		// returned.
		for (ICoverageRoot child : getChildren()) {
			if (child instanceof ICoverageStatementsNode) {
				return child.getStatementLineNumbers(isExecuted);
			}
		}
		return new ArrayList<Integer>();
	}

	/**
	 * To set the total number of Executed Statements in AbstractCoverage ,it
	 * also sets the number of executed statements in Children.
	 * 
	 * @return executedStatementsCount number of executed statements in
	 *         AbstractCoverage.
	 */

	@Override
	public long getExecutedStatementsCount() {
		// Recomputed on every call as the sum over the children; the field only keeps the last
		// result.
		executedStatementsCount = 0;
		for (ICoverageRoot child : getChildren()) {
			executedStatementsCount = executedStatementsCount + child.getExecutedStatementsCount();
		}
		return executedStatementsCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot#
	 * getNumberOfStatements()
	 */
	@Override
	public long getNumberOfStatements() {
		// Only program information events carry a line count. For other events the last cached
		// value is returned, which starts at 0.
		if (event instanceof IProgramInformationEvent) {
			IProgramInformationEvent informationEvent = (IProgramInformationEvent) event;
			this.numberOfStatementsCount = informationEvent.getNumberOfCodeLines();
		}
		return numberOfStatementsCount;
	}

	@Override
	public ICoverageViewModel getCoverageViewModel() {
		return model;
	}

	/**
	 * For all children object check if it have executed statement events.
	 * 
	 * @return true if IStatementEvent list is not empty in any of the children
	 *         objects.
	 */
	@Override
	public boolean hasStatementEvents() {
		for (ICoverageRoot child : getChildren()) {
			if (child.hasStatementEvents()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ICoverageRoot getParent() {
		return parent;
	}

	/**
	 * get the raw model event of the model object
	 * 
	 * @return ICoverageEvent
	 */
	@Override
	public ICoverageEvent getEvent() {
		return event;
	}

	/**
	 * Gets additional information stored as custom tag.
	 * 
	 * @param key
	 *            identifies the tag content
	 * @return Object is the tag content corresponding to key, or Null.
	 */
	@Override
	public Object getTag(String key) {
		return tags != null ? tags.get(key) : null;
	}

	@Override
	public Object setTag(String key, Object value) {
		if (tags == null) {
			tags = new HashMap<String, Object>();
		}
		return tags.put(key, value);
	}

	@Override
	public Object removeTag(String key) {
		Object oldValue;
		oldValue = null;
		if (tags != null) {
			oldValue = tags.remove(key);
			if (tags.isEmpty()) {
				tags = null;
			}
		}
		return oldValue;
	}

	/**
	 * Fires a PropertyChangeEvent.
	 * 
	 * @param property
	 *            The property that changed
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (listener != null) {
			listener.modelChanged(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}

	@Override
	public ICoverageRoot addChild(ICoverageRoot child) {
		// PUT operation on maps does not change an existing key in a map. Hence
		// overriding equals and hashcode method to replace the duplicate
		// values.

		children.put(child, child);
		// Fired even when an equal child already existed and only the stored value was replaced.
		firePropertyChange("PROP_COVERAGE", null, child);

		return child;
	}

	/**
	 * Get the id of Copy code.
	 * 
	 */
	@Override
	public String getCopyCodeId() {
		return getEvent().getCopyCodeId();
	}

	/**
	 * Checks if the Coverage Model Object child is in the child map of the
	 * current element.
	 * 
	 * @param coverageRoot
	 *            CoverageRoot to be checked.
	 * 
	 */
	@Override
	public ICoverageRoot lookupChild(ICoverageRoot coverageRoot) {
		return children.get(coverageRoot);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot#
	 * addCopyCodeNode
	 * (com.zallador.naturalone.natural.coverage.model.internal.
	 * ICoverageEvent, java.util.List)
	 */
	@Override
	public ICoverageRoot addCopyCodeNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
		// Default does nothing and returns null; subclasses override the add methods for the level
		// they handle.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot#
	 * addStatementNode
	 * (com.zallador.naturalone.natural.coverage.model.internal.
	 * ICoverageEvent, java.util.List)
	 */
	@Override
	public ICoverageRoot addStatementNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot#
	 * addChildren
	 * (com.zallador.naturalone.natural.coverage.model.internal.
	 * ICoverageEvent, java.util.List)
	 */
	@Override
	public ICoverageRoot addChildren(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
		return null;
	}

	@Override
	public void setParent(ICoverageRoot parent) {
		this.parent = parent;
	}

	@Override
	public int hashCode() {
		// Uses only the label, so it stays consistent with subclass equals methods that add
		// further checks on top of an equal label.
		final int prime = 31;
		int result = 1;
		result = prime * result + getLabel().hashCode();
		return result;
	}

	@Override
	public String toString() {
		if (parent != null) {
			// Builds a path of labels from the root down, e.g. "A (L)/B (L)".
			return parent.toString() + "/" + getLabel();
		}
		return getLabel();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so nodes of different types with the same label are distinct map
		// keys.
		if (getClass() != obj.getClass())
			return false;
		ICoverageRoot other = (ICoverageRoot) obj;
		if (!getLabel().equals(other.getLabel()))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ICoverageRoot o) {
		// Ordered by label, then by copy code id when the labels match.
		int result = getLabel().compareTo(o.getLabel());
		if (result == 0) {
			result = getCopyCodeId().compareTo(o.getCopyCodeId());
		}
		return result;
	}
}
