package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IModelObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Common property source adapter for model objects.
 */
public abstract class ModelObjectPropertySource<E extends IModelObject> implements IPropertySource {

    // Property categories:
    protected static final String GENERAL_CATEGORY = "General"; //$NON-NLS-1$

    protected static final String DATA_CATEGORY = "Data"; //$NON-NLS-1$

    protected static final String RESPONSE_CATEGORY = "Response"; //$NON-NLS-1$

    // Attributes:
    private E element;

    private boolean verbose;

    /**
     * Creates a model object property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        model object
     */
    public ModelObjectPropertySource(E element) {
        this(element, false);
    }

    /**
     * Creates a model object property source adapter for the given model object.
     * 
     * @param element
     *        model object
     * @param verbose
     *        whether verbose mode is active
     */
    public ModelObjectPropertySource(E element, boolean verbose) {
        this.element = element;
        this.verbose = verbose;
    }

    @Override
    public Object getEditableValue() {
        // No editable value is offered; these adapters only display properties.
        return null;
    }

    /**
     * Creates a list of property descriptors for the given model object.
     * 
     * @return property descriptor list
     */
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        // A new list on every call lets each subclass append to the result of super without
        // affecting other calls.
        return new ArrayList<IPropertyDescriptor>();
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // Filtering runs on every request and calls getPropertyValue for each descriptor, so which
        // properties are hidden follows the element's current values.
        List<IPropertyDescriptor> filteredList = new ArrayList<IPropertyDescriptor>();
        for (IPropertyDescriptor descriptor : getPropertyDescriptorList()) {
            if (!filterPropertyValue(descriptor.getId())) {
                filteredList.add(descriptor);
            }
        }
        return filteredList.toArray(new IPropertyDescriptor[0]);
    }

    @Override
    public Object getPropertyValue(Object id) {
        // Unknown identifiers end here, after every subclass has delegated, and yield null.
        return null;
    }

    @Override
    public boolean isPropertySet(Object id) {
        // Properties are read-only: none reports as set, and reset and set do nothing.
        return false;
    }

    @Override
    public void resetPropertyValue(Object id) {
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
    }

    /**
     * Returns the underlying model object for this property source adapter.
     * 
     * @return underlying model object
     */
    public E getElement() {
        return element;
    }

    /**
     * Returns whether verbose mode is active.
     * 
     * @return {@code true} if verbose mode is active
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Returns whether the property display for the given identifier should be suppressed.
     * 
     * @return {@code true} if the property display should be suppressed
     */
    protected boolean filterPropertyValue(Object id) {
        Object obj = getPropertyValue(id);
        // Only an empty string hides a property; null or any non-string value stays visible.
        return obj instanceof String ? ((String) obj).isEmpty() : false;
    }
}
