package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IExternalProgramCallEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Common property source base class for external program call events.
 */
public abstract class ExternalProgramCallEventPropertySource<E extends IExternalProgramCallEvent> extends
        DataCollectingEventPropertySource<E> {

    // Property categories:
    protected static final String EXTERNAL_PROGRAM_CATEGORY = "External Program"; //$NON-NLS-1$

    // Property captions:
    protected static final String EXTERNAL_PROGRAM_NAME_CAPTION = "External Program"; //$NON-NLS-1$

    protected static final String CALLING_MODE_CAPTION = "Calling Mode"; //$NON-NLS-1$

    protected static final String LINK_LOCATION_CAPTION = "Link Location"; //$NON-NLS-1$

    protected static final String PARAMETER_TYPE_CAPTION = "Parameter Type"; //$NON-NLS-1$

    // Property descriptions:
    protected static final String EXTERNAL_PROGRAM_NAME_DESCRIPTION = "Name of program called"; //$NON-NLS-1$

    protected static final String CALLING_MODE_DESCRIPTION = "Calling mode, such as dynamic or static mode"; //$NON-NLS-1$

    protected static final String LINK_LOCATION_DESCRIPTION = "Program link location"; //$NON-NLS-1$

    protected static final String PARAMETER_TYPE_DESCRIPTION = "Parameter Type"; //$NON-NLS-1$

    /**
     * Creates an external program call event property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        external program call event
     */
    public ExternalProgramCallEventPropertySource(E element) {
        // The verbose flag is only passed on; this class does not read it.
        super(element);
    }

    /**
     * Creates a external program call event property source adapter for the given model object.
     * 
     * @param element
     *        external program call event
     * @param verbose
     *        whether verbose mode is active
     */
    public ExternalProgramCallEventPropertySource(E element, boolean verbose) {
        super(element, verbose);
    }

    @Override
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        // External program properties follow all data collecting event properties.
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
        PropertyDescriptor descriptor;
        // Create property descriptors:
        descriptor = new PropertyDescriptor("EXTERNAL_PROGRAM_NAME", EXTERNAL_PROGRAM_NAME_CAPTION); //$NON-NLS-1$
        // The category and the name caption share the text "External Program".
        descriptor.setCategory(EXTERNAL_PROGRAM_CATEGORY);
        descriptor.setDescription(EXTERNAL_PROGRAM_NAME_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("CALLING_MODE", CALLING_MODE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(EXTERNAL_PROGRAM_CATEGORY);
        descriptor.setDescription(CALLING_MODE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("LINK_LOCATION", LINK_LOCATION_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(EXTERNAL_PROGRAM_CATEGORY);
        descriptor.setDescription(LINK_LOCATION_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("PARAMETER_TYPE", PARAMETER_TYPE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(EXTERNAL_PROGRAM_CATEGORY);
        descriptor.setDescription(PARAMETER_TYPE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        return propertyDescriptorList;
    }

    @Override
    public Object getPropertyValue(Object id) {
        // String.valueOf turns a null name object into the text "null", which filterPropertyValue
        // does not hide.
        if (id.equals("EXTERNAL_PROGRAM_NAME")) { //$NON-NLS-1$
            return String.valueOf(getElement().getExternalProgramName());
        }
        if (id.equals("CALLING_MODE")) { //$NON-NLS-1$
            // Calling mode, link location and parameter type always show their label, whatever the
            // verbose flag. Each of them must be non-null.
            return String.valueOf(getElement().getCallingMode().getLabel());
        }
        if (id.equals("LINK_LOCATION")) { //$NON-NLS-1$
            return String.valueOf(getElement().getLinkLocation().getLabel());
        }
        if (id.equals("PARAMETER_TYPE")) { //$NON-NLS-1$
            return String.valueOf(getElement().getParameterType().getLabel());
        }
        return super.getPropertyValue(id);
    }
}
