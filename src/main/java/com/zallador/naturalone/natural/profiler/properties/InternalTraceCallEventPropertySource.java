package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IInternalTraceCallEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Event property source adapter for internal trace call events.
 */
public class InternalTraceCallEventPropertySource<E extends IInternalTraceCallEvent> extends DataCollectingEventPropertySource<E> {

    // Property captions:
    protected static final String INTERNAL_TRACE_DATA_CAPTION = "Internal Trace Data"; //$NON-NLS-1$

    // Property descriptions:
    protected static final String INTERNAL_TRACE_DATA_DESCRIPTION = "Internal trace data"; //$NON-NLS-1$

    /**
     * Creates an internal trace call event property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        internal trace call event
     */
    public InternalTraceCallEventPropertySource(E element) {
        super(element);
    }

    /**
     * Creates an internal trace call event property source adapter for the given model object.
     * 
     * @param element
     *        internal trace call event
     * @param verbose
     *        whether verbose mode is active
     */
    public InternalTraceCallEventPropertySource(E element, boolean verbose) {
        super(element, verbose);
    }

    @Override
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        // The trace data descriptor is appended last, after all data collecting event properties.
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
        PropertyDescriptor descriptor;
        // Create property descriptors:
        descriptor = new PropertyDescriptor("INTERNAL_TRACE_DATA", INTERNAL_TRACE_DATA_CAPTION); //$NON-NLS-1$
        // Uses the Data category declared in ModelObjectPropertySource.
        descriptor.setCategory(DATA_CATEGORY);
        descriptor.setDescription(INTERNAL_TRACE_DATA_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        return propertyDescriptorList;
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (id.equals("INTERNAL_TRACE_DATA")) { //$NON-NLS-1$
            // Empty trace data is hidden by the inherited empty-string filter, while a null object
            // shows as the text "null".
            return String.valueOf(getElement().getInternalTraceData());
        }
        return super.getPropertyValue(id);
    }
}
