package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Provides properties for IPropertyAwareObject elements. On this level only the hash
 * property is offered, and only while the decorator test mode is enabled.
 */

public class PropertyAwareObjectPropertySource<E extends IPropertyAwareObject> implements IPropertySource
{

    /**
     * The id is the localized text itself. getPropertyValue compares it with equals, and both
     * sides read the same constant.
     */
    protected static final String PROPERTY_HASH = Messages.PropertyAwareObjectPropertySource_0;

    protected static final String GENERAL_CATEGORY = Messages.PropertyAwareObjectPropertySource_GeneralCategory;
    protected static final String HASH_CAPTION = Messages.PropertyAwareObjectPropertySource_HashCaption;
    protected static final String HASH_DESCRIPTION = Messages.PropertyAwareObjectPropertySource_HashDescription;

    /**
     * Index 0 is false and index 1 is true, so a combo index maps directly to the boolean, or to
     * off and on below.
     */
    static final String[] booleanStatusLabels = new String[] { Messages.PropertyAwareObjectPropertySource_False,
            Messages.PropertyAwareObjectPropertySource_True };

    static final String[] onOffStatusLabels = new String[] { Messages.PropertyAwareObjectPropertySource_Off,
            Messages.PropertyAwareObjectPropertySource_On };

    private E element;
    /**
     * Captured once per instance. The test-mode flag itself is read again each time descriptors
     * are built.
     */
    private MapPreferences prefs = MapPreferences.getInstance();

    /**
     * Constructs property source for the given element.
     * 
     * @param element the source model element
     */
    public PropertyAwareObjectPropertySource(E element)
    {
        this.element = element;
    }

    public Object getEditableValue()
    {
        return null;
    }


    /**
     * Builds the property descriptor list. Derived classes amend the list
     * returned from the base class with their own descriptors.
     * @return Ordered list of property descriptors.
     */
    protected List<IPropertyDescriptor> getPropertyDescriptorList()
    {
        List<IPropertyDescriptor> propertyDescriptorList = new ArrayList<IPropertyDescriptor>();

        if (prefs.getDecoratorTestMode())
        {
            PropertyDescriptor propertyDescriptor;
 
            propertyDescriptor = new PropertyDescriptor(PROPERTY_HASH, HASH_CAPTION);
            propertyDescriptor.setCategory(GENERAL_CATEGORY);
            propertyDescriptor.setDescription(HASH_DESCRIPTION);
            propertyDescriptorList.add(propertyDescriptor);
        }

        return propertyDescriptorList;
    }

    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        // Builds a new array on every call, so the hash descriptor appears or disappears as the
        // preference changes.
        return getPropertyDescriptorList().toArray(new IPropertyDescriptor[0]);
    }

    /**
     * Obtains one property value of this object for the given id.
     * Derived classes check their own properties first and call the
     * getPropertyValue() method of the base class in case of no match.
     * @return Object value of the property specified with id
     */
    public Object getPropertyValue(Object id)
    {
        // id must not be null; calling equals on a null id throws NullPointerException.
        if (id.equals(PROPERTY_HASH))
        {
            // Shows the hash in hex, e.g. 255 as "ff" and -1 as "ffffffff".
            return Integer.toHexString(getElement().hashCode());
        }
        // Unknown ids end here with null after subclasses have checked theirs.
        return null;
    }

    public boolean isPropertySet(Object id)
    {
        return false;
    }

    public void resetPropertyValue(Object id)
    {
    }

    public void setPropertyValue(Object id, Object value)
    {
    }

    public E getElement()
    {
        return element;
    }
        

    /**
     * Composes localizable error message.
     * @param value the rejected input value
     * @return Error message
     */
    protected static String invalidInputMessage(Object value)
    {
        return String.format(Messages.PropertyAwareObjectPropertySource_InvalidInputValue, value);
    }

    /**
     * Logs the given exception.
     * @param e the exception to log
     */
    protected static void logException(Exception e)
    {
        MapEditorLog.logException(e, false);
    }

}
