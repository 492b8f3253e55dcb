package com.zallador.naturalone.natural.navigator.resources;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A {@link NaturalNavigatorResourceProperties} manages the properties of the selected Natural
 * Navigator Resource.
 */
public class NaturalNavigatorResourceProperties {

    // default labels
    protected final static String PROPERTY_LABEL_NAME = "Name"; //$NON-NLS-1$
    protected final static String PROPERTY_LABEL_TYPE = "Type"; //$NON-NLS-1$
    protected final static String PROPERTY_LABEL_PATH = "Path"; //$NON-NLS-1$
    protected final static String PROPERTY_LABEL_HIERARCHY = "Hierarchy"; //$NON-NLS-1$
    // categories
    protected final static String PROPERTY_CATEGORY_RESOURCE = "Resource"; //$NON-NLS-1$
    protected final static String PROPERTY_CATEGORY_PARENT = "Parent"; //$NON-NLS-1$

    /**
     * A {@link NaturalNavigatorProperty} defines a property of a Natural Navigator Resource.
     */
    protected class NaturalNavigatorProperty {

        private ENaturalNavigatorProperty id;
        private String label, category, description;

        /**
         * Constructor.
         * 
         * @param id the identifier of the queued Natural Navigator property
         * @param label the label of the queued Natural Navigator property
         * @param category the category of the queued Natural Navigator property
         * @param description the description of the queued Natural Navigator property
         */
        public NaturalNavigatorProperty(final ENaturalNavigatorProperty id, final String label, final String category,
                final String description) {
            this.id = id;
            this.label = label;
            this.category = category;
            this.description = description;
        }

        /**
         * Returns the identifier of the queued Natural Navigator property.
         * 
         * @return the identifier of the queued Natural Navigator property
         */
        public ENaturalNavigatorProperty getId() {
            return id;
        }

        /**
         * Returns the label of the queued Natural Navigator property.
         * 
         * @return the label of the queued Natural Navigator property
         */
        public String getLabel() {
            return label;
        }

        /**
         * Returns the category of the queued Natural Navigator property.
         * 
         * @return the category of the queued Natural Navigator property
         */
        public String getCategory() {
            return category;
        }

        /**
         * Returns the description of the queued Natural Navigator property.
         * 
         * @return the description of the queued Natural Navigator property
         */
        public String getDescription() {
            return description;
        }
    }

    /**
     * The descriptors are built in this order. Every id listed here needs a case in getValue, or
     * its value comes back null.
     */
    private NaturalNavigatorProperty[] properties = new NaturalNavigatorProperty[] {
            new NaturalNavigatorProperty(ENaturalNavigatorProperty.NAME, PROPERTY_LABEL_NAME,
                    PROPERTY_CATEGORY_RESOURCE, "The name of the selected Natural Navigator resource"), //$NON-NLS-1$
            new NaturalNavigatorProperty(ENaturalNavigatorProperty.TYPE, PROPERTY_LABEL_TYPE,
                    PROPERTY_CATEGORY_RESOURCE, "The type of the selected Natural Navigator resource"), //$NON-NLS-1$
            new NaturalNavigatorProperty(ENaturalNavigatorProperty.PATH, PROPERTY_LABEL_PATH,
                    PROPERTY_CATEGORY_RESOURCE, "The path of the selected Natural Navigator resource"), //$NON-NLS-1$
            new NaturalNavigatorProperty(ENaturalNavigatorProperty.HIERARCHY, PROPERTY_LABEL_HIERARCHY,
                    PROPERTY_CATEGORY_RESOURCE, "The internal hierarchy of the selected Natural Navigator resource") }; //$NON-NLS-1$

    /**
     * Created on the first call to get() and returned by every later call.
     */
    protected static NaturalNavigatorResourceProperties naturalNavigatorResourceProperties = null;
    /**
     * This is static, so the first array built is shared by every instance, subclass instances
     * included.
     */
    protected static PropertyDescriptor[] propertyDescriptors = null; // one global instance for all
    // Natural Navigator Resource
    // values

    /**
     * Constructor.
     */
    protected NaturalNavigatorResourceProperties() {}

    /**
     * Returns the only one instance of this singleton class NaturalNavigatorResourceProperties.
     * 
     * @return the only one instance of this singleton class NaturalNavigatorResourceProperties
     */
    public static NaturalNavigatorResourceProperties get() {
        if (naturalNavigatorResourceProperties == null) {
            naturalNavigatorResourceProperties = new NaturalNavigatorResourceProperties();
        }
        return naturalNavigatorResourceProperties;
    }

    /**
     * Sets up the property descriptors according to the property list provided by this class.
     * <p>
     * The property descriptors can be computed in a lazy way, i.e. they are only generated once
     * during runtime.
     * 
     * @return the list of property descriptors according to the property list provided by this
     *         class, if not <code>null</code>, then it is returned, otherwise a new property
     *         descriptor list is rendered
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Descriptors are built only once. Later calls return the cached array even if the
        // property list differs.
        if (propertyDescriptors == null) {
            List<PropertyDescriptor> propertyDescriptorList = new ArrayList<PropertyDescriptor>();
            for (NaturalNavigatorProperty property : properties) {
                // The enum constant is used as the descriptor id. The property sheet hands that id
                // back when it asks for a value, and getValue switches on it.
                PropertyDescriptor propertyDescriptor = new PropertyDescriptor(property.getId(), property.getLabel());
                propertyDescriptor.setCategory(property.getCategory());
                propertyDescriptor.setDescription(property.getDescription());
                propertyDescriptorList.add(propertyDescriptor);
            }
            propertyDescriptors = propertyDescriptorList.toArray(new PropertyDescriptor[] {});
        }
        return propertyDescriptors;
    }

    /**
     * Returns the actual value of the Natural Navigator Resource class property referred to by the
     * identifier.
     * 
     * @param id the identifier of the Natural Navigator Resource class property
     * @param naturalNavigatorResource the Natural Navigator Resource class to retrieve the property
     *            value from.
     * @return the actual value of the Natural Navigator Resource class property referred to by the
     *         identifier
     */
    public String getValue(ENaturalNavigatorProperty id, INaturalNavigatorResource naturalNavigatorResource) {
        // A null resource gives null for every id. The id itself must not be null, because
        // switching on a null enum throws NullPointerException.
        if (naturalNavigatorResource == null) { return null; }
        switch (id) {
        case NAME:
            return naturalNavigatorResource.getResource().getName();
        case TYPE:
            // Unlike the resource property source, this reports the class name of the navigator
            // wrapper, not of the IResource.
            return naturalNavigatorResource.getClass().getSimpleName();
        case PATH:
            return naturalNavigatorResource.getResource().getFullPath().toString();
        case HIERARCHY:
            // For AbstractNaturalNavigatorResourceImpl this is the multi-line text produced by
            // getHierarchy.
            return naturalNavigatorResource.toString();
        default:
            // Other ids, including the GENERAL_ ones, fall through and return null.
            break;
        }
        return null;
    }
}
