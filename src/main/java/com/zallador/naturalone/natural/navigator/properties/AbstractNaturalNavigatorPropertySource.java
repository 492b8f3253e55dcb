/*
 * Supplies the Properties view with read-only properties of a Natural navigator resource.
 * Registered as an adapter factory, an instance of a concrete subclass answers a request for
 * IPropertySource by reflectively creating a fresh instance of its own class and binding it to the
 * resource. That fresh instance lists the shared resource property descriptors of
 * NaturalNavigatorResourceProperties, followed by the subclass's general properties. It then
 * resolves values by descriptor id, which is always the enum constant. Editing is not supported:
 * there is no editable value, no property counts as set, and set and reset do nothing.
 */
package com.zallador.naturalone.natural.navigator.properties;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.resources.ENaturalNavigatorProperty;
import com.zallador.naturalone.natural.navigator.resources.NaturalNavigatorResourceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property source of a Natural navigator resource: the resource properties of
 * {@link NaturalNavigatorResourceProperties} and the general properties a subclass lists. As an
 * adapter factory it hands a new property source of its own class to the Properties view.
 */
public abstract class AbstractNaturalNavigatorPropertySource implements IPropertySource, IAdapterFactory {

    /**
     * Groups the subclass properties apart from those of NaturalNavigatorResourceProperties.
     */
    private static final String CATEGORY_GENERAL = "General"; //$NON-NLS-1$

    /**
     * Null in the instance that serves as factory; set only on instances getAdapter creates.
     */
    private INaturalNavigatorResource naturalNavigatorResource;

    /**
     * @return the general properties of this property source
     */
    public abstract ENaturalNavigatorProperty[] getNaturalNavigatorProperties();

    /**
     * Returns the value of a resource property; subclasses handle their general properties first.
     */
    public Object getPropertyValue(final INaturalNavigatorResource resource, final Object id) {
        // Ids that are not property constants have no value.
        if (!(id instanceof ENaturalNavigatorProperty)) {
            return null;
        }
        return NaturalNavigatorResourceProperties.get().getValue((ENaturalNavigatorProperty) id, resource);
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // The resource descriptors come first. Then each general property gets a descriptor whose
        // id is the enum constant and whose display name is its label, so getPropertyValue
        // receives the constant back.
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>(
                Arrays.asList(NaturalNavigatorResourceProperties.get().getPropertyDescriptors()));
        for (ENaturalNavigatorProperty property : getNaturalNavigatorProperties()) {
            PropertyDescriptor descriptor = new PropertyDescriptor(property, property.getLabel());
            descriptor.setCategory(CATEGORY_GENERAL);
            descriptors.add(descriptor);
        }
        return descriptors.toArray(new IPropertyDescriptor[0]);
    }

    @Override
    public Object getPropertyValue(Object id) {
        return getPropertyValue(naturalNavigatorResource, id);
    }

    @Override
    public Object getEditableValue() {
        return null;
    }

    @Override
    public boolean isPropertySet(Object id) {
        return false;
    }

    @Override
    public void resetPropertyValue(Object id) {
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
    }

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // Answers only requests for IPropertySource on navigator resources, and null otherwise.
        if (adapterType != IPropertySource.class || !(adaptableObject instanceof INaturalNavigatorResource)) {
            return null;
        }
        try {
            // The concrete subclass needs an accessible no-argument constructor; without one, the
            // reflective error is logged and the request gets null.
            AbstractNaturalNavigatorPropertySource propertySource = getClass().getDeclaredConstructor().newInstance();
            propertySource.naturalNavigatorResource = (INaturalNavigatorResource) adaptableObject;
            return adapterType.cast(propertySource);
        } catch (ReflectiveOperationException e) {
            NaturalLog.logError(e);
            return null;
        }
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IPropertySource.class };
    }
}
