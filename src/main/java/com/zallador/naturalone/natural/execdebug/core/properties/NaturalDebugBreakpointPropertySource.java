/*
 * Shows a Natural debug breakpoint in the Eclipse Properties view as six properties in two
 * categories: read-only object info (library, source, type) and hit-count handling, where
 * skips-before-break and number-of-breaks are editable text and the current hit count is
 * read-only. Descriptor lists are built on first request and cached. Building the hit-count list
 * also looks up the open Properties view to attach numeric validators and remember its page. The
 * instance registers as a breakpoint listener when constructed and refreshes that page on the UI
 * thread when its breakpoint changes, except after an edit made through setPropertyValue.
 */
package com.zallador.naturalone.natural.execdebug.core.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugBreakpointConstants;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class NaturalDebugBreakpointPropertySource implements IPropertySource, IBreakpointListener {
    /**
     * Property ids; getPropertyValue and setPropertyValue dispatch on these strings, so each must
     * stay distinct.
     */
    private static final String PROPERTY_LIBRARY = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.library";
    private static final String PROPERTY_SOURCE = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.source";
    private static final String PROPERTY_TYPE = "com.zallador.naturalone.natural.execdebug.core" + ".properties.breakpoint.type";
    private static final String PROPERTY_SKIPS_BEFORE_BREAK = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.skipsBeforeBreak";
    private static final String PROPERTY_NUMBER_OF_BREAKS = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.numberOfBreaks";
    private static final String PROPERTY_CURRENT_HIT_COUNT = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.currentHitCount";
    
    /**
     * The breakpoint whose values are shown; subclasses read it directly.
     */
    protected NaturalDebugBreakpoint breakpoint = null;
    /**
     * Combined descriptor list returned by getPropertyDescriptors, null until the first call; a
     * subclass may fill it in its own order instead.
     */
    protected ArrayList<IPropertyDescriptor> propertyDescriptors = null;
    private ArrayList<IPropertyDescriptor> objInfoDescriptors = null;
    private ArrayList<IPropertyDescriptor> hitCountInfoDescriptors = null;
    /**
     * Set only when getHitCountInfoDescriptors finds the Properties view; while propertySheetPage
     * stays null, breakpointChanged never refreshes anything.
     */
    private Tree treeControl = null;
    private PropertySheetPage propertySheetPage = null;
    /**
     * True from an edit made in setPropertyValue until the next change notification for this
     * breakpoint, which clears it instead of refreshing.
     */
    private boolean ignoreBreakpointUpdate = false;

    public NaturalDebugBreakpointPropertySource(NaturalDebugBreakpoint breakpoint) {
        this.breakpoint = breakpoint;

        // Registration makes breakpointChanged receive notifications for every breakpoint; the
        // method itself filters them down to this one.
        IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
        manager.addBreakpointListener(this);
    }

    /**
     * Empty string as the editable value; the sheet changes single properties through
     * setPropertyValue.
     */
    public Object getEditableValue() {
        return "";
    }

    /**
     * Built once and cached, so if the Properties view was not open on the first call, later calls
     * still return descriptors without validators and propertySheetPage stays null.
     */
    protected ArrayList<IPropertyDescriptor> getHitCountInfoDescriptors() {
        TextPropertyDescriptor desc;

        if (hitCountInfoDescriptors == null) {
            desc = new TextPropertyDescriptor(PROPERTY_SKIPS_BEFORE_BREAK,
                    NaturalDebugBreakpointConstants.getBpPropSkipsBeforeBreak());
            TextPropertyDescriptor desc2 = new TextPropertyDescriptor(PROPERTY_NUMBER_OF_BREAKS,
                    NaturalDebugBreakpointConstants.getBpPropNumOfBreaks());
            PropertyDescriptor desc3 = new PropertyDescriptor(PROPERTY_CURRENT_HIT_COUNT,
                    NaturalDebugBreakpointConstants.getBpPropHitCount());
            desc.setCategory(NaturalDebugBreakpointConstants.getBpPropHitCountHandling());
            desc2.setCategory(NaturalDebugBreakpointConstants.getBpPropHitCountHandling());
            desc3.setCategory(NaturalDebugBreakpointConstants.getBpPropHitCountHandling());

            // Validators and cell editors are attached only when the active page of the active
            // window has the Properties view open as a PropertySheet.
            if (PlatformUI.getWorkbench() != null) {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window.getActivePage() != null) {
                    IViewPart viewPart = window.getActivePage().findView(IPageLayout.ID_PROP_SHEET);
                    if (viewPart instanceof PropertySheet) {
                        PropertySheet sheet = (PropertySheet) viewPart;

                        IPage currentPage = sheet.getCurrentPage();

                        // The current page's control is cast to Tree, and the two editable
                        // descriptors create their cell editors on it.
                        treeControl = (Tree) currentPage.getControl();
                       
                        // Rejects any text Integer.parseInt cannot read, e.g. "12a" or an empty
                        // field.
                        desc.setValidator(new NaturalDebugNumCellEditorValidator());
                        desc.createPropertyEditor(treeControl);
                        desc2.setValidator(new NaturalDebugNumCellEditorValidator());
                        desc2.createPropertyEditor(treeControl);

                        // Remembered so breakpointChanged can refresh exactly this page.
                        if (currentPage instanceof PropertySheetPage) {
                            propertySheetPage = (PropertySheetPage) currentPage;
                        }
                    }
                }
            }

            // Order is skips, number of breaks, current hit count; desc3 is a plain
            // PropertyDescriptor, so the hit count gets no cell editor and stays read-only.
            hitCountInfoDescriptors = new ArrayList<IPropertyDescriptor>();
            hitCountInfoDescriptors.add(desc);
            hitCountInfoDescriptors.add(desc2);
            hitCountInfoDescriptors.add(desc3);
        }

        return hitCountInfoDescriptors;
    }

    /**
     * Three read-only descriptors under the object category, created on first call and cached.
     */
    protected ArrayList<IPropertyDescriptor> getObjInfoDescriptors() {
        if (objInfoDescriptors == null) {
            PropertyDescriptor desc = new PropertyDescriptor(PROPERTY_LIBRARY,
                    NaturalDebugBreakpointConstants.getBpObjinfoLibrary());
            PropertyDescriptor desc2 = new PropertyDescriptor(PROPERTY_SOURCE,
                    NaturalDebugBreakpointConstants.getBpObjinfoSource());
            PropertyDescriptor desc3 = new PropertyDescriptor(PROPERTY_TYPE,
                    NaturalDebugBreakpointConstants.getBpObjinfoType());
            desc.setCategory(NaturalDebugBreakpointConstants.getBpPropObject());
            desc2.setCategory(NaturalDebugBreakpointConstants.getBpPropObject());
            desc3.setCategory(NaturalDebugBreakpointConstants.getBpPropObject());
            objInfoDescriptors = new ArrayList<IPropertyDescriptor>();
            objInfoDescriptors.add(desc);
            objInfoDescriptors.add(desc2);
            objInfoDescriptors.add(desc3);
        }
        return objInfoDescriptors;
    }

    /**
     * Object info first, then hit-count info; the cached list is copied into a fresh array on each
     * call.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        if (propertyDescriptors == null) {
            propertyDescriptors = new ArrayList<IPropertyDescriptor>();
            propertyDescriptors.addAll(getObjInfoDescriptors());
            propertyDescriptors.addAll(getHitCountInfoDescriptors());
        }
        return propertyDescriptors.toArray(new PropertyDescriptor[0]);
    }

    /**
     * Object-info values come straight from the breakpoint's getters; the three counts are turned
     * into decimal strings, e.g. 5 becomes "5". Non-String ids and unknown ids give null.
     */
    public Object getPropertyValue(Object id) {
        if (id instanceof String) {
            String propertyId = (String) id;

            if (propertyId.equals(PROPERTY_LIBRARY)) {
                return breakpoint.getLibrary();
            } else if (propertyId.equals(PROPERTY_SOURCE)) {
                return breakpoint.getObject();
            } else if (propertyId.equals(PROPERTY_TYPE)) {
                return breakpoint.getObjectType();
            } else if (propertyId.equals(PROPERTY_SKIPS_BEFORE_BREAK)) {
                return Integer.valueOf(breakpoint.getSkipsBeforeBreak()).toString();
            } else if (propertyId.equals(PROPERTY_NUMBER_OF_BREAKS)) {
                return Integer.valueOf(breakpoint.getNumberOfBreaks()).toString();
            } else if (propertyId.equals(PROPERTY_CURRENT_HIT_COUNT)) {
                return Integer.valueOf(breakpoint.getCurrentHitCount()).toString();
            }
        }

        return null;
    }

    /**
     * Always false, so the sheet treats no property as changed from a default.
     */
    public boolean isPropertySet(Object id) {
        return false;
    }

    /**
     * Does nothing; no property here has a default to restore.
     */
    public void resetPropertyValue(Object id) {
    }

    /**
     * Only the two editable counts are written, each parsed with Integer.parseInt; other ids, and
     * values that are not Strings, are ignored.
     */
    public void setPropertyValue(Object id, Object value) {
        if (id instanceof String && value instanceof String) {
            String propertyId = (String) id;
            // the change originates here, so the resulting breakpoint notification needs no refresh
            if (propertyId.equals(PROPERTY_SKIPS_BEFORE_BREAK)) {
                setIgnoreBreakpointUpdate(true);
                breakpoint.setSkipsBeforeBreak(Integer.parseInt((String) value));
            } else if (propertyId.equals(PROPERTY_NUMBER_OF_BREAKS)) {
                setIgnoreBreakpointUpdate(true);
                breakpoint.setNumberOfBreaks(Integer.parseInt((String) value));
            }
           
        }
    }

    protected boolean isIgnoreBreakpointUpdate() {
        return ignoreBreakpointUpdate;
    }

    protected void setIgnoreBreakpointUpdate(boolean ignoreBreakpointUpdate) {
        this.ignoreBreakpointUpdate = ignoreBreakpointUpdate;
    }

    /**
     * Cell validator for the editable counts: null (valid) for any String Integer.parseInt
     * accepts, such as "42" or "-3", and the invalid-number message for non-numeric text, text
     * beyond int range such as "3000000000", or a value that is not a String.
     */
    protected static class NaturalDebugNumCellEditorValidator implements ICellEditorValidator {
        public NaturalDebugNumCellEditorValidator() {
            super();
        }

        public String isValid(Object o) {
            if (o instanceof String) {
                try {
                    Integer.parseInt((String) o);
                } catch (Exception e) {
                    return NaturalDebugBreakpointConstants.getBpPropInvalidNumberError();
                }
            } else {
                return NaturalDebugBreakpointConstants.getBpPropInvalidNumberError();
            }
            return null;
        }
    }

    /**
     * No-op; only changes to the shown breakpoint matter here.
     */
    public void breakpointAdded(IBreakpoint breakpoint) {
    }

    /**
     * Acts only for this source's breakpoint and only once the Properties page is known. If the
     * ignore flag is set, the change came from setPropertyValue, so the flag is cleared and no
     * refresh runs; otherwise asyncExec queues the refresh on the display's UI thread, whatever
     * thread delivered the notification.
     */
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        if (((Object) breakpoint).equals(this.breakpoint) && propertySheetPage != null) {
            if (isIgnoreBreakpointUpdate()) {
                setIgnoreBreakpointUpdate(false);
            } else {
                IWorkbench workbench = PlatformUI.getWorkbench();

                workbench.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        propertySheetPage.refresh();
                    }
                });
            }
        }
    }

    /**
     * No-op; removal does not refresh the page.
     */
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
    }
}
