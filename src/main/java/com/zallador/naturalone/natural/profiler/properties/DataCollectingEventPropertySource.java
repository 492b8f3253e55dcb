/*
 * Adapts a profiler trace event to the Eclipse properties view, showing its ordinal, type, user,
 * program location and timing fields in the General, User, Location and Time categories.
 * getPropertyDescriptorList appends this class's descriptors after those from the superclass, and
 * getPropertyValue answers each descriptor id by string comparison, handing unknown ids to the
 * superclass. Elapsed time and CPU delta are not stored on the event: they are found by fetching
 * another event from the enclosing IProfilerModel by this event's ordinal and subtracting.
 * Microsecond values are turned into text by two private formatters, and filterPropertyValue hides
 * a zero program line.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.IEventModel;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Common property source adapter for data collecting events.
 */
public abstract class DataCollectingEventPropertySource<E extends ITraceEvent> extends ModelObjectPropertySource<E> {

    // Property categories:
    protected static final String LOCATION_CATEGORY = "Location"; //$NON-NLS-1$
    /**
     * Category names group the descriptors in the properties view; these three are used alongside
     * the inherited GENERAL_CATEGORY.
     */
    protected static final String USER_CATEGORY = "User"; //$NON-NLS-1$
    protected static final String TIME_CATEGORY = "Time"; //$NON-NLS-1$

    // Property captions:
    protected static final String ORDINAL_CAPTION = "Ordinal"; //$NON-NLS-1$

    /**
     * Each caption is paired with a descriptor id string in getPropertyDescriptorList; the id, not
     * the caption, is what getPropertyValue matches on.
     */
    protected static final String COUNT_CAPTION = "Count"; //$NON-NLS-1$

    protected static final String TYPE_CAPTION = "Type"; //$NON-NLS-1$

    protected static final String USER_ID_CAPTION = "User ID"; //$NON-NLS-1$

    protected static final String GROUP_ID_CAPTION = "Group ID"; //$NON-NLS-1$

    protected static final String CURRENT_LIBRARY_CAPTION = "Current Library"; //$NON-NLS-1$

    protected static final String CURRENT_PROGRAM_CAPTION = "Current Program"; //$NON-NLS-1$

    protected static final String PROGRAM_LIBRARY_CAPTION = "Program Library"; //$NON-NLS-1$

    protected static final String PROGRAM_LINE_CAPTION = "Program Line"; //$NON-NLS-1$

    protected static final String PROGRAM_LEVEL_CAPTION = "Program Level"; //$NON-NLS-1$

    protected static final String STATEMENT_CAPTION = "Statement"; //$NON-NLS-1$

    protected static final String COPYCODE_LIBRARY_CAPTION = "Copycode Library"; //$NON-NLS-1$

    protected static final String COPYCODE_NAME_CAPTION = "Copycode Name"; //$NON-NLS-1$

    protected static final String TIME_CAPTION = "Time"; //$NON-NLS-1$

    protected static final String ELAPSED_TIME_CAPTION = "Elapsed Time"; //$NON-NLS-1$

    protected static final String CPU_TIME_CAPTION = "CPU Time"; //$NON-NLS-1$

    protected static final String CPU_DELTA_CAPTION = "CPU Delta"; //$NON-NLS-1$

    // Property descriptions:
    protected static final String ORDINAL_DESCRIPTION = "Event sequence number (1..N)"; //$NON-NLS-1$

    /**
     * Each description is attached to its descriptor through setDescription, one per caption
     * above.
     */
    protected static final String COUNT_DESCRIPTION = "Counter used for event identification"; //$NON-NLS-1$

    protected static final String TYPE_DESCRIPTION = "Event type"; //$NON-NLS-1$

    protected static final String USER_ID_DESCRIPTION = "Current user ID"; //$NON-NLS-1$

    protected static final String GROUP_ID_DESCRIPTION = "Natural Security group ID"; //$NON-NLS-1$

    protected static final String CURRENT_LIBRARY_DESCRIPTION = "Name of library in which event was raised"; //$NON-NLS-1$

    protected static final String CURRENT_PROGRAM_DESCRIPTION = "Name of program in which event was raised"; //$NON-NLS-1$

    protected static final String PROGRAM_LIBRARY_DESCRIPTION = "Library from which program was loaded"; //$NON-NLS-1$

    protected static final String PROGRAM_LINE_DESCRIPTION = "Natural program line number"; //$NON-NLS-1$

    protected static final String PROGRAM_LEVEL_DESCRIPTION = "Natural program level"; //$NON-NLS-1$

    protected static final String STATEMENT_DESCRIPTION = "Current statement"; //$NON-NLS-1$

    protected static final String COPYCODE_LIBRARY_DESCRIPTION = "Library from which copycode object was loaded"; //$NON-NLS-1$

    protected static final String COPYCODE_NAME_DESCRIPTION = "Name of copycode object"; //$NON-NLS-1$

    protected static final String TIME_DESCRIPTION = "Event time"; //$NON-NLS-1$

    protected static final String ELAPSED_TIME_DESCRIPTION = "Elapsed time since last event"; //$NON-NLS-1$

    protected static final String CPU_TIME_DESCRIPTION = "CPU time since session start"; //$NON-NLS-1$

    protected static final String CPU_DELTA_DESCRIPTION = "CPU time since last event"; //$NON-NLS-1$

    /**
     * Creates a data collecting event property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        data collecting event
     */
    public DataCollectingEventPropertySource(E element) {
        // The single-argument form goes through the superclass's non-verbose path, so the TYPE
        // property shows the type code rather than its label.
        super(element);
    }

    /**
     * Creates a data collecting event property source adapter for the given model object.
     * 
     * @param element
     *        data collecting event
     * @param verbose
     *        whether verbose mode is active
     */
    public DataCollectingEventPropertySource(E element, boolean verbose) {
        // The verbose flag is stored by ModelObjectPropertySource and read back through isVerbose
        // when the TYPE value is built.
        super(element, verbose);
    }

    /**
     * Each id created here needs a matching branch in getPropertyValue; an id without one falls
     * through to the superclass and yields null.
     */
    @Override
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        // Starting from the superclass list keeps the inherited descriptors first; subclasses in
        // turn call this method first and append their own after these.
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
        // One variable is reused for every descriptor, so each block must assign a fresh
        // PropertyDescriptor before setting its category and description.
        PropertyDescriptor descriptor;
        // Create general property descriptors:
        descriptor = new PropertyDescriptor("ORDINAL", ORDINAL_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(GENERAL_CATEGORY);
        descriptor.setDescription(ORDINAL_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("COUNT", COUNT_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(GENERAL_CATEGORY);
        descriptor.setDescription(COUNT_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("TYPE", TYPE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(GENERAL_CATEGORY);
        descriptor.setDescription(TYPE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        // Create user property descriptors:
        descriptor = new PropertyDescriptor("USER_ID", USER_ID_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(USER_CATEGORY);
        descriptor.setDescription(USER_ID_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("GROUP_ID", GROUP_ID_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(USER_CATEGORY);
        descriptor.setDescription(GROUP_ID_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        // Create location property descriptors:
        descriptor = new PropertyDescriptor("CURRENT_LIBRARY", CURRENT_LIBRARY_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(CURRENT_LIBRARY_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("CURRENT_PROGRAM", CURRENT_PROGRAM_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(CURRENT_PROGRAM_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("PROGRAM_LIBRARY", PROGRAM_LIBRARY_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(PROGRAM_LIBRARY_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("PROGRAM_LINE", PROGRAM_LINE_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(PROGRAM_LINE_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("PROGRAM_LEVEL", PROGRAM_LEVEL_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(PROGRAM_LEVEL_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("STATEMENT", STATEMENT_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(STATEMENT_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("COPYCODE_LIBRARY", COPYCODE_LIBRARY_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(COPYCODE_LIBRARY_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("COPYCODE_NAME", COPYCODE_NAME_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(LOCATION_CATEGORY);
        descriptor.setDescription(COPYCODE_NAME_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        // Create time property descriptors:
        descriptor = new PropertyDescriptor("TIME", TIME_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(TIME_CATEGORY);
        descriptor.setDescription(TIME_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("ELAPSED_TIME", ELAPSED_TIME_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(TIME_CATEGORY);
        descriptor.setDescription(ELAPSED_TIME_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("CPU_TIME", CPU_TIME_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(TIME_CATEGORY);
        descriptor.setDescription(CPU_TIME_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        descriptor = new PropertyDescriptor("CPU_DELTA", CPU_DELTA_CAPTION); //$NON-NLS-1$
        descriptor.setCategory(TIME_CATEGORY);
        descriptor.setDescription(CPU_DELTA_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        // The returned list is filtered per id by getPropertyDescriptors in
        // ModelObjectPropertySource before it reaches the view.
        return propertyDescriptorList;
    }

    /**
     * id must be non-null, since every branch calls id.equals on it; ids handled by subclasses
     * reach this method only after their own checks fail.
     */
    @Override
    public Object getPropertyValue(Object id) {
        if (id.equals("ORDINAL")) { //$NON-NLS-1$
            // Numeric fields are returned as strings, so the empty-string filter in the superclass
            // never hides them.
            return Integer.toString(getElement().getOrdinal());
        }
        if (id.equals("COUNT")) { //$NON-NLS-1$
            return Long.toString(getElement().getCount());
        }
        if (id.equals("TYPE")) { //$NON-NLS-1$
            EEventType type = getElement().getType();
            // Verbose mode selects the human-readable label; otherwise the shorter code is shown.
            return isVerbose() ? type.getLabel() : type.getCode();
        }
        if (id.equals("USER_ID")) { //$NON-NLS-1$
            // String.valueOf turns a null field into the text "null", which is not empty and so is
            // not hidden by the empty-string filter.
            return String.valueOf(getElement().getUserID());
        }
        if (id.equals("GROUP_ID")) { //$NON-NLS-1$
            return String.valueOf(getElement().getGroupID());
        }
        if (id.equals("CURRENT_LIBRARY")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCurrentLibrary());
        }
        if (id.equals("CURRENT_PROGRAM")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCurrentProgram());
        }
        if (id.equals("PROGRAM_LIBRARY")) { //$NON-NLS-1$
            return String.valueOf(getElement().getProgramLibrary());
        }
        if (id.equals("PROGRAM_LINE")) { //$NON-NLS-1$
            return Integer.toString(getElement().getProgramLine());
        }
        if (id.equals("PROGRAM_LEVEL")) { //$NON-NLS-1$
            return Integer.toString(getElement().getProgramLevel());
        }
        if (id.equals("STATEMENT")) { //$NON-NLS-1$
            return String.valueOf(getElement().getStatement());
        }
        if (id.equals("COPYCODE_LIBRARY")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCopycodeLibrary());
        }
        if (id.equals("COPYCODE_NAME")) { //$NON-NLS-1$
            return String.valueOf(getElement().getCopycodeName());
        }
        if (id.equals("TIME")) { //$NON-NLS-1$
            // TIME is formatted as a clock time, unlike the other time properties, which use the
            // relative seconds format.
            return asAbsoluteTimeString(getElement().getTime());
        }
        if (id.equals("ELAPSED_TIME")) { //$NON-NLS-1$
            // Since events don't know their successor, we check the context for an IProfilerModel:
            int ordinal = getElement().getOrdinal();
            // The successor lookup needs the full event list, which only an IProfilerModel
            // exposes.
            IEventModel model = getElement().getProfilerModel();
            // If the model is not an IProfilerModel, control falls through the remaining checks to
            // the superclass, which returns null here.
            if (model instanceof IProfilerModel) {
                // Lookup next event & compute elapsed time:
                ITraceEvent successor = ((IProfilerModel) model).getEvent(ordinal);
                // With no event at that ordinal the difference is taken as 0, shown as "0.000000".
                return asRelativeTimeString(successor != null ? successor.getTime() - getElement().getTime() : 0);
            }
        }
        if (id.equals("CPU_TIME")) { //$NON-NLS-1$
            // CPU time is counted from session start, so it uses the relative format rather than a
            // clock time.
            return asRelativeTimeString(getElement().getCpuTime());
        }
        if (id.equals("CPU_DELTA")) { //$NON-NLS-1$
            // Since events don't know their successor, we check the context for an IProfilerModel:
            int ordinal = getElement().getOrdinal();
            IEventModel model = getElement().getProfilerModel();
            if (model instanceof IProfilerModel) {
                // Lookup next event & compute CPU delta:
                ITraceEvent successor = ((IProfilerModel) model).getEvent(ordinal);
                // Same lookup as ELAPSED_TIME, but the CPU counters are subtracted; no successor
                // gives "0.000000".
                return asRelativeTimeString(successor != null ? successor.getCpuTime() - getElement().getCpuTime() : 0);
            }
        }
        // Ids not matched above, including ELAPSED_TIME and CPU_DELTA when no IProfilerModel is
        // available, end here.
        return super.getPropertyValue(id);
    }

    /**
     * Splits a microsecond count into hours, minutes, seconds and microseconds; for example,
     * 3723000045 gives 1 hour, remainder 123000045, 2 minutes, remainder 3000045, 3 seconds,
     * remainder 45, so "01:02:03.000045".
     */
    private static String asAbsoluteTimeString(long microsecs) {
        // Hours are not reduced modulo 24, so 90000000000 microseconds prints as
        // "25:00:00.000000".
        int hours = (int) (microsecs / 3600000000L);
        microsecs -= 3600000000L * hours;
        int mins = (int) (microsecs / 60000000L);
        microsecs -= 60000000L * mins;
        int secs = (int) (microsecs / 1000000L);
        microsecs -= 1000000 * secs;
        // %02d pads each clock part to two digits and %06d pads the microseconds to six, so 5
        // microseconds shows as "000005".
        return String.format("%02d:%02d:%02d.%06d", hours, mins, secs, microsecs); //$NON-NLS-1$
    }

    /**
     * Seconds with a six-digit fraction; for example, 2500000 gives 2 seconds and remainder
     * 500000, so "2.500000".
     */
    private static String asRelativeTimeString(long microsecs) {
        int secs = (int) (microsecs / 1000000L);
        microsecs -= 1000000L * secs;
        // There is no leading zero padding on seconds, so values under one second print as
        // "0.xxxxxx".
        return String.format("%d.%06d", secs, microsecs); //$NON-NLS-1$
    }

    /**
     * Called once for every descriptor by getPropertyDescriptors in the superclass; returning true
     * drops that row from the view.
     */
    @Override
    protected boolean filterPropertyValue(Object id) {
        if (id.equals("PROGRAM_LINE")) { //$NON-NLS-1$
            // A program line of 0 hides the row, because Integer.toString would otherwise give
            // "0", which the empty-string check does not catch.
            return getElement().getProgramLine() == 0;
        }
        // Other ids use the superclass rule, which evaluates getPropertyValue and hides only
        // values that are empty strings; this includes the successor lookups for the two delta
        // properties.
        return super.filterPropertyValue(id);
    }
}
