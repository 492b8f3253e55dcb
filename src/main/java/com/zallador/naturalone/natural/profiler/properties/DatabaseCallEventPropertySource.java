package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IDatabaseCallEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Common property source for database call events.
 */
public abstract class DatabaseCallEventPropertySource<E extends IDatabaseCallEvent> extends DataCollectingEventPropertySource<E> {

    // Property categories:
    protected static final String DATABASE_CATEGORY = "Database"; //$NON-NLS-1$

    // Property captions:
    protected static final String DATABASE_TYPE_CAPTION = "Database Type"; //$NON-NLS-1$

    protected static final String COMMAND_CODE_CAPTION = "Command Code"; //$NON-NLS-1$

    protected static final String COMMAND_ID_CAPTION = "Command ID"; //$NON-NLS-1$

    protected static final String DATABASE_ID_CAPTION = "Database ID"; //$NON-NLS-1$

    protected static final String FILE_NUMBER_CAPTION = "File Number"; //$NON-NLS-1$

    // Property descriptions:
    protected static final String DATABASE_TYPE_DESCRIPTION = "Database type"; //$NON-NLS-1$

    protected static final String COMMAND_CODE_DESCRIPTION = "Command code"; //$NON-NLS-1$

    protected static final String COMMAND_ID_DESCRIPTION = "Command ID"; //$NON-NLS-1$

    protected static final String DATABASE_ID_DESCRIPTION = "Database ID"; //$NON-NLS-1$

    protected static final String FILE_NUMBER_DESCRIPTION = "File number"; //$NON-NLS-1$

    /**
     * Creates a database call event property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        database call event
     */
    public DatabaseCallEventPropertySource(E element) {
        // This class never reads the verbose flag itself; the flag only affects inherited
        // properties such as the event type.
        super(element);
    }

    /**
     * Creates a database call event property source adapter for the given model object.
     * 
     * @param element
     *        database call event
     * @param verbose
     *        whether verbose mode is active
     */
    public DatabaseCallEventPropertySource(E element, boolean verbose) {
        super(element, verbose);
    }

    @Override
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        // Database properties are appended after all data collecting event properties.
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
        PropertyDescriptor descriptor;
        // Create property descriptors:
        descriptor = new PropertyDescriptor("DATABASE_TYPE", DATABASE_TYPE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(DATABASE_CATEGORY);
        descriptor.setDescription(DATABASE_TYPE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("COMMAND_CODE", COMMAND_CODE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(DATABASE_CATEGORY);
        descriptor.setDescription(COMMAND_CODE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("COMMAND_ID", COMMAND_ID_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(DATABASE_CATEGORY);
        descriptor.setDescription(COMMAND_ID_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("DATABASE_ID", DATABASE_ID_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(DATABASE_CATEGORY);
        descriptor.setDescription(DATABASE_ID_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("FILE_NUMBER", FILE_NUMBER_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(DATABASE_CATEGORY);
        descriptor.setDescription(FILE_NUMBER_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        return propertyDescriptorList;
    }

    @Override
    public Object getPropertyValue(Object id) {
        // Database identifiers are checked before delegating, so the inherited identifiers are
        // still answered by DataCollectingEventPropertySource.
        if (id.equals("DATABASE_TYPE")) { //$NON-NLS-1$
            // The label is shown whatever the verbose flag, unlike the event type. The database
            // type must be non-null.
            return String.valueOf(getElement().getDatabaseType().getLabel());
        }
        if (id.equals("COMMAND_CODE")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCommandCode());
        }
        if (id.equals("COMMAND_ID")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCommandID());
        }
        if (id.equals("DATABASE_ID")) { //$NON-NLS-1$
            // Database ID and file number are ints, so their text is never empty and the base
            // filter never hides them.
            return Integer.toString(getElement().getDatabaseID());
        }
        if (id.equals("FILE_NUMBER")) { //$NON-NLS-1$
            return Integer.toString(getElement().getFileNumber());
        }
        return super.getPropertyValue(id);
    }
}
